/*
 * Static debug logger that formats each line and sends it both to logcat and to a FileLogOutput
 * writing under connlog. init must run and enableDebug must be called, since info, error and debug
 * drop every line until both hold. Both flags are static and shared by all callers. logErrorCode
 * and logException build their text from an error code or a stack trace and pass it on through
 * error.
 */
package com.melbebex.www.jcprintersdk.log;

import android.content.Context;
import android.util.Log;

import com.melbebex.www.jcprintersdk.util.ErrorCodeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug日志管理。
 *
 *<p>
 * 同时输出到logcat和日志文件。
 *</p>
 *
 */
public class PrintConnLog {

    /**
     * Set only by init. Earlier lines are dropped: info and error log a logcat warning, while
     * debug drops them silently.
     */
    private static boolean isInit = false;
    /**
     * 是否开启debug日志，默认关闭
     */
    private static boolean debug;

    /**
     * 日志输出时间格式
     */
    private static final String LOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";

    /**
     * 记录日志输出时间格式
     */
    private static ThreadLocal<SimpleDateFormat> threadLocal = new ThreadLocal<>();

    public static final String TAG = "PrintConnLog";

    private static ILogOutput logcatOutput;
    private static ILogOutput fileOutput;

    /**
     * 日志存放的目录名,相对于 File.getExternalFilesDir 获取到的路径(Android/data/包名/files/connlog)
     */
    public static final String LOG_DIR_NAME = "connlog";

    /**
     * Each call builds new outputs that replace earlier ones. The directory name is set before any
     * line can reach the file output.
     */
    public static void init(Context context) {
        logcatOutput = new LogcatLogOutput();
        fileOutput = new FileLogOutput(context);
        ((FileLogOutput) fileOutput).setDirName(LOG_DIR_NAME);
        isInit = true;
    }

    public static void enableDebug() {
        debug = true;
    }

    public static void disableDebug() {
        debug = false;
    }

    /**
     * 普通调试日志输出
     *
     * @param simpleClassName
     * @param method
     * @param parameter
     */
    public static void info(String simpleClassName, String method, String parameter) {
        if (!isInit) {
            Log.w(TAG, "PrintLog not init!");
            return;
        }

        if (!debug) {
            return;
        }
        logcatOutput.print("INFO", makeLogLine("INFO", simpleClassName, method, parameter));
        // A null parameter yields an empty line, which FileLogOutput rejects with
        // IllegalArgumentException. info does not catch it, so it reaches the caller, while error
        // and debug catch and log it.
        fileOutput.print("INFO", makeLogLine("INFO", simpleClassName, method, parameter));
    }

    /**
     * 异常日志输出
     *
     * @param simpleClassName
     * @param method
     * @param parameter
     */
    public static void error(String simpleClassName, String method, String parameter) {
        if (!isInit) {
            Log.w(TAG, "PrintLog not init!");
            return;
        }
        if (!debug) {
            return;
        }

        try {
            logcatOutput.print("ERROR", makeLogLine("ERROR", simpleClassName, method, parameter));
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, ex.getMessage());
        }

        try {
            fileOutput.print("ERROR", makeLogLine("ERROR", simpleClassName, method, parameter));
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, ex.getMessage());
        }
    }

    /**
     * 调试日志输出
     *
     * @param simpleClassName
     * @param method
     * @param parameter
     */
    public static void debug(String simpleClassName, String method, String parameter) {
        if (!isInit) {
            return;
        }

        if (!debug) {
            return;
        }

        try {
           // Writes to the file before logcat, the reverse of info and error.
           fileOutput.print("DEBUG", makeLogLine("DEBUG", simpleClassName, method, parameter));
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, ex.getMessage());
        }

        try {
            logcatOutput.print("DEBUG", makeLogLine("DEBUG", simpleClassName, method, parameter));
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, ex.getMessage());
        }
    }

    /**
     *  打印异常code的错误日志
     */
    public static void logErrorCode(String simpleClassName, String method, int code) {
        if (debug) {
            // When debug is on, a stack trace of this call site is logged first.
            error(simpleClassName, method, Log.getStackTraceString(new Throwable()));
        }
        // For example, code 0x1a05 is shown as "0x1a05" and its message is looked up for 0x1a, the
        // code shifted right by 8 bits.
        String codeStr = "0x" + Integer.toHexString(code);
        String debugInfo = String.format(Locale.getDefault(), "onError code: %s, msg: %s", codeStr, ErrorCodeUtil.errorCodeToMsg(code >> 8));
        error(simpleClassName, method, debugInfo);
    }

    /**
     * 处理日志输出的格式
     *
     * @param level     调试等级
     * @param message     日志输出内容
     * @return  日志输出最终格式
     */
    private static String makeLogLine(String level, String simpleClassName, String method, String message) {
        // A null message gives an empty string with no prefix.
        if (null == message) {
            return "";
        }

        message = message.trim();

        final Date now = new Date();
        // SimpleDateFormat is not thread-safe, so each calling thread keeps its own instance.
        SimpleDateFormat sdf = threadLocal.get();
        if (sdf == null) {
            sdf = new SimpleDateFormat(LOG_DATE_FORMAT, Locale.US);
            threadLocal.set(sdf);
        }

        final String nowTime = sdf.format(now);
        // Lines read as "PrintSDK: INFO: <time>: <thread name>: Class#method(): message", with the
        // message trimmed.
        return "PrintSDK: " + level + ": " + nowTime + ": " +
                Thread.currentThread().getName() + ": " + simpleClassName + "#" + method + "(): " + message;
    }

    /**
     * 异常堆栈日志输出
     *
     * @param simpleClassName
     * @param method
     * @param e
     */
    public static void logException(String simpleClassName, String method, Exception e) {
        // Logged only when debug is on; error checks init and debug again.
        if (debug) {
            error(simpleClassName, method, Log.getStackTraceString(e));
        }
    }
}
