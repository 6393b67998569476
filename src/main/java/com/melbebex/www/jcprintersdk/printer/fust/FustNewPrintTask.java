/*
 * Lazily creates one shared print task that inherits all its behaviour from D11NewPrintTask.
 */
package com.melbebex.www.jcprintersdk.printer.fust;

import com.melbebex.www.jcprintersdk.printer.d11.D11NewPrintTask;

public class FustNewPrintTask extends D11NewPrintTask {

    private static final String TAG = "D11NewPrintTask";

    /**
     * Volatile, so a thread that skips the lock sees a fully constructed instance.
     */
    protected static volatile FustNewPrintTask fustNewPrintTask;

    protected FustNewPrintTask() {
        super();
    }

    public static FustNewPrintTask getInstance() {
        if (null == fustNewPrintTask) {
            synchronized (FustNewPrintTask.class) {
                // Checked again under the class lock, so two threads that both saw null create
                // only one instance.
                if (null == fustNewPrintTask) {
                    fustNewPrintTask = new FustNewPrintTask();
                }
            }
        }
        return fustNewPrintTask;
    }
}
