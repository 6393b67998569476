/*
 * Part of the stand-in for the zxing capture screen (com.zxing.activity.CaptureActivity), which
 * is not served: the capture screen's activity timer. It notes when the screen last scanned a
 * code; it closes nothing and holds no thread.
 */
package com.zxing.decoding;

import android.os.SystemClock;

public final class InactivityTimer {

    private long lastActivity = SystemClock.elapsedRealtime();
    private boolean shutDown;

    /** A code was scanned: the screen is in use. */
    public void onActivity() {
        if (!shutDown) {
            lastActivity = SystemClock.elapsedRealtime();
        }
    }

    /** The screen is going away: no more activity is noted. */
    public void shutdown() {
        shutDown = true;
    }
}
