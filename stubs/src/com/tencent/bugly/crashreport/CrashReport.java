/*
 * A plain stand-in for the Bugly crash-report service (com.tencent.bugly:crashreport). The real library reports to
 * the vendor's servers, runs logcat and ends the process on this host, so the app gets this stand-in instead: it
 * writes the caught exceptions that the app posts to the log; nothing leaves the machine.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "crash reports go to the log, app " + appId);
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w(TAG, "caught exception", throwable);
    }
}
