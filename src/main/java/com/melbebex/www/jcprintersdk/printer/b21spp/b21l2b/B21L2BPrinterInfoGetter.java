/*
 * Adjusts the B21 information getter for the B21L2B: network state is always reported unsupported,
 * and the Bluetooth address query depends on the cached hardware version.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21l2b;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * B21L2B设备信息获取类
 */
public class B21L2BPrinterInfoGetter extends B21PrinterInfoGetter {

    @Override
    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    @Override
    public String getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // 硬件版本小于5，则不支持蓝牙地址获取，返回-3
        if (JCPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() < 5.0) {
            return "-3";
        }
        // For example, version 4.9 yields "-3" with no I/O, while 5.0 falls through to the parent
        // query.
        return super.getPrinterBluetoothAddress(outputStream, inputStream, callback);
    }
}
