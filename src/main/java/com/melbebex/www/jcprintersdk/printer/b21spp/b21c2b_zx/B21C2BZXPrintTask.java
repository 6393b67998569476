/*
 * Sends queued label pages to a printer over a pair of streams and tracks how far the printer has
 * got. sendPageData queues each page task and, while printing is active, passes it to
 * sendPageInfo, which sends page start, page size, the line data block by block (sendPrintData)
 * and end page. Before each block, waitProgress polls the printer for free buffer space, the
 * printed-page counter (which counts down the current task and moves on to the next queued one)
 * and error codes. States 0, 3 and 4 in printState make every sending loop return, and state 2
 * makes them wait. pause, resume and cancelJob change that state under printLock.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.BitmapUtil;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.DataResloveUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class B21C2BZXPrintTask extends ProtocolV3PrinterTask {
    public static final String TAG = "B21C2BZXPrintTask";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile B21C2BZXPrintTask sInstance;
    /**
     * Returned as the point limit, which is used both for side trimming and for building page
     * data.
     */
    protected static final int MAX_LABEL_WIDTH = 384;

    /**
     * In millimetres; mm2Pix converts it to pixels, and it only applies when printType is 2.
     */
    private final double BOTTOM_CUTTING_DISTANCE = 1;

    /**
     * Set to the wall-clock time each time a paused job is resumed.
     */
    protected long lastResumeTime;

    /**
     * Creates the shared instance on first call; the inner null check stops two threads that both
     * passed the outer check from each building one.
     */
    public static B21C2BZXPrintTask getInstance() {
        if (sInstance == null) {
            synchronized (B21C2BZXPrintTask.class) {
                if (sInstance == null) {
                    sInstance = new B21C2BZXPrintTask();
                }
            }
        }
        return sInstance;
    }

    public B21C2BZXPrintTask() {
    }

    @Override
    protected int[] getImageCropData(int printType, int width, double labelWidth, double labelHeight) {
        // croppingX is the pixel trim for each side of the image, worked out from the image width,
        // the label size and the 384-point limit.
        int croppingX = BitmapFileUtils.getTrimming(width,(int) labelWidth,(int) labelHeight, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        if (croppingX > 0) {
            // The second and fourth entries carry the side trim, and the third carries the bottom
            // trim in pixels.
            return new int[]{0,croppingX,mm2Pix(getBottomCuttingDistance(printType)),croppingX};
        }

        return new int[]{0, 0, mm2Pix(getBottomCuttingDistance(printType)), 0};
    }

    @Override
    protected void sendPrintStart() {
        // Short-circuits when the state is already 1, so the start instruction (with the total
        // copy count) is sent only once per job; a non-zero reply aborts with error 2306.
        if (printState.get() == 1 || DataSend.printStartInstructionSendV3(outputStream, inputStream, mTotalQuantityOfPrints) == 0) {
            PrintLog.info(TAG,"sendPrintStart","设置为PRINT_STATE_START");
            printState.set(1);
        } else {
            throw new JCPrinter.PrinterException(2306);
        }
    }

    @Override
    public void sendPageData(PagePrintTask printTask) {
        synchronized (printLock) {
            // The first task ever passed becomes the current task that waitProgress counts down as
            // pages print.
            if (pagePrintTask == null){
                pagePrintTask = printTask;
            }
            if (printTask == null) {
                PrintLog.debug(TAG, "sendPageData", "无数据");
                return;
            }
            PrintLog.debug(TAG, "sendPageData", "printTask:"+printTask.toString()+" page_height:" + ((PageData) printTask.pageData).pageHeight+"   maxPacket:"+maxPacket);

            // In state 4 the task is not queued; it goes straight back to the caller through
            // onError.
            if (printState.get() == 4) {
                ArrayList<PagePrintTask> pagePrintTaskList = new ArrayList<>();
                pagePrintTaskList.add(printTask);
                needDataCallBack.onError(new ArrayList<>(pagePrintTaskList));
                return;
            }

            tasks.add(printTask);
        }

        // When printing is not active, the task only waits in the queue.
        if (printState.get() == 0
                || printState.get() == 3
                || printState.get() == 4) {
            return;
        }

        try {
            // A page taller than maxPacket is sent once per copy, because sendPageSize then
            // declares a quantity of 1; otherwise a single send declares all copies.
            if (((PageData) printTask.pageData).pageHeight > maxPacket) {
                for (int i = 0; i < printTask.quantity; i++) {
                    if(printState.get() == 0 || printState.get() == 3|| printState.get() == 4) {
                        return;
                    }
                    sendPageInfo(printTask);
                }
            } else {
                sendPageInfo(printTask);
            }

            if(printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                return;
            }
            // Asks for the next page only if the job is still running after this one was sent.
            needDataCallBack.need();
        } catch (JCPrinter.PrinterException e) {
            // Printer errors are routed to handleException instead of reaching the caller.
            handleException(e);
        }
    }

    @Override
    public void sendPageInfo(PagePrintTask printTask) {
        synchronized (printLock) {
            PrintLog.debug(TAG, "sendPageInfo", "获得printLock锁");
            // Polls while paused. wait releases printLock, so pause, resume and cancelJob can take
            // it between polls, but the sleep holds it.
            while (printState.get() == 2) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    printLock.wait(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug(TAG, "sendPageInfo", "state： " + printState.get());
                return;
            }

            // Start and size are sent under the lock, but the line data is sent outside it, so a
            // pause or cancel can get the lock during a long transfer.
            sendPageStart();
            sendPageSize(printTask);
        }
        sendPrintData((PageData) printTask.pageData);
        synchronized (printLock) {
            // If the job was stopped while data was being sent, no end-page command is sent.
            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug(TAG, "sendPageInfo", "state： " + printState.get());
            } else {
                sendEndPage();
            }

        }
    }

    /**
     * 发送页面信息
     */
    @Override
    protected void sendPageSize(PagePrintTask printTask) {
        PageData data = ((PageData) printTask.pageData);
        // For example, with maxPacket 200, a page 300 high and 3 copies declares 1 copy here,
        // while sendPageData sends the page three times.
        int quantity = data.pageHeight > maxPacket ? 1 : printTask.quantity;
        // sendDataLock keeps this exchange from interleaving with the check replies read in
        // checkLine.
        synchronized (DataSend.sendDataLock) {
            int ret = DataSend.sendPageSize(data.pageHeight, data.pageWidth, quantity, outputStream, inputStream, printCallback);
            if (ret != 0) {
                throw new JCPrinter.PrinterException(5642);
            }
        }
    }

    @Override
    public void sendPrintData(PageData data) {
        int lastHeight = data.pageHeight;
        PrintLog.debug(TAG, "sendPrintData", "pageHeight is " + lastHeight);
        PageData.BlockData[] blocks = data.blocks;
        // Block numbers start at 1, so that packetSize * blockCount is the page height covered
        // once this block is sent.
        int blockCount = 1;
        for (PageData.BlockData block : blocks) {
            // Wait until the printer reports enough free space for this block
            while (true) {
                try {
                    if (printState.get() != 0 && printState.get() != 3 && printState.get() != 4) {
                        // The first block of a job is sent without checking buffer space.
                        if (isFirstPacket) {
                            break;
                        }
                        if (printState.get() == 2) {
                            Thread.sleep(100);
                            synchronized (printLock) {
                                printLock.wait(5);
                                continue;
                            }
                        } else {
                            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                                break;
                            }

                            waitProgress(false);
                            // Sending goes ahead as soon as the reported free space exceeds any
                            // one of the block's line count, the packet size or the page height.
                            if (sparePacket > block.lines.length || sparePacket > packetSize || sparePacket > data.pageHeight) {
                                break;
                            }
                            PrintLog.debug(TAG, "sendPrintData", "空间不足 " + sparePacket);
                            Thread.sleep(100);
                            synchronized (printLock) {
                                printLock.wait(5);
                            }
                            Thread.sleep(50);
                            continue;
                        }
                    } else {
                        PrintLog.debug(TAG, "sendPrintData", "state： " + printState.get());
                    }
                    // Reached only when the state is 0, 3 or 4, which ends sending for the whole
                    // page.
                    return;
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }

            while (printState.get() == 2) {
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

            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug(TAG, "sendPrintData", "state： " + printState.get());
                return;
            }
            // Cleared after the first block, so every later block waits for space.
            isFirstPacket = false;

            PageData.LineData[] lines = block.lines;
            for (PageData.LineData line : lines) {
                sendLineData(line);
            }

            // Example with packetSize 100 and a page 250 high: block 1 checks 100 and lastHeight
            // becomes 150, block 2 checks 200 and lastHeight becomes 50, and block 3 has
            // lastHeight below 100, so it checks the full 250.
            int height = lastHeight < packetSize ? data.pageHeight : packetSize * blockCount;
            // A local estimate of the remaining space; the next waitProgress call replaces it with
            // the printer's own figure.
            sparePacket -= packetSize;

            PrintLog.debug(TAG, "sendPrintData", "sparePacket is " + sparePacket + " packetsize:" + packetSize+"   maxPacket:"+maxPacket);
            // checkLine either returns 1 or throws, so lastHeight drops after every block that
            // returns.
            if (checkLine(height,block) == 1) {
                lastHeight -= packetSize;
            }
            blockCount++;
        }
    }

    @Override
    public void pause(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug(TAG, "pause", "begin");
        // In state 4, it waits for the page, gives all queued tasks back through onError, ends the
        // job with code 15 (ignoring any failure) and turns the heartbeat back on.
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
            PrintLog.debug(TAG, "pause", "end, state:" + printState.get());
        } else {
            synchronized (printLock) {
                PrintLog.debug(TAG, "pause", "获得printLock锁");
                // The state is set to 2 before the pause command is sent, so the sending loops
                // stop at their next check.
                printState.set(2);
                try {
                    DataSend.sendPauseOrResume(true, outputStream, inputStream, printCallback);
                    pauseWaitPage();
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (printCallback != null) {
                    printCallback.onPause(true);
                }
                PrintLog.debug(TAG, "pause", "end, state:" + printState.get());
            }
        }
    }

    @Override
    public void resume(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug(TAG, "resume", "begin");
        // The heartbeat is turned off first in both branches.
        HeartBeatConstant.getInstance().setBeat(false);
        if (printState.get() == 2) {
            synchronized (printLock) {
                PrintLog.debug(TAG, "resume", "获得printLock锁");
                try {
                    DataSend.sendPauseOrResume(false, outputStream, inputStream, printCallback);
                } catch (Exception e) {

                } finally {
                    // In finally, so the job returns to state 1 even if the resume command fails.
                    lastResumeTime = System.currentTimeMillis();
                    printState.set(1);
                    PrintLog.debug(TAG, "resume", "end " + printState);
                }
            }
            try {
                Thread.sleep(1000);
                if (printCallback != null) {
                    printCallback.onResume(true);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            if (printCallback != null) {
                printCallback.onResume(true);
            }
            // If the job was not paused, the state is reset to 0 and printPage is called.
            printState.set(0);
            printPage();
        }
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        PrintLog.debug(TAG, "cancelJob", "call method");
        // Both flags are set before the lock is taken, so the sending loops, which check state
        // between steps, stop and release printLock.
        DataSend.sCancelJob = true;
        printState.set(3);
        synchronized (printLock) {
            PrintLog.debug(TAG, "cancelJob", "获得printLock锁");
            try {
                sendEndJob();
                if (progressExecutor != null) {
                    // Stops any progress-polling tasks that are still running.
                    progressExecutor.shutdownNow();
                }
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PrintLog.debug(TAG, "cancelJob", "end " + printState);
            HeartBeatConstant.getInstance().setBeat(true);

            // Cleared so that the next sendPageData call makes its task the current one.
            pagePrintTask = null;
        }
        return true;
    }

    @Override
    public PageData generatePrintData(byte[] data, int width, int height, boolean turngray, boolean mirror) {
        // Splits the bitmap into blocks of packetSize lines, limited to 384 points across.
        return BitmapUtil.generatePageData(data, width, height, packetSize, getPointLimit(), turngray, mirror);
    }

    @Override
    protected int checkLine(int height,PageData.BlockData block){
        int result = 0;
        //重发打印数据check错误行
        for (int i = 0; i < 10; i++) {
            synchronized (DataSend.sendDataLock) {
                result = DataCheck.printCheckDataDataResend(outputStream, inputStream, height, printState.get() == 0);
            }
            PrintLog.info(TAG, "sendPrintData", "result:" + result);
            if (result == 1) {
                break;
            } else if (result == 3) {
                for (PageData.LineData line : block.lines) {
                    sendLineData(line);
                }
            }
        }
        if (result != 1) {
            // If no check returned 1, the job fails with error 1539.
            throw new JCPrinter.PrinterException(1539);
        }
        return result;
    }

    @Override
    protected synchronized boolean waitProgress(boolean delay) {
        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
            return true;
        } else {
            PrintLog.debug(TAG, "waitProgress", "开始发送数据a3");
            byte[] receiveData = DataSend.printWaitPageNumber(outputStream, inputStream);
            // A missing reply is reported as error 5632, but handling continues.
            if (receiveData == null) {
                Constant.isExceptionExitPrint = true;
                handleException(new JCPrinter.PrinterException(5632));
            } else if (Arrays.equals(receiveData, new byte[30])) {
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

            int headIndex = DataResloveUtil.getByteIndexOf(receiveData, Constant.QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3);
            if (headIndex != -1 && receiveData[headIndex] == (byte) 0x55 && receiveData[headIndex + 1] == (byte) 0x55 && receiveData[headIndex + 2] == (byte) 0xB3) {
                if(receiveData.length>=headIndex+10) {
                    // Bytes 8 and 9 after the header give the free buffer space, high byte first;
                    // for example, 0x01 and 0x2C give 256 + 44 = 300.
                    sparePacket = (receiveData[headIndex + 8] << 8);
                    sparePacket +=ByteUtil.byte2int(receiveData[headIndex + 9]);

                    PrintLog.debug(TAG, "waitProgress", "sparePacket is " + sparePacket);
                }

                if (receiveData.length>=headIndex+6) {
                    // Bytes 4 and 5 hold the printer's count of printed pages; only a change from
                    // lastPage moves progress on.
                    int page = (receiveData[headIndex + 4] << 8) + ByteUtil.byte2int(receiveData[headIndex + 5]);
                    if (page != lastPage) {
                        timeOutCount = 0;
                        PrintLog.info(TAG, "waitProgress", "page:" + page + "   lastPage:" + lastPage + " byte：" + ByteUtil.toHexLog(receiveData));

                        // One countdown step is applied per newly printed page; for example, a
                        // lastPage of 3 and a count of 5 decrease the task twice and report
                        // progress twice.
                        int increase = page - lastPage;
                        lastPage = page;
                        PrintLog.info(TAG, "waitProgress", "   设置lastPage:" + lastPage);
                        if (pagePrintTask != null) {
                            for (int i = 0; i < increase; i++) {
                                pagePrintTask.decrease();
                                mTotalQuantityOfPrints--;
                                PrintLog.info(TAG, "waitProgress", "pagePrintTask:" + pagePrintTask.toString());

                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                                // A finished task leaves the queue, and the next queued task, if
                                // there is one, becomes current.
                                if (pagePrintTask.isFinish()) {
                                    tasks.remove(pagePrintTask);
                                    if (tasks.size() > 0) {
                                        pagePrintTask = tasks.get(0);
                                    } else {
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

                if (receiveData.length>=headIndex+11) {
                    // A positive byte 10 is a printer error, reported with the byte shifted into
                    // the high byte of the code.
                    if (receiveData[headIndex + 10] > 0) {
                        handleException(new JCPrinter.PrinterException(receiveData[headIndex + 10] << 8));
                        return true;
                    }
                }
            }


            int headIndexException = DataResloveUtil.getByteIndexOf(receiveData, Constant.PRINTER_STATUS_ERROR_HEAD);
            // A separate error frame (third header byte 0xDB) carries its code in byte 4, shifted
            // the same way.
            if (headIndexException != -1 && receiveData[headIndexException] == (byte) 0x55 && receiveData[headIndexException + 1] == (byte) 0x55 && receiveData[headIndexException + 2] == (byte) 0xDB) {
                handleException(new JCPrinter.PrinterException((receiveData[headIndexException + 4] & 0xff) << 8));
                return true;
            }

            // Counts only polls made with delay set while printing; the count resets whenever the
            // page counter changes.
            if (printState.get() == 1 && delay) {
                timeOutCount++;
            }

            // More than 200 counted polls without page progress abort the job with 5644.
            if (timeOutCount > 200) {
                Constant.isExceptionExitPrint = true;
                throw new JCPrinter.PrinterException(5644);
            }
        }
        return false;
    }

    protected double getBottomCuttingDistance(int printType) {
        // Only print type 2 gets the bottom trim.
        if (printType == 2) {
            return BOTTOM_CUTTING_DISTANCE;
        }
        return 0;
    }

    @Override
    protected int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    @Override
    protected float getPrinterMultiple(){
        return 8.0f;
    }
}
