/*
 * Converts an Android bitmap into printer packets one row at a time, in sections of at most 200
 * rows. Each row is reduced to dark and light pixels by a luma threshold. Consecutive identical
 * rows inside a section are merged into one packet that carries a repeat count. Static fields hold
 * the open run between per-row calls, so rows must be fed in order, and the last row of each
 * section flushes and clears the run. Each run becomes a blank, coordinate or pattern packet
 * depending on how many dark pixels it has, framed by 0x55 0x55 and 0xAA 0xAA with an XOR check.
 */
package com.melbebex.www.jcprintersdk.printer.d61;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class D61BitmapUtil {

    /**
     * Section size in rows; the open run is always flushed at a section's last row, so a run never
     * spans two sections.
     */
    private static final int CHECK_FOR_200 = 200;
    /**
     * Luma threshold: a pixel whose weighted grey value is below 127 counts as a dark point.
     */
    private static int sBoundAries = 127;
    /**
     * The five point lists of the current run's first row, which are what gets encoded when the
     * run is flushed.
     */
    private static List<List<ImageData>> sLastGrayPointInLine;
    /**
     * Number of consecutive identical rows in the current run; it is written into the packet's
     * repeat-count byte and is at most 200 because runs end at section boundaries.
     */
    private static int sReCount = 1;
    /**
     * Row at which the current run started; it is sent as the packet's row address.
     */
    private static int sRow = 0;
    /**
     * Dark points of the current run's first row; null means no run is open, which is the state
     * each section starts from.
     */
    private static List<ImageData> sLastLine;

    /**
     * 处理位图的主方法.
     *
     * @param bitmap bitmap.
     * @param w      宽度.
     * @param h      高度.
     * @return 按每200行分段的打印数据.
     */
    public static List<List<List<Byte>>> processingBitmapData(Bitmap bitmap, int w, int h) {
        // Example: h = 450 gives sectionCount 3, covering rows 0-199, 200-399 and 400-449, with
        // one list of packets per section; when h <= 0 an empty list is returned.
        List<List<List<Byte>>> data = new ArrayList<>();
        if (h > 0) {
            int sectionCount;
            if (h % CHECK_FOR_200 == 0) {
                sectionCount = h / CHECK_FOR_200;
            } else {
                sectionCount = h / CHECK_FOR_200 + 1;
            }
            if (sectionCount != 1) {
                for (int i = 0; i < sectionCount - 1; i++) {
                    List<List<Byte>> byteList = new ArrayList<>();
                    for (int j = i * CHECK_FOR_200; j <= i * CHECK_FOR_200 + CHECK_FOR_200 - 1; j++) {
                        List<List<Byte>> resultLine = pointProcessing(bitmap, j, w, h);
                        int sizeResult = resultLine.size();
                        for (int k = 0; k < sizeResult; k++) {
                            // A row yields zero, one or two packets: none while its run continues,
                            // one when the previous run ends, plus the open run's packet at a
                            // section end.
                            byteList.add(resultLine.get(k));
                        }
                    }
                    data.add(byteList);
                }
                List<List<Byte>> byteList = new ArrayList<>();
                // The last section takes the remaining rows, which may be fewer than 200.
                for (int i = (sectionCount - 1) * CHECK_FOR_200; i < h; i++) {
                    List<List<Byte>> resultLine = pointProcessing(bitmap, i, w, h);
                    int sizeResult = resultLine.size();
                    for (int j = 0; j < sizeResult; j++) {
                        byteList.add(resultLine.get(j));
                    }
                }
                data.add(byteList);
            } else {
                List<List<Byte>> byteList = new ArrayList<>();
                for (int i = 0; i < h; i++) {
                    List<List<Byte>> resultLine = pointProcessing(bitmap, i, w, h);
                    int sizeResult = resultLine.size();
                    for (int j = 0; j < sizeResult; j++) {
                        byteList.add(resultLine.get(j));
                    }
                }
                data.add(byteList);
            }
        }
        return data;
    }

    /**
     * 对每行像素点进一步处理.
     *
     * @param bitmap bitmap.
     * @param row    行号.
     * @param w      宽度.
     * @param h      高度.
     * @return 处理后返回的像素点集合.
     */
    private static List<List<Byte>> pointProcessing(Bitmap bitmap, int row, int w, int h) {
        // Index 0 holds the dark points, which decide whether this row repeats the open run.
        List<List<ImageData>> pointsLine = getGrayPointLine(bitmap, w, row);
        List<ImageData> allGrayPoint = pointsLine.get(0);
        List<List<Byte>> result = new ArrayList<>();
        List<Byte> dataList = null;
        // With no open run, this row starts one and nothing is emitted yet.
        if (sLastLine == null) {
            sLastGrayPointInLine = new ArrayList<>();
            sLastGrayPointInLine = pointsLine;
            sLastLine = new ArrayList<>();
            sLastLine = allGrayPoint;
            sReCount = 1;
            sRow = row;
        } else {
            // Equal size plus containsAll means the same set of dark columns, because ImageData
            // equality compares column and gray and each column appears once per row.
            if (allGrayPoint.size() == sLastLine.size()
                    && allGrayPoint.containsAll(sLastLine)) {
                sReCount++;
            } else {
                // Flush the finished run before the fields are overwritten; sReCount still holds
                // that run's count here, so this call must come before the reset.
                dataList = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
                sLastGrayPointInLine = new ArrayList<>();
                sLastGrayPointInLine = pointsLine;
                sLastLine = new ArrayList<>();
                sLastLine = allGrayPoint;
                sReCount = 1;
                sRow = row;
            }
        }
        // Row 199, 399 and so on, or the image's last row, closes the section.
        boolean check = row % CHECK_FOR_200 == CHECK_FOR_200 - 1
                || row == h - 1;
        if (dataList != null) {
            result.add(dataList);
        }
        if (check) {
            // Emit the open run and clear sLastLine so that the next section starts a new run
            // instead of merging across the boundary.
            List<Byte> lastData = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
            sLastLine = null;
            result.add(lastData);
        }
        return result;
    }

    /**
     * 获取每行的灰度点.
     *
     * @param bitmap bitmap
     * @param w      宽度
     * @param line   行号
     * @return 灰度点的列表
     */
    private static List<List<ImageData>> getGrayPointLine(Bitmap bitmap, int w, int line) {
        List<ImageData> grayPoint = new ArrayList<>();
        List<ImageData> grayPointFirst = new ArrayList<>();
        List<ImageData> grayPointMid = new ArrayList<>();
        List<ImageData> grayPointLast = new ArrayList<>();
        List<ImageData> allPoint = new ArrayList<>();
        List<List<ImageData>> pointLines = new ArrayList<>();
        int[] pixels = new int[w];
        // Reads only this one row into pixels, with stride w.
        bitmap.getPixels(pixels, 0, w, 0, line, w, 1);
        for (int i = 0; i < w; i++) {
            int color = pixels[i];
            // The alpha bits are masked off, so transparency does not affect the threshold.
            int dotR = (color & 0xff0000) >> 16;
            int dotG = (color & 0x00ff00) >> 8;
            int dotB = color & 0x0000ff;
            // Example: pure red 0xFF0000 gives 255 * 0.3 = 76.5, which truncates to 76; that is
            // below 127, so the pixel is dark.
            short dotGrey = (short) (int) ((dotR * 0.3F) + (dotG * 0.59F) + (dotB * 0.11F));
            if (dotGrey < sBoundAries) {
                ImageData imageData = new ImageData(i, 0);
                grayPoint.add(imageData);
                // Dark points are also split into three column bands (below 192, 192 to 385, and
                // 386 upward), whose counts go into the packet header.
                if (i < 192) {
                    grayPointFirst.add(imageData);
                } else if (i < 386) {
                    grayPointMid.add(imageData);
                } else {
                    grayPointLast.add(imageData);
                }
                allPoint.add(imageData);
            } else {
                ImageData imageData = new ImageData(i, 255);
                allPoint.add(imageData);
            }
        }
        // The list order is fixed and is read by index: 0 dark points, 1 every pixel with gray 0
        // or 255, 2 to 4 the three bands.
        pointLines.add(grayPoint);
        pointLines.add(allPoint);
        pointLines.add(grayPointFirst);
        pointLines.add(grayPointMid);
        pointLines.add(grayPointLast);
        return pointLines;
    }

    /**
     * 处理要发送给打印机的数据内容.
     *
     * @param row               行数
     * @param pointsLinePictrue 该行灰度点的各个集合
     * @param result            该行的灰度点
     * @return 处理后返回的集合
     */
    private static List<Byte> dealRowBtPostData(int row, List<List<ImageData>> pointsLinePictrue, List<ImageData> result) {
        int firstLineSize = pointsLinePictrue.get(2).size();
        int middleLineSize = pointsLinePictrue.get(3).size();
        int lastLineSize = pointsLinePictrue.get(4).size();
        // The row is split into high and low bytes; for example, row 300 gives 1 and 44.
        int i3 = row / 256;
        int i4 = row % 256;
        List<Byte> mList;
        int size = result.size();
        byte index = (byte) i3;
        byte index1 = (byte) i4;
        // The packet kind depends on the dark point count: 0 gives a blank packet (0x84), 1 to 5 a
        // coordinate packet (0x83), and 6 or more a pattern packet (0x85).
        if (size == 0) {
            mList = generateBlankLineData(index, index1);
        } else if (size < 6) {
            mList = generateCoordinateData(result, firstLineSize, middleLineSize, lastLineSize, index, index1);
        } else {
            mList = generateDataPatternData(pointsLinePictrue, firstLineSize, middleLineSize, lastLineSize, index, index1);
        }
        return mList;
    }

    /**
     * One pixel of a row: its column, with gray 0 for dark or 255 for light.
     */
    public static class ImageData {
        /**
         * 像素点所在的列
         */
        private int x;
        /**
         * 灰度值。灰度点为0，否则为255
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
            if (obj instanceof ImageData) {
                ImageData imageData = (ImageData) obj;
                // Points are equal when column and gray match; otherwise equality falls back to
                // Object.equals, which is identity, and hashCode uses the same two fields.
                if (imageData.x == this.x && imageData.gray == this.gray) {
                    return true;
                } else {
                    return super.equals(obj);
                }
            } else {
                return super.equals(obj);
            }
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + x;
            result = 31 * result + gray;
            return result;
        }
    }

    /**
     * Builds the packet from the full row (list 1) as 0x55 0x55, type, length, row high, row low,
     * three band counts, repeat count, payload, check, 0xAA 0xAA.
     */
    private static List<Byte> generateDataPatternData(List<List<ImageData>> pointsLinePictrue, int firstLineSize, int middleLineSize, int lastLineSize, byte index, byte index1) {
        int packType;
        int dataFormat;//数据格式
        int check;//校验
        byte[] bData = D61DataUtil.getPointByData(pointsLinePictrue.get(1));
        List<Integer> mListBData = ByteUtil.getString(bData);
        packType = 0x85;
        dataFormat = sReCount;
        int lineHead = 0x55;
        // The length counts the payload plus six bytes for the row address, band counts and repeat
        // count.
        int packLen = mListBData.size() + 6;
        // 校验不包含包头
        check = packType ^ packLen ^ index ^ index1 ^ firstLineSize ^ middleLineSize ^ lastLineSize ^ dataFormat;
        int leng = mListBData.size();
        List<Byte> mList = new ArrayList<>();
        mList.add((byte) lineHead);
        mList.add((byte) lineHead);
        mList.add((byte) packType);
        mList.add((byte) packLen);
        mList.add(index);
        mList.add(index1);
        mList.add((byte) firstLineSize);
        mList.add((byte) middleLineSize);
        mList.add((byte) lastLineSize);
        mList.add((byte) dataFormat);
        for (int start = 0; start < leng; start++) {
            // The byte at index 3 of each converted value is both sent and folded into the check,
            // so the two must stay in step.
            mList.add(ByteUtil.int2ByteArray(mListBData.get(start))[3]);
            check ^= ByteUtil.int2ByteArray(mListBData.get(start))[3];
        }
        mList.add((byte) check);
        byte b = (byte) 0xAA;
        mList.add(b);
        mList.add(b);
        return mList;
    }

    /**
     * Uses the same framing and check as the pattern packet, but the payload comes from the dark
     * points' coordinates rather than from the full row.
     */
    private static List<Byte> generateCoordinateData(List<ImageData> result, int firstLineSize, int middleLineSize, int lastLineSize, byte index, byte index1) {
        int packType;//数据类型
        int dataFormat;//数据格式
        int check;//校验
        byte[] bytes1 = D61DataUtil.getPointByCoordinates(result);
        packType = 0x83;
        dataFormat = sReCount;
        int lineHead = 0x55;
        int packLen = bytes1.length + 6;
        List<Byte> mList = new ArrayList<>();
        mList.add((byte) lineHead);
        mList.add((byte) lineHead);
        mList.add((byte) packType);
        mList.add((byte) packLen);
        mList.add(index);
        mList.add(index1);
        mList.add((byte) firstLineSize);
        mList.add((byte) middleLineSize);
        mList.add((byte) lastLineSize);
        mList.add((byte) dataFormat);
        check = packType ^ packLen ^ index ^ index1 ^ firstLineSize ^ middleLineSize ^ lastLineSize ^ dataFormat;
        int length = bytes1.length;
        for (int start = 0; start < length; start++) {
            mList.add((bytes1[start]));
            check ^= bytes1[start];
        }
        mList.add((byte) check);
        byte b = (byte) 0xAA;
        mList.add(b);
        mList.add(b);
        return mList;
    }

    /**
     * A blank row carries no band counts and no payload, so its length is 3 (row address plus
     * repeat count) and the whole packet is 10 bytes.
     */
    private static List<Byte> generateBlankLineData(byte index, byte index1) {
        int packType;//数据类型
        int dataFormat;//数据格式
        int check1;//校验
        packType = 0x84;
        dataFormat = sReCount;
        int lineHead = 0x55;
        int packLen = 3;
        check1 = packType ^ packLen ^ index ^ index1 ^ dataFormat;
        List<Byte> mList = new ArrayList<>();
        mList.add((byte) lineHead);
        mList.add((byte) lineHead);
        mList.add((byte) packType);
        mList.add((byte) packLen);
        mList.add(index);
        mList.add(index1);
        mList.add((byte) dataFormat);
        mList.add((byte) check1);
        byte b = (byte) 0xAA;
        mList.add(b);
        mList.add(b);
        return mList;
    }

}
