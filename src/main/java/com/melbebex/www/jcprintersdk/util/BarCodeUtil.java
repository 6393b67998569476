package com.melbebex.www.jcprintersdk.util;

import com.google.zxing.oned.UPCEReader;

import java.util.Locale;

/**
 * 条码内容格式化工具类
 * <p>
 * Barcode types are the SDK's codes: 20 Code128, 21 UPC-A, 22 UPC-E, 23 EAN-8, 24 EAN-13,
 * 25 Code93, 26 Code39, 27 Codabar, 28 ITF25.
 */
public class BarCodeUtil {
    public static final int CODE128 = 20;
    public static final int UPC_A = 21;
    public static final int UPC_E = 22;
    public static final int EAN_8 = 23;
    public static final int EAN_13 = 24;
    public static final int CODE93 = 25;
    public static final int CODE39 = 26;
    public static final int CODABAR = 27;
    public static final int ITF25 = 28;

    /**
     * 按条码类型格式化条码内容
     * <p>
     * EAN-13, EAN-8, UPC-A and UPC-E get their check digit: content one digit short has it
     * appended, content of full length has it recomputed. ITF25 needs an even number of digits and
     * gets a leading 0 when odd; Code39 is upper-cased. Other types are returned unchanged.
     *
     * @return 格式化后的内容；内容不能用该类型编码时为空字符串
     */
    public static String barcodeContentFormat(int type, String content) {
        if (content == null) {
            return "";
        }
        switch (type) {
            case EAN_13:
                return withCheckDigit(content, 13);
            case EAN_8:
                return withCheckDigit(content, 8);
            case UPC_A:
                return withCheckDigit(content, 12);
            case UPC_E:
                return upcEWithCheckDigit(content);
            case ITF25:
                if (content.isEmpty() || !isDigits(content)) {
                    return "";
                }
                return content.length() % 2 == 0 ? content : "0" + content;
            case CODE39:
                return content.toUpperCase(Locale.US);
            default:
                return content;
        }
    }

    /**
     * EAN/UPC-A: length - 1 data digits followed by the mod-10 check digit.
     */
    private static String withCheckDigit(String content, int length) {
        if (!isDigits(content) || (content.length() != length && content.length() != length - 1)) {
            return "";
        }
        String data = content.substring(0, length - 1);
        return data + checkDigit(data);
    }

    /**
     * UPC-E: number system 0 or 1 and six digits; the check digit is the one of the expanded
     * UPC-A number.
     */
    private static String upcEWithCheckDigit(String content) {
        if (!isDigits(content) || (content.length() != 7 && content.length() != 8)
                || (content.charAt(0) != '0' && content.charAt(0) != '1')) {
            return "";
        }
        String data = content.substring(0, 7);
        String upcA = UPCEReader.convertUPCEtoUPCA(data);
        return data + checkDigit(upcA);
    }

    /**
     * GS1 mod-10: from the right, digits are weighted 3, 1, 3, ...
     */
    private static int checkDigit(String data) {
        int sum = 0;
        for (int i = data.length() - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += (data.charAt(i) - '0') * weight;
        }
        return (10 - sum % 10) % 10;
    }

    private static boolean isDigits(String content) {
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
