/*
 * Drives a D11 print job on top of the B16 print flow and changes only a few steps. Ending a job
 * resets the page counter first, and a print-clear request is sent only when the version string
 * parses to 3.0 or more. That request's reply can abort the job with an exception.
 */
package com.melbebex.www.jcprintersdk.printer.d11;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.b16.B16NewPrintTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * D11打印实现类
 */
public class D11NewPrintTask extends B16NewPrintTask {
    protected static final String TAG = "D11NewPrintTask";

    /**
     * Shared instance created lazily by getInstance; volatile so other threads see it only once it
     * is fully built.
     */
    protected static volatile D11NewPrintTask sSMTPrintTask = null;

    private int mMarginBottom;
    private int mMarginLeft;
    private int mMarginRight;
    private int mMarginTop;
    private int mOrientation;
    private Bitmap mPageBitmap;
    private int mWidth = 0;
    private int mHeight = 0;
    private List<Bitmap> mPrintBitmaps = new ArrayList<>();

    protected D11NewPrintTask() {
    }

    public static D11NewPrintTask getInstance() {
        // 设计为单例
        if (sSMTPrintTask == null) {
            // Double-checked locking: the second null test stops two threads that both saw null
            // from each building an instance.
            synchronized (D11NewPrintTask.class) {
                if (sSMTPrintTask == null) {
                    sSMTPrintTask = new D11NewPrintTask();
                }
            }
        }
        return sSMTPrintTask;
    }

    /**
     * pageIndex is set back to 1 before the parent ends the job, so the next job's pages count
     * from 1.
     */
    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        // 结束任务前重置页码
        pageIndex = 1;
        return super.endJob(outputStream, inputStream, printCallback);
    }

    @Override
    protected int getAllowPrintClearReceiveValue(String bluetoothVersion, OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        // A non-numeric version string makes parseDouble throw NumberFormatException. Versions
        // below 3.0 skip the exchange and report 0, which sendPrintClear accepts.
        if (Double.parseDouble(bluetoothVersion) >= 3.0) {
            return DataSend.allowPrintClearInstructionSend(outputStream, inputStream, printCallback);
        }
        return 0;
    }


    @Override
    public void sendPrintClear() {
        // The inherited hardwareVersion is what gets compared against the 3.0 threshold here.
        int receivedPrintClearCode = getAllowPrintClearReceiveValue(hardwareVersion, outputStream,inputStream, printCallback);
        // Reply codes -3 and -1 abort with PrinterException carrying that code; any other code,
        // including the 0 from older versions, lets printing go on.
        if (receivedPrintClearCode == -3 || receivedPrintClearCode == -1) {
            throw new JCPrinter.PrinterException(receivedPrintClearCode);
        }
    }
}
