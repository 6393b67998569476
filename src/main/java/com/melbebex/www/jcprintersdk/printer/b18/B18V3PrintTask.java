/*
 * Runs B18 V3 printing on D11V3PrintTask, turning on consumable reporting through callbacks for
 * each page and remapping one progress error code before the inherited handler sees it.
 */
package com.melbebex.www.jcprintersdk.printer.b18;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.d11.D11V3PrintTask;

public class B18V3PrintTask extends D11V3PrintTask {

    private static volatile B18V3PrintTask b18V3PrintTask;

    protected static final String TAG = "B18V3PrintTask";

    public static B18V3PrintTask getInstance() {
        if (b18V3PrintTask == null) {
            synchronized (B18V3PrintTask.class) {
                if (b18V3PrintTask == null) {
                    b18V3PrintTask = new B18V3PrintTask();
                }
            }
        }
        return b18V3PrintTask;
    }

    @Override
    protected void sendPageInfo(PagePrintTask pagePrintTask) {
        //通过回调计算耗材
        isCallBackRibbonUsed = true;
        // The flag is set before delegating, so it is already true while the inherited page send
        // runs.
        super.sendPageInfo(pagePrintTask);
    }

    @Override
    protected void handleProgressException(JCPrinter.PrinterException e) {
        // 4352 is 0x1100; it is reported as 3840 (0x0F00), and all other codes pass unchanged to
        // handleException.
        if (e.errorCode == 4352) {
            e.errorCode = 3840;
        }
        super.handleException(e);
    }

}
