/*
 * Static helpers that convert between bytes, ints, packed bit rows and hex text for the printer
 * code. They cover unsigned and big-endian number conversions, packing eight dots or eight pixel
 * colours into one byte with the first one in the high bit, and hex formatting for RFID data and
 * for logs. None of the methods keep state, so they can be called in any order.
 */
package com.melbebex.www.jcprintersdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 字节处理工具类
 */
public class ByteUtil {

    /**
     * 字节转无符号整数，例如 (byte) 0xFF 得到 255
     */
    public static int byte2int(byte b) {
        return b & 0xFF;
    }

    /**
     * 字节数组按大端序转无符号整数，例如 {0x01, 0x02} 得到 258。至多取前4个字节
     */
    public static int byteArray2Int(byte[] bytes) {
        int value = 0;
        int length = Math.min(bytes.length, 4);
        for (int i = 0; i < length; i++) {
            // Each pass shifts the value one byte left and ORs in the next byte masked to 0-255,
            // so the first byte ends up highest; the mask stops a negative byte from filling the
            // upper bits with ones.
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * 整数转4字节数组(大端序)，下标3为最低字节，例如 258 得到 {0, 0, 1, 2}
     */
    public static byte[] int2ByteArray(int value) {
        // Each right shift moves the wanted byte to the bottom and the narrowing cast keeps only
        // its low 8 bits: for 258, 258>>24 is 0, 258>>16 is 0, 258>>8 is 1, and 258 cast to byte
        // is 2.
        return new byte[]{
                (byte) (value >> 24),
                (byte) (value >> 16),
                (byte) (value >> 8),
                (byte) value
        };
    }

    /**
     * 十进制数转字节：不超过255时为一个字节，否则为高低两个字节。例如 200 得到 {0xC8}，300 得到
     * {0x01, 0x2C}
     */
    public static byte[] getHexByOctal(int value) {
        if (value > 255) {
            return new byte[]{(byte) (value >> 8), (byte) value};
        }
        return new byte[]{(byte) value};
    }

    /**
     * 将点数据(每个元素0或1，1为黑点)按每8个合成一个字节，高位在前。长度不是8的整数倍时最后不足的
     * 位按0处理。例如 {1,0,1,0,0,0,0,0} 得到 [160]
     */
    public static List<Integer> getString(byte[] pointData) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < pointData.length; i += 8) {
            int value = 0;
            for (int bit = 0; bit < 8; bit++) {
                // The value is shifted before the bit is tested, so after all eight passes the
                // first dot of the group sits in bit 7; positions past the end of the array stay
                // 0.
                value <<= 1;
                if (i + bit < pointData.length && pointData[i + bit] != 0) {
                    value |= 1;
                }
            }
            result.add(value);
        }
        return result;
    }

    /**
     * 8个像素颜色合成一个字节，高位在前，深色像素为1。透明像素按白色处理
     */
    public static byte pixelsToByte(int[] pixels) {
        int value = 0;
        for (int i = 0; i < 8; i++) {
            value <<= 1;
            if (i < pixels.length && isDark(pixels[i])) {
                value |= 1;
            }
        }
        return (byte) value;
    }

    private static boolean isDark(int color) {
        // A colour whose alpha is below 128 counts as light whatever its RGB, so transparent areas
        // print as blank.
        if ((color >>> 24) < 0x80) {
            return false;
        }
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        // This is integer luma with weights of 299, 587 and 114 per thousand. Pure red gives
        // 255*299/1000 = 76, below 128, so it prints as a dark dot; pure green gives 149 and stays
        // light.
        return (r * 299 + g * 587 + b * 114) / 1000 < 128;
    }

    /**
     * RFID十六进制字符串转字节数组，例如 "E20034" 得到 {0xE2, 0x00, 0x34}。空白被忽略，
     * 长度为奇数或含非十六进制字符时抛出 NumberFormatException
     */
    public static byte[] convertRFIDStringToBytes(String rfid) throws NumberFormatException {
        String hex = rfid.replaceAll("\\s", "");
        if (hex.length() % 2 != 0) {
            throw new NumberFormatException("odd length rfid: " + rfid);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Integer.parseInt throws NumberFormatException for a pair that is not hex, and the
            // method passes it on as its Javadoc states.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * RFID字节数组转大写十六进制字符串，例如 {0xE2, 0x00} 得到 "E200"，null 得到空字符串
     */
    public static String convertRFIDBytesToString(byte[] rfid) {
        if (rfid == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(rfid.length * 2);
        for (byte b : rfid) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * 字节数组转日志用的十六进制文本，字节间以空格分隔，例如 {0x55, 0x55, 0x01} 得到 "55 55 01"
     */
    public static String toHexLog(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return builder.toString();
    }
}
