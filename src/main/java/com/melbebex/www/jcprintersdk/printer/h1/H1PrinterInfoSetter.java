/*
 * Narrows the H10 settings for the H1 so that label-type changes accept only types 1, 3 and 5.
 * Everything else is inherited unchanged.
 */
package com.melbebex.www.jcprintersdk.printer.h1;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.h10.H10PrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * H1打印机的设置
 */
public class H1PrinterInfoSetter extends H10PrinterInfoSetter {
    /**
     * 设置标签类型，仅支持类型 1、3、5
     *
     * @return 不支持的类型返回 -3，否则返回指令发送结果
     */
    @Override
    public int setLabelType(int labelType, String labelOffset, OutputStream outputStream, InputStream
            inputStream, Callback printCallback) {
        if (labelType != 1
                && labelType != 5
                && labelType != 3)
            return -3;
        // A supported type goes straight to DataSend, and its status is returned as-is.
        return DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream, printCallback, true);
    }
}
