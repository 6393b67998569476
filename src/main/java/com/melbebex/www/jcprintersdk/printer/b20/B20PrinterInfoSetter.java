/*
 * Uses every setting behaviour of B21C2BZXPrinterInfoSetter unchanged for B20.
 */
package com.melbebex.www.jcprintersdk.printer.b20;

import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXPrinterInfoSetter;

public class B20PrinterInfoSetter extends B21C2BZXPrinterInfoSetter {
}
