/*
 * Provides one shared FUST 3.x print task that inherits all printing behaviour from
 * D11V3PrintTask.
 */
package com.melbebex.www.jcprintersdk.printer.fust;

import com.melbebex.www.jcprintersdk.printer.d11.D11V3PrintTask;

/**
 * FUST 3.x固件打印任务
 */
public class FustV3PrintTask extends D11V3PrintTask {

    protected static final String TAG = "FustV3PrintTask";

    /**
     * Volatile so a fully built instance is visible to every thread after the locked check.
     */
    private static volatile FustV3PrintTask d101V3PrintTask = null;

    /**
     * Double-checked locking creates the instance once, locking only on first use.
     */
    public static FustV3PrintTask getInstance() {
        if (d101V3PrintTask == null) {
            synchronized (FustV3PrintTask.class) {
                if (d101V3PrintTask == null) {
                    d101V3PrintTask = new FustV3PrintTask();
                }
            }
        }
        return d101V3PrintTask;
    }

}
