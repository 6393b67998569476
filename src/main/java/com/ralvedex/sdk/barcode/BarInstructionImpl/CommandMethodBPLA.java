/*
 * Translates the SDK's label-printer interfaces into BPLA text commands and writes them over one
 * DeviceConnect; each command is an ASCII line, usually opened with STX or SOH and ended with CR
 * LF. builder wraps a connection, and six non-static inner classes created from that instance
 * split the work into configuration, job control, image download, stored formats, status queries
 * and label editing. The inner classes that talk to the printer all use the same connection.
 * LabelEditBPLA shares mutable layout state (column count, gap, label width) between setColumn,
 * setLabelSize and every drawing method, which repeats each element once per column, shifted right
 * by gap plus label width. Status bits are cached in pHSPara by getPrinterStatus and read by the
 * is* checks, and a few settings are read back as hex through getEEPValue.
 */
package com.ralvedex.sdk.barcode.BarInstructionImpl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvedex.sdk.barcode.IBarInstruction.ILabelConfig;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelEdit;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelFormat;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelImageAndFont;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelQuery;
import com.ralvedex.sdk.barcode.enumeration.Area;
import com.ralvedex.sdk.barcode.enumeration.BarCodeType;
import com.ralvedex.sdk.barcode.enumeration.CommandErrorCode;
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
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the connection and the layout state that the inner classes reach through the enclosing
 * instance. The constructor is private, so instances come from builder, and the inner classes must
 * be created as instance.new LabelEditBPLA() and so on.
 */
public class CommandMethodBPLA {
	/**
	 * Control characters that frame the commands: STX opens most commands, SOH opens the download,
	 * reboot and status-request sequences, and CR LF ends each line.
	 */
	private final static char STX = 0x02;
	private final static char SOH = 0x01;
	private final static char CR = 0x0D;
	private final static char LF = 0x0A;
	public static final int READTIMEOUT = 90000;
	
	/**
	 * Single-bit masks for EEP values; getPaperMode tests BIT6. As a byte, BIT7 is negative, so
	 * widening it to int sign-extends to 0xFFFFFF80 rather than 0x80.
	 */
	private static byte BIT0 = 0x01;
	private static byte BIT1 = 0x02;
	private static byte BIT2 = 0x04;
	private static byte BIT3 = 0x08;
	private static byte BIT4 = 0x10;
	private static byte BIT5 = 0x20;
	private static byte BIT6 = 0x40;
	private static byte BIT7 = (byte)0x80;
	
	/**
	 * Set once by the constructor. Every command from every inner class is written here, and
	 * nothing in this class opens or closes the connection.
	 */
	private DeviceConnect mConnect = null;
	private BarPrintQuery pHSPara = new BarPrintQuery();	// 打印机状态
	
	int gOutPaperPos;

	// LabelPrintConfig
	private int mDPI = 203;
	private PrnUnit mUnit = PrnUnit.Dot;
	/**
	 * Number of labels across the media, and so the number of times each drawing method repeats
	 * its element. It starts at 1, so elements are drawn once until setColumn changes it.
	 */
	private int mColumn = 1;
	/**
	 * Space between adjacent labels. It is added with mLabelWidth to x for every column after the
	 * first, and it also enters the total width sent by setLabelSize.
	 */
	private int mGap = 0;
	/**
	 * Width of one label as last passed to setLabelSize. It stays 0 before that call, so extra
	 * columns are then offset by mGap alone.
	 */
	private int mLabelWidth = 0;
	/**
	 * Written by both setPrintMode variants that send a mode; holds TearOff until one of them
	 * runs.
	 */
	PrintMode gPrintMode = PrintMode.TearOff;
	
	private CommandMethodBPLA(DeviceConnect connect)
	{
		mConnect = connect;		
	}
	
	public String toString()
	{
		return new String("BPLA");
	}
	
	/**
	 * Each call makes a fresh instance with its own layout state (one column, no gap, zero label
	 * width). Layout set on one instance is therefore not seen by another instance that shares the
	 * same connection.
	 */
	public static CommandMethodBPLA builder(DeviceConnect connect)
	{
		return new CommandMethodBPLA(connect);
	}
		
	/**
	 * Sends msg plus CR LF, waits for a reply ending in CR LF and parses four characters of it as
	 * hex. For a reply longer than 6 bytes it takes the four before the last two, so the 10-byte
	 * reply "xxxx001E\r\n" gives "001E" = 30; a shorter reply is parsed from its first four bytes.
	 * No reply throws IllegalArgumentException, and non-hex characters make Integer.valueOf throw
	 * NumberFormatException.
	 */
	protected int getEEPValue(String msg) throws IOException, InterruptedException
	{
		int ret;
		byte[] buffer = new byte[1024];
		
		mConnect.write(msg);
		mConnect.write("\r\n");
		
		if((ret = mConnect.readDataToString(buffer, "\r\n")) > 0) {
			byte[] buf = new byte[4];
			if(ret > 6) {
				System.arraycopy(buffer, (int)(ret-6), buf, 0, 4);				
			}
			else {
				System.arraycopy(buffer, 0, buf, 0, 4);
			}
			return Integer.valueOf(new String(buf), 16);
		}
		else
			throw new IllegalArgumentException();
	}
	
	/**
	 * Device settings: each method writes one or a few commands and reads nothing back, so a
	 * setting the printer rejects is not reported to the caller.
	 */
	public class LabelConfigBPLA implements ILabelConfig
	{	

		@Override
		public void restoreDefaults() throws IOException,
				InterruptedException, BarFunctionNoSupportException {
			mConnect.write(String.format((new StringBuilder()).append(STX).append("KrEEP\r\n").toString()));
			
		}

		/**
		 * Sends six commands for the same name, one for each pairing of A or B with G, L or F, and
		 * waits for no reply. The name goes out as given, without the backslash stripping that the
		 * download methods apply; null throws before anything is written.
		 */
		@Override
		public void deleteFile(String fileName) throws IllegalArgumentException,
				IOException, InterruptedException, BarFunctionNoSupportException {
			if(fileName == null)
				throw new IllegalArgumentException();
			
			mConnect.write(String.format(
					(new StringBuilder())
					.append(STX)
					.append("xAG%s\r\n")
					.append(STX)
					.append("xBG%s\r\n")
					.toString(), fileName, fileName));
					
			mConnect.write(String.format(
					(new StringBuilder())
					.append(STX)
					.append("xAL%s\r\n")
					.append(STX)
					.append("xBL%s\r\n")
					.toString(), fileName, fileName));
			
			mConnect.write(String.format(
					(new StringBuilder())
					.append(STX)
					.append("xAF%s\r\n")
					.append(STX)
					.append("xBF%s\r\n")
					.toString(), fileName, fileName));
			
		}

		@Override
		public void formatFlash() throws IOException, InterruptedException {
			mConnect.write(String.format(
					(new StringBuilder())
					.append(STX)
					.append("qB\r\n")
					.toString()));			
		}

		@Override
		public void setClock(Calendar c) throws IOException,
				InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		/**
		 * Maps speed to an odd letter offset: speed 1 gives 'A'+1 = 'B', and speed 3 gives 'A'+5 =
		 * 'F'. Values below 1 are raised to 1, and there is no upper bound, so speeds above 13
		 * give characters past 'Z'.
		 */
		@Override
		public void setPrintSpeed(int speed) throws IOException,
				InterruptedException {
			char c;
			if(speed < 1)
				speed = 1;
			c = (char)(speed * 2 - 1 + 'A');
			mConnect.write(String.format("P%c\r\n", c));
		}

		/**
		 * Density goes out as two digits after H, so 8 gives "H08". Values above 30 are lowered to
		 * 30; there is no lower bound.
		 */
		@Override
		public void setPrintDensity(int density) throws IOException,
				InterruptedException {
			if(density > 30)
				density = 30;
			mConnect.write(String.format("H%02d\r\n", density));
		}

		/**
		 * Writes j2 with a first byte of 0x40 and a second byte of 0x40 for Continue or 0x00 for
		 * any other mode. Both bytes are written as two lowercase hex digits.
		 */
		@Override
		public void setPaperMode(PaperMode paperMode) throws IOException,
				InterruptedException, BarFunctionNoSupportException {
			int ext = 0;
			if (paperMode == PaperMode.Continue) {
				ext |= 0x40;
			}
			mConnect.write(String.format("%cj2%02x%02x%c%c", STX, 0x40, ext, CR, LF));
		}

		@Override
		public void setLabelOffset(int type, int i) throws IOException,
				InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");			
		}

		@Override
		public void setPrintMode(PrintMode printMode, PrintMethod printMethod)
				throws IOException, InterruptedException,
				BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
			
		}

		/**
		 * Only Normal and Rotation180 are accepted. Any other value, including null, throws
		 * IllegalArgumentException before anything is written.
		 */
		@Override
		public void setPrintDirection(PrinterDirection printDirection) throws IOException, InterruptedException, BarFunctionNoSupportException {
			if(printDirection == PrinterDirection.Normal)
			{
				mConnect.write(String.format((new StringBuilder()).append(STX).append("u0\r\n").toString()));
			}
			else if(printDirection == PrinterDirection.Rotation180)
			{
				mConnect.write(String.format((new StringBuilder()).append(STX).append("u1\r\n").toString()));
			}
			else
				throw new IllegalArgumentException();
			
		}

		/**
		 * Both offsets go out as four-digit decimals, C for x and R for y, so (5, 20) gives
		 * "C0005" and "R0020".
		 */
		@Override
		public void setReference(int x, int y) throws IOException,
				InterruptedException, BarFunctionNoSupportException {
			mConnect.write(String.format("C%04d\r\nR%04d\r\n", x, y));
			
		}

		/**
		 * Sends j2 with a fixed first byte 0xB0 and a second byte built from mode and method.
		 * TearOff and Rewind give 0x30, PeelOff gives 0x10, and Cutter or any other mode gives 0;
		 * ThermalTransfer then adds 0x80. PeelOff with ThermalTransfer therefore sends "j2b090",
		 * since %02x writes lowercase hex. The mode is also recorded in gPrintMode.
		 */
		@Override
		public void setPrintMode(PrintMode printMode, PrintMethod printMethod,
				int printOption) throws IOException, InterruptedException,
				BarFunctionNoSupportException {
			PrintMode printMode1;
			int c2 = 0xB0, c3 = 0;
			printMode1=PrintMode.TearOff;
			if(printMode==printMode1)
			{
				c3 = 0x30;
			}
			else if(printMode==PrintMode.PeelOff)
			{
				c3 = 0x10;
			}
			else if (printMode == PrintMode.Rewind) {
				c3 = 0x30;
			} else if (printMode == PrintMode.Cutter) {
				c3 = 0;
			}
			gPrintMode=printMode;
			if(printMethod==PrintMethod.ThermalTransfer)
			{
				c3 |= 0x80;
			}
			mConnect.write(String.format("%cj2%02x%02x%c%c", STX, c2, c3, CR, LF));
		}

		/**
		 * Builds two bytes. The first gets 0x30 unless the mode is Default, 0x40 unless the paper
		 * is NotContinue, and 0x80 unless the method is Default. The second starts from the mode
		 * (TearOff 0x20, PeelOff 0x10, Rewind 0x30, others 0), then adds 0x40 for Continue or 0x80
		 * for MarkSensing. TearOff with Continue and a non-default method gives "j2f060", and an
		 * f112 line follows.
		 */
		@Override
		public void setPrintMode(PrintMode printMode, PaperMode paperMode,
				PrintMethod printMethod) throws IOException,
				InterruptedException, BarFunctionNoSupportException {
			int c3 = 0, c4 = 0x30;
			if (printMode != PrintMode.Default) {
				c3 |= 0x30;
			}
			if (paperMode != PaperMode.NotContinue) {
				c3 |= 0x40;
			}
			if (printMethod != PrintMethod.Default) {
				c3 |= 0x80;
			}
			if (printMode == PrintMode.TearOff) {
				c4 = 0x20;
			} else if (printMode == PrintMode.PeelOff) {
				c4 = 0x10;
			} else if (printMode != PrintMode.Rewind) {
				c4 = 0;
			}
			gPrintMode=printMode;
			if (paperMode == PaperMode.Continue) {
				c4 |= 0x40;
			}
			if (paperMode == PaperMode.MarkSensing) {
				c4 |= 0x80;
			}

			mConnect.write(String.format("%cj2%02x%02x%c%c", STX, c3, c4, CR, LF));
			mConnect.write(String.format("%cf%03d%c%c", STX, 112, CR, LF));
		}
	}
	
	/**
	 * Job control. Several unsupported methods here throw IOException rather than
	 * BarFunctionNoSupportException, so callers that catch only the latter still see an exception
	 * from them.
	 */
	public class LabelControlBPLA implements ILabelControl
	{	

		/**
		 * Closes the label with a Q line holding quality as four digits (3 gives "Q0003"),
		 * followed by E. A negative value throws before anything is written.
		 */
		@Override
		public void print(int quality, int copies)
				throws IllegalArgumentException, IOException,
				InterruptedException {
			if(quality < 0)
				throw new IllegalArgumentException();

			mConnect.write(String.format("Q%04d\r\nE\r\n", quality));
			
		}

		@Override
		public void feedLabel() throws IOException, InterruptedException {
			// 换页   		
			mConnect.write((new StringBuilder(Character.toString(STX) ).append("F").toString()) + "\r\n");
			
		}

		@Override
		public void cut() throws IOException, InterruptedException {
			mConnect.write(new String((new StringBuilder()).append(STX).append("o\r\n").toString()));
		
		}

		@Override
		public void calibrate() throws IOException, InterruptedException,
				BarFunctionNoSupportException {
			mConnect.write(new String((new StringBuilder()).append(STX).append("JC\r\n").toString()));
			
		}

		/**
		 * The 20 ms sleep separates the STX H write from the SOH # write, so the two commands are
		 * not sent as a single burst.
		 */
		@Override
		public void reboot() throws IOException, InterruptedException,
				BarFunctionNoSupportException {
			mConnect.write(new String((new StringBuilder())
					.append(STX)
					.append("H\r\n")
					.toString()));
			Thread.sleep(20);
			mConnect.write(new String((new StringBuilder())
						.append(SOH)
						.append("#\r\n")
						.toString()));			
		}

		/**
		 * Sends the same STX Z command as PrintConfiguration.
		 */
		@Override
		public void printSelfCheckingPaper() throws IOException,
				InterruptedException, BarFunctionNoSupportException {
			mConnect.write(new String((new StringBuilder())
					.append(STX)
					.append("Z\r\n")
					.toString()));			
		}

		@Override
		public void PrintConfiguration() throws IOException,
				InterruptedException, BarFunctionNoSupportException {
			mConnect.write(new String((new StringBuilder())
					.append(STX)
					.append("Z\r\n")
					.toString()));		
		}

		@Override
		public void selfCheck() throws IOException,
				BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
			
		}

		@Override
		public void cancelPrint() throws IllegalArgumentException, IOException, InterruptedException {
			
			throw new IOException("Not Supported");
		}

		@Override
		public void StopPrint() throws IllegalArgumentException, IOException,
				InterruptedException {

			throw new IOException("Not Supported");
		}

		@Override
		public void ContinuePrint() throws IllegalArgumentException, IOException, InterruptedException {

			throw new IOException("Not Supported");
		}

		@Override
		public void startCount() throws IOException,
				BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
			
		}

		@Override
		public void startCountAutoReturn() throws IOException,
				BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
			
		}

		@Override
		public int readCurrentCount() throws IOException,
				BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");

		}

		@Override
		public void stopCount() throws IOException,
				BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
			
		}

		@Override
		public int readCurrentCount(int[] labelCount, int[] totalLabelCount,
				byte[] backFirst) throws IllegalArgumentException, IOException,
				InterruptedException {
			throw new IOException("Not Supported");
		}

		@Override
		public int autoCountReturnCount() throws IOException,
				BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");

		}
		
	}
	
	public class LabelImageAndFontBPLA implements ILabelImageAndFont 
	{
		
		@Override
		public void downloadTTF(String filePath, String fileName)
				throws FileNotFoundException, IOException,
				InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");				
		}

		/**
		 * Reads the file into one array sized by available() and passes it to the byte-array
		 * downloadBMP. A BarFunctionNoSupportException from that call is printed and swallowed
		 * rather than rethrown.
		 */
		@Override
		public void downloadBMP(String filePath, String fileName)
				throws FileNotFoundException, IllegalArgumentException,
				IOException, InterruptedException, BarFunctionNoSupportException {
			byte[] data;
			if(fileName == null)
				throw new IllegalArgumentException();
			FileInputStream in = new FileInputStream(filePath);
			data = new byte[in.available()];
			while((in.read(data)) > 0);
			in.close();
			try {
				downloadBMP(data, fileName);
			} catch(BarFunctionNoSupportException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void downloadPCX(String filePath, String fileName)
				throws FileNotFoundException, IllegalArgumentException,
				IOException, InterruptedException {
			byte[] data;
			if(fileName == null)
				throw new IllegalArgumentException();
			FileInputStream in = new FileInputStream(filePath);
			data = new byte[in.available()];
			while((in.read(data)) > 0);
			in.close();
			try {
				downloadPCX(data, fileName);
			} catch(BarFunctionNoSupportException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void downloadTTF(byte[] data, String fileName)
				throws IllegalArgumentException, IOException,
				InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
			
		}

		/**
		 * fileName decides both the storage letter and the stored name. A leading 'R' selects 'A'
		 * and anything else selects 'B', and only the text after the last backslash is sent.
		 * "RLOGO" has no backslash, so lastIndexOf gives -1 and the whole name goes out with 'A'.
		 * An empty name throws StringIndexOutOfBoundsException from charAt(0).
		 */
		@Override
		public void downloadBMP(byte[] data, String fileName)
				throws IllegalArgumentException, IOException,
				InterruptedException, BarFunctionNoSupportException {
			char filetype;
			
			if(fileName == null)
				throw new IllegalArgumentException();
			
			if(data == null)
				throw new IllegalArgumentException();

			
			if( fileName.charAt(0) == 'R' ) 
				filetype = 'A';
			else
				filetype = 'B';
			
			int pos = fileName.lastIndexOf("\\");
			StringBuffer sb = new StringBuffer();
			// The header is SOH D CR LF, then STX I, the storage letter, 'B' and the name ended by
			// CR. The raw bytes follow unchanged, and STX H CR LF closes the download.
			sb.append(String.format("%sD%s%s%sI%cB%s%s",SOH, CR, LF, STX, filetype,  fileName.substring(pos + 1, fileName.length()), CR));
			mConnect.write(sb.toString());
	
			mConnect.write(data);
			
			mConnect.write(String.format("%sH%s%s", STX, CR, LF));
		}

		/**
		 * Uses the same framing as downloadBMP, but with 'P' in the header and stricter checks.
		 * The name must start with 'R' (storage 'A') or 'E' (storage 'B'), and the data must pass
		 * isBlackWhitePCX; otherwise IllegalArgumentException is thrown before anything is
		 * written.
		 */
		@Override
		public void downloadPCX(byte[] data, String fileName)
				throws IllegalArgumentException, IOException,
				InterruptedException, BarFunctionNoSupportException {
			char filetype;
			
			if(fileName == null)
				throw new IllegalArgumentException();
			
			if(data == null)
				throw new IllegalArgumentException();
			
			if(fileName.charAt(0) != 'R' && fileName.charAt(0) != 'E') 
				throw new IllegalArgumentException();
			
			if(isBlackWhitePCX(data) == false) 
				throw new IllegalArgumentException();

			if( fileName.charAt(0) == 'R' ) 
				filetype = 'A';
			else
				filetype = 'B';

			int pos = fileName.lastIndexOf("\\");
			StringBuffer sb = new StringBuffer();
			sb.append(String.format("%sD%s%s%sI%cP%s%s",SOH, CR, LF, STX, filetype,  fileName.substring(pos + 1, fileName.length()), CR));
			mConnect.write(sb.toString());
	
			mConnect.write(data);
			
			mConnect.write(String.format("%sH%s%s", STX, CR, LF));	
			
		}

		/**
		 * Accepts the data only when byte 0 is 0x0A and bytes 3 and 65 both equal 1, which in the
		 * PCX header means one bit per pixel and one plane. Data shorter than 66 bytes throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private boolean isBlackWhitePCX(byte[] pcx) {
			if(pcx[0] != 0x0A)	//manufactur 
				return false;

			char bPlanes = (char)pcx[3];	//Planes
			char bBPP = (char)pcx[65];	
			if(bPlanes == 1 && bBPP == 1)
				return true;
			return false;
			
		}
		
	}
	
	/**
	 * Stored label formats are not offered for this language: all three methods throw
	 * BarFunctionNoSupportException.
	 */
	public class LabelFormatBPLA implements ILabelFormat
	{		
		@Override
		public void downloadFormat(String filePath)
				throws FileNotFoundException, IOException,
				InterruptedException, BarFunctionNoSupportException {
				throw new BarFunctionNoSupportException("Not Supported");
		}
		@Override
		public void downloadFormat(byte[] labelFormat)
				throws IllegalArgumentException, IOException,
				InterruptedException, BarFunctionNoSupportException {
					throw new BarFunctionNoSupportException("Not Supported");
		}
		
		@Override
		public void printStoredFormat(String formatName,
				Map<String, String> formatFieldReplace) throws IOException,
				InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}
	}
	
	/**
	 * Queries that talk to the printer write a command and then block on the connection's read
	 * methods. Each is* check sends its own fresh status request through getPrinterStatus.
	 */
	public class LabelQueryBPLA implements ILabelQuery
	{		
		@Override
		public InstructionType getPrinterLanguage() {		
			return InstructionType.BPLA;
		}

		@Override
		public String getFirmwareVersion() throws IOException,
				InterruptedException {
			String msgSend = new String((new StringBuilder()).append(STX).append("v\r\n").toString());
			String firmwareData;
			byte[] data = new byte[64];
			int length;
			
			mConnect.write(msgSend);
			
			// No reply gives null. Otherwise the 64-byte buffer becomes a string cut to the
			// counted length minus two, dropping the last two counted characters.
			if((length = mConnect.readDataToString(data, "\r\n")) <= 0)
				return null;
			firmwareData = new String(data);
			firmwareData = firmwareData.substring(0, length - 2);
			return firmwareData;
		}


		/**
		 * Requests status with SOH H, decodes the first two reply bytes into pHSPara and returns
		 * 0; if the read yields nothing it returns 1 and leaves every flag unchanged. Byte 0 gives
		 * paper out (0x40), ribbon (0x20), the bit isPrinterBusy reads (0x80, kept in
		 * NumberOfFormats) and pause (0x04). Byte 1 gives diagnostic mode (0x80), over-temperature
		 * (0x20), head up (0x08) and cutter error (0x04). A first byte of 0x44 sets PaperOutFlag
		 * and PauseFlag, and a one-byte reply leaves byte 1 at zero, which clears its four flags.
		 */
		@Override
		public int getPrinterStatus() throws IOException, InterruptedException {
			byte[] statusBuffer = new byte[256];
			
			mConnect.write(String.format("%cH%c%c",SOH, CR, LF) );
			
			if(mConnect.read(statusBuffer) <= 0){
				return 1;
			}
			if((statusBuffer[0] & 0x40) == 0x40)
				pHSPara.PaperOutFlag = 0x01;
			else
				pHSPara.PaperOutFlag = 0x00;

			if(((statusBuffer[0] & 0x20) == 0x20))
				pHSPara.RibbonFlag = 0x01;
			else
				pHSPara.RibbonFlag = 0x00;
								
			if((statusBuffer[0] & 0x80) == 0x80)
				pHSPara.NumberOfFormats = 0x01;
			else
				pHSPara.NumberOfFormats = 0x00;

			if((statusBuffer[0] & 0x04) == 0x04)
				pHSPara.PauseFlag = 0x01;
			else
				pHSPara.PauseFlag = 0x00;

			if((statusBuffer[1] & 0x80) == 0x80)
				pHSPara.ComDiagnosticModeFlag = 0x01;
			else
				pHSPara.ComDiagnosticModeFlag = 0x00;

			if((statusBuffer[1] & 0x20) == 0x20)
				pHSPara.OverTemperatureRange = 0x01;
			else
				pHSPara.OverTemperatureRange = 0x00;

			if((statusBuffer[1] & 0x08) == 0x08)
				pHSPara.PrintHeadPutUp = 0x01;
			else
				pHSPara.PrintHeadPutUp = 0x00;

			if((statusBuffer[1] & 0x04) == 0x04)
				pHSPara.CutterError = 0x01;
			else
				pHSPara.CutterError = 0x00;			
			return 0;
		}

		/**
		 * Each is* query ignores getPrinterStatus's return value. When the status read gets
		 * nothing, the answer comes from the flags of the previous decode. Ready means none of the
		 * six tested flags is 1.
		 */
		@Override
		public Boolean isReadyToPrint() throws IOException, InterruptedException
		{
			getPrinterStatus();
			if(pHSPara.PauseFlag != 0x01 && pHSPara.PaperOutFlag != 0x01 && 
					pHSPara.OverTemperatureRange != 0x01 && pHSPara.PrintHeadPutUp != 0x01 && 
					pHSPara.BufferFull != 0x01 && pHSPara.RibbonFlag != 0x01)
				return true;
			else
				return false;
		}

		@Override
		public Boolean isPaused() throws IOException, InterruptedException
		{
			getPrinterStatus();
			if(pHSPara.PauseFlag == 0x01)
				return true;
			else
				return false;
		}

		@Override
		public Boolean isPaperOut() throws IOException, InterruptedException
		{
			getPrinterStatus();
			if(pHSPara.PaperOutFlag == 0x01)
				return true;
			else
				return false;
		}

		@Override
		public Boolean isPaperNearOut() throws IOException, InterruptedException
		{
			return false;
		}

		@Override
		public Boolean isHeadTooHot() throws IOException, InterruptedException
		{
			getPrinterStatus();
			if(pHSPara.OverTemperatureRange == 0x01)
				return true;
			else
				return false;
			
		}

		@Override
		public Boolean isHeadOpened() throws IOException, InterruptedException
		{
			getPrinterStatus();
			if(pHSPara.PrintHeadPutUp == 0x01)
				return true;
			else
				return false;			
		}

		@Override
		public Boolean isReceiveBufferFull() throws IOException, InterruptedException
		{
			getPrinterStatus();
			// not support
			if(pHSPara.BufferFull == 0x01)
				return true;
			else
				return false;
		}

		@Override
		public Boolean isRibbonOut() throws IOException, InterruptedException
		{
			getPrinterStatus();
			if(pHSPara.RibbonFlag == 0x01)
				return true;
			else
				return false;	
		}

		@Override
		public Boolean isRibbonNearOut()
		{
			return false;
		}

		@Override
		public Boolean isCutterError() throws IOException, InterruptedException
		{
			getPrinterStatus();
			if(pHSPara.CutterError == 0x01)
				return true;
			else
				return false;
				
		}

		/**
		 * Reports busy from bit 0x80 of status byte 0, which getPrinterStatus stores in
		 * NumberOfFormats.
		 */
		@Override
		public Boolean isPrinterBusy() throws IOException, InterruptedException
		{
			getPrinterStatus();
			if(pHSPara.NumberOfFormats != 0x00)
				return true;
			else
				return false;
		}

		@Override
		public Boolean hasOtherError() throws IOException, InterruptedException {
			return false;
		}
		
		@Override
		public Set<String> getFormatFileName() throws IOException, InterruptedException, BarFunctionNoSupportException 
		{
			throw new BarFunctionNoSupportException("Not Supported");
		}
		
		@Override
		public String getFormatFileContent(String name) throws IOException, InterruptedException, BarFunctionNoSupportException 
		{
			throw new BarFunctionNoSupportException("Not Supported");
		}

		/**
		 * Asks for the image list with STX WG. FileCmdExplain's result starts with CR LF, so the
		 * first element of the split is empty and the loop starts at index 1. Duplicate names
		 * collapse in the set.
		 */
		@Override
		public Set<String> getImageFileName() throws IOException, InterruptedException 
		{
			String cmd;
			String result;
			Set<String> set = new HashSet<String>();
			
			cmd = new String((new StringBuilder()).append(STX).append("WG\r\n").toString());
			result = FileCmdExplain(cmd);
			if(result == null)
				return set;

			String[] name = result.split("\r\n");
			for (int i = 1; i < name.length; i++) {
				set.add(name[i]);
			}

			return set;
		}

		/**
		 * Works like getImageFileName, but sends STX WF and trims surrounding spaces from each
		 * name.
		 */
		@Override
		public Set<String> getFontFileName() throws IOException, InterruptedException 
		{
			String result;
			Set<String> set = new HashSet<String>();
			
			result = FileCmdExplain(new String(new char[] { STX }) + "WF\r\n");
			if(result == null)
				return set;

			String[] name = result.split("\r\n");

			for (int i = 1, nLen = name.length; i < nLen; i++) {
				set.add(name[i].trim());
			}

			return set;
		}

		/**
		 * Sends STX WF and reads one reply ending in CR LF, returning null if nothing arrives.
		 * Each line containing RAM or FLASH is parsed from its second character up to the
		 * character before "bytes", so "X 5120 bytes ... RAM" gives " 5120", trimmed to 5120. A
		 * matching line without "bytes" throws StringIndexOutOfBoundsException, and a later line
		 * for the same module replaces the earlier value.
		 */
		@Override
		public Map<String, Integer> getRemainingMemory() throws IOException, InterruptedException, BarFunctionNoSupportException
		{
			Map<String, Integer> mapMemory = new HashMap<String, Integer>();
			
			mConnect.write(new String(new char[] { STX }) + "WF\r\n");
			StringBuffer sb = new StringBuffer();
			byte[] data = new byte[300];
			int cnt = 0;
			if ((cnt = mConnect.readDataToString(data, "\r\n")) > 0) {
				Thread.sleep(300);
				sb.append(new String(data).substring(0, cnt));
			}
			else
				return null;
			String[] moduleName = { "RAM", "FLASH" };
			String[] responseAry = sb.toString().split("\r\n");
			for (int i = 0; i < responseAry.length; i++) {
				for (int j = 0; j < 2; j++) {
					if (responseAry[i].indexOf(moduleName[j]) >= 0) {
						int index = responseAry[i].indexOf("bytes");
						String rmBytes = responseAry[i].substring(1,
								index - 1).trim();
						mapMemory.put(moduleName[j], new Integer(rmBytes));
					}
				}
			}
			
			return mapMemory;
		}

		/**
		 * Sends cmd and reads replies until a read gets nothing after the reply has begun, for up
		 * to 5 seconds. After a "MODULE: RAM" or "MODULE:
		 * FLASH" line, each following line is collected until an "AVAILABLE BYTES IN MODULE: "
		 * line closes the module. The result starts with CRLF and has CRLF after each name, and is
		 * never null.
		 */
		private String FileCmdExplain(String cmd) throws SocketTimeoutException, IOException, InterruptedException 
		{
			String str = new String();
			String strResult = "\r\n";
			byte[] data = new byte[2048];
			int currentLocation = 0;

			
			mConnect.write(cmd);
		
			// The 5 s deadline bounds the whole exchange. While nothing has arrived, empty reads
			// simply retry until the deadline passes, and the result is then the bare CR LF.
			long time = System.currentTimeMillis() + 5000;
			while (time >= System.currentTimeMillis()) {
				int len = mConnect.read(data);
				// A read that gets nothing once the reply has begun ends the listing.
				if (len <= 0) {
					if (str.length() > 0)
						break;
					continue;
				}
				String strTemp = new String(data, 0, len);
				str += strTemp;
				// The 100 ms pause after each chunk gives the printer time to send more, so a gap
				// shorter than that does not end the listing.
				SystemClock.sleep(100);
			}
			// Walks every newline. currentLocation 0 means outside a module listing and 1 means
			// inside one, where the line after each newline is appended with CR LF. So
			// "...\nA.BMP\r\nB.BMP\r\nAVAILABLE..." inside a module yields
			// "\r\nA.BMP\r\nB.BMP\r\n".
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) == '\n') {
					if (currentLocation == 0) {
						if (str.startsWith("MODULE: RAM\r\n", i + 1)) {
							currentLocation = 1;
						} else if (str.startsWith("MODULE: FLASH\r\n", i + 1)) {
							currentLocation = 1;
						}
					} else {
						if (str.startsWith("AVAILABLE BYTES IN MODULE: ",
								i + 1)) {
							// Jumping past the prefix keeps the scan from reading that line as a
							// name. The module is closed, and only a later MODULE line reopens
							// collection.
							i += "AVAILABLE BYTES IN MODULE: ".length();
							currentLocation = 0;
						} else {
							String[] strNum = str
									.substring(i + 1)
									.split(
											"\r\n");
							strResult += strNum[0] + "\r\n";
						}
					}
				}
			}
			if (str.startsWith("\r\n"))
				str = str.substring(1);

			if (str.endsWith("\r\n")) {
				str.substring(0, str.length() - 2 - 1);
			}
			return strResult;
		}

		/**
		 * Returns null when there is no reply. Otherwise it returns everything before the last ')'
		 * in the 64-byte buffer; a reply without ')' makes substring throw
		 * StringIndexOutOfBoundsException.
		 */
		@Override
		public String getPrinterName() throws IOException, InterruptedException {
			byte[] data = new byte[64];
			int length;
			String strPrinterName;
			
			mConnect.write((new StringBuilder(new String(new char[] { 0x1D, 0x49, (char)0x99 }))).append("\r\n").toString());			
			if((length = mConnect.readDataToString(data, "\r\n")) <= 0)
				return null;
			
			strPrinterName = new String(data);
			return strPrinterName.substring(0, strPrinterName.lastIndexOf(")"));
		}

		@Override
		public int getPrintSpeed() throws IOException, InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public int getPrintDensity() throws IOException, InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		/**
		 * Reads the Ke1D value through getEEPValue, and bit 6 decides the result: 0x0040 or 0x00C1
		 * give Continue, and 0x0001 gives NotContinue. Parse failures from getEEPValue propagate.
		 */
		@Override
		public PaperMode getPaperMode() throws IOException, InterruptedException, BarFunctionNoSupportException 
		{
			int mBpbfValue;	
			mBpbfValue = getEEPValue((new StringBuilder()).append(STX).append("Ke1D\r\n").toString());
			
			if((mBpbfValue & (int)BIT6) != 0)
				return PaperMode.Continue;
			else
				return PaperMode.NotContinue;
		}

		@Override
		public int getResolution() throws IOException, InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public SensorMode getSensorMode() throws IOException, InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		/**
		 * Returns the Ke38 value parsed as hex, so a reply ending in "0190" before CR LF gives
		 * 400.
		 */
		@Override
		public int getLabellength() throws IOException, InterruptedException,		
				BarFunctionNoSupportException {	
			return getEEPValue((new StringBuilder()).append(STX).append("Ke38\r\n").toString());
		}	
		
		@Override
		public String getSerialNumber() throws IOException, InterruptedException, BarFunctionNoSupportException {			
			throw new BarFunctionNoSupportException("Not Supported");
		}
		
		@Override
		public String getSDKVersion() {
			return new String("1.0");	
		}

		@Override
		public int getTearOffset() throws IOException, InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public PrintMode getPrintMode() throws IOException, InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public PrintMethod getPrintMethod() throws IOException, InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public int getPrintVerticalOffset() throws IOException, InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public int getprintHorizontalOffset() throws IOException, InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public PrinterDirection getPrintDirection() throws IOException, InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public int getPrinterStatus(byte[] status) throws IOException, InterruptedException {
			throw new IOException("Not Supported");
		}
		
	}
	
	/**
	 * Builds label content. Each drawing method checks its ranges first, then writes one command
	 * per column, adding mGap + mLabelWidth to x before every column after the first. With two
	 * columns, gap 16 and width 400, an element at x 10 is also drawn at x 426. Coordinates go out
	 * as four-digit decimals, with y before x.
	 */
	public class LabelEditBPLA implements ILabelEdit 
	{		
		/**
		 * Sends the total width, which covers all columns and gaps: two columns of 400 with a gap
		 * of 16 give (2-1)*16 + 2*400 = 816. Call setColumn first, because the total uses the
		 * current mColumn and mGap. The single label width is kept for the column offsets.
		 */
		@Override
		public void setLabelSize(int width, int height) throws IOException, InterruptedException {
			mConnect.write((new StringBuilder(new String(new char[] { STX }) )).append("N\r\n").toString());
			
			int wi = (mColumn - 1)*mGap + mColumn*width;			

			mConnect.write(String.format((new StringBuilder(new String(new char[] { STX }) ))
					.append("Kw%04d\r\n").append(new String(new char[] { STX, 'c' })).append("%04d\r\n")
					.append(new String(new char[] { STX }))
					.append("L\r\nA2\r\n")
					.toString(), wi, height));
			
			mLabelWidth = width;
		}
		
		/**
		 * Maps Rotation0 to Rotation270 onto 1 to 4; null or any other value falls back to 1.
		 */
		private int changneToBplaRotate(Rotation tmpRotation) {
			int rotaion = 1;

			if (tmpRotation == Rotation.Rotation0)
				rotaion = 1;
			else if (tmpRotation == Rotation.Rotation90)
				rotaion = 2;
			else if (tmpRotation == Rotation.Rotation180)
				rotaion = 3;
			else if (tmpRotation == Rotation.Rotation270)
				rotaion = 4;

			return rotaion;
		}

		/**
		 * Checks the font, text and ranges (x and y 0..9999, multipliers 1..8), then writes one
		 * text line per column. A one-character font is sent as its digit value, so rotation 0,
		 * font "2", 1x1, y 50, x 100 and "Hi" give "1211000000500100Hi". A non-digit character
		 * gives a value such as 17 that prints as two digits. A three-character font is sent after
		 * a 9 instead.
		 */
		@Override
		public void printText(int x, int y, String Font, String text,
				Rotation rotation, int horizontalMultiplication,
				int verticalMultiplication, int reverse)
				throws IllegalArgumentException, IOException,
				InterruptedException {	
			StringBuffer sb;
			if(Font == null)
				throw new IllegalArgumentException();
			
			if((Font.length() != 1) &&(Font.length() != 3))
				throw new IllegalArgumentException();

			if (text == null)
				throw new IllegalArgumentException();

			if((x < 0) || (x > 9999))
				throw new IllegalArgumentException();

			if((y < 0) || (y > 9999))
				throw new IllegalArgumentException();
			
			if((horizontalMultiplication < 1) || (horizontalMultiplication > 8))
				throw new IllegalArgumentException();
			
			if((verticalMultiplication < 1) || (verticalMultiplication > 8))
				throw new IllegalArgumentException();
			
			int newFont = changneToBplaRotate(rotation);

			/**
			 * 打印文本
			 * 
			 * {@linkplain InstructionType#BPLA}
			 */
			for(int i = 0; i < mColumn; i++) {
				if(i > 0) 
					x += (mGap + mLabelWidth);
				if(Font.length() == 1) {
					int nFonValue = Font.charAt(0) - '0';
					sb = new StringBuffer();
					sb.append(String.format("%d%d%d%d000%04d%04d%s%c%c", newFont, nFonValue,
							horizontalMultiplication, verticalMultiplication, y, x, text, CR, LF));
					mConnect.write(sb.toString());
				} else {
					sb = new StringBuffer();
					sb.append(String.format("%d9%d%d%s%04d%04d%s%c%c", newFont, horizontalMultiplication,
							verticalMultiplication, Font, y, x, text, CR, LF));
					mConnect.write(sb.toString());
				}
			}
		}
		
		/**
		 * Checks data and ranges (height 0..999, bar widths 1..22) and maps the type to a letter,
		 * with 'C' for types not listed. Per column it writes rotation, type, wide and narrow
		 * letters, a three-digit height, y, x and the data. Bar widths become one character: 1..9
		 * give '1'..'9', 10 gives 'B' and 22 gives 'N'. data is turned into text with the platform
		 * default charset.
		 */
		@Override
		public void printBarcode1D(int x, int y, BarCodeType barcodeName,
				Rotation rotation, byte[] data, int height,
				HRIPosition STDHRIPos, int narrowBar, int wideBar)
				throws IllegalArgumentException, IOException,
				InterruptedException, BarFunctionNoSupportException {
			char cBarcodeName, cNarrowBar, cwideBar;
			
			if(data == null || data.length == 0)
				throw new IllegalArgumentException();

			if((x < 0) || (x > 9999))
				throw new IllegalArgumentException();

			if((y < 0) || (y > 9999))
				throw new IllegalArgumentException();

			if((height < 0) || (height > 999))
				throw new IllegalArgumentException();

			if((narrowBar < 1) || narrowBar > 22)
				throw new IllegalArgumentException();

			if((wideBar < 1) || wideBar > 22)
				throw new IllegalArgumentException();
			 
			int newRotation = changneToBplaRotate(rotation);
			switch (barcodeName) 
			{
				case Code39:
					cBarcodeName = 'A';
				break;
	
				case UPCA:
					cBarcodeName = 'B';
				break;
				
				case CodeEAN13:
					cBarcodeName = 'F';
				break;
				
				case CodeEAN8:
					cBarcodeName = 'G';
				break;
				
				case Code128:
					cBarcodeName = 'E';
				break;
				
				case ITF25:
					cBarcodeName = 'D';
				break;
				
				case CODABAR:
					cBarcodeName = 'I';
				break;
				
				case Code93:
					cBarcodeName = 'O';
				break;
				
				default : cBarcodeName = 'C';
					
				break;	
			}

			if( narrowBar > 9)
				cNarrowBar = (char)(narrowBar - 9 + 'A');
			else
				cNarrowBar = (char)(narrowBar - 1 + '1');
			
			if( wideBar > 9)
				cwideBar = (char)(wideBar - 9 + 'A');
			else
				cwideBar = (char)(wideBar - 1 + '1');

			/**
			 * 打印条形码
			 * 
			 * {@linkplain InstructionType#BPLA}
			 */
			for(int i = 0; i < mColumn; i++) {
				if(i > 0)
					x += (mGap + mLabelWidth);
				mConnect.write(String.format("%d%c%c%c%03d%04d%04d%s%s%s",
						newRotation, cBarcodeName, cwideBar, cNarrowBar, height, y, x, new String(data), new String(new char[] { CR }), new String(new char[] { LF })));	
			}
		}
		
		/**
		 * The four-digit length field is the data length plus 3, which counts a one-character ECC
		 * level and the "A," placed before the data. So "12345" with "M" sends 0008 and then
		 * "MA,12345". unitWidth must be 1..10 and is sent as two digits.
		 */
		@Override
		public void printBarcodeQR(int x, int y, Rotation rotation,String data,
				String ECCLevel, int model, int unitWidth) 
						throws IllegalArgumentException, IOException,
						InterruptedException {
			
			if(data == null || data.length() < 1 )
				throw new IllegalArgumentException();

			if((x < 0) || (x > 9999))
				throw new IllegalArgumentException();

			if((y < 0) || (y > 9999))
				throw new IllegalArgumentException();	

			if((unitWidth < 1) || (unitWidth > 10))
				throw new IllegalArgumentException();

			/**
			 * 打印二维码
			 * 
			 * {@linkplain InstructionType#BPLA}
			 */
			for(int i = 0; i < mColumn; i++) {
				if(i > 0)
					x += (mGap + mLabelWidth);
				String cmd = String.format("1v00000%04d%04d%02d%d%d%04d%sA,%s%s%s", y, x, unitWidth, 2, 0, (data.length() + 3), ECCLevel, data, new String(new char[] { CR }), new String(new char[] { LF }));	
				
				mConnect.write(cmd);				
			}
		}
		
		/**
		 * errorLevel 1..8 is sent as 0..7, and rows (0 or 3..90) and proportionalRowHeight (0..30)
		 * are each sent as two digits. With errorLevel 3, rows 0 and height 10, the tail is
		 * "F2000010" followed by the data. Bar widths are mapped as in printBarcode1D.
		 */
		@Override
		public void printBarcodePDF417(int x, int y, Rotation rotation, String data, int errorLevel, int narrowBar, int wideBar, int rows, int proportionalRowHeight)
				throws IllegalArgumentException, IOException,
				InterruptedException {
			char cnarrowBar,cwideBar;
			
			if(data == null || data.length() <= 0)
				throw new IllegalArgumentException();
			
			if((x < 0) || (x > 9999))
				throw new IllegalArgumentException();
			
			if((y < 0) || (y > 9999))
				throw new IllegalArgumentException();

			if((narrowBar < 1) || (narrowBar > 22))
				throw new IllegalArgumentException();
			
			if((wideBar < 1) || (wideBar > 22))
				throw new IllegalArgumentException();
			
			if((proportionalRowHeight < 0) || (proportionalRowHeight > 30))
				throw new IllegalArgumentException();
			
			if((errorLevel < 1) || (errorLevel > 8))
				throw new IllegalArgumentException();
			
			if(((rows < 3) || (rows > 90)) && (rows != 0))
				throw new IllegalArgumentException();
			
			int newRotation;
			newRotation = changneToBplaRotate(rotation);
			if( narrowBar > 9)
				cnarrowBar = (char)(narrowBar - 9 + 'A');
			else
				cnarrowBar = (char)(narrowBar - 1 + '1');
			
			if( wideBar > 9)
				cwideBar = (char)(wideBar - 9 + 'A');
			else
				cwideBar = (char)(wideBar - 1 + '1');
			
			/**
			 * 打印PDF417二维码
			 * 
			 * {@linkplain InstructionType#BPLA}
			 */
			for(int i = 0; i < mColumn; i++) {
				if(i > 0)
					x += (mGap + mLabelWidth);
				String cmd =String.format("%dz%c%c000%04d%04dF%d%d%d%02d%02d%s\r\n", newRotation, cnarrowBar, cwideBar, y, x, errorLevel - 1, 0, 0, rows, proportionalRowHeight, data);
				mConnect.write(cmd);
			}
		}
		
		/**
		 * Data must be 1..84 characters, and null data throws NullPointerException from length().
		 * Each column gets a fixed 1u header with y and x.
		 */
		@Override
		public void printBarcodeMaxiCode(int x, int y,String data, int enhancedModel) 
						throws IllegalArgumentException, IOException,
						InterruptedException, BarFunctionNoSupportException {
			
			if(data.length() <= 0 || data.length() > 84)
				throw new IllegalArgumentException();
			
			if((x < 0) || (x > 9999))
				throw new IllegalArgumentException();
			
			if((y < 0) || (y > 9999))
				throw new IllegalArgumentException();

			/**
			 * 打印MAXI二维码
			 * 
			 * {@linkplain InstructionType#BPLA}
			 */
			for(int i = 0; i < mColumn; i++) {
				if(i > 0) 
					x += (mGap + mLabelWidth);
			
				mConnect.write(String.format("1u00000%04d%04d%s%c%c",y, x, data, CR, LF));
			}
		}

		/**
		 * model must be 1..10 and is sent as two digits, followed by the fixed 1 and 0 and a
		 * four-digit data length. Null data throws NullPointerException.
		 */
		@Override
		public void printBarcodeDataMatrix(int x, int y, Rotation rotation, String data, int height, int swidth, int model)
				throws IllegalArgumentException, IOException,
				InterruptedException, BarFunctionNoSupportException {
			
			if(data.length() < 1)
				throw new IllegalArgumentException();
			
			if((x < 0) || (x > 9999))
				throw new IllegalArgumentException();
			
			if((y < 0) || (y > 9999))
				throw new IllegalArgumentException();	

			if((model < 1) || (model > 10))
				throw new IllegalArgumentException();			

			
			/**
			 * 打印Datamatrix二维码
			 * 
			 * {@linkplain InstructionType#BPLA}
			 */
			for(int i = 0; i < mColumn; i++) {
				if(i > 0) 
					x += (mGap + mLabelWidth);
				mConnect.write(String.format("1w00000%04d%04d%02d%d%d%04d%s%c%c",y, x, model, 1, 0, data.length(), data, CR, LF));	
					
				}
			}

		/**
		 * Prints an image already stored under imageName, with fixed multipliers of 1 and 1; a
		 * null or empty name throws.
		 */
		@Override
		public void printStoredImage(int x, int y, String imageName) 
										 throws IllegalArgumentException, IOException,
														InterruptedException {
			if(imageName == null || imageName.length() == 0)
				throw new IllegalArgumentException();
			
			if((x < 0)||(x > 9999))
				throw new IllegalArgumentException();
			
			if((y < 0)||(y > 9999))
				throw new IllegalArgumentException();

			/**
			 * 打印位图
			 * 
			 * {@linkplain InstructionType#BPLA}
			 */
			for(int i = 0; i < mColumn; i++) {
				if(i > 0) 
					x += (mGap + mLabelWidth);
				mConnect.write(String.format("1Y%d%d000%04d%04d%s%c%c",1, 1, y, x, imageName, CR, LF));
			}
		}
		
		/**
		 * Decodes the file with BitmapFactory and closes the stream even if decoding throws. An
		 * undecodable file gives null, which raises IllegalArgumentException.
		 */
		@Override
		public void printImage(int x, int y, String fileName)
				throws FileNotFoundException, IOException,
				InterruptedException {
			
			FileInputStream in = new FileInputStream(fileName);
			Bitmap bM;
			try {
				bM = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			
			if(bM == null)
				throw new IllegalArgumentException();
			printImage(x, y, bM);
		}
		
		/**
		 * Converts the bitmap to a padded 1-bit raster and sends it inside an SOH D ... STX H
		 * pair, with one block per column. x and y are not range-checked here.
		 */
		@Override
		public void printImage(int x, int y, Bitmap image)
				throws IllegalArgumentException, IOException,
				InterruptedException {
			byte[] data;
			int retlen;
			int width, height;
			
			if(image == null)
				throw new IllegalArgumentException();
			
			width = image.getWidth();
			height = image.getHeight();
			// Rows are padded to whole 32-bit words: width 100 rounds to 128 bits, which is 16
			// bytes per row, so a 100x300 image needs 4800 bytes.
			int width_byte_num = (((width) + (32) - 1) / (32))*32 / 8;
			data = new byte[height * width_byte_num]; 
			
			Arrays.fill(data, (byte)0);
			GRFCompress graphicsTool = new GRFCompress();
			// GRFCompress fills data from the bitmap; a negative return rejects the image.
			if((retlen = graphicsTool.ImageFormatConvert(image, data)) < 0)
				throw new IllegalArgumentException();

			// The XOR keeps only the low 8 bits, so every pixel bit is inverted before the padding
			// is cleared.
			for(int i = 0; i < data.length; i++)
				data[i] = (byte)(data[i] ^ 0xFFFFFFFF);

			byte bitMask[] = {
					(byte)0x80,
					(byte)0x40,
					(byte)0x20,
					(byte)0x10,
					(byte)0x08,
					(byte)0x04,
					(byte)0x02,
					(byte)0x01
				};

			int bt;
			for(int i = 0; i < height; i++)
			{
				// Clears the padding bits from width up to the row end, most significant bit
				// first. For width 100, bit 100 is byte 12 with mask 0x08, and bits through 127
				// follow, so the padding is sent as 0 after the inversion.
				for(int j = width; j < width_byte_num*8; j++)
				{
					bt = (j&7);
					data[i*width_byte_num + j/8] = (byte)(data[i*width_byte_num + j/8] & ~bitMask[bt]);
				}   		
			}

			// Swaps row i with row height-1-i, so the last bitmap row is sent first; for an odd
			// height the middle row stays in place.
			for(int i = 0; i < (int)(height/2); i++)
			{
				byte[] buffer = new byte[width_byte_num];
				int destIndex = (height - i -1)*width_byte_num;
				System.arraycopy(data, destIndex, buffer, 0, buffer.length);
				System.arraycopy(data, i*width_byte_num, data, destIndex, buffer.length);
				System.arraycopy(buffer,0, data, i*width_byte_num, buffer.length);
			}

			Thread.sleep(50);
			// SOH followed by 0x44 ('D') opens the block. It is matched by STX 0x48 ('H') after
			// all columns, the same pair that the download methods use.
			mConnect.write(String.format("%s%s\r\n", SOH, (char)0x44));
			
			/**
			 * 打印位图
			 * 
			 * {@linkplain InstructionType#BPLA}
			 */
			for(int i = 0; i < mColumn; i++) {
				if(i > 0)
					x += (mGap + mLabelWidth);
				// Each column block is a 1Y11001 header with y and x ended by CR, then width in
				// bits and height as 16-bit little-endian values, the raster and CR LF. For 128 by
				// 300 the four bytes are 0x80 0x00 0x2C 0x01.
				mConnect.write(String.format("1Y11001%04d%04d%s",y, x, CR));
				
				byte[] paramData = new byte[4];
				paramData[0] = (byte)((width_byte_num*8)%256);
				paramData[1] = (byte)((width_byte_num*8)/256);
				paramData[2] = (byte)(height%256);
				paramData[3] = (byte)(height/256);
				
				mConnect.write(paramData);
				mConnect.write(data);
				mConnect.write("\r\n");	
				
			}

			mConnect.write(String.format("%s%s\r\n", STX, (char)0x48));
		}

		/**
		 * All five values must be 0..9999. The command carries width and height after 'b', and
		 * then lineWidth written twice.
		 */
		@Override
		public void printRectangle(int x, int y, int width, int height, int lineWidth) 
								throws IOException, InterruptedException {
			if((x < 0) || (x > 9999))
				throw new IllegalArgumentException();
			if((y < 0) || (y > 9999))
				throw new IllegalArgumentException();
			if((width < 0) || (width > 9999))
				throw new IllegalArgumentException();
			if((height < 0) || (height > 9999))
				throw new IllegalArgumentException();
			if((lineWidth < 0) || (lineWidth > 9999))
				throw new IllegalArgumentException();
			/**
			 *打印矩形
			 * 
			 * {@linkplain InstructionType#BPLA}
			 */
			for(int i = 0; i < mColumn; i++) {
				if(i > 0) 
					x += (mGap + mLabelWidth);
				mConnect.write(String.format("1X11000%04d%04db%04d%04d%04d%04d%c%c",y, x, width, height, lineWidth, lineWidth, CR, LF));
				}
			}
		
		/**
		 * Draws the three sides with printLine. Each side is therefore repeated per column and
		 * ordered left to right on its own.
		 */
		@Override
		public void printTriangle(int startx, int starty, int secondx, int secondy, 
								  int thirdx, int thirdy, int lineWidth) 
										  throws IOException, InterruptedException {
			printLine(startx, starty, secondx, secondy, lineWidth);
			printLine(startx, starty, thirdx, thirdy, lineWidth);
			printLine(secondx, secondy, thirdx, thirdy, lineWidth);
		}

		@Override
		public void printEllipse(int x, int y, int diameterX, int diameterY, int ellipseLineWidth) 
									throws IOException, InterruptedException,
									BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		/**
		 * Swaps the endpoints so that startx <= endx; there are no range checks. lineWidth goes
		 * out as three digits, and the start point is repeated after the end point. A line from
		 * (10,20) to (110,20) with width 2 gives "1X11002" "0020" "0010" "P001" "0001" "0020"
		 * "0110" "0020" "0010".
		 */
		@Override
		public void printLine(int startx, int starty, int endx, int endy, int lineWidth) 
								throws IOException, InterruptedException {
			int swapt1, swapt2;
			String LineCmd;
			
			if(startx > endx)
			{
				swapt1 = endx;
				swapt2 = endy;
				endx = startx;
				endy = starty;
				startx = swapt1;
				starty = swapt2;
			}

			/**
			 * 打印直线
			 * 
			 * {@linkplain InstructionType#BPLA}
			 */
			for(int i = 0; i < mColumn; i++) {
				if(i > 0) {
					startx += (mGap + mLabelWidth);
					endx += (mGap + mLabelWidth);
				}
				LineCmd = String.format("1X11%03d%04d%04dP001%04d%04d%04d%04d%04d%c%c", lineWidth, starty, startx, 1, endy, endx, starty, startx, CR, LF);
				mConnect.write(LineCmd);	
			}
		}

		/**
		 * Stores both values without checks. They affect the next setLabelSize total width and
		 * every drawing call that follows.
		 */
		@Override
		public void setColumn(int column, int columnSpace) throws IOException {
			mColumn = column;
			mGap = columnSpace;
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
		public void setMeasuringUnit(PrnUnit measuringUnit) throws IOException {
			mUnit = measuringUnit;
		}
		
		@Override
		public void clearPrintBuffer() throws IOException, InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
			
		}
	
		@Override
		public void selectPrinterCodepage(int codepage) throws IOException, InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
			
		}

		/**
		 * Returns CEC_INVALID_PARAMETER and writes nothing for a null or empty name, a size
		 * outside -999..999, or a name whose length is not 1 or 3. Otherwise it sends #A and then
		 * #B with an explicit sign: "3" with -12 gives "#A0003" and "#B-012", and "ABC" gives
		 * "#A9ABC".
		 */
		@Override
		public int setEnglishFont(String fontName, int fontSize)
				throws IOException, InterruptedException,
				BarFunctionNoSupportException {
			int state = CommandErrorCode.CEC_SUCCESS.getCommandErrorCode();
			int len = (fontName == null) ? 0 : fontName.length();
			
			if(TextUtils.isEmpty(fontName) || fontSize < -999 || fontSize > 999) {
				return CommandErrorCode.CEC_INVALID_PARAMETER.getCommandErrorCode();
			} else {
				 if(len == 1 || len == 3)
				 {
					 
					if (len == 1) {
						int a = fontName.charAt(0)-'0';
					mConnect.write(String.format("#A000%01d%c%c",
							a,CR,LF));
					}else{
						mConnect.write(String.format("#A9%s%c%c",fontName,CR,LF));
					}
					
		    		if (fontSize<0) {
		    			mConnect.write(String.format("#B-%03d%c%c",-fontSize,CR,LF));
					}else{
						mConnect.write(String.format("#B+%03d%c%c",fontSize,CR,LF));

					}
				 }else{
					 return CommandErrorCode.CEC_INVALID_PARAMETER.getCommandErrorCode();
				 }
			}
			return state;
		}

		/**
		 * Text areas, watermarks, line-wrapped text, 1D barcode areas and dotted lines report "Not
		 * Supported" through IllegalArgumentException, while setBplzReverseArea uses IOException.
		 */
		@Override
		public void textMulti(int x, int y, String text, int width, int height,
				boolean bold, boolean anti_white, int extra_param)
				throws IllegalArgumentException, IOException,
				InterruptedException {
			throw new IllegalArgumentException("Not Supported");
		}

		@Override
		public void printWaterMark(int x, int y, String fontSKU,
				int fontSize, String text, int rotation, int rowSpace,
				int extra_param) throws IllegalArgumentException, IOException,
				InterruptedException {
			throw new IllegalArgumentException("Not Supported");
		}

		@Override
		public void textMulti(int x, int y, String text, int width, int height,
				int font, boolean bold, boolean anti_white, int extra_param)
				throws IllegalArgumentException, IOException,
				InterruptedException {
			throw new IllegalArgumentException("Not Supported");
		}

		@Override
		public void setTextArea(int x, int y, int width, int height,
				Area img_layout, int img_param, String cmd_s, int cmd_width,
				int extra_param) throws IOException, InterruptedException {
			throw new IllegalArgumentException("Not Supported");
		}

		@Override
		public void setMultiArea(int x, int y, int width, int height,
				Area img_layout, String text, int textOrientation,
				int lineSpaces, int letterMaxWidth, boolean bold,
				boolean antiWhite, int alignment)
				throws IllegalArgumentException, IOException,
				InterruptedException {
			throw new IllegalArgumentException("Not Supported");
		}

		@Override
		public void setBarcode1DArea(int x, int y, int width, int height,
				Area img_layout, BarCodeType barCodeType, Rotation rotation,
				String barCodeContent, int barWidth, HRIPosition hriPosition,
				int maxWidth, int alignment) throws IllegalArgumentException,
				IOException, InterruptedException, BarFunctionNoSupportException {
			throw new IllegalArgumentException("Not Supported");
		}

		@Override
		public void printTextLineWrap(int x, int y, String text, int font,
				int size, int LineWidth, boolean Mode, boolean AntiWhite,
				int extra_param) throws IllegalArgumentException, IOException,
				InterruptedException {
			throw new IllegalArgumentException("Not Supported");
		}

		@Override
		public void printTextAreaAlign(int x, int y, int width, int height,
				Area img_layout, String text, int textOrientation,
				int lineSpaces, int letterMaxWidth, boolean bold,
				boolean antiWhite, int alignment, boolean multi_element)
				throws IllegalArgumentException, IOException,
				InterruptedException, BarFunctionNoSupportException {
			throw new IllegalArgumentException("Not Supported");
		}

		@Override
		public void setBplzReverseArea(int x, int y, int width, int height)
				throws IllegalArgumentException, IOException,
				InterruptedException {
			throw new IOException("Not Supported");
		}

		@Override
		public void printBarcode1DAreaAlign(int x, int y, int width, int height, 
											Area img_layout, BarCodeType barCodeType, 
											Rotation rotation, String barCodeContent, 
											int barWidth, HRIPosition hriPosition, 
											int maxWidth, int alignment, boolean multi_element) throws IllegalArgumentException, IOException, InterruptedException, BarFunctionNoSupportException {
			throw new IllegalArgumentException("Not Supported");
		}

		@Override
		public void printDottedLine(int startX, int startY, int endX, int endY,
				int lineWidth) throws IOException, InterruptedException {
			throw new IllegalArgumentException("Not Supported");
		}

		@Override
		public void printText(int x, int y, String Font, String text,
				Rotation rotation, int horizontalMultiplication,
				int verticalMultiplication, int proportional, int reverse)
				throws IllegalArgumentException, IOException,
				InterruptedException {
		}
	}
}
