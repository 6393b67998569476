/*
 * Drives a label printer over a DeviceConnect by formatting caret- and tilde-prefixed command
 * strings and parsing the text the printer sends back. The outer class holds the connection, the
 * column layout (count, gap, single label width) and a cache of the last status reply, and its six
 * inner classes all share that state. A label is built in order: setColumn first, then
 * setLabelSize, which opens a ^XA block and records the width the drawing methods use to repeat
 * each field across columns, then the drawing calls, then print, whose ^PQ...^XZ closes the block.
 * The query class writes a request, reads one reply or reads up to a terminator, and parses it by
 * fixed positions or split fields.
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
import com.ralvedex.sdk.imageproc.DataProcess;
import com.ralvedex.sdk.imageproc.GRFCompress;
import com.ralvedex.sdk.unit.PrnUnit;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The class of implementation of BPLZ.
 * 
 *
 */
class CommondMethedBPLZ
{
    /**
     * NMINUS_ONE and NMINUS_TWO are the failure codes returned by the count and status readers.
     * The NN_ constants are the small integers used here as array indexes, substring bounds,
     * lengths and shift amounts.
     */
    public static final int NMINUS_ONE = -1;
    public static final int NMINUS_TWO = -2;
    /**
     * Sizes the 256-byte receive buffers used by the count readers and both getPrinterStatus
     * methods.
     */
    public static final int NN_BYTELEN = 256;
    public static final int NN_DPI = 203;
    public static final int NN_FIFTEEN = 15;
    public static final int NN_FIVE = 5;
    public static final int NN_FORN = 4;
    public static final int NN_FORNTEEN = 14;
    public static final int NN_ONE = 1;
    public static final int NN_SEVENTEEN = 17;
    public static final int NN_SIXTEEN = 16;
    public static final int NN_THREE = 3;
    public static final int NN_TWO = 2;
    public static final int NN_ZERO = 0;
    public static final String NOT_SUPPORT = "No Support";
    /**
     * START_COMMAND holds the same text that startCountAutoReturn writes as a literal;
     * STOP_COMMAND is what stopCount sends.
     */
    public static final String START_COMMAND = "~wn25@printpcs,s,a\r\n";
    public static final String STOP_COMMAND = "~wn25@printpcs,t\r\n";
    public static final String STR_COM = "BPLZ";
    public static final String STR_VER = "V1.0.4.3";

    /**
     * Set once by the constructor and used by every inner class for all writes and reads, so all
     * of them talk to the same device.
     */
    private DeviceConnect mConnect = null; 
    
    private int mDPI = NN_DPI;
    
    private PrnUnit mUnit = PrnUnit.Dot; 
    
    /**
     * Number of labels across the media. Each column-repeating draw loop runs this many times, so
     * the default 1 draws once at the given offset and 0 draws nothing.
     */
    private int mColumn = 1;

    /**
     * Space between adjacent columns; added to mLabelWidth to step each later column's left edge.
     * Also part of the total width that setLabelSize sends.
     */
    private int mGap = 0; 
    
    /**
     * Width of one label, recorded by setLabelSize. It stays 0 until that call, so later columns
     * would then be shifted by the gap alone.
     */
    private int mLabelWidth = 0; 

    /**
     * Status cache filled only by the no-argument getPrinterStatus. The is* query methods read its
     * fields, and some of them answer from it without asking the printer again, so its values can
     * be older than the printer's state.
     */
    private BarPrintQuery pHSPara = new BarPrintQuery();
    
    /**
     * construction.
     * 
     * @param connect
     *                The instance of DeviceConnect.
     */
    private CommondMethedBPLZ( DeviceConnect connect ) {
        mConnect = connect;
    }
    
    @Override
    public String toString() {
        // Returns a new String equal to STR_COM, so each call gives "BPLZ" as a distinct object.
        return new String( STR_COM );
    }
    
    /**
     * We can get the instance of CommondMethedBPLZ by calling this builder method.
     * 
     * @param connect
     *                The instance of DeviceConnect.
     */
    public static CommondMethedBPLZ builder(DeviceConnect connect) {
        // The constructor is private, so this factory is the only way to obtain an instance; the
        // inner classes are then created against that instance and share its fields.
        return new CommondMethedBPLZ( connect );
    }
    
    /**
     * Reads one stored setting: after readCleanBuffer, writes the command and a line break, reads
     * up to "\r\n", and parses four characters as hexadecimal. A read of zero or fewer bytes
     * throws IllegalArgumentException; non-hex characters make Integer.valueOf throw
     * NumberFormatException. The getters in LabelQueryBPLZ build on this.
     */
    protected int getEEPValue( String command )throws IOException, InterruptedException
    {
    	
    	mConnect.readCleanBuffer();
    	
    	mConnect.write(command);
    	// The command and its line break go out as two separate writes.
    	mConnect.write("\r\n");
    	
    	byte[] tmpdata = new byte[1024];
    	
    	int num = mConnect.readDataToString(tmpdata, "\r\n");
    	if(num <= 0) throw new IllegalArgumentException();
    	
    	// With more than six bytes read, the four characters start six before the end; for example
    	// num 12 copies bytes 6 to 9. Shorter replies take the first four bytes, which may include
    	// zero padding from the buffer.
    	byte[] magicBytes = new byte[4];
    	if(num > 6)
    		System.arraycopy(tmpdata, num - 6, magicBytes, 0, 4);
    	else
    		System.arraycopy(tmpdata, 0, magicBytes, 0, 4);
    	
    	// The four characters are parsed in base 16, so "00C8" gives 200 and "FFFF" gives 65535;
    	// the result is never negative.
    	return Integer.valueOf( new String(magicBytes), 16 );
    }
    
    /**
     * Renders each byte as two lowercase hex digits, so {0x0A, (byte)0xFF} becomes "0aff". A null
     * or empty array returns null rather than an empty string.
     */
    public String bytesToHexString(byte[] bytes)   
    {  
      String str="";  
      if(bytes==null||bytes.length<=0)  
      {  
          return null;  
      }  
      for(int i=0;i<bytes.length;i++)  
      {  
        // Masking with 0xFF turns a signed byte such as -1 into 255, so toHexString yields "ff"
        // instead of "ffffffff".
        int v=bytes[i]&0xFF;  
        String hv=Integer.toHexString(v);  
        // Values below 16 get a leading zero (0x0A gives "0a"), keeping exactly two characters per
        // byte.
        if(hv.length()<2)  
        {  
            str+=0;  
        }  
        str+=hv;  
      }  
      return str;  
    }  

	/**
	 * Printer settings. Each method sends its command straight away, most of them wrapped in their
	 * own ^XA...^XZ block, and none reads a reply.
	 */
	public class LabelConfigBPLZ implements ILabelConfig {

		@Override
		public void restoreDefaults() throws IOException, InterruptedException {
			// String.format with no arguments returns the literal unchanged; the same holds for
			// formatFlash.
			mConnect.write(String.format("^XA^JUF^XZ\r\n"));
		}

		@Override
		public void deleteFile(String deleteFile) throws IllegalArgumentException, IOException, InterruptedException,
				BarFunctionNoSupportException {
			// Only null is rejected; the name is inserted into ^ID exactly as given.
			if (null == deleteFile)
				throw new IllegalArgumentException();

			mConnect.write(String.format("^XA^ID%s^XZ\r\n",deleteFile));
		}

		@Override
		public void formatFlash() throws IOException, InterruptedException {
			mConnect.write(String.format("^XA^JBE^XZ\r\n"));
		}

		@Override
		public void setClock(Calendar calendar) throws IOException, InterruptedException {
			// Calendar.MONTH counts from 0, so 1 is added to send months 1 to 12. The fields go
			// out as month, day, year, 24-hour hour, minute, second.
			mConnect.write(String.format("^XA^ST%d,%d,%d,%d,%d,%d^XZ\r\n",
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND)));
		}

		@Override
		public void setPrintSpeed(int printSpeed) throws IOException, InterruptedException { 

			// Values of 0 or below are raised to 1; no upper limit is applied here.
			if (printSpeed < 1){
			    printSpeed = 1;
            }
			mConnect.write(String.format("^XA^PR%d^XZ",printSpeed));
		}

		@Override
		public void setPrintDensity(int printDensity) throws IOException, InterruptedException {

			// Values above 30 are capped at 30; negative values are sent unchanged. ~SD is written
			// on its own, outside any ^XA block.
			if (printDensity > 30){
				printDensity = 30;
            }

			mConnect.write(String.format("~SD%d\r\n",printDensity));
		}

		@Override
		public void setPaperMode(PaperMode paperMode) throws IOException,
				InterruptedException {

            // Any mode other than WebSensing or Continue, including null, is sent as 'M'. ^JSA is
            // written ahead of ^MN in the same block.
            char paper = 'M';

			if( paperMode == PaperMode.WebSensing ){
				paper = 'W';
			}
			else if( paperMode == PaperMode.Continue ){
				paper = 'N';
			}

			mConnect.write( String.format( "^XA^JSA^MN%c^XZ\r\n", paper ) );
		}

		@Override
		public void setLabelOffset(int offsetLeft, int offsetTop) throws IOException,
				InterruptedException {
            // The left offset is negated before sending, so offsetLeft 8 produces ^LS-8, while the
            // top offset is sent as given.
            mConnect.write(String.format("^XA^LS%d^LT%d^XZ\r\n",-offsetLeft,offsetTop));
		}

        @Override
        public void setPrintMode(PrintMode priPrint, PrintMethod transMode)
            throws IOException, InterruptedException {
            // One ^XA...^XZ block is built across two writes: the first opens it with ^MM, the
            // second adds ^MT and closes it. A mode or method that matches no branch leaves its
            // string null, which String.format prints as the text "null".
            String priPrintStr = null;
            String scanPrint = null;

            if (priPrint == PrintMode.TearOff) {
                priPrintStr = new String("T");
            }
            else if (priPrint == PrintMode.PeelOff) {
                priPrintStr = new String("P");
            }
            else if (priPrint == PrintMode.Rewind) {
                priPrintStr = new String("R");
            }
            else if (priPrint == PrintMode.Cutter) {
                priPrintStr = new String("C");
            }
            mConnect.write(String.format("^XA^MM%s", priPrintStr));

            if (transMode == PrintMethod.DirectThermal) {
                scanPrint = new String("D");
            }
            else if (transMode == PrintMethod.ThermalTransfer) {
                scanPrint = new String("T");
            }
            mConnect.write(String.format("^MT%s^XZ\r\n", scanPrint));
        }

		/**
		 * This overload and the next one always throw BarFunctionNoSupportException and send
		 * nothing.
		 */
		@Override
		public void setPrintMode(PrintMode priPrint, PaperMode ejectMode,
				PrintMethod transMode) throws IOException, InterruptedException,
				BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException(NOT_SUPPORT);
		}

		@Override
		public void setPrintMode(PrintMode priPrint, PrintMethod transMode,
				int cutEveryPrintNum) throws IOException, InterruptedException,
				BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException(NOT_SUPPORT);
		}

		@Override
		public void setReference(int offsetLeft, int offsetTop) throws IOException,
				InterruptedException {
            // Both offsets are sent unchanged, with no sign flip, unlike setLabelOffset.
            mConnect.write(String.format("^XA^LH%d,%d^XZ\r\n", offsetLeft, offsetTop));
		}

		@Override
		public void setPrintDirection(PrinterDirection printRoate) throws IOException, InterruptedException {

			// Only Normal and Rotation180 are accepted; any other direction, including null,
			// throws IllegalArgumentException before anything is written.
			if (printRoate == PrinterDirection.Normal){
                mConnect.write(String.format("^XA^PON^XZ\r\n"));
            }else if (printRoate == PrinterDirection.Rotation180){
                mConnect.write(String.format("^XA^POI^XZ\r\n"));
            }else {
			    throw new IllegalArgumentException();
            }
		}
	}

	/**
	 * Print control. Most methods send one short tilde command at once, and the count methods
	 * write a request and then parse the printer's reply.
	 */
	public class LabelControlBPLZ implements ILabelControl {

		@Override
		public void print( int printNum, int copiesPrintNum)
				throws IllegalArgumentException, IOException,
				InterruptedException {

			// Negative counts are rejected; zero passes. The ^XZ here closes the block opened by
			// setLabelSize, so print(3, 2) sends "^PQ3,,2^XZ".
			if (printNum < 0)
				throw new IllegalArgumentException();
			if (copiesPrintNum < 0)
				throw new IllegalArgumentException();
			mConnect.write(String.format("^PQ%d,,%d^XZ\r\n", printNum,
					copiesPrintNum));
		}

		@Override
		public void cancelPrint() throws IllegalArgumentException, IOException,
				InterruptedException {
			// These single tilde commands are sent outside any ^XA block and with no line break.
			mConnect.write(new String("~JA"));
		}

		@Override
		public void StopPrint() throws IllegalArgumentException, IOException,
				InterruptedException {
			mConnect.write(new String("~PP"));
		}

		@Override
		public void ContinuePrint() throws IllegalArgumentException,
				IOException, InterruptedException {
			mConnect.write(new String("~PS"));
		}

		@Override
		public void feedLabel() throws IOException, InterruptedException {
			mConnect.write(new String("~PH"));
		}

		@Override
		public void cut() throws IOException, InterruptedException {
			mConnect.write(new String("^XA^CN0^XZ\r\n"));
		}

		@Override
		public void calibrate() throws IOException, InterruptedException {
			mConnect.write(new String("~JC"));
		}

		@Override
		public void reboot() throws IOException, InterruptedException {
			mConnect.write(new String("~JR"));
		}

		@Override
		public void printSelfCheckingPaper() throws IOException,
				InterruptedException {
			// This method and PrintConfiguration send the same ~WC command.
			mConnect.write(new String("~WC"));
		}

		@Override
		public void PrintConfiguration() throws IOException, InterruptedException {
			mConnect.write(new String("~WC"));
		}

		@Override
		public void selfCheck() throws IOException,
				BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException(NOT_SUPPORT);
		}

		@Override
		public void startCount() throws IOException,
				BarFunctionNoSupportException, InterruptedException {
			// startCount and startCountAutoReturn differ only by the trailing ",a"; stopCount
			// sends the ",t" form.
			mConnect.write(new String("~wn25@printpcs,s\r\n"));
		}

		@Override
		public void startCountAutoReturn() throws IOException,
				BarFunctionNoSupportException, InterruptedException {
			mConnect.write(new String("~wn25@printpcs,s,a\r\n"));
		}

		

		/**
		 * Asks for the count, waits, then parses one read of up to 256 bytes. It returns 0 for a
		 * reply starting "Not", the one- or two-digit number for a reply starting "Pri", and -1
		 * for no reply or any other shape.
		 */
		@Override
		public int readCurrentCount() throws IOException,
				BarFunctionNoSupportException, InterruptedException {

            mConnect.write(new String("~wn25@printpcs,r\r\n"));
            // The 500 ms pause gives the reply time to arrive before the single read; only what
            // that one read returns is parsed.
            Thread.sleep(500);
            byte[] tmpdata = new byte[NN_BYTELEN];
            if (mConnect.read(tmpdata) <= 0) {

                return NMINUS_ONE;
            }
            if ((tmpdata[NN_ZERO] == 'N') && (tmpdata[NN_ONE] == 'o') && (tmpdata[NN_TWO] == 't')) {

                return NN_ZERO;
            }else if ((tmpdata[NN_ZERO] == 'P') && (tmpdata[NN_ONE] == 'r') && (tmpdata[NN_TWO] == 'i')) {

                // The digits sit at index 12. A carriage return at 13 means one digit ('4' gives
                // 4); one at 14 means two digits ('1','5' gives 15). Longer numbers fall through
                // to -1.
                if (tmpdata[13] == 0x0D) {

                    int number = (tmpdata[12] - '0');
                    return number;  // one digit number
                }else if (tmpdata[14] == 0x0D) {

                    int number = ((tmpdata[12] - '0')*10 + (tmpdata[13] - '0'));
                    return number;  // two digit number
                }
            }
            
            return NMINUS_ONE;
        }

		@Override
		public void stopCount() throws IOException,
				BarFunctionNoSupportException, InterruptedException {
			mConnect.write(new String(STOP_COMMAND));
		}
		
		/**
		 * Waits for a fixed 21-byte frame and splits its text into four values. Returns -2 if an
		 * output array is too small, -1 if no valid frame arrives in time, and 0 once a frame is
		 * accepted.
		 */
		@Override
		public int readCurrentCount(int[] pSnState, int[] pStatTime,
				byte[] pStatus) throws IllegalArgumentException, IOException,
				InterruptedException {

			byte[] receivedata = new byte[NN_BYTELEN];
			Arrays.fill(receivedata, (byte) 0);

			// The array sizes are checked before any I/O, so a too-short array costs no read and
			// no wait.
			if (pSnState.length < 1 || pStatTime.length < 1 || pStatus.length < 2) {
				return NMINUS_TWO;
			}

			// This start time is compared against a fresh Calendar on each pass to measure the
			// wait.
			Calendar currentDate0 = Calendar.getInstance();
			Calendar currentDate1 = null;
			int receiveCount = NN_ZERO;
			long andsecond = NN_ZERO;

			// wait up to 6 seconds for a 21 byte frame starting with STX and ending with LF
			do {
				// Each read refills the buffer from index 0, and the loop ends only when a single
				// read returns exactly 21 bytes with the expected first and last bytes, or after
				// about 6000 ms. There is no sleep between reads.
				currentDate1 = Calendar.getInstance();
				receiveCount = mConnect.read(receivedata);
				andsecond = currentDate1.getTimeInMillis()
						- currentDate0.getTimeInMillis();

			} while (((receiveCount != 21) || (receivedata[NN_ZERO] != 2)
					|| (receivedata[20] != 10)) && (andsecond <= 6 * 1000));

			// Bytes 1 to 17 of the frame are copied; byte 0 and bytes 18 to 20 are left out.
			byte[] realretdata = new byte[17];
			Arrays.fill(realretdata, (byte) 0);
			if ((receiveCount == 21) && (receivedata[NN_ZERO] == 2)
					&& (receivedata[20] == 10)) {
				System.arraycopy(receivedata, NN_ONE, realretdata, NN_ZERO, 17);
				String strRelMsg = new String(realretdata);
                // For text "4 120 1A 00" the outputs become 5, 120, 0x1A and 0x00; the first value
                // is reported plus one. With a word count other than four the outputs stay
                // untouched, yet 0 is still returned. Non-numeric words throw
                // NumberFormatException.
                String[] words = strRelMsg.split(" ");
                if (words.length == 4) {
                    pSnState[NN_ZERO] = Integer.valueOf(words[NN_ZERO]) + 1;
                    pStatTime[NN_ZERO] = Integer.valueOf(words[NN_ONE]);
                    pStatus[NN_ZERO] = hexStringToBytes(words[NN_TWO])[NN_ZERO];
                    pStatus[NN_ONE] = hexStringToBytes(words[NN_THREE])[NN_ZERO];
                }
                return NN_ZERO;
			} else {
				return NMINUS_ONE;
            }
		}

		/**
		 * Convert hex string to byte[]
		 * 
		 * @param hexString
		 *            the hex string
		 * @return byte[]
		 */
		public byte[] hexStringToBytes(String hexString) {
			// Null or empty input returns null. The string is upper-cased first, so "1f" and "1F"
			// both give {0x1F}.
			if (hexString == null || hexString.equals("")) {
				return null;
			}
			hexString = hexString.toUpperCase();
			// Integer division drops a trailing odd character, so "ABC" yields the single byte
			// 0xAB.
			int length = hexString.length() / 2;
			char[] hexChars = hexString.toCharArray();
			byte[] d = new byte[length];
			for (int i = 0; i < length; i++) {
				int pos = i * 2;
				// The high nibble comes from the even position and the low nibble from the odd
				// one. A character outside 0-9/A-F maps to -1, whose set bits then spread over the
				// byte, e.g. a bad second character gives 0xFF.
				d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
			}
			return d;
		}

		private byte charToByte(char c) {
			// A character's position in this digit string is its nibble value; indexOf gives -1
			// for anything not found.
			return (byte) "0123456789ABCDEF".indexOf(c);
		}

		/**
		 * Parses a count that the printer sends by itself after startCountAutoReturn; nothing is
		 * written first. Returns -1 on an empty read, -2 for a reply that is too short, 0 for
		 * "Not", and otherwise whatever autoCount extracts.
		 */
		@Override
		public int autoCountReturnCount() throws IOException, BarFunctionNoSupportException, InterruptedException{
			byte[] tmpdata = new byte[NN_BYTELEN];
			String str = "";
			int num = 0;
			num = mConnect.read(tmpdata);

			if (num <= 0) {
				return NMINUS_ONE;
            }else {

                // The whole 256-byte buffer is decoded, then cut to num - 1 characters, which
                // drops the last received character. A one- or two-byte reply leaves fewer than
                // three characters and yields -2.
                str = new String(tmpdata, "GB18030");
                
                str = str.substring(NN_ZERO, num - NN_ONE);
                if (str.length() < NN_THREE) {
                    num = NMINUS_TWO;
                }
                
                if (num >= NN_ZERO) {

                    if((("Not").equals(str.subSequence(NN_ZERO, NN_THREE)))) {

                        return NN_ZERO;
                    }else {

                        return autoCount(str);
                    }
					
				} else {
					return num;
				}
			}
		}
		
		/**
		 * Only strings of 14 to 17 characters that start with "Pri" are accepted. The number is
		 * the 1 to 4 characters just before the final character, e.g. a 15-character string ending
		 * "12X" gives 12. Other lengths return -2, and non-digits throw NumberFormatException.
		 */
		private int autoCount(String str) {
			int num = 0;

			if (str.length() == NN_FORNTEEN && "Pri".equals(str.subSequence(NN_ZERO, NN_THREE))) {
				num = Integer.valueOf(str.substring(str.length() - NN_TWO,
						str.length() - NN_ONE));
				return num;
			} else if (str.length() == NN_FIFTEEN && "Pri".equals(str.subSequence(NN_ZERO, NN_THREE))) {
				num = Integer.valueOf(str.substring(str.length() - NN_THREE,
						str.length() - NN_ONE));
				return num;
			} else if (str.length() == NN_SIXTEEN && "Pri".equals(str.subSequence(NN_ZERO, NN_THREE))) {
				num = Integer.valueOf(str.substring(str.length() - NN_FORN,
						str.length() - NN_ONE));
				return num;
			} else if (str.length() == NN_SEVENTEEN && "Pri".equals(str.subSequence(NN_ZERO, NN_THREE))) {
				num = Integer.valueOf(str.substring(str.length() - NN_FIVE,
						str.length() - NN_ONE));
				return num;
			} else {
				return NMINUS_TWO;
			}
		}

	}

	/**
	 * Label drawing. setColumn and setLabelSize fix the layout, and most drawing methods write one
	 * field per column, placing column i at offsetLeft + i * (mGap + mLabelWidth). setTextArea,
	 * setBplzReverseArea and printBarcode1DAreaAlign's own placement draw only at the position
	 * they compute.
	 */
	public class LabelEditBPLZ implements ILabelEdit {

		@Override
		public void setLabelSize(int labelWidth, int labelHeight)
				throws IOException, InterruptedException {


            // The total width spans all columns and the gaps between them; for example 2 columns
            // of 400 with a gap of 16 give 816. mColumn and mGap must already be set by setColumn.
            int mArea = ((mColumn - 1) * mGap) + (mColumn * labelWidth);
            // This opens a ^XA block without closing it; the drawing commands that follow belong
            // to it until print sends ^XZ.
            mConnect.write(String.format("^XA^PW%d^LL%d\r\n", mArea, labelHeight));
            // The single-label width is stored for the column loops; the combined width is not
            // kept.
            mLabelWidth = labelWidth;
		}
		
		@Override
		public void printText(int offsetLeft, int offsetTop, String fontName,
				String printContent, Rotation fontAngle, int widthPix,
				int heightPix, int fontSpace) throws IllegalArgumentException,
				IOException, InterruptedException {
			if (fontName == null)
				throw new IllegalArgumentException();
			if (printContent == null)
				throw new IllegalArgumentException();
            
            // With offsetLeft 10, mLabelWidth 400 and mGap 16, three columns start at 10, 426 and
            // 842.
            int left = offsetLeft;
            for (int index = 0; index < mColumn; index++) {

                if (index > 0){
                    left += mGap + mLabelWidth;
                }

                String textOrigin;
                textOrigin = "N";
                if (fontAngle == Rotation.Rotation0)
                    textOrigin = new String("N");
                else if (fontAngle == Rotation.Rotation90)
                    textOrigin = new String("R");
                else if (fontAngle == Rotation.Rotation180)
                    textOrigin = new String("I");
                else if (fontAngle == Rotation.Rotation270)
                    textOrigin = new String("B");

                StringBuffer printStrBuffer = new StringBuffer();

                // Height is written before width in the ^A@ command, and the font name comes last;
                // the field origin follows as ^FO.
                printStrBuffer.append(String.format("^A@%s,%d,%d,%s^FO%d,%d^FH_^FD\r\n",
                        textOrigin,
                        heightPix,
                        widthPix,
                        fontName,
                        left,
                        offsetTop));
                printStrBuffer.append(printContent);
                printStrBuffer.append(new String("^FS\r\n"));

                mConnect.write(printStrBuffer.toString());                
			}
		}
        
		@Override
		public void printBarcode1D(int offsetLeft, int offsetTop,
				BarCodeType barcodeType, Rotation fontAngle, byte[] printContent,
				int barcodeHeight, HRIPosition hri, int narrowBarWidth,
				int wideBarWidth) throws IllegalArgumentException, IOException,
				InterruptedException, BarFunctionNoSupportException {

            
			// Only null content is rejected; the bytes are sent as they are, so any text encoding
			// is the caller's choice.
			if (printContent == null)
				throw new IllegalArgumentException();

			String scanPrint = null;
			boolean printHri = false;
            String textOrigin;
            String textInfo = null;

			// The float cast keeps the fraction, so wide 5 over narrow 2 gives 2.5 instead of 2;
			// it is printed with one decimal in ^BY.
			float lRate = (float)wideBarWidth / narrowBarWidth;
			
			int left = offsetLeft;
			
			for (int index = 0; index < mColumn; index++) {

				if (index > 0)
					left += mGap + mLabelWidth;

				if (fontAngle == Rotation.Rotation0)
					textOrigin = new String("N");
				else if (fontAngle == Rotation.Rotation90)
					textOrigin = new String("R");
				else if (fontAngle == Rotation.Rotation180)
					textOrigin = new String("I");
				else
					textOrigin = new String("B");

				// hri does not change between passes, so an unsupported position throws on the
				// first pass, before anything is written.
				if (hri == HRIPosition.None) {
					printHri = false;
				} else if (hri == HRIPosition.AlignCenter) {
					printHri = true;
				}else{
				    throw new BarFunctionNoSupportException(NOT_SUPPORT);
                }

				// ^FO110,110^BY3,2.0^BUN,100,Y^FD
				// ^FS
				switch (barcodeType) {
				// Each symbology gets its own command letter and parameter layout: UPC types carry
				// two trailing flags, CODABAR and Code39 insert "N" before the height, and Code128
				// adds three trailing flags.
				case UPCA:
					scanPrint = "U";
                    textInfo = String.format(
                            "^FO%d,%d^BY%d,%.1f^B%s%s,%d,%s,N,Y^FH_^FD",
                            left,
                            offsetTop,
                            narrowBarWidth,
                            lRate,
                            scanPrint,
                            textOrigin,
                            barcodeHeight,
                            (printHri == true ? "Y" : "N"));
					break;
				case UPCE:
					scanPrint = "9";
                    textInfo = String.format(
                            "^FO%d,%d^BY%d,%.1f^B%s%s,%d,%s,N,Y^FH_^FD",
                            left,
                            offsetTop,
                            narrowBarWidth,
                            lRate,
                            scanPrint,
                            textOrigin,
                            barcodeHeight,
                            (printHri == true ? "Y" : "N"));
					break;
				case CodeEAN13:
					scanPrint = "E";
                    textInfo = String.format(
                            "^FO%d,%d^BY%d,%.1f^B%s%s,%d,%s,N^FH_^FD",
                            left,
                            offsetTop,
                            narrowBarWidth,
                            lRate,
                            scanPrint,
                            textOrigin,
                            barcodeHeight,
                            (printHri == true ? "Y" : "N"));
					break;
				case CodeEAN8:
					scanPrint = "8";
                    textInfo = String.format(
                            "^FO%d,%d^BY%d,%.1f^B%s%s,%d,%s,N^FH_^FD",
                            left,
                            offsetTop,
                            narrowBarWidth,
                            lRate,
                            scanPrint,
                            textOrigin,
                            barcodeHeight,
                            (printHri == true ? "Y" : "N"));
					break;
				case ITF25:
					scanPrint = "2";
                    textInfo = String.format(
                            "^FO%d,%d^BY%d,%.1f^B%s%s,%d,%s,N,N^FH_^FD",
                            left,
                            offsetTop,
                            narrowBarWidth,
                            lRate,
                            scanPrint,
                            textOrigin,
                            barcodeHeight,
                            (printHri == true ? "Y" : "N"));
					break;
				case CODABAR:
					scanPrint = "K";
                    textInfo = String.format(
                            "^FO%d,%d^BY%d,%.1f^B%s%s,N,%d,%s,N,A,A^FH_^FD",
                            left,
                            offsetTop,
                            narrowBarWidth,
                            lRate,
                            scanPrint,
                            textOrigin,
                            barcodeHeight,
                            (printHri == true ? "Y" : "N"));
					break;
				case Code39:
					scanPrint = "3";
                    textInfo = String.format(
                            "^FO%d,%d^BY%d,%.1f^B%s%s,N,%d,%s,N^FH_^FD",
                            left,
                            offsetTop,
                            narrowBarWidth,
                            lRate,
                            scanPrint,
                            textOrigin,
                            barcodeHeight,
                            (printHri == true ? "Y" : "N"));
					break;
				case Code93:
					scanPrint = "A";
                    textInfo = String.format(
                            "^FO%d,%d^BY%d,%.1f^B%s%s,%d,%s,N,N^FH_^FD",
                            left,
                            offsetTop,
                            narrowBarWidth,
                            lRate,
                            scanPrint,
                            textOrigin,
                            barcodeHeight,
                            (printHri == true ? "Y" : "N"));
					break;
				case Code128:
					scanPrint = "C";
                    textInfo = String.format(
                            "^FO%d,%d^BY%d,%.1f^B%s%s,%d,%s,N,N,N^FH_^FD",
                            left,
                            offsetTop,
                            narrowBarWidth,
                            lRate,
                            scanPrint,
                            textOrigin,
                            barcodeHeight,
                            (printHri == true ? "Y" : "N"));
					break;
				// An unlisted type leaves textInfo null, and that null is still passed to write
				// below.
				default:
					textInfo = null;
					break;
				}
			

				// Each column gets three writes: the field header, the raw content bytes, and ^FS
				// to end the field.
				mConnect.write(textInfo);
				mConnect.write(printContent);
				mConnect.write(new String("^FS"));
			}

		}

		/**
		 * errorRate is inserted verbatim, qrSize is written before qrUnit, and the content is sent
		 * with "QA," in front.
		 */
		@Override
		public void printBarcodeQR(int offsetLeft, int offsetTop,
				Rotation fontAngle, String printContent, String errorRate, int qrUnit,
				int qrSize) throws IllegalArgumentException, IOException, InterruptedException {

            String sendStr;
            String textOrigin = "N";
	
			if (printContent == null)
				throw new IllegalArgumentException();


            if (fontAngle == Rotation.Rotation0) {
                textOrigin = new String("N");
            }else if (fontAngle == Rotation.Rotation90) {
                textOrigin = new String("R");
            }else if (fontAngle == Rotation.Rotation180) {
                textOrigin = new String("I");
            }else {
                textOrigin = new String("B");
            }

            int left = offsetLeft;
            for (int index = 0; index < mColumn; index++) {

                if (index > 0)
                    left += mGap + mLabelWidth;

                sendStr = String.format("^FO%d,%d^BQ%s,%d,%d,%s^FH_^FD",
                        left,
                        offsetTop,
                        textOrigin,
                        qrSize,
                        qrUnit,
                        errorRate);
                mConnect.write(sendStr);
                // The "QA," prefix goes directly ahead of the content, within the same field.
                mConnect.write("QA,"+printContent);
                mConnect.write(new String("^FS"));
            }
		}

		@Override
		public void printBarcodePDF417(int offsetLeft, int offsetTop,
				Rotation fontAngle, String printContent, int xline, int widthLine,
				int heightLine, int pdColnum, int pdRownum)
				throws IllegalArgumentException, IOException,
				InterruptedException {
            String sendStr;
            String textOrigin = "N";
			if (printContent == null)
				throw new IllegalArgumentException();


            if (fontAngle == Rotation.Rotation0) {
                textOrigin = new String("N");
            }else if (fontAngle == Rotation.Rotation90) {
                textOrigin = new String("R");
            }else if (fontAngle == Rotation.Rotation180) {
                textOrigin = new String("I");
            }else {
                textOrigin = new String("B");
            }


            int left = offsetLeft;
            for (int index = 0; index < mColumn; index++) {

                if (index > 0)
                    left += mGap + mLabelWidth;

                // PDF417 parameters go out as ^BY with widthLine, then the rotation, heightLine,
                // xline, the row count and then the column count.
                sendStr = String.format("^FO%d,%d^BY%d^B%s%s,%d,%d,%d,%d,N^FH_^FD",
                        left,
                        offsetTop,
                        widthLine,
                        "7",
                        textOrigin,
                        heightLine,
                        xline,
                        pdRownum,
                        pdColnum);

                mConnect.write(sendStr);
                mConnect.write(printContent);
                mConnect.write(new String("^FS"));
            } 
		}

		@Override
		public void printBarcodeMaxiCode(int offsetLeft, int offsetTop,
				String printContent, int mode) throws IllegalArgumentException,
				IOException, InterruptedException, BarFunctionNoSupportException {

            String sendStr = null;
			if (printContent == null)
				throw new IllegalArgumentException();
            // Only modes 2 to 6 inclusive are accepted; the check runs before any write.
            if (mode < 2 || mode > 6)
                throw new IllegalArgumentException();

            int left = offsetLeft;
            for (int index = 0; index < mColumn; index++) {

                if (index > 0)
                    left += mGap + mLabelWidth;
                
                // The mode is the only variable parameter; the two values after it are fixed at 1.
                sendStr = String.format("^FO%d,%d^BD%d,1,1^FH_^FD",
                        left,
                        offsetTop,
                        mode);

                mConnect.write(sendStr);
                mConnect.write(printContent);
                mConnect.write(String.format("^FS"));
            }
		}

		@Override
		public void printBarcodeDataMatrix(int offsetLeft, int offsetTop,
				Rotation fontAngle, String printContent, int moduleHeightLine,
				int moduleWidthLine, int moduleWidth) throws IllegalArgumentException,
				IOException, InterruptedException, BarFunctionNoSupportException {

            String sendStr;
            String textOrigin="N";
			if (printContent == null)
				throw new IllegalArgumentException();

            // Module width must be at least 1; zero or negative throws before any write.
            if(moduleWidth < 1) {
                throw new IllegalArgumentException();
            }
            
            DataProcess checkDM = new DataProcess();
            // DataProcess.ValidRowsColumnsDM decides which row and column pairs are accepted; a
            // rejected pair throws IllegalArgumentException.
            if (checkDM.ValidRowsColumnsDM(moduleHeightLine, moduleWidthLine) == false) {

                throw new IllegalArgumentException();
            }

            if (fontAngle == Rotation.Rotation0) {
                textOrigin = new String("N");
            }
            else if( fontAngle == Rotation.Rotation90 ) {
                textOrigin = new String("R");
            }
            else if( fontAngle == Rotation.Rotation180 ) {
                textOrigin = new String("I");
            }
            else {
                textOrigin = new String("B");
            }

            int left = offsetLeft;
            // Equal counts give 1, e.g. 16 rows by 16 columns; unequal counts give 2. The value
            // goes into the last ^BX parameter.
            int ecc = (moduleHeightLine == moduleWidthLine) ? 1 : 2;
            for (int index = 0; index < mColumn; index++) {

                if (index > 0)
                    left += (mGap + mLabelWidth);

                // The column count is written before the row count, with empty fields kept between
                // the parameters.
                sendStr = String.format("^FO%d,%d^BX%s,%d,,%d,%d,,,%d^FH_^FD",
                        left,
                        offsetTop,
                        textOrigin,
                        moduleWidth,// unit
                        moduleWidthLine,
                        moduleHeightLine,
                        ecc);//ecc
    		  
                mConnect.write(sendStr);
                mConnect.write(printContent);
                // Unlike the other barcode methods, this one ends its field with a line break
                // after ^FS.
                mConnect.write(String.format("^FS\r\n"));
            }
		}

		@Override
		public void printStoredImage(int offsetLeft, int offsetTop, String printContent)
				throws IllegalArgumentException, IOException,
				InterruptedException {

			// The stored image name goes into ^IM unchanged, one complete field per column.
			if (printContent == null)
				throw new IllegalArgumentException();


            int left = offsetLeft;
            for (int index = 0; index < mColumn; index++) {

                if (index > 0)
                    left += mGap + mLabelWidth;
                    
                mConnect.write(String.format("^FO%d,%d^IM%s^FS",
                        left,
                        offsetTop,
                        printContent));
            }
		}

		@Override
		public void printImage(int offsetLeft, int offsetTop, String imagePath)
			throws FileNotFoundException, IOException, InterruptedException {

             // The stream is closed in the finally block whether or not decoding throws. A null
             // bitmap from an unreadable file throws IllegalArgumentException after closing, and a
             // decoded bitmap goes to the Bitmap overload.
             FileInputStream imageStream = new FileInputStream( imagePath );
             Bitmap m_PicBitmap;
             try {
                 m_PicBitmap = BitmapFactory.decodeStream( imageStream );
             } finally {
                 imageStream.close();
             }
             if (m_PicBitmap == null) {

                 throw new IllegalArgumentException();
             }

             printImage(offsetLeft, offsetTop, m_PicBitmap);
		 }

		@Override
		public void printRectangle(int offsetLeft, int offsetTop, int innerWidth,
				int innerHeight, int barWidth) throws IOException,
				InterruptedException {

            // innerWidth, innerHeight and barWidth become the three ^GB values, written once per
            // column.
            int left = offsetLeft;
            for (int index = 0; index < mColumn; index++) {

                if (index > 0)
                    left += mGap + mLabelWidth;

                mConnect.write(String.format("^FO%d,%d\r\n^GB%d,%d,%d^FS\r\n",
						left,
						offsetTop,
						innerWidth,
						innerHeight,
						barWidth));
            }
		}

		@Override
		public void printEllipse(int offsetLeft, int offsetTop, int innerWidth,
				int innerHeight, int barWidth) throws IOException, InterruptedException,
				BarFunctionNoSupportException {
			
			
            // The ellipse uses the same column stepping as the rectangle; its last parameter is
            // fixed at B.
            int left = offsetLeft;
            for (int index = 0; index < mColumn; index++) {

                if (index > 0)
                    left += mGap + mLabelWidth;
                // "^FO400,300^GE100,100,3,B^FS\r\n"
                mConnect.write(String.format("^FO%d,%d^GE%d,%d,%d,B^FS\r\n",
						left,
						offsetTop,
						innerWidth,
						innerHeight,
						barWidth));
            }
		}

		/**
		 * Reorders the endpoints so the line runs left to right, then draws axis-aligned lines
		 * with ^GB and diagonals with ^GD. Both use the lower y as the top and the absolute
		 * differences as width and height.
		 */
		@Override
		public void printLine(int startPointLeft, int startPointTop,
				int endPointLeft, int endPointTop, int barWidth) throws IOException,
				InterruptedException {
			
		    int xstart = 0;
		    int ystart = 0;
		    int xend = 0;
		    int yend = 0;
		  
		    // When the start lies right of the end, the points are swapped, so drawing from
		    // (150,100) to (50,200) is handled as drawing from (50,200) to (150,100).
		    if (startPointLeft <= endPointLeft) {
		        xstart = startPointLeft;
		        ystart = startPointTop;
		        xend = endPointLeft;
		        yend = endPointTop;
		    }
		    else{
		        xstart = endPointLeft;
                ystart = endPointTop;
                xend = startPointLeft;
                yend = startPointTop;
            }
		   	     
		    int xpos = xstart;
		    // ypos takes the smaller y so the box or diagonal is anchored at its top-left corner.
		    int ypos = (ystart <= yend) ? ystart : yend;
		   
		    int xlen = (xend > xstart) ? (xend - xstart) : (xstart - xend);
		    int ylen = (yend > ystart) ? (yend - ystart) : (ystart - yend);

            char fillType;
            // After reordering, 'R' means the line rises from left to right and 'L' that it falls.
            // For (50,200) to (150,100) the result is ^FO50,100 with size 100 by 100 and 'R'.
            fillType = (ystart > yend) ? 'R' : 'L';

			// ^FO240,210^GD3,201,3,B,R^FS
			if( ( xstart == xend ) || ( ystart == yend ) ) {

                // An axis-aligned line gives one length of 0; for example (10,20) to (110,20)
                // sends width 100, height 0 and thickness barWidth.
                int left = xpos;
                for (int index = 0; index < mColumn; index++) {

                    if (index > 0)
                        left += mGap + mLabelWidth;
                    
                    mConnect.write(String.format("^FO%d,%d^GB%d,%d,%d,B,%c^FS",
							left,
							ypos,
							xlen,
							ylen,
							barWidth,
							fillType));
                }
			}
			// Use 'GD' when a diagonal is drawn
			else {
                // A diagonal uses ^GD with the same position, sizes and fill letter as the box
                // branch.
                int left = xpos;
                for (int index = 0; index < mColumn; index++) {

                    if (index > 0)
                        left += mGap + mLabelWidth;
                    // ^FO240,210^GD3,201,3,B,R^FS
                    mConnect.write(String.format("^FO%d,%d^GD%d,%d,%d,B,%c^FS",
							left,
							ypos,
							xlen,
							ylen,
							barWidth,
							fillType));
                }
			}
		}

		/**
		 * Three printLine calls draw the three sides; each call does its own column repeat, so
		 * every column gets all three sides.
		 */
		@Override
		public void printTriangle(int startPointLeft, int startPointTop,
				int twoPointLeft, int twoPointTop, int threePointLeft,
				int threePointTop, int barWidth) throws IOException, InterruptedException {

            printLine(startPointLeft, startPointTop, twoPointLeft, twoPointTop, barWidth);
            printLine(startPointLeft, startPointTop, threePointLeft, threePointTop, barWidth);
            printLine(twoPointLeft, twoPointTop, threePointLeft, threePointTop, barWidth);	          
		}

		/**
		 * Values are stored without checks. Call this before setLabelSize, which reads both fields
		 * to compute the total width.
		 */
		@Override
		public void setColumn(int labelColumn, int labelGap) {
			mColumn = labelColumn;
			mGap = labelGap;
		}

		/**
		 * Only mUnit changes; the drawing methods still send their coordinates as given.
		 */
		@Override
		public void setMeasuringUnit(PrnUnit sUnit) {

			mUnit = sUnit;
		}

		/**
		 * Always throws BarFunctionNoSupportException; nothing is sent.
		 */
		@Override
		public void clearPrintBuffer() throws IOException,
				InterruptedException, BarFunctionNoSupportException {
			
		    throw new BarFunctionNoSupportException(NOT_SUPPORT);
		}

		/*
		 * bmp convert to grf
		 */
        @Override
        public void printImage(int offsetLeft, int offsetTop, Bitmap imagBmp)
            throws IllegalArgumentException, IOException,
            InterruptedException {
            
            // Converts the bitmap to a one-bit raster through GRFCompress, inverts it, clears the
            // padding bits, flips the rows, compresses, uploads it once as PRNBUF.GRF, then
            // recalls it with ^XG at each column position. A null bitmap or a failed conversion
            // throws IllegalArgumentException.
            int nm = 0;
            int bmpWidth;
            int bmpHeight;
            int destArrayLength;

            int NLengthOrig = 0;
            int NLengthCompressed = 0;

            if (imagBmp == null) {

                throw new IllegalArgumentException();
            }

            bmpWidth = imagBmp.getWidth();
            bmpHeight = imagBmp.getHeight();
            
            // Row length in bytes is the width rounded up to a multiple of 32 pixels, then divided
            // by 8; for example a width of 100 gives 128 bits, so nm is 16.
            nm = ( ((bmpWidth + 31) / 32) * 32 ) / 8;
            NLengthOrig = nm * bmpHeight;
            // The data buffer holds the nm * height pixel bytes plus 62 more; the compression
            // buffer is twice that size.
            destArrayLength = NLengthOrig + 62;

            byte[] imgGRFData = new byte[destArrayLength];
            Arrays.fill(imgGRFData, (byte) 0);
            byte[] TempCompressData = new byte[destArrayLength * 2];
            GRFCompress grfCompress = new GRFCompress();

            // ImageFormatConvert fills imgGRFData from the bitmap; a negative return stops the
            // method before anything is sent.
            if (grfCompress.ImageFormatConvert( imagBmp, imgGRFData ) < 0) {

                throw new IllegalArgumentException();
            }
            
            for (int i = 0; i < destArrayLength; i++) {
                // XOR with 0xFFFFFFFF flips all eight bits of each byte, and the loop covers the
                // extra 62 bytes as well as the pixel rows.
                imgGRFData[i] = (byte)(imgGRFData[i]^0xFFFFFFFF);
            }
            
            // Each mask clears one bit, most significant first: index 0 clears 0x80 and index 7
            // clears 0x01.
            byte[] nZeroArray = {0x7F, (byte) 0xBF, (byte) 0xDF, (byte) 0xEF, (byte) 0xF7, (byte) 0xFB, (byte) 0xFD, (byte) 0xFE};
            for (int j = 0; j < bmpHeight; j++) {

                // Bits for pixel positions from bmpWidth up to the padded row end are cleared.
                // With width 100 and nm 16, k runs from 100 to 127; k = 100 falls in byte 12 and
                // uses mask index 4, clearing 0x08.
                for (int k = bmpWidth; k < nm * 8; k++) {
                    imgGRFData[j * nm + k / 8] = (byte)(imgGRFData[j * nm + k / 8] & nZeroArray[k & 0x0007]);
                }
            }
            
            int w = nm;
            byte[] arr = new byte[w];
            
            // Swaps row k with row bmpHeight - k - 1 for the first half of the rows. For a height
            // of 4 this exchanges rows 0 and 3 and rows 1 and 2. It runs after the
            // padding mask, so cleared bits move with their rows.
            for (int k = 0; k < bmpHeight / 2; k++) {

                System.arraycopy(imgGRFData, (bmpHeight - k - 1) * nm, arr, 0, w);
                System.arraycopy(imgGRFData, k * nm, imgGRFData, (bmpHeight - k - 1) * nm, w);
                System.arraycopy(arr, 0, imgGRFData, k * nm, w);
            }
            
            // Only the NLengthOrig pixel bytes are compressed, nm bytes per row; the returned
            // length decides how much of TempCompressData is sent.
            NLengthCompressed = grfCompress.GRFDataCompress(imgGRFData, NLengthOrig, nm, TempCompressData);

            byte[] imgCompressData = new byte[NLengthCompressed];
            System.arraycopy(TempCompressData, 0, imgCompressData, 0, NLengthCompressed);
            
            // The header gives the uncompressed size and the row length in bytes, and the
            // compressed bytes follow. The image is uploaded once, however many columns there are.
            String prnInform = String.format("~DGR:PRNBUF.GRF,%d,%d,", NLengthOrig, nm);
            mConnect.write(prnInform);
            mConnect.write(imgCompressData);
            
            int left = offsetLeft;
            for (int index = 0; index < mColumn; index++) {

                if (index > 0)
                    left += mGap + mLabelWidth;
                
                // Each column recalls the same uploaded image at its own left edge.
                prnInform = String.format("^FO%d,%d^XGR:PRNBUF.GRF,1,1^FS", left, offsetTop);
                mConnect.write(prnInform);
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
		 * A fixed set of codes maps to chosen ^CI numbers, 65281 maps to ^CI0, -65292 throws
		 * BarFunctionNoSupportException, and any other value is sent directly (28 gives "^CI28").
		 * The command goes out with no ^XA block and no line break.
		 */
		@Override
		public void selectPrinterCodepage(int countryEncoder)
				throws IOException, InterruptedException,
				BarFunctionNoSupportException {
            switch( countryEncoder ) {
            case -65291:
                mConnect.write( "^CI36" );
                break;
            case -65290:
                mConnect.write( "^CI35" );
                break;
            case -65289:
                mConnect.write( "^CI34" );
                break;
            case -65288:
                mConnect.write( "^CI27" );
                break;
            case -65287:
                mConnect.write( "^CI33" );
                break;
            case -65286:
                mConnect.write( "^CI31" );
                break;
            case -65285:
                mConnect.write( "^CI13" );
                break;
            case -65284:
                mConnect.write( "^CI30" );
                break;
            case -65283:
                mConnect.write( "^CI29" );
                break;
            case -65282:
                mConnect.write( "^CI28" );
                break;
            case 65281:
                mConnect.write( "^CI0" );
                break;
            case -65292:
                throw new BarFunctionNoSupportException( NOT_SUPPORT );
            default:
                mConnect.write( String.format( "^CI%d", countryEncoder ) );
                break;
            }
		}
        
		/**
		 * Always throws BarFunctionNoSupportException; nothing is sent.
		 */
		@Override
		public int setEnglishFont(String fontName, int nMag)
				throws BarFunctionNoSupportException {

	          throw new BarFunctionNoSupportException(NOT_SUPPORT);
		}

		/**
		 * Same field layout as the other printText, except that printLevel 1 inserts ^FR before
		 * ^FD and no line break follows ^FD. An unmatched or null rotation falls back to N.
		 */
		@Override
		public void printText(int offsetLeft, int offsetTop, String fontName,
				String printContent, Rotation fontAngle, int widthPix,
				int heightPix, int fontSpace, int printLevel)
				throws IllegalArgumentException, IOException,
				InterruptedException {
            
            if (fontName == null)
                throw new IllegalArgumentException();
			if (printContent == null)
				throw new IllegalArgumentException();
			
			
			int left = offsetLeft;
            for (int index = 0; index < mColumn; index++) {

                if (index > 0)
                    left += mGap + mLabelWidth;
    
                String textOrigin;
                if (fontAngle == Rotation.Rotation0) {
                    textOrigin = new String("N");
                }else if (fontAngle == Rotation.Rotation90) {
                    textOrigin = new String("R");
                }else if (fontAngle == Rotation.Rotation180) {
                    textOrigin = new String("I"); 
                }else if (fontAngle == Rotation.Rotation270) {
                    textOrigin = new String("B"); 
                }else {
                    textOrigin = new String("N"); 
                }
                
                StringBuffer printStrBuffer = new StringBuffer();
                printStrBuffer.append( String.format("^A@%s,%d,%d,%s^FO%d,%d^FH_", textOrigin, heightPix, widthPix, fontName, left, offsetTop));
                if (printLevel == 1) {
                    printStrBuffer.append(new String("^FR^FD"));
                }else {
                    printStrBuffer.append(new String("^FD"));
                }
                printStrBuffer.append(printContent);
                printStrBuffer.append(new String("^FS\r\n"));
                
                mConnect.write(printStrBuffer.toString());
            }
            
		}
		
		/**
		 * Throws IOException carrying NOT_SUPPORT, not BarFunctionNoSupportException, so callers
		 * catching only the latter will not see it; the overload at 1355 does the same.
		 */
		@Override
		public void textMulti(int offsetLeft, int offsetTop, String printContent,
                int widthPix, int heightPix, boolean whiteBg, boolean blackBg,
                int lineSpace) throws IllegalArgumentException, IOException,
                InterruptedException {

              throw new IOException(NOT_SUPPORT);
		}

		/**
		 * Per column: ^FQ with lpRatioWidth, the field origin, font ^A0 with height before width,
		 * then ^FY followed by the content. Null content throws before any write.
		 */
		@Override
		public void printWaterMark(int offsetLeft, int offsetTop,
				String backName, int cMag, String printContent, int widthPix,
				int heightPix, int lpRatioWidth)
				throws IllegalArgumentException, IOException,
				InterruptedException {
			
			if (printContent == null)
				throw new IllegalArgumentException();
			
            int left = offsetLeft;
            for (int index = 0; index < mColumn; index++) {

                if (index > 0)
                    left += mGap + mLabelWidth;
                
                StringBuffer printStrBuffer = new StringBuffer();
                printStrBuffer.append(String.format("^FQ%d\r\n", lpRatioWidth));
                printStrBuffer.append(String.format("^FO%d,%d\r\n", left, offsetTop));
                printStrBuffer.append(String.format("^A0,%d,%d^FY",heightPix,widthPix));
                printStrBuffer.append(printContent);
                printStrBuffer.append(new String("^FS\r\n"));
                
                mConnect.write(printStrBuffer.toString());
            }
		}

		@Override
		public void textMulti(int offsetLeft, int offsetTop, String printContent,
							  int widthPix, int heightPix, int region, boolean blackBg, boolean whiteBg,
							  int dash) throws IllegalArgumentException, IOException, InterruptedException {
			throw new IOException(NOT_SUPPORT);
		}

		/**
		 * Places text once in a ^FB block at the given offset, with no column repeat. reverse 1
		 * adds ^FR, and bold 1 writes the whole field a second time one dot to the right. All of
		 * it is sent in one write.
		 */
		@Override
		public void setTextArea(int offsetLeft, int offsetTop, int innerWidth, int innerHeight, Area areaMode,
				int fontSize, String text,int bold,int reverse) throws IOException,
				InterruptedException, BarFunctionNoSupportException {
			if(text == null)
			{
				throw new IllegalArgumentException();
			}
			// Left, Middle and Right map to L, C and R; any other area, including null, becomes J.
			String area = "";
			if(areaMode == Area.Left )
				area = "L";
			else if(areaMode == Area.Middle)
				area = "C";
			else if(areaMode == Area.Right )
				area = "R";
			else
				area = "J";
			StringBuffer printStrBuffer = new StringBuffer();
			String fontStyle = "N";

			// A fixed font file is used, and "^CI26" is appended to its name, so that command is
			// sent inside this field. fontSize fills both height and width.
			printStrBuffer.append( String.format( "^A@%s,%d,%d,%s^FO%d,%d^FB%d,%d,0,%s,0^FH_",
					fontStyle, fontSize, fontSize,"E:MHEIGB18.TTF,^CI26",
					offsetLeft, offsetTop, innerWidth, innerHeight, area));

			if (reverse == 1) {
				printStrBuffer.append(new String("^FR^FD"));
			}else {
				printStrBuffer.append(new String("^FD"));
			}
			printStrBuffer.append(text);
			printStrBuffer.append(new String("^FS\r\n"));

			// bold: print the same block again shifted by one dot
			if(bold == 1){
				printStrBuffer.append( String.format( "^A@%s,%d,%d,%s^FO%d,%d^FB%d,%d,0,%s,0^FH_",
						fontStyle, fontSize, fontSize,"E:MHEIGB18.TTF,^CI26",
						offsetLeft+1, offsetTop, innerWidth, innerHeight, area));

				if (reverse == 1) {
					printStrBuffer.append(new String("^FR^FD"));
				}else {
					printStrBuffer.append(new String("^FD"));
				}
				printStrBuffer.append(text);
				printStrBuffer.append(new String("^FS\r\n"));
			}

			mConnect.write( printStrBuffer.toString() );
		}

		/**
		 * Always throws BarFunctionNoSupportException; nothing is sent.
		 */
		@Override
		public void setMultiArea(int offsetLeft, int offsetTop, int innerWidth, int innerHeight, Area areaMode,
				String printContent,int fontSize,int dotSize, int MultLine,boolean blackBg, boolean reverse, int printLevel)
				throws IllegalArgumentException, IOException,
				InterruptedException, BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException( "Not Supported" );
		}

        @Override
        public void setBarcode1DArea(int offsetLeft, int offsetTop, int innerWidth, int innerHeight, Area areaMode,
                                     BarCodeType type, Rotation fontAngle, String printContent, int barcodeHeight,
                                     HRIPosition hri, int narrowBarWidth, int wideBarWidth)
                throws IllegalArgumentException, IOException,
                InterruptedException, BarFunctionNoSupportException {

            throw new BarFunctionNoSupportException( "Not Supported" );
        }

		/**
		 * This method and printTextAreaAlign throw IllegalArgumentException with "Not Supported"
		 * and send nothing.
		 */
		@Override
		public void printTextLineWrap(int offsetLeft, int offsetTop,
				String printContent, int widthPix, int heightPix, int fontSpace,
				boolean whiteBg, boolean blackBg, int lineSpace)
				throws IllegalArgumentException, IOException,
				InterruptedException {
			throw new IllegalArgumentException("Not Supported");
		}

		@Override
		public void printTextAreaAlign(int offsetLeft, int offsetTop,
				int innerWidth, int innerHeight, Area areaMode,
				String printContent, int widthPix, int heightPix,
				int fontSpace, boolean whiteBg, boolean blackBg, int lineSpace, boolean underScore)
				throws IllegalArgumentException, IOException,
				InterruptedException, BarFunctionNoSupportException {
			throw new IllegalArgumentException("Not Supported");
		}

		/**
		 * Estimates the width of a Code128 symbol from its characters, computes an aligned
		 * position inside the box, and hands off to printBarcode1D, which then repeats the barcode
		 * across columns from that point. Only Code128 is accepted, and content with more than one
		 * run of two or more digits is rejected.
		 */
		@Override
		public void printBarcode1DAreaAlign(int offsetLeft, int offsetTop, int innerWidth, int innerHeight,
				Area printArea, BarCodeType barcodeType, Rotation fontAngle, String printContent,
				int hValue, HRIPosition hri, int ratio1, int ratio2, boolean BoxSpace)
				throws IllegalArgumentException, IOException,
				InterruptedException, BarFunctionNoSupportException {
			// width and height are the differences innerWidth - offsetLeft and innerHeight -
			// offsetTop, and they feed the centring and right-alignment formulas.
			int width = innerWidth - offsetLeft;
			int height = innerHeight - offsetTop;
			// Empty content throws IllegalArgumentException; null content throws
			// NullPointerException at equals.
			if (printContent.equals("")) {
				throw new IllegalArgumentException ();
			}
			char mPrintArray[] = printContent.toCharArray();
			if (barcodeType != BarCodeType.Code128) {
				throw new IllegalArgumentException("Not Supported");
			}

			// count digits and other characters to estimate the number of Code128 symbols
			int a = 0;
			int number=0;
			int send=0;
			// Characters '0' to '9' (0x30 to 0x39) are counted as digits; everything else counts
			// toward send.
			for(int i=0;i<mPrintArray.length;i++)
			{
				a=mPrintArray[i];
				if((a >0x2F)&&(a < 0x3A))
				{
					number++;
					continue;
				}
				send++;
			}
			// Content with no digits at all costs one symbol per character, e.g. "ABCD" gives 4.
			if(send==mPrintArray.length)
			{
				a=mPrintArray.length;
			}
			else if(number==mPrintArray.length)
			{
				// All-digit content packs two digits per symbol: "123456" gives 3, and an odd
				// length such as "12345" gives 2 + 2 = 4.
				if(mPrintArray.length%2==0)
					a=mPrintArray.length/2;
				else
					a=(mPrintArray.length-1)/2+2;
			} else {
				// Mixed content: each non-digit becomes a space, so the text splits into its digit
				// runs, and the empty pieces are dropped by rebuilding the string.
				String str = Pattern.compile("[^0-9]").matcher(printContent).replaceAll(" ").trim();
				String[] arrTemp = str.split(" ");
				str = "";
				for(String a2:arrTemp)
				{
					if (!a2.equals("")) {
						str += a2;
						str += " ";
					}
				}
				arrTemp = str.trim().split(" ");
				int Num=0;
				// Only runs longer than one digit are counted; single digits are costed like
				// letters.
				for(int j=0;j<arrTemp.length;j++)
				{
					if (arrTemp[j].length()>1)
					{
						Num++;
					}
				}

				if (Num==0)
				{
					a=mPrintArray.length;
				}
				else if(Num>1)
				{
					// Two or more multi-digit runs throw IllegalArgumentException; "A12B34" is
					// rejected.
					throw new IllegalArgumentException("Not Supported");
				}
				else
				{
					for(int k=0;k<arrTemp.length;k++)
					{
						if (arrTemp[k].length()>1)
						{
							Num=k;
							break;
						}
					}
					// For "AB1234" the run is "1234", of even length 4, so a = 4 / 2 + (6 - 4) + 1
					// = 5. An odd run of 5 in a 7-character string gives (5 - 1) / 2 + 2 + 2 = 6.
					if (arrTemp[Num].length()%2==0)
					{
						a=arrTemp[Num].length()/2+(printContent.length()-arrTemp[Num].length())+1;

					} else {
						a=(arrTemp[Num].length()-1)/2+2+(printContent.length()-arrTemp[Num].length());
					}
				}
			}
			// Three more symbols are added on top of the data estimate; "AB1234" reaches 8.
			a=a+3;

			// estimated barcode width in dots
			int barcodeWidth = (ratio1 + 1) * (a * 11 + 2);
			// With a = 8 and ratio1 = 2 the width is 3 * (8 * 11 + 2) = 270.
			int mMoveLeft = 0;
			int mMoveTop;

			// Without BoxSpace the barcode sits 5 below the top, and left, centre or right
			// aligned. With BoxSpace it is centred vertically, reserving 20 extra for the
			// human-readable line when hri is not None. Right alignment leaves a margin of 5
			// without the box and 2 with it.
			if (!BoxSpace && printArea == Area.Left) {
				mMoveLeft = offsetLeft + 5;
				mMoveTop = offsetTop + 5;
			} else if (!BoxSpace && printArea == Area.Middle) {
				mMoveLeft = offsetLeft + (width - barcodeWidth) / 2;
				mMoveTop = offsetTop + 5;
			} else if (!BoxSpace && printArea == Area.Right) {
				mMoveLeft = offsetLeft + (width - barcodeWidth - 5);
				mMoveTop = offsetTop + 5;
			} else if (BoxSpace && printArea == Area.Left && hri != HRIPosition.None) {
				mMoveLeft = offsetLeft + 5;
				mMoveTop = offsetTop + (height - hValue - 20) / 2;
			} else if (BoxSpace && printArea == Area.Middle && hri != HRIPosition.None) {
				mMoveLeft = offsetLeft + (width - barcodeWidth) / 2;
				mMoveTop = offsetTop + (height - hValue - 20) / 2;
			} else if (BoxSpace && printArea == Area.Right && hri != HRIPosition.None) {
				mMoveLeft = offsetLeft + (width - barcodeWidth - 2);
				mMoveTop = offsetTop + (height - hValue - 20) / 2;
			} else if (BoxSpace && printArea == Area.Left && hri == HRIPosition.None) {
				mMoveLeft = offsetLeft + 5;
				mMoveTop = offsetTop + (height - hValue) / 2;
			} else if (BoxSpace && printArea == Area.Middle && hri == HRIPosition.None) {
				mMoveLeft = offsetLeft + (width - barcodeWidth) / 2;
				mMoveTop = offsetTop + (height - hValue) / 2;
			} else if (BoxSpace && printArea == Area.Right && hri == HRIPosition.None) {
				mMoveLeft = offsetLeft + (width - barcodeWidth - 2);
				mMoveTop = offsetTop + (height - hValue) / 2;
			} else {
				// Any other area, including Justify or null, leaves both coordinates at 0.
				mMoveTop = 0;
			}

			// The content is encoded as GB18030 bytes; ratio1 is passed as the narrow bar width
			// and ratio2 as the wide one.
			printBarcode1D(mMoveLeft, mMoveTop, BarCodeType.Code128, fontAngle,
					printContent.getBytes("GB18030"), hValue, hri, ratio1, ratio2);
		}

		@Override
		public void printDottedLine(int startPointLeft, int startPointTop,
				int twoPointLeft, int twoPointTop, int barWidth) throws IOException,
				InterruptedException {
			// Always throws IllegalArgumentException with "Not Supported"; nothing is drawn.
			throw new IllegalArgumentException("Not Supported");
		}


        /**
         * Draws one ^GB box at the given origin, with the height repeated as the third value and 3
         * as the last. No column repeat is applied.
         */
        @Override
        public void setBplzReverseArea(int orgX, int orgY, int width, int height) throws IllegalArgumentException, IOException,
                InterruptedException {

            String commond = "";
            commond = String.format("^FO%d,%d\r\n", orgX, orgY);
            commond += String.format("^GB%d,%d,%d,,%d^FS\r\n", width, height, height, 3);
            mConnect.write(commond);
        }
	}

	/**
	 * Stored formats: raw format uploads, and recall of a stored .ZPL format with field values
	 * filled in.
	 */
	public class LabelFormatBPLZ implements ILabelFormat {

		@Override
		public void downloadFormat(String formatPath)
				throws FileNotFoundException, IOException, InterruptedException {
			
			// The buffer is sized from available() and the file's bytes are written raw, with no
			// header added.
			FileInputStream file = new FileInputStream(formatPath);
			byte[] DataFile = new byte[file.available()];
			while (file.read(DataFile) > 0) {
			}
			file.close();
			mConnect.write(DataFile);
		}

		@Override
		public void printStoredFormat(String formatPath,
				Map<String, String> formatData) throws IOException,
				InterruptedException {
			

			if (formatPath == null)
				throw new IllegalArgumentException();
			
			StringBuffer stringBuffer = new StringBuffer();
			// ".ZPL" is appended to the given name. The block is opened but not closed here, so
			// print must follow to send ^XZ.
			stringBuffer.append(String.format("^XA^XF%s%s^FS", formatPath, ".ZPL"));
			// Each entry becomes ^FN<key>^FD<value>^FS in the map's iteration order; a null map
			// throws NullPointerException.
			for (String token : formatData.keySet()) {
				stringBuffer.append(String.format("^FN%s^FD", token));
				stringBuffer.append(formatData.get(token));
				stringBuffer.append(new String("^FS"));
			}

			mConnect.write(stringBuffer.toString());
		}

		@Override
		public void downloadFormat(byte[] data)
				throws IllegalArgumentException, IOException,
				InterruptedException, BarFunctionNoSupportException {
			
			// The bytes are sent unchanged; only null is rejected.
			if (data == null)
				throw new IllegalArgumentException();
			mConnect.write(data);
		}
	}

	/**
	 * Font and image uploads. The path overloads read the file and delegate to the byte-array
	 * overloads, which write a ~DY header and then the data.
	 */
	public class LabelImageAndFontBPLZ implements ILabelImageAndFont {

		@Override
		public void downloadTTF(String formatPath, String fontName)
				throws FileNotFoundException, IllegalArgumentException,
				IOException, InterruptedException, BarFunctionNoSupportException {
			if (fontName == null)
				throw new IllegalArgumentException();

			// Only fontName is checked for null; a missing file throws FileNotFoundException
			// before anything is sent.
			FileInputStream file = new FileInputStream(formatPath);
			byte[] DataFile = new byte[file.available()];

			while (file.read(DataFile) > 0) {
			}
			file.close();
			downloadTTF(DataFile, fontName);
		}

		@Override
		public void downloadBMP(String formatPath, String imageName)
				throws FileNotFoundException, IllegalArgumentException,
				IOException, InterruptedException {
			if (imageName == null)
				throw new IllegalArgumentException();
			FileInputStream file = new FileInputStream(formatPath);
			byte[] DataFile = new byte[file.available()];

			while (file.read(DataFile) > 0) {
			}

			file.close();

			// A BarFunctionNoSupportException from the byte overload is printed and swallowed, so
			// callers of this overload never receive it.
			try {
				downloadBMP(DataFile, imageName);
			} catch (BarFunctionNoSupportException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void downloadPCX(String formatPath, String imageName)
				throws FileNotFoundException, IllegalArgumentException,
				IOException, InterruptedException {

			// Both PCX methods throw and immediately catch their own exception, print it, and
			// return normally; nothing is sent.
			try {
				throw new BarFunctionNoSupportException(NOT_SUPPORT);
			} catch (BarFunctionNoSupportException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void downloadTTF(byte[] data, String fontName)
				throws IllegalArgumentException, IOException,
				InterruptedException, BarFunctionNoSupportException {
			if (fontName == null)
				throw new IllegalArgumentException();
			if (data == null)
				throw new IllegalArgumentException();

			/****************download TTF****************/

			StringBuffer stringBuffer = new StringBuffer();
			// The header keeps the first character of the name and everything from index 2 on,
			// replacing index 1 with ':'. "E:FONT.TTF" with 1234 bytes gives
			// "~DYE:FONT.TTF,b,t,1234,,". A name shorter than two characters throws
			// StringIndexOutOfBoundsException.
			stringBuffer.append("~DY").append(fontName.charAt(0)).append(":")
					.append(fontName.substring(2, fontName.length()))
					.append(",b,t,")
					.append(String.format("%d,,", data.length));

			mConnect.write(stringBuffer.toString());
			mConnect.write(data);
		}

		@Override
		public void downloadBMP(byte[] data, String imageName)
				throws IllegalArgumentException, IOException,
				InterruptedException, BarFunctionNoSupportException {
			if (imageName == null)
				throw new IllegalArgumentException();
			if (data == null)
				throw new IllegalArgumentException();

			/****************download BMP****************/

			StringBuffer stringBuffer = new StringBuffer();
			// Same header shape as downloadTTF, but with ",B,B," as the type fields.
			stringBuffer.append("~DY").append(imageName.charAt(0)).append(":")
					.append(imageName.substring(2, imageName.length()))
					.append(",B,B,")
					.append(String.format("%d,,", data.length));
			mConnect.write(stringBuffer.toString());
			mConnect.write(data);
		}

		@Override
		public void downloadPCX(byte[] data, String imageName)
				throws IllegalArgumentException, IOException,
				InterruptedException {

			try {
				throw new BarFunctionNoSupportException(NOT_SUPPORT);
			} catch (BarFunctionNoSupportException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Status and information queries. Both getPrinterStatus methods parse the two-line ~HS reply,
	 * the no-argument one filling pHSPara for the is* methods, and the remaining getters parse
	 * terminator-bounded replies or stored values read through getEEPValue.
	 */
	public class LabelQueryBPLZ implements ILabelQuery {
		
		@Override
		public InstructionType getPrinterLanguage() {
			return InstructionType.BPLZ;
		}

		@Override
		public int getPrinterStatus(byte[] status) throws IOException,
				InterruptedException {

			// Returns 1 for failure, both here and for every reply problem below, and 0 for
			// success.
			if(status == null || status.length < 1)
				return NN_ONE;


			// The request is followed by a single read of up to 256 bytes; only what that read
			// returns is parsed.
			mConnect.write(new String("~HS\r\n"));
			byte[] retdata = new byte[NN_BYTELEN];
			String[] retstrarraylv1;
			String[] retstrarraylv2;
			String[] secondLine;


			if(mConnect.read(retdata) <= 0)
				return NN_ONE;

			String Temstr = new String(retdata);
			// The reply needs at least two lines; the first needs at least 11 comma fields and the
			// second at least 10.
			retstrarraylv2 = Temstr.split("\r\n");

			if(retstrarraylv2.length < 2)
				return NN_ONE;

			retstrarraylv1 = retstrarraylv2[0].split(",");
			if(retstrarraylv1.length < 11)
				return NN_ONE;

			secondLine = retstrarraylv2[1].split(",");
			if(secondLine.length < 10)
				return NN_ONE;

			// Bits are set where the field equals 1: bit 0 from line-one field 1, bit 1 from
			// line-two field 2, bit 2 from line-one field 4, bit 3 from line-one field 11, bit 4
			// from line-one field 2, bit 5 from line-two field 3. Fields 1 and 2 both set give
			// 0x11.
			status[0] = (byte) 0x00;
			if(Integer.valueOf(retstrarraylv1[1]).intValue() == 1){

				status[0] |= 1<<NN_ZERO;
			}

			if(Integer.valueOf(secondLine[2]).intValue() == 1){

				status[0] |= 1<<NN_ONE;
			}

			if(Integer.valueOf(retstrarraylv1[4]).intValue() == 1){

				status[0] |= 1<<NN_TWO;
			}

			// The last field of the first line carries one trailing character, which is dropped
			// before parsing.
			String test = new String(retstrarraylv1[11]).substring(NN_ZERO, retstrarraylv1[11].length()-NN_ONE);
			if(Integer.valueOf(test).intValue() == 1){

				status[0] |= 1<<NN_THREE;
			}

			if(Integer.valueOf(retstrarraylv1[2]).intValue() == 1){

				status[0] |= 1<<NN_FORN;
			}

			if(Integer.valueOf(secondLine[3]).intValue() == 1){

				status[0] |= 1<<NN_FIVE;
			}

			return NN_ZERO;
		}
		
		/**
		 * Same request and checks as the array version, but stores every field in pHSPara. Returns
		 * 1 without touching the cache when the reply is missing or short, and 0 after parsing.
		 */
		@Override
		public int getPrinterStatus() throws IOException, InterruptedException {

			mConnect.write(new String("~HS\r\n"));
			byte[] retdata = new byte[NN_BYTELEN];
			String[] retstrarraylv1;
			String[] retstrarraylv2;
			String[] secondLine;


			if(mConnect.read(retdata) <= 0)
				return NN_ONE;

			String Temstr = new String(retdata);
			retstrarraylv2 = Temstr.split("\r\n");

			if(retstrarraylv2.length < 2)
				return NN_ONE;

			retstrarraylv1 = retstrarraylv2[0].split(",");
			if(retstrarraylv1.length < 11)
				return NN_ONE;

			secondLine = retstrarraylv2[1].split(",");
			if(secondLine.length < 10)
				return NN_ONE;

			//first line
			pHSPara.InterfaceSettings = Integer.valueOf(new String(retstrarraylv1[0]).substring(1,retstrarraylv1[0].length()));
			// The first field loses its leading character through substring(1). A non-numeric
			// field throws NumberFormatException part way through, leaving the fields already
			// parsed updated.
			pHSPara.PaperOutFlag = Integer.valueOf(retstrarraylv1[1]);
			pHSPara.PauseFlag = Integer.valueOf(retstrarraylv1[2]);
			pHSPara.LabelLength = Integer.valueOf(retstrarraylv1[3]);
			pHSPara.NumberOfFormats = Integer.valueOf(retstrarraylv1[4]);
			pHSPara.BufferFull = Integer.valueOf(retstrarraylv1[5]);
			pHSPara.ComDiagnosticModeFlag = Integer.valueOf(retstrarraylv1[6]);
			pHSPara.PartialFormatFlag = Integer.valueOf(retstrarraylv1[7]);
			pHSPara.Unused = Integer.valueOf(retstrarraylv1[8]);
			pHSPara.CorruptRAMFlag = Integer.valueOf(retstrarraylv1[9]);
			pHSPara.UnderTemperatureRange = Integer.valueOf(retstrarraylv1[10]);
			// Field 11 loses its final character before parsing, as in the array version.
			String temptemp = new String(retstrarraylv1[11]).substring(NN_ZERO, retstrarraylv1[11].length()-NN_ONE);
			pHSPara.OverTemperatureRange = Integer.valueOf(temptemp);

			//second line
			pHSPara.FunctionSetting = Integer.valueOf(new String(secondLine[0]).substring(1,secondLine[0].length()));
			// The second line follows the same rules: field 0 loses its first character and field
			// 10 its last.
			pHSPara.Unused1 = Integer.valueOf(secondLine[1]);
			pHSPara.PrintHeadPutUp = Integer.valueOf(secondLine[2]);
			pHSPara.RibbonFlag = Integer.valueOf(secondLine[3]);
			pHSPara.PrintModeFlag = Integer.valueOf(secondLine[4]);
			pHSPara.PrintMode = Integer.valueOf(secondLine[5]);
			pHSPara.PrintWidth = Integer.valueOf(secondLine[6]);
			pHSPara.LabelWaitFlag = Integer.valueOf(secondLine[7]);
			pHSPara.AvailableLabelLength = Integer.valueOf(secondLine[8]);
			pHSPara.PrintWhilePrinting = Integer.valueOf(secondLine[9]);
			temptemp = new String(secondLine[10]).substring(NN_ZERO, secondLine[10].length()-NN_ONE);				
			pHSPara.NumOfRAMImage = Integer.valueOf(temptemp);

			return NN_ZERO;
		}

		/**
		 * Returns true only when none of the six cached flags equals 1 after the refresh. The
		 * result of the second query is ignored, so a failed read leaves the previously cached
		 * flags to decide.
		 */
		@Override
		public Boolean isReadyToPrint() throws IOException, InterruptedException {

			// A flag already cached as 1 returns false at once only when a new query fails.
			// Otherwise the printer is asked again before the final check.
			if ((pHSPara.PauseFlag == NN_ONE ||
					pHSPara.PaperOutFlag == NN_ONE ||
					pHSPara.OverTemperatureRange == NN_ONE ||
					pHSPara.PrintHeadPutUp == NN_ONE ||
					pHSPara.BufferFull == NN_ONE ||
					pHSPara.RibbonFlag == NN_ONE) && getPrinterStatus() != NN_ZERO)
				return false;

			// Refreshes the cache before the final check; this runs whenever the first test did
			// not already return.
			getPrinterStatus();

			if (pHSPara.PauseFlag == NN_ONE ||
					pHSPara.PaperOutFlag == NN_ONE ||
					pHSPara.OverTemperatureRange == NN_ONE ||
					pHSPara.PrintHeadPutUp == NN_ONE ||
					pHSPara.BufferFull == NN_ONE ||
					pHSPara.RibbonFlag == NN_ONE)
				return false;

			return true;
		}

		/**
		 * Queries the printer once or twice. A cached pause that cannot be refreshed stays true;
		 * otherwise the answer comes from a successful fresh status read.
		 */
		@Override
		public Boolean isPaused() throws IOException, InterruptedException {

			if (pHSPara.PauseFlag == NN_ONE && getPrinterStatus() != NN_ZERO)
				return true;

			// A failed status read reports false unless the flag was already cached as 1.
			if (getPrinterStatus() != NN_ZERO)
				return false;

			if (pHSPara.PauseFlag == NN_ONE)
				return true;

			return false;
		}

		/**
		 * Same pattern as isPaused, applied to PaperOutFlag.
		 */
		@Override
		public Boolean isPaperOut() throws IOException, InterruptedException {

			if (pHSPara.PaperOutFlag == NN_ONE && getPrinterStatus() != NN_ZERO)
				return true;

			if (getPrinterStatus() != NN_ZERO)
				return false;

			if (pHSPara.PaperOutFlag == NN_ONE)
				return true;

			return false;
		}

		/**
		 * No query is made; this, isRibbonNearOut, isCutterError and hasOtherError return false
		 * every time.
		 */
		@Override
		public Boolean isPaperNearOut() {

			return false;
		}

		/**
		 * A cached 1 returns true without asking the printer, and it stays that way until some
		 * other method refreshes the cache. Otherwise the printer is queried, and a failed read
		 * gives false.
		 */
		@Override
		public Boolean isHeadTooHot() throws IOException, InterruptedException {

			if (pHSPara.OverTemperatureRange == NN_ONE)
				return true;

			if (getPrinterStatus() != NN_ZERO)
				return false;

			if (pHSPara.OverTemperatureRange == NN_ONE)
				return true;

			return false;
		}

		/**
		 * Same cache-first pattern as isHeadTooHot, applied to PrintHeadPutUp.
		 */
		@Override
		public Boolean isHeadOpened() throws IOException, InterruptedException {

			if (pHSPara.PrintHeadPutUp == NN_ONE)
				return true;

			if (getPrinterStatus() != NN_ZERO)
				return false;

			if (pHSPara.PrintHeadPutUp == NN_ONE)
				return true;

			return false;
		}

		/**
		 * Always refreshes first. The result is ignored, so a failed read reports the previously
		 * cached BufferFull value.
		 */
		@Override
		public Boolean isReceiveBufferFull() throws IOException,
				InterruptedException {
			getPrinterStatus();

			if (pHSPara.BufferFull == NN_ONE)
				return true;

			return false;
		}

		/**
		 * Same cache-first pattern as isHeadTooHot, applied to RibbonFlag.
		 */
		@Override
		public Boolean isRibbonOut() throws IOException, InterruptedException {
			if (pHSPara.RibbonFlag == NN_ONE)
				return true;

			if (getPrinterStatus() != NN_ZERO)
				return false;

			if (pHSPara.RibbonFlag == NN_ONE)
				return true;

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

		/**
		 * After a refresh whose result is ignored, any nonzero NumberOfFormats counts as busy.
		 */
		@Override
		public Boolean isPrinterBusy() throws IOException, InterruptedException {

			getPrinterStatus();

			if (pHSPara.NumberOfFormats != NN_ZERO)
				return true;

			return false;
		}

		@Override
		public Boolean hasOtherError() {
			
			return false;
		}

		/**
		 * Reads up to "\r\n" into 64 bytes and drops the last two characters, so a 7-byte reply
		 * "1.2.3\r\n" gives "1.2.3". An empty read returns null.
		 */
		@Override
		public String getFirmwareVersion() throws IOException,
				InterruptedException {
			String revCmd = new String("~WN01@version\r\n");
			mConnect.write(revCmd);

			byte[] recData = new byte[64];
			int ngth = mConnect.readDataToString(recData, "\r\n");
			if (ngth <= NN_ZERO) {
				return null;
			}else {
				String testStr = new String(recData);
				testStr = testStr.substring(NN_ZERO, ngth-NN_TWO);

				return testStr;
			}

		}

		/**
		 * Requests a listing of .ZPL files and collects one name per matching line, without its
		 * extension.
		 */
		@Override
		public Set<String> getFormatFileName() throws IOException,
				InterruptedException {
			
			Set<String> set = new HashSet<String>();

			StringBuffer stringBuffer = new StringBuffer();  
			stringBuffer.append("^XA\r\n")
			.append("^HW*:*.ZPL\r\n")
			.append("^XZ\r\n");

			mConnect.write(stringBuffer.toString());

			stringBuffer = new StringBuffer();
			byte[] tempStore = new byte[10240];
			// Reading stops at character code 3; the 300 ms sleep comes after the read has
			// finished.
			int nRecvLen = mConnect.readDataToString(tempStore, "\3");
			Thread.sleep(300);
			stringBuffer.append(new String(tempStore).substring(NN_ZERO, nRecvLen));
			String[] oStr = {".ZPL"}; 
			int index;
			String[] ostrArray = stringBuffer.toString().split("\r\n");
			int n,m;

			for (n = NN_ZERO; n < ostrArray.length; n++) {

				for (m = NN_ZERO; m < 1; m++) {

					index = ostrArray[n].indexOf(oStr[m]);
					// Lines containing "*.ZPL", such as an echo of the request pattern, are
					// skipped.
					if ((index >= NN_ZERO) && (ostrArray[n].indexOf("*.ZPL") == -1)) {

						// The first character is dropped and the text is cut just after ".ZPL",
						// then the extension is removed; a line "xE:LABEL1.ZPL 512" yields
						// "E:LABEL1".
						ostrArray[n] = ostrArray[n].substring(NN_ONE, index+NN_FORN);
						ostrArray[n] = ostrArray[n].replaceAll(".ZPL","");
						set.add(ostrArray[n]);
					}
				}
			}
			return set;
		}

		@Override
		public String getFormatFileContent(String formatName)
				throws IOException, InterruptedException {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("^XA")
			.append(String.format("^HF%s%s",formatName, ".ZPL"))
			.append("^XZ\r\n");

			mConnect.write(stringBuffer.toString());

			stringBuffer = new StringBuffer();
			byte[] tempStore = new byte[1024];            
			Thread.sleep(300);
			int nRecvLen = mConnect.readDataToString(tempStore, "^XZ");
			Thread.sleep(300);
			stringBuffer.append(new String(tempStore).substring(NN_ZERO, nRecvLen));
			return stringBuffer.toString();
		}

		/**
		 * Lists all files and keeps the names of those with the four image extensions, extension
		 * included.
		 */
		@Override
		public Set<String> getImageFileName() throws IOException,
				InterruptedException {
			Set<String> set = new HashSet<String>();

			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("^XA\r\n")
			.append("^HW*:*.*\r\n")
			.append("^XZ\r\n");

			mConnect.write(stringBuffer.toString());

			stringBuffer = new StringBuffer();
			byte[] tempStore = new byte[10240];
			Thread.sleep(300);
			int nRecvLen = mConnect.readDataToString(tempStore, "\3");
			Thread.sleep(300);
			stringBuffer.append(new String(tempStore).substring(NN_ZERO, nRecvLen));
			String[] oStr = {".GRF", ".PNG", ".BMP", ".PCX"};
			int index;
			String[] ostrArray = stringBuffer.toString().split("\r\n");
			int n,m;

			for (n = NN_ZERO; n < ostrArray.length; n++) {
				
				for (m = NN_ZERO; m < 4; m++) {
					index = ostrArray[n].indexOf(oStr[m]);
					if (index >= NN_ZERO) {

						// Each extension is tried on every line, so a line containing two of them
						// adds two entries; the HashSet removes exact duplicates.
						String name = ostrArray[n].substring(NN_ONE, index + NN_FORN);
						set.add(name);
					}
				}
			}

			return set;
		}

		/**
		 * Same listing as getImageFileName, but filtered on font extensions, with the names
		 * trimmed.
		 */
		@Override
		public Set<String> getFontFileName() throws IOException,
				InterruptedException {
			Set<String> set = new HashSet<String>();

			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("^XA\r\n")
			.append("^HW*:*.*\r\n")
			.append("^XZ\r\n");

			mConnect.write(stringBuffer.toString());
			stringBuffer = new StringBuffer();
			byte[] tempStore = new byte[10240];
			Thread.sleep(300);
			int nRecvLen = mConnect.readDataToString(tempStore, "\3");
			Thread.sleep(300);
			stringBuffer.append(new String(tempStore).substring(NN_ZERO, nRecvLen));
			Log.i("Font", "after all Read :" + stringBuffer.toString());
			// "TTE" has no leading dot, so the cut for it ends one character after "TTE"; trim
			// removes that character when it is a space.
			String[] oStr = {".TTF", "TTE", ".FNT", ".OTF"};
			int index;
			String[] ostrArray = stringBuffer.toString().split("\r\n");
			int n,m;

			for (n = NN_ZERO; n < ostrArray.length; n++) {
				for (m = NN_ZERO; m < 4; m++) {

					index = ostrArray[n].indexOf(oStr[m]);
					if (index >= NN_ZERO) {

						String name = ostrArray[n].substring(NN_ONE, index+NN_FORN);
						name = name.trim();
						set.add(name);
					}
				}
			}
			return set;
		}

		/**
		 * Lists a single font entry and reads the free-space figures from lines mentioning RAM or
		 * FLASH, keyed by those words.
		 */
		@Override
		public Map<String, Integer> getRemainingMemory() throws IOException,
				InterruptedException {
			
			Map<String, Integer> map = new HashMap<String, Integer>();

			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("^XA\r\n")
			.append("^HW*:A.FNT\r\n")
			.append("^XZ\r\n");

			mConnect.write(stringBuffer.toString());

			stringBuffer = new StringBuffer();
			byte[] tempStore = new byte[1024];
			int nRecvLen = mConnect.readDataToString(tempStore, "\3");
			Thread.sleep(300);
			stringBuffer.append(new String(tempStore).substring(NN_ZERO, nRecvLen));
			int  index;
			String[] ostr = {"RAM", "FLASH"};
			String[] ostrArray = stringBuffer.toString().split("\r\n");
			int n,m;

			for (n = NN_ZERO; n < ostrArray.length; n++) {
				for (m = NN_ZERO; m < 2; m++) {

					index = ostrArray[n].indexOf(ostr[m]);
					if (index >= NN_ZERO) {

						// The number runs from index 1 to just before "bytes"; a line "x 1048576
						// bytes RAM" stores 1048576 under "RAM". A matching line without "bytes"
						// or without a number throws.
						index = ostrArray[n].indexOf("bytes");
						String tempStr = ostrArray[n].substring(NN_ONE, index-NN_ONE).trim();

						map.put(ostr[m], new Integer(tempStr));
					}
				}
			}

			return map;
		}

		/**
		 * Same read and two-character strip as getFirmwareVersion.
		 */
		@Override
		public String getPrinterName() throws IOException, InterruptedException {

			mConnect.write(new String("~~WN00@ini,r,PrinterName~\r\n"));

			byte[] recData = new byte[64];
			int ngth = mConnect.readDataToString(recData, "\r\n");
			if (ngth <= NN_ZERO) {
				return null;
			}else {
				String testStr = new String(recData);
				testStr = testStr.substring(NN_ZERO, ngth-NN_TWO);

				return testStr;
			}
		}
		
		/**
		 * The stored value is divided by 25.4 and rounded half up: 254 gives 10, and 230 gives
		 * 9.06, which becomes 9.
		 */
		@Override
		public int getPrintSpeed() throws IOException, InterruptedException {
			
			double mresult;
			mresult = getEEPValue( new String( "~~WN00@eep,r,0f,0,15~" ) );
			mresult = mresult / 25.4;
			
			return (int) (mresult + 0.5);
		}
		
		/**
		 * Returns the stored value unchanged.
		 */
		@Override
		public int getPrintDensity() throws IOException, InterruptedException {
			
			return getEEPValue( new String( "~~WN00@eep,r,12,0,7~" ) );
		}
		
		/**
		 * The value indexes PaperMode.values() directly; a value beyond the enum's range throws
		 * ArrayIndexOutOfBoundsException.
		 */
		@Override
		public PaperMode getPaperMode() throws IOException, InterruptedException, BarFunctionNoSupportException {
		
			int mode = 0;
			mode = getEEPValue( new String( "~~WN00@eep,r,1C,0,2~\r\n" ) );

			return PaperMode.values()[mode];
		}
		
		/**
		 * The stored value is multiplied by 25.4 and truncated, so 12 gives 304.8, which becomes
		 * 304.
		 */
		@Override
		public int getResolution() throws IOException, InterruptedException {
			
			int resolution = 0;
			resolution = (int)(getEEPValue( new String( "~~WN00@eep,r,18,0,7~" ) ) * 25.4f);
			return resolution;
		}
		
		/**
		 * A stored 0 maps to the second SensorMode constant and any other value to the third; the
		 * first constant is never returned.
		 */
		@Override
		public SensorMode getSensorMode() throws IOException,
				InterruptedException {

			int result = getEEPValue( new String( "~~WN00@eep,r,2B,0,2~\r\n" ) );
			if( result == 0 ) {
				return SensorMode.values()[1];
			}
			else {
				return SensorMode.values()[2];
			}
		}
		
		/**
		 * The first read chooses which of two further settings is returned as the length, so this
		 * method reads the printer twice.
		 */
		@Override
		public int getLabellength() throws IOException, InterruptedException,
										BarFunctionNoSupportException {

			int result = getEEPValue( new String( "~~WN00@eep,r,1C,0,2~" ) );
			if( result == 0 ) {
				return getEEPValue( new String( "~~WN00@eep,r,1E,0,15~" ) );
			}
			else {
				return getEEPValue( new String( "~~WN00@eep,r,1B,0,15~" ) );
			}
		}
		
		/**
		 * Same read and two-character strip as getFirmwareVersion.
		 */
		@Override
		public String getSerialNumber() throws IOException, InterruptedException {

			mConnect.write(new String("~~WN00@ini,r,Serial0~\r\n"));

			byte[] recData = new byte[64];
			int ngth = mConnect.readDataToString(recData, "\r\n");
			if (ngth <= NN_ZERO) {
				return null;
			}else {
				String str = new String(recData);
				str = str.substring(NN_ZERO, ngth-NN_TWO);
				return str;
			}
		}
		
		/**
		 * Returns a fixed "1.0" without contacting the printer; it does not use STR_VER.
		 */
		@Override
		public String getSDKVersion() {
			return new String("1.0");
		}
		
		/**
		 * The low 8 bits are read as sign and magnitude: 0x85 gives -5, 0x05 gives 5, and bits
		 * above bit 7 are ignored.
		 */
		@Override
		public int getTearOffset() throws IOException, InterruptedException {
			
			int nValue =  0;
			nValue = getEEPValue( new String( "~~WN00@eep,r,01,0,7~" ) );
			if( (nValue & 0x80) > 0 ) {
				
				return -( nValue & 0x7F );
			}
			else {
				 
				return nValue & 0x7F;
			}
		}
		
		@Override
		public PrintMode getPrintMode() throws IOException, InterruptedException {
			
			// The stored value indexes PrintMode.values() directly; out-of-range values throw
			// ArrayIndexOutOfBoundsException, as in getPrintMethod and getPrintDirection.
			int mode = 0;
			mode = getEEPValue( new String( "~~WN00@eep,r,1C,4,7~" ) );
			return PrintMode.values()[mode];
		}
		
		@Override
		public PrintMethod getPrintMethod() throws IOException,
				InterruptedException {

			int mode = 0;
			mode = getEEPValue( new String( "~~WN00@eep,r,0D,0,1~" ) );
			return PrintMethod.values()[mode];
		}
		
		/**
		 * Same sign-and-magnitude decoding as getTearOffset.
		 */
		@Override
		public int getPrintVerticalOffset() throws IOException,
				InterruptedException {

			int offset;
			offset = getEEPValue( new String( "~~WN00@eep,r,01,8,15~" ) );

			if( (offset & 0x80) != 0 ) {
				return -( offset & 0x7F );
			}
			else {
				return offset & 0x7F;
			}
		}
		
		/**
		 * The value is read as a 16-bit signed number, then negated: 0xFFFB is -5 as a short and
		 * returns 5, while 0x0005 returns -5.
		 */
		@Override
		public int getprintHorizontalOffset() throws IOException,
				InterruptedException {

			int offset = 0;
			offset = getEEPValue( new String( "~~WN00@eep,r,0C,0,15~" ) );
			return -(short)offset;
		}
		
		@Override
		public PrinterDirection getPrintDirection() throws IOException, InterruptedException {

			int mode = 0;
			mode = getEEPValue( new String( "~~WN00@eep,r,48,0,1~" ) );
			
			return PrinterDirection.values()[mode];
		}
	}
}
