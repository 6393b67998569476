/*
 * Drives a label printer over a pair of byte streams. It sizes the page in pixels, lets callers
 * draw on a canvas using millimetres, then streams the rendered page to the device with a
 * handshake before each step. The expected call order is startJob, startPage, the draw methods,
 * endPage, commitJob and endJob, and cancelJob may be called from another thread at any point.
 * commitJob runs the transfer on a background CommitJobThread that shares the singleton's fields.
 * The flags isCancelJob, mAllowSendCancelCommand, mPrintingProcessCancelJobSuccess and
 * isCancelCommitJobThread are how cancelJob and that thread coordinate, while progress and errors
 * reach the caller only through PrintCallback.
 */
package com.melbebex.www.jcprintersdk.printer.d61;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.CommonDraw;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Every field is per-instance state on one process-wide instance, so only one job can be described
 * at a time; each startJob overwrites the previous job's size, flags and copy total.
 */
public class D61PrintTask implements PrintTask {

    /**
     * Millimetre cap applied by startJob to the width at 0 and 180 degrees and to the height at 90
     * and 270 degrees; at 8 pixels per millimetre the capped dimension is at most 120 pixels.
     */
    private static final int MAX_LABEL_WIDTH = 15;
    private static final int ROTATION_ANGLE_0 = 0;
    private static final int ROTATION_ANGLE_90 = 90;
    private static final int ROTATION_ANGLE_180 = 180;
    private static final int ROTATION_ANGLE_270 = 270;
    /**
     * Raster rows per chunk: sentPageData splits the page height into ceil(height / 200) chunks
     * and asks DataCheck.printCheckData200 for an acknowledgement after each full 200-row chunk.
     */
    private static final int CHECK_FOR_200 = 200;

    /**
     * Lazily created sole instance; volatile so the double-checked locking in getInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile D61PrintTask sSMTPrintTask;
    /**
     * Page width and height in pixels, set only by startJob and read by the page, drawing and
     * transfer methods.
     */
    private int mWidth = 0, mHeight = 0; //纸张宽度+纸张长度
    /**
     * endPage clears this list before adding, so it holds at most one rendered page and the loops
     * in commitJobSync run zero or one time.
     */
    private List<Bitmap> mPrintBitmaps = new ArrayList<>();
    /**
     * Raised by cancelJob on the caller's thread and checked by the job thread after every device
     * exchange; cancelJob lowers it again when the device refuses the cancel or the cancel
     * exchange throws.
     */
    private boolean isCancelJob;//是否取消
    /**
     * Running total of quantities across commitJob calls since the last startJob;
     * waitReceivePrintTimesData waits for the device's progress counter to reach it, so commits of
     * 2 and then 3 copies make the second wait for progress 5.
     */
    private int mPrintCopies;
    /**
     * Most recent transfer thread; cancelJob checks whether it is still alive to decide how long
     * to wait.
     */
    private CommitJobThread mCommitJobThread;

    //是否允许发送取消命令
    private boolean mAllowSendCancelCommand;
    // 取消打印是否成功
    private boolean mPrintingProcessCancelJobSuccess = false;
    //是否停止等待打印进度
    private boolean isCancelCommitJobThread;

    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private D61PrintTask() {
    }

    /**
     * The unsynchronised null test skips the lock once the instance exists, and the second test
     * inside the lock stops two threads that both saw null from each creating one.
     */
    public static D61PrintTask getInstance() {
        if (sSMTPrintTask == null) {
            synchronized (D61PrintTask.class) {
                if (sSMTPrintTask == null) {
                    sSMTPrintTask = new D61PrintTask();
                }
            }
        }
        return sSMTPrintTask;
    }

    /**
     * 初始化操作（开始打印任务）
     *
     * @param width  标签尺寸宽度
     * @param height 标签尺寸高度
     */
    @Override
    public void startJob(double width, double height, int orientation) {
        // All cancel state, including the static DataSend.sCancelJob, is reset here so a cancel
        // from the previous job does not abort this one; the copy total restarts at zero.
        isCancelJob = false;
        DataSend.sCancelJob = false;
        mPrintingProcessCancelJobSuccess = false;
        mAllowSendCancelCommand = false;
        isCancelCommitJobThread = false;
        mPrintCopies = 0;
        // Only one dimension is clamped. Example: width 20 mm and height 30 mm at 0 degrees give
        // mWidth 120 and mHeight 240; width 30 and height 20 at 90 degrees give mWidth 240 and
        // mHeight 120. Any other orientation value is sized like 0 degrees.
        switch (orientation) {
            case ROTATION_ANGLE_0:// 0度
                mWidth = width >= MAX_LABEL_WIDTH ? mm2Pix(MAX_LABEL_WIDTH) : mm2Pix(width);
                mHeight = mm2Pix(height);
                break;
            case ROTATION_ANGLE_90:// 90度
                mWidth = mm2Pix(width);
                mHeight = height >= MAX_LABEL_WIDTH ? mm2Pix(MAX_LABEL_WIDTH) : mm2Pix(height);
                break;
            case ROTATION_ANGLE_180:// 180度
                mWidth = width >= MAX_LABEL_WIDTH ? mm2Pix(MAX_LABEL_WIDTH) : mm2Pix(width);
                mHeight = mm2Pix(height);
                break;
            case ROTATION_ANGLE_270:// 270度
                mWidth = mm2Pix(width);
                mHeight = height >= MAX_LABEL_WIDTH ? mm2Pix(MAX_LABEL_WIDTH) : mm2Pix(height);
                break;
            default:// 默认取0度的宽高
                mWidth = width >= MAX_LABEL_WIDTH ? mm2Pix(MAX_LABEL_WIDTH) : mm2Pix(width);
                mHeight = mm2Pix(height);
                break;
        }
    }

    /**
     * 开始画页
     */
    @Override
    public void startPage(Canvas canvas, int orientation) {
        // Uses the pixel size from startJob, so startJob must come first; on a fresh instance both
        // sizes are still 0.
        CommonDraw.startPage(canvas, mWidth, mHeight, orientation);
    }

    /**
     * 结束画页
     */
    @Override
    public void endPage(int orientation) {
        // The rendered page replaces any earlier one instead of being appended, so only the page
        // from the latest endPage is printed.
        Bitmap bitmap = CommonDraw.endPage(mWidth, mHeight, orientation);
        mPrintBitmaps.clear();
        mPrintBitmaps.add(bitmap);
    }

    /**
     * 提交任务（D61不支持多页打印）
     */
    @Override
    public void commitJob(boolean isPrintFirstPage, int quantity, int orientation, OutputStream mOutputStream,
                          InputStream mInputStream, PrintCallback printCallback) {
        // Returns at once; the transfer runs on a new thread and its outcome arrives only through
        // printCallback.
        mCommitJobThread = new CommitJobThread(isPrintFirstPage, quantity, orientation, mOutputStream, mInputStream, printCallback);
        mCommitJobThread.start();
    }

    private void commitJobSync(boolean isPrintFirstPage, int quantity, int orientation, OutputStream mOutputStream,
                               InputStream mInputStream, PrintCallback printCallback) {
        // A 40-byte scratch buffer is handed to DataSend.clearCatch with the input stream before
        // any command is sent; an IOException there is only logged and the job still proceeds.
        byte[] response = new byte[40];
        byte[] result;
        try {
            DataSend.clearCatch(mInputStream, response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Added before any device check, so the total grows even if the start instruction is later
        // refused.
        mPrintCopies += quantity;
        // Only a first-page commit sends the print-start instruction; other commits go straight to
        // page data in the else branch.
        if (isPrintFirstPage) {
            result = DataSend.printStartInstructionSend(mOutputStream, mInputStream, printCallback);
            // Cancel is checked before the reply is inspected, so a reply disturbed by a cancel
            // counts as a finished cancel instead of a device error.
            if (isCancelJob) {
                mPrintingProcessCancelJobSuccess = true;
                return;
            }
            if (DataCheck.isContainData(result, Constant.ALLOW_START_PRINT)) {//打印开始指令发送，成功
                List<List<List<Byte>>> commandLists;
                int canvasSize = mPrintBitmaps.size();
                // With no rendered page, for example when endPage was never called, the callback
                // receives code 5 and nothing is sent.
                if (canvasSize != 0) {
                    switch (orientation) {
                        // At 0 and 180 degrees the bitmap is processed as mWidth by mHeight and
                        // mHeight rows are announced as the page height.
                        case ROTATION_ANGLE_0:// 0度
                        case ROTATION_ANGLE_180:// 180度
                            for (int i = 0; i < canvasSize; i++) {
                                if (isCancelJob) {
                                    mPrintingProcessCancelJobSuccess = true;
                                    break;
                                }
                                // sentPageData reads the outer list as one entry per 200-row
                                // chunk, and sendData writes each innermost list as one packet.
                                commandLists = D61BitmapUtil.processingBitmapData(mPrintBitmaps.get(i), mWidth, mHeight);
                                if (sentPageData(mHeight, commandLists, quantity, mOutputStream, mInputStream, printCallback)) {
                                    // From here the device holds page data, so cancelJob switches
                                    // from waiting on this thread to sending an explicit cancel
                                    // command.
                                    mAllowSendCancelCommand = true;
                                    try {
                                        // Waits for the progress counter to reach mPrintCopies;
                                        // only a true result reports the page complete and sets
                                        // DataCheck.sAllowReportException.
                                        if (waitReceivePrintTimesData(mInputStream, printCallback)) {
                                            printCallback.onPrintPageCompleted();
                                            DataCheck.sAllowReportException = true;
                                        }
                                    } catch (IOException e) {
                                        // A read failure while cancelling counts as a finished
                                        // cancel; otherwise it is reported as code 19.
                                        e.printStackTrace();
                                        if (isCancelJob) {
                                            mPrintingProcessCancelJobSuccess = true;
                                        } else {
                                            printCallback.onAbnormalResponse(19);
                                        }
                                    }
                                } else {
                                    // A failed page transfer ends the loop; sentPageData has
                                    // already reported its error or marked the cancel.
                                    break;
                                }
                            }
                            break;
                        // At 90 and 270 degrees the bitmap dimensions are passed swapped and
                        // mWidth becomes the announced page height.
                        case ROTATION_ANGLE_90:// 90度
                        case ROTATION_ANGLE_270:// 270度
                            for (int i = 0; i < canvasSize; i++) {
                                if (isCancelJob) {
                                    mPrintingProcessCancelJobSuccess = true;
                                    break;
                                }
                                commandLists = D61BitmapUtil.processingBitmapData(mPrintBitmaps.get(i), mHeight, mWidth);
                                if (sentPageData(mWidth, commandLists, quantity, mOutputStream, mInputStream, printCallback)) {
                                    mAllowSendCancelCommand = true;
                                    try {
                                        if (waitReceivePrintTimesData(mInputStream, printCallback)) {
                                            printCallback.onPrintPageCompleted();
                                            DataCheck.sAllowReportException = true;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        if (isCancelJob) {
                                            mPrintingProcessCancelJobSuccess = true;
                                        } else {
                                            printCallback.onAbnormalResponse(19);
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                            break;
                        // Orientation values other than the four listed follow the 0 degree path.
                        default:// 默认取0度
                            for (int i = 0; i < canvasSize; i++) {
                                if (isCancelJob) {
                                    mPrintingProcessCancelJobSuccess = true;
                                    break;
                                }
                                commandLists = D61BitmapUtil.processingBitmapData(mPrintBitmaps.get(i), mWidth, mHeight);
                                if (sentPageData(mHeight, commandLists, quantity, mOutputStream, mInputStream, printCallback)) {
                                    mAllowSendCancelCommand = true;
                                    try {
                                        if (waitReceivePrintTimesData(mInputStream, printCallback)) {
                                            printCallback.onPrintPageCompleted();
                                            DataCheck.sAllowReportException = true;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        if (isCancelJob) {
                                            mPrintingProcessCancelJobSuccess = true;
                                        } else {
                                            printCallback.onAbnormalResponse(19);
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                            break;
                    }
                } else {
                    printCallback.onAbnormalResponse(5);
                }
            } else {
                // A refusal maps to code 8; any other reply goes to DataProcess.exceptionHanding,
                // and code 16 is reported only when that returns false.
                if (DataCheck.isContainData(result, Constant.REFUSE_START_PRINT)) {//打印开始指令，设备状态错误，无法打印
                    printCallback.onAbnormalResponse(8);
                } else {
                    boolean isSuccess = DataProcess.exceptionHanding(result);
                    if (!isSuccess) {
                        //返回异常情况
                        printCallback.onAbnormalResponse(16);
                    }
                }
            }
        } else {//不是第一页
            List<List<List<Byte>>> commandLists;
            // A later commit blocks explicit cancel commands again until its own page data is
            // accepted.
            mAllowSendCancelCommand = false;
            int maxI = mPrintBitmaps.size();
            if (maxI != 0) {
                switch (orientation) {
                    case ROTATION_ANGLE_0:// 0度
                    case ROTATION_ANGLE_180:// 180度
                        for (int i = 0; i < maxI; i++) {
                            if (isCancelJob) {
                                mPrintingProcessCancelJobSuccess = true;
                                break;
                            }
                            commandLists = D61BitmapUtil.processingBitmapData(mPrintBitmaps.get(i), mWidth, mHeight);
                            if (sentPageData(mHeight, commandLists, quantity, mOutputStream, mInputStream, printCallback)) {
                                mAllowSendCancelCommand = true;
                                try {
                                    if (waitReceivePrintTimesData(mInputStream, printCallback)) {
                                        printCallback.onPrintPageCompleted();
                                        DataCheck.sAllowReportException = true;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (isCancelJob) {
                                        mPrintingProcessCancelJobSuccess = true;
                                    } else {
                                        printCallback.onAbnormalResponse(19);
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                        break;
                    case ROTATION_ANGLE_90:// 90度
                    case ROTATION_ANGLE_270:// 270度
                        for (int i = 0; i < maxI; i++) {
                            if (isCancelJob) {
                                mPrintingProcessCancelJobSuccess = true;
                                break;
                            }
                            commandLists = D61BitmapUtil.processingBitmapData(mPrintBitmaps.get(i), mHeight, mWidth);
                            if (sentPageData(mWidth, commandLists, quantity, mOutputStream, mInputStream, printCallback)) {
                                mAllowSendCancelCommand = true;
                                try {
                                    if (waitReceivePrintTimesData(mInputStream, printCallback)) {
                                        printCallback.onPrintPageCompleted();
                                        DataCheck.sAllowReportException = true;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (isCancelJob) {
                                        mPrintingProcessCancelJobSuccess = true;
                                    } else {
                                        printCallback.onAbnormalResponse(19);
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                        break;
                    default:
                        for (int i = 0; i < maxI; i++) {
                            if (isCancelJob) {
                                mPrintingProcessCancelJobSuccess = true;
                                break;
                            }
                            commandLists = D61BitmapUtil.processingBitmapData(mPrintBitmaps.get(i), mWidth, mHeight);
                            if (sentPageData(mHeight, commandLists, quantity, mOutputStream, mInputStream, printCallback)) {
                                mAllowSendCancelCommand = true;
                                try {
                                    if (waitReceivePrintTimesData(mInputStream, printCallback)) {
                                        printCallback.onPrintPageCompleted();
                                        DataCheck.sAllowReportException = true;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (isCancelJob) {
                                        mPrintingProcessCancelJobSuccess = true;
                                    } else {
                                        printCallback.onAbnormalResponse(19);
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                        break;
                }
            } else {
                printCallback.onAbnormalResponse(5);
            }
        }
    }

    /**
     * 取消任务
     * <p>true-取消成功</p>
     * <p>false-取消失败</p>
     */
    @Override
    public boolean cancelJob(OutputStream mOutputStream, InputStream mInputStream) {
        // Both the instance flag and the static DataSend.sCancelJob are raised first so this class
        // and DataSend both see the cancel.
        isCancelJob = true;
        DataSend.sCancelJob = true;
        boolean result;
        while (true) {
            result = false;
            try {
                // While sending a cancel command is not allowed, this polls every 10 ms until the
                // job thread sets mPrintingProcessCancelJobSuccess or is no longer running.
                if (!mAllowSendCancelCommand) {
                    Thread.sleep(10);
                    if (!mPrintingProcessCancelJobSuccess && mCommitJobThread != null && mCommitJobThread.isAlive()) {
                        continue;
                    }
                    result = true;
                    break;
                } else {
                    // Page data has reached the device, so a cancel command is sent through
                    // DataSend's retry helper and its 20-byte reply is checked for the allow
                    // pattern.
                    byte[] responseData = new byte[20];
                    DataSend.repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(mOutputStream, mInputStream, null,
                            responseData, Constant.CANCEL_PRINT_JOB, Constant.ALLOW_CANCEL_PRINT_JOB,
                            Constant.REFUSE_CANCEL_PRINT_JOB);
                    if (DataCheck.isContainData(responseData, Constant.ALLOW_CANCEL_PRINT_JOB)) {//取消打印指令发送，成功
                        result = true;
                        break;
                    } else {
                        // A refused or unrecognised reply lowers isCancelJob so the job thread
                        // keeps printing, and false is returned.
                        isCancelJob = false;
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception, including an interrupt during the sleep, likewise abandons the
                // cancel and lets the job continue.
                isCancelJob = false;
                e.printStackTrace();
                break;
            }
        }
        // If the job thread already saw the cancel at one of its checkpoints, that alone counts as
        // success.
        if (mPrintingProcessCancelJobSuccess) {
            return true;
        }
        if (result) {
            // After the device accepts the cancel, the flags are kept raised while this waits in
            // 10 ms steps for the job thread to finish; isCancelCommitJobThread makes
            // waitReceivePrintTimesData stop polling and skip its timeout callback.
            while (mCommitJobThread != null && mCommitJobThread.isAlive()) {
                isCancelJob = true;
                isCancelCommitJobThread = true;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 发送块数据
     *
     * @param commandLists baseCommandLists
     * @return true-发送成功
     * false-发送失败
     */
    private boolean sentPageData(int printHeight, List<List<List<Byte>>> commandLists, int quantity,
                                 OutputStream mOutputStream, InputStream mInputStream, PrintCallback printCallback) {
        byte[] result;
        // Three handshakes come before the raster: page start, page height in rows, and copy
        // count. Each reply must contain its expected pattern, and a mismatch falls through to
        // DataProcess.exceptionHanding and a false return.
        result = DataSend.printPageStartInstructionSend(mOutputStream, mInputStream, printCallback);
        // Same rule as in commitJobSync: once cancelled, the step's reply is ignored and the
        // cancel is marked done.
        if (isCancelJob) {
            mPrintingProcessCancelJobSuccess = true;
            return false;
        }
        if (DataCheck.isContainData(result, Constant.ALLOW_PAGE_PRINT)) {//打印页开始指令，成功
            result = DataSend.printPageHeightInstructionSend(printHeight, mOutputStream, mInputStream, printCallback);
            if (isCancelJob) {
                mPrintingProcessCancelJobSuccess = true;
                return false;
            }
            if (DataCheck.isContainData(result, Constant.RECEIVED_PAGE_HEIGHT)) {//打印页高指令，成功
                //发送打印张数
                result = DataSend.printTimesInstructionSend(quantity, mOutputStream, mInputStream, printCallback);
                if (isCancelJob) {
                    mPrintingProcessCancelJobSuccess = true;
                    return false;
                }
                if (DataCheck.isContainData(result, Constant.RECEIVED_PRINT_QUANTITY)) {//发送打印张数，成功
                    // Number of 200-row chunks, rounded up. Example: 440 rows give 440 / 200 + 1 =
                    // 3 chunks with is200 false; 400 rows give exactly 2 with is200 true.
                    // commandLists needs at least this many entries, or get throws
                    // IndexOutOfBoundsException.
                    boolean is200 = printHeight % CHECK_FOR_200 == 0;
                    int checkCount = is200 ? printHeight / CHECK_FOR_200 : printHeight / CHECK_FOR_200 + 1;
                    try {
                        // A page of at most 200 rows is a single chunk; it gets the 200-row
                        // acknowledgement only when it is exactly 200 rows, then the final reply
                        // check with code 1.
                        if (checkCount == 1) {
                            sendData(commandLists.get(0), mOutputStream);
                            if (isCancelJob) {
                                mPrintingProcessCancelJobSuccess = true;
                                return false;
                            }
                            if (is200) {
                                boolean b = DataCheck.printCheckData200(mOutputStream, mInputStream, printCallback, 1, isCancelJob);
                                if (isCancelJob) {
                                    mPrintingProcessCancelJobSuccess = true;
                                    return false;
                                }
                                if (b) {
                                    if (DataCheck.checkResponseData(1, mOutputStream, mInputStream,
                                            printCallback, isCancelJob)) {
                                        return true;
                                    }
                                    if (isCancelJob) {
                                        mPrintingProcessCancelJobSuccess = true;
                                    }
                                    return false;
                                }
                                return false;
                            }
                            if (DataCheck.checkResponseData(1, mOutputStream, mInputStream,
                                    printCallback, isCancelJob)) {
                                return true;
                            }
                            if (isCancelJob) {
                                mPrintingProcessCancelJobSuccess = true;
                            }
                            return false;
                        }
                        // 1-based number of the chunk being acknowledged, passed to
                        // printCheckData200 and advanced after each success.
                        int currentChecked = 1;
                        // Every chunk but the last is full, so each is followed by a 200-row
                        // acknowledgement, and any failed acknowledgement aborts the page; with
                        // 440 rows chunks 1 and 2 are acknowledged here.
                        for (int j = 0; j < checkCount - 1; j++) {
                            sendData(commandLists.get(j), mOutputStream);
                            if (isCancelJob) {
                                mPrintingProcessCancelJobSuccess = true;
                                return false;
                            }
                            if (DataCheck.printCheckData200(mOutputStream, mInputStream, printCallback, currentChecked, isCancelJob)) {
                                currentChecked++;
                                continue;
                            }
                            if (isCancelJob) {
                                mPrintingProcessCancelJobSuccess = true;
                            }
                            return false;
                        }
                        // The last chunk gets the 200-row acknowledgement only if it is full;
                        // either way the page ends with checkResponseData using code 1, so a
                        // 40-row remainder goes straight to that check.
                        sendData(commandLists.get(checkCount - 1), mOutputStream);
                        if (isCancelJob) {
                            mPrintingProcessCancelJobSuccess = true;
                            return false;
                        }
                        if (is200) {
                            if (DataCheck.printCheckData200(mOutputStream, mInputStream, printCallback, currentChecked, isCancelJob)) {
                                if (DataCheck.checkResponseData(1, mOutputStream, mInputStream,
                                        printCallback, isCancelJob)) {
                                    return true;
                                }
                                if (isCancelJob) {
                                    mPrintingProcessCancelJobSuccess = true;
                                }
                                return false;
                            }
                            if (isCancelJob) {
                                mPrintingProcessCancelJobSuccess = true;
                            }
                            return false;
                        }
                        if (DataCheck.checkResponseData(1, mOutputStream, mInputStream,
                                printCallback, isCancelJob)) {
                            return true;
                        }
                        if (isCancelJob) {
                            mPrintingProcessCancelJobSuccess = true;
                        }
                        return false;
                    } catch (IOException e) {
                        // A stream failure while cancelling counts as a finished cancel; otherwise
                        // code 19 is reported and the page fails.
                        e.getMessage();
                        if (isCancelJob) {
                            mPrintingProcessCancelJobSuccess = true;
                            return false;
                        }
                        printCallback.onAbnormalResponse(19);
                        return false;
                    }
                } else {
                    boolean isSuccess = DataProcess.exceptionHanding(result);
                    if (!isSuccess) {
                        //返回异常情况
                        printCallback.onAbnormalResponse(16);
                    }
                }
            } else {
                boolean isSuccess = DataProcess.exceptionHanding(result);
                if (!isSuccess) {
                    //返回异常情况
                    printCallback.onAbnormalResponse(16);
                }
            }
        } else {
            boolean isSuccess = DataProcess.exceptionHanding(result);
            if (!isSuccess) {
                //返回异常情况
                printCallback.onAbnormalResponse(16);
            }
        }
        // Reached only after one of the three handshakes was refused.
        return false;
    }

    /**
     * Unboxes each packet into a byte array and writes it separately with a 1 ms pause between
     * writes; an interrupt during a pause leaves the loop, so the chunk's remaining packets are
     * not written and only a stack trace records it.
     */
    private void sendData(List<List<Byte>> all, OutputStream mOutputStream) throws IOException {
        try {
            int maxI = all.size();
            int maxJ;
            byte[] temp;
            for (int i = 0; i < maxI; i++) {
                maxJ = all.get(i).size();
                temp = new byte[maxJ];
                for (int j = 0; j < maxJ; j++) {
                    temp[j] = all.get(i).get(j);
                }
                mOutputStream.write(temp);
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束打印任务
     *
     * @param printCallback 打印回调
     * @return true-结束打印任务成功
     * false-结束打印任务失败
     */
    @Override
    public boolean endJob(OutputStream mOutputStream, InputStream mInputStream, PrintCallback printCallback) {
        try {
            // Final reply check with code 2, passing the current cancel flag along; an IOException
            // yields false.
            return DataCheck.checkResponseData(2, mOutputStream, mInputStream,
                    printCallback, isCancelJob);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 文本  @see CommonDraw
     */
    @Override
    public void drawText(Canvas canvas, String str, double left, double top, double right, double bottom, double maxHeight,
                         double interval, float textSize, byte alignMode, int rotation, int mode, boolean isReversal, String fontFamily) {
        // Every geometric argument goes through mm2Pix, so callers work in millimetres and each
        // value is rounded up to whole pixels; textSize is passed unchanged.
        CommonDraw.drawText(canvas, str, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), mm2Pix(maxHeight), mm2Pix(interval),
                textSize, alignMode, rotation, mode, isReversal, fontFamily);
    }

    @Override
    public void drawText(Canvas canvas, String str, double left, double top, double right, double bottom, double maxHeight,
                         double interval, float textSize, byte alignMode, int rotation, int mode, boolean isReversal, Typeface typeface) {
        // Same conversion as the font-family overload, with a Typeface given directly.
        CommonDraw.drawText(canvas, str, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), mm2Pix(maxHeight), mm2Pix(interval),
                textSize, alignMode, rotation, mode, isReversal, typeface);
    }

    /**
     * 一维码  @see CommonDraw
     */
    @Override
    public void drawBarCode(Canvas canvas, String str, int barcodeFormat, double left, double top, double width, double height, double heightLimit,
                            int rotation, int barCodeMode) {
        // The page's pixel size from startJob is also passed, so startJob must come before barcode
        // drawing.
        CommonDraw.drawBarCode(canvas, str, barcodeFormat, mm2Pix(left), mm2Pix(top), mm2Pix(width), mm2Pix(height), mm2Pix(heightLimit),
                rotation, barCodeMode, mWidth, mHeight);
    }

    /**
     * 二维码  @see CommonDraw
     */
    @Override
    public void drawQrCode(Canvas canvas, String str, double left, double top, double cellWidth, int rotation) {
        // Only position and cell width are converted; a cell width that is not a multiple of 0.125
        // mm rounds up to the next whole pixel.
        CommonDraw.drawQrCode(canvas, str, mm2Pix(left), mm2Pix(top), mm2Pix(cellWidth), rotation);
    }

    /**
     * 绘制位图 @see CommonDraw
     */
    @Override
    public void drawBitmap(Canvas canvas, Bitmap bitmap, double left, double top, double right, double bottom, int rotation) {
        CommonDraw.drawBitmap(canvas, bitmap, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), rotation);
    }

    /**
     * 绘制直线 @see CommonDraw
     */
    @Override
    public void drawLine(Canvas canvas, double startLeft, double startTop, double endLeft, double endTop, double thickness, int rotation) {
        // Thickness is converted too, so a 0.1 mm line becomes 0.8 pixels rounded up to 1.
        CommonDraw.drawLine(canvas, mm2Pix(startLeft), mm2Pix(startTop), mm2Pix(endLeft), mm2Pix(endTop), mm2Pix(thickness), rotation);
    }

    /**
     * 绘制曲线 @see CommonDraw
     */
    @Override
    public void drawLine(Canvas canvas, double startLeft, double startTop, double endLeft, double endTop,
                         double startLeftCurve, double startTopCurve, double endLeftCurve, int rotation) {
        // The curve control coordinates get the same millimetre-to-pixel rounding as the end
        // points.
        CommonDraw.drawLine(canvas, mm2Pix(startLeft), mm2Pix(startTop), mm2Pix(endLeft), mm2Pix(endTop),
                mm2Pix(startLeftCurve), mm2Pix(startTopCurve), mm2Pix(endLeftCurve), rotation);
    }

    /**
     * 绘制方形 @see CommonDraw
     */
    @Override
    public void drawRectangle(Canvas canvas, double left, double top, double right, double bottom, double thickness, int rotation, int type) {
        CommonDraw.drawRectangle(canvas, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom),
                mm2Pix(thickness), rotation, type);
    }

    /**
     * 绘制方形 @see CommonDraw
     */
    @Override
    public void drawRectangle(Canvas canvas, double left, double top, double right, double bottom, double thickness, double rx, double ry,
                              int rotation, int type) {
        // Corner radii rx and ry are converted with the same upward rounding as the edges.
        CommonDraw.drawRectangle(canvas, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom),
                mm2Pix(thickness), mm2Pix(rx), mm2Pix(ry), rotation, type);
    }

    /**
     * 绘制圆角方形 @see CommonDraw
     */
    @Override
    public void drawRoundRect(Canvas canvas, double left, double top, double right, double bottom, double thickness, double radian, int rotation, int type) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), mm2Pix(thickness),
                mm2Pix(radian), rotation, type);
    }

    /**
     * 绘制圆角方形 @see CommonDraw
     */
    @Override
    public void drawRoundRect(Canvas canvas, double left, double top, double right, double bottom, double thickness, double rx, double ry,
                              double radian, int rotation, int type) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), mm2Pix(thickness),
                mm2Pix(rx), mm2Pix(ry), mm2Pix(radian), rotation, type);
    }

    /**
     * 绘制圆 @see CommonDraw
     */
    @Override
    public void drawCircle(Canvas canvas, double x, double y, double radius, double thickness, int rotation) {
        CommonDraw.drawCircle(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(radius), mm2Pix(thickness), rotation);
    }

    /**
     * 绘制圆 @see CommonDraw
     */
    @Override
    public void drawCircle(Canvas canvas, double x, double y, double radiusX, double radiusY, double radiusDifference, double thickness, int rotation) {
        CommonDraw.drawCircle(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(radiusX), mm2Pix(radiusY), mm2Pix(radiusDifference),
                mm2Pix(thickness), rotation);
    }

    /**
     * 绘制椭圆 @see CommonDraw
     */
    @Override
    public void drawOval(Canvas canvas, double left, double top, double right, double bottom, double thickness, int rotation, int type) {
        CommonDraw.drawOval(canvas, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), mm2Pix(thickness), rotation, type);
    }

    /**
     * 绘制椭圆 @see CommonDraw
     */
    @Override
    public void drawOval(Canvas canvas, double left, double top, double right, double bottom, double radius, double thickness, double radian,
                         int rotation, int type) {
        CommonDraw.drawOval(canvas, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), mm2Pix(radius),
                mm2Pix(thickness), mm2Pix(radian), rotation, type);
    }

    /**
     * 距离转像素
     *
     * @param millimeter 毫米数
     * @return 像素数
     */
    @Override
    public int mm2Pix(double millimeter) {
        // Eight pixels per millimetre. A fractional part above 1e-10 rounds up, while values
        // within that tolerance of an integer stay put to absorb floating-point noise; for example
        // 2.3 mm gives 18.4 and returns 19, and 15 mm gives exactly 120.
        double pix = millimeter * 8;
        int result;
        if (pix - Math.floor(pix) < 1E-10D) {
            result = (int) pix;
        } else {
            result = (int) pix + 1;
        }
        return result;
    }

    private Boolean waitReceivePrintTimesData(InputStream mInputStream, PrintCallback mPrintCallback) throws IOException {
        // Returns true only when the progress counter reaches mPrintCopies without a cancel;
        // timeouts, device error frames and cancels give false, and other data keeps it waiting.
        boolean result = true;
        while (true) {
            // Checked on every pass, so a cancel raised while waiting for further progress frames
            // ends the wait.
            if (isCancelJob) {
                return false;
            }
            int count = 0, timeCount = 0;
            // Polls available() every 10 ms for up to 500 tries, about five seconds per frame;
            // once cancelJob raises isCancelCommitJobThread the poll stops at once.
            while (count == 0) {
                count = mInputStream.available();
                timeCount++;
                try {
                    if (!isCancelCommitJobThread && timeCount <= 500) {
                        Thread.sleep(10);
                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // With no data, the timeout callback fires only when this is not a cancel shutdown.
            if (count == 0) {
                if (!isCancelCommitJobThread) {
                    mPrintCallback.onPageNumberReceivingTimeout();
                }
                return false;
            }
            int currentCopy;
            currentCopy = 20;
            // At most 20 bytes are read per pass, so one read may hold several frames or only part
            // of one.
            byte[] progressData = new byte[currentCopy];

            if (mInputStream.available() != 0) {
                mInputStream.read(progressData);
                // Device error frames 0 to 7 are tested in order and forwarded with the same code;
                // any of them ends the wait with false at the bottom of the loop.
                if (DataCheck.isContainData(progressData, DataGenerator.generateAbnormalResponse(0))) {
                    mPrintCallback.onAbnormalResponse(0);
                } else if (DataCheck.isContainData(progressData, DataGenerator.generateAbnormalResponse(1))) {
                    mPrintCallback.onAbnormalResponse(1);
                } else if (DataCheck.isContainData(progressData, DataGenerator.generateAbnormalResponse(2))) {
                    mPrintCallback.onAbnormalResponse(2);
                } else if (DataCheck.isContainData(progressData, DataGenerator.generateAbnormalResponse(3))) {
                    mPrintCallback.onAbnormalResponse(3);
                } else if (DataCheck.isContainData(progressData, DataGenerator.generateAbnormalResponse(4))) {
                    mPrintCallback.onAbnormalResponse(4);
                } else if (DataCheck.isContainData(progressData, DataGenerator.generateAbnormalResponse(5))) {
                    mPrintCallback.onAbnormalResponse(5);
                } else if (DataCheck.isContainData(progressData, DataGenerator.generateAbnormalResponse(6))) {
                    mPrintCallback.onAbnormalResponse(6);
                } else if (DataCheck.isContainData(progressData, DataGenerator.generateAbnormalResponse(7))) {
                    mPrintCallback.onAbnormalResponse(7);
                } else {
                    // Each recognised count is reported; data with no valid progress frame yields
                    // -1 and just continues the wait.
                    int currentPage = checkPrintQuantity(progressData);
                    if (mPrintCallback != null) {
                        if (currentPage != -1) {
                            mPrintCallback.onPrintProgress(currentPage);
                        }
                        // Reaching one below the total while cancelling marks the cancel as done;
                        // the loop continues and the next pass returns false through the cancel
                        // check at the top.
                        if (currentPage == mPrintCopies - 1 && isCancelJob) {
                            mPrintingProcessCancelJobSuccess = true;
                            result = false;
                        }
                        // Keeps reading until the counter equals mPrintCopies; with 3 copies,
                        // progress 1 and 2 continue and 3 returns.
                        if (currentPage != mPrintCopies) {
                            continue;
                        }
                    } else {
                        // Same completion and cancel logic as the branch above, for a null
                        // callback.
                        if (currentPage == mPrintCopies - 1 && isCancelJob) {
                            mPrintingProcessCancelJobSuccess = true;
                            result = false;
                        }
                        if (currentPage != mPrintCopies) {
                            continue;
                        }
                    }
                    return result;
                }
            }
            return false;
        }
    }

    // 打印进度帧：55 55 E0 02 份数高字节 份数低字节 校验 AA AA
    private int checkPrintQuantity(byte[] responseData) {
        // -1 means no valid frame was found.
        int copies = -1;
        // A frame is 9 bytes, so a header at i is considered only when i + 9 <= length, keeping
        // indices up to i + 8 in range.
        int dataLengthMinIndex = 9;
        int dataLength = responseData.length;
        if (dataLength == 0) {
            return copies;
        }
        // The scan does not stop at a match, so the last valid frame in the buffer wins.
        for (int i = 0; i < dataLength; i++) {
            if (responseData[i] == (byte) 0x55 && i + dataLengthMinIndex <= dataLength) {
                // Besides the fixed header and trailer bytes, byte i + 6 must equal the XOR of
                // bytes i + 2 to i + 5.
                if (responseData[i + 1] == (byte) 0x55 &&
                        responseData[i + 2] == (byte) 0xE0 &&
                        responseData[i + 3] == (byte) 0x02 &&
                        responseData[i + 6] == (byte) (responseData[i + 2] ^
                                responseData[i + 3] ^
                                responseData[i + 4] ^
                                responseData[i + 5]) &&
                        responseData[i + 7] == (byte) 0xAA &&
                        responseData[i + 8] == (byte) 0xAA) {
                    // Big-endian count over two unsigned bytes: 0x01 then 0x02 gives 1 * 256 + 2 =
                    // 258.
                    copies = ByteUtil.byte2int(responseData[i + 4]) * 256 + ByteUtil.byte2int(responseData[i + 5]);
                }
            }
        }

        return copies;
    }

    /**
     * Non-static inner class, so run works on the singleton's shared fields; it holds the
     * commitJob arguments until the thread starts.
     */
    class CommitJobThread extends Thread {
        boolean mIsPrintFirstPage;
        int mQuantity;
        int mOrientation;
        OutputStream mOutputStream;
        InputStream mInputStream;
        PrintCallback mPrintCallBack;

        CommitJobThread(boolean isPrintFirstPage, int quantity, int orientation, OutputStream outputStream,
                        InputStream inputStream, PrintCallback printCallback) {
            this.mIsPrintFirstPage = isPrintFirstPage;
            this.mQuantity = quantity;
            this.mOrientation = orientation;
            this.mOutputStream = outputStream;
            this.mInputStream = inputStream;
            this.mPrintCallBack = printCallback;
        }

        @Override
        public void run() {
            super.run();
            // The whole transfer runs on this thread; cancelJob watches isAlive to know when it
            // has finished.
            commitJobSync(mIsPrintFirstPage, mQuantity, mOrientation, mOutputStream, mInputStream, mPrintCallBack);
        }
    }
}
