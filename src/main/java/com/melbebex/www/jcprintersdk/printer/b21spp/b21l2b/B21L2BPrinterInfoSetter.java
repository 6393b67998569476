/*
 * Adjusts the B21 setter for the B21L2B so that Bluetooth network distribution always returns -3,
 * not supported, without contacting the printer; all other settings use the parent.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21l2b;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * B21L2B设备属性设置类
 */
public class B21L2BPrinterInfoSetter extends B21PrinterInfoSetter {

    @Override
    public int setBluetoothDistributionNetwork(String bluetoothName, String bluetoothPassword, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }
}
