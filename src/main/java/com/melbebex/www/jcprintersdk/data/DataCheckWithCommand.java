/*
 * Turns a TSC printer's text reply into an int, with each of the three check methods handing the
 * bytes to parseNumber.
 */
package com.melbebex.www.jcprintersdk.data;

import java.nio.charset.StandardCharsets;

/**
 * 解析指令型打印机（TSC）的文本应答（调用者已去掉行尾的回车换行）
 */
public class DataCheckWithCommand {

    public static int checkPrinterDensity(byte[] data) {
        return parseNumber(data);
    }

    public static int checkPrinterSpeed(byte[] data) {
        return parseNumber(data);
    }

    public static int checkPrinterLabelType(byte[] data) {
        return parseNumber(data);
    }

    /**
     * @return 应答中的整数，没有返回-1
     */
    private static int parseNumber(byte[] data) {
        if (data == null) {
            return -1;
        }
        String text = new String(data, StandardCharsets.US_ASCII).trim();
        try {
            // Parsing as a double accepts "8.0", and the cast truncates, so "3.7" gives 3; null or
            // non-numeric text gives -1.
            return (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
