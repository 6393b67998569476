/*
 * Keeps the D11 print flow but changes how each line of image data goes out. After writing a line,
 * the calling thread sleeps for a time read from that line's bytes, so lines are paced one by one.
 * The print-clear command ignores the hardware version. One shared instance is created lazily
 * through getInstance.
 */
package com.melbebex.www.jcprintersdk.printer.b16;

import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrintTask;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class B16PrintTask extends D11PrintTask {

    private final static String TAG = "B16PrintTask";
    private static volatile B16PrintTask sB16printTask;
    private static final byte CMD_BLANK_MODE = (byte) 0x84;

    public static B16PrintTask getInstance() {
        if (sB16printTask == null) {
            synchronized (B16PrintTask.class) {
                if (sB16printTask == null) {
                    sB16printTask = new B16PrintTask();
                }
            }
        }
        return sB16printTask;
    }

    /**
     * 打印清除指令发送，子类可按硬件版本区分
     */
    @Override
    protected int getAllowPrintClearReceiveValue(String hardWare,OutputStream outputStream,InputStream inputStream,PrintCallback callback) {
        return DataSend.allowPrintClearInstructionSend(outputStream,inputStream,callback);
    }


    @Override
    protected void sendLineData(PageData.LineData lineData) {
        try {
            // A write failure is logged and turned into error 5632, which stops the page.
            DataSend.writeData(outputStream, lineData.data);
            SystemClock.sleep(getSleepTime(lineData));
        } catch (IOException e) {
            LogFileUtils.w("B16PrintTask", "exception in LineData " + e.getMessage());
            throw new JCPrinter.PrinterException(5632);
        }
    }

    /**
     * Reads data[6] when data[2] is the blank-line command and data[9] otherwise, as an unsigned
     * byte. Any value except 1 is halved and then 1 is added, so 20 gives 11 ms of sleep.
     */
    private long getSleepTime(PageData.LineData lineData) {
        long time = lineData.data[2] == CMD_BLANK_MODE ?
                ByteUtil.byte2int(lineData.data[6]) : ByteUtil.byte2int(lineData.data[9]);

        if (time != 1) {
            time = time / 2 + 1;
        }
        return time;
    }


}
