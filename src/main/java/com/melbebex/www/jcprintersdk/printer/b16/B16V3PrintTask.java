/*
 * Lazily created, process-wide B16 print task that reuses D11V3PrintTask behaviour. getInstance
 * uses double-checked locking on a volatile field, so concurrent first callers share one instance.
 */
package com.melbebex.www.jcprintersdk.printer.b16;

import com.melbebex.www.jcprintersdk.printer.d11.D11V3PrintTask;

public class B16V3PrintTask extends D11V3PrintTask {
    protected static final String TAG = "B16V3PrintTask";
    private static volatile B16V3PrintTask b16V3PrintTask;

    /**
     * 获取单例
     */
    public static B16V3PrintTask getInstance() {
        if (b16V3PrintTask == null) {
            synchronized (B16V3PrintTask.class) {
                if (b16V3PrintTask == null) {
                    b16V3PrintTask = new B16V3PrintTask();
                }
            }
        }
        return b16V3PrintTask;
    }
}
