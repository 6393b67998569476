package com.melbebex.www.jcprintersdk.printer.b203;

import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXPrinterInfoGetter;

/**
 * B203机型查询打印机参数实现类
 */

public class B203PrinterInfoGetter extends B21C2BZXPrinterInfoGetter {
}
