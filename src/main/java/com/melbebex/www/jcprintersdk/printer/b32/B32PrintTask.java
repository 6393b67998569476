/*
 * Drives a print job for this printer family over an input/output stream pair, as a lazily created
 * singleton built on B21PrintTask. printPage sends the page command sequence under stateLock, then
 * polls incoming bytes through waitProgress, getProgress and byteToProgress, which turn progress
 * frames into callbacks and error frames into PrinterException. pause, cancelJob and endJob take
 * the same lock and read the shared printState to stop the printer and close the job.
 * finishedPrintCount and finishedTaskSet turn the printer's running copy index into per-task
 * progress across pages and across pause/resume; startJob and clearTask reset them.
 */
package com.melbebex.www.jcprintersdk.printer.b32;

import android.os.SystemClock;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.data.IxlebexSppPacket;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.IxlebexFrame;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.printer.p1.P1PrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class B32PrintTask extends B21PrintTask {

    private static final String TAG = B32PrintTask.class.getSimpleName();

    /**
     * Returned by getPointLimit, so it caps the width passed to BitmapFileUtils.getTrimming in
     * getImageCropData.
     */
    private final int MAX_PAGE_WIDTH = 856;

    /**
     * Upper bound on progress reads in one waitProgress pass; a null read (no data, or a frame
     * rejected by byteToProgress) uses up one attempt.
     */
    private static final int RFID_RETRY_TIMES = 3;

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile B32PrintTask sB32PrintTask;
    /**
     * Tasks whose quantity is already added to finishedPrintCount; the set makes
     * updateFinishedCount add each task only once even when both parseProgress and waitProgress
     * see it finish.
     */
    private final HashSet<PagePrintTask> finishedTaskSet = new HashSet<>();
    /**
     * Offset subtracted from the printer's reported copy index to get the current task's progress;
     * it can be negative after saveFinishedCount.
     */
    protected int finishedPrintCount = 0;

    protected B32PrintTask() {
        // Only created and cleared within this class.
        stepQueue = new LinkedBlockingDeque<>();
    }

    public static B32PrintTask getInstance() {
        if (sB32PrintTask == null) {
            synchronized (B32PrintTask.class) {
                if (sB32PrintTask == null) {
                    sB32PrintTask = new B32PrintTask();
                }
            }
        }
        return sB32PrintTask;
    }

    @Override
    public void startJob(PrintCallback printCallback, InputStream inputStream, OutputStream outputStream) {
        // Counters are reset after the base job start so that progress for the new job does not
        // subtract counts left over from an earlier one.
        super.startJob(printCallback, inputStream, outputStream);
        //打印之前已完成计数清零
        finishedTaskSet.clear();
        finishedPrintCount = 0;
    }

    @Override
    protected void printPage() {
        PrintLog.debug(TAG, "printPage", "method begin");
        //进入printPage方法时需要清空忽略错误
        DataProcess.setIgnoredErrors(new byte[0]);
        //关闭心跳线程
        HeartBeatConstant.getInstance().setBeat(false);
        // State 2 here comes from pause being called while idle; the page is skipped and the job
        // is not started.
        if (printState.get() == 2) {
            PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "开始任务之前点击了暂停");
            return;
        }
        try {
            synchronized (stateLock) {
                PrintLog.debug(TAG, "printPage", "start print begin");
                int curState = printState.get();
                // Only 0 (no job yet) or 5 (previous page finished) may start a page; 5 continues
                // the running job, so sendPrintStart is skipped for it.
                if (curState != 0 && curState != 5) {
                    PrintLog.error(TAG, "printPage", "failed to start print cause of wrong state:" + curState);
                    return;
                }

                if (printState.get() == 0) {
                    sendPrintStart();
                }

                printState.set(1);
                PrintLog.debug(TAG, "printPage", "send page data begin");

                int stateBeforeSend = printState.get();
                if (stateBeforeSend == 1) {
                    sendPageStart();
                    // 2050、2052 机型支持写入RFID
                    if (pagePrintTask.rfid != null && pagePrintTask.rfid.length > 0 && (2050 == JCPrinter.sPrinterType || 2052 == JCPrinter.sPrinterType)) {
                        sendWriteRFID(pagePrintTask.rfid);
                    }
                    sendPageSize(pageData.pageWidth, pageData.pageHeight);
                    // The remaining copy count of the task is sent as the number of prints for
                    // this page.
                    sendPrintTimes(pagePrintTask.remain);
                    sendPrintData(pageData);
                    sendEndPage();
                    try {
                        // A short wait on stateLock releases the lock for about 10 ms, giving a
                        // pending pause or cancelJob a chance to change the state before progress
                        // polling begins.
                        stateLock.wait(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }

                    PrintLog.debug(TAG, "printPage", "send page data end");
                } else {
                    PrintLog.error(TAG, "printPage", "failed to send page data cause of wrong state:" + stateBeforeSend);
                    // Queued steps are dropped when the page data is not sent.
                    stepQueue.clear();
                }
            }

            // Progress polling runs outside the lock, so pause and cancelJob can take stateLock
            // while waitProgress waits; it is skipped if either already moved the state away from
            // 1.
            if (printState.get() == 1) {
                waitProgress(true);
            }
        } catch (JCPrinter.PrinterException e) {
            // Any PrinterException from the send sequence or polling leaves the task in state 4,
            // which cancelJob later treats as needing endJob.
            printState.set(4);
            handleException(e);
        }

        PrintLog.debug(TAG, "printPage", "end");
    }

    @Override
    public boolean cancelJob(OutputStream os, InputStream is, PrintCallback printCallback) {
        PrintLog.debug(TAG, "cancelJob", "begin");
        int curState;
        synchronized (stateLock) {
            PrintLog.debug(TAG, "cancelJob", "synchronized begin");
            curState = printState.get();
            // Only an active print (state 1) is cancelled on the printer; state 3 marks it so that
            // polling loops stop and the branch below ends the job.
            if (curState == 1) {
                cancelPrint();
                printState.set(3);
                PrintLog.debug(TAG, "cancelJob", "set state:PRINT_STATE_CANCEL");
            }
            PrintLog.debug(TAG, "cancelJob", "synchronized end");
        }

        // State 6 means pause already ended the job on the printer, so only the local state is
        // reset.
        if (curState == 6) {
            printState.set(0);
        } else if (printState.get() == 4 || printState.get() == 5) {
            endJob(os, is, printCallback);
            printState.set(0);
        } else if (printState.get() == 3) {
            // With canHeartbeat false, waitProgress reads progress once, waiting up to about 7.5
            // s; errors are swallowed because the job is ended regardless.
            if (pagePrintTask != null && !pagePrintTask.isFinish()) {
                try {
                    waitProgress(false);
                } catch (JCPrinter.PrinterException e) {
                    // ignore
                }
            }
            endJob(os, is, printCallback);
            printState.set(0);
        }
        // Cleanup always runs, whatever the state was, and the method always reports true.
        clearTask();
        HeartBeatConstant.getInstance().setBeat(true);
        stepQueue.clear();
        PrintLog.debug(TAG, "cancelJob", "end");
        return true;
    }

    @Override
    public void pause(InputStream is, OutputStream os) {
        synchronized (stateLock) {
            // A running print is cancelled on the printer and marked paused before the state is
            // examined below.
            if (printState.get() == 1) {
                cancelPrint();
                printState.set(2);
            }
        }

        int curState = printState.get();
        if (curState == 6 || curState == 3 || curState == 0) {
            // Pausing while idle only marks state 2, which makes the next printPage return at
            // once, and reports success.
            if (curState == 0) {
                printCallback.onPause(true);
                printState.set(2);
            } else {
                // States 6 and 3 (already paused or cancelling) cannot be paused again and report
                // failure.
                if (printCallback != null) {
                    printCallback.onPause(false);
                }
                PrintLog.error(TAG, "pause", "fail to pause cause of wrong state: state" + curState);
            }

            return;
        } else if (curState == 2) {
            // After a pause request, one last progress read records how many copies were printed
            // before saveFinishedCount uses that number.
            if (pagePrintTask != null && !pagePrintTask.isFinish()) {
                try {
                    waitProgress(false);
                } catch (JCPrinter.PrinterException e) {
                    // ignore
                }
            }
        }
        PrintLog.debug(TAG, "pause", "send endJob state: state " + curState);
        synchronized (stateLock) {
            if (curState == 1) {
                waitProgress(false);
            }
            // endJob sets state 0 on success, but the state is overwritten with 6 below, which
            // cancelJob treats as paused with the job closed.
            endJob(os, is, printCallback);
            HeartBeatConstant.getInstance().setBeat(true);
            // Stores the unfinished task's progress as a negative offset so the copy index
            // reported after resuming maps to the total.
            saveFinishedCount();
            printState.set(6);
            if (printCallback != null) {
                printCallback.onPause(true);
            }
            PrintLog.debug(TAG, "pause", "end");
        }
    }

    @Override
    public boolean endJob(OutputStream os, InputStream is, PrintCallback printCallback) {
        boolean isEndSuccess = false;
        synchronized (stateLock) {
            // A job already at state 0 counts as ended without contacting the printer.
            if (printState.get() == 0) {
                return true;
            }
        }
        try {
            if (sendEndJob()) {
                printState.set(0);
                isEndSuccess = true;
            }
        } catch (JCPrinter.PrinterException e) {
            handleException(e);
        } finally {
            // The heartbeat is turned back on whether ending succeeded, failed or threw.
            HeartBeatConstant.getInstance().setBeat(true);
        }

        return isEndSuccess;
    }

    @Override
    protected boolean sendEndJob() {
        boolean isSend = false;
        // Sends the end request up to 20 times. Each reply is scanned: 0xDB packets go to
        // parseException, which may throw; 0xE0 packets update progress; a 0xF4 packet with first
        // data byte 1 means success, while 0 waits 500 ms and breaks out to resend. Returns false
        // when every attempt gets no success.
        for (int i = 0; i < 20; i++) {
            try {
                IxlebexSppPacket[] ixlebexSppPackets = DataSend.sendRequest(10, outputStream, inputStream, Constant.END_PRINT);
                if (ixlebexSppPackets.length == 0) {
                    // An empty reply aborts with code 5632 instead of retrying.
                    throw new JCPrinter.PrinterException(5632);
                }
                for (IxlebexSppPacket ixlebexSppPacket : ixlebexSppPackets) {
                    if (ixlebexSppPacket.getCommandWord() == (byte) 0xDB) {
                        parseException(ixlebexSppPacket.toBytes());
                    }
                    if (ixlebexSppPacket.getCommandWord() == (byte) 0xE0) {
                        parseProgress(ixlebexSppPacket);
                    }
                    if (ixlebexSppPacket.getCommandWord() == (byte) 0xF4) {
                        byte[] data = ixlebexSppPacket.getData();
                        if (data != null) {
                            if (data[0] == 0) {
                                SystemClock.sleep(500);
                                break;
                            } else if (data[0] == 1) {
                                isSend = true;
                            }
                        }
                    }
                }
                if (!isSend) {
                    continue;
                } else {
                    return true;
                }

            } catch (IOException e) {
                throw new JCPrinter.PrinterException(5632);
            }
        }
        return isSend;
    }

    @Override
    protected boolean cancelPrint() {
        PrintLog.info(TAG, "cancelPrint", "call method");
        boolean isSend = false;
        // Same retry pattern as sendEndJob with 10 attempts, using 0xD0 as the acknowledgement
        // word; a PrinterException thrown by parseException escapes to the caller.
        for (int i = 0; i < 10; i++) {
            try {
                IxlebexSppPacket[] ixlebexSppPackets = DataSend.sendRequest(10, outputStream, inputStream, Constant.CANCEL_PRINT_JOB);
                if (ixlebexSppPackets.length == 0) {
                    throw new JCPrinter.PrinterException(5632);
                }
                for (IxlebexSppPacket ixlebexSppPacket : ixlebexSppPackets) {
                    if (ixlebexSppPacket.getCommandWord() == (byte) 0xDB) {
                        parseException(ixlebexSppPacket.toBytes());
                    }
                    if (ixlebexSppPacket.getCommandWord() == (byte) 0xE0) {
                        parseProgress(ixlebexSppPacket);
                    }
                    if (ixlebexSppPacket.getCommandWord() == (byte) 0xD0) {
                        byte[] data = ixlebexSppPacket.getData();
                        if (data != null) {
                            if (data[0] == 0) {
                                SystemClock.sleep(500);
                                break;
                            } else if (data[0] == 1) {
                                isSend = true;
                            }
                        }
                    }
                }

                if (!isSend) {
                    continue;
                } else {
                    return true;
                }

            } catch (IOException e) {
                throw new JCPrinter.PrinterException(5632);
            }
        }
        return isSend;
    }

    /**
     * Handles progress that arrives inside acknowledgement replies, mirroring the per-read work of
     * waitProgress and also marking the page finished (state 5) once the task reports completion.
     */
    private void parseProgress(IxlebexSppPacket ixlebexSppPacket) {
        PrintProgress printProgress = byteToProgress(ixlebexSppPacket.toBytes());
        if (printProgress != null) {
            // Example: after saveFinishedCount left -3 and the printer reports index 2, progress
            // becomes 2 - (-3) = 5.
            pagePrintTask.setQuantityProgress(printProgress.quantityIndex - finishedPrintCount);
            double carbonUsed = 0;
            // 获取打印墨量
            if (pageData.rotation == 90 || pageData.rotation == 270) {
                carbonUsed = pageData.canvasWidth;
            } else {
                carbonUsed = pageData.canvasHeight;
            }
            callRibbonUsed(carbonUsed);
            HashMap<String, Object> progressResult = new HashMap<>(1);
            if (!TextUtils.isEmpty(printProgress.rfid)) {
                progressResult.put("rfid", printProgress.rfid);
            }
            progressResult.put("carbonUsed", carbonUsed);

            callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress(), progressResult);

            if (pagePrintTask.isFinish()) {
                updateFinishedCount();
                printState.set(5);
            }
        }
    }

    private void sendPageSize(int width, int height) {
        // DataSend.sendPageSize receives height before width; -3 maps to code 6144 and any other
        // nonzero result is thrown as its own code.
        int result = DataSend.sendPageSize(height, width, outputStream, inputStream, printCallback);
        if (result == -3) {
            throw new JCPrinter.PrinterException(6144);
        } else if (result != 0) {
            throw new JCPrinter.PrinterException(result);
        }
    }

    private void sendWriteRFID(byte[] rfidByte) {
        PrintLog.debug(TAG, "sendWriteRFID", ByteUtil.toHexLog(rfidByte));
        try {
            int result = DataSend.sendWriteRFID(rfidByte, outputStream, inputStream, printCallback);
            // Only -3 aborts the page with code 5120; any other nonzero result or an IOException
            // is logged as a failed write and printing goes on.
            if (result == -3) {
                throw new JCPrinter.PrinterException(5120);
            } else if (result == 0) {
                PrintLog.debug(TAG, "sendWriteRFID", "success");
                return;
            }
        } catch (IOException e) {
            // ignore
        }
        PrintLog.debug(TAG, "sendWriteRFID", "fail");
        LogFileUtils.d("B32PrintTask", "write RFID fail");
    }

    @Override
    protected void sendData(List<List<Byte>> dataList, OutputStream outputStream) throws IOException {
        try {
            int length = dataList.size();
            for (int i = 0; i < length; i++) {
                int length1 = dataList.get(i).size();
                byte[] data = new byte[length1];
                for (int j = 0; j < length1; j++) {
                    data[j] = dataList.get(i).get(j);
                }
                LogFileUtils.d("B32PrintTask", "sendData " + ByteUtil.toHexLog(data));
                outputStream.write(data);
                // 每包发送后按包内字段休眠
                if (data[2] == (byte) 0x84) {
                    Thread.sleep((int) (data[6] >> 1));
                } else {
                    Thread.sleep(data[9]);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected HashSet<Integer> getIgnoredErrorCode() {
        // No error codes are ignored for this printer; a new empty set is returned on each call.
        HashSet<Integer> ignoredErrorCodes = new HashSet<>();
        return ignoredErrorCodes;
    }

    /**
     * One progress report: the printer's running copy index plus the RFID text decoded from 12
     * bytes, or from an empty array when the frame carried none.
     */
    public static class PrintProgress {
        public String rfid;
        public int quantityIndex;
        public int exception = 0;

        public PrintProgress(int quantityIndex, byte[] rfidBuf) {
            this.quantityIndex = quantityIndex;
            this.rfid = ByteUtil.convertRFIDBytesToString(rfidBuf);
        }

        @Override
        public String toString() {
            return "index:" + quantityIndex + "rfid:" + rfid;
        }

    }


    /**
     * A named Runnable; instances are held in stepQueue.
     */
    public static abstract class PrintStep implements Runnable {
        public String stepName;

        public PrintStep(String stepName) {
            this.stepName = stepName;
        }
    }

    protected LinkedBlockingDeque<PrintStep> stepQueue;

    /**
     * Left empty; pages are sent by printPage.
     */
    @Override
    protected void startPrint() {

    }

    /**
     * 等待并处理打印进度
     *
     * @param canHeartbeat 是否持续等待直到当前页打印结束
     * @throws JCPrinter.PrinterException 错误类型
     */
    protected void waitProgress(boolean canHeartbeat) {
        PrintLog.debug(TAG, "waitProgressResponse", "begin isContinue:" + canHeartbeat);
        // With no task there is nothing to poll; a task already finished only updates the counters
        // and marks state 5.
        if (pagePrintTask == null) {
            return;
        }
        if (pagePrintTask.isFinish()) {
            updateFinishedCount();
            synchronized (stateLock) {
                printState.set(5);
            }
            return;
        }

        // Stops early when the state becomes 3 or 4, and ends after the first non-null progress.
        for (int i = 0; i < RFID_RETRY_TIMES && printState.get() != 3 && printState.get() != 4; ++i) {
            PrintProgress progress = getProgress(canHeartbeat);
            if (progress == null) {
                continue;
            }

            PrintLog.debug(TAG, "waitProgressResponse", "progress:" + progress.toString());
            pagePrintTask.setQuantityProgress(progress.quantityIndex - finishedPrintCount);

            PrintLog.debug(TAG, "waitProgressResponse", "progress response:" + progress.quantityIndex + ", task remain quantity:" + pagePrintTask.remain);
            double carbonUsed = 0;
            // 获取打印墨量
            if (pageData.rotation == 90 || pageData.rotation == 270) {
                carbonUsed = pageData.canvasWidth;
            } else {
                carbonUsed = pageData.canvasHeight;
            }
            callRibbonUsed(carbonUsed);
            HashMap<String, Object> progressResult = new HashMap<>(1);
            if (!TextUtils.isEmpty(progress.rfid)) {
                progressResult.put("rfid", progress.rfid);
            }
            progressResult.put("carbonUsed", carbonUsed);
            callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress(), progressResult);
            //本次获取进度完成，不再重试
            break;
        }
        // While printing continues, the method calls itself for the next progress read, so with
        // canHeartbeat true it keeps polling until the task finishes (state 5), is paused or
        // cancelled, or an error throws.
        if (canHeartbeat && printState.get() == 1) {
            waitProgress(true);
        }
    }

    /**
     * 获取进度并判断是否有故障信息
     *
     * @param canHeartbeat 暂停、取消或异常时是否允许提前结束等待
     * @return PrintProgress
     */
    protected PrintProgress getProgress(boolean canHeartbeat) {
        // Returns null when nothing arrived before waitProgressResponse gave up. All available
        // bytes are read at once and checked for error frames before progress, so an error frame
        // throws even if progress is in the same read.
        PrintProgress progress = null;
        try {
            waitProgressResponse(0, 0, canHeartbeat);
            if (inputStream.available() > 0) {

                byte[] bytes = new byte[inputStream.available()];
                DataSend.readData(inputStream, bytes);
                parseException(bytes);
                progress = byteToProgress(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure is reported as code 5632.
            throw new JCPrinter.PrinterException(5632);
        }
        return progress;
    }


    private void parseException(byte[] resp) {
        // Abnormal responses 1 to 8 map to code i << 8, e.g. 3 becomes 768, and only these also
        // set Constant.isExceptionExitPrint; 10, 14 and 15 map to 5120, 3328 and 3072. The first
        // match sets state 4 and throws.
        for (int i = 1; i <= 8; ++i) {
            if (DataCheck.isContainData(resp, DataGenerator.generateAbnormalResponse(i))) {
                printState.set(4);
                Constant.isExceptionExitPrint = true;
                throw new JCPrinter.PrinterException(i << 8);
            }
        }
        if (DataCheck.isContainData(resp, DataGenerator.generateAbnormalResponse(10))) {
            printState.set(4);
            throw new JCPrinter.PrinterException(5120);
        }
        if (DataCheck.isContainData(resp, DataGenerator.generateAbnormalResponse(14))) {
            printState.set(4);
            throw new JCPrinter.PrinterException(3328);
        }
        if (DataCheck.isContainData(resp, DataGenerator.generateAbnormalResponse(15))) {
            printState.set(4);
            throw new JCPrinter.PrinterException(3072);
        }
    }

    /**
     * 等待进度响应
     *
     * @param maxWaitCount   已等待次数
     * @param realCanReadLen 实际可读长度
     * @param canHeartbeat   暂停、取消或异常时是否允许提前结束等待
     * @throws IOException IO错误
     */
    protected void waitProgressResponse(int maxWaitCount, int realCanReadLen, boolean canHeartbeat) throws IOException {
        PrintLog.debug(TAG, "waitPrintQuantityResponse", "wait begin, printState: " + printState);
        // Polls inputStream.available() every 50 ms. After 150 polls (about 7.5 s) it throws 5644
        // if still in state 1, otherwise returns quietly. With canHeartbeat true and state 2, 3 or
        // 4, it stops after 50 polls (about 2.5 s). Once data is found the loop still waits one
        // more 50 ms before returning.
        while (realCanReadLen == 0) {
            int state = printState.get();
            if ((state == 2 || state == 3 || state == 4)
                    && canHeartbeat && (maxWaitCount >= 50)) {
                PrintLog.debug(TAG, "waitPrintQuantityResponse", "wait interrupt, printState: " + printState);
                break;
            }
            realCanReadLen = inputStream.available();
            if (++maxWaitCount > 150) {
                if (printState.get() == 1) {
                    PrintLog.debug(TAG, "waitPrintQuantityResponse", "wait timeout");
                    throw new JCPrinter.PrinterException(5644);
                }
                break;
            } else {
                synchronized (stateLock) {
                    try {
                        stateLock.wait(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        PrintLog.debug(TAG, "waitPrintQuantityResponse", "wait end, printState: " + printState);
    }

    /**
     * 数组转换成进度信息
     *
     * @param ret 要被转换的byte数组
     * @return null:获取打印进度异常
     */
    private PrintProgress byteToProgress(byte[] ret) {
        // Returns the first usable 0xE0 frame; frames of other lengths and 0xC6 frames are skipped
        // and scanning continues.
        IxlebexFrame[] frames = IxlebexFrame.fetchFrames(ret);
        for (IxlebexFrame frame : frames) {
            if (frame.commandWord == (byte) 0xE0) { // quantityIndex progress
                if (frame.content.length == 2) {
                    // When this page writes RFID on a 2050/2052 printer, a two-byte frame is
                    // rejected so that waitProgress keeps reading until a 14-byte frame with the
                    // RFID arrives.
                    if (pagePrintTask.rfid != null && pagePrintTask.rfid.length > 0
                            && (2050 == JCPrinter.sPrinterType
                            || 2052 == JCPrinter.sPrinterType)) {
                        return null;
                    }

                    // The index is big-endian: content {0x01, 0x02} gives 256 + 2 = 258.
                    return new PrintProgress(
                            (ByteUtil.byte2int(frame.content[0]) << 8)
                                    + ByteUtil.byte2int(frame.content[1]), new byte[0]);
                } else if (frame.content.length == 14) { // quantityIndex progress & rfid code
                    return new PrintProgress(
                            (ByteUtil.byte2int(frame.content[0]) << 8)
                                    + ByteUtil.byte2int(frame.content[1]),
                            Arrays.copyOfRange(frame.content, 2, 14));
                }
            } else if (frame.commandWord == (byte) 0xC6) { // reset timeout
                PrintLog.debug(TAG, "byteToProgress", "reset timeout");
            }
        }
        return null;
    }

    /**
     * Unlike saveFinishedCount, drops the task itself, so later progress reads and waitProgress
     * return at once.
     */
    protected void clearTask() {
        finishedTaskSet.clear();
        finishedPrintCount = 0;
        pagePrintTask = null;
    }

    /**
     * 保存已经打印完成的打印数
     */
    protected void saveFinishedCount() {
        PrintLog.debug(TAG, "saveFinishedCount", "begin");
        finishedTaskSet.clear();
        finishedPrintCount = 0;
        // A finished task leaves the offset at 0; an unfinished one at progress 3 gives -3, so the
        // next reported index is added to 3.
        if (pagePrintTask != null && !pagePrintTask.isFinish()) {
            finishedPrintCount = -pagePrintTask.getQuantityProgress();
        }
        PrintLog.debug(TAG, "saveFinishedCount", "finishedPrintCount is" + finishedPrintCount);
        PrintLog.debug(TAG, "saveFinishedCount", "end");
    }

    /**
     * 更新当前printTask的打印进度
     */
    protected void updateFinishedCount() {
        // Example: a first task finishing at 4 makes the offset 4, so a later printer index of 6
        // means progress 2 for the next task.
        if (pagePrintTask != null && finishedTaskSet.add(pagePrintTask)) {
            finishedPrintCount += pagePrintTask.getQuantityProgress();
        }
        PrintLog.debug(TAG, "updateFinishedCount", "finishedPrintCount: " + finishedPrintCount);
    }

    /**
     * 获取裁切的图片上下边距
     *
     * @param printerType    printerType
     * @param pageWidth      pageWidth
     * @param pageHeight     pageHeight
     * @param bottomDistance bottomDistance
     * @return 长度4数组
     */
    @Override
    protected int[] getImageCropData(int printerType, int pageWidth, double pageHeight, double bottomDistance) {
        // Trims on both sides with the 856 limit; slots 1 and 3 carry the trimmed length (0 when
        // it is not positive), slot 2 the bottom cutting distance converted by mm2Pix, and slot 0
        // is always 0.
        int length = BitmapFileUtils.getTrimming(pageWidth, (int) pageHeight, (int) bottomDistance, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        if (length > 0) {
            return new int[]{0, length, mm2Pix(getBottomCuttingDistance(printerType)), length};
        } else {
            return new int[]{0, 0, mm2Pix(getBottomCuttingDistance(printerType)), 0};
        }
    }

    @Override
    protected PageData generatePrintData(byte[] graphyData, int canvasWidth, int canvasHeight, boolean trimming, boolean intercept) {
        // Trimming and intercept are always turned off here, whatever the caller passes.
        return super.generatePrintData(graphyData, canvasWidth, canvasHeight, false, false);
    }

    @Override
    protected void sendEndPage() {
        boolean isSend = false;
        // Same retry pattern as sendEndJob with 10 attempts and 0xE4 as acknowledgement; after 10
        // unacknowledged attempts it returns without error, and printPage continues to polling.
        for (int i = 0; i < 10; i++) {
            try {
                IxlebexSppPacket[] ixlebexSppPackets = DataSend.sendRequest(10, outputStream, inputStream, Constant.END_PAGE_PRINT);
                if (ixlebexSppPackets.length == 0) {
                    throw new JCPrinter.PrinterException(5632);
                }
                for (IxlebexSppPacket ixlebexSppPacket : ixlebexSppPackets) {
                    if (ixlebexSppPacket.getCommandWord() == (byte) 0xDB) {
                        parseException(ixlebexSppPacket.toBytes());
                    }
                    if (ixlebexSppPacket.getCommandWord() == (byte) 0xE0) {
                        parseProgress(ixlebexSppPacket);
                    }
                    if (ixlebexSppPacket.getCommandWord() == (byte) 0xE4) {
                        byte[] data = ixlebexSppPacket.getData();
                        if (data != null) {
                            if (data[0] == 0) {
                                SystemClock.sleep(500);
                                break;
                            } else if (data[0] == 1) {
                                isSend = true;
                            }
                        }
                    }
                }

                if (!isSend) {
                    continue;
                } else {
                    return;
                }

            } catch (IOException e) {
                throw new JCPrinter.PrinterException(5632);
            }
        }
        return;
    }

    @Override
    protected int getPointLimit() {
        return MAX_PAGE_WIDTH;
    }

    @Override
    protected float getPrinterMultiple() {
        // Constant scale factor for this printer, passed to the base class as is.
        return 11.81f;
    }

}
