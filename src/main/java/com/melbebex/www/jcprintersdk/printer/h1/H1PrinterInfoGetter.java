/*
 * Reuses the H10 info getter unchanged for the H1, passing cut straight to its constructor.
 */
package com.melbebex.www.jcprintersdk.printer.h1;

import com.melbebex.www.jcprintersdk.printer.h10.H10PrinterInfoGetter;

public class H1PrinterInfoGetter extends H10PrinterInfoGetter {
    protected static final String TAG = "H1PrinterInfoGetter";
    public H1PrinterInfoGetter(int cut) {
        super(cut);
    }
}
