/*
 * Turns label-printing requests into text commands for one printer command language and sends them
 * through a shared DeviceConnect. It reads and parses the printer's replies to status, file-list
 * and settings queries. The outer class holds the connection, the multi-column layout state and
 * the last parsed status. Six non-static inner classes (config, control, edit, format, image/font
 * and query) share that state. Drawing methods repeat each element once per column, shifting x by
 * gap plus label width. Query methods write a command and then read a reply ending in CRLF, or a
 * counted list of lines.
 */
package com.ralvedex.sdk.barcode.BarInstructionImpl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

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
import com.ralvedex.sdk.imageproc.DataProcess;
import com.ralvedex.sdk.imageproc.GRFCompress;
import com.ralvedex.sdk.unit.PrnUnit;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Obtained only through builder, because the constructor is private. The inner classes are
 * non-static, so each one is created from an instance of this class and works on that instance's
 * connection, column settings and status record.
 */
class CommondMethedBPLE
{
    /**
     * Size of the reply buffers used by readCurrentCount and autoCountReturnCount.
     */
    public static final int NN_BYTELEN = 256;
    public final static int NN_DPI = 203;
    public static final String STR_COM = "BPLZ";												//ID
    public static final String STR_VER = "V1.0.4.3";

    public static final int NN_ZERO = 0;
    public static final int NN_ONE = 1;
    public static final int NN_TWO = 2;
    public static final int NN_THREE = 3;
    public static final int NN_FORN = 4;
    public static final int NN_FIVE = 5;

    public static final int NN_FIFTEEN = 15;
    public static final int NN_SIXTEEN = 16;
    public static final int NN_SEVENTEEN = 17;
    public static final int NN_FORNTEEN = 14;


    public static final int NMINUS_TWO = -2;
    public static final int NMINUS_ONE = -1;

    /**
     * Ninety seconds. FileCmdExplain uses it as the deadline for collecting a file list that spans
     * several reads.
     */
    public final static int READTIMEOUT = 1000 * 90;

    /**
     * Message carried by BarFunctionNoSupportException and by some IllegalArgumentException throws
     * from the operations this language does not implement.
     */
    public static final String NOT_SUPPORT = "No Support";

    /**
     * Sent by startCountAutoReturn. It differs from the command in startCount only by the trailing
     * ",a" field. STOP_COMMAND matches the text that stopCount writes.
     */
    public static final String START_COMMAND = "~wn25@printpcs,s,a\r\n"; //启动计数
    public static final String STOP_COMMAND = "~wn25@printpcs,t\r\n";    //关闭计数

    private int mDPI;
    private DeviceConnect mConnect;
    private PrnUnit mUnit;
    /**
     * Number of labels across the media. Each drawing method in LabelEditBPLE emits its command
     * this many times, so a value of 0 or less makes them send nothing.
     */
    private int mColumn;
    /**
     * Distance between neighbouring columns, added together with mLabelWidth to x for every column
     * after the first.
     */
    private int mGap;
    /**
     * Width of one label as last given to setLabelSize. It stays 0 until then, so columns drawn
     * before that call are offset by the gap only.
     */
    private int mLabelWidth;
    /**
     * Set by getPrinterStatus when the reported code is 0. The no-argument overload clears it
     * first, so it reflects only the latest query there.
     */
    private boolean isReadyFlag = false;
    /**
     * Status flags filled in by the two getPrinterStatus overloads and read by the is* query
     * methods.
     */
    private BarPrintQuery pHSPara = new BarPrintQuery();

    /**
     * Converts a Rotation into the angle number used by printText and printBarcodePDF417.
     */
    private DataProcess data_proc = new DataProcess();
    // -----------------------------------------------------------------------------------------------
    private CommondMethedBPLE(DeviceConnect Connect) {
        // Defaults are 203 dpi, dot units, one column and no gap, so a fresh instance draws each
        // element once at the given x.
        mConnect = null;
        mConnect = Connect;
        mDPI = NN_DPI;
        mUnit = PrnUnit.Dot;
        mColumn = 1;
        mGap = 0;
    }

    /**
     * Fixed name of the command language, independent of any connection state.
     */
    @Override
    public String toString() {
        return new String("BPLE");
    }

    /**
     * The only way to create an instance. The connection is stored as given, and every later
     * command is written to it.
     */
    public static CommondMethedBPLE builder(DeviceConnect Connect) {
        return new CommondMethedBPLE(Connect);
    }

    /**
     * Writes the query plus CRLF and reads one reply up to CRLF. It then parses four characters of
     * that reply as a hexadecimal number. A reply of length 0 or less raises
     * IllegalArgumentException. The getters in LabelQueryBPLE build on this.
     */
    protected int getEEPValue(String Cmd) throws IOException, InterruptedException {
        mConnect.write(Cmd);
        mConnect.write("\r\n");

        int value = 0;
        int len = 0;
        byte[] ack = new byte[1024];
        len = mConnect.readDataToString(ack, "\r\n");
        if (len <= 0)
            throw new IllegalArgumentException();

        // With more than six bytes, the four characters just before the last two are taken. For
        // example, "xx00C8\r\n" (length 8) yields bytes 2 to 5, "00C8". A shorter reply uses its
        // first four bytes.
        int n = 4;
        byte[] data = new byte[4];
        if (len > 6)
            System.arraycopy(ack, len - 6, data, 0, n);
        else
            System.arraycopy(ack, 0, data, 0, n);

        // Radix 16, so "00C8" gives 200. Non-hex characters make Integer.valueOf throw
        // NumberFormatException, and that exception reaches the caller.
        value = Integer.valueOf(new String(data), 16);
        return value;
    }

    /**
     * Sends a list command and returns the raw reply text. The first line of the reply is the
     * entry count and each later line is one name. Null means no data on the first read, no lines
     * at all, or a count of 0 or less. The getFormatFileName, getImageFileName and getFontFileName
     * methods split the returned text again themselves.
     */
    public String FileCmdExplain(String Cmd) throws SocketTimeoutException, IOException, InterruptedException {
        mConnect.write(Cmd);
        StringBuffer sb = new StringBuffer();
        int nLen = 0;
        byte[] ack = new byte[2048];
        // One read of up to 2048 bytes. Longer lists are completed by the loop below.
        nLen = mConnect.read(ack);
        if (nLen <= 0) {
            return null;
        }

        byte[] buffer = new byte[nLen];
        System.arraycopy(ack, 0, buffer, 0, nLen);

        String stemp = new String(buffer);
        sb.append(stemp);
        String[] ar = stemp.split("\r\n");

        // A reply made only of CRLF pairs splits into an empty array, so it is treated as having
        // nothing to list.
        if (ar.length <= 0)
            return null;

        // The count line must be a plain decimal number. Anything else throws
        // NumberFormatException out of this method.
        int TotalFileCount = Integer.valueOf(ar[0]).intValue();
        if (TotalFileCount <= 0)
            return null;

        // If the first read already holds every entry, it is returned at once. Otherwise reads
        // continue, with 100 ms between them, until enough lines have arrived or READTIMEOUT has
        // passed. The deadline is checked after every read.
        if (ar.length >= TotalFileCount + 1) {
            return sb.toString();
        } else {
            long lTimeOut = System.currentTimeMillis() + READTIMEOUT;
            while (true) {
                Arrays.fill(ack, (byte) 0);
                nLen = mConnect.read(ack);
                if (nLen > 0) {
                    // Only the received bytes become the string, so line breaks at the edges of
                    // a chunk are kept.
                    stemp = new String(ack, 0, nLen);
                    sb.append(stemp);
                    ar = sb.toString().split("\r\n");
                    if (ar.length < TotalFileCount + 1) {
                        SystemClock.sleep(100);
                        if (lTimeOut < System.currentTimeMillis())
                            break;
                    } else
                        break;
                } else {
                    SystemClock.sleep(100);
                    if (lTimeOut < System.currentTimeMillis())
                        break;
                }
            }
        }
        // After the deadline the text gathered so far is returned, even if it holds fewer than
        // count + 1 lines.
        return sb.toString();
    }

    // -----------------------------------------------------------------------------------------------
    public class LabelConfigBPLE implements ILabelConfig {
        /**
         * Printer setup commands. Each method writes one or more CRLF-terminated commands and
         * reads no reply. This method sends the restore-defaults command.
         */
        @Override
        public void restoreDefaults() throws IOException, InterruptedException {
            mConnect.write(String.format("^default\r\n"));
        }

        /**
         * Sends the FK, EK and GK commands with the same quoted name, each on its own line, in
         * that order. The name is inserted as given, so a name containing a quote changes the
         * command text.
         */
        @Override
        public void deleteFile(String fileName) throws IllegalArgumentException, IOException, InterruptedException, BarFunctionNoSupportException {
            mConnect.write(String.format("FK\"%s\"\r\n", fileName));

            mConnect.write(String.format("EK\"%s\"\r\n", fileName));
            mConnect.write(String.format("GK\"%s\"\r\n", fileName));
        }

        /**
         * Sends the same three commands as deleteFile, with "*" as the name, in a single write.
         */
        @Override
        public void formatFlash() throws IOException, InterruptedException {
            mConnect.write(String.format("EK\"*\"\r\nFK\"*\"\r\nGK\"*\"\r\n"));
        }

        /**
         * A null Calendar is rejected before anything is sent. Fields go out as month, day, year,
         * hour, minute and second. Calendar.MONTH counts from 0, hence the +1, so March is sent as
         * 3. HOUR_OF_DAY gives the 24-hour value.
         */
        @Override
        public void setClock(Calendar GetTime) throws IOException, InterruptedException {
            if (GetTime == null)
                throw new IllegalArgumentException();
            // 月日年 时分秒
            String str_scfgTime = String.format("TS%d,%d,%d,%d,%d,%d\r\n", GetTime.get(Calendar.MONTH) + 1,GetTime.get(Calendar.DAY_OF_MONTH),
                    GetTime.get(Calendar.YEAR),GetTime.get(Calendar.HOUR_OF_DAY),GetTime.get(Calendar.MINUTE),GetTime.get(Calendar.SECOND));
            mConnect.write(str_scfgTime);
        }

        /**
         * Values below 1 are raised to 1. There is no upper limit, so any larger value is sent
         * unchanged after "S".
         */
        @Override
        public void setPrintSpeed(int PrintSpeed) throws IOException, InterruptedException {
            if (PrintSpeed < 1)
                PrintSpeed = 1;
            mConnect.write(String.format("S%d\r\n", PrintSpeed));
        }

        /**
         * Maps a requested density onto the index of the nearest entry in the 16-value code table
         * and sends that index after "D".
         */
        @Override
        public void setPrintDensity(int PrintDensity) throws IOException, InterruptedException {
            byte code[] = new byte[16];
            code[0] = 0;
            code[1] = 1;
            code[2] = 2;
            code[3] = 3;
            code[4] = 4;
            code[5] = 5;
            code[6] = 6;
            code[7] = 8;
            code[8] = 12;
            code[9] = 14;
            code[10] =15;
            code[11] =16;
            code[12] =18;
            code[13] =20;
            code[14] =26;
            code[15] =30;

            // Values above the last table entry are clamped to it, so 40 ends up as index 15.
            if( PrintDensity > 30 ) {
                PrintDensity = 30;
            }

            // Finds the first pair code[i]..code[i+1] that contains the value and picks the closer
            // end, with ties going to i. For example, 10 lies between 8 (i=7) and 12: 10-8=2 is
            // not more than 12-10=2, so 7 is sent. A value of 11 gives 3 > 1, so 8 is sent.
            for( int i=0;i <15;i++ ) {
                if( PrintDensity >= code[i] && PrintDensity <= code[i+1] ) {
                    if( PrintDensity - code[i] > code[i+1]-PrintDensity ) {
                        PrintDensity = i + 1;
                    }
                    else {
                        PrintDensity = i;
                    }
                    break;
                }
            }

            // A negative value falls inside no pair, so it leaves the loop unchanged and is sent
            // as given.
            mConnect.write(String.format("D%d\r\n", PrintDensity));
        }

        /**
         * Only WebSensing and Continue have their own commands. Every other value, null included,
         * sends the Q1,B16 form.
         */
        @Override
        public void setPaperMode(PaperMode ePaperMode) throws IOException, InterruptedException {
            String strMode = "";
            if (ePaperMode == PaperMode.WebSensing)
                strMode = String.format("Q1,16\r\n");
            else if (ePaperMode == PaperMode.Continue)
                strMode = String.format("Q1,0\r\n");
            else
                strMode = String.format("Q1,B16\r\n"); // Back
            mConnect.write(strMode);
        }

        /**
         * This language has no label-offset command, so the call always throws.
         */
        @Override
        public void setLabelOffset(int Vertical, int Horizontal)
                throws IOException, InterruptedException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException(NOT_SUPPORT);
        }

        /**
         * The order matters. The thermal-transfer command goes before the edge-mode command and
         * the direct-thermal command goes after it. A PrintMode other than the four checked, or
         * null, sends no edge command, but the method command is still sent.
         */
        @Override
        public void setPrintMode(PrintMode ePrintMode, PrintMethod prnMethod)
                throws IOException, InterruptedException {
            if( prnMethod == PrintMethod.ThermalTransfer ) {
                mConnect.write(new String("O\r\n"));
            }

            if (ePrintMode == PrintMode.TearOff)
                mConnect.write(new String("JF\r\n"));
            else if (ePrintMode == PrintMode.PeelOff)
                mConnect.write(new String("OP\r\n"));
            else if (ePrintMode == PrintMode.Rewind)
                mConnect.write(new String("JB\r\n"));
            else if (ePrintMode == PrintMode.Cutter)
                mConnect.write(new String("OC\r\n"));

            if( prnMethod == PrintMethod.DirectThermal ) {
                mConnect.write(new String("OD\r\n"));
            }
        }

        /**
         * Only Normal selects ZT. Any other value, null included, sends ZB.
         */
        @Override
        public void setPrintDirection(PrinterDirection enumDirection) throws IOException, InterruptedException {
            String direct = "";
            if (enumDirection == PrinterDirection.Normal)
                direct = String.format("ZT\r\n");
            else
                direct = String.format("ZB\r\n");

            mConnect.write(direct);
        }

        /**
         * The vertical value is written first in the R command, followed by the horizontal one, in
         * parameter order.
         */
        @Override
        public void setReference(int Vertical, int Horizontal) throws IOException, InterruptedException {
            mConnect.write(String.format("R%d,%d\r\n",Vertical,Horizontal));
        }

        /**
         * Both three-argument setPrintMode overloads are unsupported here and always throw.
         */
        @Override
        public void setPrintMode(PrintMode enumEdge, PaperMode enumPrint, PrintMethod enumPrinthead) throws IOException, InterruptedException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException(NOT_SUPPORT);
        }

        @Override
        public void setPrintMode(PrintMode enumEdge, PrintMethod enumPrinthead,int iOffset) throws IOException, InterruptedException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException(NOT_SUPPORT);
        }
    }

    // -----------------------------------------------------------------------------------------------
    public class LabelControlBPLE implements ILabelControl {
        /**
         * Printer control commands. This method sends P with both numbers. Negative values are
         * rejected before writing, and 0 is accepted for either.
         */
        @Override
        public void print(int value, int Quantity) throws IllegalArgumentException, IOException, InterruptedException {
            if (value < 0)
                throw new IllegalArgumentException();
            if (Quantity < 0)
                throw new IllegalArgumentException();
            mConnect.write(String.format("P%d,%d\r\n", value, Quantity));
        }

        /**
         * Throws IOException rather than BarFunctionNoSupportException, so callers that handle
         * only the latter will not catch it. StopPrint, ContinuePrint and the three-array
         * readCurrentCount behave the same way.
         */
        @Override
        public void cancelPrint() throws IllegalArgumentException, IOException, InterruptedException {
            throw new IOException("Not Supported");
        }

        /**
         * Unlike the other commands in this class, this one is written without a trailing CRLF.
         */
        @Override
        public void feedLabel() throws IOException, InterruptedException {
            mConnect.write(String.format("~PH"));
        }

        @Override
        public void cut() throws IOException, InterruptedException {
            mConnect.write(String.format("C\r\n"));
        }

        @Override
        public void calibrate() throws IOException, InterruptedException {
            mConnect.write(String.format("xa\r\n"));
        }

        @Override
        public void reboot() throws IOException, InterruptedException {
            mConnect.write(String.format("^@\r\n"));
        }

        /**
         * Sends the same U command as PrintConfiguration, so the two calls have the same effect.
         */
        @Override
        public void printSelfCheckingPaper() throws IOException, InterruptedException {
            mConnect.write(String.format("U\r\n"));
        }

        @Override
        public void PrintConfiguration() throws IOException, InterruptedException {
            mConnect.write(String.format("U\r\n"));
        }

        @Override
        public void selfCheck() throws IOException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException(NOT_SUPPORT);
        }

        /**
         * Starts the counter without the ",a" field that startCountAutoReturn adds.
         * readCurrentCount then polls the value, while after startCountAutoReturn the printer's
         * reports are read with autoCountReturnCount.
         */
        @Override
        public void startCount() throws IOException, BarFunctionNoSupportException, InterruptedException {
            mConnect.write(new String("~wn25@printpcs,s\r\n"));
        }

        @Override
        public void startCountAutoReturn() throws IOException, BarFunctionNoSupportException, InterruptedException {
            mConnect.write(new String(START_COMMAND));
        }

        /**
         * Sends the count query, waits 500 ms and reads once. It returns 1 when nothing arrives, 0
         * for one fixed three-byte reply prefix, the parsed count for another prefix, and -1
         * otherwise.
         */
        @Override
        public int readCurrentCount() throws IOException, BarFunctionNoSupportException, InterruptedException {
            mConnect.write(new String("~wn25@printpcs,r\r\n"));
            int value = -1;
            // The fixed pause gives the printer time to answer before the single read, since there
            // is no retry.
            Thread.sleep(500);
            byte[] readbuffer = new byte[NN_BYTELEN];
            if (mConnect.read(readbuffer) <= 0)
                return NN_ONE;// 1 Command error
            // The first three reply bytes are compared with two fixed prefixes. Any other prefix
            // falls through to -1.
            if (readbuffer[NN_ZERO] == 0x4e && readbuffer[NN_ONE] == 0x6f&& readbuffer[NN_TWO] == 0x74) {
                value = 0;
                return value;
            } else if (readbuffer[NN_ZERO] == 0x50
                    && readbuffer[NN_ONE] == 0x72
                    && readbuffer[NN_TWO] == 0x69) {
                // The carriage return's position sets the digit count. With CR at index 13, the
                // digit at 12 is the count. With CR at 14, the digits at 12 and 13 form it, so
                // '4','2' gives 4*10+2=42. Subtracting 0x30 turns an ASCII digit into its value.
                // Counts of three or more digits give -1.
                if (readbuffer[NN_FORNTEEN - NN_ONE] == 0x0D) {
                    value = readbuffer[NN_FORNTEEN - NN_TWO]-0x30;
                } else if (readbuffer[NN_FORNTEEN] == 0x0D) {
                    value = (readbuffer[NN_FORNTEEN - NN_TWO] - 0x30)*10
                            + (readbuffer[NN_FORNTEEN - NN_ONE] - 0x30);
                } else
                    value = -1;
            } else
                value = -1;
            return value;
        }

        @Override
        public void stopCount() throws IOException, BarFunctionNoSupportException, InterruptedException {
            mConnect.write(new String("~wn25@printpcs,t\r\n"));
        }

        /**
         * Reads one unsolicited report without sending anything. It returns -1 for no data, -2 for
         * a report under three characters or an unrecognised one, 0 for a "Not" report, and
         * otherwise the count from autoCount.
         */
        @Override
        public int autoCountReturnCount() throws IOException, BarFunctionNoSupportException, InterruptedException {
            byte[] readbuffer = new byte[NN_BYTELEN];
            int length = mConnect.read(readbuffer);
            if (length <= 0)
                return -1;

            // The whole 256-byte buffer is decoded and then cut to the received length minus one.
            // The last received character is dropped, and the zero bytes past the data are removed
            // as well.
            String ReturCount = new String(readbuffer, "GB18030");
            ReturCount = ReturCount.substring(0, length - NN_ONE);
            int value = 0;

            // -2 is used as a marker, so the single negative check below covers the short-report
            // case.
            if (ReturCount.length() < 3)
                value = NMINUS_TWO;

            if (value < 0)
                return value;

            if ("Not".equals(ReturCount.subSequence(0, 3))) {
                return 0;
            }

            value = autoCount(ReturCount);
            return value;
        }

        /**
         * Parses a "Pri" report whose length, after the trim in the caller, is 14 to 17
         * characters. The count sits between index 13 and the final character, which is excluded,
         * so lengths 14, 15, 16 and 17 carry 1, 2, 3 and 4 digits. For example, a 15-character
         * report parses substring(12, 14). Other lengths or prefixes give -2, and non-digits there
         * throw NumberFormatException.
         */
        private int autoCount(String returnvalue) {
            if (returnvalue.length() == NN_FORNTEEN
                    && "Pri".equals(returnvalue.subSequence(0, 3))) {
                return Integer.valueOf(returnvalue.substring(returnvalue.length() - 2, returnvalue.length() - 1));
            } else if (returnvalue.length() == NN_FIFTEEN
                    && "Pri".equals(returnvalue.subSequence(0, 3))) {
                return Integer.valueOf(returnvalue.substring(returnvalue.length() - 3, returnvalue.length() - 1));
            } else if (returnvalue.length() == NN_SIXTEEN
                    && "Pri".equals(returnvalue.subSequence(0, 3))) {
                return Integer.valueOf(returnvalue.substring(returnvalue.length() - 4, returnvalue.length() - 1));
            } else if (returnvalue.length() == NN_SEVENTEEN
                    && "Pri".equals(returnvalue.subSequence(0, 3))) {
                return Integer.valueOf(returnvalue.substring(returnvalue.length() - 5, returnvalue.length() - 1));
            }
            return -2;
        }

        @Override
        public void StopPrint() throws IllegalArgumentException, IOException, InterruptedException {
            throw new IOException("Not Supported");
        }

        @Override
        public void ContinuePrint() throws IllegalArgumentException, IOException, InterruptedException {
            throw new IOException("Not Supported");
        }

        @Override
        public int readCurrentCount(int[] ps, int[] validps, byte[] status) throws IllegalArgumentException, IOException, InterruptedException {
            throw new IOException("Not Supported");
        }
    }

    // -----------------------------------------------------------------------------------------------
    public class LabelEditBPLE implements ILabelEdit {
        // 设定标签尺寸
        @Override
        public void setLabelSize(int Width, int Length) throws IOException, InterruptedException {
            // Sends the total media width for all columns, Width * columns + (columns - 1) * gap.
            // For example, width 400, 2 columns and gap 16 send q816. Only the single-label Width
            // is stored. setColumn must run first for the total to include the columns, and Length
            // is not sent.
            int width = Width * mColumn + (mColumn - 1) * mGap;
            mConnect.write(String.format("q%d\r\n", width));
            mLabelWidth = Width;
        }

        // 打印文本
        @Override
        public void printText(int x, int y, String eFont, String text, Rotation eRotation, int xSize, int ySize,
                              int iBold) throws IllegalArgumentException, IOException, InterruptedException {
            // Font and text must be non-null. The text is written between quotes exactly as given,
            // in a separate write after the command prefix.
            if (eFont == null)
                throw new IllegalArgumentException();
            if (text == null)
                throw new IllegalArgumentException();

            // x is advanced in place, so column i draws at the original x plus i * (gap + label
            // width). For example, x=10, gap 16 and width 400 draw at 10 and 426.
            for (int i = 0; i < mColumn; i++) {
                if (i > 0)
                    x += mGap + mLabelWidth;
                String font = "";
                // iBold only selects between the two attribute letters. 0 gives N and any other
                // value gives R.
                if (iBold == 0)
                    font = String.format("N");
                else
                    font = String.format("R"); // 单色逆向属性

                int NnAngle = data_proc.getAnglePara(eRotation);

                String str = "";
                str = String.format("A%d,%d,%d,%s,%d,%d,%s,\"", x, y, NnAngle,
                        eFont, xSize, ySize, font);
                mConnect.write(str);
                mConnect.write(text);
                mConnect.write(new String("\"\r\n"));
            }
        }

        /**
         * Writes one B command per column with a type code chosen by eBarCode and the raw data
         * bytes between quotes. Rotation is taken from eRotation.getRotation(), not from the
         * DataProcess angle mapping used by printText.
         */
        @Override
        public void printBarcode1D(int x, int y, BarCodeType eBarCode, Rotation eRotation, byte[] text,
                                   int iHeight, HRIPosition HriPos, int narrowWidth, int wideWidth)
                throws IllegalArgumentException, IOException, InterruptedException, BarFunctionNoSupportException {
            if (text == null)
                throw new IllegalArgumentException();

            for (int i = 0; i < mColumn; i++) {
                if (i > 0)
                    x += mGap + mLabelWidth;

                String addToBarCode = "";

                // Only no text and centred text are accepted. Any other position throws inside the
                // first pass of the loop, before anything is written.
                if (HriPos == HRIPosition.None)
                    addToBarCode = new String("N");
                else if (HriPos == HRIPosition.AlignCenter)
                    addToBarCode = new String("B");
                else
                    throw new BarFunctionNoSupportException(NOT_SUPPORT);

                String str = null;
                switch (eBarCode) {
                    case Code39:
                        str = String.format("B%d,%d,%d,3,%d,%d,%d,%s,\"", x, y,
                                eRotation.getRotation(), narrowWidth, wideWidth,
                                iHeight, addToBarCode);
                        break;
                    case Code128:
                        str = String.format("B%d,%d,%d,1,%d,%d,%d,%s,\"", x, y,
                                eRotation.getRotation(), narrowWidth, wideWidth,
                                iHeight, addToBarCode);
                        break;
                    case UPCA:
                        str = String.format("B%d,%d,%d,UA0,%d,%d,%d,%s,\"", x,
                                y, eRotation.getRotation(), narrowWidth,
                                wideWidth, iHeight, addToBarCode);
                        break;
                    case UPCE:
                        str = String.format("B%d,%d,%d,UE0,%d,%d,%d,%s,\"", x,
                                y, eRotation.getRotation(), narrowWidth,
                                wideWidth, iHeight, addToBarCode);
                        break;
                    case CodeEAN8:
                        str = String.format("B%d,%d,%d,E80,%d,%d,%d,%s,\"", x,
                                y, eRotation.getRotation(), narrowWidth,
                                wideWidth, iHeight, addToBarCode);
                        break;
                    case CodeEAN13:
                        str = String.format("B%d,%d,%d,E30,%d,%d,%d,%s,\"", x,
                                y, eRotation.getRotation(), narrowWidth,
                                wideWidth, iHeight, addToBarCode);
                        break;
                    case ITF25:
                        str = String.format("B%d,%d,%d,2,%d,%d,%d,%s,\"", x, y,
                                eRotation.getRotation(), narrowWidth, wideWidth,
                                iHeight, addToBarCode);
                        break;
                    case CODABAR:
                        str = String.format("B%d,%d,%d,K,%d,%d,%d,%s,\"", x, y,
                                eRotation.getRotation(), narrowWidth, wideWidth,
                                iHeight, addToBarCode);
                        break;
                    case Code93:
                        str = String.format("B%d,%d,%d,9,%d,%d,%d,%s,\"", x, y,
                                eRotation.getRotation(), narrowWidth, wideWidth,
                                iHeight, addToBarCode);
                        break;
                }
                mConnect.write(str);
                // A write failure for the data bytes is printed and then rethrown, so the command
                // prefix may already have been sent.
                try {
                    mConnect.write(text);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw ex;
                }
                mConnect.write(new String("\"\r\n"));
            }
        }

        /**
         * Sends a b...Q command per column carrying the model, module size and error-correction
         * level as given. eccLevel is inserted as text, so its form must match what the printer
         * expects.
         */
        @Override
        public void printBarcodeQR(int x, int y, Rotation eRotation, String text, String eccLevel, int xSize,
                                   int iModel) throws IllegalArgumentException, IOException, InterruptedException {
            if (text == null)
                throw new IllegalArgumentException();

            for (int i = 0; i < mColumn; i++) {
                if (i > 0)
                    x += mGap + mLabelWidth;
                String str = String.format("b%d,%d,Q,m%d,s%d,e%s,iA,\"", x, y,
                        iModel, xSize, eccLevel);
                mConnect.write(str);
                mConnect.write(text);
                mConnect.write(new String("\"\r\n"));
            }
        }

        /**
         * The PDF417 command fixes the first two size fields at 9999. ySize, lines per symbol,
         * columns and row height follow, with the angle from DataProcess last.
         */
        @Override
        public void printBarcodePDF417(int x, int y, Rotation eRotation, String text, int xSize, int ySize,
                                       int LinesPerSymbol, int Columns, int RowHeight)
                throws IllegalArgumentException, IOException, InterruptedException {
            if (text == null)
                throw new IllegalArgumentException();

            int NnAngle = data_proc.getAnglePara(eRotation);
            for (int i = 0; i < mColumn; i++) {
                if (i > 0)
                    x += mGap + mLabelWidth;
                String str = String.format(
                        "b%d,%d,P,9999,9999,x%d,y%d,r%d,l%d,o%d,\"", x, y,
                        ySize, LinesPerSymbol, Columns, RowHeight, NnAngle);
                mConnect.write(str);
                mConnect.write(text);
                mConnect.write(new String("\"\r\n"));
            }
        }

        @Override
        public void printBarcodeMaxiCode(int x, int y, String text, int Symbol) throws IllegalArgumentException, IOException, InterruptedException, BarFunctionNoSupportException {
            if (text == null)
                throw new IllegalArgumentException();
            // Only modes 2, 3, 4 and 6 pass this check.
            if (Symbol < 2 || Symbol > 6 || Symbol == 5)
                throw new IllegalArgumentException();

            for (int i = 0; i < mColumn; i++) {
                if (i > 0)
                    x += mGap + mLabelWidth;
                String str = String.format("b%d,%d,M,m%d,\"", x, y, Symbol);
                mConnect.write(str);
                mConnect.write(text);
                mConnect.write(new String("\"\r\n"));
            }
        }

        /**
         * Checks the inputs first, then writes the DataMatrix command in pieces. It is followed by
         * the quoted text and CRLF.
         */
        @Override
        public void printBarcodeDataMatrix(int x, int y, Rotation eRotation, String text, int iModel, int scfg,
                                           int lcfg) throws IllegalArgumentException, IOException, InterruptedException, BarFunctionNoSupportException {
            if (text == null)
                throw new IllegalArgumentException();
            DataProcess data_Proc = new DataProcess();
            // lcfg must be 1 to 40, and DataProcess.ValidRowsColumnsDM must accept the row and
            // column pair, or nothing is sent.
            if (lcfg < 1 || lcfg > 40)
                throw new IllegalArgumentException();

            if (!data_Proc.ValidRowsColumnsDM(iModel, scfg))
                throw new IllegalArgumentException();

            for (int i = 0; i < mColumn; i++) {
                if (i > 0)
                    x += mGap + mLabelWidth;

                String str = String.format("b%d,%d,D", x, y);
                mConnect.write(str);
                // Row and column fields are included only when positive, so 0 leaves each of them
                // out. Because lcfg is at least 1 here, the h field is always present.
                if (iModel > 0) {
                    str = String.format(",r%d", iModel);
                    mConnect.write(str);
                }
                if (scfg > 0) {
                    str = String.format(",c%d", scfg);
                    mConnect.write(str);
                }
                if (lcfg > 0) {
                    str = String.format(",h%d", lcfg);
                    mConnect.write(str);
                }
                mConnect.write(new String(",\""));
                mConnect.write(text);
                mConnect.write("\"\r\n");
            }
        }

        /**
         * Recalls an image already stored on the printer by name, once per column, with no upload.
         */
        @Override
        public void printStoredImage(int x, int y, String imageName) throws IllegalArgumentException, IOException, InterruptedException {
            if (imageName == null)
                throw new IllegalArgumentException();

            for (int i = 0; i < mColumn; i++) {
                if (i > 0)
                    x += mGap + mLabelWidth;
                String str = String.format("GG%d,%d,\"%s\"\r\n", x, y, imageName);
                mConnect.write(str);
            }
        }

        /**
         * Decodes the file with BitmapFactory and passes the result to printImage(int, int,
         * Bitmap). A file that does not decode gives a null Bitmap and IllegalArgumentException.
         */
        @Override
        public void printImage(int x, int y, String path) throws FileNotFoundException, IOException, InterruptedException {
            FileInputStream is = new FileInputStream(path);
            Bitmap mBitmap = BitmapFactory.decodeStream(is);
            is.close();
            if (mBitmap == null)
                throw new IllegalArgumentException();
            printImage(x, y, mBitmap);
        }

        /**
         * Draws the outline as four filled bars: top, bottom, left and right. For x1=10, y1=20,
         * 100x50 and line width 2, it sends LO10,20,100,2, then LO10,68,100,2, then LO10,20,2,50,
         * then LO108,20,2,50. If Height or Width is not greater than lineWidth, the opposite bar
         * falls on the first one.
         */
        @Override
        public void printRectangle(int x1, int y1, int Width, int Height, int lineWidth) throws IOException, InterruptedException {
            for (int i = 0; i < mColumn; i++) {
                if (i > 0)
                    x1 += mGap + mLabelWidth;
                mConnect.write(String.format("LO%d,%d,%d,%d\r\n", x1, y1,
                        Width, lineWidth));
                int x2 = 0;
                if (Height > lineWidth)
                    x2 = Height - lineWidth;
                mConnect.write(String.format("LO%d,%d,%d,%d\r\n", x1, y1 + x2,
                        Width, lineWidth));
                mConnect.write(String.format("LO%d,%d,%d,%d\r\n", x1, y1,
                        lineWidth, Height));
                x2 = 0;
                if (Width > lineWidth)
                    x2 = Width - lineWidth;
                mConnect.write(String.format("LO%d,%d,%d,%d\r\n", x1 + x2, y1,
                        lineWidth, Height));
            }
        }

        /**
         * Ellipses have no command in this language, so the call always throws.
         */
        @Override
        public void printEllipse(int x, int y, int xRadius, int yRadius, int lineWidth)
                throws IOException, InterruptedException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException(NOT_SUPPORT);
        }

        @Override
        public void printLine(int x1, int y1, int x2, int y2, int Width)
                throws IOException, InterruptedException {
            int x_temp = 0;
            int y_temp = 0;
            // Endpoints are swapped as pairs so that x1 ≤ x2 before the LS command is built, and y
            // values travel with their x.
            if (x1 > x2) {
                x_temp = x2;
                x2 = x1;
                x1 = x_temp;

                y_temp = y2;
                y2 = y1;
                y1 = y_temp;
            }
            // Both x ends move by gap plus label width for each later column, so the line keeps
            // its length in every column.
            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x1 += mGap + mLabelWidth;
                    x2 += mGap + mLabelWidth;
                }
                mConnect.write(String.format("LS%d,%d,%d,%d,%d\r\n", x1, y1,
                        Width, x2, y2));
            }
        }

        /**
         * Each edge goes through printLine, so every edge is repeated per column and drawn with
         * the same width.
         */
        @Override
        public void printTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int Width)
                throws IOException, InterruptedException {
            printLine(x1, y1, x2, y2, Width);
            printLine(x1, y1, x3, y3, Width);
            printLine(x2, y2, x3, y3, Width);
        }

        /**
         * Stores the layout without a range check or any command. Later drawing calls and
         * setLabelSize read these values.
         */
        @Override
        public void setColumn(int Columns, int colGap) throws IOException {
            mColumn = Columns;
            mGap = colGap;// 栏距，每个标签之间的距离
        }

        /**
         * Only stores the unit. None of the methods shown here reads mUnit when building commands.
         */
        @Override
        public void setMeasuringUnit(PrnUnit eUnit) throws IOException {
            mUnit = eUnit;
        }

        @Override
        public void clearPrintBuffer()
                throws IOException, InterruptedException, BarFunctionNoSupportException {
            mConnect.write(new String("N\r\n"));
        }

        /**
         * Converts the bitmap with GRFCompress into one bit per pixel, rows padded to 32 bits. It
         * then fills the padding bits with 1s and reverses the row order. The result is sent as a
         * GW command per column followed by the raw rows and CRLF.
         */
        @Override
        public void printImage(int x, int y, Bitmap mBitmap)
                throws IllegalArgumentException, IOException, InterruptedException {
            if (mBitmap == null)
                throw new IllegalArgumentException();
            byte[] Data;
            int imageWidth = mBitmap.getWidth();
            int imageHeight = mBitmap.getHeight();
            // bytes per row, padded to a multiple of 32 bits
            int scfg = (imageWidth + 31) / 32 * 32 / 8;
            int lcfg = imageHeight;

            // For a 100-pixel-wide image, (100+31)/32*32/8 = 16 bytes per row. The buffer is then
            // 16 * height bytes, zeroed before the conversion writes into it.
            Data = new byte[lcfg * scfg];
            Arrays.fill(Data, (byte) 0);

            GRFCompress grfCompress = new GRFCompress();
            // A negative result from the conversion rejects the image before anything is sent.
            int iResult = grfCompress.ImageFormatConvert(mBitmap, Data);
            if (iResult < 0)
                throw new IllegalArgumentException();

            // Bit j of a row lives in byte j/8, with the highest bit first, so j&7 = 0 selects
            // 0x80.
            byte[] mask = { (byte) 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };

            // Every bit from the image width up to the padded row end is set. For width 100 that
            // is bits 100 to 127 of each row.
            for (int i = 0; i < imageHeight; i++) {
                for (int j = imageWidth; j < scfg * 8; j++)
                    Data[i * scfg + j / 8] = (byte) (Data[i * scfg + j / 8] | mask[(j) & 0x07]);
            }

            // swap scan lines top to bottom
            byte[] temp = new byte[scfg];
            // Each row j is exchanged with row lcfg-1-j through temp. With an odd height, the
            // middle row stays where it is.
            for( int j=0 ;j < lcfg/2; j++) {
                System.arraycopy(Data,(lcfg-j-NN_ONE) * scfg,temp,0,scfg);
                System.arraycopy(Data,j * scfg,Data,(lcfg-j-NN_ONE) * scfg, scfg);
                System.arraycopy(temp,0,Data, j * scfg, scfg);
            }

            for (int i = 0; i < mColumn; i++) {
                if (i > 0)
                    x += mGap + mLabelWidth;

                // Fields are x, y, bytes per row and row count, so the printer knows how many raw
                // bytes follow.
                String str = String.format("GW%d,%d,%d,%d,", x, y, scfg, lcfg);
                mConnect.write(str);
                try {
                    mConnect.write(Data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw ex;
                }
                mConnect.write(new String("\r\n"));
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

        /**
         * Each listed selector value maps to a fixed letter or number in the I8 command. Three of
         * them, plus one more, throw instead.
         */
        @Override
        public void selectPrinterCodepage(int InternationalCountry) throws IOException, InterruptedException, BarFunctionNoSupportException {
            switch (InternationalCountry) {
                case 65281:
                    mConnect.write("I8,0,001\r\n");
                    break;
                case -65285:
                    mConnect.write("I8,1,001\r\n");
                    break;
                case -65284:
                    throw new BarFunctionNoSupportException("Not Supported");
                case -65283:
                    throw new BarFunctionNoSupportException("Not Supported");
                case -65282:
                    throw new BarFunctionNoSupportException("Not Supported");
                case -65288:
                    mConnect.write("I8,A,001\r\n");
                    break;
                case -65286:
                    mConnect.write("I8,B,001\r\n");
                    break;
                case -65287:
                    mConnect.write("I8,C,001\r\n");
                    break;
                case -65289:
                    mConnect.write("I8,D,001\r\n");
                    break;
                case -65290:
                    mConnect.write("I8,E,001\r\n");
                    break;
                case -65291:
                    mConnect.write("I8,F,001\r\n");
                    break;
                case -65292:
                    throw new BarFunctionNoSupportException("Not Supported");
                default:
                    // Any value without a case is written as its decimal number, so 2 sends
                    // I8,2,001.
                    String str = String.format("I8,%d,001\r\n", InternationalCountry);
                    mConnect.write(str);
                    break;
            }
        }

        /**
         * Unsupported here. From printText with nine arguments down to setBplzReverseArea, the
         * remaining editing methods also always throw: some with IllegalArgumentException, some
         * with BarFunctionNoSupportException and one with IOException. Callers need to catch each
         * kind.
         */
        @Override
        public int setEnglishFont(String Font, int baseFontMagnificationMultiple)
                throws IOException, InterruptedException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("Not Supported");
        }

        @Override
        public void printText(int x, int y, String Font,
                              String strText, Rotation eRotation, int xMultiple,
                              int yMultiple, int isbold, int GB2312overTurn) throws IllegalArgumentException, IOException, InterruptedException {
            throw new IllegalArgumentException(NOT_SUPPORT);
        }

        @Override
        public void textMulti(int Size, int Vertical, String Text,
                              int Horizontal, int Start, boolean Bold, boolean Underline,
                              int Symbol) throws IllegalArgumentException, IOException, InterruptedException {
            throw new IllegalArgumentException(NOT_SUPPORT);
        }

        @Override
        public void printWaterMark(int x, int y, String Font,
                                   int ySize, String strText, int isbold, int Symbol2,
                                   int GB2312overTurn) throws IllegalArgumentException, IOException, InterruptedException {
            throw new IllegalArgumentException(NOT_SUPPORT);
        }

        @Override
        public void textMulti(int x, int y, String Text, int xMuti, int yMuti, int Space, boolean Bold, boolean Underline, int uiRotate)
                throws IllegalArgumentException, IOException, InterruptedException {
            throw new IllegalArgumentException(NOT_SUPPORT);
        }

        @Override
        public void setTextArea(int x, int y, int Length,int Width, Area enumArea,
                                int Hyphenation, String Text, int xMuti,int yMuti)
                throws IOException, InterruptedException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("Not Supported");
        }

        @Override
        public void setMultiArea(int x, int y, int Length,int Width, Area enumArea,
                                 String Text, int xMuti,int yMuti,int Space,
                                 boolean Bold, boolean Underline, int Symbol)
                throws IllegalArgumentException, IOException, InterruptedException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("Not Supported");
        }

        @Override
        public void setBarcode1DArea(int x, int y, int hnWidth, int Width, Area enumArea,
                                     BarCodeType eBarCode, Rotation Angle, String Text,int narrowWidth,
                                     HRIPosition HriPos, int wideWidth, int iHeight)
                throws IllegalArgumentException, IOException, InterruptedException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("Not Supported");
        }

        @Override
        public void printTextLineWrap(int x, int y, String strText, int isbold,
                                      int ySize, int xSize, boolean b, boolean c, int d)
                throws IllegalArgumentException, IOException, InterruptedException {
            throw new IllegalArgumentException("Not Supported");
        }

        @Override
        public void printTextAreaAlign(int x, int y, int Length, int Width,
                                       Area enumArea, String Text, int xMuti, int yMuti, int Space, boolean Bold, boolean Underline, int Symbol, boolean Align)
                throws IllegalArgumentException, IOException, InterruptedException, BarFunctionNoSupportException {
            throw new IllegalArgumentException("Not Supported");
        }

        @Override
        public void printBarcode1DAreaAlign(int x, int y, int hnWidth, int Width,
                                            Area enumArea, BarCodeType eBarCode, Rotation Angle,
                                            String Text, int narrowWidth, HRIPosition HriPos,
                                            int wideWidth, int iHeight, boolean ItemDisplyed)
                throws IllegalArgumentException, IOException, InterruptedException, BarFunctionNoSupportException {
            throw new IllegalArgumentException("Not Supported");
        }

        @Override
        public void printDottedLine(int x, int y, int Length, int Width, int Model)
                throws IOException, InterruptedException {
            throw new IllegalArgumentException("Not Supported");
        }

        @Override
        public void setBplzReverseArea(int x, int y, int Length, int Width)
                throws IllegalArgumentException, IOException, InterruptedException {
            throw new IOException("Not Supported");
        }
    }

    // -----------------------------------------------------------------------------------------------
    public class LabelFormatBPLE implements ILabelFormat {
        @Override
        public void downloadFormat(String path) throws FileNotFoundException, IOException, InterruptedException, BarFunctionNoSupportException {
            // The file is sent as-is, followed by CRLF. A write failure is printed and then
            // thrown.
            FileInputStream inputStream = new FileInputStream(path);
            // The buffer is sized from available() when the file is opened, and the bytes are sent
            // exactly as read.
            byte file[] = new byte[inputStream.available()];
            while (inputStream.read(file) > 0) {
            }
            inputStream.close();
            try {
                mConnect.write(file);
                mConnect.write("\r\n");
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }

        /**
         * Writes the FR recall line with the name and a "?" line, then each map value on its own
         * line, all in one write. The keys are never sent. A null map throws NullPointerException
         * before anything is written.
         */
        @Override
        public void printStoredFormat(String formatName, Map<String, String> Column) throws IOException, InterruptedException, BarFunctionNoSupportException {
            if (formatName == null)
                throw new IllegalArgumentException();
            StringBuffer sb = new StringBuffer();
            String str = String.format("FR\"%s\"\r\n", formatName);
            sb.append(str);
            str = String.format("?\r\n");
            sb.append(str);
            // The values are sent in the map's iteration order. A HashMap gives no fixed order, so
            // a LinkedHashMap or TreeMap is needed when the field order matters.
            for (String key : Column.keySet()) {
                sb.append(Column.get(key));
                sb.append(new String("\r\n"));
            }
            mConnect.write(sb.toString());
        }

        /**
         * A null array is rejected. Otherwise the bytes are sent unchanged followed by CRLF.
         */
        @Override
        public void downloadFormat(byte[] source) throws IllegalArgumentException, IOException, InterruptedException, BarFunctionNoSupportException {
            if (source == null)
                throw new IllegalArgumentException();

            mConnect.write(source);
            mConnect.write("\r\n");
        }
    }

    // -----------------------------------------------------------------------------------------------
    public class LabelImageAndFontBPLE implements ILabelImageAndFont {
        /**
         * TTF and BMP downloads in both forms are unsupported and always throw.
         */
        @Override
        public void downloadTTF(String ttfFile, String name)
                throws FileNotFoundException, IllegalArgumentException, IOException, InterruptedException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException(NOT_SUPPORT);
        }

        @Override
        public void downloadBMP(String bmpFile, String name)
                throws FileNotFoundException, IllegalArgumentException, IOException, InterruptedException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException(NOT_SUPPORT);
        }

        /**
         * The name is checked before the file is opened. The whole file is read into memory and
         * sent through the byte-array overload.
         */
        @Override
        public void downloadPCX(String pcxFile, String pcxName)
                throws FileNotFoundException, IllegalArgumentException, IOException, InterruptedException {
            if (pcxName == null)
                throw new IllegalArgumentException();
            FileInputStream is = new FileInputStream(pcxFile);
            byte[] data = new byte[is.available()];
            while (is.read(data) > 0) {
            }
            is.close();
            downloadPCX(data, pcxName);
        }

        @Override
        public void downloadTTF(byte[] ttfData, String name)
                throws FileNotFoundException, IllegalArgumentException, IOException, InterruptedException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException(NOT_SUPPORT);
        }

        @Override
        public void downloadBMP(byte[] BMPData, String name)
                throws IllegalArgumentException, IOException, InterruptedException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException(NOT_SUPPORT);
        }

        /**
         * Sends the GK line for the name, then a GM header with the name and the byte count, then
         * the raw data with no trailing CRLF. The count tells the printer how many bytes of image
         * data follow.
         */
        @Override
        public void downloadPCX(byte[] PCXData, String PCXName)
                throws IllegalArgumentException, IOException, InterruptedException {
            // GK"FileName"
            if (PCXName == null)
                throw new IllegalArgumentException();
            if (PCXData == null)
                throw new IllegalArgumentException();

            mConnect.write(String.format("GK\"%s\"\r\n", PCXName));
            mConnect.write(String.format("GM\"%s\"%d\r\n", PCXName,PCXData.length));
            mConnect.write(PCXData);
        }
    }

    // -----------------------------------------------------------------------------------------------
    public class LabelQueryBPLE implements ILabelQuery {

        /**
         * Query view. Most methods send a command and read one CRLF-terminated reply. This one
         * returns a constant without any I/O.
         */
        @Override
        public InstructionType getPrinterLanguage() {
            return InstructionType.BPLE;
        }

        @Override
        public String getFirmwareVersion() throws IOException, InterruptedException {
            mConnect.write(new String("~WN01@version~\r\n"));
            byte[] pchFrimWare = new byte[64];
            int iLen = mConnect.readDataToString(pchFrimWare, "\r\n");
            if (iLen <= 0)
                return null;
            // The reply length includes the two-byte line ending, and those two characters are
            // removed. The whole 64-byte buffer is decoded before the cut.
            return new String(pchFrimWare).substring(0, iLen - 2);
        }

        /**
         * Like the no-argument overload, but it also packs the code into status[0]. An empty array
         * returns 1 without sending anything.
         */
        @Override
        public int getPrinterStatus(byte[] status)
                throws IOException, InterruptedException {
            if (status.length < 1 || status == null)
                return 1;

            int iRtn = 0;
            mConnect.write(new String("^ee\r\n"));
            byte[] buffer = new byte[256];
            int iLen = mConnect.readDataToString(buffer, "\r\n");
            if (iLen <= 0)
                return 1;// 1 Command error

            // The status code is the two characters before the line ending, read as decimal. For
            // "...07\r\n" the code is 7. Non-digits throw NumberFormatException.
            String ack = new String(buffer).substring(iLen - 4, iLen - 2);
            iRtn = Integer.valueOf(ack);

            // Code 7 sets 0x01, 11 sets 0x02, 50 sets 0x04 and 12 sets 0x10. Each reply carries
            // one code, so at most one bit is set and other codes leave 0.
            status[0] = 0;
            if (iRtn == 7)
                status[0] |= 0x01;
            if (iRtn == 11)
                status[0] |= 0x02;
            if (iRtn == 50)
                status[0] |= 0x04;
            if (iRtn == 12)
                status[0] |= 0x10;

            // This overload neither calls pHSPara.init() nor clears isReadyFlag, so flags set by
            // earlier queries stay set alongside the new one.
            switch (iRtn) {

                case 0:
                    isReadyFlag = true;
                    break;

                case 7:// 无纸
                    pHSPara.PaperOutFlag = 1;
                    pHSPara.RibbonFlag = 1;
                    break;

                case 11:// 抬头
                    pHSPara.PrintHeadPutUp = 1;
                    break;

                case 12:// 暂停
                    pHSPara.PauseFlag = 1;
                    break;

                case 50:// 多格式
                    pHSPara.NumberOfFormats = 1;
                    break;

                case 81:// 开标等待
                    pHSPara.LabelWaitFlag = 1;
                    break;

                default:
                    pHSPara.Unused = 1;
                    break;
            }
            return 0;
        }

        /**
         * Returns 1 only when no reply arrives. Every parsed code, including the error codes,
         * returns 0, and the result is recorded in pHSPara and isReadyFlag instead.
         */
        @Override
        public int getPrinterStatus() throws IOException, InterruptedException {
            int iRtn = 0;
            mConnect.write(new String("^ee\r\n"));
            byte[] buffer = new byte[256];
            int iLen = mConnect.readDataToString(buffer, "\r\n");
            if (iLen <= 0)
                return 1;// 1 Command error
            String ack = new String(buffer).substring(iLen - 4, iLen - 2);
            iRtn = Integer.valueOf(ack);

            // The reset comes before the switch, so after the call exactly one condition from this
            // reply is recorded.
            pHSPara.init();
            isReadyFlag = false;
            switch (iRtn) {
                case 0:// 准备就绪
                    isReadyFlag = true;
                    break;

                case 7:// 无纸
                    pHSPara.PaperOutFlag = 1;
                    pHSPara.RibbonFlag = 1;
                    break;

                case 11:// 抬头
                    pHSPara.PrintHeadPutUp = 1;
                    break;

                case 12:// 暂停
                    pHSPara.PauseFlag = 1;
                    break;

                case 50:// 多格式
                    pHSPara.NumberOfFormats = 1;
                    break;

                case 81:// 开标等待
                    pHSPara.LabelWaitFlag = 1;
                    break;

                default:
                    pHSPara.Unused = 1;
                    break;
            }
            return 0;
        }

        /**
         * Each of these is* checks sends a fresh status query before reading its flag. Checking
         * several conditions therefore costs one round trip apiece.
         */
        @Override
        public Boolean isReadyToPrint() throws IOException, InterruptedException {
            getPrinterStatus();
            if (isReadyFlag)
                return true;
            return false;
        }

        @Override
        public Boolean isPaused() throws IOException, InterruptedException {
            getPrinterStatus();
            if (pHSPara.PauseFlag == 1)
                return true;
            else
                return false;
        }

        @Override
        public Boolean isPaperOut() throws IOException, InterruptedException {
            getPrinterStatus();
            if (pHSPara.PaperOutFlag == 1)
                return true;
            else
                return false;
        }

        /**
         * Answered without a query. The status codes handled here have no near-out case, and
         * isRibbonNearOut behaves the same way.
         */
        @Override
        public Boolean isPaperNearOut() {
            return false;
        }

        @Override
        public Boolean isHeadTooHot() throws IOException, InterruptedException {
            getPrinterStatus();
            if (pHSPara.OverTemperatureRange == 1)
                return true;
            else
                return false;
        }

        @Override
        public Boolean isHeadOpened() throws IOException, InterruptedException {
            getPrinterStatus();
            if (pHSPara.PrintHeadPutUp == 1)
                return true;
            else
                return false;
        }

        @Override
        public Boolean isReceiveBufferFull() throws IOException, InterruptedException {
            getPrinterStatus();
            if (pHSPara.BufferFull == 1)
                return true;
            else
                return false;
        }

        /**
         * Code 7 sets RibbonFlag together with PaperOutFlag, so this matches isPaperOut for every
         * reply.
         */
        @Override
        public Boolean isRibbonOut() throws IOException, InterruptedException {
            getPrinterStatus();
            if (pHSPara.RibbonFlag == 1)
                return true;
            else
                return false;
        }

        @Override
        public Boolean isRibbonNearOut() {
            return false;
        }

        /**
         * Becomes true for status code 81, the only code that sets LabelWaitFlag.
         */
        @Override
        public Boolean isCutterError() throws IOException, InterruptedException {
            getPrinterStatus();
            if (pHSPara.LabelWaitFlag == 1)
                return true;
            else
                return false;
        }

        /**
         * True for status code 50, which sets NumberOfFormats.
         */
        @Override
        public Boolean isPrinterBusy() throws IOException, InterruptedException {
            getPrinterStatus();
            if (pHSPara.NumberOfFormats != 0)
                return true;
            else
                return false;
        }

        /**
         * True for any status code not listed in getPrinterStatus, since the default branch sets
         * Unused.
         */
        @Override
        public Boolean hasOtherError() throws IOException, InterruptedException {
            getPrinterStatus();
            if (pHSPara.Unused == 1)
                return true;
            else
                return false;
        }

        @Override
        public Set<String> getFormatFileName()
                throws IOException, InterruptedException {
            Set<String> stu = new HashSet<String>();
            String data = FileCmdExplain("UF\r\n");
            if (data == null)
                return stu;
            String[] datas = data.split("\r\n");
            int TotalFormatCount = Integer.valueOf(datas[0]).intValue();
            for (int i = 1; i <= TotalFormatCount; i++)
                stu.add(datas[i]);
            return stu;
        }

        @Override
        public String getFormatFileContent(String fileName)
                throws IOException, BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException(NOT_SUPPORT);
        }

        /**
         * Same parsing as getFormatFileName for the image list. Names are not trimmed.
         */
        @Override
        public Set<String> getImageFileName()
                throws IOException, InterruptedException {
            Set<String> stu = new HashSet<String>();
            String data = FileCmdExplain("UG\r\n");
            if (data == null)
                return stu;
            String[] datas = data.split("\r\n");
            int TotalImageCount = Integer.valueOf(datas[0]).intValue();
            for (int i = 1; i <= TotalImageCount; i++)
                stu.add(datas[i]);
            return stu;
        }

        /**
         * Same parsing for the font list, except that each name is trimmed before it is added.
         */
        @Override
        public Set<String> getFontFileName()
                throws IOException, InterruptedException {
            Set<String> str_FontName = new HashSet<String>();
            String GetData = FileCmdExplain("UE\r\n");
            if (GetData == null)
                return str_FontName;
            String[] str_Temp = GetData.split("\r\n");
            int TotalFontCount = Integer.valueOf(str_Temp[0]).intValue();
            for (int i = 1; i <= TotalFontCount; i++)
                str_FontName.add(str_Temp[i].trim());
            return str_FontName;
        }

        /**
         * Returns null when there is no reply. Otherwise the third comma-separated field is
         * multiplied by 1024 and stored under "Flash". For example, "a,b,512" gives 524288.
         */
        @Override
        public Map<String, Integer> getRemainingMemory()
                throws IOException, InterruptedException {
            Map<String, Integer> map = new HashMap<String, Integer>();
            mConnect.write(new String("UM\r\n"));
            byte[] ack = new byte[64];
            int len = mConnect.readDataToString(ack, "\r\n");
            if (len <= 0)
                return null;
            String newStrParameter = new String(ack);
            // Full-width commas (U+FF0C) are turned into ASCII commas first, so either separator
            // splits the fields.
            newStrParameter = newStrParameter.replaceAll("\uff0c", ",");
            String[] index = newStrParameter.split(",");
            // trim removes the CRLF and the trailing zero bytes of the 64-byte buffer, which all
            // lie at or below U+0020, before the number is parsed.
            int flash = 1024 * Integer.valueOf(index[2].trim()).intValue();
            map.put(new String("Flash"), flash);
            return map;
        }

        /**
         * Returns null when nothing arrives. Otherwise the reply minus its two-byte line ending is
         * returned.
         */
        @Override
        public String getPrinterName() throws IOException, InterruptedException {
            String ModeName = null;
            mConnect.write(new String("~~WN00@ini,r,PrinterName~\r\n"));
            byte[] pchFrimWare = new byte[64];
            int iLen = mConnect.readDataToString(pchFrimWare, "\r\n");
            if (iLen <= 0)
                return ModeName;
            ModeName = new String(pchFrimWare).substring(0, iLen - 2);
            return ModeName;
        }

        /**
         * Divides the stored value by 25.4 and rounds half up by adding 0.5 before truncating. For
         * example, 152 gives 5.98 + 0.5 = 6.48, so 6.
         */
        @Override
        public int getPrintSpeed() throws IOException, InterruptedException {
            double speed = getEEPValue(new String("~~WN00@eep,r,0f,0,15~"))
                    / 25.4 + 0.5;
            return (int) speed;
        }

        @Override
        public int getPrintDensity() throws IOException, InterruptedException {
            int value;
            value = getEEPValue(new String("~~WN00@eep,r,12,0,7~"));
            return value;
        }

        /**
         * The stored value is used directly as an index into PaperMode.values(), so an
         * out-of-range value throws ArrayIndexOutOfBoundsException. getPrintMode, getPrintMethod
         * and getPrintDirection index their enums the same way.
         */
        @Override
        public PaperMode getPaperMode() throws IOException, InterruptedException, BarFunctionNoSupportException {

            int value = getEEPValue(new String("~~WN00@eep,r,1C,0,2~"));
            return PaperMode.values()[value];
        }

        /**
         * Multiplies the stored value by 25.4 and truncates the result toward zero.
         */
        @Override
        public int getResolution() throws IOException, InterruptedException {
            return (int) (getEEPValue(new String("~WN00@eep,r,18,0,7~")) * 25.4f);
        }

        /**
         * A stored 0 selects the second SensorMode constant, and any other value selects the
         * third.
         */
        @Override
        public SensorMode getSensorMode()
                throws IOException, InterruptedException {
            SensorMode mode = SensorMode.values()[2];
            int value = getEEPValue(new String("~~WN00@eep,r,2B,0,2~"));
            if (value == 0)
                mode = SensorMode.values()[1];
            return mode;
        }

        /**
         * Reads the paper-mode field first, because it decides which of two settings holds the
         * length. A value of 0 reads one field and anything else reads the other.
         */
        @Override
        public int getLabellength() throws IOException, InterruptedException, BarFunctionNoSupportException {
            int label_len;
            int value = getEEPValue(new String("~~WN00@eep,r,1C,0,2~"));
            if (value == 0)
                label_len = getEEPValue(new String("~~WN00@eep,r,1E,0,15~"));
            else
                label_len = getEEPValue(new String("~~WN00@eep,r,1B,0,15~"));

            return label_len;
        }

        /**
         * Same request-and-trim pattern as getPrinterName. It returns null when no reply arrives.
         */
        @Override
        public String getSerialNumber()
                throws IOException, InterruptedException {
            String serialNumber = null;
            mConnect.write(new String("~~WN00@ini,r,Serial0~\r\n"));
            byte[] pchFrimWare = new byte[64];
            int iLen = mConnect.readDataToString(pchFrimWare, "\r\n");
            if (iLen <= 0)
                return serialNumber;

            serialNumber = new String(pchFrimWare).substring(0, iLen - 2);
            return serialNumber;
        }

        /**
         * A fixed string, separate from STR_VER, returned without contacting the printer.
         */
        @Override
        public String getSDKVersion() {
            String sdkVer = "1.0";
            return sdkVer;
        }

        /**
         * Bit 7 is a sign flag over a 7-bit magnitude, so 0x85 gives -5 and 0x05 gives 5. Bits
         * above bit 7 are dropped.
         */
        @Override
        public int getTearOffset()
                throws IOException, InterruptedException {
            int value = getEEPValue(new String("~~WN00@eep,r,01,0,7~"));
            if ((value & 0x80) > 0)
                value = -(value & 0x7f);
            else
                value &= 0x7f;
            return value;
        }

        @Override
        public PrintMode getPrintMode()
                throws IOException, InterruptedException {
            int value = getEEPValue(new String("~~WN00@eep,r,1C,4,7~"));
            return PrintMode.values()[value];
        }

        @Override
        public PrintMethod getPrintMethod()
                throws IOException, InterruptedException {
            int value = getEEPValue(new String("~~WN00@eep,r,0D,0,1~"));
            return PrintMethod.values()[value];
        }

        /**
         * Decoded with the same sign-and-magnitude rule as getTearOffset.
         */
        @Override
        public int getPrintVerticalOffset()
                throws IOException, InterruptedException {
            int value = getEEPValue(new String("~~WN00@eep,r,01,8,15~"));
            if ((value & 0x80) != 0)
                value = -(value & 0x7f);
            else
                value &= 0x7f;
            return value;
        }

        /**
         * The value is read as a 16-bit two's-complement number and then negated. 0xFFF6 becomes
         * -10 and is returned as 10, while 0x000A is returned as -10.
         */
        @Override
        public int getprintHorizontalOffset()
                throws IOException, InterruptedException {
            int value = getEEPValue(new String("~~WN00@eep,r,0C,0,15~"));
            value = -((short) value);
            return value;
        }

        @Override
        public PrinterDirection getPrintDirection()
                throws IOException, InterruptedException {
            int value = getEEPValue(new String("~~WN00@eep,r,48,0,1~"));
            return PrinterDirection.values()[value];
        }
    }
}
