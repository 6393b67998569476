/*
 * Turns label-printer operations into BPLC text command lines, sends them over one DeviceConnect,
 * and parses the printer's replies to queries. builder(connect) creates the outer object, which
 * holds the connection, the column layout and a status record. Its six inner classes are
 * non-static, so each is created from one outer instance and all of them share that instance's
 * connection, column count, gap, label width and status record. LabelEditBPLC repeats barcodes,
 * images and shapes once per column using mColumn, mGap and mLabelWidth, so setColumn and then
 * setLabelSize should come before any drawing. LabelQueryBPLC sends a query, reads the reply and
 * decodes it; its status checks refill pHSPara through getPrinterStatus before they read its
 * flags.
 */
package com.ralvedex.sdk.barcode.BarInstructionImpl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ralvedex.sdk.barcode.IBarInstruction.ILabelConfig;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelEdit;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelFormat;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelImageAndFont;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelQuery;
import com.ralvedex.sdk.barcode.enumeration.Area;
import com.ralvedex.sdk.barcode.enumeration.BarCodeType;
import com.ralvedex.sdk.barcode.enumeration.HRIPosition;
import com.ralvedex.sdk.barcode.enumeration.InstructionType;
import com.ralvedex.sdk.barcode.enumeration.PaperMode;
import com.ralvedex.sdk.barcode.enumeration.PrintMethod;
import com.ralvedex.sdk.barcode.enumeration.PrintMode;
import com.ralvedex.sdk.barcode.enumeration.PrinterDirection;
import com.ralvedex.sdk.barcode.enumeration.Rotation;
import com.ralvedex.sdk.barcode.enumeration.SensorMode;
import com.ralvedex.sdk.connect.IConnect.DeviceConnect;
import com.ralvedex.sdk.exception.BarFunctionNoSupportException;
import com.ralvedex.sdk.imageproc.GRFCompress;
import com.ralvedex.sdk.unit.PrnUnit;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 该类是BPLC指令实现类
 */
class CommondMethedBPLC {
    /**
     * Every command in the inner classes is written to this connection and every reply is read
     * from it; it is set once in the constructor and never replaced.
     */
    private DeviceConnect mConnect = null;              //连接对象
    /**
     * Holds the last parsed HOST-STATUS reply. getPrinterStatus() overwrites its fields and the
     * is* queries read them right afterwards, so the flags are only as fresh as the last reply
     * that was parsed successfully.
     */
    private BarPrintQuery pHSPara;
    private int mDPI = 203;                                   // 记录选择打印机的DPI
    private PrnUnit mUnit = PrnUnit.Dot;                    // 长度单位，默认是点
    /**
     * Number of label columns across the media. The column loops in the drawing methods run this
     * many times, so 0 or a negative count makes them send nothing, and setLabelSize multiplies
     * the single label width by it.
     */
    private int mColumn = 1;                                            // 列数，默认一列
    /**
     * Dots between neighbouring columns. Each column after the first is shifted right by mGap +
     * mLabelWidth, so a gap of 16 and a width of 400 put the columns at x, x+416 and x+832.
     */
    private int mGap = 0;
    /**
     * Width of one column, stored by setLabelSize. Until that method runs it stays 0, and later
     * columns are then shifted by the gap alone.
     */
    private int mLabelWidth;


    /**
     * Private, so instances come only from builder(). The status record is created here so that
     * getPrinterStatus can fill it on its first call.
     */
    private CommondMethedBPLC(DeviceConnect connect) {
        mConnect = connect;
        pHSPara = new BarPrintQuery();
    }

    @Override
    public String toString() {
        return new String("BPLC");
    }

    /**
     * Each call returns a separate state that starts with one column, a gap of 0 and a label width
     * of 0, so layout set through one result is not visible through another.
     */
    public static CommondMethedBPLC builder(DeviceConnect connect) {
        return new CommondMethedBPLC(connect);
    }


    /**
     * Sends a query followed by CR LF, reads one reply line and parses four characters of it as a
     * hexadecimal integer; the query methods that read stored settings use it. An empty or failed
     * read (ret <= 0) becomes IllegalArgumentException, and characters that are not hex digits
     * raise NumberFormatException.
     */
    protected int getEEPValue(String command) throws IOException,
            InterruptedException {
        // Reply buffer. readDataToString fills it up to the CR LF terminator and returns the
        // number of bytes it stored.
        byte[] EEPData = new byte[1024];
        byte[] rms = new byte[4];
        int ret;
        mConnect.write(command);
        // The terminator is appended every time, even when the command string already ends with CR
        // LF.
        mConnect.write("\r\n");
        ret = mConnect.readDataToString(EEPData, "\r\n");
        if (ret <= 0) {
            throw new IllegalArgumentException();
        }
        // For a reply longer than six bytes, the four bytes that end two bytes before ret are
        // taken. With ret 10, for example, bytes 4 to 7 are copied and bytes 8 and 9 are left out.
        // Shorter replies use bytes 0 to 3, and any of those bytes that did not arrive are still
        // zero.
        if (ret > 6)
            System.arraycopy(EEPData, ret - 6, rms, 0, 4);
        else
            System.arraycopy(EEPData, 0, rms, 0, 4);
        // The four bytes are decoded with the platform charset and parsed in base 16, so the text
        // 00C8 gives 200.
        return Integer.valueOf(new String(rms), 16);
    }

    /**
     * Reads a whole file. available() is taken as the file length. The loop reads until that many
     * bytes arrive or the stream ends, because one read may return fewer bytes.
     */
    private static byte[] readFile(String file) throws IOException {
        FileInputStream fInputStream = new FileInputStream(file);
        byte[] buffer = new byte[fInputStream.available()];
        int offset = 0;
        while (offset < buffer.length) {
            int count = fInputStream.read(buffer, offset, buffer.length - offset);
            if (count < 0) {
                break;
            }
            offset += count;
        }
        fInputStream.close();
        return buffer;
    }

    /**
     * 标签配置接口实现类
     */
    public class LabelConfigBPLC implements ILabelConfig {

        @Override
        public void restoreDefaults() throws IOException,
                BarFunctionNoSupportException, InterruptedException {
            // Sends one command line and reads no reply, so the call returns without waiting for
            // the printer to finish the reset.
            mConnect.write(new String("RECOVER-FACTORY\r\n"));
        }

        @Override
        public void deleteFile(String name) throws IllegalArgumentException,
                IOException, InterruptedException, BarFunctionNoSupportException {
            // Only null is rejected. An empty name or a name with wildcards is placed verbatim
            // inside the DEL command.
            if (name == null)
                throw new IllegalArgumentException();
            mConnect.write(String.format("! U1 DEL %s\r\n", name));
        }

        @Override
        public void formatFlash() throws IOException, InterruptedException {
            // Sends the same DEL command as deleteFile, with the pattern *.* in place of a single
            // name.
            mConnect.write(String.format("! U1 DEL *.*\r\n"));
        }

        @Override
        public void setClock(Calendar calendar) throws IOException,
                InterruptedException {
            // Calendar counts months from zero, hence the +1. The fields are not padded, so a
            // minute of 7 is sent as 7 rather than 07, and the date is ordered month-day-year.
            // Date and time go out as two separate command lines, each behind its own ! U1 prefix.
            mConnect.write(String.format("! U1\r\nSET-DATE %d-%d-%d\r\n! U1\r\nSET-TIME %d:%d:%d\r\n",
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
        }

        @Override
        public void setPrintSpeed(int speed) throws IOException,
                InterruptedException {
            // Clamps only from below: 0 and -5 both become 1, while any higher value, however
            // large, is sent unchanged.
            int value = speed < 1 ? 1 : speed;
            mConnect.write(String.format("! U1 SPEED %d\r\n", value));
        }

        @Override
        public void setPrintDensity(int density) throws IOException,
                InterruptedException {
            // 浓度换算为TONE取值
            int tone;
            // Maps density to the TONE value density*10-100, so 15 gives 50, 1 gives -90 and 29
            // gives 190. A density of 30 or more is fixed at 200, and 0 or less is fixed at -99
            // rather than the -100 the formula would give for 0.
            if (density >= 30) {
                tone = 200;
            } else if (density <= 0) {
                tone = -99;
            } else {
                tone = density * 10 - 100;
            }
            mConnect.write(String.format("! U1 TONE %d\r\n", tone));
        }

        @Override
        public void setPaperMode(PaperMode mode) throws IOException,
                BarFunctionNoSupportException, InterruptedException {
            String command;
            // Any mode other than WebSensing or Continue selects the M setting, and that includes
            // null. The comparisons use ==, so a null mode does not throw here.
            if (mode == PaperMode.WebSensing) {
                command = new String("! U1 MN W 0\r\n");
            } else if (mode == PaperMode.Continue) {
                command = new String("! U1 MN N 0\r\n");
            } else {
                command = new String("! U1 MN M 0\r\n");
            }
            mConnect.write(command);
        }

        @Override
        public void setLabelOffset(int horizontal, int vertical) throws IOException,
                InterruptedException, BarFunctionNoSupportException {
            // This command set has no offset setting, so callers must be ready for
            // BarFunctionNoSupportException; nothing is sent.
            throw new BarFunctionNoSupportException("No Support");
        }

        @Override
        public void setPrintMode(PrintMode mode, PrintMethod method)
                throws IOException, BarFunctionNoSupportException,
                InterruptedException {
            String command;
            // TearOff, PeelOff and Rewind pick T, P and R. Every other value, null included, picks
            // C, and the second letter is N in every case.
            if (mode == PrintMode.TearOff) {
                command = new String("! U1 PRINT-MODE T N\r\n");
            } else if (mode == PrintMode.PeelOff) {
                command = new String("! U1 PRINT-MODE P N\r\n");
            } else if (mode == PrintMode.Rewind) {
                command = new String("! U1 PRINT-MODE R N\r\n");
            } else {
                command = new String("! U1 PRINT-MODE C N\r\n");
            }
            mConnect.write(command);
        }

        @Override
        public void setPrintDirection(PrinterDirection direction)
                throws IOException, BarFunctionNoSupportException,
                InterruptedException {
            String command;
            // Only Normal gives N; any other direction, null included, gives I.
            if (direction == PrinterDirection.Normal) {
                command = new String("! U1 PRINT-ORIENT N\r\n");
            } else {
                command = new String("! U1 PRINT-ORIENT I\r\n");
            }
            mConnect.write(command);
        }

        @Override
        public void setReference(int x, int y) throws IOException,
                BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }

        @Override
        public void setPrintMode(PrintMode mode, PaperMode paperMode,
                                 PrintMethod method) throws IOException, InterruptedException,
                BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }

        @Override
        public void setPrintMode(PrintMode mode, PrintMethod method, int value)
                throws IOException, InterruptedException,
                BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }
    }

    /**
     * 标签控制接口实现类
     */
    public class LabelContolBPLC implements ILabelControl {

        /**
         * 初始化控制标签相关的指令实现类
         */
        public LabelContolBPLC() {

        }

        @Override
        public void print(int quantity, int rotation) throws IllegalArgumentException,
                IOException, InterruptedException {
            // A rotation of 0 sends FORM and then PRINT90, and every other value sends FORM and
            // then PRINT. These lines follow the drawing commands, so this call comes after
            // setLabelSize and the drawing methods for the label.
            if (rotation == 0) {
                mConnect.write(new String("FORM\r\n"));
                mConnect.write(new String("PRINT90\r\n"));
            } else {
                mConnect.write(new String("FORM\r\n"));
                mConnect.write(new String("PRINT\r\n"));
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl#cancelPrint()
         */
        @Override
        public void cancelPrint() throws IllegalArgumentException, IOException,
                InterruptedException {
            // Reports that the call is not supported through an IOException rather than
            // BarFunctionNoSupportException, so a caller that catches only the latter will not
            // treat it as unsupported.
            throw new IOException("Not Supported");
        }

        /*
         * (non-Javadoc)
         *
         * @see com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl#feedLabel()
         */
        @Override
        public void feedLabel() throws IOException, InterruptedException {
            byte[] byteData = new byte[1];// 利用换页命令实现打印完换行
            byteData[0] = (byte) 0x0c;
            mConnect.write(byteData);
        }

        /*
         * (non-Javadoc)
         *
         * @see com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl#cut()
         */
        @Override
        public void cut() throws IOException, InterruptedException {
            // The exception is thrown and caught in the same place, so callers get a normal return
            // with only a printed stack trace, and nothing is sent to the printer.
            try {
                throw new BarFunctionNoSupportException("No Support");
            } catch (BarFunctionNoSupportException e) {
                e.printStackTrace();
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl#calibrate()
         */
        @Override
        public void calibrate() throws IOException,
                BarFunctionNoSupportException, InterruptedException {
            // One command line with no reply read, so the call returns before calibration
            // finishes.
            mConnect.write(new String("! U1 MEDIA-CALIBRATE\r\n"));
        }

        /*
         * (non-Javadoc)
         *
         * @see com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl#reboot()
         */
        @Override
        public void reboot() throws IOException, BarFunctionNoSupportException,
                InterruptedException {
            // The escaped quotes put device.reset and an empty quoted value into the line exactly
            // as sent.
            mConnect.write(new String("! U1 do \"device.reset\" \"\"\r\n"));
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl#printSelfCheckingPaper
         * ()
         */
        @Override
        public void printSelfCheckingPaper() throws IOException,
                BarFunctionNoSupportException, InterruptedException {
            // Sends the same command as PrintConfiguration, so both calls have the same effect on
            // the printer.
            mConnect.write(new String("! U1 PRN-CONFIG-LIST\r\n"));
        }


        @Override
        public void PrintConfiguration() throws IOException, BarFunctionNoSupportException,
                InterruptedException {
            mConnect.write(new String("! U1 PRN-CONFIG-LIST\r\n"));
        }

        /*
         * (non-Javadoc)
         *
         * @see com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl#selfCheck()
         */
        @Override
        public void selfCheck() throws IOException, BarFunctionNoSupportException {
            // Throws before anything is written to the connection.
            throw new BarFunctionNoSupportException("No Support");
        }

        /*
         * (non-Javadoc)
         *
         * @see com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl#startCount()
         */
        @Override
        public void startCount() throws IOException, BarFunctionNoSupportException {

            // startCount, startCountAutoReturn, readCurrentCount(), stopCount and
            // autoCountReturnCount all throw BarFunctionNoSupportException before writing
            // anything.
            throw new BarFunctionNoSupportException("Not Supported");
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl#startCountAutoReturn
         * ()
         */
        @Override
        public void startCountAutoReturn() throws IOException,
                BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("Not Supported");
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl#readCurrentCount()
         */
        @Override
        public int readCurrentCount() throws IOException, BarFunctionNoSupportException {

            throw new BarFunctionNoSupportException("Not Supported");
        }

        /*
         * (non-Javadoc)
         *
         * @see com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl#stopCount()
         */
        @Override
        public void stopCount() throws IOException, BarFunctionNoSupportException {

            throw new BarFunctionNoSupportException("Not Supported");
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl#autoCountReturnCount
         * ()
         */
        @Override
        public int autoCountReturnCount() throws IOException, BarFunctionNoSupportException {

            throw new BarFunctionNoSupportException("Not Supported");
        }

        @Override
        public int readCurrentCount(int[] printId, int[] currentCount,
                                    byte[] printingStatus) throws IllegalArgumentException,
                IOException, InterruptedException {
            // Unlike readCurrentCount(), this overload reports that it is not supported through an
            // IOException, and it leaves all three arrays untouched.
            throw new IOException("Not Supported");
        }

        /*
         * (non-Javadoc)
         *
         * @see com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl#StopPrint()
         */
        @Override
        public void StopPrint() throws IllegalArgumentException, IOException,
                InterruptedException {
            // StopPrint and ContinuePrint both report that they are not supported through an
            // IOException and send nothing.
            throw new IOException("Not Supported");
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl#ContinuePrint()
         */
        @Override
        public void ContinuePrint() throws IllegalArgumentException, IOException,
                InterruptedException {
            throw new IOException("Not Supported");
        }

    }

    /**
     * 格式接口实现类
     */
    public class LabelFormatBPLC implements ILabelFormat {

        /**
         * 初始化标签格式相关指令实现类
         */
        public LabelFormatBPLC() {

        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.ralvedex.sdk.barcode.IBarInstruction.ILabelFormat#downloadFormat(java
         * .lang.String)
         */
        @Override
        public void downloadFormat(String file) throws FileNotFoundException,
                IOException, InterruptedException,
                BarFunctionNoSupportException {
            // The whole file is read first, so a missing file fails with FileNotFoundException
            // before anything reaches the printer. The bytes are then sent unchanged.
            byte[] buffer = readFile(file);
            try {
                // Only IOException is passed on. Any other exception from the write,
                // InterruptedException included, is printed and the method returns as if it had
                // succeeded.
                mConnect.write(buffer);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void printStoredFormat(String name, Map<String, String> mapData)
                throws IOException, InterruptedException {
            // Only the name is checked; a null map fails with NullPointerException at the loop
            // below.
            if (name == null)
                throw new IllegalArgumentException();

            StringBuffer stb = new StringBuffer();
            // Header line that names the stored format; each line after it supplies one value.
            stb.append(String.format("! UF %s\r\n", name));
            // Only the values are sent, one per line, in the map's iteration order, and the keys
            // never reach the printer. A HashMap has no defined order, so a LinkedHashMap or
            // TreeMap is needed when the field order matters. A null value is written as the text
            // null.
            for (String key : mapData.keySet()) {
                stb.append(mapData.get(key));
                stb.append(new String("\r\n"));
            }
            mConnect.write(stb.toString());
        }

        @Override
        public void downloadFormat(byte[] image)
                throws IllegalArgumentException, IOException,
                InterruptedException, BarFunctionNoSupportException {
            if (image == null)
                throw new IllegalArgumentException();
            // The bytes are sent as given, with no header or checksum, unlike the TTF and PCX
            // downloads.
            mConnect.write(image);

        }
    }

    /**
     * 标签字库和图片接口实现类
     */
    public class LabelImageAndFontBPLC implements ILabelImageAndFont {

        /**
         * 初始化标签字库和图片相关指令实现类
         */
        public LabelImageAndFontBPLC() {

        }

        @Override
        public void downloadTTF(String file, String name)
                throws FileNotFoundException, IllegalArgumentException,
                IOException, InterruptedException,
                BarFunctionNoSupportException {
            // The name is checked before the file is opened, so a null name fails without anything
            // being read.
            if (name == null)
                throw new IllegalArgumentException();

            byte[] buffer = readFile(file);
            // Delegates to the byte overload, which adds the header and checksum.
            downloadTTF(buffer, name);
        }

        @Override
        public void downloadBMP(String file, String name)
                throws FileNotFoundException, IllegalArgumentException,
                IOException, InterruptedException,
                BarFunctionNoSupportException {
            // Both BMP overloads throw before any file is read or anything is sent.
            throw new BarFunctionNoSupportException("No Support");
        }

        @Override
        public void downloadPCX(String file, String name)
                throws FileNotFoundException, IllegalArgumentException,
                IOException, InterruptedException {
            // The name is checked before the file is opened, as in downloadTTF.
            if (name == null)
                throw new IllegalArgumentException();

            byte[] buffer = readFile(file);

            // Delegates to the byte overload, which checks the buffer and adds the header and
            // checksum.
            downloadPCX(buffer, name);// 下载图片到打印

        }

        @Override
        public void downloadTTF(byte[] buffer, String name)
                throws IllegalArgumentException, IOException,
                InterruptedException, BarFunctionNoSupportException {
            // Here the buffer is checked before the name; either one being null raises
            // IllegalArgumentException.
            if (buffer == null)
                throw new IllegalArgumentException();

            if (name == null)
                throw new IllegalArgumentException();

            // Sums the bytes as unsigned values 0 to 255 into a 16-bit total. One byte adds at
            // most 255, so a single subtraction of 65536 keeps sum within 0 to 65535.
            int sum = 0, csum = 0;
            for (int i = 0; i < buffer.length; i++) {
                // Negative bytes are shifted by 256 so that 0xFF counts as 255, not -1.
                int bufferc = (buffer[i] < 0) ? (int) buffer[i] + 256
                        : buffer[i];
                sum += bufferc;
                if (sum > 65535) {
                    sum = sum - 65536;
                }
            }

            // Two's complement of the 16-bit sum, so sum + csum is 0 modulo 65536; the bytes 01 02
            // sum to 3 and give csum 0xFFFD. The % 65536 covers sum 0, where 0xFFFF + 1 would be
            // 65536, so an empty buffer gets checksum 0.
            csum = ((~sum) & 0xffff) + 1;
            csum = csum % 65536;

            // Header lines: the file name with .TTF appended, the byte count as eight uppercase
            // hex digits (300 bytes give 0000012C), and the checksum as four lowercase hex digits.
            // The payload is written directly after the header, so the two writes must stay in
            // this order.
            mConnect.write(String.format("! CISDF\r\n%s.TTF\r\n%08X\r\n%04x\r\n", name, buffer.length, csum));

            mConnect.write(buffer);
        }

        @Override
        public void downloadBMP(byte[] buffer, String name)
                throws IllegalArgumentException, IOException,
                InterruptedException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");

        }

        @Override
        public void downloadPCX(byte[] buffer, String name)
                throws IllegalArgumentException, IOException,
                InterruptedException {
            // The name is checked before the buffer, the reverse of downloadTTF; either one being
            // null raises IllegalArgumentException.
            if (name == null)
                throw new IllegalArgumentException();

            if (buffer == null)
                throw new IllegalArgumentException();

            // Same unsigned 16-bit sum and two's-complement checksum as downloadTTF, so the worked
            // example there applies here too.
            int sum = 0, csum = 0;

            for (int i = 0; i < buffer.length; i++) {
                int bufferc = (buffer[i] < 0) ? (int) buffer[i] + 256
                        : buffer[i];
                sum += bufferc;
                if (sum > 65535) {
                    sum = sum - 65536;
                }
            }

            csum = ((~sum) & 0xffff) + 1;
            csum = csum % 65536;
            // Same header layout as the TTF download, except that the name gets .PCX and the byte
            // count is written in lowercase hex.
            mConnect.write(String.format("! CISDF\r\n%s.PCX\r\n%08x\r\n%04x\r\n", name, buffer.length, csum));
            mConnect.write(buffer);

        }

    }

    /**
     * 标签编辑接口实现类
     */
    public class LabelEditBPLC implements ILabelEdit {
        /**
         * Writes a label header line of five space-separated numbers; setLabelSize calls it with
         * 0, 200, 200, the height and 1.
         */
        public void bplclabelstart(int x, int y, int z, int b, int n)
                throws IOException, InterruptedException {
            mConnect.write(String.format("! %d %d %d %d %d\r\n", x, y, z, b, n));
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.ralvedex.sdk.barcode.IBarInstruction.ILabelEdit#setLabelSize(int,
         * int)
         */
        @Override
        public void setLabelSize(int width, int height) throws IOException,
                InterruptedException {
            // The total print width covers every column and the gaps between them: 3 columns of
            // 400 with a gap of 16 give 2*16 + 3*400 = 1232. setColumn must run first, because
            // this uses whatever column count and gap are current.
            int totalWidth = (mColumn - 1) * mGap + mColumn * width;
            bplclabelstart(0, 200, 200, height, 1);
            // Width and height follow IN-DOTS, each on its own line after the header line above.
            mConnect.write(String.format("IN-DOTS\r\nPW %d\r\n", totalWidth));
            mConnect.write(String.format("PH %d\r\n", height));
            // Stores the width of one column, not the total, because the drawing methods shift
            // each later column by mGap + mLabelWidth.
            mLabelWidth = width;
        }

        /**
         * Writes a single text line at x, y with no wrapping and no repetition across columns.
         */
        @Override
        public void printText(int x, int y, String font, String content,
                              Rotation rotation, int write, int high, int bold)
                throws IllegalArgumentException, IOException,
                InterruptedException {

            // Emptiness is checked with equals on the argument, so a null font or null content
            // raises NullPointerException rather than IllegalArgumentException.
            if (font.equals("")) {
                throw new IllegalArgumentException();
            }

            if (content.equals("")) {
                throw new IllegalArgumentException();
            }
            // Font names that contain .TTF or .CSF (case-sensitive) use the SCALE-TEXT form, which
            // carries both write and high. All other fonts use TEXT, which carries only high.
            if (font.contains(".TTF") || font.contains(".CSF")) {
                if (rotation == Rotation.Rotation0) {
                    // Each command ends with a space and no newline; the content and the closing
                    // CR LF follow as separate writes, so the three writes must stay in this
                    // order.
                    mConnect.write(String.format("SCALE-TEXT %s %d %d %d %d ", font, write, high, x, y));
                } else if (rotation == Rotation.Rotation90) {
                    mConnect.write(String.format("VSCALE-TEXT %s %d %d %d %d ", font, write, high, x, y));
                } else if (rotation == Rotation.Rotation180) {
                    // 180 and 270 use SCALE-TEXT behind a ROTATE line, while 90 has its own
                    // VSCALE-TEXT command.
                    mConnect.write(String.format("ROTATE 180\r\nSCALE-TEXT %s %d %d %d %d ", font, write, high, x, y));
                } else {
                    // Rotation270 and any other value, null included, end up here.
                    mConnect.write(String.format("ROTATE 270\r\nSCALE-TEXT %s %d %d %d %d ", font, write, high, x, y));
                }
            } else {
                if (rotation == Rotation.Rotation0) {
                    mConnect.write(String.format("TEXT %s %d %d %d ", font, high, x, y));
                } else if (rotation == Rotation.Rotation90) {
                    mConnect.write(String.format("TEXT90 %s %d %d %d ", font, high, x, y));
                } else if (rotation == Rotation.Rotation180) {
                    mConnect.write(String.format("TEXT180 %s %d %d %d ", font, high, x, y));
                } else {
                    // As in the scalable branch, every rotation other than 0, 90 and 180 falls
                    // through to the 270 command.
                    mConnect.write(String.format("TEXT270 %s %d %d %d ", font, high, x, y));
                }
            }

            // Content goes out through the String overload of write, while textMulti encodes its
            // whole output to GB18030 itself.
            mConnect.write(content);
            mConnect.write(new String("\r\n"));
        }

        @Override
        public void printText(int x, int y, String font, String content,
                              Rotation rotation, int write, int high, int bold,
                              int reverse) throws IllegalArgumentException, IOException,
                InterruptedException {

            if (font.equals("")) {
                throw new IllegalArgumentException();
            }

            if (content.equals("")) {
                throw new IllegalArgumentException();
            }

            // Reverse and bold are switched on only for the value 1, but both are switched off
            // after the text in every case, so this call also clears any state left by an earlier
            // call.
            if (reverse == 1) {
                mConnect.write(new String("SET-TEXT-REVERSE 1\r\n"));
            }
            if (bold == 1) {
                mConnect.write(new String("SETBOLD  1\r\n"));
            }

            // Same command choice by font name and rotation as the overload above.
            if (font.contains(".TTF") || font.contains(".CSF")) {
                if (rotation == Rotation.Rotation0) {
                    mConnect.write(String.format("SCALE-TEXT %s %d %d %d %d ", font, write, high, x, y));
                } else if (rotation == Rotation.Rotation90) {
                    mConnect.write(String.format("VSCALE-TEXT %s %d %d %d %d ", font, write, high, x, y));
                } else if (rotation == Rotation.Rotation180) {
                    mConnect.write(String.format("ROTATE 180\r\nSCALE-TEXT %s %d %d %d %d ", font, write, high, x, y));
                } else {
                    mConnect.write(String.format("ROTATE 270\r\nSCALE-TEXT %s %d %d %d %d ", font, write, high, x, y));
                }
            } else {
                if (rotation == Rotation.Rotation0) {
                    mConnect.write(String.format("TEXT %s %d %d %d ", font, high, x, y));
                } else if (rotation == Rotation.Rotation90) {
                    mConnect.write(String.format("TEXT90 %s %d %d %d ", font, high, x, y));
                } else if (rotation == Rotation.Rotation180) {
                    mConnect.write(String.format("TEXT180 %s %d %d %d ", font, high, x, y));
                } else {
                    mConnect.write(String.format("TEXT270 %s %d %d %d ", font, high, x, y));
                }
            }

            mConnect.write(content);
            mConnect.write(new String("\r\n"));
            // Sent after the text line in every case, so the next element starts with bold and
            // reverse off.
            mConnect.write(new String("SETBOLD  0\r\n"));
            mConnect.write(new String("SET-TEXT-REVERSE  0\r\n"));
        }

        /**
         * Word-wraps text into TEXT lines no wider than width dots, with each line lineHeight +
         * step below the one before and no height limit, then sends everything in one GB18030
         * write. Nothing is repeated across columns. Every exception from the write is caught and
         * printed, so a failed send is never reported to the caller.
         */
        @Override
        public void textMulti(int x, int y, String text, int width, int font,
                              boolean bold, boolean reverse, int step) {
            StringBuffer stb = new StringBuffer();
            if (reverse) {
                stb.append(new String("SET-TEXT-REVERSE 1\r\n"));
            }
            if (bold) {
                stb.append(new String("SETBOLD  1\r\n"));
            }
            // 按字体编号取TEXT参数、汉字宽度(西文字符为其一半)和行高
            int typeNew, charRotation, Chinanese, lineHeight;
            // Five methods carry this same table, so a change to one font's numbers must be made
            // in each of them. Fonts 1 to 7 have a line height equal to the full character width,
            // fonts 8 to 11 a shorter line, and 12 to 16 a taller one; any other number takes the
            // default row.
            switch (font) {
                case 1:
                    typeNew = 0;
                    charRotation = 9;
                    Chinanese = 20;
                    lineHeight = 20;
                    break;
                case 2:
                    typeNew = 0;
                    charRotation = 8;
                    Chinanese = 24;
                    lineHeight = 24;
                    break;
                case 3:
                    typeNew = 3;
                    charRotation = 55;
                    Chinanese = 32;
                    lineHeight = 32;
                    break;
                case 4:
                    typeNew = 3;
                    charRotation = 8;
                    Chinanese = 48;
                    lineHeight = 48;
                    break;
                case 5:
                    typeNew = 6;
                    charRotation = 55;
                    Chinanese = 64;
                    lineHeight = 64;
                    break;
                case 6:
                    typeNew = 6;
                    charRotation = 8;
                    Chinanese = 72;
                    lineHeight = 72;
                    break;
                case 7:
                    typeNew = 8;
                    charRotation = 8;
                    Chinanese = 96;
                    lineHeight = 96;
                    break;
                case 8:
                    typeNew = 1;
                    charRotation = 55;
                    Chinanese = 32;
                    lineHeight = 16;
                    break;
                case 9:
                    typeNew = 2;
                    charRotation = 8;
                    Chinanese = 48;
                    lineHeight = 24;
                    break;
                case 10:
                    typeNew = 4;
                    charRotation = 55;
                    Chinanese = 64;
                    lineHeight = 32;
                    break;
                case 11:
                    typeNew = 5;
                    charRotation = 8;
                    Chinanese = 72;
                    lineHeight = 48;
                    break;
                case 12:
                    typeNew = 2;
                    charRotation = 55;
                    Chinanese = 16;
                    lineHeight = 32;
                    break;
                case 13:
                    typeNew = 1;
                    charRotation = 8;
                    Chinanese = 24;
                    lineHeight = 48;
                    break;
                case 14:
                    typeNew = 5;
                    charRotation = 55;
                    Chinanese = 32;
                    lineHeight = 64;
                    break;
                case 15:
                    typeNew = 4;
                    charRotation = 8;
                    Chinanese = 48;
                    lineHeight = 72;
                    break;
                case 16:
                    typeNew = 7;
                    charRotation = 8;
                    Chinanese = 72;
                    lineHeight = 96;
                    break;
                default:
                    typeNew = 0;
                    charRotation = 55;
                    Chinanese = 16;
                    lineHeight = 16;
                    break;
            }

            int line = 0;

            // A null text fails here with NullPointerException before anything is sent.
            char[] temp = text.toCharArray();
            String temps = "";

            for (int i = 0; i < temp.length; i++) {
                int charWidth;
                // Casting to byte and back leaves only the chars 0 to 127 unchanged; 128 to 255
                // sign-extend to other values. Those 128 chars therefore count as half width and
                // every other char as full width, so with font 2 'A' takes 12 dots and a CJK
                // character 24.
                if ((char) ((byte) temp[i]) == temp[i]) {
                    charWidth = Chinanese / 2;
                } else {
                    charWidth = Chinanese;
                }
                line += charWidth;
                // If the very first char is already wider than width, temps is still empty and a
                // TEXT line with no text is emitted.
                if (line > width) {
                    stb.append(String.format("TEXT %d %d %d %d %s\r\n",
                            charRotation, typeNew, x, y, temps));
                    temps = String.valueOf(temp[i]);
                    y += lineHeight + step;
                    // Reset to the overflowing char's width, not to 0, because that char is
                    // already on the new line.
                    line = charWidth;
                } else {
                    temps = temps + String.valueOf(temp[i]);
                }
            }

            // Flushes the last partial line. An empty text therefore produces no TEXT line, only
            // the two resets.
            if (!temps.equals("")) {
                stb.append(String.format("TEXT %d %d %d %d %s\r\n", charRotation, typeNew, x, y, temps));
            }

            // Bold and reverse are reset at the end even when this call never switched them on.
            stb.append(new String("SETBOLD  0\r\n"));
            stb.append(new String("SET-TEXT-REVERSE 0\r\n"));
            String newstb;
            try {
                newstb = stb.toString();
                // The GB18030 encoding sends the full-width characters as multi-byte codes, and
                // the whole fragment goes out in this one write.
                mConnect.write(newstb.getBytes("GB18030"));
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes one 1D barcode per column at x, y. The symbology name comes from the switch
         * below, and the wide-to-narrow bar ratio is reduced to a small code before the loop.
         */
        @Override
        public void printBarcode1D(int x, int y, BarCodeType BarCodetype,
                                   Rotation ucRotation, byte[] ContentStr, int barHeight,
                                   HRIPosition ucROT, int barWidth, int wideBarWidth)
                throws IllegalArgumentException, IOException,
                InterruptedException, BarFunctionNoSupportException {
            // Only the content is checked here; a null BarCodetype fails at the switch below with
            // NullPointerException.
            if (ContentStr == null) {
                throw new IllegalArgumentException();
            }

            String kindname = null;
            // Types without a case leave kindname null, which String.format writes into the
            // command as the text null.
            switch (BarCodetype) {
                case UPCA:
                    kindname = new String("UPCA");
                    break;
                case UPCE:
                    kindname = new String("UPCE");
                    break;
                case CodeEAN13:
                    kindname = new String("EAN13");
                    break;
                case CodeEAN8:
                    kindname = new String("EAN8");
                    break;
                case CODABAR:
                    kindname = new String("CODABAR");
                    break;
                case Code39:// Code39按Code93输出
                    new String("39");
                case Code93:
                    kindname = new String("93");
                    break;
                case Code128:
                    kindname = new String("128");
                    break;
                case ITF25:
                    kindname = new String("I2OF5C");
                    break;
                default:
                    break;
            }

            // 宽窄条比例换算
            int ratio = ((wideBarWidth * 10) / barWidth);

            // ratio is the wide width times 10 divided by barWidth in integer arithmetic, and a
            // barWidth of 0 throws ArithmeticException. The values 15, 20, 25, 30 and 35 map to 0
            // to 4 through ratio/5 - 3, so 2 and 5 give 25 and then 2. Other values below 20 or
            // above 30 become 0, while 21 to 24 and 26 to 29 pass through unchanged: barWidth 3
            // with wide 7 gives 23 and stays 23.
            if (ratio == 15 || ratio == 20 || ratio == 25 || ratio == 30 || ratio == 35) {
                ratio = ((ratio / 5) - 3);
            } else if (ratio < 20 || ratio > 30) {
                ratio = 0;
            }

            // One barcode per column. x moves right by mGap + mLabelWidth before each column after
            // the first, so an x of 10 with gap 16 and width 400 gives 10, 426 and 842.
            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x += mGap + mLabelWidth;
                }
                // Only None and AlignCenter are handled. Any other position throws inside the
                // loop, but before the first column has written anything, so nothing is sent for
                // that call.
                if (ucROT == HRIPosition.None) {
                    mConnect.write(new String("BT OFF\r\n"));
                } else if (ucROT == HRIPosition.AlignCenter) {
                    mConnect.write(new String("BT 7 0 5\r\n"));
                } else {
                    throw new BarFunctionNoSupportException("No Support");
                }

                // Only Rotation0 and Rotation90 produce a BARCODE line. For any other rotation the
                // content and CR LF below are still written, with no command in front of them.
                if (ucRotation == Rotation.Rotation0) {
                    mConnect.write(String.format("BARCODE %s %d %d %d %d %d ", kindname, barWidth, ratio, barHeight, x, y));
                } else if (ucRotation == Rotation.Rotation90) {
                    mConnect.write(String.format("VBARCODE %s %d %d %d %d %d ", kindname, barWidth, ratio, barHeight, x, y));

                }
                // The content bytes follow the trailing space of the command line and are sent as
                // given, with no encoding step.
                mConnect.write(ContentStr);
                mConnect.write(new String("\r\n"));
            }
        }


        @Override
        public void printBarcodeQR(int x, int y, Rotation rotation,
                                   String ContentStr, String errorLevel, int eModel, int qrLvel)
                throws IllegalArgumentException, IOException,
                InterruptedException {
            // Empty content raises IllegalArgumentException; null content raises
            // NullPointerException at equals.
            if (ContentStr.equals("")) {
                throw new IllegalArgumentException();
            }

            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x += mGap + mLabelWidth;
                }

                if (rotation == Rotation.Rotation0) {
                    // The command line carries x, y, qrLvel after M and eModel after U. The next
                    // line begins with errorLevel followed by A and a comma, then the content, and
                    // ENDQR closes the block; an errorLevel of M therefore gives MA,content.
                    mConnect.write(String.format("B QR %d %d M %d U %d\r\n%sA,", x, y, qrLvel, eModel, errorLevel));
                    mConnect.write(ContentStr);
                    mConnect.write(new String("\r\nENDQR\r\n"));
                } else if (rotation == Rotation.Rotation90) {
                    mConnect.write(String.format("VB QR %d %d M %d U %d\r\n%sA,", x, y, qrLvel, eModel, errorLevel));
                    mConnect.write(ContentStr);
                    mConnect.write(new String("\r\nENDQR\r\n"));
                } else {
                    // Rotation180, Rotation270 and null are rejected on the first column, before
                    // anything has been written.
                    throw new IllegalArgumentException();
                }
            }
        }

        @Override
        public void printBarcodePDF417(int x, int y, Rotation rotation,
                                       String ContentStr, int errorLevel, int xDimension, int yDimension,
                                       int reserved, int uiNumofCol) throws IllegalArgumentException,
                IOException, InterruptedException {
            // Empty content raises IllegalArgumentException; null content raises
            // NullPointerException at equals.
            if (ContentStr.equals("")) {
                throw new IllegalArgumentException();
            }

            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x += mGap + mLabelWidth;
                }

                // Rotations other than 0 and 90 write nothing and raise no error, so for them the
                // call sends nothing.
                if (rotation == Rotation.Rotation0) {
                    // Field order: XD takes xDimension, YD takes yDimension, C takes uiNumofCol
                    // and S takes errorLevel. The content sits on its own line, and ENDPDF follows
                    // it.
                    mConnect.write(String.format("B PDF-417 %d %d XD %d YD %d C %d S %d\r\n", x, y, xDimension, yDimension, uiNumofCol, errorLevel));
                    mConnect.write(ContentStr);
                    mConnect.write(new String("\r\nENDPDF\r\n"));
                } else if (rotation == Rotation.Rotation90) {
                    mConnect.write(String.format("VB PDF-417 %d %d XD %d YD %d C %d S %d\r\n", x, y, xDimension, yDimension, uiNumofCol, errorLevel));
                    mConnect.write(ContentStr);
                    mConnect.write(new String("\r\nENDPDF\r\n"));
                }
            }
        }

        @Override
        public void printBarcodeMaxiCode(int startX, int startY,
                                         String ContentStr, int ucSecurityLv)
                throws IllegalArgumentException, IOException,
                InterruptedException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }

        @Override
        public void printBarcodeDataMatrix(int startX, int startY,
                                           Rotation ucRotation, String ContentStr, int ucWide, int ucSecurityLv, int eModel)
                throws IllegalArgumentException, IOException,
                InterruptedException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }

        @Override
        public void printStoredImage(int x, int y, String FileValue)
                throws IllegalArgumentException, IOException,
                InterruptedException {
            // A null file name raises NullPointerException at equals.
            if (FileValue.equals("")) {
                throw new IllegalArgumentException();
            }
            // .PCX must be in upper case and follow at least one character: A.PCX passes, while
            // .PCX alone (index 0) and a.pcx (not found, -1) are rejected.
            if (FileValue.indexOf(".PCX") <= 0) {
                throw new IllegalArgumentException();
            }

            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x += mGap + mLabelWidth;
                }
                // The !< in front of the name is part of the PCX command as sent; only x changes
                // from one column to the next.
                mConnect.write(String.format("PCX %d %d !<%s\r\n", x, y, FileValue));
            }
        }

        @Override
        public void printImage(int x, int y, String file)
                throws FileNotFoundException, IOException, InterruptedException {
            FileInputStream fis = new FileInputStream(file);
            // BitmapFactory returns null when it cannot decode the data. That case becomes
            // IllegalArgumentException after the stream has been closed.
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            if (bitmap == null) {
                throw new IllegalArgumentException();
            }

            // Delegates to the Bitmap overload, which converts the image, repeats it across
            // columns and sends it.
            printImage(x, y, bitmap);
        }

        @Override
        public void printRectangle(int startX, int startY, int rWidth,
                                   int rHeight, int lineBold) throws IllegalArgumentException,
                IOException, InterruptedException {

            // endY does not depend on the column, so it is computed once. endX is recomputed
            // inside the loop from the shifted startX, which keeps the width at rWidth in every
            // column: startX 10 with rWidth 100 gives 10 to 110, then 426 to 526 with gap 16 and
            // width 400.
            int endY = startY + rHeight;
            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    startX += mGap + mLabelWidth;
                }

                int endX = startX + rWidth;
                mConnect.write(String.format("BOX %d %d %d %d %d\r\n", startX, startY, endX, endY, lineBold));
            }
        }

        @Override
        public void printEllipse(int startX, int startY, int Xdiam, int Ydiam,
                                 int lineBold) throws IllegalArgumentException, IOException,
                InterruptedException, BarFunctionNoSupportException {

            throw new BarFunctionNoSupportException("No Surport");
        }

        @Override
        public void printLine(int startX, int startY, int endX, int endY,
                              int lineWidth) throws IllegalArgumentException, IOException,
                InterruptedException {
            // Both x ends are shifted together, so the line keeps its length and slope in every
            // column while the y values stay the same.
            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    startX += mGap + mLabelWidth;
                    endX += mGap + mLabelWidth;
                }

                mConnect.write(String.format("LINE %d %d %d %d %d\r\n", startX, startY, endX, endY, lineWidth));
            }
        }

        @Override
        //设置点虚线
        public void printDottedLine(int x, int y, int eX, int eY, int lineWidth) throws IllegalArgumentException, IOException, InterruptedException {
            // Same column shift as printLine, applied to x and eX.
            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x += mGap + mLabelWidth;
                    eX += mGap + mLabelWidth;
                }

                mConnect.write(String.format("DOTTED-LINE %d %d %d %d %d\r\n", x, y, eX, eY, lineWidth));
            }
        }

        @Override
        public void printTriangle(int startX, int startY, int middleX,
                                  int middleY, int endX, int endY, int lineWidth)
                throws IllegalArgumentException, IOException,
                InterruptedException {

            // Each printLine call loops over every column by itself, so the output is grouped by
            // edge: the first edge for all columns, then the second edge for all columns, then the
            // third.
            printLine(startX, startY, middleX, middleY, lineWidth);
            printLine(startX, startY, endX, endY, lineWidth);
            printLine(middleX, middleY, endX, endY, lineWidth);
        }

        @Override
        public void setColumn(int column, int gap) throws IOException {
            // Stored without checks. A count of 0 or less makes every column loop run zero times.
            // This call must come before setLabelSize, which uses both values to size the print
            // width.
            mColumn = column;
            mGap = gap;
        }

        @Override
        public void setMeasuringUnit(PrnUnit Unit) throws IOException {
            mUnit = Unit;
        }

        @Override
        public void clearPrintBuffer() throws IOException,
                InterruptedException, BarFunctionNoSupportException {

            throw new BarFunctionNoSupportException("No Support");
        }

        @Override
        public void printImage(int x, int y, Bitmap bitmap)
                throws IllegalArgumentException, IOException,
                InterruptedException {
            // A null bitmap is rejected before any buffer is allocated.
            if (bitmap == null) {
                throw new IllegalArgumentException();
            }

            int widthTmp = bitmap.getWidth();
            int heightTmp = bitmap.getHeight();

            // Each row is padded to a multiple of 32 pixels: a width of 100 rounds to 128, giving
            // widByte 16 bytes per row and a dataSize of 16 * height.
            int widthNew = (widthTmp + 31) / 32 * 32;
            int widByte = widthNew / 8;

            int dataSize = widByte * heightTmp;

            byte[] gpoutBuffer = new byte[dataSize];
            Arrays.fill(gpoutBuffer, (byte) 0x00);
            // Twice dataSize, because each image byte becomes two output bytes in the loop further
            // down.
            byte[] printBuffer = new byte[dataSize * 2];

            // Lookup table indexed by a 4-bit value from 0 to 15; each image byte picks two
            // entries, one for its high half and one for its low half.
            byte[] tab = new byte[]{(byte) 0x30, (byte) 0x31, (byte) 0x32,
                    (byte) 0x33, (byte) 0x34, (byte) 0x35, (byte) 0x36,
                    (byte) 0x37, (byte) 0x38, (byte) 0x39, (byte) 0x41,
                    (byte) 0x42, (byte) 0x43, (byte) 0x44, (byte) 0x45,
                    (byte) 0x46,};

            GRFCompress lGrf = new GRFCompress();
            // GRFCompress fills gpoutBuffer, which the later steps index as heightTmp rows of
            // widByte bytes. A negative return rejects the image before anything is sent.
            if (lGrf.ImageFormatConvert(bitmap, gpoutBuffer) < 0) {
                throw new IllegalArgumentException();
            }


            // XOR with all ones flips every bit of every byte, which inverts the packed image.
            for (int idx = 0; idx < dataSize; idx++) {
                gpoutBuffer[idx] = (byte) (0xFFFFFFFF ^ gpoutBuffer[idx]);
            }
            byte[] onMask = new byte[]{(byte) 0x7F, (byte) 0xBF, (byte) 0xDF,
                    (byte) 0xEF, (byte) 0xF7, (byte) 0xFB, (byte) 0xFD,
                    (byte) 0xFE,};

            // Visits only the padding columns, from the bitmap width up to widByte*8, and ANDs
            // each one's byte with the onMask entry chosen by b_col & 7; for a width of 100 that
            // means columns 100 to 127 in every row. The == 0 test selects onMask[0], the same
            // entry that b_col & 7 would select.
            for (int row = 0; row < heightTmp; row++) {
                for (int b_col = widthTmp; b_col < widByte * 8; b_col++) {
                    gpoutBuffer[row * widByte + (b_col >> 3)] &= (b_col & 7) == 0 ? onMask[0]
                            : onMask[(b_col & 7)];
                }
            }
            byte[] t = new byte[widByte];
            int pBufIdx;
            int posIdx;

            // Swaps row r with row height-1-r through the temporary t, which reverses the row
            // order. height/2 swaps are enough: 5 rows swap 0 with 4 and 1 with 3, leaving the
            // middle row in place.
            for (int row = 0; row < heightTmp / 2; row++) {
                System.arraycopy(gpoutBuffer, row * widByte, t, 0, widByte);
                System.arraycopy(gpoutBuffer, (heightTmp - row - 1)
                        * widByte, gpoutBuffer, row * widByte, widByte);
                System.arraycopy(t, 0, gpoutBuffer, (heightTmp - row - 1)
                        * widByte, widByte);
            }

            // Each byte becomes two table entries, high half first, so the byte 0x3C writes tab[3]
            // and then tab[12].
            for (int idx = 0; idx < dataSize; idx++) {
                pBufIdx = (int) ((gpoutBuffer[idx] & 0xF0) >> 4);
                posIdx = 2 * idx;
                printBuffer[posIdx] = tab[pBufIdx];
                posIdx++;

                pBufIdx = (int) (gpoutBuffer[idx] & 0x0F);
                printBuffer[posIdx] = tab[pBufIdx];
            }

            String dispstr;
            // The same converted buffer is sent for every column; only x changes.
            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x += mGap + mLabelWidth;
                }

                // EG takes the number of bytes per row (not pixels), the row count and the
                // position, followed by the converted data and CR LF.
                dispstr = String.format("EG %d %d %d %d ", widByte, heightTmp, x, y);
                mConnect.write(dispstr);
                mConnect.write(printBuffer);
                mConnect.write(new String("\r\n"));
                // Logs the converted length, 2 * dataSize, which is 1600 for a 100 * 50 image.
                Log.i("write", String.format("Data Length is %d", dataSize * 2));
            }
        }

        @Override
        public int getColumn() {

            return mColumn;
        }

        @Override
        public int getGap() {

            return mGap;
        }

        @Override
        public int getLabelWidth() {

            return mLabelWidth;
        }

        @Override
        public void selectPrinterCodepage(int codePage) throws IOException,
                InterruptedException, BarFunctionNoSupportException {

            throw new BarFunctionNoSupportException("No Support");
        }

        @Override
        public int setEnglishFont(String strISOFontName, int ucEngName)
                throws IOException, InterruptedException,
                BarFunctionNoSupportException {

            throw new BarFunctionNoSupportException("No Support");
        }

        @Override
        public void printWaterMark(int x, int y, String fontName, int fontSize,
                                   String content, int width, int height, int background)
                throws IllegalArgumentException, IOException,
                InterruptedException {

            // The whole watermark is built into one string and sent in a single write, and it is
            // not repeated across columns.
            StringBuffer stb = new StringBuffer();
            stb.append(String.format("BACKGROUND %d\r\n", background));
            // Bold is switched on whatever the caller wants, and the closing lines reset bold to 0
            // and SETMAG to 0 0, so a magnification set before this call is not restored
            // afterwards.
            stb.append(new String("SETBOLD  1\r\n"));
            stb.append(String.format("SETMAG %d %d\r\n", width, height));
            stb.append(String.format("BKT %s %d %d %d %s\r\n", fontName, fontSize, x, y, content));
            stb.append(new String("SETBOLD  0\r\n"));
            stb.append(new String("SETMAG 0 0\r\n"));

            mConnect.write(stb.toString());
        }

        /**
         * Same wrapping as the textMulti without a height, but it stops once the lines would pass
         * height dots below y and drops the rest of the text. Every exception from the write is
         * printed and swallowed, although the signature declares them.
         */
        @Override
        public void textMulti(int x, int y, String text, int width, int height, int font,
                              boolean bold, boolean reverse, int step)
                throws IllegalArgumentException, IOException, InterruptedException {
            StringBuffer stb = new StringBuffer();
            if (reverse) {
                stb.append(new String("SET-TEXT-REVERSE 1\r\n"));
            }
            if (bold) {
                stb.append(new String("SETBOLD  1\r\n"));
            }
            // 按字体编号取TEXT参数、汉字宽度(西文字符为其一半)和行高
            int typeNew, charRotation, Chinanese, lineHeight;
            // Same font table as in the first textMulti; the five copies must stay identical.
            switch (font) {
                case 1:
                    typeNew = 0;
                    charRotation = 9;
                    Chinanese = 20;
                    lineHeight = 20;
                    break;
                case 2:
                    typeNew = 0;
                    charRotation = 8;
                    Chinanese = 24;
                    lineHeight = 24;
                    break;
                case 3:
                    typeNew = 3;
                    charRotation = 55;
                    Chinanese = 32;
                    lineHeight = 32;
                    break;
                case 4:
                    typeNew = 3;
                    charRotation = 8;
                    Chinanese = 48;
                    lineHeight = 48;
                    break;
                case 5:
                    typeNew = 6;
                    charRotation = 55;
                    Chinanese = 64;
                    lineHeight = 64;
                    break;
                case 6:
                    typeNew = 6;
                    charRotation = 8;
                    Chinanese = 72;
                    lineHeight = 72;
                    break;
                case 7:
                    typeNew = 8;
                    charRotation = 8;
                    Chinanese = 96;
                    lineHeight = 96;
                    break;
                case 8:
                    typeNew = 1;
                    charRotation = 55;
                    Chinanese = 32;
                    lineHeight = 16;
                    break;
                case 9:
                    typeNew = 2;
                    charRotation = 8;
                    Chinanese = 48;
                    lineHeight = 24;
                    break;
                case 10:
                    typeNew = 4;
                    charRotation = 55;
                    Chinanese = 64;
                    lineHeight = 32;
                    break;
                case 11:
                    typeNew = 5;
                    charRotation = 8;
                    Chinanese = 72;
                    lineHeight = 48;
                    break;
                case 12:
                    typeNew = 2;
                    charRotation = 55;
                    Chinanese = 16;
                    lineHeight = 32;
                    break;
                case 13:
                    typeNew = 1;
                    charRotation = 8;
                    Chinanese = 24;
                    lineHeight = 48;
                    break;
                case 14:
                    typeNew = 5;
                    charRotation = 55;
                    Chinanese = 32;
                    lineHeight = 64;
                    break;
                case 15:
                    typeNew = 4;
                    charRotation = 8;
                    Chinanese = 48;
                    lineHeight = 72;
                    break;
                case 16:
                    typeNew = 7;
                    charRotation = 8;
                    Chinanese = 72;
                    lineHeight = 96;
                    break;
                default:
                    typeNew = 0;
                    charRotation = 55;
                    Chinanese = 16;
                    lineHeight = 16;
                    break;
            }

            char[] temp = text.toCharArray();
            // curY holds the y of the next line, while y stays fixed as the reference for the
            // height checks.
            int curY = y;
            String temps = "";
            int line = 0;
            for (int i = 0; i < temp.length; i++) {
                int charWidth;
                if ((char) ((byte) temp[i]) == temp[i]) {
                    charWidth = Chinanese / 2;
                } else {
                    charWidth = Chinanese;
                }
                line += charWidth;
                if (line > width) {
                    // If the font's line is taller than the area, the loop stops at the first wrap
                    // with nothing emitted, and the final check below also suppresses the last
                    // line, so only the resets are sent.
                    if (lineHeight > height) {
                        break;
                    }
                    stb.append(String.format("TEXT %d %d %d %d %s\r\n", charRotation, typeNew, x, curY, temps));
                    // After a line is emitted, the height used so far is compared with height.
                    // With height 50, font 2 and step 4, lines are emitted at y and y+28, then the
                    // loop stops at y+56 and the rest of the text is dropped.
                    curY += lineHeight + step;
                    if (curY - y > height) {
                        break;
                    }
                    temps = String.valueOf(temp[i]);
                    line = charWidth;
                } else {
                    temps = temps + String.valueOf(temp[i]);
                }
            }

            // The remainder is printed only while curY - y < height and the line height is
            // strictly below height. With lineHeight equal to height, a text that fits on one line
            // therefore prints nothing.
            if (!temps.equals("") && curY - y < height && lineHeight < height) {
                stb.append(String.format("TEXT %d %d %d %d %s\r\n", charRotation, typeNew, x, curY, temps));
            }

            stb.append(new String("SETBOLD  0\r\n"));
            stb.append(new String("SET-TEXT-REVERSE 0\r\n"));
            String newstb;
            try {
                newstb = stb.toString();
                mConnect.write(newstb.getBytes("GB18030"));
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setTextArea(int startX, int startY, int endX, int endY,
                                Area ucAlign, int font, String textStr, int bold, int reverse)
                throws IllegalArgumentException, IOException,
                InterruptedException {
            // Box size from the corner points; a box whose end lies before its start gives
            // negative sizes and shifts Middle and Right placement leftward or upward.
            int widthNew = endX - startX;
            int heightNew = endY - startY;

            StringBuffer stb = new StringBuffer();
            if (reverse == 1) {
                stb.append(new String("SET-TEXT-REVERSE 1\r\n"));
            }
            if (bold == 1) {
                stb.append(new String("SETBOLD  1\r\n"));
            }
            // 按字体编号取TEXT参数、汉字宽度(西文字符为其一半)和行高
            int typeNew, charRotation, Chinanese, lineHeight;
            // Same font table as in textMulti; here the text is placed as one line and not
            // wrapped.
            switch (font) {
                case 1:
                    typeNew = 0;
                    charRotation = 9;
                    Chinanese = 20;
                    lineHeight = 20;
                    break;
                case 2:
                    typeNew = 0;
                    charRotation = 8;
                    Chinanese = 24;
                    lineHeight = 24;
                    break;
                case 3:
                    typeNew = 3;
                    charRotation = 55;
                    Chinanese = 32;
                    lineHeight = 32;
                    break;
                case 4:
                    typeNew = 3;
                    charRotation = 8;
                    Chinanese = 48;
                    lineHeight = 48;
                    break;
                case 5:
                    typeNew = 6;
                    charRotation = 55;
                    Chinanese = 64;
                    lineHeight = 64;
                    break;
                case 6:
                    typeNew = 6;
                    charRotation = 8;
                    Chinanese = 72;
                    lineHeight = 72;
                    break;
                case 7:
                    typeNew = 8;
                    charRotation = 8;
                    Chinanese = 96;
                    lineHeight = 96;
                    break;
                case 8:
                    typeNew = 1;
                    charRotation = 55;
                    Chinanese = 32;
                    lineHeight = 16;
                    break;
                case 9:
                    typeNew = 2;
                    charRotation = 8;
                    Chinanese = 48;
                    lineHeight = 24;
                    break;
                case 10:
                    typeNew = 4;
                    charRotation = 55;
                    Chinanese = 64;
                    lineHeight = 32;
                    break;
                case 11:
                    typeNew = 5;
                    charRotation = 8;
                    Chinanese = 72;
                    lineHeight = 48;
                    break;
                case 12:
                    typeNew = 2;
                    charRotation = 55;
                    Chinanese = 16;
                    lineHeight = 32;
                    break;
                case 13:
                    typeNew = 1;
                    charRotation = 8;
                    Chinanese = 24;
                    lineHeight = 48;
                    break;
                case 14:
                    typeNew = 5;
                    charRotation = 55;
                    Chinanese = 32;
                    lineHeight = 64;
                    break;
                case 15:
                    typeNew = 4;
                    charRotation = 8;
                    Chinanese = 48;
                    lineHeight = 72;
                    break;
                case 16:
                    typeNew = 7;
                    charRotation = 8;
                    Chinanese = 72;
                    lineHeight = 96;
                    break;
                default:
                    typeNew = 0;
                    charRotation = 55;
                    Chinanese = 16;
                    lineHeight = 16;
                    break;
            }

            // Measures the whole string with the same half and full width rule, so with font 2 the
            // text AB plus one CJK character measures 12+12+24 = 48.
            char[] temp = textStr.toCharArray();
            int textWidth = 0;
            for (int i = 0; i < temp.length; i++) {
                if ((char) ((byte) temp[i]) == temp[i]) {
                    textWidth += Chinanese / 2;
                } else {
                    textWidth += Chinanese;
                }
            }

            int textX;
            int textY;
            // A null ucAlign throws NullPointerException at this switch. Middle centres in both
            // directions: a 200 * 100 box with that 48-dot text and line height 24 puts the text
            // at startX+76, startY+38. Left and Right keep 2 dots from their side and 3 from the
            // top, and Right with text wider than the box gives an x left of startX.
            switch (ucAlign) {
                case Left:
                    textX = startX + 2;
                    textY = startY + 3;
                    break;
                case Middle:
                    textX = startX + (widthNew - textWidth) / 2;
                    textY = startY + (heightNew - lineHeight) / 2;
                    break;
                case Right:
                    textX = startX + (widthNew - textWidth - 2);
                    textY = startY + 3;
                    break;
                default:
                    // Any other Area value puts the text at the absolute origin 0,0, not at the
                    // corner of the box.
                    textX = 0;
                    textY = 0;
                    break;
            }

            // One TEXT line for the whole string, with no clipping or wrapping, so text wider than
            // the box runs past its edge.
            stb.append(String.format("TEXT %d %d %d %d %s\r\n", charRotation, typeNew, textX, textY, textStr));
            stb.append(new String("SETBOLD  0\r\n"));
            stb.append(new String("SET-TEXT-REVERSE 0\r\n"));
            // An empty CR LF line closes the fragment, after the resets.
            stb.append(new String("\r\n"));
            String newstb;
            try {
                newstb = stb.toString();
                mConnect.write(newstb.getBytes("GB18030"));
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Wraps text into lines no wider than maxWidth, keeps as many lines as maxHeight allows,
         * and aligns the block inside the box. A first pass measures the block (the width of the
         * last line and the total height) for the alignment, and a second pass emits the TEXT
         * lines. Both passes must keep the same wrapping rule, or the centring will not match what
         * is printed.
         */
        @Override
        public void setMultiArea(int startX, int startY, int endX, int endY,
                                 Area ucAlign, String textStr, int maxWidth, int maxHeight,
                                 int font, boolean bold, boolean reverse, int linePitch)
                throws IllegalArgumentException, IOException,
                InterruptedException {
            int widthNew = endX - startX;
            int heightNew = endY - startY;

            StringBuffer stb = new StringBuffer();
            if (reverse) {
                stb.append(new String("SET-TEXT-REVERSE 1\r\n"));
            }
            if (bold) {
                stb.append(new String("SETBOLD  1\r\n"));
            }
            // 按字体编号取TEXT参数、汉字宽度(西文字符为其一半)和行高
            int typeNew, charRotation, Chinanese, lineHeight;
            switch (font) {
                case 1:
                    typeNew = 0;
                    charRotation = 9;
                    Chinanese = 20;
                    lineHeight = 20;
                    break;
                case 2:
                    typeNew = 0;
                    charRotation = 8;
                    Chinanese = 24;
                    lineHeight = 24;
                    break;
                case 3:
                    typeNew = 3;
                    charRotation = 55;
                    Chinanese = 32;
                    lineHeight = 32;
                    break;
                case 4:
                    typeNew = 3;
                    charRotation = 8;
                    Chinanese = 48;
                    lineHeight = 48;
                    break;
                case 5:
                    typeNew = 6;
                    charRotation = 55;
                    Chinanese = 64;
                    lineHeight = 64;
                    break;
                case 6:
                    typeNew = 6;
                    charRotation = 8;
                    Chinanese = 72;
                    lineHeight = 72;
                    break;
                case 7:
                    typeNew = 8;
                    charRotation = 8;
                    Chinanese = 96;
                    lineHeight = 96;
                    break;
                case 8:
                    typeNew = 1;
                    charRotation = 55;
                    Chinanese = 32;
                    lineHeight = 16;
                    break;
                case 9:
                    typeNew = 2;
                    charRotation = 8;
                    Chinanese = 48;
                    lineHeight = 24;
                    break;
                case 10:
                    typeNew = 4;
                    charRotation = 55;
                    Chinanese = 64;
                    lineHeight = 32;
                    break;
                case 11:
                    typeNew = 5;
                    charRotation = 8;
                    Chinanese = 72;
                    lineHeight = 48;
                    break;
                case 12:
                    typeNew = 2;
                    charRotation = 55;
                    Chinanese = 16;
                    lineHeight = 32;
                    break;
                case 13:
                    typeNew = 1;
                    charRotation = 8;
                    Chinanese = 24;
                    lineHeight = 48;
                    break;
                case 14:
                    typeNew = 5;
                    charRotation = 55;
                    Chinanese = 32;
                    lineHeight = 64;
                    break;
                case 15:
                    typeNew = 4;
                    charRotation = 8;
                    Chinanese = 48;
                    lineHeight = 72;
                    break;
                case 16:
                    typeNew = 7;
                    charRotation = 8;
                    Chinanese = 72;
                    lineHeight = 96;
                    break;
                default:
                    typeNew = 0;
                    charRotation = 55;
                    Chinanese = 16;
                    lineHeight = 16;
                    break;
            }

            char[] temp = textStr.toCharArray();

            // 第一遍：计算最后一行宽度和文本总高度
            String temps = "";
            // line ends as the width of the last line measured and textHeight as the height of the
            // lines that fit; both feed the alignment switch below.
            int line = 0;
            int textHeight = 0;
            for (int i = 0; i < temp.length; i++) {
                int charWidth;
                if ((char) ((byte) temp[i]) == temp[i]) {
                    charWidth = Chinanese / 2;
                } else {
                    charWidth = Chinanese;
                }
                line += charWidth;
                if (line <= maxWidth) {
                    temps = temps + String.valueOf(temp[i]);
                    continue;
                }
                // A line taller than maxHeight stops the measuring at the first wrap, and the
                // second pass stops at the same point.
                if (lineHeight > maxHeight) {
                    break;
                }
                // Height with one more line and its pitch added; each line that fits counts as
                // lineHeight + linePitch.
                int nextHeight = textHeight + lineHeight + linePitch;
                // Stops when even the line without its pitch would pass maxHeight.
                if (nextHeight > maxHeight && nextHeight - linePitch > maxHeight) {
                    break;
                }
                // When only the pitch overflows, textHeight becomes the height without it, and
                // measuring stops there if that is below maxHeight. If it equals maxHeight
                // exactly, the loop goes on and textHeight is overwritten with nextHeight below.
                if (nextHeight > maxHeight) {
                    textHeight = nextHeight - linePitch;
                    if (textHeight < maxHeight) {
                        break;
                    }
                }
                temps = String.valueOf(temp[i]);
                textHeight = nextHeight;
                line = charWidth;
            }
            // Adds the last line's height, but only when that line is strictly narrower than
            // maxWidth. With maxWidth 50, font 2, pitch 4 and the text ABCDEF, one wrap gives 28,
            // the trailing EF adds 24, and textHeight ends at 52.
            if (!temps.equals("") && line < maxWidth) {
                textHeight += lineHeight;
            }

            int textX;
            int baseY;
            // A null ucAlign throws here. Middle centres on the width of the last line and on the
            // height of the whole block: in a 100 * 120 box the example gives textX 38 and baseY
            // startY+34.
            switch (ucAlign) {
                case Left:
                    textX = startX + 2;
                    baseY = startY + 3;
                    break;
                case Middle:
                    textX = startX + (widthNew - line) / 2;
                    baseY = startY + (heightNew - textHeight) / 2;
                    break;
                case Right:
                    textX = startX + (widthNew - line - 2);
                    baseY = startY + 3;
                    break;
                default:
                    textX = 0;
                    baseY = 0;
                    break;
            }

            // 第二遍：逐行输出
            String lineText = "";
            // curY is the y of the last emitted line and nextY the y for the next one; a nextY of
            // 0 or less is taken to mean that no line has been emitted yet.
            int curY = baseY;
            int lineWidth = 0;
            int nextY = 0;
            for (int i = 0; i < temp.length; i++) {
                int charWidth;
                if ((char) ((byte) temp[i]) == temp[i]) {
                    charWidth = Chinanese / 2;
                } else {
                    charWidth = Chinanese;
                }
                lineWidth += charWidth;
                if (lineWidth <= maxWidth) {
                    lineText = lineText + String.valueOf(temp[i]);
                    continue;
                }
                if (lineHeight > maxHeight) {
                    break;
                }
                // Width of the line about to be emitted, without the char that overflowed. In the
                // example ABCD measures 48, so Middle places it at x 26.
                int textWidth = lineWidth - charWidth;
                switch (ucAlign) {
                    case Left:
                        textX = startX + 2;
                        curY = startY + 3;
                        break;
                    case Middle:
                        textX = startX + (widthNew - textWidth) / 2;
                        curY = startY + (heightNew - textHeight) / 2;
                        break;
                    case Right:
                        textX = startX + (widthNew - textWidth - 2);
                        curY = startY + 3;
                        break;
                    default:
                        break;
                }
                // The first emitted line uses the y just computed from the alignment. Later lines
                // ignore that value and follow on from nextY, each lineHeight + linePitch lower:
                // 34 and then 62 in the example.
                if (nextY <= 0) {
                    nextY = curY;
                }
                stb.append(String.format("TEXT %d %d %d %d %s\r\n", charRotation, typeNew, textX, nextY, lineText));
                int followY = lineHeight + linePitch + nextY;
                curY = nextY;
                nextY = followY;
                // Stops once the next line would start more than maxHeight below baseY; the
                // overflowing char and the rest of the text are dropped.
                if (followY - baseY > maxHeight) {
                    break;
                }
                lineText = String.valueOf(temp[i]);
                lineWidth = charWidth;
            }

            if (!lineText.equals("") && nextY - baseY < maxHeight && lineHeight < maxHeight) {
                // Without any wrap, the single line goes at curY, which still holds baseY; after
                // wraps it goes one line pitch below the last emitted line. textX still holds the
                // value from the last wrapped line, so in the example EF is placed at x 26, not at
                // the 38 from the first pass.
                int lastY = nextY > 0 ? curY + lineHeight + linePitch : curY;
                stb.append(String.format("TEXT %d %d %d %d %s\r\n", charRotation, typeNew, textX, lastY, lineText));
            }

            stb.append(new String("SETBOLD  0\r\n"));
            stb.append(new String("SET-TEXT-REVERSE 0\r\n"));
            String newstb;
            try {
                newstb = stb.toString();
                mConnect.write(newstb.getBytes("GB18030"));
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Places a 1D barcode inside a box. Only Code128 gets a width estimate; every other type
         * counts as width 0, so Middle puts the barcode's left edge at the centre of the box and
         * Right puts it 5 dots from the right edge.
         */
        @Override
        public void setBarcode1DArea(int startX, int startY, int endX,
                                     int endY, Area ucAlign, BarCodeType BarCodetype,
                                     Rotation ucRotation, String ContentStr, int barHeight,
                                     HRIPosition ucROT, int barWidth, int wideBarWidth)
                throws IllegalArgumentException, IOException,
                InterruptedException, BarFunctionNoSupportException {
            int widthNew = endX - startX;

            // Empty content raises IllegalArgumentException; null content raises
            // NullPointerException at equals.
            if (ContentStr.equals("")) {
                throw new IllegalArgumentException();
            }

            char[] temp = ContentStr.toCharArray();

            String kindname = null;
            int barcodeWidth;
            // A null BarCodetype throws NullPointerException at this switch, and types without a
            // case leave kindname null, which is written into the command as the text null.
            switch (BarCodetype) {
                case Code128: {
                    // 估算Code128编码后的字符数
                    kindname = new String("128");
                    int Ln = 0;// 连续数字个数
                    int Le = 0;// 非数字字符个数
                    int count = 0;
                    // Ln counts the current run of digits. At each non-digit that ends a run,
                    // count becomes the full length minus (run/2 - 1) and the run restarts; for
                    // AB1234C the run of 4 gives Lc 1 and count 6. When several runs are closed
                    // this way, only the last one decides count.
                    for (int i = 0; i < temp.length; i++) {
                        // Integer.valueOf on a char boxes its code, so 48 to 57 are the digits 0
                        // to 9.
                        int dig = Integer.valueOf(temp[i]);
                        if (dig > 47 && dig < 58) {
                            Ln++;
                        } else {
                            Le++;
                            if (Ln > 0) {
                                int Lc = Ln / 2 - 1;
                                count = temp.length - Lc;
                                Ln = 0;
                            }
                        }
                    }
                    // True only when no digit run was followed by a non-digit, meaning there are
                    // no digits or all digits form one trailing run: ABC gives Lc -1 and count 4,
                    // and 1234 gives Lc 1 and count 3.
                    if (Le + Ln == temp.length) {
                        int Lc = Ln / 2 - 1;
                        count = temp.length - Lc;
                    }
                    // Estimated width in dots: count 6 with barWidth 2 gives 3 * ((6+3) * 11 + 2)
                    // = 303.
                    barcodeWidth = (barWidth + 1) * ((count + 3) * 11 + 2);
                    break;
                }
                case Code39:// Code39按Code93输出
                    new String("39");
                case Code93:
                    kindname = new String("93");
                    barcodeWidth = 0;
                    break;
                case CodeEAN8:
                    kindname = new String("EAN8");
                    barcodeWidth = 0;
                    break;
                case CodeEAN13:
                    kindname = new String("EAN13");
                    barcodeWidth = 0;
                    break;
                case CODABAR:
                    kindname = new String("CODABAR");
                    barcodeWidth = 0;
                    break;
                case ITF25:
                    kindname = new String("I2OF5C");
                    barcodeWidth = 0;
                    break;
                case UPCA:
                    kindname = new String("UPCA");
                    barcodeWidth = 0;
                    break;
                case UPCE:
                    kindname = new String("UPCE");
                    barcodeWidth = 0;
                    break;
                default:
                    barcodeWidth = 0;
                    break;
            }

            int xtemp;
            int ytemp;
            // A null ucAlign throws here. Left and Right keep 5 dots from their side, and every
            // alignment sits 5 dots below startY.
            switch (ucAlign) {
                case Left:
                    xtemp = startX + 5;
                    ytemp = startY + 5;
                    break;
                case Middle:
                    xtemp = startX + (widthNew - barcodeWidth) / 2;
                    ytemp = startY + 5;
                    break;
                case Right:
                    xtemp = startX + widthNew - barcodeWidth - 5;
                    ytemp = startY + 5;
                    break;
                default:
                    xtemp = 0;
                    ytemp = 0;
                    break;
            }

            // 宽窄条比例换算
            int ratio = ((wideBarWidth * 10) / barWidth);

            // Same ratio mapping as printBarcode1D, including the values from 21 to 29 other than
            // 25 passing through unchanged.
            if (ratio == 15 || ratio == 20 || ratio == 25 || ratio == 30 || ratio == 35) {
                ratio = ((ratio / 5) - 3);
            } else if (ratio < 20 || ratio > 30) {
                ratio = 0;
            }

            // The column loop and the HRI handling match printBarcode1D, starting from the
            // position derived from the box.
            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    xtemp += mGap + mLabelWidth;
                }
                if (ucROT == HRIPosition.None) {
                    mConnect.write(new String("BT OFF\r\n"));
                } else if (ucROT == HRIPosition.AlignCenter) {
                    mConnect.write(new String("BT 7 0 5\r\n"));
                } else {
                    throw new BarFunctionNoSupportException("No Support");
                }

                if (ucRotation == Rotation.Rotation0) {
                    mConnect.write(String.format("BARCODE %s %d %d %d %d %d ", kindname,
                            barWidth, ratio, barHeight, xtemp, ytemp));
                } else if (ucRotation == Rotation.Rotation90) {
                    mConnect.write(String.format("VBARCODE %s %d %d %d %d %d ", kindname,
                            barWidth, ratio, barHeight, xtemp, ytemp));
                }
                // Content goes out through the String overload of write, while printBarcode1D
                // sends its content as bytes.
                mConnect.write(ContentStr);
                mConnect.write(new String("\r\n"));
            }
        }

        @Override
        public void printTextLineWrap(int x, int y, String content, int width, int height, int font, boolean bold, boolean reverse, int linePitch)
                throws IllegalArgumentException, IOException, InterruptedException {
            // Delegates to the textMulti that takes a height, with linePitch as its step; write
            // failures are swallowed there, so none reach this caller.
            textMulti(x, y, content, width, height, font, bold, reverse, linePitch);
        }

        /**
         * Works like setMultiArea, except that horizontal placement comes from ucAlign and
         * vertical centring from verticalCentered, independently. Without centring, every
         * alignment starts 3 dots below startY. ucAlign is compared with ==, so a null value falls
         * through to the 0,0 placement instead of throwing.
         */
        @Override
        public void printTextAreaAlign(int startX, int startY, int endX,
                                   int endY, Area ucAlign, String textStr, int maxWidth,
                                   int maxHeight, int font, boolean bold, boolean reverse,
                                   int linePitch, boolean verticalCentered)
                throws IllegalArgumentException, IOException,
                InterruptedException, BarFunctionNoSupportException {

            int widthNew = endX - startX;
            int heightNew = endY - startY;

            StringBuffer stb = new StringBuffer();
            if (reverse) {
                stb.append(new String("SET-TEXT-REVERSE 1\r\n"));
            }
            if (bold) {
                stb.append(new String("SETBOLD  1\r\n"));
            }

            // 按字体编号取TEXT参数、汉字宽度(西文字符为其一半)和行高
            int typeNew, charRotation, Chinanese, lineHeight;
            // Same font table as in textMulti.
            switch (font) {
                case 1:
                    typeNew = 0;
                    charRotation = 9;
                    Chinanese = 20;
                    lineHeight = 20;
                    break;
                case 2:
                    typeNew = 0;
                    charRotation = 8;
                    Chinanese = 24;
                    lineHeight = 24;
                    break;
                case 3:
                    typeNew = 3;
                    charRotation = 55;
                    Chinanese = 32;
                    lineHeight = 32;
                    break;
                case 4:
                    typeNew = 3;
                    charRotation = 8;
                    Chinanese = 48;
                    lineHeight = 48;
                    break;
                case 5:
                    typeNew = 6;
                    charRotation = 55;
                    Chinanese = 64;
                    lineHeight = 64;
                    break;
                case 6:
                    typeNew = 6;
                    charRotation = 8;
                    Chinanese = 72;
                    lineHeight = 72;
                    break;
                case 7:
                    typeNew = 8;
                    charRotation = 8;
                    Chinanese = 96;
                    lineHeight = 96;
                    break;
                case 8:
                    typeNew = 1;
                    charRotation = 55;
                    Chinanese = 32;
                    lineHeight = 16;
                    break;
                case 9:
                    typeNew = 2;
                    charRotation = 8;
                    Chinanese = 48;
                    lineHeight = 24;
                    break;
                case 10:
                    typeNew = 4;
                    charRotation = 55;
                    Chinanese = 64;
                    lineHeight = 32;
                    break;
                case 11:
                    typeNew = 5;
                    charRotation = 8;
                    Chinanese = 72;
                    lineHeight = 48;
                    break;
                case 12:
                    typeNew = 2;
                    charRotation = 55;
                    Chinanese = 16;
                    lineHeight = 32;
                    break;
                case 13:
                    typeNew = 1;
                    charRotation = 8;
                    Chinanese = 24;
                    lineHeight = 48;
                    break;
                case 14:
                    typeNew = 5;
                    charRotation = 55;
                    Chinanese = 32;
                    lineHeight = 64;
                    break;
                case 15:
                    typeNew = 4;
                    charRotation = 8;
                    Chinanese = 48;
                    lineHeight = 72;
                    break;
                case 16:
                    typeNew = 7;
                    charRotation = 8;
                    Chinanese = 72;
                    lineHeight = 96;
                    break;
                default:
                    typeNew = 0;
                    charRotation = 55;
                    Chinanese = 16;
                    lineHeight = 16;
                    break;
            }

            char[] temp = textStr.toCharArray();

            // 第一遍：计算最后一行宽度和文本总高度
            String temps = "";
            int line = 0;
            int textHeight = 0;
            for (int i = 0; i < temp.length; i++) {
                int charWidth;
                if ((char) ((byte) temp[i]) == temp[i]) {
                    charWidth = Chinanese / 2;
                } else {
                    charWidth = Chinanese;
                }
                line += charWidth;
                if (line <= maxWidth) {
                    temps = temps + String.valueOf(temp[i]);
                    continue;
                }
                // The first pass is the same measurement as in setMultiArea and must stay in step
                // with the second pass below.
                if (lineHeight > maxHeight) {
                    break;
                }
                int nextHeight = textHeight + lineHeight + linePitch;
                if (nextHeight > maxHeight && nextHeight - linePitch > maxHeight) {
                    break;
                }
                if (nextHeight > maxHeight) {
                    textHeight = nextHeight - linePitch;
                    if (textHeight < maxHeight) {
                        break;
                    }
                }
                temps = String.valueOf(temp[i]);
                textHeight = nextHeight;
                line = charWidth;
            }
            if (!temps.equals("") && line < maxWidth) {
                textHeight += lineHeight;
            }

            int textX;
            int baseY;
            // Six combinations. Middle and Right use the width of the last measured line, and
            // centring uses the height of the whole block, so a 52-dot block in a 120-dot box
            // gives baseY startY+34.
            if (!verticalCentered && ucAlign == Area.Left) {
                textX = startX + 2;
                baseY = startY + 3;
            } else if (!verticalCentered && ucAlign == Area.Middle) {
                textX = startX + (widthNew - line) / 2;
                baseY = startY + 3;
            } else if (!verticalCentered && ucAlign == Area.Right) {
                textX = startX + (widthNew - line - 2);
                baseY = startY + 3;
            } else if (verticalCentered && ucAlign == Area.Left) {
                textX = startX + 2;
                baseY = startY + (heightNew - textHeight) / 2;
            } else if (verticalCentered && ucAlign == Area.Middle) {
                textX = startX + (widthNew - line) / 2;
                baseY = startY + (heightNew - textHeight) / 2;
            } else if (verticalCentered && ucAlign == Area.Right) {
                textX = startX + (widthNew - line - 2);
                baseY = startY + (heightNew - textHeight) / 2;
            } else {
                textX = 0;
                baseY = 0;
            }

            // 第二遍：逐行输出
            int curY = baseY;
            String lineText = "";
            int lineWidth = 0;
            int nextY = 0;
            for (int i = 0; i < temp.length; i++) {
                int charWidth;
                if ((char) ((byte) temp[i]) == temp[i]) {
                    charWidth = Chinanese / 2;
                } else {
                    charWidth = Chinanese;
                }
                lineWidth += charWidth;
                // On a wrap, the position is recomputed from the width of the finished line
                // (lineWidth - charWidth) and is then replaced by nextY for every line after the
                // first.
                if (lineWidth > maxWidth) {
                    if (lineHeight > maxHeight) {
                        break;
                    }
                    if (!verticalCentered && ucAlign == Area.Left) {
                        textX = startX + 2;
                        curY = startY + 3;
                    } else if (!verticalCentered && ucAlign == Area.Middle) {
                        textX = startX + (widthNew - (lineWidth - charWidth)) / 2;
                        curY = startY + 3;
                    } else if (!verticalCentered && ucAlign == Area.Right) {
                        textX = startX + (widthNew - (lineWidth - charWidth) - 2);
                        curY = startY + 3;
                    } else if (verticalCentered && ucAlign == Area.Left) {
                        textX = startX + 2;
                        curY = startY + (heightNew - textHeight) / 2;
                    } else if (verticalCentered && ucAlign == Area.Middle) {
                        textX = startX + (widthNew - (lineWidth - charWidth)) / 2;
                        curY = startY + (heightNew - textHeight) / 2;
                    } else if (verticalCentered && ucAlign == Area.Right) {
                        textX = startX + (widthNew - (lineWidth - charWidth) - 2);
                        curY = startY + (heightNew - textHeight) / 2;
                    }
                    if (nextY > 0) {
                        curY = nextY;
                    }
                    // usedHeight is how far below baseY the line after this one would start.
                    nextY = curY + (lineHeight + linePitch);
                    int usedHeight = nextY - baseY;
                    // Stops when the overflow is larger than the pitch; when only the pitch
                    // overflows, the line is still emitted as the last one that fits. Exact ties
                    // emit nothing without stopping: usedHeight equal to maxHeight, or usedHeight
                    // - linePitch equal to maxHeight, writes no line and lets the loop continue.
                    if (usedHeight > maxHeight && usedHeight - linePitch > maxHeight) {
                        break;
                    }
                    if (usedHeight > maxHeight && usedHeight - linePitch < maxHeight) {
                        stb.append(String.format("TEXT %d %d %d %d %s\r\n", charRotation, typeNew, textX, curY, lineText));
                    }
                    if (usedHeight < maxHeight) {
                        stb.append(String.format("TEXT %d %d %d %d %s\r\n", charRotation, typeNew, textX, curY, lineText));
                    }
                    lineText = String.valueOf(temp[i]);
                    lineWidth = charWidth;
                } else {
                    lineText = lineText + String.valueOf(temp[i]);
                }
            }

            // Without any wrap, a vertically centred single line is centred on its own line
            // height, and otherwise stays at baseY. After wraps it goes one line pitch below the
            // curY of the last line processed.
            if (!lineText.equals("") && nextY - baseY < maxHeight && lineHeight < maxHeight) {
                if (nextY > 0) {
                    curY = curY + lineHeight + linePitch;
                } else if (verticalCentered) {
                    curY = startY + (heightNew - lineHeight) / 2;
                }
                stb.append(String.format("TEXT %d %d %d %d %s\r\n", charRotation, typeNew, textX, curY, lineText));
            }

            stb.append(new String("SETBOLD  0\r\n"));
            stb.append(new String("SET-TEXT-REVERSE 0\r\n"));
            String newstb;
            try {
                newstb = stb.toString();
                mConnect.write(newstb.getBytes("GB18030"));
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        /**
         * Places a Code128 barcode inside a box, using an estimate of its encoded length for the
         * alignment. Any other type raises IllegalArgumentException before anything is sent.
         */
        @Override
        public void printBarcode1DAreaAlign(int startX, int startY, int endX,
                                            int endY, Area ucAlign, BarCodeType BarCodetype,
                                            Rotation ucRotation, String ContentStr, int barHeight,
                                            HRIPosition ucROT, int barWidth, int wideBarWidth,
                                            boolean verticalCentered) throws IllegalArgumentException,
                IOException, InterruptedException, BarFunctionNoSupportException {
            int widthNew = endX - startX;
            int heightNew = endY - startY;

            if (ContentStr.equals("")) {
                throw new IllegalArgumentException();
            }

            char[] temp = ContentStr.toCharArray();

            if (BarCodetype != BarCodeType.Code128) {
                throw new IllegalArgumentException("Not Supported");
            }
            String kindname = new String("128");

            // 估算Code128编码后的字符数
            int Le = 0;// 非数字字符个数
            int Ln = 0;// 数字字符个数
            // Le counts every non-digit and Ln every digit, not runs; the branches below use them
            // to tell letters-only, digits-only and mixed content apart.
            for (int i = 0; i < temp.length; i++) {
                int dig = Integer.valueOf(temp[i]);
                if (dig > 47 && dig < 58) {
                    Ln++;
                } else {
                    Le++;
                }
            }
            int length;
            // No digits at all: one code per character.
            if (Le == temp.length) {
                length = temp.length;
            } else if (Ln != temp.length) {
                // Mixed content: non-digits become spaces, so A12B3C turns into space 12 space 3
                // space, which trims and splits into 12 and 3. Empty pieces from neighbouring
                // separators are dropped by the join.
                String[] digitParts = Pattern.compile("[^0-9]").matcher(ContentStr).replaceAll(" ").trim().split(" ");
                String joined = "";
                for (String part : digitParts) {
                    if (!part.equals("")) {
                        joined = joined + part + " ";
                    }
                }
                String[] digitRuns = joined.trim().split(" ");
                int longRuns = 0;
                for (int i = 0; i < digitRuns.length; i++) {
                    if (digitRuns[i].length() > 1) {
                        longRuns++;
                    }
                }
                // Only runs of two or more digits change the estimate, and single digits count one
                // each, so A1B2 keeps length 4. More than one such run is rejected.
                if (longRuns == 0) {
                    length = temp.length;
                } else {
                    if (longRuns > 1) {
                        throw new IllegalArgumentException("Not Supported");
                    }
                    int k;
                    // The loop has an empty body and only moves k to the first run longer than one
                    // digit, which exists because longRuns is 1.
                    for (k = 0; k < digitRuns.length && digitRuns[k].length() <= 1; k++) {
                    }
                    int runLength = digitRuns[k].length();
                    // An even run packs two digits per code plus one extra, so AB1234 gives 4/2 +
                    // 2 + 1 = 5. An odd run r gives (r-1)/2 + 2 + the other characters, so A12345
                    // gives 2 + 2 + 1 = 5.
                    if (runLength % 2 == 0) {
                        length = runLength / 2 + (ContentStr.length() - runLength) + 1;
                    } else {
                        length = (runLength - 1) / 2 + 2 + (ContentStr.length() - runLength);
                    }
                }
            } else {
                // Digits only: 123456 gives 3, and 12345 gives 4/2 + 2 = 4.
                length = Ln % 2 == 0 ? temp.length / 2 : (temp.length - 1) / 2 + 2;
            }
            // barWidth 2 with length 5 gives 3 * ((5+3) * 11 + 2) = 270 dots.
            int barcodeWidth = (barWidth + 1) * ((length + 3) * 11 + 2);

            int xtemp;
            int ytemp;
            // Horizontal placement matches setBarcode1DArea, except that the centred Right cases
            // keep 2 dots from the edge instead of 5. Vertical centring subtracts an extra 20 dots
            // when HRI is not None: box height 100 and bar height 50 give startY+15, or startY+25
            // without HRI.
            if (!verticalCentered && ucAlign == Area.Left) {
                xtemp = startX + 5;
                ytemp = startY + 5;
            } else if (!verticalCentered && ucAlign == Area.Middle) {
                xtemp = startX + (widthNew - barcodeWidth) / 2;
                ytemp = startY + 5;
            } else if (!verticalCentered && ucAlign == Area.Right) {
                xtemp = startX + widthNew - barcodeWidth - 5;
                ytemp = startY + 5;
            } else if (verticalCentered && ucAlign == Area.Left && ucROT != HRIPosition.None) {
                xtemp = startX + 5;
                ytemp = startY + (heightNew - barHeight - 20) / 2;
            } else if (verticalCentered && ucAlign == Area.Middle && ucROT != HRIPosition.None) {
                xtemp = startX + (widthNew - barcodeWidth) / 2;
                ytemp = startY + (heightNew - barHeight - 20) / 2;
            } else if (verticalCentered && ucAlign == Area.Right && ucROT != HRIPosition.None) {
                xtemp = startX + (widthNew - barcodeWidth - 2);
                ytemp = startY + (heightNew - barHeight - 20) / 2;
            } else if (verticalCentered && ucAlign == Area.Left && ucROT == HRIPosition.None) {
                xtemp = startX + 5;
                ytemp = startY + (heightNew - barHeight) / 2;
            } else if (verticalCentered && ucAlign == Area.Middle && ucROT == HRIPosition.None) {
                xtemp = startX + (widthNew - barcodeWidth) / 2;
                ytemp = startY + (heightNew - barHeight) / 2;
            } else if (verticalCentered && ucAlign == Area.Right && ucROT == HRIPosition.None) {
                xtemp = startX + (widthNew - barcodeWidth - 2);
                ytemp = startY + (heightNew - barHeight) / 2;
            } else {
                xtemp = 0;
                ytemp = 0;
            }

            // 宽窄条比例换算
            int ratio = ((wideBarWidth * 10) / barWidth);

            // Same ratio mapping as printBarcode1D.
            if (ratio == 15 || ratio == 20 || ratio == 25 || ratio == 30 || ratio == 35) {
                ratio = ((ratio / 5) - 3);
            } else if (ratio < 20 || ratio > 30) {
                ratio = 0;
            }

            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    xtemp += mGap + mLabelWidth;
                }
                // The HRI line is written before the rotation is checked, so for an unsupported
                // rotation a BT line has already been sent when the exception is thrown.
                if (ucROT == HRIPosition.None) {
                    mConnect.write(new String("BT OFF\r\n"));
                } else if (ucROT == HRIPosition.AlignCenter) {
                    mConnect.write(new String("BT 7 0 5\r\n"));
                } else {
                    throw new BarFunctionNoSupportException("No Support");
                }

                if (ucRotation == Rotation.Rotation0) {
                    mConnect.write(String.format("BARCODE %s %d %d %d %d %d ", kindname,
                            barWidth, ratio, barHeight, xtemp, ytemp));

                } else if (ucRotation == Rotation.Rotation90) {
                    mConnect.write(String.format("VBARCODE %s %d %d %d %d %d ", kindname,
                            barWidth, ratio, barHeight, xtemp, ytemp));

                } else {
                    throw new BarFunctionNoSupportException("No Support");
                }
                mConnect.write(ContentStr);
                mConnect.write(new String("\r\n"));
            }

        }

        @Override
        public void setBplzReverseArea(int startX, int startY, int endX, int endY)
                throws IllegalArgumentException, IOException,
                InterruptedException {
            throw new IOException("Not Supported");
        }

    }

    /**
     * 打印机查询接口实现类
     */
    public class LabelQueryBPLC implements ILabelQuery {

        /**
         * 初始化查询相关指令实现类
         */
        public LabelQueryBPLC() {

        }

        @Override
        public InstructionType getPrinterLanguage() {
            return InstructionType.BPLC;
        }

        @Override
        public String getFirmwareVersion() throws IOException,
                InterruptedException {
            // Reads one line of at most 64 bytes; len <= 0 returns null, and len - 2 drops the
            // last two bytes, the CR LF. A len of 1 would make the end index negative and throw.
            mConnect.write(new String("~WN01@version~\r\n"));
            byte[] buffer = new byte[64];
            int len = mConnect.readDataToString(buffer, "\r\n");
            if (len <= 0)
                return null;

            String temp = new String(buffer);
            return temp.substring(0, len - 2);
        }

        /**
         * Sends HOST-STATUS and parses a reply of two CR LF-separated lines, 12 comma fields and
         * then 11, into pHSPara. Returns 0 after parsing and 1 when the read returns nothing; a
         * reply that is shorter, split over several reads or not numeric throws
         * ArrayIndexOutOfBoundsException or NumberFormatException.
         */
        @Override
        public int getPrinterStatus() throws IOException, InterruptedException {
            mConnect.write(new String("! U1 HOST-STATUS\r\n"));
            byte[] buffer = new byte[256];
            String splt[] = null;
            String str[] = null;
            // Only one read is made, so the whole reply must arrive in it.
            if (mConnect.read(buffer) > 0) {
                splt = new String(buffer).split("\r\n");
                str = splt[0].split(",");
                String str1[] = splt[1].split(",");
                // The first field of each line has its leading character removed before parsing,
                // while the last field of each line is parsed whole, since substring(0, length)
                // leaves it unchanged.
                pHSPara.InterfaceSettings = Integer.valueOf(new String(str[0]
                        .trim()).substring(1, str[0].trim().length()));
                pHSPara.PaperOutFlag = Integer.valueOf(str[1].trim());
                pHSPara.PauseFlag = Integer.valueOf(str[2].trim());
                pHSPara.LabelLength = Integer.valueOf(str[3].trim());
                pHSPara.NumberOfFormats = Integer.valueOf(str[4].trim());
                pHSPara.BufferFull = Integer.valueOf(str[5].trim());
                pHSPara.ComDiagnosticModeFlag = Integer.valueOf(str[6].trim());
                pHSPara.PartialFormatFlag = Integer.valueOf(str[7].trim());
                pHSPara.Unused = Integer.valueOf(str[8].trim());
                pHSPara.CorruptRAMFlag = Integer.valueOf(str[9].trim());
                pHSPara.UnderTemperatureRange = Integer.valueOf(str[10].trim());
                pHSPara.OverTemperatureRange = Integer.valueOf(new String(str[11]
                        .trim()).substring(0, str[11].trim().length()));
                pHSPara.FunctionSetting = Integer.valueOf(new String(str1[0]
                        .trim()).substring(1, str1[0].trim().length()));
                pHSPara.Unused1 = Integer.valueOf(str1[1].trim());
                pHSPara.PrintHeadPutUp = Integer.valueOf(str1[2].trim());
                pHSPara.RibbonFlag = Integer.valueOf(str1[3].trim());
                pHSPara.PrintModeFlag = Integer.valueOf(str1[4].trim());
                pHSPara.PrintMode = Integer.valueOf(str1[5].trim());
                pHSPara.PrintWidth = Integer.valueOf(str1[6].trim());
                pHSPara.LabelWaitFlag = Integer.valueOf(str1[7].trim());
                pHSPara.AvailableLabelLength = Integer.valueOf(str1[8].trim());
                pHSPara.PrintWhilePrinting = Integer.valueOf(str1[9].trim());
                pHSPara.NumOfRAMImage = Integer.valueOf(new String(str1[10]
                        .trim()).substring(0, str1[10].trim().length()));
                return 0;
            }
            return 1;
        }

        @Override
        public Boolean isReadyToPrint() throws IOException, InterruptedException {
            // The return value of getPrinterStatus is ignored, so after an empty read the flags
            // still hold the previous reply. Ready means that none of the six flags tested here
            // equals 1.
            getPrinterStatus();
            if (pHSPara.PauseFlag == 1 || pHSPara.PaperOutFlag == 1
                    || pHSPara.OverTemperatureRange == 1
                    || pHSPara.PrintHeadPutUp == 1 || pHSPara.BufferFull == 1
                    || pHSPara.RibbonFlag == 1) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public Boolean isPaused() throws IOException, InterruptedException {
            // Each single-flag check refreshes the status first, so every call costs one round
            // trip to the printer.
            getPrinterStatus();
            if (pHSPara.PauseFlag == 1) {
                return true;
            }

            return false;
        }

        @Override
        public Boolean isPaperOut() throws IOException, InterruptedException {
            getPrinterStatus();
            if (pHSPara.PaperOutFlag == 1) {
                return true;
            }
            return false;

        }

        /**
         * isPaperNearOut, isRibbonNearOut, isCutterError and hasOtherError answer false without
         * asking the printer.
         */
        @Override
        public Boolean isPaperNearOut() {
            return false;
        }

        @Override
        public Boolean isHeadTooHot() throws IOException, InterruptedException {
            getPrinterStatus();
            if (pHSPara.OverTemperatureRange == 1) {
                return true;
            }
            return false;
        }

        @Override
        public Boolean isHeadOpened() throws IOException, InterruptedException {
            getPrinterStatus();
            if (pHSPara.PrintHeadPutUp == 1) {
                return true;
            }
            return false;
        }

        @Override
        public Boolean isReceiveBufferFull() throws IOException,
                InterruptedException {
            getPrinterStatus();
            if (pHSPara.BufferFull == 1) {
                return true;
            }
            return false;
        }

        @Override
        public Boolean isRibbonOut() throws IOException, InterruptedException {
            getPrinterStatus();
            if (pHSPara.RibbonFlag == 1) {
                return true;
            }
            return false;
        }

        @Override
        public Boolean isRibbonNearOut() {
            return false;
        }

        @Override
        public Boolean isCutterError() {
            return false;
        }

        @Override
        public Boolean isPrinterBusy() throws IOException, InterruptedException {
            getPrinterStatus();
            // Busy is taken to mean any NumberOfFormats other than 0.
            if (pHSPara.NumberOfFormats != 0) {
                return true;
            }
            return false;
        }

        @Override
        public Boolean hasOtherError() {
            return false;
        }

        @Override
        public Set<String> getFormatFileName() throws IOException,
                InterruptedException {
            String fileName[] = null;
            HashSet<String> list = new HashSet<String>();
            // Sends DIR, waits 200 ms, reads until the space-Free-CR-LF terminator, waits again,
            // then keeps the tokens that contain .FMT after their first character. The first reply
            // line is skipped, the HashSet drops duplicates, and a negative ret makes substring
            // throw.
            mConnect.write(new String("! U1\r\nDIR\r\n"));
            StringBuffer stb = new StringBuffer();
            byte[] buffer = new byte[1024];
            Thread.sleep(200);
            int ret = mConnect.readDataToString(buffer, " Free\r\n");
            Thread.sleep(200);
            stb.append(new String(buffer).substring(0, ret));
            fileName = stb.toString().split("\r\n");
            for (int i = 1; i < fileName.length; i++) {
                // Tokens are split on single spaces, so runs of spaces give empty tokens, which
                // never match.
                String[] filePath = fileName[i].split(" ");
                for (int j = 0; j < filePath.length; j++) {
                    Log.i("file", filePath[j]);
                    // indexOf > 0 requires at least one character before the extension, so a bare
                    // .FMT token is skipped; the match is case-sensitive.
                    if (filePath[j].indexOf(".FMT", 0) > 0) {
                        list.add(filePath[j]);
                    }
                }
            }
            return list;
        }

        @Override
        public String getFormatFileContent(String name) throws IOException,
                BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }

        @Override
        public Set<String> getImageFileName() throws IOException,
                InterruptedException {
            String fileName[] = null;
            // Same DIR query, waits and parsing as getFormatFileName, with a different set of
            // extensions.
            mConnect.write(new String("! U1\r\nDIR\r\n"));
            HashSet<String> list = new HashSet<String>();
            StringBuffer stb = new StringBuffer();
            byte[] buffer = new byte[1024];
            Thread.sleep(200);
            int ret = mConnect.readDataToString(buffer, " Free\r\n");
            Thread.sleep(200);
            stb.append(new String(buffer).substring(0, ret));
            fileName = stb.toString().split("\r\n");
            for (int i = 1; i < fileName.length; i++) {
                String[] filePath = fileName[i].split(" ");
                for (int j = 0; j < filePath.length; j++) {
                    Log.i("file", filePath[j]);
                    // BPLC指令中图片格式包括PCX BMP PNG GRF
                    if (filePath[j].indexOf(".BMP", 0) > 0) {
                        list.add(filePath[j]);
                    }
                    if (filePath[j].indexOf(".PCX", 0) > 0) {
                        list.add(filePath[j]);
                    }
                    if (filePath[j].indexOf(".GRF", 0) > 0) {
                        list.add(filePath[j]);
                    }
                    // Extensions match anywhere after the first character and only in upper case.
                    // PNG is matched without its dot, so any token that contains PNG past index 0
                    // is listed.
                    if (filePath[j].indexOf("PNG", 0) > 0) {
                        list.add(filePath[j]);
                    }
                }
            }
            return list;
        }

        @Override
        public Set<String> getFontFileName() throws IOException,
                InterruptedException {

            String fileName[] = null;
            HashSet<String> list = new HashSet<String>();
            mConnect.write(new String("! U1\r\nDIR\r\n"));
            StringBuffer stb = new StringBuffer();
            byte[] buffer = new byte[1024];
            // Waits 300 ms on each side of the read, longer than the other two listings, and trims
            // tokens before they are added.
            Thread.sleep(300);
            int ret = mConnect.readDataToString(buffer, " Free\r\n");
            Thread.sleep(300);
            stb.append(new String(buffer).substring(0, ret));
            fileName = stb.toString().split("\r\n");
            for (int i = 1; i < fileName.length; i++) {
                String[] filePath = fileName[i].split(" ");
                for (int j = 0; j < filePath.length; j++) {
                    Log.i("file", filePath[j]);
                    if (filePath[j].indexOf(".TTF", 0) > 0) {
                        list.add(filePath[j].trim());
                    }
                    if (filePath[j].indexOf(".TTE", 0) > 0) {
                        list.add(filePath[j].trim());
                    }
                    if (filePath[j].indexOf(".FNT", 0) > 0) {
                        list.add(filePath[j].trim());
                    }
                    if (filePath[j].indexOf(".CSF", 0) > 0) {
                        list.add(filePath[j].trim());
                    }
                    if (filePath[j].indexOf(".CPF", 0) > 0) {
                        list.add(filePath[j].trim());
                    }
                    if (filePath[j].indexOf(".OTF", 0) > 0) {
                        list.add(filePath[j].trim());
                    }
                }
            }
            return list;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.ralvedex.sdk.barcode.IBarInstruction.ILabelQuery#getRemainingMemory()
         */
        @Override
        public Map<String, Integer> getRemainingMemory() throws IOException,
                InterruptedException {
            HashMap<String, Integer> mapMemory = new HashMap<String, Integer>();
            // Two separate queries, flash first and then RAM, each read into a fresh 64-byte
            // buffer and cut at the word Free; the map gets the keys Flash and RAM.
            mConnect.write(new String("! U1 getvar \"memory.flash_free\"\r\n"));
            byte[] buffer = new byte[64];
            mConnect.readDataToString(buffer, " Free");
            String temp[] = null;
            int size = 0;
            temp = new String(buffer).split(" Free");
            if (temp[0] == null) {
                return null;
            }
            byte[] tem = temp[0].getBytes();
            // Index 0 is always skipped, then any spaces, and the number runs up to the first
            // space, B or b, so text such as a colon, two spaces and 512B yields 512. If none of
            // those characters follows, the scan runs off the array and throws.
            int i = 1;
            while (tem[i] == ' ') {
                i++;
            }
            int j = i;
            while (tem[j] != ' ' && tem[j] != 'B' && tem[j] != 'b') {
                j++;
            }
            // A letter such as K before the B would stay in the number and raise
            // NumberFormatException.
            size = Integer.valueOf(new String(temp[0]).substring(i, j));
            mapMemory.put(new String("Flash"), size);

            mConnect.write(new String("! U1 getvar \"memory.ram_free\"\r\n"));
            buffer = new byte[64];
            mConnect.readDataToString(buffer, " Free");
            temp = new String(buffer).split(" Free");
            if (temp[0] == null) {
                return null;
            }
            tem = temp[0].getBytes();
            // Same parsing for the RAM reply as for the flash reply above.
            i = 1;
            while (tem[i] == ' ') {
                i++;
            }
            j = i;
            while (tem[j] != ' ' && tem[j] != 'B' && tem[j] != 'b') {
                j++;
            }
            size = Integer.valueOf(new String(temp[0]).substring(i, j));
            mapMemory.put(new String("RAM"), size);
            return mapMemory;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.ralvedex.sdk.barcode.IBarInstruction.ILabelQuery#getPrinterName()
         */
        @Override
        public String getPrinterName() throws IOException, InterruptedException {
            // Same read-and-trim handling as getFirmwareVersion, including a null result for an
            // empty read.
            mConnect.write(new String("~~WN00@ini,r,PrinterName~\r\n"));
            byte[] buffer = new byte[64];
            int len = mConnect.readDataToString(buffer, "\r\n");
            if (len <= 0)
                return null;

            String temp = new String(buffer);
            return temp.substring(0, len - 2);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.ralvedex.sdk.barcode.IBarInstruction.ILabelQuery#getPrintSpeed()
         */
        @Override
        public int getPrintSpeed() throws IOException, InterruptedException {
            int rms;
            // Divides the stored value by 25.4 and rounds to the nearest integer: 127 gives 5.0 +
            // 0.5, so 5, and 200 gives 7.87 + 0.5, so 8.
            rms = getEEPValue(new String("~~WN00@eep,r,0x0f,0,15"));// 获取打印速度
            return (int) ((rms / 25.4) + 0.5);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.ralvedex.sdk.barcode.IBarInstruction.ILabelQuery#getPrintDensity()
         */
        @Override
        public int getPrintDensity() throws IOException, InterruptedException {
            // Throws and catches in the same place, so this returns 0 on every call without
            // querying the printer.
            try {
                throw new BarFunctionNoSupportException("No Support");
            } catch (BarFunctionNoSupportException e) {
                e.printStackTrace();
            }

            return 0;
        }

        @Override
        public PaperMode getPaperMode() throws IOException, InterruptedException {
            byte[] pData = new byte[64];
            byte[] sendBuffer = new byte[3];
            Arrays.fill(sendBuffer, (byte) 0x00);
            // Fixed three-byte query. The reply must be exactly two bytes from one read after 100
            // ms; any other count is reported as InterruptedException.
            sendBuffer[0] = 0x1b;
            sendBuffer[1] = 0X6A;
            sendBuffer[2] = 0X12;
            Arrays.fill(pData, (byte) 0x00);

            mConnect.write(sendBuffer);
            Thread.sleep(100);
            int dataLength = mConnect.read(pData);
            if (dataLength != 2) {
                throw new InterruptedException();
            }

            PaperMode parentLabel;
            // Only the first byte is decoded: 0, 1 and 2 map to Continue, MarkSensing and
            // WebSensing, and any other value raises InterruptedException.
            if (pData[0] == 0) {
                parentLabel = PaperMode.Continue;
            } else if (pData[0] == 1) {
                parentLabel = PaperMode.MarkSensing;
            } else if (pData[0] == 2) {
                parentLabel = PaperMode.WebSensing;
            } else {
                throw new InterruptedException();
            }

            return parentLabel;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.ralvedex.sdk.barcode.IBarInstruction.ILabelQuery#getResolution()
         */
        @Override
        public int getResolution() throws IOException, InterruptedException {
            int rms;
            rms = getEEPValue(new String("~~WN00@eep,r,18,0,7~"));
            // Multiplies by 25.4 and truncates, so 8 gives 203.2 and then 203, and 12 gives 304.8
            // and then 304.
            return (int) ((rms * 25.4F));
        }

        @Override
        public SensorMode getSensorMode() throws IOException, InterruptedException {
            SensorMode parentType;
            int rm = getEEPValue(new String("~~WN00@eep,r,2B,0,2~\r\n"));// 获取标签检测方式
            // Chosen by ordinal: 0 gives the enum's second constant and any other value its third,
            // so reordering SensorMode changes the answer.
            if (rm == 0) {
                parentType = (SensorMode.values()[1]);
            } else {
                parentType = (SensorMode.values()[2]);
            }
            return parentType;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.ralvedex.sdk.barcode.IBarInstruction.ILabelQuery#getLabellength()
         */
        @Override
        public int getLabellength() throws IOException, InterruptedException {
            byte[] pData = new byte[64];
            byte[] sendBuffer = new byte[3];
            int len = 0;
            Arrays.fill(sendBuffer, (byte) 0x00);
            sendBuffer[0] = 0x1B;
            sendBuffer[1] = 0x5E;
            sendBuffer[2] = 0X00;
            Arrays.fill(pData, (byte) 0x00);
            mConnect.write(sendBuffer);
            Thread.sleep(100);
            // Two reply bytes, low byte first. The high byte is not masked, so from 0x80 upward it
            // counts as negative. The bytes 0x40 0x06 give 6 * 256 + 64 = 1600, and 1600 / 8 =
            // 200.
            int dataLength = mConnect.read(pData);
            if (dataLength != 2) {
                throw new InterruptedException();
            }
            int i = pData[1] * 256;
            int j = pData[0] & 0xff;
            len = i + j;
            return len / 8;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.ralvedex.sdk.barcode.IBarInstruction.ILabelQuery#getSerialNumber()
         */
        @Override
        public String getSerialNumber() throws IOException, InterruptedException {

            mConnect.write(new String("~~WN00@ini,r,Serial0~\r\n"));
            byte[] buffer = new byte[64];
            int len = mConnect.readDataToString(buffer, "\r\n");
            if (len <= 0)
                return null;
            String temp = new String(buffer);
            return temp.substring(0, len - 2);
        }

        /*
         * (non-Javadoc)
         *
         * @see com.ralvedex.sdk.barcode.IBarInstruction.ILabelQuery#getSDKVersion()
         */
        @Override
        public String getSDKVersion() {
            return new String("1.0");
        }

        @Override
        public int getTearOffset() throws IOException, InterruptedException {
            int rms;
            rms = getEEPValue(new String("~~WN00@eep,r,01,0,7~\r\n"));// 获取撕纸偏移量
            // Bit 0x80 is a sign flag and the low seven bits are the size; any higher bits are
            // ignored. 0x85 gives -5 and 0x05 gives 5.
            if ((rms & 0x0080) > 0) {
                rms = -(rms & 0x007f);
            } else {
                rms = (rms & 0x007f);
            }
            return rms;
        }

        @Override
        public PrintMode getPrintMode() throws IOException, InterruptedException {
            PrintMode mode;
            int temp = getEEPValue(new String("~~WN00@eep,r,1C,4,7~"));
            // Maps the raw value by ordinal. A value past the last PrintMode constant throws
            // ArrayIndexOutOfBoundsException, and reordering the enum changes the result.
            mode = PrintMode.values()[temp];
            return mode;
        }

        @Override
        public PrintMethod getPrintMethod() throws IOException, InterruptedException {
            PrintMethod mode;
            int temp = getEEPValue(new String("~~WN00@eep,r,0D,0,1~"));
            // Same ordinal mapping as getPrintMode, for PrintMethod.
            mode = PrintMethod.values()[temp];
            return mode;
        }

        @Override
        public int getPrintVerticalOffset() throws IOException, InterruptedException {
            int rms = getEEPValue(new String("~~WN00@eep,r,01,8,15~\r\n"));// 获取垂直偏移量
            // Same sign-and-size decoding as getTearOffset.
            if ((rms & 0x0080) != 0) {
                rms = -(rms & 0x007f);
            } else {
                rms = (rms & 0x007f);
            }

            return rms;
        }

        @Override
        public int getprintHorizontalOffset() throws IOException,
                InterruptedException {
            int rms;
            rms = getEEPValue(new String("~~WN00@eep,r,0C,0,15~"));// 获取水平偏移量
            // Takes the low 16 bits as a signed short and negates it: 0xFFFB is -5 as a short, so
            // the result is 5, and 0x0003 gives -3.
            rms = -(short) rms;
            return rms;
        }

        @Override
        public PrinterDirection getPrintDirection() throws IOException,
                InterruptedException {

            PrinterDirection Moid;
            int temp = getEEPValue(new String("~~WN00@eep,r,48,0,1~\r\n"));// 获取打印方向
            // Ordinal mapping as in getPrintMode, so values outside PrinterDirection's range
            // throw.
            Moid = PrinterDirection.values()[temp];
            return Moid;

        }

        @Override
        public int getPrinterStatus(byte[] cStatus) throws IOException,
                InterruptedException {
            byte[] getPrinterStatus = new byte[3];
            byte[] data = new byte[256];
            getPrinterStatus[0] = 0x1D;
            getPrinterStatus[1] = 0x61;
            getPrinterStatus[2] = 0x0F;

            // The query is sent twice. The first reply is read and discarded, and the buffer is
            // then cleared so that the second read starts from zeros.
            mConnect.write(getPrinterStatus);
            Thread.sleep(100);
            mConnect.read(data);

            mConnect.write(getPrinterStatus);
            Thread.sleep(100);
            Arrays.fill(data, (byte) 0);
            // A negative read returns -1 with cStatus untouched. A read of zero bytes leaves data
            // zeroed, so cStatus[0] becomes 0 and 0 is returned.
            if (mConnect.read(data)<0) {
                return -1;
            }
            cStatus[0] = (byte) 0;
            // Result bit 0x01 is set only when both bits of the mask 0x0C are on, and bit 0x02
            // when bit 0x20 is on. All other bits of the reply are ignored, and cStatus must have
            // at least one element.
            if ((data[0] & 0xc) == 0xc) {
                cStatus[0] = (byte) (cStatus[0] | 0x01);
            }
            if((data[0] & 0x20)== 0x20){
                cStatus[0] = (byte) (cStatus[0] | 0x02);
            }
            return 0;

        }
    }
}
