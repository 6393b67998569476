/*
 * Keeps B16PrinterInfoSetter behaviour except the print mode, which only accepts continuous paper.
 */
package com.melbebex.www.jcprintersdk.printer.b18;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.printer.b16.B16PrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * B18机型设置打印机参数实现类
 */
public class B18PrinterInfoSetter extends B16PrinterInfoSetter {
    private static final String TAG = "B18PrinterInfoSetter";


    //    设置打印方式，只支持连续纸模式 2
    @Override
    public int setPrintMode(int modeValue, OutputStream os, InputStream is, Callback callback) {
        // Nothing is sent to the printer: 2 returns 0 and any other value returns -3.
        if (modeValue == 2) {
            return 0;
        } else {
            return -3;
        }
    }
}
