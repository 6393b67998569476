/*
 * Sends SDK log lines to logcat under a fixed tag prefix and separately keeps timestamped copies
 * in a static in-memory buffer that is appended to a dated text file. The four level methods all
 * go through log(), which checks the two switches independently. flush() is called from log() once
 * the buffer reaches its line limit and can also be called directly. All state is static and
 * shared by every caller.
 */
package com.melbebex.www.jcprintersdk.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK日志工具类
 * <p>
 * Two switches: logSwitch turns the logcat output on and off, logWriteToFileSwitch whether lines
 * are also kept in a buffer that flush writes to a file, one per day, like ConnLogFileUtils.
 */
public class LogFileUtils {
    private static final String TAG_PREFIX = "JCSDK-";
    private static boolean LOG_SWITCH = true;
    private static boolean LOG_WRITE_TO_FILE = true;
    /**
     * A relative path, which File resolves against the process's current working directory.
     */
    private static String LOG_PATH_SDCARD_DIR = "../sdcard/jc_log";
    /**
     * 1 MiB: once the day's file is larger than this, the next flush overwrites it instead of
     * appending.
     */
    private static final long LIMIT_WRITE = 1024 * 1024;
    /**
     * The buffer is written out once it holds this many lines.
     */
    private static final int BUFFER_LINES = 200;
    private static final String MYLOGFILEName = "SdkLog.txt";
    /**
     * SimpleDateFormat is not thread-safe, so each of the two formatters is locked around its use
     * in log() and flush().
     */
    private static final SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
    private static final SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Lets log() add from any thread while flush() copies and trims it; each add copies the whole
     * backing array.
     */
    private static final CopyOnWriteArrayList<String> logBuffer = new CopyOnWriteArrayList<>();

    /**
     * 日志输出开关
     */
    public static void logSwitch(boolean isOpen) {
        LOG_SWITCH = isOpen;
    }

    /**
     * 日志写入文件开关
     */
    public static void logWriteToFileSwitch(boolean isOpen) {
        LOG_WRITE_TO_FILE = isOpen;
    }

    public static void d(String tag, String msg) {
        log('d', tag, msg);
    }

    public static void i(String tag, String msg) {
        log('i', tag, msg);
    }

    public static void w(String tag, String msg) {
        log('w', tag, msg);
    }

    public static void e(String tag, String msg) {
        log('e', tag, msg);
    }

    private static void log(char level, String tag, String msg) {
        if (LOG_SWITCH) {
            switch (level) {
                case 'd':
                    // String.valueOf turns a null msg into the text "null".
                    Log.d(TAG_PREFIX + tag, String.valueOf(msg));
                    break;
                case 'i':
                    Log.i(TAG_PREFIX + tag, String.valueOf(msg));
                    break;
                case 'w':
                    Log.w(TAG_PREFIX + tag, String.valueOf(msg));
                    break;
                // Any level other than d, i and w is logged as an error; of the public methods
                // only e() gets here.
                default:
                    Log.e(TAG_PREFIX + tag, String.valueOf(msg));
                    break;
            }
        }
        if (LOG_WRITE_TO_FILE) {
            String time;
            synchronized (myLogSdf) {
                time = myLogSdf.format(new Date());
            }
            // The stored line holds the time, the upper-cased level letter and the tag without the
            // JCSDK- prefix: level 'w', tag Conn and msg hi give "<time> W/Conn: hi".
            logBuffer.add(time + " " + Character.toUpperCase(level) + "/" + tag + ": " + msg);
            // Checked after every add, so several threads may call flush at once; flush() is
            // synchronized, so such calls run one after another.
            if (logBuffer.size() >= BUFFER_LINES) {
                flush();
            }
        }
    }

    /**
     * 将缓冲的日志写入文件，文件超过大小限制时覆盖
     */
    public static synchronized void flush() {
        // When writing to file is off, the buffer is neither written nor cleared.
        if (!LOG_WRITE_TO_FILE || logBuffer.isEmpty()) {
            return;
        }
        String date;
        synchronized (logfile) {
            date = logfile.format(new Date());
        }
        File dirFile = new File(LOG_PATH_SDCARD_DIR);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = new File(dirFile, date + "_" + MYLOGFILEName);
        // The snapshot fixes which lines this call writes; lines other threads add during the
        // write stay buffered, because only lines.size() entries are removed afterwards.
        List<String> lines = new ArrayList<>(logBuffer);
        BufferedWriter bufWriter = null;
        try {
            // Appends while the file is at most 1 MiB and truncates it otherwise; length() is 0
            // for a file that does not exist yet, so a new file opens in append mode.
            bufWriter = new BufferedWriter(new FileWriter(file, file.length() <= LIMIT_WRITE));
            for (String line : lines) {
                bufWriter.write(line);
                bufWriter.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufWriter != null) {
                try {
                    bufWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Buffered lines are dropped whether or not they were written.
            for (int i = 0; i < lines.size(); i++) {
                // Removing index 0 lines.size() times drops exactly the snapshotted lines, since
                // log() only adds at the end and only flush() removes.
                logBuffer.remove(0);
            }
        }
    }
}
