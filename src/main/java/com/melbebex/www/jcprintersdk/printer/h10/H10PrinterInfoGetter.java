/*
 * Keeps the B16 info getter unchanged for the H10, forwarding cut to the parent constructor.
 */
package com.melbebex.www.jcprintersdk.printer.h10;

import com.melbebex.www.jcprintersdk.printer.b16.B16PrinterInfoGetter;

/**
 * H10打印机参数的获取
 */
public class H10PrinterInfoGetter extends B16PrinterInfoGetter {
    protected static final String TAG = "H10PrinterInfoGetter";

    public H10PrinterInfoGetter(int cut) {
        super(cut);
    }
}
