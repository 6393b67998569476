/*
 * Gives the D110 task for the newer protocol as a lazily created singleton; all print behaviour
 * comes from B16NewPrintTask.
 */
package com.melbebex.www.jcprintersdk.printer.d110;

import com.melbebex.www.jcprintersdk.printer.b16.B16NewPrintTask;

/**
 * 注释：D110 新协议 任务
 */
public class D110NewPrintTask extends B16NewPrintTask {


    private static final String TAG = "D110NewPrintTask";

    private static volatile D110NewPrintTask printTask;

    public static D110NewPrintTask getInstance()
    {
        if (printTask == null)
        {
            synchronized (D110NewPrintTask.class)
            {
                // Rechecked inside the lock so two threads racing past the first null test still
                // create only one instance.
                if (printTask == null)
                {
                    printTask = new D110NewPrintTask();

                }
            }
        }
        return printTask;
    }

}
