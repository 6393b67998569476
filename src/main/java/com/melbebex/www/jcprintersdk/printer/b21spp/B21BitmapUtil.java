/*
 * Converts a bitmap into framed byte records, grouped into packages of up to 200 rows.
 * processingBitmapData walks the rows in order and calls pointProcessing for each one. That method
 * thresholds the row through getGrayPointLine and merges consecutive identical rows into one run.
 * When a run ends, dealRowBtPostData picks a blank, coordinate or data-pattern frame for it. The
 * run is tracked in static fields shared by every call, and rows must arrive in increasing order
 * so that each package's last row flushes and resets that state.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class B21BitmapUtil {

    /**
     * Dark points of the run currently being merged; null means no run is open and the next row
     * starts a new one.
     */
    private static List<ImageData> sLastLine;
    /**
     * The five point lists of the run's first row, used when its frame is finally built.
     */
    private static List<List<ImageData>> sLastGrayPointInLine;
    /**
     * Number of consecutive identical rows in the current run; it is written as one byte, which
     * works because runs never cross a 200-row package boundary.
     */
    private static int sReCount = 1;
    /**
     * Row index where the current run began; this, not the last row, becomes the frame's y.
     */
    private static int sRow = 0;
    private static int CHECK_FOR_200 = 200;
    /**
     * Rows whose weighted grey value is below this count as dark.
     */
    private static int sBoundAries = 127;

    /**
     * Returns one list per package, each holding the frames for up to 200 rows. For example, h =
     * 450 gives ceil(450/200) = 3 packages covering rows 0-199, 200-399 and 400-449. A height of 0
     * or less returns an empty list.
     */
    public static List<List<List<Byte>>> processingBitmapData(Bitmap bmp, int w, int h) {
        List<List<List<Byte>>> printByte = new ArrayList<>();
        int oneSecondRowSize;
        if (h > 0) {
            if (h % CHECK_FOR_200 == 0) {
                oneSecondRowSize = h / CHECK_FOR_200;
            } else {
                oneSecondRowSize = h / CHECK_FOR_200 + 1;//不能整除的情况，增加一包数据
            }

            // A height of 200 or less yields exactly one package, so the else branch handles all
            // rows at once.
            if (oneSecondRowSize != 1) {
                for (int i = 0; i < oneSecondRowSize - 1; i++) {
                    List<List<Byte>> onePackage = new ArrayList<>();
                    for (int j = CHECK_FOR_200 * i; j <= CHECK_FOR_200 * i + (CHECK_FOR_200 - 1); j++) {
                        List<List<Byte>> rowData = pointProcessing(bmp, j, w, h);
                        int rowDataSize = rowData.size();
                        for (int k = 0; k < rowDataSize; k++) {
                            onePackage.add(rowData.get(k));
                        }
                    }
                    printByte.add(onePackage);
                }

                List<List<Byte>> lastSendPackage = new ArrayList<>();
                // The final package starts after the full packages and stops at h, so it may be
                // shorter than 200 rows.
                for (int i = CHECK_FOR_200 * (oneSecondRowSize - 1); i < h; i++) {
                    List<List<Byte>> rowData = pointProcessing(bmp, i, w, h);
                    int rowDataSize = rowData.size();
                    for (int j = 0; j < rowDataSize; j++) {
                        lastSendPackage.add(rowData.get(j));
                    }
                }
                printByte.add(lastSendPackage);

            } else {
                List<List<Byte>> onePackage = new ArrayList<>();
                for (int i = 0; i < h; i++) {
                    List<List<Byte>> rowData = pointProcessing(bmp, i, w, h);
                    int rowDataSize = rowData.size();
                    for (int j = 0; j < rowDataSize; j++) {
                        onePackage.add(rowData.get(j));
                    }
                }
                printByte.add(onePackage);
            }
        }
        return printByte;
    }


    /**
     * Returns zero, one or two frames for row i. It returns none while the row only extends the
     * current run, one when the row breaks the run, and an extra frame at a package's last row,
     * where the open run is flushed.
     */
    private static List<List<Byte>> pointProcessing(Bitmap bmp, int i, int w, int h) {
        // 第0行黑灰度点,第1行全部灰度点,第2行左边,第3行中间,第4行右边
        List<List<ImageData>> grayPointMessageOfTheRow = getGrayPointLine(bmp, w, i);
        // 第0行为黑灰度点(黑点用于判断是否是空白行代码)
        List<ImageData> blackGrayPoints = grayPointMessageOfTheRow.get(0);
        List<List<Byte>> onePackageData = new ArrayList<>();
        // No open run, either because this is the first row or because the previous package was
        // flushed, so this row starts a run of length 1.
        if (sLastLine == null) {
            sLastGrayPointInLine = new ArrayList<>();
            sLastGrayPointInLine = grayPointMessageOfTheRow;
            sLastLine = new ArrayList<>();
            sLastLine = blackGrayPoints;
            sReCount = 1;
            sRow = i;
        } else {
            // Rows match when their dark points are equal in size and content by x and gray, so
            // only dark positions decide the merge.
            if (blackGrayPoints.size() == sLastLine.size() && blackGrayPoints.containsAll(sLastLine)) {
                sReCount++;

            } else {
                // Built before sReCount is reset, so the frame for the finished run carries that
                // run's count and not 1.
                List<Byte> oneRowData = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);

                sLastGrayPointInLine = new ArrayList<>();
                sLastGrayPointInLine = grayPointMessageOfTheRow;
                sLastLine = new ArrayList<>();
                sLastLine = blackGrayPoints;
                sReCount = 1;
                sRow = i;
                onePackageData.add(oneRowData);
                // 最后一行的判断
                if (i % CHECK_FOR_200 == CHECK_FOR_200 - 1 || i == h - 1) {
                    List<Byte> lastRowData = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
                    sLastLine = null;
                    onePackageData.add(lastRowData);

                }
                return onePackageData;
            }
        }

        // 包循环
        if (i % CHECK_FOR_200 == CHECK_FOR_200 - 1 || i == h - 1) {
            List<Byte> lastRowData = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
            // Clearing this makes the next row, and the first row of any later bitmap, start a
            // fresh run.
            sLastLine = null;
            onePackageData.add(lastRowData);

        }
        return onePackageData;
    }

    /**
     * Reads row i and returns five lists in a fixed order: dark points, all w points, then dark
     * points with x below 128, from 128 to 255, and from 256 up. Callers index these positions
     * directly.
     */
    private static List<List<ImageData>> getGrayPointLine(Bitmap bmp, int w, int i) {
        List<ImageData> lineBlackGrayPoints = new ArrayList<ImageData>();
        List<ImageData> lineLeftGrayPoints = new ArrayList<ImageData>();
        List<ImageData> lineMiddleGrayPoints = new ArrayList<ImageData>();
        List<ImageData> lineRightGrayPoints = new ArrayList<ImageData>();
        List<ImageData> allGrayPoints = new ArrayList<ImageData>();
        List<List<ImageData>> singRowGrayPoints = new ArrayList<List<ImageData>>();
        ImageData point = null;
        int[] pixels = new int[w];
        bmp.getPixels(pixels, 0, w, 0, i, w, 1);// 获取指定区域内的像素点信息
        for (int j = 0; j < w; j++) {
            int grey = pixels[j];
            int red = ((grey & 0x00FF0000) >> 16);
            int green = ((grey & 0x0000FF00) >> 8);
            int blue = (grey & 0x000000FF);
            // Alpha is ignored. For example, pure red gives 255*0.3 = 76, which is below 127 and
            // so dark, while pure green gives 150, which is light.
            grey = (int) (red * 0.3f + green * 0.59f + blue * 0.11f);
            grey = (short) (grey);
            //127指定为基准灰度值
            if (grey < sBoundAries) {
                point = new ImageData(j, 0); //灰度值为0，正常显示的值
                lineBlackGrayPoints.add(point);
                if (j < 128) {
                    lineLeftGrayPoints.add(point);
                } else if (j < 256) {
                    lineMiddleGrayPoints.add(point);
                } else {
                    lineRightGrayPoints.add(point);
                }
            } else {
                point = new ImageData(j, 255); //灰度值为255，不显示的空白点
            }
            allGrayPoints.add(point);
        }
        singRowGrayPoints.add(lineBlackGrayPoints);
        singRowGrayPoints.add(allGrayPoints);
        singRowGrayPoints.add(lineLeftGrayPoints);
        singRowGrayPoints.add(lineMiddleGrayPoints);
        singRowGrayPoints.add(lineRightGrayPoints);
        return singRowGrayPoints;
    }

    /**
     * Encodes one run starting at row y. A run with no dark points becomes a blank frame (0x84).
     * One with fewer than 24 dark points lists their coordinates (0x83). Otherwise it sends the
     * whole row as data (0x85). The three per-region dark counts go into the header.
     */
    private static List<Byte> dealRowBtPostData(int y, List<List<ImageData>> singRowGrayPoints, List<ImageData> blackGrayPoints) {

        int xLength1 = singRowGrayPoints.get(2).size();
        int xLength2 = singRowGrayPoints.get(3).size();
        int xLength3 = singRowGrayPoints.get(4).size();
        // The row index is split into two bytes; for example, y = 300 gives yHigh 1 and yLow 44.
        byte yHigh = (byte) (y / 256);
        byte yLow = (byte) (y % 256);

        // 空白行
        if (blackGrayPoints.size() == 0) {
            return generateBlankLineData(yHigh, yLow);
        }

        // 采用坐标法
        if (blackGrayPoints.size() < 24) {
            return generateCoordinateData(blackGrayPoints, xLength1, xLength2, xLength3, yHigh, yLow);
        }

        // 图形采用数据方式
        return generateDataPatternData(singRowGrayPoints, xLength1, xLength2, xLength3, yHigh, yLow);
    }


    //图形采用数据方式
    private static List<Byte> generateDataPatternData(List<List<ImageData>> singRowGrayPoints, int xLength1, int xLength2, int xLength3, byte yHigh, byte yLow) {
        // The row's full point list is turned into data values by B21DataUtil and ByteUtil, and
        // element [3] of each value's int2ByteArray form is sent.
        List<Integer> byteArrays = ByteUtil.getString(B21DataUtil.getPointByData(singRowGrayPoints.get(1)));   //生成位图byte数组
        int reCount = sReCount;
        // The six extra bytes are yHigh, yLow, the three region counts and reCount; for example,
        // 10 data bytes give a length of 16.
        int length = byteArrays.size() + 6; //数据长度=图形数据长度+yHigh+yLow+reCount+xLength1+xLength2+xLength3的总byte长
        byte index = (byte) 0x85;
        // XOR of length, type and the six header values; each data byte is folded in below, and
        // only the low 8 bits survive the final byte cast.
        int checkSum = (0x00ff & length) ^ (0x00ff & index) ^ yHigh ^ yLow ^ xLength1 ^ xLength2 ^ xLength3 ^ reCount;
        List<Byte> byteList = new ArrayList<Byte>();
        byteList.add((byte) 0x55);
        byteList.add((byte) 0x55);
        byteList.add((byte) 0x85);//数据类型
        //控制位
        byteList.add((byte) length);
        byteList.add(yHigh);
        byteList.add(yLow);
        byteList.add((byte) xLength1);
        byteList.add((byte) xLength2);
        byteList.add((byte) xLength3);
        byteList.add((byte) reCount);

        //图形数据
        int a = byteArrays.size();
        for (int j = 0; j < a; j++) {
            byteList.add( ByteUtil.int2ByteArray(byteArrays.get(j))[3]);
            checkSum = checkSum ^ (int) ByteUtil.int2ByteArray(byteArrays.get(j))[3];
        }
        //校验位
        byteList.add((byte) (checkSum));
        //结束位
        byteList.add((byte) 0xaa);
        byteList.add((byte) 0xaa);
        return byteList;
    }

    //坐标方式
    private static List<Byte> generateCoordinateData(List<ImageData> blackGrayPoints, int xLength1, int xLength2, int xLength3, byte yHigh, byte yLow) {
        // Dark points are encoded by coordinate; the frame layout and checksum match the
        // data-pattern frame except for type 0x83.
        byte[] byteArrays = B21DataUtil.getPointByCoordinates(blackGrayPoints);   //生成位图byte数组
        int reCount = sReCount;
        int length = byteArrays.length + 6;
        List<Byte> byteList = new ArrayList<>();
        byteList.add((byte) 0x55);
        byteList.add((byte) 0x55);
        //数据类型
        byteList.add((byte) 0x83);
        //控制位
        byteList.add((byte) length);
        byteList.add(yHigh);
        byteList.add(yLow);
        byteList.add((byte) xLength1);
        byteList.add((byte) xLength2);
        byteList.add((byte) xLength3);
        byteList.add((byte) reCount);

        int checkSum = (length & 0x00ff) ^ 0x83 ^ yHigh ^ yLow ^ xLength1 ^ xLength2 ^ xLength3 ^ reCount;
        int a = byteArrays.length;
        for (int j = 0; j < a; j++) {
            byteList.add(byteArrays[j]);
            checkSum = checkSum ^ byteArrays[j];
        }
        //校验位
        byteList.add((byte) checkSum);
        //结束位
        byteList.add((byte) 0xaa);
        byteList.add((byte) 0xaa);
        return byteList;
    }

    //空行
    private static List<Byte> generateBlankLineData(byte yHigh, byte yLow) {
        // Always 10 bytes: two 0x55 markers, type 0x84, length 3, yHigh, yLow, reCount, checksum
        // and two 0xAA end bytes. It has no region counts.
        int reCount = sReCount;
        List<Byte> byteList = new ArrayList<Byte>();
        byteList.add((byte) 0x55);
        byteList.add((byte) 0x55);
        byteList.add((byte) 0x84);//数据类型
        //空白行没有P,Q
        //控制位
        byteList.add((byte) 0x03);        //数据长度+空行标志
        byteList.add(yHigh);
        byteList.add(yLow);
        byteList.add((byte) reCount);
        //校验位（含数据长度）
        byteList.add((byte) (0x03 ^ 0x84 ^ yHigh ^ yLow ^ reCount));
        //结束位
        byteList.add((byte) 0xaa);
        byteList.add((byte) 0xaa);

        return byteList;
    }


    /**
     * One thresholded pixel, with gray 0 for dark and 255 for light, at column x.
     */
    public static class ImageData {//save each grey point message(x,gray) of one row in the bitmap
        private int x;
        private int gray;

        ImageData(int x, int gray) {//construction
            this.x = x;
            this.gray = gray;
        }

        int getX() {
            return this.x;
        }

        int getGray() {
            return this.gray;
        }

        /**
         * Equality by both x and gray is what lets containsAll match identical rows. Objects of
         * other types fall back to Object.equals, which is false for them.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof ImageData) {
                ImageData point = (ImageData) o;
                return point.x == this.x && point.gray == this.gray;
            }
            return super.equals(o);

        }

        /**
         * Built from the same two fields as equals, so equal points hash alike.
         */
        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + x;
            result = 31 * result + gray;
            return result;
        }
    }

}
