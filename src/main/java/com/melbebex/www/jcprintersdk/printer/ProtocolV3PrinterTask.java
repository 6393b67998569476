/*
 * Drives a version-3 print job over a pair of streams: printPage resets job state and starts one
 * background thread that sends the job start, asks the caller for the first page through
 * needDataCallBack.need(), and then polls printer status until the job ends. Each page the caller
 * hands to sendPageData is queued in tasks and sent as page start, page size, bitmap blocks and
 * page end, after which need() is called again for the next page. waitProgress reads the printer's
 * status reply, refreshes the free buffer space in sparePacket, counts finished copies against the
 * head of tasks and reports progress, while sendPrintData waits on sparePacket before each block.
 * printState is shared by all threads: 1 is set once the job starts, 2 by pause, 3 by cancelJob, 4
 * by handleException or a timeout, and 0 by resume before a restart; 0, 3 and 4 stop sending and
 * polling. printLock serialises page setup with pause, resume and cancel, and
 * DataSend.sendDataLock serialises each exchange on the streams.
 */
package com.melbebex.www.jcprintersdk.printer;

import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.NeedDataCallBack;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.DataResloveUtil;
import com.melbebex.www.jcprintersdk.util.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 协议3的打印任务。
 * Printer Task with Protocol v3.
 */
public abstract class ProtocolV3PrinterTask extends IxlebexPrinterTask {

    public static final String TAG = "ProtocolV3PrinterTask";
    /**
     * Single-thread pool that runs the job start and the progress loop; printPage replaces it on
     * each run and cancelJob shuts it down, which interrupts the loop's sleeps.
     */
    protected ThreadPoolExecutor progressExecutor;//打印进度线程
    /**
     * need() asks the caller for the next page, which comes back through sendPageData; onError
     * hands back pages that will not be printed.
     */
    protected NeedDataCallBack needDataCallBack;
    /**
     * Cleared by printPage; while true, every finished copy also reports ribbon use through
     * callRibbonUsed.
     */
    protected boolean isCallBackRibbonUsed = false;
    /**
     * Pages queued by sendPageData in arrival order; the head is the page whose copies are being
     * counted, and a page is removed once isFinish() reports all copies done.
     */
    protected ArrayList<PagePrintTask> tasks = new ArrayList<>();
    /**
     * Remaining copies in the job; each finished copy decrements it, and at 0 the progress loop
     * and sendPrintData both stop.
     */
    protected int mTotalQuantityOfPrints;//总打印份数
    /**
     * Free buffer space last reported by the printer (status bytes 8 and 9), lowered locally by
     * packetSize after each block until the next status reply overwrites it.
     */
    protected volatile int sparePacket;//剩余空间
    /**
     * Counts status polls without progress in state 1; it resets whenever the reported page or
     * percentage changes, and passing maxTimeoutCount ends the job.
     */
    protected int timeOutCount = 0;//超时计时器
    /**
     * Cumulative copy count from the last status reply; the difference to a new reply gives how
     * many copies finished since then.
     */
    protected volatile int lastPage = 0;//上一页
    protected volatile int lastPagePercent = 0;//当前页的打印百分比
    protected boolean isFirstPacket = true;
    /**
     * Consecutive status replies made only of zero bytes; five in a row end the job.
     */
    protected int emptyCount = 0;//空包计数
    /**
     * Status byte 11 of the last reply; the value 2 makes sendPrintData hold its next block and
     * ends pause's wait loop.
     */
    protected int printReplyStatus = 0;
    /**
     * Set when a resume command is sent; handleException waits one second first if an error
     * arrives within a second of it.
     */
    protected long lastResumeTime;
    protected int packetSize = 200;//发送的包大小
    protected int maxPacket = 0; //最大空间
    /**
     * Chunk length for stream writes; setPacketInterval and both write paths replace 0 with 200.
     */
    protected int maxLength = 1024;//每次发送的数据包长度，为0时按200处理
    /**
     * Only zero versus non-zero matters here: 0 writes a block in one call, anything else writes
     * maxLength chunks with a 1 ms pause between them.
     */
    protected int interval = 1;//数据包的间隔，为0时不分包发送

    @Override
    protected void printPage() {
        // Reset for each run, so ribbon reporting starts off until something sets it again.
        isCallBackRibbonUsed = false;
        if (null == outputStream) {
            // One short pause gives a connection that is still opening time to provide its stream;
            // the code continues even if it is still null.
            SystemClock.sleep(100);
        }
        try {
            DataProcess.setIgnoredErrors(new byte[0]);

            // The heartbeat is switched off for the job; pause in the error state, and cancelJob,
            // switch it back on.
            if (hasHeartbeat()) {
                HeartBeatConstant.getInstance().setBeat(false);
            }

            synchronized (printLock) {

                // These counters must match a fresh job: the printer's copy count starts at 0, and
                // sparePacket assumes an empty buffer of maxPacket.
                lastPage = 0;
                lastPagePercent = 0;
                isFirstPacket = true;
                tasks.clear();
                sparePacket = maxPacket;
                if (progressExecutor != null) {
                    try {
                        // Stops any previous progress thread so two loops never poll the same
                        // streams; a failure here is ignored and a new pool is created regardless.
                        progressExecutor.shutdownNow();
                        progressExecutor = null;
                    } catch (Exception e) {
                    }
                }
                progressExecutor = ThreadUtil.getSingleThreadPool("CommitDataExecutor-" + UUID.randomUUID());
                progressExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Order matters: the job start must be acknowledged before the first
                            // page is requested, and polling only begins once the page pipeline
                            // has been started by need().
                            sendPrintStart();//PRINT_START_INSTRUCTION

                            needDataCallBack.need();

                            waitProgressAlways();
                        } catch (JCPrinter.PrinterException e) {
                            // Printer errors end the job through handleException; any other
                            // exception is only logged and the thread simply ends.
                            handleException(e);
                        } catch (Exception e) {
                            PrintLog.debug(TAG, "waitProgress", "Exception......... " + e.getMessage());
                        }

                        PrintLog.debug(TAG, "waitProgress", "waitProgress......... " + "end");
                    }
                });

            }


        } catch (JCPrinter.PrinterException e) {
            handleException(e);
        }

        PrintLog.debug(TAG, "printPage", "end " + "state:" + printState.get());
    }


    protected void waitProgressAlways() {
        timeOutCount = 0;
        emptyCount = 0;
        // Polls until the job stops (state 0, 3 or 4) or every copy is counted; waitProgress(true)
        // may itself raise the timeout or move the state to 4.
        while (printState.get() != 0 && printState.get() != 3 && printState.get() != 4 && mTotalQuantityOfPrints != 0) {
            //等待响应信息
            waitProgress(true);

            // Each printing-state pass counts once here, and waitProgress adds one more for an
            // incomplete or unrecognised reply, so the limit can be reached in fewer passes.
            if (printState.get() == 1) {
                timeOutCount++;
            }

            try {
                // Poll rate: 50 ms normally, 1000 ms while paused, 2000 ms in the background; the
                // 5 ms wait on printLock also yields to threads waiting for that lock.
                int sleep = 50;
                if (printState.get() == 2) {
                    sleep = 1000;
                } else if (isBackground) {
                    sleep = 2000;
                }
                synchronized (printLock) {
                    printLock.wait(5);
                }
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Marks the job as failed before throwing; the runnable in printPage catches the
            // exception and passes it to handleException.
            if (timeOutCount > maxTimeoutCount) {
                PrintLog.debug(TAG, "waitProgressAlways", "超时抛出异常：");
                Constant.isExceptionExitPrint = true;
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            }
        }
    }


    @Override
    protected void sendPrintStart() {
        // The start instruction is sent only when the state is not already 1; either way the state
        // becomes 1 afterwards.
        if (printState.get() != 1) {
            int result = DataSend.printStartInstructionSendV3(outputStream, inputStream, mTotalQuantityOfPrints);
            if (result != 0) {
                throw new JCPrinter.PrinterException(2306);
            }
        }
        PrintLog.info(TAG, "startJob", "设置为PRINT_STATE_START");
        printState.set(1);
    }


    /**
     * Entry point for each page from the caller; after sending it calls need() again, so pages
     * flow one at a time in the rhythm the printer accepts them.
     */
    protected void sendPageData(PagePrintTask printTask) {

        synchronized (printLock) {
            // The first page of the job becomes the page whose copies waitProgress counts; later
            // pages wait in tasks until the current one finishes.
            if (pagePrintTask == null) {
                pagePrintTask = printTask;
            }
            if (printTask != null) {
                PrintLog.debug(TAG, "sendPageData", "printTask:" + printTask.toString() + " page_height:" + ((PageData) printTask.pageData).pageHeight + "   maxPacket:" + maxPacket);

                // After an error the page is not queued but handed straight back through onError,
                // so the caller learns it was not printed.
                if (printState.get() == 4) {
                    ArrayList<PagePrintTask> pages = new ArrayList<>();
                    pages.add(printTask);
                    needDataCallBack.onError(new ArrayList<>(pages));
                    return;
                } else {
                    tasks.add(printTask);
                }
            } else {
                // A null page only logs and returns without calling need(), so no further page is
                // requested.
                PrintLog.debug(TAG, "sendPageData", "无数据");
                return;
            }
        }

        // Cancelled, failed or idle jobs keep the queued page but send nothing.
        if (printState.get() == 0
                || printState.get() == 3
                || printState.get() == 4) {
            return;
        }
        try {
            // A page taller than maxPacket cannot be buffered for several copies at once, so each
            // copy is sent as its own page sequence with quantity 1; e.g. maxPacket 1000, height
            // 1200, quantity 3 gives three sequences, while height 800 gives one sequence with
            // quantity 3.
            if (((PageData) printTask.pageData).pageHeight > maxPacket) {
                for (int i = 0; i < printTask.quantity; i++) {

                    if (printState.get() == 0
                            || printState.get() == 3
                            || printState.get() == 4) {
                        return;
                    }

                    sendPageInfo(printTask);
                }
            } else {
                sendPageInfo(printTask);
            }

            if (printState.get() == 0
                    || printState.get() == 3
                    || printState.get() == 4) {
                return;
            }

            // Requests the next page only after this one was fully sent and the job is still
            // running.
            needDataCallBack.need();
        } catch (JCPrinter.PrinterException e) {
            handleException(e);
        }
    }

    /**
     * Sends one page sequence: start and size under printLock, bitmap outside it, then end under
     * printLock again; the state is rechecked before each locked stage so a cancel or error
     * between stages stops the sequence.
     */
    protected void sendPageInfo(PagePrintTask printTask) {

        synchronized (printLock) {

            PrintLog.debug(TAG, "sendPageInfo", "获得printLock锁");

            if (printState.get() == 0
                    || printState.get() == 3
                    || printState.get() == 4) {
                PrintLog.debug(TAG, "sendPageInfo", "state： " + printState.get());
                return;
            }
            sendPageStart();
            sendPageSize(printTask);
        }

        // The bitmap goes out without holding printLock, so pause, resume and cancel can take the
        // lock while blocks stream; each block still takes DataSend.sendDataLock on its own.
        PageData page = (PageData) printTask.pageData;
        sendPrintData(page);

        synchronized (printLock) {
            if (printState.get() == 0
                    || printState.get() == 3
                    || printState.get() == 4) {
                PrintLog.debug(TAG, "sendPageInfo", "state： " + printState.get());
                return;
            }

            sendEndPage();
        }
    }

    @Override
    protected void sendPageStart() {
        synchronized (DataSend.sendDataLock) {
            int result = DataSend.printPageStartInstructionSend(outputStream, inputStream, printCallback);
            if (result != 0) {
                throw new JCPrinter.PrinterException(5637);
            }
            PrintLog.info(TAG, "sendPageStart", "页开始成功");
        }
    }

    @Override
    protected void sendEndPage() {
        synchronized (DataSend.sendDataLock) {
            int result = DataCheck.checkEndPage(15, outputStream, inputStream, printCallback);
            PrintLog.info(IxlebexPrinterTask.class.getSimpleName(), "sendEndPage", "receive response");
            if (result != 0) {
                throw new JCPrinter.PrinterException(5638);
            }
        }
    }

    /**
     * Sends page height, width and copy count; the quantity rule matches the per-copy loop in
     * sendPageData.
     */
    protected void sendPageSize(PagePrintTask printTask) {
        PageData page = (PageData) printTask.pageData;
        //如果页高度大于机型最大一次打印能力，则采用逐份打印
        int quantity;
        if (page.pageHeight > maxPacket) {
            quantity = 1;
        } else {
            quantity = printTask.quantity;
        }
        synchronized (DataSend.sendDataLock) {
            int result = DataSend.sendPageSize(page.pageHeight, page.pageWidth, quantity, outputStream, inputStream, printCallback);
            if (result != 0) {
                throw new JCPrinter.PrinterException(5642);
            }
        }
    }

    @Override
    public void sendPrintData(PageData data) {
        int pageHeight = data.pageHeight;
        PrintLog.debug(TAG, "sendPrintData", "pageHeight is " + pageHeight);
        PageData.BlockData[] dataArr = data.blocks;
        // 1-based block number, used to compute how many rows the printer should have received so
        // far.
        int index = 1;

        for (PageData.BlockData dataBlock : dataArr) {

            while (true) {

                try {
                    if (printState.get() == 0
                            || printState.get() == 3
                            || printState.get() == 4
                            || mTotalQuantityOfPrints == 0) {
                        PrintLog.debug(TAG, "sendPrintData", "state： " + printState.get());
                        return;
                    }

                    // Only the first block of the whole job skips the space check, since
                    // isFirstPacket is reset in printPage and not per page.
                    if (isFirstPacket) {//第一包直接发
                        break;
                    }

                    if (printState.get() == 0
                            || printState.get() == 3
                            || printState.get() == 4) {
                        PrintLog.debug(TAG, "sendPrintData", "state： " + printState.get());
                        return;
                    }

                    PrintLog.debug(TAG, "sendPrintData", "剩余空间 " + sparePacket);
                    // isTiming is false, so polling here never counts toward the timeout, but it
                    // refreshes sparePacket and the copy count.
                    waitProgress(false);

                    // Waits while free space is no larger than both the block's line count and
                    // packetSize; e.g. packetSize 200, 200-line block, sparePacket 150: a page 100
                    // rows high still goes (150 > 100), a page 300 high waits.
                    if (sparePacket <= dataBlock.lines.length && sparePacket <= packetSize) {

                        if (sparePacket > data.pageHeight) {
                            break;
                        }

                        PrintLog.debug(TAG, "sendPrintData", "空间不足 " + sparePacket);

                        Thread.sleep(100);
                        synchronized (printLock) {
                            printLock.wait(5);
                        }
                        Thread.sleep(50);
                    } else {
                        break;
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // While paused and the printer reports reply status 2, the block is held back; the
            // loop also ends if the state changes or all copies are counted.
            while (printReplyStatus == 2 && printState.get() == 2 && mTotalQuantityOfPrints != 0) {
                try {
                    Thread.sleep(100);
                    synchronized (printLock) {
                        printLock.wait(5);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                PrintLog.debug(TAG, "sendPrintData", "暂停等待中： " + printState.get());
            }

            if (printState.get() == 0
                    || printState.get() == 3
                    || printState.get() == 4) {
                PrintLog.debug(TAG, "sendPrintData", "state： " + printState.get());
                return;
            }
            // From now on every block waits for space, including the first block of later pages.
            isFirstPacket = false;
            synchronized (DataSend.sendDataLock) {

                try {
                    PrintLog.debug(TAG, "sendPrintData", "生成包数据前： ");
                    // This local buffer shadows the outputStream field, so writes to the printer
                    // below use this.outputStream explicitly.
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    for (PageData.LineData lineData : dataBlock.lines) {
                        outputStream.write(lineData.data);
                    }
                    PrintLog.debug(TAG, "sendPrintData", "生成包数据后： ");
                    byte[] allData = outputStream.toByteArray();

                    PrintLog.debug(DataSend.class.getSimpleName(), "writeData", "    allData length:" + allData.length + "     " + String.format("SDK测试-send data %s", ByteUtil.toHexLog(allData)));

                    // Splits the block into maxLength pieces; e.g. 450 bytes with maxLength 200
                    // gives count 3 and slices 0-200, 200-400 and 400-450.
                    if (interval == 0) {
                        this.outputStream.write(allData);
                    } else {
                        if (maxLength == 0) {
                            maxLength = 200;
                        }
                        int i = (allData.length + maxLength - 1) / maxLength;
                        int count = (int) Math.ceil((float) allData.length / maxLength);
                        for (int j = 0; j < count; j++) {
                            int start = maxLength * j;
                            int end = maxLength * (j + 1);
                            if (end > allData.length) {
                                end = allData.length;
                            }

                            byte[] sendData = Arrays.copyOfRange(allData, start, end);
                            PrintLog.debug(DataSend.class.getSimpleName(), "writeData", "start:" + start + "  end:" + end + "    sendData. length:" + sendData.length + "     " + String.format("SDK测试-send data %s", ByteUtil.toHexLog(sendData)));

                            this.outputStream.write(sendData);
                            SystemClock.sleep(1);
                        }
                    }

                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Row count the printer should have after this block; e.g. height 500, packetSize
                // 200: blocks give 200, then 400, then with 100 rows left packetSize exceeds the
                // remainder, so the cursor is the full 500.
                int cursor = packetSize > pageHeight ? data.pageHeight : (packetSize * index);

                // Local estimate until the next status reply; it may go negative, which then makes
                // the next block wait for a fresh value.
                sparePacket = sparePacket - packetSize;
                PrintLog.debug(TAG, "sendPrintData", "sparePacket is " + sparePacket + " packetsize:" + packetSize + "   maxPacket:" + maxPacket);
                // checkLine returns only 1 or throws, so the remaining height always shrinks by
                // packetSize after a block.
                int checkLineResult = checkLine(cursor, dataBlock);

                if (checkLineResult == 1) {
                    pageHeight = pageHeight - packetSize;
                }

                ++index;
            }
        }
    }


    @Override
    public void startJob(PrintCallback printCallback, InputStream inputStream, OutputStream outputStream) {
        // Reset before the base class starts the job so copy counting starts from the printer's
        // initial count.
        lastPage = 0;
        lastPagePercent = 0;
        PrintLog.debug(TAG, "sendPrintData", "lastPage =" + lastPage);
        super.startJob(printCallback, inputStream, outputStream);
        PrintLog.info(TAG, "waitDataCommitNew", "outputStrem4:" + this.inputStream + "   ");
    }

    @Override
    public void pause(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug(TAG, "pause", "begin");
        // In the error state nothing is paused on the printer: finished copies are counted,
        // unprinted pages are returned through onError, the job is ended and the heartbeat
        // restarted, and onPause still reports true.
        if (printState.get() == 4) {
            pauseWaitPage();
            needDataCallBack.onError(tasks);
            try {
                DataCheck.checkEndJob(15, outputStream, inputStream, printCallback);
            } catch (Exception e) {

            }
            HeartBeatConstant.getInstance().setBeat(true);
            if (printCallback != null) {
                printCallback.onPause(true);
            }
            PrintLog.debug(TAG, "pause", "end" + ", state:" + printState.get());
            return;
        }

        synchronized (printLock) {
            PrintLog.debug(TAG, "pause", "获得printLock锁");
            // Setting state 2 first makes sendPrintData and the progress loop slow down before the
            // pause command is sent.
            printState.set(2);
            try {
                DataSend.sendPauseOrResume(true, outputStream, inputStream, printCallback);

                pauseWaitPage();

                int index = 0;
                // Waits up to 300 rounds (about 55 ms each, roughly 16 seconds) for the printer to
                // report reply status 2; printLock.wait releases the lock during each round so
                // other threads can get in.
                while (printReplyStatus != 2 && printState.get() == 2 && mTotalQuantityOfPrints != 0) {
                    Thread.sleep(50);
                    printLock.wait(5);
                    index++;
                    if (index >= 300) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onPause(true) is reported whether or not the printer confirmed the pause within the
            // wait.
            if (printCallback != null) {
                printCallback.onPause(true);
            }
            PrintLog.debug(TAG, "pause", "end, state:" + printState.get());
        }
    }

    /**
     * One status query outside the progress loop that counts copies finished since the last reply,
     * so a pause or error reports accurate progress; without a current page there is nothing to
     * count.
     */
    protected void pauseWaitPage() {

        if (pagePrintTask == null) return;

        synchronized (DataSend.sendDataLock) {
            byte[] data = DataSend.printWaitPageNumber(outputStream, inputStream);

            // The reply is searched for the status header; a reply without it is ignored.
            int headIndex = DataResloveUtil.getByteIndexOf(data, Constant.QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3);
            if (headIndex != -1) {
                try {
                    if (data.length >= headIndex + 6) {
                        // Copy count from offsets 4 (high byte) and 5 (low byte) after the header.
                        int page0 = (data[headIndex + 4] << 8) + ByteUtil.byte2int(data[headIndex + 5]);
                        int page = page0;
                        byte len = data[headIndex + 3];

                        // With length byte 8 the reply must end in 0xAA at offsets 13 and 14;
                        // otherwise it is treated as incomplete and ignored.
                        if (len == 8) {
                            //校验包尾
                            if (data[headIndex + 13] != (byte) 0xAA) {
                                return;
                            }
                            if (data[headIndex + 14] != (byte) 0xAA) {
                                return;
                            }
                        }
                        if (page != lastPage) {
                            PrintLog.info(TAG, "pauseWaitPage", "page:" + page + "   lastPage:" + lastPage + " byte：" + ByteUtil.toHexLog(data));
                            // E.g. lastPage 3 and a reply of 5 give two finished copies, each
                            // decreasing the current page and the job total by one.
                            int quantity = page - lastPage;
                            lastPage = page;
                            PrintLog.info(TAG, "pauseWaitPage", "   设置lastPage:" + lastPage);


                            for (int i = 0; i < quantity; i++) {
                                pagePrintTask.decrease();

                                mTotalQuantityOfPrints--;
                                PrintLog.info(TAG, "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                                try {
                                    Thread.sleep(10L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());

                                if (isCallBackRibbonUsed) {
                                    callRibbonUsed(((PageData) pagePrintTask.pageData).rotation != 90 && ((PageData) pagePrintTask.pageData).rotation != 270 ? ((PageData) pagePrintTask.pageData).canvasHeight : ((PageData) pagePrintTask.pageData).canvasWidth);
                                }

                                // A finished page is dropped and the next queued page becomes
                                // current; with none left, counting stops even if quantity has
                                // more copies.
                                if (pagePrintTask.isFinish()) {
                                    tasks.remove(pagePrintTask);
                                    if (tasks.size() > 0) {
                                        pagePrintTask = tasks.get(0);
                                    } else {
                                        pagePrintTask = null;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException e) {

                }
            }
        }
    }

    @Override
    public void resume(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug(TAG, "resume", "begin");
        HeartBeatConstant.getInstance().setBeat(false);
        if (printState.get() == 2) {
            synchronized (printLock) {
                PrintLog.debug(TAG, "resume", "获得printLock锁");
                try {
                    // A failed resume command is ignored; the state still returns to 1 and the
                    // resume time is recorded.
                    DataSend.sendPauseOrResume(false, outputStream, inputStream, printCallback);
                } catch (Exception e) {
                } finally {
                    lastResumeTime = System.currentTimeMillis();
                    printState.set(1);
                    PrintLog.debug(TAG, "resume", "end " + printState);
                }
            }
        } else {
            if (printCallback != null) {
                printCallback.onResume(true);
            }
            // State 0 makes sendPrintStart send a fresh start instruction, and printPage resets
            // all counters and queued pages.
            printState.set(0);
            printPage();
            return;
        }
        try {
            // onResume is reported one second after the resume command, giving the printer time to
            // continue.
            Thread.sleep(1000);
            if (printCallback != null) {
                printCallback.onResume(true);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        PrintLog.debug(TAG, "cancelJob", "call method");
        // The cancel flag and state 3 are set before taking printLock so sending loops and the
        // progress thread stop at their next check instead of blocking the cancel.
        DataSend.sCancelJob = true;
        printReplyStatus = 0;
        printState.set(3);

        synchronized (printLock) {
            PrintLog.debug(TAG, "cancelJob", "获得printLock锁");
            try {
                // Ends the job on the printer, then stops the progress thread; errors are only
                // printed and the method still returns true.
                sendEndJob();
                if (progressExecutor != null) {
                    progressExecutor.shutdownNow();
                }
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            PrintLog.debug(TAG, "cancelJob", "end " + printState);
            HeartBeatConstant.getInstance().setBeat(true);
            pagePrintTask = null;
            return true;
        }
    }


    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        // Clearing the current page stops any later progress counting for this job.
        pagePrintTask = null;
        return super.endJob(outputStream, inputStream, printCallback);
    }

    @Override
    public PageData generatePrintData(byte[] bitmap, int width, int height, boolean flipHorizontal, boolean needBlackLabel) {
        // The same packetSize that sendPrintData multiplies into the cursor and subtracts from
        // sparePacket per block is passed in here.
        return BitmapUtil.generatePageData(bitmap, width, height, packetSize, getPointLimit(), flipHorizontal, needBlackLabel);
    }


    /**
     * Asks the printer whether it holds cursor rows; up to 10 tries, where reply 1 succeeds, reply
     * 3 resends the whole block with the same chunking, and any other reply just tries again.
     */
    protected int checkLine(int cursor, PageData.BlockData data) {
        for (int i = 0; i < 10; i++) {
            int result = DataCheck.printCheckDataDataResend(outputStream, inputStream, cursor, printState.get() == 0);
            PrintLog.info(TAG, "checkLine", "result:" + result);
            switch (result) {
                case 1://准备下一行
                    return 1;
                case 3://重发最后一包
                    try {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        for (PageData.LineData lineData : data.lines) {
                            outputStream.write(lineData.data);
                        }
                        byte[] allData = outputStream.toByteArray();

                        PrintLog.debug(DataSend.class.getSimpleName(), "writeData", "    allData length:" + allData.length + "     " + String.format("SDK测试-send data %s", ByteUtil.toHexLog(allData)));

                        if (interval == 0) {
                            this.outputStream.write(allData);
                        } else {
                            if (maxLength == 0) {
                                maxLength = 200;
                            }
                            int count = (int) Math.ceil((float) allData.length / maxLength);
                            for (int j = 0; j < count; j++) {
                                int start = maxLength * j;
                                int end = maxLength * (j + 1);
                                if (end > allData.length) {
                                    end = allData.length;
                                }

                                byte[] sendData = Arrays.copyOfRange(allData, start, end);
                                PrintLog.debug(DataSend.class.getSimpleName(), "writeData", "    sendData length:" + sendData.length + "     " + String.format("SDK测试-send data %s", ByteUtil.toHexLog(sendData)));

                                this.outputStream.write(sendData);
                                SystemClock.sleep(1);
                            }
                        }

                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
        // Ten attempts without reply 1 end the page with an exception that sendPageData passes to
        // handleException.
        throw new JCPrinter.PrinterException(1539);
    }


    /**
     * Polls printer status once and applies it: free space, copy count, progress callbacks, pause
     * reply and device errors. Returns true when the job stopped or an error was raised, false
     * otherwise; synchronized on this so the progress thread and sendPrintData never parse replies
     * at the same time.
     */
    protected synchronized boolean waitProgress(boolean isTiming) {
        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
            return true;
        }
        PrintLog.debug(TAG, "waitProgress", "开始发送数据a3");
        byte[] data = DataSend.printWaitPageNumber(outputStream, inputStream);

        // No reply at all ends the job through handleException; the state check right after then
        // returns false.
        if (null == data) {
            Constant.isExceptionExitPrint = true;
            handleException(new JCPrinter.PrinterException(5632));
        } else if (Arrays.equals(data, new byte[30])) {
            emptyCount++;
            PrintLog.debug(TAG, "waitProgress", "emptyCount:" + emptyCount);
            if (emptyCount >= 5) {
                Constant.isExceptionExitPrint = true;
                handleException(new JCPrinter.PrinterException(5632));
                return true;
            }
        } else {
            emptyCount = 0;
        }

        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
            return false;
        }

        int headIndex = DataResloveUtil.getByteIndexOf(data, Constant.QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3);
        if (headIndex != -1) {
            try {

                // Only a reply starting 0x55 0x55 0xB3 is parsed; with length byte 8 its tail
                // bytes 13 and 14 must be 0xAA, otherwise the reply counts as a timed-out poll.
                if (data[headIndex] == 0x55 && data[headIndex + 1] == 0x55 && data[headIndex + 2] == (byte) 0xB3) {
                    if (data[headIndex + 3] == 8) {
                        //校验包尾
                        if (data[headIndex + 13] != (byte) 0xAA) {
                            PrintLog.debug(TAG, "waitProgress", "包不完整：" + ByteUtil.toHexLog(data));
                            if (printState.get() == 1 && isTiming) {
                                timeOutCount++;
                            }
                            return false;
                        }
                        if (data[headIndex + 14] != (byte) 0xAA) {
                            PrintLog.debug(TAG, "waitProgress", "包不完整：" + ByteUtil.toHexLog(data));
                            if (printState.get() == 1 && isTiming) {
                                timeOutCount++;
                            }
                            return false;
                        }
                    }
                    if (data.length >= headIndex + 8) {
                        // Bytes 8 (high) and 9 (low) give the printer's current free space,
                        // overwriting the local estimate from sendPrintData.
                        sparePacket = data[headIndex + 8] << 8;
                        sparePacket += ByteUtil.byte2int(data[headIndex + 9]);
                        PrintLog.debug(TAG, "waitProgress", "sparePacket is " + sparePacket);
                    }


                    if (data.length >= headIndex + 6) {
                        int page0 = (data[headIndex + 4] << 8) + ByteUtil.byte2int(data[headIndex + 5]);
                        int page = page0;
                        // Byte 6 is the percentage of the current copy; any change shows progress
                        // and resets the timeout count.
                        int percentage = ByteUtil.byte2int(data[headIndex + 6]);
                        if (percentage != lastPagePercent) {
                            lastPagePercent = percentage;
                            timeOutCount = 0;
                        }

                        if (page != lastPage) {
                            timeOutCount = 0;
                            PrintLog.info(TAG, "waitProgress", "page:" + page + "   lastPage:" + lastPage + " byte：" + ByteUtil.toHexLog(data));
                            // E.g. lastPage 2 and page 4 give two finished copies, each counted
                            // against the current page with its own progress callback.
                            int quantity = page - lastPage;
                            lastPage = page;
                            PrintLog.info(TAG, "waitProgress", "   设置lastPage:" + lastPage);

                            if (pagePrintTask != null) {
                                for (int i = 0; i < quantity; i++) {
                                    pagePrintTask.decrease();

                                    mTotalQuantityOfPrints--;
                                    PrintLog.info(TAG, "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                                    try {
                                        Thread.sleep(10L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                                    if (isCallBackRibbonUsed) {
                                        callRibbonUsed(((PageData) pagePrintTask.pageData).rotation != 90 && ((PageData) pagePrintTask.pageData).rotation != 270 ? ((PageData) pagePrintTask.pageData).canvasHeight : ((PageData) pagePrintTask.pageData).canvasWidth);
                                    }

                                    if (pagePrintTask.isFinish()) {
                                        tasks.remove(pagePrintTask);
                                        if (tasks.size() > 0) {
                                            pagePrintTask = tasks.get(0);
                                        } else {
                                            //任务列表为空时在printLock下重置当前任务
                                            synchronized (printLock) {
                                                if (pagePrintTask != null) {
                                                    pagePrintTask = null;
                                                }
                                                if (tasks.size() > 0) {
                                                    pagePrintTask = tasks.get(0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (data.length >= headIndex + 11) {
                        // Byte 11 becomes the reply status that pause and sendPrintData watch.
                        printReplyStatus = data[headIndex + 11];
                    }

                    if (data.length >= headIndex + 10) {
                        // A positive byte 10 becomes an error code shifted into the high byte,
                        // e.g. 3 gives 768 (0x0300).
                        if (data[headIndex + 10] > 0) {
                            handleProgressException(new JCPrinter.PrinterException(data[headIndex + 10] << 8));
                            return true;
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }

        // A separate error reply starting 0x55 0x55 0xDB carries its code at offset 4, shifted
        // into the high byte the same way.
        int index = DataResloveUtil.getByteIndexOf(data, Constant.PRINTER_STATUS_ERROR_HEAD);
        if (index != -1) {
            if (data[index] == 0x55 && data[index + 1] == 0x55 && data[index + 2] == (byte) 0xDB) {
                handleException(new JCPrinter.PrinterException((data[index + 4] & 0xff) << 8));
                return true;
            }
        }

        // Reaching here means no complete status reply was handled, so a timed poll while printing
        // counts toward the timeout.
        if (printState.get() == 1 && isTiming) {
            timeOutCount++;
        }

        // The exception is thrown directly, so it reaches whichever caller's handler is active:
        // the progress thread or sendPageData.
        if (timeOutCount > maxTimeoutCount) {
            PrintLog.debug(TAG, "waitProgressAlways", "超时抛出异常：");
            Constant.isExceptionExitPrint = true;
            throw new JCPrinter.PrinterException(5644);
        }

        return false;
    }


    /**
     * Hook for errors reported in status replies; here they are handled like any other printer
     * error.
     */
    protected void handleProgressException(JCPrinter.PrinterException e) {
        handleException(e);
    }


    @Override
    protected void handleException(JCPrinter.PrinterException e) {
        // An error within a second of a resume is delayed by a second first.
        if (System.currentTimeMillis() - lastResumeTime < 1000) {
            try {
                Thread.sleep(1000);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Errors after a cancel are ignored so the cancel is not reported as a failure.
        if (this.printState.get() == 3) {
            PrintLog.info(TAG, "handleException", "取消后抛异常return:");
            return;
        }

        Constant.isExceptionExitPrint = true;

        // Only the first error moves the state to 4 and reaches the base handler; later ones only
        // set the exit flag.
        if (this.printState.get() == 4) {
            return;
        }
        this.printState.set(4);
        super.handleException(e);
    }


    @Override
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
        // Must be set before printPage, since the progress loop does not run while this is 0.
        mTotalQuantityOfPrints = totalQuantityOfPrints;
    }

    /**
     * maxPacket seeds sparePacket at job start and decides per-copy sending; packetSize is the
     * block height used for the cursor and the space estimate.
     */
    public void setPacketSize(int maxPacket, int packetSize) {
        this.packetSize = packetSize;
        this.maxPacket = maxPacket;
    }

    /**
     * packetLength 0 becomes 200; interval only switches between one write and chunked writes.
     */
    public void setPacketInterval(int packetLength, int interval) {
        this.maxLength = packetLength == 0 ? 200 : packetLength;
        this.interval = interval;
    }

    @Override
    public void setIsBackground(boolean isBackground) {
        // In the background the progress loop polls every 2000 ms; returning to the foreground
        // while printing a page polls once at once, without counting toward the timeout.
        this.isBackground = isBackground;
        //回到前台时主动查询一次打印进度
        if (!isBackground && null != this.pagePrintTask && this.printState.get() == 1)
            this.waitProgress(false);
    }

    /**
     * Must be set before printPage, since the progress thread calls need() on it without a null
     * check.
     */
    public void setNeedDataCallBack(NeedDataCallBack callBack) {
        this.needDataCallBack = callBack;
    }
}
