package com.melbebex.www.jcprintersdk.util;

/**
 * 单位换算工具类
 * <p>
 * multiple is the printer's dots per millimetre: 8 for 203 dpi, 11.81 for 300 dpi.
 */
public class UnitConversionUtil {

    /**
     * 毫米转像素，例如 2.5mm 在 8 点/mm 时为 20.0
     */
    public static double mm2pix(double mm, float multiple) {
        return mm * multiple;
    }

    /**
     * 像素转毫米，例如 20 像素在 8 点/mm 时为 2.5
     */
    public static double pix2mm(int pix, float multiple) {
        return pix / (double) multiple;
    }
}
