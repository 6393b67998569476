package com.melbebex.www.jcprintersdk.printer.b21wifi;

import com.melbebex.www.jcprintersdk.printer.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>B21 WiFi打印的位图数据处理</p>
 * <p>
 * Takes the page already packed one bit per dot (a set bit is a printed dot, most significant bit
 * first) and turns each row into one frame of the row protocol that BitmapUtil writes for
 * Bluetooth: 0x84 for a blank row, 0x85 for a row of bitmap bytes. Rows are grouped into packets
 * of 200, the block after which the printer is asked for its state.
 */
public class B21WiFiBitmapUtil {
    /**
     * 每包行数
     */
    private static final int CHECK_FOR_200 = 200;

    /**
     * @param pointData      页面数据，每行 byteRowDataNum 个字节
     * @param byteRowDataNum 每行字节数
     * @param rows           行数
     * @return 数据包集合：每包至多200行，每行一帧
     */
    public static List<List<List<Byte>>> getPacketData(byte[] pointData, int byteRowDataNum, int rows) {
        List<List<List<Byte>>> packets = new ArrayList<>();
        List<List<Byte>> packet = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            byte[] rowData = new byte[byteRowDataNum];
            int start = row * byteRowDataNum;
            if (pointData != null && start < pointData.length) {
                System.arraycopy(pointData, start, rowData, 0, Math.min(byteRowDataNum, pointData.length - start));
            }
            packet.add(rowFrame(row, rowData));
            if (packet.size() == CHECK_FOR_200 || row == rows - 1) {
                packets.add(packet);
                packet = new ArrayList<>();
            }
        }
        return packets;
    }

    /**
     * One row, repeated once. The three zone bytes count the printed dots in the left, middle and
     * right thirds of the row.
     */
    private static List<Byte> rowFrame(int rowNum, byte[] rowData) {
        byte highPosByte = (byte) (rowNum / 256);
        byte lowPosByte = (byte) (rowNum % 256);
        int dots = rowData.length * 8;
        int[] zones = new int[3];
        for (int i = 0; i < dots; i++) {
            if ((rowData[i / 8] & (0x80 >> (i % 8))) != 0) {
                zones[Math.min(2, i * 3 / Math.max(dots, 1))]++;
            }
        }
        if (zones[0] + zones[1] + zones[2] == 0) {
            return BitmapUtil.generateBlankLineData(1, highPosByte, lowPosByte);
        }
        int contentLen = 6 + rowData.length;
        List<Byte> frame = new ArrayList<>();
        frame.add((byte) 0x55);
        frame.add((byte) 0x55);
        frame.add((byte) 0x85);
        frame.add((byte) contentLen);
        frame.add(highPosByte);
        frame.add(lowPosByte);
        frame.add((byte) zones[0]);
        frame.add((byte) zones[1]);
        frame.add((byte) zones[2]);
        frame.add((byte) 1);
        int xor = 0x85 ^ contentLen ^ highPosByte ^ lowPosByte ^ zones[0] ^ zones[1] ^ zones[2] ^ 1;
        for (byte b : rowData) {
            frame.add(b);
            xor ^= b;
        }
        frame.add((byte) xor);
        frame.add((byte) 0xAA);
        frame.add((byte) 0xAA);
        return frame;
    }
}
