/*
 * Writes each line to Android logcat under the tag PrintLog, choosing Log.d, Log.i or Log.e from
 * the level string.
 */
package com.melbebex.www.jcprintersdk.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * 将日志打印到 logcat
 *
 */
public class LogcatLogOutput implements ILogOutput {

    /**
     * Android logcat 输出长度最大为4K byte
     */
    public static final int MAX_CONTENT_LENGTH = 4096;

    @Override
    public void print(String level, String content) {
        // Unlike FileLogOutput, an empty level or content only logs a warning; nothing is thrown
        // and printing continues.
        if (TextUtils.isEmpty(level)) {
            Log.w("PrintLog", "log content can not be level");
        }

        if (TextUtils.isEmpty(content)) {
            Log.w("PrintLog", "log content can not be empty");
        }

        // Level names must match exactly, case-sensitively; any other level prints nothing.
        switch (level) {
            case "DEBUG":
                Log.d("PrintLog", content);
                break;
            case "INFO":
                Log.i("PrintLog", content);
                break;
            case "ERROR":
                Log.e("PrintLog", content);
                break;
        }
    }
}
