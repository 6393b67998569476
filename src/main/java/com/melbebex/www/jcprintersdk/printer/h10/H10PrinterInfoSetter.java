/*
 * Adjusts the inherited B16 settings for the H10 by sending volume changes through DataSend.
 */
package com.melbebex.www.jcprintersdk.printer.h10;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b16.B16PrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * H10
 */
public class H10PrinterInfoSetter extends B16PrinterInfoSetter {

    /**
     * 设置音量大小
     */
    @Override
    public int setVolumeLevel(int volumeLevel, OutputStream outputStream, InputStream inputStream, Callback printCallback) {
        // The level is forwarded without a range check, and the DataSend status is returned as-is.
        return DataSend.printerVolumeSetterSend(volumeLevel, outputStream, inputStream, printCallback);
    }
}
