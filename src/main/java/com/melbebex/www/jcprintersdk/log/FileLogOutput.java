/*
 * Appends log lines to one file per day under the app's external files directory, named by
 * LOG_FILE_FORMAT plus LOG_EXT_NAME. print checks a line on the caller's thread and hands it to a
 * single-thread executor, which buffers it. The buffer is flushed when it reaches BUFFER_LIMIT
 * characters, or 5 seconds after the last line through a main-thread Handler. writeLogToFile loads
 * fileNameQueue from the directory once, oldest first, and appends the text. It then deletes the
 * oldest files until the count and total-size limits hold, shortening the last remaining file
 * instead of deleting it.
 */
package com.melbebex.www.jcprintersdk.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.melbebex.www.jcprintersdk.util.ThreadUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

/**
 * 把业务日志打印到文件。
 */
public class FileLogOutput implements ILogOutput {

    /**
     * Compared with StringBuffer.length(), so it counts characters, not encoded bytes.
     */
    public static final int BUFFER_LIMIT = 1024;        // 写文件前缓冲到Buffer的字节数

    /**
     * Also measured in characters by print. deleteFirst5MData uses five times this value,
     * 5,242,880 bytes, as the amount dropped from the front of a file.
     */
    public static final long MAX_LOG_SIZE = 1024 * 1024; // 允许单条写入的最大日志字节数

    private static final String TAG = "FileLogOutput";
    /**
     * Counted from fileNameQueue, not from the directory listing.
     */
    private static final int MAX_LOG_COUNT = 5; //日志文件的最大数量
    /**
     * Compared with the summed sizes of the files on disk that end in LOG_EXT_NAME.
     */
    private static final long MAX_LOG_FILES_SIZE = 10 * 1024 * 1024; //日志文件最大尺寸
    private static final int DELETE_RETRY_TIMES = 3;    // 日志清理操作失败时重试次数
    private static final long WRITE_INTERVAL_MILLS = 5 * 1000; // 写入磁盘前最大等待时间

    /**
     * Static and shared by every instance. Each constructor sets its time zone to Asia/Shanghai,
     * so file names follow that zone's calendar day whatever the device setting.
     */
    public static final SimpleDateFormat LOG_FILE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public String LOG_DIR_NAME = "printlog";
    public String LOG_EXT_NAME = ".log";

    private Context context = null;
    /**
     * Log file names, oldest first. Filled from disk on the first successful write, extended with
     * each new file and drained from the front by deleteOldFile.
     */
    private LinkedList<String> fileNameQueue = new LinkedList<>();

    /**
     * Read and replaced only on the executor thread; the delayed flush hands its work back to it.
     */
    private StringBuffer contentBuffer = new StringBuffer();

    /**
     * All buffering and file writing run on this one thread, so writes land in submission order.
     */
    private ExecutorService logExecutorService = ThreadUtil.getSingleThreadPool("file-log");

    /**
     * Turns true once the directory exists and fileNameQueue has been loaded; until then every
     * write retries both steps.
     */
    private boolean isInitSuccess = false;

    public FileLogOutput(Context context) {
        this.context = context;
        LOG_FILE_FORMAT.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    /**
     * Bound to the main looper, so a delayed flush needs the main thread running.
     * removeCallbacksAndMessages(null) clears only this handler's own pending posts.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void print(final String level, final String content) throws IllegalArgumentException {
        // Checks run on the caller's thread, so an empty or over-long line throws to the caller
        // and is never buffered.
        if (TextUtils.isEmpty(content)) {
            Log.w("PrintLog", "log content is empty");
            throw new IllegalArgumentException("log content is empty");
        }

        if (content.length() >= MAX_LOG_SIZE) {
            Log.w("PrintLog", "log content is larger than limit(1M bytes)");
            throw new IllegalArgumentException("log content is larger than limit(1M bytes)");
        }

        logExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                contentBuffer.append(content).append("\n");
                // A full buffer is swapped for a fresh one and written at once. The early return
                // skips rescheduling, so an earlier delayed flush stays pending and later writes
                // whatever has gathered since.
                if (contentBuffer.length() >= BUFFER_LIMIT) { // 先判断Buffer是否已满
                    final String log = contentBuffer.toString();
                    contentBuffer = new StringBuffer();
                    logExecutorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            boolean result = writeLogToFile(log);
                            if (!result) {
                                Log.w("PrintLog", "write log to file failed");
                            }
                        }
                    });
                    return;
                }

                // 再延迟WRITE_INTERVAL写入文件
                mainHandler.removeCallbacksAndMessages(null);
                // Each new line cancels the pending flush and schedules it again, so writing
                // happens 5 s after the last line. That flush hands writeLogToFile, including disk
                // I/O, back to the executor.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logExecutorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                String log = contentBuffer.toString();
                                contentBuffer = new StringBuffer();
                                boolean result = writeLogToFile(log);
                                if (!result) {
                                    Log.w("PrintLog", "write log to file failed");
                                }
                            }
                        });
                    }
                }, WRITE_INTERVAL_MILLS);
            }
        });
    }

    /**
     * 创建日志存储目录
     */
    private boolean createLogDirectory() {
        // Returns false when external storage is unavailable; a directory that already exists
        // counts as success.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            Log.w("PrintLog", "external SD card does not exists");
            return false;
        }

        File file = new File(dir.getAbsolutePath(), LOG_DIR_NAME);
        if (!file.exists()) {
            boolean result = file.mkdirs();
            if (!result) {
                Log.w("PrintLog", "create log directory fail");
                return false;
            }
        }
        return true;
    }

    /**
     * 把日志文件按照日期排序, 最早的日志按顺序被放置在链表前部
     */
    private void sortLogByDate() {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            return;
        }

        File file = new File(dir, LOG_DIR_NAME);
        if (!file.exists()) {
            return;
        }

        // Only names ending in LOG_EXT_NAME are kept. They are appended to fileNameQueue, which
        // happens once, before isInitSuccess turns true.
        String[] fileList = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(LOG_EXT_NAME);
            }
        });

        // Each name up to its last dot is parsed with LOG_FILE_FORMAT, so names of the yyyy-MM-dd
        // pattern sort by date. A name that fails to parse makes the comparison return -1.
        Arrays.sort(fileList, new Comparator<String>() {
            @Override
            public int compare(String log1, String log2) {
                try {
                    log1 = log1.substring(0, log1.lastIndexOf('.'));
                    log2 = log2.substring(0, log2.lastIndexOf('.'));
                    Date date1 = LOG_FILE_FORMAT.parse(log1);
                    Date date2 = LOG_FILE_FORMAT.parse(log2);
                    if (date1.before(date2)) {
                        return -1;
                    } else if (date1.equals(date2)) {
                        return 0;
                    } else if (date1.after(date2)) {
                        return 1;
                    }
                } catch (ParseException ex) {
                    Log.w("PrintLog", "log file format fail");
                }
                return -1;
            }
        });

        fileNameQueue.addAll(Arrays.asList(fileList));
    }

    /**
     * 把最新的日志存储到最近生成的日志文件里
     *
     * @param content log string
     *
     * @return 写入成功返回true
     */
    private boolean writeLogToFile(String content) {
        // Setup is retried on every write until the directory exists; the queue is then loaded
        // from disk once.
        if (!isInitSuccess && createLogDirectory()){
            sortLogByDate();
            isInitSuccess = true;
        }
        if (!isInitSuccess) {
            return false;
        }

        // PrintLog log为单线程写入，直接使用最近日期作为日志文件名即可
        Date currentTime = new Date();
        // Picks the file for the current day in LOG_FILE_FORMAT's zone, so a day change starts a
        // new file on the next write.
        String date = LOG_FILE_FORMAT.format(currentTime);
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null) {
            return false;
        }

        File logDir = new File(externalDir.getAbsolutePath(), LOG_DIR_NAME);
        File logFile = new File(logDir.toString(), date + LOG_EXT_NAME);
        if (!logFile.exists()) {
            try {
                boolean ret = logFile.createNewFile();
                if (!ret) {
                    Log.w("PrintLog", "create log file fail");
                    return false;
                }
            } catch (IOException e) {
                Log.w("PrintLog", "create log file fail");
                return false;
            }
            // Only newly created files are queued here; files present at init were already added
            // by sortLogByDate.
            fileNameQueue.add(logFile.getName());
        }

        FileWriter fileWriter = null;
        try {
            // Append mode, so each flush adds to the day's file.
            fileWriter = new FileWriter(logFile, true);
            BufferedWriter writer = new BufferedWriter(fileWriter);
            writer.write(content);
            writer.close();
            fileWriter.close();
        } catch (IOException e) {
            Log.w("PrintLog", "write log fail");
            return false;
        } finally {
            closeQuietly(fileWriter);
        }

        // Runs after every successful write. For example, with six names queued one pass deletes
        // the oldest and stops at five if the size fits. Because deleteOldFile removes a name
        // before deleting it, each of up to three retries, one second apart, targets the
        // next-oldest file.
        while (getLogFilesCount() > MAX_LOG_COUNT
                ||  getLogFilesSize() > MAX_LOG_FILES_SIZE) {
            for (int i = 0; i < DELETE_RETRY_TIMES && !deleteOldFile(); i++) {
                // 如果最后一个日志删除失败，等待1000ms重新删除，减少CPU消耗
                SystemClock.sleep(1000);
            }
        }
        return true;

    }

    /**
     * 获取文件的总大小
     *
     * @return 文件总大小
     */
    private long getLogFilesSize() {
        // Returns 0 when the directory is missing. It measures what is on disk, so files missing
        // from fileNameQueue still count.
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null) {
            return 0;
        }

        File file = new File(externalDir, LOG_DIR_NAME);
        if (!file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return 0;
        }

        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(LOG_EXT_NAME);
            }
        });

        long size = 0L;
        for (File tmp : files) {
            size += tmp.length();
        }
        return size;
    }

    /**
     * 文件日志文件数量，即链表的长度
     *
     * @return fileNameQueue.size()
     */
    private int getLogFilesCount() {
        return fileNameQueue.size();
    }

    /**
     * 删除旧日志文件
     *
     * @return 删除成功返回true
     */
    private boolean deleteOldFile() {
        boolean ret = true;
        String fileName = fileNameQueue.poll(); // 取出最早的日志名字
        // An empty queue returns false, so the caller's retries delete nothing.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        if (fileNameQueue.size() == 0) {
            // 处理最后一个文件的删除
            return deleteFirst5MData(fileName);
        }

        File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null) {
            return false;
        }

        File file = new File(
            new File(externalDir, LOG_DIR_NAME),
            fileName
        );
        // A file that is already gone counts as deleted.
        if (file.exists()) {
            ret = file.delete();
        }
        return ret;
    }

    /**
     * 删除该文件的前5M数据并重新写入，从而降低损失
     *
     * @param fileName 最后一个文件的文件名
     */
    private boolean deleteFirst5MData(String fileName) {
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null) {
            return false;
        }

        File file = new File(new File(externalDir, LOG_DIR_NAME), fileName);
        long size = file.length();
        BufferedInputStream reader = null;
        BufferedOutputStream writer = null;
        try {
            reader = new BufferedInputStream(new FileInputStream(file));
            // skip returns how many bytes it passed over, so leftSize is what remains. A 12 MB
            // file keeps its last 7 MB, while a file of 5 MB or less keeps nothing and is
            // rewritten empty.
            int leftSize = (int)(size - reader.skip(MAX_LOG_SIZE * 5));
            ByteBuffer buffer = ByteBuffer.allocate(leftSize);
            byte[] tmp = new byte[leftSize];
            int readSize = 0;
            // Reads until the buffer is full or the stream ends, since one read may return fewer
            // bytes than asked.
            while (buffer.hasRemaining() && (readSize = reader.read(tmp, 0, buffer.remaining())) != -1) {
                buffer.put(tmp, 0, readSize);
            }

            // The file is deleted and recreated under the same name, then re-queued, because
            // deleteOldFile already took its name off the queue.
            boolean result = file.delete();
            if (!result) {
                return false;
            }

            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                return false;
            }

            File newFile = new File(new File(dir, LOG_DIR_NAME), fileName);
            writer = new BufferedOutputStream(new FileOutputStream(newFile));
            writer.write(buffer.array());
            writer.close();
            fileNameQueue.add(newFile.getName());
            return true;
        } catch (IOException ex) {
            return false;
        } finally {
            closeQuietly(reader);
            closeQuietly(writer);
        }
    }

    /**
     * Ignores close failures and accepts null, so finally blocks can pass streams that were never
     * opened or already closed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Read each time a path is built. PrintConnLog calls it right after construction, before any
     * line is printed.
     */
    public void setDirName(String dirName) {
        LOG_DIR_NAME = dirName;
    }
}
