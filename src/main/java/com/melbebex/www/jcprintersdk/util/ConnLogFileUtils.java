/*
 * Collects connection log lines in a shared static buffer and writes them to one text file per day
 * under a log directory. init points that directory at the app's external files folder; until it
 * runs, a relative default path is used. logSwitch turns file writing on or off, and flush, when
 * it is on, calls writeLogToFile. That method appends the buffered lines to the day's file, or
 * first empties the file when it is already over the size limit. The buffer is cleared after each
 * attempt.
 */
package com.melbebex.www.jcprintersdk.util;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ConnLogFileUtils {
    private static final long BUFFER_SIZE = 1024;
    private static Boolean LOG_WRITE_TO_FILE = true;
    private static String LOG_PATH_SDCARD_DIR = "../sdcard/conn_log";
    /**
     * The limit is 1024*1024 = 1,048,576 bytes. It is checked before a batch is written, so a file
     * can grow past it by one batch.
     */
    private static long LIMIT_WRITE =  1024*1024;

    private static String MYLOGFILEName = "ConnLog.txt";
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
    /**
     * Formats the date only, so all lines written on the same day go to one file.
     */
    private static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
    /**
     * A copy-on-write list lets writeLogToFile loop over a snapshot while other threads add lines,
     * without a ConcurrentModificationException.
     */
    private static CopyOnWriteArrayList<String> logBuffer = new CopyOnWriteArrayList<>();
    private static long charCount = 0;
    public static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(2, 3, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * 初始化日志目录
     */
    public static void init(Context mContext)
    {
        // Uses app-specific external storage, which needs no storage permission.
        LOG_PATH_SDCARD_DIR = mContext.getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * 日志功能使能开关
     */
    public static void logSwitch(boolean logLevel){
        LOG_WRITE_TO_FILE = logLevel;
    }

    /**
     * 日志缓冲写入文件，文件超过大小限制时覆盖
     */
    private static void writeLogToFile() {
        Date now = new Date();
        String date = logfile.format(now);
        FileWriter filerWriter = null;
        BufferedWriter bufWriter = null;
        File dirFile = new File(LOG_PATH_SDCARD_DIR);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file =new File(dirFile.toString(), date + "_"+MYLOGFILEName);
        if(!file.exists()){
            try {
                // 在指定的文件夹中创建文件
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Opening with append=false empties the file, so an oversized file keeps only the
            // current batch.
            if(getFileSize(file)>LIMIT_WRITE)
                filerWriter = new FileWriter(file, false);
            else
                filerWriter = new FileWriter(file, true);


            bufWriter = new BufferedWriter(filerWriter);
            for (String line : logBuffer) {
                bufWriter.write(line);
                bufWriter.newLine();
            }
            bufWriter.close();
            filerWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally
        {
            // This runs even when the write failed, so lines from a failed write are dropped.
            logBuffer.clear();
            charCount = 0;
            try {
                if (bufWriter != null) bufWriter.close();
                if (filerWriter != null) filerWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void flush() {
        if(LOG_WRITE_TO_FILE)
            writeLogToFile();
    }


    /**
     * Returns 0 for a missing path or a directory, so a missing file counts as under the limit.
     */
    public static long getFileSize(File f)  {
        long size = 0;
        if (f.exists() && f.isFile()) {
            size = f.length();
        }
        return size;
    }
}
