/*
 * Drives label printing for one printer type on top of B32PrintTask. startJob converts the label
 * size and margins from millimetres to printer dots at 11.81 dots per mm, startPage and endPage
 * draw one page bitmap, and printPage turns the page image into printer commands. printPage strips
 * blank rows from the top and bottom of the image, queues start, page-send and progress-wait steps
 * on the inherited stepQueue, and drains that queue on the calling thread. pause and cancelJob
 * either act at once or append their own steps to the same queue, so they take effect between
 * commands and not in the middle of one. The shared printState is 1 once the start commands are
 * accepted, 2 when paused, 3 while a cancel is pending, 4 after a failure and 0 after a cancel,
 * and command failures surface as JCPrinter.PrinterException.
 */
package com.melbebex.www.jcprintersdk.printer.p1;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.BitmapUtil;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.b32.B32PrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.CommonDraw;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the B32PrintTask hooks for unit conversion, margins, cropping, progress parsing and
 * the command sequence; callers obtain the single shared instance through getInstance.
 */
public class P1PrintTask extends B32PrintTask {

    private static final String TAG = "P1PrintTask";
    private static volatile P1PrintTask sP1PrintTask;

    /**
     * Lazily creates the shared instance; the volatile field and the second null check inside the
     * lock make racing threads construct only one object.
     */
    public static P1PrintTask getInstance() {
        if (sP1PrintTask == null) {
            synchronized (P1PrintTask.class) {
                if (sP1PrintTask == null) {
                    sP1PrintTask = new P1PrintTask();
                }
            }
        }
        return sP1PrintTask;
    }


    /**
     * Passed to BitmapUtil.generatePageData by generatePrintData together with the point limit.
     */
    private static final int CHECK_FOR_200 = 200;
    /**
     * endPage keeps only the latest page here, so the list never holds more than one bitmap after
     * a page ends.
     */
    private Bitmap mPageBitmap;
    private final List<Bitmap> mPrintBitmaps = new ArrayList<>();
    private int mWidth = 0; //图片宽度
    private int mHeight = 0; //图片高度
    private boolean isCancelJob;
    /**
     * Set by printPage for the page being printed and read later by the queued steps:
     * sendMarginTop sends the leading blank rows as a margin, while sendPageSize, sendPrintData
     * and waitProgress use only the remaining dataHeight rows.
     */
    private int dataBlankMarginTop;
    private int dataBlankMarginEnd;
    private int dataHeight;
    /**
     * 此次打印总任务数量
     */
    private int mTotalQuantityOfPrints;
    /**
     * 当前打印总任务数量
     */
    private int mCurrentPrintJobQuantity;
    private int mPrintCopies;
    private boolean mPrintingProcessCancelJobSuccess;
    private boolean mAllowCancel;
    private int mOrientation;
    /**
     * Pixel margins set by startJob; the top margin is never below 3 mm there.
     */
    int mMarginTop;
    int mMarginBottom;
    int mMarginLeft;
    int mMarginRight;
    /**
     * 已经打印完成的数目
     */
    private int printedQuantity;
    /**
     * 是否打印完成
     */
    private final boolean isEndJob;

    /**
     * 标签的最大宽度
     */
    private static final int MAX_LABEL_WIDTH = 664;
    /**
     * 标签的上边距最小值（毫米）
     */
    private static final int MIN_MARGIN_TOP = 3;


    /**
     * Starts with cancel allowed and the cancel flags set; startJob clears them when a job begins.
     */
    protected P1PrintTask() {
        isEndJob = true;
        mPrintingProcessCancelJobSuccess = true;
        mAllowCancel = true;
    }

    private P1PrintTask.CommitJobThread mCommitJobThread;


    /**
     * 把像素改成ｍｍ
     *
     * @param pix 像素
     */
    public double pix2mm(double pix) {
        // Divides by 11.81 dots per mm and rounds up to two decimals, e.g. 18 px gives 1.5241… and
        // becomes 1.53 mm.
        BigDecimal bigDecimal = new BigDecimal(pix / 11.81);
        return bigDecimal.setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
    }

    /**
     * 把ｍｍ改成像素, 有小数部分时向上取整
     */
    @Override
    public int mm2Pix(double mm) {
        // Any fractional part rounds the result up, e.g. 1.5 mm gives 17.715 and so 18 px, while
        // an exact product such as 0 stays as is.
        double pix = mm * 11.81;
        return (int) (pix - Math.floor(pix) >= 1e-10 ? (int) pix + 1 : pix);
    }


    @Override
    protected float getPrinterMultiple() {
        // Same dots-per-mm factor that pix2mm and mm2Pix use, so the base class scales
        // consistently with them.
        return 11.81f;
    }

    @Override
    protected int getPointLimit() {
        // Reports 664 dots as the widest printable line; it also bounds the trimming computed in
        // setMargin and getImageCropData and the width limit in generatePrintData.
        return MAX_LABEL_WIDTH;
    }

    @Override
    protected HashSet<Integer> getIgnoredErrorCode() {
        // A new empty set each call, so no printer error code is skipped for this model.
        return new HashSet<Integer>();
    }

    @Override
    protected void setMargin(int orientation, JSONObject jsonObject, double width, double height) throws JSONException {
        // Rewrites the caller's "margin" array in place, turning millimetre values into pixel
        // values; a missing array is replaced by a default one.
        if (jsonObject.has("margin")) {
            JSONArray margin = jsonObject.getJSONArray("margin");
            // Exactly four non-negative entries are required; anything else is rejected with the
            // same error code as an oversize margin.
            if (margin.length() != 4) {
                throw new JCPrinter.PrinterException(5376);
            }
            for (int index = 0; index < margin.length(); index++) {
                if (margin.getDouble(index) < 0.0) {
                    throw new JCPrinter.PrinterException(5376);
                }
            }
            // Trimming is taken from the unrotated size in pixels, before width and height are
            // swapped below.
            int trimming = BitmapFileUtils.getTrimming(orientation, mm2Pix(width), mm2Pix(height), BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
            // For a quarter turn the label's sides swap, so the margin checks below compare
            // against the rotated size.
            if (orientation == 90 || orientation == 270) {
                double temp = width;
                width = height;
                height = temp;
            }
            // 边距之和不能超过标签尺寸
            if (height <= margin.getDouble(0) + margin.getDouble(2)
                    || width <= margin.getDouble(1) + margin.getDouble(3)) {
                throw new JCPrinter.PrinterException(5376);
            }
            // With no trimming every margin is raised to at least 1.5 mm before conversion, so 1
            // mm and 0 mm both become 18 px.
            if (trimming <= 0) {
                for (int index = 0; index < margin.length(); index++) {
                    double value = margin.getDouble(index);
                    if (value < 1.5) {
                        value = 1.5;
                    }
                    margin.put(index, mm2Pix(value));
                }
            } else {
                // 需要裁切时, 第2和第4个边距至少为裁切宽度加18像素
                margin.put(0, mm2Pix(Math.max(margin.getDouble(0), 1.5)));
                // Entries 1 and 3 are compared in pixels with trimming plus 18, e.g. trimming 20
                // and a 1 mm margin (12 px) gives max(12, 38) = 38 px; entries 0 and 2 still get
                // the 1.5 mm minimum.
                int secondMargin = mm2Pix(margin.getDouble(1));
                trimming += 18;
                margin.put(1, Math.max(secondMargin, trimming));
                margin.put(2, mm2Pix(Math.max(margin.getDouble(2), 1.5)));
                margin.put(3, Math.max(mm2Pix(margin.getDouble(3)), trimming));
            }
        } else {
            // Without a margin array all four sides default to 1.5 mm, which is 18 px.
            JSONArray margin = new JSONArray();
            int defaultMargin = mm2Pix(1.5);
            margin.put(defaultMargin).put(defaultMargin).put(defaultMargin).put(defaultMargin);
            jsonObject.put("margin", margin);
        }
    }

    @Override
    protected int[] getImageCropData(int index, int orientation, double width, double height) {
        // Width and height are truncated to int and passed without mm2Pix conversion; a
        // non-positive trimming becomes 0, so the result is {0, 0, 0, 0} when nothing needs
        // cutting.
        int trimming = BitmapFileUtils.getTrimming(orientation, (int) width, (int) height, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        if (trimming <= 0) {
            trimming = 0;
        }
        return new int[]{0, trimming, 0, trimming};
    }


    /**
     * 获取进度
     *
     * @return 返回的进度索引 和 异常返回码 左移8位 的值, 不是返回null, 1  <= index <= 8
     */
    @Override
    protected PrintProgress getProgress(boolean needCheck) {
        try {
            // Waits for reply bytes, then reads everything currently buffered in one read so the
            // page index and any abnormal responses are parsed from the same data.
            waitPrintQuantityResponse(0, 0, needCheck);
            // 读取数据.
            byte receive[] = new byte[inputStream.available()];
            DataSend.readData(inputStream, receive);

            // getPrintProgress yields quantityIndex -1 when no page index is found; the debug line
            // logs exactly that condition.
            PrintProgress progress = getPrintProgress(receive);
            PrintLog.debug(P1PrintTask.class.getSimpleName(), "waitPrintQuantityResponse", "progress is null " + (progress.quantityIndex == -1));
            // 获取异常索引.
            for (int index = 1; index <= 8; ++index) {
                // All eight abnormal responses are checked in ascending order, so when several are
                // present the highest matching index is kept.
                if ( DataCheck.isContainData(receive, DataGenerator.generateAbnormalResponse(index)) ) {
                    progress.exception = index;
                }
            }

            // A valid page index is returned even with an exception attached, and waitProgress
            // decides whether that exception is thrown.
            if (-1 != progress.quantityIndex) {
                LogFileUtils.d(TAG, "P1S打印进度: " + progress.toString());
                return progress;
            } else {
                // 没有打印进度, 但是有异常, 直接返回响应的值.
                for (int index = 1; index <= 8; ++index) {
                    if ( DataCheck.isContainData(receive, DataGenerator.generateAbnormalResponse(index)) ) {
                        Constant.isExceptionExitPrint = true;
                        printState.set(4);
                        // Without a page index, the first abnormal response found ends the print
                        // with code index << 8, e.g. index 3 gives 768.
                        throw new JCPrinter.PrinterException(index << 8);
                    }
                }
            }

        } catch (IOException e) {
            // A read failure puts the task in the error state before reporting it.
            printState.set(4);
            throw new JCPrinter.PrinterException(5632);
        }
        PrintLog.debug(P1PrintTask.class.getSimpleName(), "waitPrintQuantityResponse", "progress return null");
        // Null means neither a page index nor an abnormal response arrived within the wait.
        return null;
    }

    @Override
    protected void sendPrintData(PageData pageData) {
        // Counts down the rows still to send; a check round trip follows a block only while at
        // least BLOCK_LINE_COUNT rows remain, so a final partial block is sent without one.
        int height = dataHeight;
        int curLine = 1;
        for (PageData.BlockData blockData : pageData.blocks) {
            for (PageData.LineData lineData : blockData.lines) {
                // 发送数据.
                sendLineData(lineData);
            }

            // 看看是否需要校验
            if (height >= BLOCK_LINE_COUNT) {
                // curLine numbers the checks 1, 2, … in order; the last argument is true only
                // while printState is 0.
                boolean state = DataCheck.printCheckData200(outputStream, inputStream, curLine++, printState.get() == 0);
                height -= BLOCK_LINE_COUNT;
                if (!state) {
                    printState.set(4);
                    throw new JCPrinter.PrinterException(1539);
                }
            }
        }
    }

    @Override
    public void pause(InputStream input, OutputStream output) {
        PrintLog.debug(TAG,"pause","finishedPrintCount:"+finishedPrintCount);
        //检测 1.校验当前步骤 2.检测后面的步骤
        if (stepQueue.isEmpty()) {
            PrintLog.debug(P1PrintTask.class.getSimpleName(), "pause", "isEmpty true");
            // The queue is empty, so no print step is running that could take the pause, and the
            // work is done here on the caller's thread.
            int errorCode = printState.get();
            // After a failure no cancel instruction is sent; the job is just ended, the count
            // saved and the state set to paused.
            if (errorCode == 4){
                sendEndJob();
                HeartBeatConstant.getInstance().setBeat(true);
                saveFinishedCount();
                stepQueue.clear();
                //设置状态为已暂停
                printState.set(2);
                if (printCallback != null){
                    PrintLog.debug(P1PrintTask.class.getSimpleName(),"pause","success");
                    HeartBeatConstant.getInstance().setBeat(true);
                    printCallback.onPause(true);
                }
            }else {
                // Holding stateLock keeps cancelJob from reading the state between setting it to
                // paused and finishing the end job.
                synchronized (stateLock){
                    printState.set(2);
                    try {
                        DataSend.cancelPrintInstructionSend(output, input);
                    } catch (Exception e){
                        // Only error 1280 from the cancel instruction stops the pause here,
                        // through handleException and without an end job; other failures are
                        // ignored and the pause goes on.
                        if (e instanceof JCPrinter.PrinterException && ((JCPrinter.PrinterException) e).errorCode == 1280){
                            handleException((JCPrinter.PrinterException) e);
                            return;
                        }
                    }
                    // One progress read with needResponse false, so it does not depend on
                    // printState being 1 and does not queue further waits.
                    if (printState.get() != 4){
                        try {
                            waitProgress(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    sendEndJob();
                    HeartBeatConstant.getInstance().setBeat(true);
                    saveFinishedCount();
                    stepQueue.clear();
                    if (this.printCallback != null) {
                        PrintLog.debug(P1PrintTask.class.getSimpleName(), "pause", "success");
                        this.printCallback.onPause(true);
                    }
                }

            }

        }else {
            PrintLog.debug(P1PrintTask.class.getSimpleName(), "pause", "isEmpty false");
            // The queue is busy, so the pause is appended and runs only after the steps queued
            // before it, on the thread that drains the queue in printPage.
            stepQueue.add(new PrintStep("print_pause") {
                @Override
                public void run() {
                    //自己发送取消打印指令
                    if (cancelPrint()){
                        // Clearing stepQueue below drops any steps still queued after the pause,
                        // so printing stops there.
                        if(printState.get() != 4){
                            try {
                                waitProgress(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        synchronized(stateLock){
                            printState.set(2);
                            sendEndJob();
                            HeartBeatConstant.getInstance().setBeat(true);
                            saveFinishedCount();
                            stepQueue.clear();
                            if (printCallback != null){
                                PrintLog.debug(P1PrintTask.class.getSimpleName(),"pause","success");
                                printCallback.onPause(true);
                            }
                        }
                    }else {
                        if (printCallback != null) {
                            printCallback.onPause(false);
                        }
                        PrintLog.debug(P1PrintTask.class.getSimpleName(),"pause","fail");
                    }

                }
            });
        }
        PrintLog.debug(TAG,"pause","finishedPrintCount:"+finishedPrintCount);

    }

    @Override
    public void resume(InputStream input, OutputStream output) {
        // Only adds a log line after the base class resumes.
        super.resume(input,output);
        PrintLog.debug(TAG,"pause","finishedPrintCount:"+finishedPrintCount);
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        PrintLog.debug(B32PrintTask.class.getSimpleName(), "cancelJob", "begin---printState:" + printState);
        try {
            // A paused job has already sent its end job, so cancelling just resets the state to 0
            // and sends nothing.
            synchronized (stateLock) {
                if (printState.get() == 2) {
                    printState.set(0);
                    return true;
                }
            }
            // After a failure the cancel ends the job directly and reports endJob's result.
            if (printState.get() == 4) {
                boolean result = endJob(outputStream, inputStream, printCallback);
                printState.set(0);
                HeartBeatConstant.getInstance().setBeat(true);
                return result;
            }
            printState.set(3);
            // DataSend.sCancelJob is a static flag shared with DataSend; startJob clears it again.
            DataSend.sCancelJob = true;
            AtomicBoolean cancelResult = new AtomicBoolean();
            CountDownLatch latch = new CountDownLatch(1);
            // Runs either on this thread or on the thread draining the queue in printPage; the
            // latch lets this method learn which result that thread produced.
            PrintStep cancelStep = new PrintStep("cancel_job") {
                @Override
                public void run() {
                    if (cancelPrint()) {
                        // State 1 makes a timeout in the following progress wait raise an
                        // exception; that exception is caught and the job is still ended.
                        printState.set(1);
                        if (pagePrintTask != null && !pagePrintTask.isFinish()) {
                            try {
                                waitProgress(false);
                            } catch (JCPrinter.PrinterException e) {
                                // 等待进度失败时仍然结束任务
                            }
                        }
                        // The page task is dropped and the queue cleared so the printPage loop
                        // finds nothing more to run once this step returns.
                        endJob(outputStream, inputStream, printCallback);
                        HeartBeatConstant.getInstance().setBeat(true);
                        clearTask();
                        pagePrintTask = null;
                        stepQueue.clear();
                        printState.set(0);
                        cancelResult.set(true);
                    } else {
                        cancelResult.set(false);
                    }
                    latch.countDown();
                }
            };
            // When the cancel step is the only queued item and this thread can still remove it, no
            // other thread will run it, so it is run here directly.
            stepQueue.add(cancelStep);
            // 队列中只有取消步骤时直接执行, 否则等待打印线程执行到取消步骤
            if (stepQueue.size() == 1 && stepQueue.remove(cancelStep)) {
                cancelStep.run();
            } else {
                try {
                    // Waits at most 5 seconds; on timeout or interrupt cancelResult keeps its
                    // initial false and the step may still run later.
                    latch.await(5L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            PrintLog.debug(B32PrintTask.class.getSimpleName(), "cancelJob", "end");
            return cancelResult.get();
        } finally {
            // The heartbeat is switched back on whichever branch returned.
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    @Override
    public boolean endJob(OutputStream output, InputStream input, PrintCallback callback) {
        try {
            // False when the printer does not confirm the end job, or when a PrinterException
            // occurs, which is first given to handleException.
            if (!sendEndJob()) {
                return false;
            }
            HeartBeatConstant.getInstance().setBeat(true);
        } catch (JCPrinter.PrinterException e) {
            handleException(e);
            return false;
        }
        return true;
    }


    @Override
    public void startJob(double width, double height, int orientation, double marginTop, double marginLeft, double marginBottom, double marginRight) {
        // Resets the per-job counters; the total print quantity defaults to 1 until
        // setTotalQuantityOfPrints changes it.
        isCancelJob = false;
        DataSend.sCancelJob = false;
        mPrintingProcessCancelJobSuccess = false;
        mAllowCancel = false;
        mPrintCopies = 0;
        mCurrentPrintJobQuantity = 0;
        mTotalQuantityOfPrints = 1;
        mOrientation = orientation;

        int marginTopPx = 0;
        //控制边距最少3个毫米
        if (marginTop < MIN_MARGIN_TOP) {
            // A top margin under 3 mm is raised to 3 mm, e.g. 2 mm becomes mm2Pix(3) = 36 px; the
            // other margins are converted unchanged.
            marginTopPx = mm2Pix(MIN_MARGIN_TOP);
        } else {
            marginTopPx = mm2Pix(marginTop);
        }
        mMarginTop = marginTopPx;
        mMarginBottom = mm2Pix(marginBottom);
        mMarginLeft = mm2Pix(marginLeft);
        mMarginRight = mm2Pix(marginRight);
        mWidth = mm2Pix(width);
        mHeight = mm2Pix(height);
    }

    @Override
    public void startPage(Canvas canvas, int pageIndex) {
        // Uses the pixel size set by startJob, so startJob must run first.
        CommonDraw.startPage(canvas, mWidth, mHeight, pageIndex);
    }

    @Override
    public void endPage(int pageIndex) {
        // Replaces the bitmap list's contents with this page's bitmap only.
        mPageBitmap = CommonDraw.endPage(mWidth, mHeight, pageIndex);
        mPrintBitmaps.clear();
        mPrintBitmaps.add(mPageBitmap);
    }

    @Override
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
            // Sent as the copy count by sendPrintTimes; printPage rejects a value of 0 or less.
            this.mTotalQuantityOfPrints = totalQuantityOfPrints;
    }

    @Override
    @Deprecated
    public void commitJob(boolean isPrintFirstPage, int quantity, int orientation, String data, OutputStream os, InputStream is, PrintCallback printCallBack) {
        LogFileUtils.w(TAG, "call deprecated function:commitJob");
    }

    private void commitJobSync(final boolean isPrintFirstPage, final int page, final int orientation, final int marginTop, final int marginLeft, final int marginBottom, final int marginRight, final OutputStream os, final InputStream is, final PrintCallback printCallBack) {
    }


    @Override
    @Deprecated
    public Bitmap getPreview() {
        return null;
    }

    @Override
    protected void sendPageSize(PageData pageData) {
        // Sends dataHeight, the row count after blank rows are removed, not the full page height;
        // a non-zero result is thrown as the error code.
        int result = DataSend.sendPageSize(dataHeight, pageData.pageWidth, outputStream, inputStream, printCallback);
        if (result != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(result);
        }
    }

    @Override
    protected void sendPrintStart() {
        //已取消或者暂停的逻辑暂未做处理
        if (this.printState.get() != 1) {
            // Skipped while printState is 1, so within a running job only the first page sends the
            // start instruction.
            if (DataSend.printStartInstructionSend(this.outputStream, this.inputStream) != 0) {
                throw new JCPrinter.PrinterException(2306);
            }
            LogFileUtils.d("PrintCache", "总开始成功");
        }
    }

    protected void sendPrintTimes(int index, int quantity) {
        // Also skipped while printState is 1; success sets it to 1, which makes the next page skip
        // both start instructions.
        if (this.printState.get() != 1) {
            int status = DataSend.printPageNumberInstructionSend(index, quantity, this.outputStream, this.inputStream, this.printCallback);
            if (status != 0) {
                this.printState.set(4);
                throw new JCPrinter.PrinterException(status);
            } else {
                this.printState.set(1);
            }
        }

    }

    protected void sendPageTimes(final int remain) {
        // Sends how many copies of this page remain, taken from pagePrintTask.remain.
        final int status = DataSend.printTimesInstructionSend(remain, this.outputStream, this.inputStream, this.printCallback);
        if (status != 0) {
            this.printState.set(4);
            throw new JCPrinter.PrinterException(status);
        }
    }

    protected void sendMarginTop(final int marginTop) {
        // Receives dataBlankMarginTop, so the blank rows removed from the image are sent as a top
        // margin.
        final int status = DataSend.printMarginTopInstructionSend(marginTop, this.outputStream, this.inputStream, this.printCallback);
        if (status != 0) {
            this.printState.set(4);
            throw new JCPrinter.PrinterException(status);
        }
    }

    /**
     * 等待一个打印次数完成.
     *
     * @throws IOException
     */
    protected void waitPrintQuantityResponse(int index, int len, boolean needCheck) throws IOException {
        PrintLog.debug(P1PrintTask.class.getSimpleName(), "waitPrintQuantityResponse", "begin");
        // Polls the input stream every 40 ms until bytes arrive; a non-zero len from the caller
        // returns at once.
        while (len == 0) {
            len = inputStream.available();
            index++;
            try {
                // After 500 polls, about 20 seconds, a timeout while printing raises an error; in
                // any other state the loop just stops with no data.
                if (index > 500) {
                    PrintLog.debug(P1PrintTask.class.getSimpleName(), "waitPrintQuantityResponse", "timeout");
                    if (printState.get() == 1) { // 等待超时触发.
                        printState.set(4);
                        throw new JCPrinter.PrinterException(5644);
                    }
                    break;
                }
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // An interrupt sets the error state, restores the thread's interrupt flag and
                // returns without data.
                printState.set(4);
                PrintLog.debug(P1PrintTask.class.getSimpleName(), "waitPrintQuantityResponse", "InterruptedException");
                // 再次在这里处理, 避免因为异常打断sleep()操作.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * 获取打印索引
     */
    private PrintProgress getPrintProgress(byte receive[]) {
        PrintLog.info(TAG, "checkPrintQuantity", "SDK-功能测试-解析页码数据-数据为:" + ByteUtil.toHexLog(receive));
        int quantityIndex = -1;

        // 在数据中查找页码指令.
        int index = getByteIndexOf(receive, Constant.PRINTER_PAGE_INDEX, 0, receive.length);
        if (-1 != index) {
            // The two bytes at offsets 4 and 5 after the page-index marker form a big-endian
            // count, e.g. 0x01 0x02 gives 258; if they lie past the end of the reply the index
            // stays -1.
            if (index + 5 < receive.length) {
                quantityIndex = 256 * ByteUtil.byte2int(receive[index + 4]) + ByteUtil.byte2int(receive[index + 5]);
            }
        }

        PrintLog.info(TAG, "checkPrintQuantity", "SDK-功能测试-解析页码数据-解析完成页码为:" + quantityIndex);
        // The exception field is filled in afterwards by getProgress.
        return new PrintProgress(quantityIndex, new byte[]{});
    }


    @Override
    public void startJob(PrintCallback callback, InputStream inputStream, OutputStream outputStream) {
        // Also clears leftover queued steps and the printed counter so that the first
        // sendPrintTimes of the job starts from 0.
        super.startJob(callback,inputStream,outputStream);
        this.isCancelJob = false;
        stepQueue.clear();
        printedQuantity = 0;
    }

    /**
     * 一次任务结束
     */
    @Override
    protected boolean sendEndJob() {
        try {
            // The queue is cleared once the printer has answered, so no stale step outlives the
            // job; a failed end job is reported as error 5632 with 3 as the second argument.
            int status = DataCheck.checkEndJob(15, outputStream, inputStream, printCallback);
            stepQueue.clear();
            if (status == 0) {
                return true;
            } else if (printCallback != null) {
                printCallback.onError(5632, 3);
            }
        } finally {
            HeartBeatConstant.getInstance().setBeat(true);
        }
        return false;
    }

    @Override
    protected boolean cancelPrint() {
        boolean success = false;
        try {
            // Any exception is swallowed and reported as false, so callers only branch on the
            // result.
            if (DataSend.cancelPrintInstructionSend(outputStream, inputStream) == 0) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    protected void startPrint() {
    }

    @Override
    protected void queryPrinterIdle() {
    }

    @Override
    protected void waitProgress(boolean needResponse) {
        PrintLog.debug(P1PrintTask.class.getSimpleName(), "waitProgress", "begin" + "isContinue:" + needResponse);
        // Without a page task there is nothing to track, e.g. after cancelJob has set it to null.
        if (null == this.pagePrintTask) {
            PrintLog.debug(P1PrintTask.class.getSimpleName(), "waitProgress", "null == pagePrintTask");
            return;
        }

        // A queued wait stops itself once the job is no longer printing, such as after a pause or
        // cancel changed the state.
        if (printState.get() != 1 && needResponse) {
            return;
        }

        // A null result ends the chain of waits because no new wait step is queued.
        PrintProgress progress = getProgress(needResponse);
        if (progress != null && -1 != progress.quantityIndex) {
            // The printer counts copies across the job, so the finished count of earlier pages is
            // subtracted, e.g. index 5 with 3 already finished gives 2 for this page.
            pagePrintTask.setQuantityProgress(progress.quantityIndex - finishedPrintCount);
            HashMap<String,Object> param = new HashMap<>(1);
            // Ribbon use is the trimmed data height in mm, e.g. 236 px gives 19.98… rounded up to
            // 19.99.
            param.put("carbonUsed",pix2mm(dataHeight));
            callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress(), param);
            callRibbonUsed(pix2mm(dataHeight));
            printedQuantity++;

            // The exception check and the next wait apply only while this page still has copies to
            // go.
            if (this.pagePrintTask.isFinish()) {
                this.updateFinishedCount();
            } else if (needResponse) {
                if (progress.exception != 0) {
                    Constant.isExceptionExitPrint = true;
                    printState.set(4);
                    throw new JCPrinter.PrinterException(progress.exception << 8);
                }

                // Re-queues itself instead of looping, so a pause or cancel step added meanwhile
                // runs between two progress reads.
                stepQueue.add(new PrintStep("wait_progress") {
                    @Override
                    public void run() {
                        waitProgress(true);
                    }
                });
            }
        }
    }

    @Override
    protected void sendEndPage() {
        // Any non-zero page-end check result becomes error 5638, regardless of its value.
        int checkResult = DataCheck.checkEndPage(20, outputStream, inputStream, printCallback);
        PrintLog.info(IxlebexPrinterTask.class.getCanonicalName(), "sendEndPage", "receive response");
        if (checkResult != 0) {
            throw new JCPrinter.PrinterException(5638);
        }
    }

    @Override
    protected PageData generatePrintData(byte[] data, int width, int pageHeight, boolean isLimitWidth,boolean isP1) {
        // Passes the fixed point limit and check size of this model.
        return BitmapUtil.generatePageData(data, width, pageHeight, CHECK_FOR_200, getPointLimit(), isLimitWidth,isP1);
    }

    @Override
    protected void printPage() {
        // No printer errors are ignored for this page, and the heartbeat is off while commands are
        // exchanged; the end-job, cancel and pause paths switch it back on.
        DataProcess.setIgnoredErrors(new byte[0]);
        HeartBeatConstant.getInstance().setBeat(false);
        byte[] imgDat = pageData.imgData;
        // Counts blank rows at the head and tail of the image; for example a 400-row page with 50
        // leading and 30 trailing blank rows gives dataHeight 320.
        dataBlankMarginTop = BitmapUtil.getHeadBlankLine(imgDat,pageData.pageWidth);
        dataBlankMarginEnd = BitmapUtil.getTailBlankLine(imgDat,pageData.pageWidth);
        dataHeight = pageData.pageHeight - dataBlankMarginTop - dataBlankMarginEnd;
        PageData tempPageData;
        //判断页面是否是空白页
        if (pageData.pageHeight == dataBlankMarginEnd){
            //如果是空白页，则生成一个最小的打印数据
            List<List<List<Byte>>> lists = new ArrayList<>();
            // A fully blank page has its tail blank count equal to its height; it is replaced by
            // 60 all-zero rows with a 30-row top margin, so the checks below pass and the printer
            // still feeds a page.
            dataHeight = 60;
            List<List<Byte>> blankLineList =  new ArrayList<>();
            //全0代表空白行
            blankLineList.add(BitmapUtil.generateBlankLineData(dataHeight,(byte) 0x00,(byte) 0x00));
            lists.add(blankLineList);
            tempPageData = BitmapUtil.getPageData(lists);
            tempPageData.pageHeight = 60;
            tempPageData.pageWidth = 30;
            dataBlankMarginTop = 30;
        }else {
            PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "重新组装打印数据开始");
            tempPageData = this.generatePrintData(imgDat, pageData.pageWidth, pageData.pageHeight, true,true);
            PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "重新组装打印数据结束");
        }
        try {
            this.wait(10L);
        }catch (Exception e){

        }
        // Rejects inconsistent blank counts or no data rows, then a print quantity of zero or
        // less, before anything is sent.
        if (dataBlankMarginTop > pageData.pageHeight || dataBlankMarginEnd > pageData.pageHeight || dataHeight <= 0) {
            throw new JCPrinter.PrinterException(6145);
        } else if (mTotalQuantityOfPrints <= 0) {
            throw new JCPrinter.PrinterException(24737);
        }else {
            try {
                // A pause that arrived before the first step returns without queueing anything.
                if (printState.get() == 2) {
                    PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "开始任务之前点击了暂停");
                    return;
                }
                // The three steps run in order; pause, cancelJob and waitProgress can add steps to
                // the same queue, and these run in this same loop.
                stepQueue.add(new PrintStep("print_start") {
                    @Override
                    public void run() {
                        PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "print_start Queue :"+printState);
                        sendPrintStart();
                        sendPrintTimes(printedQuantity, mTotalQuantityOfPrints);
                    }
                });

                stepQueue.add(new PrintStep("print_page") {

                    @Override
                    public void run() {
                        PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "sendPageStart Queue :"+printState);
                        sendPageStart();
                        // Order matters: page start, top margin, size, copies, row data and page
                        // end are each confirmed by the printer before the next is sent.
                        sendMarginTop(dataBlankMarginTop);
                        sendPageSize(tempPageData);
                        sendPageTimes(pagePrintTask.remain);
                        sendPrintData(tempPageData);
                        sendEndPage();
                    }
                });
                stepQueue.add(new PrintStep("wait_progress") {
                    @Override
                    public void run() {
                        PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "wait_progress Queue :"+printState);
                        waitProgress(true);
                    }
                });

                // Drains the queue on this thread until it is empty, including steps added while
                // it runs.
                while (!stepQueue.isEmpty()) {
                    PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "printState :"+printState);
                    stepQueue.poll().run();
                }
            } catch (JCPrinter.PrinterException e) {
                // Any command failure stops the page: the state is set to error, the remaining
                // steps are dropped and the exception goes to handleException.
                printState.set(4);
                stepQueue.clear();
                handleException(e);
            }
        }
    }


    class CommitJobThread extends Thread {
        boolean mIsPrintFirstPage;
        int mQuantity;
        int mOrientation;
        OutputStream mOutputStream;
        InputStream mInputStream;
        PrintCallback mPrintCallBack;
        int mMarginTop;
        int mMarginBottom;
        int mMarginLeft;
        int mMarginRight;

        CommitJobThread(boolean isPrintFirstPage, int quantity, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, OutputStream outputStream, InputStream inputStream, PrintCallback printCallBack) {
            mIsPrintFirstPage = isPrintFirstPage;
            mQuantity = quantity;
            mOrientation = orientation;
            mOutputStream = outputStream;
            mInputStream = inputStream;
            mPrintCallBack = printCallBack;
            mMarginTop = marginTop;
            mMarginBottom = marginBottom;
            mMarginLeft = marginLeft;
            mMarginRight = marginRight;
        }

        @Override
        public void run() {
            super.run();
            commitJobSync(mIsPrintFirstPage, mQuantity, mOrientation,mMarginTop,mMarginLeft,mMarginBottom,mMarginRight, mOutputStream, mInputStream, mPrintCallBack);
        }
    }

}
