/*
 * Prints on B20 by reusing the B203 block-sending flow. Ribbon use is reported through callbacks,
 * and progress error 4352 is turned into 3840 before handleException.
 */
package com.melbebex.www.jcprintersdk.printer.b20;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.b203.B203PrintTask;

public class B20PrintTask extends B203PrintTask {

    private static volatile B20PrintTask b20PrintTask;

    public static final String TAG = "B20PrintTask";

    /**
     * Double-checked locking on the volatile field gives one shared instance.
     */
    public static B20PrintTask getInstance() {
        if (b20PrintTask == null) {
            synchronized (B20PrintTask.class) {
                if (b20PrintTask == null) {
                    b20PrintTask = new B20PrintTask();
                }
            }
        }
        return b20PrintTask;
    }

    //页打印
    @Override
    public void sendPageData(PagePrintTask pagePrintTask) {
        //通过回调计算耗材
        isCallBackRibbonUsed = true;
        // The flag is set on every page send, before the B203 flow runs.
        super.sendPageData(pagePrintTask);
    }

    @Override
    protected void handleProgressException(JCPrinter.PrinterException e) {
        if (e.errorCode == 4352) {
            e.errorCode = 3840;
        }
        handleException(e);
    }


}
