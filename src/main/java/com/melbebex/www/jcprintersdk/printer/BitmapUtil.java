/*
 * Turns a monochrome page of one byte per pixel into printer row frames, grouped into blocks of at
 * most splitLineCount rows. generatePageData calls getPacketData, which can trim blank rows at
 * both ends and merges runs of identical adjacent rows into one frame with a repeat count.
 * dealRowBtPostData picks a frame type for each row: blank, a list of x positions, or full bit
 * data. getGrayPointLine supplies the point lists those encoders read, and getPageData copies the
 * nested lists into PageData arrays.
 */
package com.melbebex.www.jcprintersdk.printer;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>对位图的相关处理</p>
 */
public class BitmapUtil
{
    /**
     * Block size in rows, shared by all callers; getPacketData overwrites it with splitLineCount
     * before its loop reads it.
     */
    private static int CHECK_FOR_200 = 200;

    /**
     * 接受原始数据，实现对数据压缩，并且变成数据包
     *
     * @param rawData 原始数据
     * @param width 原始图像字节宽度
     * @param height 原始图像高
     * @param splitLineCount 分割行数
     * @return list 数据包集合
     */
    public static List<List<List<Byte>>> getPacketData(byte[] rawData, int width, int height,
                                                       int splitLineCount, int pgLimit, boolean isEnding, boolean generateBlockChecks)
    {
        //是否去除尾部空白行
        byte[] needDealMonochromatic = rawData;
        int finishLines = 0;
        CHECK_FOR_200 = splitLineCount;
        // When isEnding is set, all-0xff rows are cut from the bottom and then from the top, and
        // height shrinks by both counts. Example: 100 rows with 3 blank at the top and 5 at the
        // bottom leave 92, and row numbers in frames then count from the first kept row.
        if (isEnding)
        {
            //获取尾部空白行数
            finishLines = BitmapUtil.getTailBlankLine(rawData, width);
            if (finishLines > 0)
            {
                needDealMonochromatic = new byte[needDealMonochromatic.length - width * finishLines];
                System.arraycopy(rawData, 0, needDealMonochromatic, 0, needDealMonochromatic.length);
            }
            //获取头部空白行数
            int header = BitmapUtil.getHeadBlankLine(needDealMonochromatic, width);
            if (header > 0)
            {
                byte[] monochrome = new byte[needDealMonochromatic.length - header * width];
                System.arraycopy(needDealMonochromatic, header * width, monochrome, 0, monochrome.length);
                needDealMonochromatic = monochrome;
            }
            height -= header + finishLines;
        }

        // Nesting is blocks, then frames within a block, then the bytes of each frame.
        List<List<List<Byte>>> p2PageData = new ArrayList<>();
        List<List<Byte>> rowData = new ArrayList<>();
        byte[] preRow = new byte[width];
        // count is the length of the pending run of identical rows that ends at preRow; the run
        // starts at row i - count.
        int count = 1;
        for (int i = 0; i < height; i++)
        {
            byte[] curRow = new byte[width];

            //最后一帧和非最后一帧
            boolean isPacketRear = (i % CHECK_FOR_200 == splitLineCount - 1) || (i == height - 1);
            //最后一帧保存最后一行数据和一次的重复数
            System.arraycopy(needDealMonochromatic, i * width, curRow, 0, width);
            // Row 0 seeds preRow; it is emitted later as part of the run starting at i -
            // count = 0, or alone at once when it is the only row.
            if (i == 0)
            {
                preRow = curRow;
                if (i == height - 1)
                {
                    List<List<ImagePoint>> pointData = BitmapUtil.getGrayPointLine(needDealMonochromatic, width, i, pgLimit);
                    rowData.add(dealRowBtPostData(i, 1, pointData, pointData.get(0), pgLimit, generateBlockChecks));
                    p2PageData.add(rowData);
                }
                continue;
            }

            // Start of a new block: the previous block closed with count set to 0, so a fresh run
            // of length 1 begins here and runs never cross blocks. If this is also the page's last
            // row, it is sent alone and the block is closed.
            if (i % CHECK_FOR_200 == 0)
            {
                if (i == height - 1 ) //最后一包 且为200的倍数
                {
                    List<List<ImagePoint>> pointData = BitmapUtil.getGrayPointLine(needDealMonochromatic, width, i, pgLimit);
                    rowData.add(dealRowBtPostData(i, 1, pointData, pointData.get(0), pgLimit, generateBlockChecks));
                    p2PageData.add(rowData);
                    rowData = new ArrayList<>();
                    count = 0;
                }
                else
                {
                    count = 1;
                }
            }
            else
            {
                // Same as the previous row: the run grows. At the block's rear the run, counting
                // this row, is sent as count + 1 repeats starting at i - count. Example with split
                // 200: rows 196 to 199 are identical, so at row 199 count is 3 and one frame
                // covers row 196 with 4 repeats.
                if (comparisonArray(width, preRow, curRow))
                {
                    if (!isPacketRear)
                    {
                        count += 1;
                    }
                    else
                    {
                        List<List<ImagePoint>> grayPoint = BitmapUtil.getGrayPointLine(needDealMonochromatic, width, i - count, pgLimit);
                        rowData.add(dealRowBtPostData(i - count, count + 1, grayPoint, grayPoint.get(0), pgLimit, generateBlockChecks));
                        p2PageData.add(rowData);
                        count = 0;
                        rowData = new ArrayList<>();
                    }
                }
                else
                {
                    // A different row ends the pending run, which is sent with count repeats;
                    // count = 1 then starts a new run at this row. At the rear, this row is also
                    // sent alone and the block is closed.
                    if (!isPacketRear)
                    {
                        List<List<ImagePoint>> grayPoint = BitmapUtil.getGrayPointLine(needDealMonochromatic, width, i - count, pgLimit);
                        rowData.add(dealRowBtPostData(i - count, count, grayPoint, grayPoint.get(0), pgLimit, generateBlockChecks));
                        count = 1;
                    }
                    else
                    {
                        List<List<ImagePoint>> grayPointForward = BitmapUtil.getGrayPointLine(needDealMonochromatic, width, i - count, pgLimit);
                        rowData.add(dealRowBtPostData(i - count, count, grayPointForward, grayPointForward.get(0), pgLimit, generateBlockChecks));
                        List<List<ImagePoint>> grayPointEnding = BitmapUtil.getGrayPointLine(needDealMonochromatic, width, i, pgLimit);
                        rowData.add(dealRowBtPostData(i, 1, grayPointEnding, grayPointEnding.get(0), pgLimit, generateBlockChecks));
                        p2PageData.add(rowData);
                        count = 0;
                        rowData = new ArrayList<>();
                    }
                }
            }
            preRow =  curRow;
        }
        return p2PageData;
    }

    /**
     * 获得每行灰度点集合
     *
     * @param staData 原始数据
     * @param width  图片宽
     * @param currentLine 当前行
     * @param pgLimit   宽像素
     * @return List 点集合
     */
    public static List<List<ImagePoint>> getGrayPointLine(byte[] staData, int width, int currentLine, int pgLimit)
    {
        // The result always has five lists in fixed slots: 0 black points, 1 every pixel, and 2 to
        // 4 the black points in the left, middle and right zones.
        List<ImagePoint> imageData = new ArrayList<>();
        List<ImagePoint> leftZone = new ArrayList<>();  //获得左区域数据
        List<ImagePoint> middleZone = new ArrayList<>();  //获得中间区域数据
        List<ImagePoint> rightZone = new ArrayList<>();   //获得右区域数据
        List<ImagePoint> tagData = new ArrayList<>();  //获得整行所有点数据
        List<List<ImagePoint>> imageDatas = new ArrayList<>();  //用于封装灰度点集合

        byte[] barcodeData = new byte[width];
        System.arraycopy(staData, currentLine * width, barcodeData, 0, width);
        for (int i = 0; i < width; i++)
        {
            ImagePoint point;
            // Only byte 0 counts as black (gray 0); every other value, not just 0xff, becomes
            // white (gray 255) and is left out of the zones.
            if (barcodeData[i] == 0)
            {
                point = new ImagePoint(i, 0);
                imageData.add(point);

                // Zones come from pgLimit, not width; e.g. pgLimit 384 gives 128, so x 0 to 127 is
                // left, 128 to 255 is middle, and 256 or more is right.
                int zoneValue = pgLimit / 3;
                //获得左区域数据
                if (i < zoneValue)
                {
                    leftZone.add(point);
                }
                //获得中间区域数据
                else if (i < (zoneValue * 2))
                {
                    middleZone.add(point);
                }
                //获得右区域数据
                else
                {
                    rightZone.add(point);
                }
            }
            else
            {
                point = new ImagePoint(i, 255);
            }
            tagData.add(point);
        }
        imageDatas.add(0, imageData);
        imageDatas.add(1, tagData);
        imageDatas.add(2, leftZone);
        imageDatas.add(3, middleZone);
        imageDatas.add(4, rightZone);
        return imageDatas;
    }

    /**
     * 比较两个数组，每个元素大小是否一样
     *
     * @param length 待比较数组长度
     * @param a        数组1
     * @param b        数组2
     * @return boolean 一样(true)/不一样(false)
     */
    private static boolean comparisonArray(int length, byte[] a, byte[] b)
    {
        for (int i = 0; i < length; i++)
        {
            if (a[i] != b[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 处理行打印数据
     *
     * @param rowNum        行号
     * @param repeatNum     重复次数
     * @param dataPoint     数据点
     * @param coordinate    坐标点
     * @param generateBlockChecks      true分别发送左中右区长度,false发送总长度
     * @return byte 返回发送的字节
     */
    private static List<Byte> dealRowBtPostData(int rowNum, int repeatNum, List<List<ImagePoint>> dataPoint, List<ImagePoint> coordinate,
            int pgLimit, boolean generateBlockChecks)
    {
        byte highPosByte;
        byte lowPosByte;

        // Zone lengths are the counts of black points in each third.
        int leftLen = dataPoint.get(2).size();
        int middleLen = dataPoint.get(3).size();
        int rightLen = dataPoint.get(4).size();

        //获取行号的高位低位
        highPosByte = (byte) (rowNum / 256);
        // Row 300 gives a high byte of 1 and a low byte of 44; only rows below 65536 fit in the
        // two bytes.
        lowPosByte = (byte) (rowNum % 256);

        // 整行全白的行数据处理
        if (coordinate.size() == 0)
        {
            // A row with no black pixel needs only its row number and repeat count.
            return generateBlankLineData(repeatNum, highPosByte, lowPosByte);
        }

        //坐标方式
        if (coordinate.size() < 6)
        {
            // Fewer than six black pixels are sent as x positions; six or more are sent as bit
            // data for the whole row.
            return generateCoordinateData(coordinate, repeatNum, leftLen, middleLen, rightLen, highPosByte, lowPosByte, pgLimit, generateBlockChecks);
        }
        else
        {
            //数据方式
            return generateDataPatternData(dataPoint, repeatNum, leftLen, middleLen, rightLen, highPosByte, lowPosByte, pgLimit, generateBlockChecks);
        }
    }

    /**
     * 生成空白行数据
     *
     * @param repeatNum 重复次数
     * @param highPosByte  高字节
     * @param lowPosByte   低字节
     * @return List byte集合
     */
    public static List<Byte> generateBlankLineData(int repeatNum, byte highPosByte, byte lowPosByte)
    {
        // Frame layout shared by all three encoders and read back by IxlebexFrame.fetchFrames:
        // 0x55 0x55, command, content length, content, the XOR of command, length and content,
        // then 0xAA 0xAA. The content here is the row's high and low bytes and the repeat count.
        List<Byte> list = new ArrayList<>();
        list.add((byte) 0x55);
        list.add((byte) 0x55);
        list.add((byte) 0x84);
        list.add((byte) 0x03);
        list.add(highPosByte);
        list.add(lowPosByte);
        list.add((byte) repeatNum);
        // The XOR runs on ints and the cast keeps only the low 8 bits, so sign extension of the
        // byte operands leaves the checksum unchanged.
        int xor = 0x84 ^ 3 ^ highPosByte ^ lowPosByte ^ repeatNum;
        list.add((byte) xor);
        list.add((byte) 0xAA);
        list.add((byte) 0xAA);
        return list;
    }

    /**
     * 生成坐标参数数据
     *
     * @param coordinate 坐标点
     * @param tips       重复次数
     * @param leftLen    左区长度
     * @param middleLen  中区长度
     * @param rightLen   右区长度
     * @param highPosByte   高字节
     * @param lowPosByte    低字节
     * @param pixelWidth           宽像素
     * @return List byte集合
     */
    private static List<Byte> generateCoordinateData(List<ImagePoint> coordinate, int tips, int leftLen, int middleLen,
            int rightLen, byte highPosByte, byte lowPosByte, int pixelWidth, boolean generateBlockChecks)
    {

        // Two bytes per point, so the content is 6 header bytes plus 2 per point; e.g. 3 points
        // give a length of 12.
        byte[] printData = getPointByCoordinates(coordinate, pixelWidth);
        //计算包的长度
        int contentLen = 6 + printData.length;

        List<Byte> list = new ArrayList<>();
        list.add((byte) 0x55);
        list.add((byte) 0x55);
        list.add((byte) 0x83);
        list.add((byte) contentLen);
        list.add(highPosByte);
        list.add(lowPosByte);

        int leftLenNew = leftLen;
        int middleLenNew = middleLen;
        int rightLenNew = rightLen;

        // Without block checks, the three zone bytes become 0, then the total black count's high
        // byte, then its low byte; e.g. 2 + 1 + 0 black points give 0, 0, 3.
        if(!generateBlockChecks){
            leftLenNew = 0;
            middleLenNew = (byte) ((middleLen + leftLen + rightLen) / 256);
            rightLenNew = (byte) ((middleLen + leftLen + rightLen) % 256);
        }

        list.add((byte) leftLenNew);
        list.add((byte) middleLenNew);
        list.add((byte) rightLenNew);
        list.add((byte) tips);

        int xor = 0x83 ^ contentLen ^ highPosByte ^ lowPosByte ^ leftLenNew ^ middleLenNew ^ rightLenNew ^ tips;
        for (byte b : printData)
        {
            list.add(b);
            xor = xor ^ b;
        }
        list.add((byte) xor);
        list.add((byte) 0xAA);
        list.add((byte) 0xAA);
        return list;
    }

    /**
     * 生成数据串数据
     *
     * @param imageDatas  数据集合
     * @param tips        重复次数
     * @param leftLen     左区长度
     * @param middleLen   中区长度
     * @param rightLen    右区长度
     * @param highPosByte    高字节
     * @param lowPosByte     低字节
     * @param pixelWidth            宽像素
     * @return List byte集合
     */
    private static List<Byte> generateDataPatternData(List<List<ImagePoint>> imageDatas, int tips, int leftLen, int middleLen,
            int rightLen, byte highPosByte, byte lowPosByte, int pixelWidth, boolean generateBlockChecks)
    {
        // One 0 or 1 per pixel from slot 1, where 1 means black, capped at pixelWidth.
        byte[] printData = getPointByData(imageDatas.get(1), pixelWidth);
        // Pads with zeros to a multiple of 8; e.g. 100 values get 4 zeros and become 104.
        int suppleLen = 0;
        //判断几的余
        if (printData.length % 8 != 0)
        {
            //根据取出来的余数，通过8减得到差的位数
            suppleLen = 8 - printData.length % 8;
            //创建新的数组,新数据长度为差的位数+数据长度
            ByteBuffer buffer = ByteBuffer.allocate(printData.length + suppleLen);
            //将原数据放置在新数的组中
            buffer.put(printData);
            for (int i = 0; i < suppleLen; i++)
            {
                buffer.put((byte) 0);
            }
            //将原数据赋值新数组
            printData = buffer.array();
        }
        //获得打印数据集合
        List<Integer> nums = ByteUtil.getString(printData);
        //计算包长度
        int contentLen = 6 + nums.size();

        // Content length is 6 header bytes plus one byte for each entry of nums.
        List<Byte> sendData = new ArrayList<>();
        sendData.add((byte) 0x55);
        sendData.add((byte) 0x55);
        sendData.add((byte) 0x85);
        sendData.add((byte) contentLen);
        sendData.add(highPosByte);
        sendData.add(lowPosByte);

        int leftLenNew = leftLen;
        int middleLenNew = middleLen;
        int rightLenNew = rightLen;

        if(!generateBlockChecks){
           leftLenNew = 0;
           middleLenNew = (middleLen + leftLen + rightLen) / 256;
           rightLenNew = (middleLen + leftLen + rightLen) % 256;
        }
        sendData.add((byte) leftLenNew);
        sendData.add((byte) middleLenNew);
        sendData.add((byte) rightLenNew);

        // The repeat count enters the checksum before it is appended; the field order matches the
        // coordinate frame.
        int xor = 0x85 ^ contentLen ^ highPosByte ^ lowPosByte ^ leftLenNew ^ middleLenNew ^ rightLenNew ^ tips;
        sendData.add((byte) tips);
        for (int i = 0; i < nums.size(); i++)
        {
            sendData.add(ByteUtil.int2ByteArray(nums.get(i))[3]);
            xor = xor ^ ByteUtil.int2ByteArray(nums.get(i))[3];
        }
        sendData.add((byte) xor);
        sendData.add((byte) 0xAA);
        sendData.add((byte) 0xAA);
        return sendData;
    }

    /**
     * 将点集合转成字节数据（data数据，不补0）
     *
     * @param hexTestDatas 原始数据
     * @param pixelWidth          打印机的宽像素
     * @return byte 待打印的字节
     */
    public static byte[] getPointByData(List<ImagePoint> hexTestDatas, int pixelWidth)
    {
        // Extra points are dropped; e.g. 400 points with pixelWidth 384 keep the first 384.
        int length = Math.min(hexTestDatas.size(), pixelWidth);
        byte innerData;
        byte[] value = new byte[length];
        for (int i = 0; i < length; i++)
        {
            innerData = hexTestDatas.get(i).gray == 0 ? (byte) 1 : (byte) 0;
            value[i] = innerData;
        }
        return value;
    }

    /**
     * 将点集合转成字节数据（coordinates数据）
     *
     * @param hexTestDatas 原始数据
     * @return byte 待打印的字节
     */
    public static byte[] getPointByCoordinates(List<ImagePoint> hexTestDatas, int limit)
    {
        int size = hexTestDatas.size();
        // The array is sized for every point, but only the first min(size, limit) pairs are
        // filled, so any remaining bytes stay 0.
        byte[] value = new byte[size * 2];

        int length = Math.min(hexTestDatas.size(), limit);
        for (int i = 0; i < length; i++)
        {
            int current = hexTestDatas.get(i).x;
            byte[] curByte = ByteUtil.getHexByOctal(current);
            // An x above 255 uses both bytes returned by ByteUtil.getHexByOctal; a smaller x gets
            // a 0x00 high byte followed by that call's first byte.
            if (current > 255)
            {
                value[i * 2] = curByte[0];
                value[i * 2 + 1] = curByte[1];
            }
            else
            {
                value[i * 2] = 0x00;
                value[i * 2 + 1] = curByte[0];
            }
        }
        return value;
    }

    /**
     * @param rawData 原始数据
     * @param pageWidth 图像宽
     * @param pageHeight 图像高
     * @param splitLineCount 分割行数
     */
    public static PageData generatePageData(byte[] rawData, int pageWidth,
            int pageHeight, int splitLineCount, int pgLimit,boolean isEnding, boolean generateBlockChecks)
    {
        List<List<List<Byte>>> packetData = BitmapUtil.getPacketData(rawData, pageWidth, pageHeight, splitLineCount, pgLimit,isEnding, generateBlockChecks);
        PageData pageData =  BitmapUtil.getPageData(packetData);
        // Stores the caller's height, measured before any trimming done in getPacketData.
        pageData.pageHeight = pageHeight;
        pageData.pageWidth = pageWidth;
        return pageData;
    }

    /**
     * 转成PageData数据结构
     */
    public static PageData getPageData(List<List<List<Byte>>> packetData)
    {
        PageData pageData = new PageData();
        pageData.blocks = new PageData.BlockData[packetData.size()];
        for (int i = 0; i < packetData.size(); i++)
        {
            List<List<Byte>> blockData = packetData.get(i);
            PageData.BlockData blockData1 = new PageData.BlockData();
            blockData1.lines = new PageData.LineData[blockData.size()];
            for (int j = 0; j < blockData.size(); j++)
            {
                List<Byte> lineData = blockData.get(j);
                PageData.LineData lineData1 = new PageData.LineData();
                lineData1.data = new byte[lineData.size()];
                // lineNumber is the frame's index within its block; the image row number is inside
                // the frame bytes.
                lineData1.lineNumber = j;
                for (int k = 0; k < lineData1.data.length; k++)
                {
                    byte b = lineData.get(k);
                    lineData1.data[k] = b;
                }
                blockData1.lines[j] = lineData1;
            }
            pageData.blocks[i] = blockData1;
        }
        return pageData;
    }

    /**
     * 获取尾部空白行数
     *
     * @param bmBytes 原始数据
     * @param width  数据长度
     * @return int 白行数
     */
    public static int getTailBlankLine(byte[] bmBytes, int width)
    {
        // Scans from the last row upward and stops at the first row holding a non-0xff byte; if
        // the last two rows are white it returns 2, and an all-white page returns its full row
        // count.
        int count = 0;
        int allRowCount = bmBytes.length / width;
        byte[] currentByte = new byte[width];

        for (int i = 1; i <= allRowCount; i++)
        {
            System.arraycopy(bmBytes, (bmBytes.length - (i * width)), currentByte, 0, width);
            for (int j = 0; j < currentByte.length; j++)
            {
                if (currentByte[j] != (byte) 0xff)
                {
                    return count;
                }
            }
            count++;
        }
        return count;
    }

    /**
     * 获取头部空白行数
     *
     * @param monochromatic 原始数据
     * @param width           数据长度
     * @return int 白行数
     */
    public static int getHeadBlankLine(byte[] monochromatic, int width)
    {
        byte[] currentByte;
        int count = 0;

        // Same scan as getTailBlankLine, run from the top row downward.
        int allRowCount = monochromatic.length / width;
        currentByte = new byte[width];
        for (int i = 0; i < allRowCount; i++)
        {
            System.arraycopy(monochromatic, i * width, currentByte, 0, width);
            for (byte aCurrentByte : currentByte)
            {
                if (aCurrentByte != (byte) 0xff)
                {
                    return count;
                }
            }
            count++;
        }
        return count;
    }

    /**
     * <p>图片像素点</p>
     */
    public static class ImagePoint
    {
        public int x;
        public int gray;

        ImagePoint(int x, int gray)
        {
            this.x = x;
            this.gray = gray;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof ImagePoint)
            {
                ImagePoint that = (ImagePoint) obj;
                return that.x == this.x && that.gray == this.gray;
            }
            // A non-ImagePoint argument falls back to identity comparison, which is false for any
            // object other than this one.
            return super.equals(obj);
        }

        @Override
        public int hashCode()
        {
            // Uses the same two fields as equals, so equal points hash alike.
            int result = 17;
            result = 31 * result + x;
            result = 31 * result + gray;
            return result;
        }
    }
}
