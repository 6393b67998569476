/*
 * A plain stand-in for the Bugly crash-report service (com.tencent.bugly:crashreport). The real library reports to
 * the vendor's servers, runs logcat and ends the process on this host, so the app gets this stand-in instead: it
 * keeps the caught exceptions that the app posts and writes them to the log; nothing leaves the machine.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static final List<Throwable> POSTED = new ArrayList<>();

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "crash reports kept locally for app " + appId);
    }

    public static void postCatchedException(Throwable throwable) {
        synchronized (POSTED) {
            POSTED.add(throwable);
        }
        Log.w(TAG, "caught exception", throwable);
    }
}
