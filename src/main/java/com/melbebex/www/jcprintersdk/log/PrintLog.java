/*
 * Static logger that builds each message into one line and writes it to a logcat output and a file
 * output, both created by init. Calls made before init are dropped, and info and error log a
 * warning when that happens. Nothing is written unless enableDebug has set the shared debug flag.
 * logErrorCode and logException build their text and send it through error, so they pass the same
 * two checks.
 */
package com.melbebex.www.jcprintersdk.log;

import android.content.Context;
import android.util.Log;

import com.melbebex.www.jcprintersdk.util.ErrorCodeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>log日志</p>
 */
public class PrintLog
{

    public static final String TAG = "PrintLog";
    private static final String LOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";
    /**
     * Logcat and file outputs are null until init runs; the isInit check in each logging method
     * guards against using them too early.
     */
    private static ILogOutput logcatOutput;
    private static ILogOutput fileOutput;
    private static boolean debug;
    /**
     * Each thread gets its own SimpleDateFormat, because one instance is not safe to share across
     * threads.
     */
    private static ThreadLocal<SimpleDateFormat> threadLocal = new ThreadLocal<>();
    private static boolean isInit = false;

    public static void init(Context context)
    {
        logcatOutput = new LogcatLogOutput();
        fileOutput = new FileLogOutput(context);
        isInit = true;
    }

    public static void enableDebug()
    {
        debug = true;
    }

    public static void disableDebug()
    {
        debug = false;
    }

    public static void info(String tag, String methodName, String msg)
    {
        if (!isInit)
        {
            Log.w(TAG, "PrintLog not init!");
            return;
        }
        if (!debug)
        {
            return;
        }

        // Unlike error and debug, info does not catch IllegalArgumentException from either output,
        // so such an exception reaches the caller.
        logcatOutput.print("INFO", makeLogLine("INFO", tag, methodName, msg));
        fileOutput.print("INFO", makeLogLine("INFO", tag, methodName, msg));
    }

    public static void error(String tag, String methodName, String msg)
    {
        if (!isInit)
        {
            Log.w(TAG, "PrintLog not init!");
            return;
        }
        if (!debug)
        {
            return;
        }

        try
        {
            logcatOutput.print("ERROR", makeLogLine("ERROR", tag, methodName, msg));
        }
        catch (IllegalArgumentException exception)
        {
            Log.w(TAG, exception.getMessage());
        }

        try
        {
            fileOutput.print("ERROR", makeLogLine("ERROR", tag, methodName, msg));
        }
        catch (IllegalArgumentException exception)
        {
            Log.w(TAG, exception.getMessage());
        }
    }

    public static void debug(String tag, String methodName, String msg)
    {
        if (!isInit)
        {
            return;
        }

        if (!debug)
        {
            return;
        }

        try
        {
            // The file output is written before logcat here, the reverse of error; each write is
            // caught on its own, so a failure in one does not skip the other.
            fileOutput.print("DEBUG", makeLogLine("DEBUG", tag, methodName, msg));
        }
        catch (IllegalArgumentException exception)
        {
            Log.w(TAG, exception.getMessage());
        }

        try
        {
            logcatOutput.print("DEBUG", makeLogLine("DEBUG", tag, methodName, msg));
        }
        catch (IllegalArgumentException exception)
        {
            Log.w(TAG, exception.getMessage());
        }
    }


    public static void logErrorCode(String logTag,String methodName, int errorCode)
    {
        if (debug)
        {
            // Logs the caller's stack first; error checks debug again, so this branch only adds
            // the trace.
            error(logTag ,methodName,  Log.getStackTraceString(new Throwable()));
        }

        String hexErrorCode = "0x" + Integer.toHexString(errorCode);
        // Only the bits above the low byte choose the message; e.g. 0x1203 looks up 0x12, while
        // the hex text still shows 0x1203.
        String errMsg = ErrorCodeUtil.errorCodeToMsg(errorCode >> 8);
        error(logTag, methodName, String.format(Locale.getDefault(), "onError code: %s, msg: %s", hexErrorCode, errMsg));
    }

    /**
     * Example result: "PrintSDK: INFO: 2000-01-01 12:00:00:000: main: Tag#run(): msg". A null msg
     * gives an empty line, but the outputs are still called.
     */
    private static String makeLogLine(String level, String tag, String method, String msg)
    {
        if (msg == null)
        {
            return "";
        }
        msg = msg.trim();
        Date now = new Date();

        SimpleDateFormat sdf = threadLocal.get();
        if (sdf == null)
        {
            sdf = new SimpleDateFormat(LOG_DATE_FORMAT, Locale.US);
            threadLocal.set(sdf);
        }

        return "PrintSDK: " + level + ": "
                + sdf.format(now) + ": "
                + Thread.currentThread().getName() + ": "
                + tag + '#' + method + "(): "
                + msg;
    }

    public static void logException(String tag, String methodName, Exception exception)
    {
        if (debug)
        {
            error( tag,methodName,Log.getStackTraceString(exception));
        }
    }
}
