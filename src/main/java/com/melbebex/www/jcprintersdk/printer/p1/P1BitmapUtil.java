/*
 * Turns a monochrome image, given either as an Android Bitmap or as packed row bytes, into printer
 * packets grouped in slices of at most 200 rows. Each row is reduced to its printed dot positions,
 * and consecutive identical rows are merged into one packet carrying the run's first row and a
 * repeat count. A packet is a blank-line frame, a coordinate frame for 1 to 41 dots, or a data
 * frame for more, framed by 0x55 0x55 and 0xAA 0xAA with an XOR checksum. The Bitmap path keeps
 * its open run in static fields between pointProcessing calls, so rows must arrive in order;
 * getPacketData keeps its run in local variables.
 */
package com.melbebex.www.jcprintersdk.printer.p1;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class P1BitmapUtil {
    private static final String TAG = "P1BitmapUtil";
    //灰色判定边界,小于这个数值的颜色灰色的会被判定为黑色
    private static int sBoundAries = 127;
    /**
     * Starting row of the run currently being merged in the Bitmap path; it becomes the row bytes
     * of the packet when the run is flushed.
     */
    private static int sRow;
    /**
     * Printed dots of the run's row. null means no run is open, and pointProcessing sets it back
     * to null after flushing at a slice end or the last row.
     */
    private static List<ImageData> sLastLine;
    /**
     * All five classification lists for the run's row, kept so the flushed packet can use the
     * bucket counts and the full per-pixel list.
     */
    private static List<List<ImageData>> sLastGrayPointInLine;
    /**
     * Number of rows in the open run, sent as the packet's repeat byte; it is reset to 1 whenever
     * a new run opens.
     */
    private static int sReCount = 1;
    private static final int CHECK_FOR_200 = 200;//每个切片的行数

    /**
     * Changes the threshold for every later Bitmap conversion; the byte-array path in
     * getPacketData never reads it.
     */
    public static void setBoundAries(int boundAries) {
        P1BitmapUtil.sBoundAries = boundAries;
    }

    /**
     * 处理bitmap，得到数据.
     */
    public static List<List<List<Byte>>> processingBitmapData(Bitmap data, int width, int height) {
        // The result holds one list per slice of up to 200 rows, each holding its rows' packets in
        // order. A height of 0 or less returns an empty list.
        List<List<List<Byte>>> newDatas = new ArrayList<>();

        if (height > 0) {
            int cutNums;
            // Ceiling division: a height of 450 gives 450 / 200 + 1 = 3 slices, covering rows
            // 0-199, 200-399 and 400-449.
            if (height % CHECK_FOR_200 == 0)
                cutNums = height / CHECK_FOR_200;
            else
                cutNums = height / CHECK_FOR_200 + 1;

            // A single slice takes every row; pointProcessing still flushes the run at the end
            // because y equals height - 1 on the last row.
            if (cutNums == 1) {
                List<List<Byte>> arrayList = new ArrayList<>();
                //逐行扫描bitmap图片像素
                for (int y = 0; y < height; y++) {
                    List<List<Byte>> oneRowPost = pointProcessing(data, y, width, height);
                    int oneRowPostLength = oneRowPost.size();
                    for (int j = 0; j < oneRowPostLength; j++) {
                        arrayList.add(oneRowPost.get(j));
                    }
                }
                newDatas.add(arrayList);
                return newDatas;
            }

            // Every slice but the last covers exactly rows i*200 through i*200+199, so row 199 of
            // each slice triggers the flush in pointProcessing.
            for (int i = 0; i < cutNums - 1; i++) {
                int y = 0;
                List<List<Byte>> arrayList = new ArrayList<>();
                for (y = i * CHECK_FOR_200; y <= (i * CHECK_FOR_200) + (CHECK_FOR_200 - 1); y++) {
                    List<List<Byte>> oneRowPost = pointProcessing(data, y, width, height);
                    int oneRowPostLength = oneRowPost.size();
                    for (int j = 0; j < oneRowPostLength; j++) {
                        arrayList.add(oneRowPost.get(j));
                    }
                }
                newDatas.add(arrayList);
            }

            int y = 0;
            List<List<Byte>> arrayList = new ArrayList<>();
            // The last slice runs from (cutNums-1)*200 to height-1 and may hold fewer than 200
            // rows.
            for (y = (cutNums - 1) * CHECK_FOR_200; y < height; y++) {
                List<List<Byte>> oneRowPost = pointProcessing(data, y, width, height);
                int oneRowPostLength = oneRowPost.size();
                for (int j = 0; j < oneRowPostLength; j++) {
                    arrayList.add(oneRowPost.get(j));
                }
            }
            newDatas.add(arrayList);
        }
        return newDatas;
    }

    /**
     * 将一行的bitmap数据点处理后返回packetData
     */
    private static List<List<Byte>> pointProcessing(Bitmap data, int y, int width, int height) {
        //该行有打印点的位置数据
        List<List<ImageData>> noWhiteImageLineDatas = getGrayPointLine(data, width, y);
        // Index 0 holds only the printed dots, and rows are compared on it alone.
        List<ImageData> allPrintDatas = noWhiteImageLineDatas.get(0);
        //每行的打印数据
        List<List<Byte>> packetData = new ArrayList<>();
        // With no open run, this row starts one with a count of 1 and emits nothing unless it also
        // ends the slice below.
        if (sLastLine == null) {
            //last 不存在，从当前行开始新的记录
            sLastGrayPointInLine = new ArrayList<>();
            sLastGrayPointInLine = noWhiteImageLineDatas;

            sLastLine = new ArrayList<>();
            sLastLine = allPrintDatas;

            sReCount = 1;
            sRow = y;
        } else {
            //当前后两行相同时，重复行数量+1
            if (allPrintDatas.size() != sLastLine.size() || !allPrintDatas.containsAll(sLastLine)) {
                //处理上一行的打印数据
                List<Byte> mLastLinePostData = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
                //记录	当前行数据
                sLastGrayPointInLine = new ArrayList<>();
                // The previous run has already been encoded above, because dealRowBtPostData reads
                // sReCount and these fields before they are replaced by a new run starting at y.
                sLastGrayPointInLine = noWhiteImageLineDatas;

                sLastLine = new ArrayList<>();
                sLastLine = allPrintDatas;
                //复原重复行数量
                sReCount = 1;
                sRow = y;
                //添加数据到当前页面
                packetData.add(mLastLinePostData);

                //切片
                if (sRow % CHECK_FOR_200 == CHECK_FOR_200 - 1 || y == height - 1) {
                    // A new run opened on a slice-end or last row cannot continue, so it is
                    // flushed at once as a one-row packet; returning here keeps the check below
                    // from flushing it a second time.
                    List<Byte> sliceDatas = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
                    sLastLine = null;
                    packetData.add(sliceDatas);
                }
                return packetData;
            } else {
                // The row has the same dots as the run's row (equal size plus containsAll on
                // ImageData equality), so it only extends the count. Example with height 4: rows 0
                // and 1 match and rows 2 and 3 differ. y=1 makes the count 2, y=2 emits (row 0,
                // count 2), and y=3 emits (row 2, count 1) and then (row 3, count 1).
                sReCount++;
            }
        }

        //切片
        if (y % CHECK_FOR_200 == CHECK_FOR_200 - 1 || y == height - 1) {
            //需要切
            List<Byte> sliceDatas = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
            // Closing the run makes the next row, the first of a new slice, open a fresh run.
            sLastLine = null;
            packetData.add(sliceDatas);
        }
        return packetData;
    }

    /**
     * 获取一行的灰色像素坐标点.
     */
    private static List<List<ImageData>> getGrayPointLine(Bitmap bitmap, int width, int row) {
        // Index 0 of the result collects the printed dots. Indices 2, 3 and 4 split those same
        // dots by x into 0-223, 224-447 and 448 upward, and their sizes become three header bytes.
        List<ImageData> allPrintDatas = new ArrayList<>();
        List<ImageData> abcBlack = new ArrayList<>();
        List<ImageData> abcGray = new ArrayList<>();
        List<ImageData> abcWhite = new ArrayList<>();
        // Index 1 gets one entry per pixel, gray 0 for printed and 255 for blank, and feeds the
        // data-frame encoding.
        List<ImageData> noWhitePoints = new ArrayList<>();
        List<List<ImageData>> noWhiteImageLineDatas = new ArrayList<>();

        int[] pixels = new int[width];
        // Reads exactly one row of width pixels as ARGB ints; the masks below ignore alpha.
        bitmap.getPixels(pixels, 0, width, 0, row, width, 1);

        for (int i = 0; i < width; i++) {
            int pixel = pixels[i];
            int redValue = ((pixel & 0x00FF0000) >> 16);  //取高两位
            int greenValue = ((pixel & 0x0000FF00) >> 8); //取中两位
            int blueValue = pixel & 0x000000FF; //取低两位
            // Weighted luminance truncated to a whole number. Pure red 0xFFFF0000 gives 255*0.3 =
            // 76.5, truncated to 76, which is below the default 127, so it prints; pure green
            // gives about 150 and stays blank.
            short mGray = (short) ((float) redValue * 0.3f + (float) greenValue * 0.59f + (float) blueValue * 0.11f);
            ImageData imageData;
            if (mGray < sBoundAries) {
                imageData = new ImageData(i, 0);
                allPrintDatas.add(imageData);
                //abcBlack 只含0-223
                if (i < 224) {
                    abcBlack.add(imageData);
                } else if (i < 448) {
                    abcGray.add(imageData);
                } else {
                    abcWhite.add(imageData);
                }
            } else {
                imageData = new ImageData(i, 255);
            }
            noWhitePoints.add(imageData);
        }
        //colorLine  BBB + GGG + WWW
        noWhiteImageLineDatas.add(allPrintDatas);
        noWhiteImageLineDatas.add(noWhitePoints);
        noWhiteImageLineDatas.add(abcBlack);
        noWhiteImageLineDatas.add(abcGray);
        noWhiteImageLineDatas.add(abcWhite);
        return noWhiteImageLineDatas;
    }

    /**
     * 通过灰度控制点打印
     */
    private static List<Byte> dealRowBtPostData(int row, List<List<ImageData>> noWhiteImageLineDatas, List<ImageData> allPostLineData) {
        //灰色坐标点
        int abcGraySize = noWhiteImageLineDatas.get(2).size();
        int abcCGraySize = noWhiteImageLineDatas.get(3).size();
        int abcWhiteSize = noWhiteImageLineDatas.get(4).size();

        // The row number is split into a high byte and a low byte, so row 300 becomes 1 and 44.
        byte yByte = (byte) (row / 256);
        byte yByte1 = (byte) (row % 256);

        // Zero dots gives the short blank frame, 1-41 dots the coordinate frame, and 42 or more
        // the data frame.
        if (allPostLineData.size() == 0) {//没有打印点（空行）
            return generateBlankLineData(yByte, yByte1);
        } else if (allPostLineData.size() < 42) {//坐标法 如果打印点坐标数据个数小于42，使用坐标打印
            return generateCoordinateData(allPostLineData, abcGraySize, abcCGraySize, abcWhiteSize, yByte, yByte1);
        }
        return generateDataPatternData(noWhiteImageLineDatas, abcGraySize, abcCGraySize, abcWhiteSize, yByte, yByte1);
    }

    /**
     * 数据法 如果打印点坐标数据个数不小于42，使用数据打印.
     */
    private static List<Byte> generateDataPatternData(List<List<ImageData>> noWhite, int abcGraySize, int abcCGraySize, int abcWhiteSize, byte yByte, byte yByte1) {
        // The payload is built from the per-pixel list at index 1 rather than from the printed-dot
        // list.
        List<ImageData> allPrintNoWhiteDatas = noWhite.get(1);
        byte[] printBytes = P1DataUtil.getPointByData(allPrintNoWhiteDatas);
        List<Integer> mDatas = ByteUtil.getString(printBytes);
        // The repeat byte comes from the static run counter, so this runs before sReCount is reset
        // for the next run.
        int mNumber = sReCount;
        // 133 is 0x85, the command byte, so the checksum covers the command and every byte from
        // the length through the payload, but not the 0x55 or 0xAA markers.
        int commandCheckSum = 133;
        // The 6 counts the row high byte, row low byte, three bucket sizes and repeat byte ahead
        // of the payload; the cast below keeps only the low 8 bits.
        int messageLength = mDatas.size() + 6;
        commandCheckSum = commandCheckSum ^ messageLength ^ yByte ^ yByte1 ^ abcGraySize ^ abcCGraySize ^ abcWhiteSize ^ mNumber;

        List<Byte> result = new ArrayList<>();
        result.add((byte) 0x55);
        result.add((byte) 0x55);
        result.add((byte) 0x85);
        result.add((byte) messageLength);
        result.add(yByte);
        result.add(yByte1);
        result.add((byte) abcGraySize);
        result.add((byte) abcCGraySize);
        result.add((byte) abcWhiteSize);
        result.add((byte) mNumber);

        for (int j = 0; j < mDatas.size(); j++) {
            // Only element 3 of each int2ByteArray result is sent, and the same byte is folded
            // into the checksum so the two stay in step.
            result.add(ByteUtil.int2ByteArray(mDatas.get(j))[3]);
            commandCheckSum = commandCheckSum ^ ByteUtil.int2ByteArray(mDatas.get(j))[3];
        }
        // Only the low byte of the checksum is sent, so sign extension of the byte operands in the
        // XOR does not change it.
        result.add((byte) commandCheckSum);
        result.add((byte) 0xaa);
        result.add((byte) 0xaa);
        return result;
    }

    /**
     * 坐标法 如果打印点坐标数据个数小于42，使用坐标打印.
     */
    private static List<Byte> generateCoordinateData(List<ImageData> row1, int abcGraySize, int abcCGraySize, int abcWhiteSize, byte yByte, byte yByte1) {
        byte[] printBytes = P1DataUtil.getPointByCoordinates(row1);
        int mNumber = sReCount;

        int messageLength = printBytes.length + 6;
        // The low byte of 0xffffff83 is 0x83, the command byte, and only that byte reaches the
        // packet; the rest of the checksum works as in the data frame.
        int commandCheckSum = 0xffffff83;
        commandCheckSum = yByte1 ^ yByte ^ messageLength ^ commandCheckSum ^ abcGraySize ^ abcCGraySize ^ abcWhiteSize ^ mNumber;
        List<Byte> result = new ArrayList<>();
        result.add((byte) 0x55);
        result.add((byte) 0x55);
        result.add((byte) 0x83);
        result.add((byte) messageLength);
        result.add(yByte);
        result.add(yByte1);
        result.add((byte) abcGraySize);
        result.add((byte) abcCGraySize);
        result.add((byte) abcWhiteSize);
        result.add((byte) mNumber);
        for (int i = 0; i < printBytes.length; i++) {
            result.add(printBytes[i]);
            commandCheckSum = commandCheckSum ^ printBytes[i];
        }
        result.add((byte) commandCheckSum);
        result.add((byte) 0xaa);
        result.add((byte) 0xaa);
        return result;
    }

    /**
     * 生成空行数据
     */
    private static List<Byte> generateBlankLineData(byte yByte, byte yByte1) {
        int mNumber = sReCount;

        // The low byte 0x87 equals 0x84 XOR 0x03, so the seed already covers the command and the
        // fixed length of 3 (row high, row low and repeat byte, with no bucket sizes).
        int checkSum = 0xFFFFFF87;
        List<Byte> oneRowDataToPrinter1 = new ArrayList<>();
        oneRowDataToPrinter1.add((byte) 0x55);
        oneRowDataToPrinter1.add((byte) 0x55);
        oneRowDataToPrinter1.add((byte) 0x84);
        oneRowDataToPrinter1.add((byte) 0x03);
        oneRowDataToPrinter1.add(yByte);
        oneRowDataToPrinter1.add(yByte1);
        oneRowDataToPrinter1.add((byte) mNumber);
        checkSum = checkSum ^ yByte ^ yByte1 ^ mNumber;
        oneRowDataToPrinter1.add((byte) checkSum);
        oneRowDataToPrinter1.add((byte) 0xaa);
        oneRowDataToPrinter1.add((byte) 0xaa);
        return oneRowDataToPrinter1;
    }


    /**
     * Bitmap点数据类
     */
    public static class ImageData {
        /**
         * Column of the pixel within its row.
         */
        private int x;
        /**
         * getGrayPointLine creates this with only 0 for a printed dot or 255 for blank.
         */
        private int gray;

        ImageData(int x, int gray) {
            this.x = x;
            this.gray = gray;
        }

        int getX() {
            return x;
        }

        int getGray() {
            return gray;
        }

        @Override
        public boolean equals(Object obj) {

            // Value equality on x and gray lets containsAll in pointProcessing compare rows by
            // content.
            if (obj instanceof ImageData) {
                ImageData imageData = (ImageData) obj;
                return imageData.x == this.x && imageData.gray == this.gray;
            }
            // For anything that is not an ImageData this falls back to identity and returns false.
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            // Combines the same two fields as equals, so equal points hash alike.
            int result = 17;
            result = 31 * result + x;
            result = 31 * result + gray;
            return result;
        }
    }

    /**
     * 将按行排列的点阵数据压缩为分片的打印数据包
     */
    public static List<List<List<Byte>>> getPacketData(byte[] dcData, int thirdLine, int fireLine) {
        // dcData holds rows of thirdLine bytes placed back to back. Integer division drops any
        // trailing partial row, and a thirdLine of 0 throws ArithmeticException.
        int fourthLine = dcData.length / thirdLine;
        List<List<List<Byte>>> printPacketDataList = new ArrayList<>();
        List<List<Byte>> printPacketData = new ArrayList<>();
        // repeat counts the rows in the open run, which therefore starts at row i - repeat; only
        // the previous row's bytes are kept for comparison.
        int repeat = 1;
        byte[] prevRowData = new byte[thirdLine];
        for (int i = 0; i < fourthLine; i++) {
            byte[] rowData = new byte[thirdLine];
            // A slice ends at every row 199 mod 200 and at the last row, where the open run must
            // be flushed and the slice list closed.
            boolean cutRow = (i % 200 == 199) || (i == fourthLine - 1);
            System.arraycopy(dcData, i * thirdLine, rowData, 0, thirdLine);
            // Row 0 opens the first run, or is sent alone at once when it is the only row.
            if (i == 0) {
                prevRowData = rowData;
                if (cutRow) {
                    List<List<ImageData>> colorLine = getGrayPointLine(dcData, thirdLine, i);
                    List<ImageData> row = colorLine.get(0);
                    printPacketData.add(dealRowBtPostData(i, 1, colorLine, row));
                    printPacketDataList.add(printPacketData);
                }
                continue;
            }
            // Rows 200, 400 and so on start a new slice, so the run restarts there instead of
            // comparing, and no run crosses a slice boundary.
            if (i % 200 == 0) {
                prevRowData = rowData;
                repeat = 1;
                if (cutRow) {
                    List<List<ImageData>> colorLine = getGrayPointLine(dcData, thirdLine, i);
                    List<ImageData> row = colorLine.get(0);
                    printPacketData.add(dealRowBtPostData(i, 1, colorLine, row));
                    printPacketDataList.add(printPacketData);
                    printPacketData = new ArrayList<>();
                }
            } else {
                // A differing row ends the run, and a packet is written for rows i-repeat through
                // i-1 with count repeat. Example: rows 0-2 equal and row 3 different give repeat 3
                // at i=3, so the packet is for row 0 with count 3.
                if (!comparisonArray(thirdLine, prevRowData, rowData)) {
                    if (!cutRow) {
                        int yCoord = i - repeat;
                        List<List<ImageData>> colorLine = getGrayPointLine(dcData, thirdLine, yCoord);
                        List<ImageData> row = colorLine.get(0);
                        printPacketData.add(dealRowBtPostData(yCoord, repeat, colorLine, row));
                        // Row i now opens a new run of one.
                        repeat = 1;
                    } else {
                        int yCoord = i - repeat;
                        List<List<ImageData>> colorLine = getGrayPointLine(dcData, thirdLine, yCoord);
                        List<ImageData> row = colorLine.get(0);
                        printPacketData.add(dealRowBtPostData(yCoord, repeat, colorLine, row));

                        // On a slice end the differing row cannot start a run, so it is sent alone
                        // with count 1 before the slice closes.
                        List<List<ImageData>> colorLine1 = getGrayPointLine(dcData, thirdLine, i);
                        List<ImageData> row1 = colorLine1.get(0);
                        printPacketData.add(dealRowBtPostData(i, 1, colorLine1, row1));

                        printPacketDataList.add(printPacketData);
                        printPacketData = new ArrayList<>();
                        // The next row starts a new slice and sets repeat back to 1, so this 0
                        // never reaches a packet.
                        repeat = 0;
                    }
                } else {
                    if (!cutRow) {
                        repeat++;
                    } else {
                        // A matching row on a slice end belongs to the run, so the count sent is
                        // repeat + 1.
                        int yCoord = i - repeat;
                        List<List<ImageData>> colorLine = getGrayPointLine(dcData, thirdLine, yCoord);
                        List<ImageData> row = colorLine.get(0);
                        printPacketData.add(dealRowBtPostData(yCoord, repeat + 1, colorLine, row));
                        printPacketDataList.add(printPacketData);
                        printPacketData = new ArrayList<>();
                        repeat = 0;
                    }
                }
            }
            // Keeps the comparison always against the row immediately before.
            prevRowData = rowData;
        }
        return printPacketDataList;
    }

    /**
     * Compares the first length bytes, so both arrays must be at least that long.
     */
    private static boolean comparisonArray(int length, byte[] arr1, byte[] arr2) {
        for (int k = 0; k < length; k++) {
            if (arr1[k] != arr2[k]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Byte-array version of the row classification. It copies row y of fireLine bytes, and each
     * character of the conver2HexStr string equal to '1' becomes a printed dot at that character's
     * index; any other character is blank. The result has the same five-list layout as the Bitmap
     * version, and sBoundAries plays no part.
     */
    private static List<List<ImageData>> getGrayPointLine(byte[] dcData, int fireLine, int y) {
        List<ImageData> abc = new ArrayList<>();
        List<ImageData> abcBlack = new ArrayList<>();
        List<ImageData> abcGray = new ArrayList<>();
        List<ImageData> abcWhite = new ArrayList<>();
        List<ImageData> noWhitePoints = new ArrayList<>();
        List<List<ImageData>> noWhiteImageLineDatas = new ArrayList<>();

        byte[] oneRowData = new byte[fireLine];
        System.arraycopy(dcData, y * fireLine, oneRowData, 0, fireLine);

        String s = ByteUtil.conver2HexStr(oneRowData);
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            ImageData imageData;
            if (chars[i] == '1') {
                imageData = new ImageData(i, 0);
                abc.add(imageData);
                if (i < 224) {
                    abcBlack.add(imageData);
                } else if (i < 448) {
                    abcGray.add(imageData);
                } else {
                    abcWhite.add(imageData);
                }
            } else {
                imageData = new ImageData(i, 255);
            }
            noWhitePoints.add(imageData);
        }
        noWhiteImageLineDatas.add(abc);
        noWhiteImageLineDatas.add(noWhitePoints);
        noWhiteImageLineDatas.add(abcBlack);
        noWhiteImageLineDatas.add(abcGray);
        noWhiteImageLineDatas.add(abcWhite);
        return noWhiteImageLineDatas;
    }

    /**
     * Makes the same frame choice as the Bitmap overload, but the repeat count arrives as mNumber
     * instead of coming from sReCount, so getPacketData needs no static state.
     */
    private static List<Byte> dealRowBtPostData(int y, int mNumber, List<List<ImageData>> noWhiteImageLineDatas, List<ImageData> allPostLineData) {
        int abcGraySize = noWhiteImageLineDatas.get(2).size();
        int abcCGraySize = noWhiteImageLineDatas.get(3).size();
        int abcWhiteSize = noWhiteImageLineDatas.get(4).size();

        byte yByte = (byte) (y / 256);
        byte yByte1 = (byte) (y % 256);

        if (allPostLineData.size() == 0) {
            return generateBlankLineData(mNumber, yByte, yByte1);
        } else if (allPostLineData.size() < 42) {
            return generateCoordinateData(allPostLineData, mNumber, abcGraySize, abcCGraySize, abcWhiteSize, yByte, yByte1);
        } else {
            return generateDataPatternData(noWhiteImageLineDatas, mNumber, abcGraySize, abcCGraySize, abcWhiteSize, yByte, yByte1);
        }
    }

    /**
     * Public blank-line builder with an explicit repeat count; it produces the same bytes as the
     * private overload.
     */
    public static List<Byte> generateBlankLineData(int mNumber, byte yByte, byte yByte1) {
        int commandCheckSum = 0xFFFFFF87;

        List<Byte> oneRowDataToPrinter1 = new ArrayList<>();
        oneRowDataToPrinter1.add((byte) 0x55);
        oneRowDataToPrinter1.add((byte) 0x55);
        oneRowDataToPrinter1.add((byte) 0x84);
        oneRowDataToPrinter1.add((byte) 0x03);
        oneRowDataToPrinter1.add(yByte);
        oneRowDataToPrinter1.add(yByte1);
        oneRowDataToPrinter1.add((byte) mNumber);
        commandCheckSum = commandCheckSum ^ yByte ^ yByte1 ^ mNumber;
        oneRowDataToPrinter1.add((byte) commandCheckSum);
        oneRowDataToPrinter1.add((byte) 0xaa);
        oneRowDataToPrinter1.add((byte) 0xaa);
        return oneRowDataToPrinter1;
    }

    /**
     * Same coordinate frame and checksum seed as the Bitmap builder, with the repeat byte taken
     * from mNumber.
     */
    private static List<Byte> generateCoordinateData(List<ImageData> row1, int mNumber, int abcGraySize, int abcCGraySize, int abcWhiteSize, byte yByte, byte yByte1) {
        byte[] printBytes = P1DataUtil.getPointByCoordinates(row1);

        int messageLength = printBytes.length + 6;
        int commandCheckSum = 0xffffff83;
        commandCheckSum = yByte1 ^ yByte ^ messageLength ^ commandCheckSum ^ abcGraySize ^ abcCGraySize ^ abcWhiteSize ^ mNumber;
        List<Byte> result = new ArrayList<>();
        result.add((byte) 0x55);
        result.add((byte) 0x55);
        result.add((byte) 0x83);
        result.add((byte) messageLength);
        result.add(yByte);
        result.add(yByte1);
        result.add((byte) abcGraySize);
        result.add((byte) abcCGraySize);
        result.add((byte) abcWhiteSize);
        result.add((byte) mNumber);

        for (byte pBytes : printBytes) {
            result.add(pBytes);
            commandCheckSum = commandCheckSum ^ pBytes;
        }
        result.add((byte) commandCheckSum);
        result.add((byte) 0xaa);
        result.add((byte) 0xaa);
        return result;
    }

    /**
     * Same data frame as the Bitmap builder, with the repeat byte taken from mNumber.
     */
    private static List<Byte> generateDataPatternData(List<List<ImageData>> noWhite, int mNumber, int abcGraySize, int abcCGraySize, int abcWhiteSize, byte yByte, byte yByte1) {
        List<ImageData> allPrintNoWhiteDatas = noWhite.get(1);
        byte[] printBytes = P1DataUtil.getPointByData(allPrintNoWhiteDatas);
        List<Integer> mDatas = ByteUtil.getString(printBytes);

        int commandCheckSum = 0x00000085;
        int messageLength = mDatas.size() + 6;
        commandCheckSum = commandCheckSum ^ messageLength ^ yByte ^ yByte1 ^ abcGraySize ^ abcCGraySize ^ abcWhiteSize ^ mNumber;

        List<Byte> result = new ArrayList<>();
        result.add((byte) 0x55);
        result.add((byte) 0x55);
        result.add((byte) 0x85);
        result.add((byte) messageLength);
        result.add(yByte);
        result.add(yByte1);
        result.add((byte) abcGraySize);
        result.add((byte) abcCGraySize);
        result.add((byte) abcWhiteSize);
        result.add((byte) mNumber);
        for (int j = 0; j < mDatas.size(); j++) {
            result.add(ByteUtil.int2ByteArray(mDatas.get(j))[3]);
            commandCheckSum = commandCheckSum ^ ByteUtil.int2ByteArray(mDatas.get(j))[3];
        }
        result.add((byte) commandCheckSum);
        result.add((byte) 0xaa);
        result.add((byte) 0xaa);
        return result;
    }
}
