package com.melbebex.www.jcprintersdk.printer.b21wifi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheckWiFi;
import com.melbebex.www.jcprintersdk.data.DataSendWiFi;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.util.Base64BitmapUtil;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.CommonDraw;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ixlebex printer print job unit,handle the logic of image processing and sending
 */
public class B21WiFiPrintTask extends IxlebexPrinterTask {
    /**
     * Tag
     */
    private static final String TAG = "B21WiFiPrintTask";
    /**
     * Maximum printable label width in points
     */
    private static final int MAX_LABEL_WIDTH = 384;
    /**
     * Used to determine how much data should be printed to check the printer status
     */
    private static final int CHECK_FOR_200 = 200;
    /**
     * Bottom cutting distance
     */
    private static final double BOTTOM_CUTTING_DISTANCE = 1;
    /**
     * Single instance
     */
    private static volatile B21WiFiPrintTask sB21WiFiPrintTask;
    /**
     * Width of label paper
     */
    private int mWidth = 0;
    /**
     * Height of label paper
     */
    private int mHeight = 0;
    /**
     * Direction
     */
    private int mOrientation;
    /**
     * Left margin for all PDF page drawings
     */
    int mMarginLeft;
    /**
     * Top margin of all drawings on the PDF page
     */
    int mMarginTop;
    /**
     * Margin on the right side of all drawings on the PDF page
     */
    int mMarginRight;
    /**
     * The lower margin of all drawing objects on the PDF page
     */
    int mMarginBottom;
    /**
     * The total number of copies, accumulated from the quantities passed to commitJob
     */
    private int mPrintCopies;
    /**
     * Number of copies of the current commitJob
     */
    private int mCurrentPrintJobQuantity;
    /**
     * Whether the print job has ended
     */
    private volatile boolean isEndJob;
    /**
     * Whether the print job has been cancelled
     */
    private volatile boolean isCancelJob;
    /**
     * Number of labels printed in the current commitJob
     */
    private int mStartPrintQuantity;
    /**
     * Total number of prints
     */
    private int mTotalQuantityOfPrints;
    /**
     * Current page bitmap
     */
    private Bitmap mPageBitmap;
    /**
     * List of page bitmaps to print
     */
    private List<Bitmap> mPrintBitmaps = new ArrayList<>();
    /**
     * Judge whether printing process is completed
     */
    private volatile boolean mPrintingProcessCancelJobSuccess = true;
    /**
     * Allow cancel jobs to take effect
     */
    private volatile boolean mAllowCancel = true;
    /**
     * CommitJobThread
     */
    private CommitJobThread mCommitJobThread;

    protected B21WiFiPrintTask() {
    }

    /**
     * getInstance
     *
     * @return B21WiFiPrintTask
     */
    public static B21WiFiPrintTask getInstance() {
        // A lazily created singleton, so all callers share one job state, including margins, pages
        // and cancel flags.
        if (sB21WiFiPrintTask == null) {
            synchronized (B21WiFiPrintTask.class) {
                if (sB21WiFiPrintTask == null) {
                    sB21WiFiPrintTask = new B21WiFiPrintTask();
                }
            }
        }
        return sB21WiFiPrintTask;
    }

    /**
     * Get the processed drawing data
     *
     * @param origin Original bitmap
     * @return Drawing data
     */
    private byte[] getTrimmingData(int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap origin) {
        return getTrimmingData(orientation, marginTop, marginLeft, marginBottom, marginRight, origin, false);
    }

    /**
     * Set the margin, etc
     *
     * @param width         Label paper width
     * @param height        Label paper height
     * @param orientation   Direction
     * @param marginTop     Top margin
     * @param marginLeft    Left margin
     * @param marginBottom  Lower margin
     * @param marginRight   Right margin
     */
    @Override
    public void startJob(double width, double height, int orientation, double marginTop, double marginLeft, double marginBottom, double marginRight) {
        // Resets the cancel state left by an earlier job in both this task and DataSendWiFi.
        // Otherwise commitJob would return at once.
        isCancelJob = false;
        DataSendWiFi.sCancelJob = false;
        mPrintingProcessCancelJobSuccess = false;
        mAllowCancel = false;
        mPrintCopies = 0;
        mCurrentPrintJobQuantity = 0;
        // Defaults to a single print until setTotalQuantityOfPrints is called.
        mTotalQuantityOfPrints = 1;
        mOrientation = orientation;
        mMarginTop = mm2Pix(marginTop);
        mMarginBottom = mm2Pix(marginBottom);
        mMarginLeft = mm2Pix(marginLeft);
        mMarginRight = mm2Pix(marginRight);
        mWidth = mm2Pix(width);
        mHeight = mm2Pix(height);
    }

    @Override
    protected int[] getImageCropData(int cuttingType, int orientation, double width, double height) {
        int trimming = BitmapFileUtils.getTrimming(orientation, (int) width, (int) height, BitmapFileUtils.CUTTING_POSITION_RIGHT,
                getPointLimit());
        // Cutting type 2 reserves BOTTOM_CUTTING_DISTANCE at the bottom, in the third slot of the
        // crop array. The last slot is the right-side trimming, limited by getPointLimit.
        if (cuttingType == 2) {
            return new int[]{0, 0, mm2Pix(getBottomCuttingDistance(cuttingType)), trimming};
        }
        return new int[]{0, 0, 0, trimming};
    }

    /**
     * getBottomCuttingDistance
     *
     * @param cuttingType 切纸类型
     * @return 底部切纸高度
     */
    protected double getBottomCuttingDistance(int cuttingType) {
        if (cuttingType == 2) {
            return BOTTOM_CUTTING_DISTANCE;
        } else {
            return 0;
        }
    }

    @Override
    protected float getPrinterMultiple() {
        return 8;
    }

    @Override
    public void startJob(PrintCallback printerQueryCb) {

    }

    /**
     * The function that handles the printing logic is used by multithreading to solve the blocking problem
     */
    class CommitJobThread extends Thread {
        int mOrientation;
        int mLabelsToPrint;
        boolean mIsPrintFirstPage;
        OutputStream mOutputStream;
        InputStream mInputStream;
        PrintCallback mPrintCallBack;
        int mMarginTop;
        int mMarginBottom;
        int mMarginLeft;
        int mMarginRight;

        /**
         * Function that handles printing logic
         *
         * @param isPrintFirstPage Whether the printed page is the first
         * @param labelsToPrint    Number of prints
         * @param orientation      Orientation
         * @param marginTop        Top margin
         * @param marginLeft       Left margin
         * @param marginBottom     Lower margin
         * @param marginRight      Right margin
         * @param outputStream     The output stream
         * @param inputStream      inputStream
         * @param printCallback    Print callback
         */
        CommitJobThread(boolean isPrintFirstPage, int labelsToPrint, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, OutputStream outputStream,
                        InputStream inputStream, PrintCallback printCallback) {
            this.mIsPrintFirstPage = isPrintFirstPage;
            this.mLabelsToPrint = labelsToPrint;
            this.mOrientation = orientation;
            this.mOutputStream = outputStream;
            this.mInputStream = inputStream;
            this.mPrintCallBack = printCallback;
            this.mMarginTop = marginTop;
            this.mMarginBottom = marginBottom;
            this.mMarginLeft = marginLeft;
            this.mMarginRight = marginRight;
        }

        @Override
        public void run() {
            // commitJobSync runs on this thread so that commitJob returns without waiting for the
            // printer.
            super.run();
            commitJobSync(mIsPrintFirstPage, mLabelsToPrint, mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mOutputStream, mInputStream, mPrintCallBack);
        }
    }

    @Override
    public void startPage(Canvas canvas, int orientation) {
        CommonDraw.startPage(canvas, mWidth, mHeight, orientation);
    }

    /**
     * A page has been drawn
     */
    @Override
    public void endPage(int orientation) {
        mPageBitmap = CommonDraw.endPage(mWidth, mHeight, orientation);
        // Only the most recently ended page is kept, so a commit always prints the last drawn
        // page.
        mPrintBitmaps.clear();
        mPrintBitmaps.add(mPageBitmap);
    }

    /**
     * sTotalQuantityOfPrints Sets the total number of prints
     *
     * @param totalQuantityOfPrints 总的打印次数
     */
    @Override
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
        mTotalQuantityOfPrints = totalQuantityOfPrints;
    }

    /**
     * The print method is drawn and printed
     *
     * @param isPrintFirstPage Whether the printed page is the first
     * @param labelsToPrint    Number of prints
     * @param orientation      Orientation
     * @param validLabel       Valid label
     * @param outputStream     The output stream
     * @param inputStream      inputStream
     * @param printCallback    Print callback
     */
    @Override
    public void commitJob(boolean isPrintFirstPage, int labelsToPrint, int orientation, String validLabel, OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        // A commit made after a cancel starts no thread. It only marks the cancel as complete, so
        // a waiting cancelJob can finish.
        if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                return;
            }
        // These are cleared before the worker starts. A cancelJob issued during the transfer then
        // waits until the worker reaches a stopping point.
        mAllowCancel = false;
        mPrintingProcessCancelJobSuccess = false;
        // The margins are captured when the thread is created. A later startJob does not change a
        // commit that is already running.
        mCommitJobThread = new CommitJobThread(isPrintFirstPage, labelsToPrint, orientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, outputStream, inputStream, printCallback);
        mCommitJobThread.start();
    }

    /**
     * The function that handles the printing logic is used by multithreading to solve the blocking problem
     *
     * @param isPrintFirstPage Whether the printed page is the first
     * @param labelsToPrint    Number of prints
     * @param orientation      Orientation
     * @param marginTop        Top margin
     * @param marginLeft       Left margin
     * @param marginBottom     Lower margin
     * @param marginRight      Right margin
     * @param outputStream     The output stream
     * @param inputStream      inputStream
     * @param printCallback    Print callback
     */
    private void commitJobSync(boolean isPrintFirstPage, int labelsToPrint, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight,
                               OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        mStartPrintQuantity = 0;
        // Accumulates until the next startJob, which is the only place it is reset. The progress
        // numbers depend on this running total.
        mPrintCopies += labelsToPrint;
        mCurrentPrintJobQuantity = labelsToPrint;
        boolean marginError = CommonDraw.marginError(orientation, marginTop, marginLeft, marginBottom, marginRight, mWidth, mHeight);
        if (marginError) {
            isEndJob = true;
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        } else {
            // The heartbeat is paused while the job talks to the printer. The exit paths below
            // turn it back on.
            HeartBeatConstant.getInstance().setBeat(false);
            //Generate the first page, get the correct printer status, and then issue a print instruction
            if (isPrintFirstPage) {
                // The print-start instruction is sent only for the first page of a job. Later
                // commits go straight to the page data.
                int printStartInstructionSendResult = DataSendWiFi.printStartInstructionSend(outputStream, inputStream, printCallback);
                if (isCancelJob) {
                    // Cancel the print job
                    mAllowCancel = true;
                    mPrintingProcessCancelJobSuccess = true;
                    // Enable heartbeat
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                }
                if (printStartInstructionSendResult == -4) {
                    isEndJob = true;
                    // Print job terminated -- determine a successful cancellation
                    mAllowCancel = true;
                    mPrintingProcessCancelJobSuccess = true;
                    // Enable heartbeat
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                }
                // System exception exit print
                if (printStartInstructionSendResult == -3) {
                    mAllowCancel = true;
                    isEndJob = true;
                    mPrintingProcessCancelJobSuccess = true;
                    //Set the reason for exiting the print mission
                    Constant.isExceptionExitPrint = true;
                    // Enable heartbeat
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                }
                if (printStartInstructionSendResult == -2) {
                    mAllowCancel = true;
                    mPrintingProcessCancelJobSuccess = true;
                    isEndJob = true;
                    // Enable heartbeat
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                }
                if (printStartInstructionSendResult == -1) {
                    mAllowCancel = true;
                    mPrintingProcessCancelJobSuccess = true;
                    // Unlike -2, -3 and -4, this result leaves isEndJob false. A following
                    // cancelJob will therefore still run endJob.
                    isEndJob = false;
                    // Enable heartbeat
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                }
                isEndJob = false;
                // 加载第一页的packetData
                int bitmapSize = mPrintBitmaps.size();
                if (bitmapSize != 0) {
                    generateAndSendPageData(labelsToPrint, orientation, marginTop, marginLeft, marginBottom, marginRight, outputStream, inputStream,
                            printCallback, bitmapSize);
                } else {
                    mAllowCancel = true;
                    mPrintingProcessCancelJobSuccess = true;
                    // 启用心跳
                    HeartBeatConstant.getInstance().setBeat(true);
                }
            }
            //Interrupt or terminate
            else if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                // Enable heartbeat
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            } else {
                int bitmapSize = mPrintBitmaps.size();
                if (bitmapSize != 0) {
                     generateAndSendPageData(labelsToPrint, orientation, marginTop, marginLeft, marginBottom, marginRight, outputStream, inputStream, printCallback, bitmapSize);
                } else {
                    mAllowCancel = true;
                    mPrintingProcessCancelJobSuccess = true;
                    // Enable heartbeat
                    HeartBeatConstant.getInstance().setBeat(true);
                }
            }
        }
    }

    /**
     * 生成和打印数据
     * @param labelsToPrint    Number of prints
     * @param orientation      Orientation
     * @param marginTop        Top margin
     * @param marginLeft       Left margin
     * @param marginBottom     Lower margin
     * @param marginRight      Right margin
     * @param outputStream     The output stream
     * @param inputStream      inputStream
     * @param printCallback    Print callback
     * @param bitmapSize       图片数量
     */
    private void generateAndSendPageData(int labelsToPrint, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight,
                                                OutputStream outputStream, InputStream inputStream, PrintCallback printCallback, int bitmapSize) {
        // 判断横竖向选择相应方法
        if (orientation == 90 || orientation == 270) {
            for (int j = 0; j < bitmapSize; j++) {
                List<List<List<Byte>>> packetData;
                // Get the bitmap of the current screen curPrintBitmap
                Bitmap curPrintBitmap = mPrintBitmaps.get(j);
                long start = System.currentTimeMillis();
                packetData = generatePageData(orientation, marginTop, marginLeft, marginBottom, marginRight, curPrintBitmap);
                LogFileUtils.e(TAG, "SDK-功能测试-图片处理-开始时间:" + start + "\n" + "DK-功能测试-图片处理结束-时间:" + start + "\n" + "DK-功能测试-图片处理-总时间:" + (System.currentTimeMillis() - start));
                boolean isSendSuccess = false;
                // isCancel variable Whether to cancel printing or not
                boolean isCancel = false;
                for (int i = 0; i < labelsToPrint; i++) {
                    // 默认width和height的并非实际对应的width和height（旋转后的宽高，和原来的刚好对调）
                    isSendSuccess = sentPageData(mWidth, packetData, outputStream, inputStream, printCallback);
                    // 依次增加打印成功的张数
                    if (isSendSuccess && printCallback != null) {
                        // Reported progress counts across all commitJob calls since startJob. For
                        // example, after a commit of 3 and then a commit of 2, mPrintCopies is 5
                        // and mCurrentPrintJobQuantity is 2, so the second run reports 4 and then
                        // 5.
                        printCallback.onPrintProgress(++mStartPrintQuantity + (mPrintCopies - mCurrentPrintJobQuantity));
                    }
                    if (isCancelJob || !isSendSuccess) {
                        isCancel = true;
                        break;
                    }
                }
                // 置位已完全停止
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                // A cancel or a failed send also skips any remaining bitmaps. A page is reported
                // complete only if its last copy was sent successfully.
                if (isCancel) {
                    return;
                } else if (isSendSuccess && printCallback != null) {
                    printCallback.onPrintPageCompleted(0);
                    // Print completed. You can receive exceptional messages
                    DataCheckWiFi.sAllowReportException = true;
                }
            }
        } else {
            for (int j = 0; j < bitmapSize; j++) {
                List<List<List<Byte>>> packetData;
                // Get the bitmap of the current screen curPrintBitmap
                Bitmap curPrintBitmap = mPrintBitmaps.get(j);
                long start = System.currentTimeMillis();
                // 获取数据
                packetData = generatePageData(orientation, marginTop, marginLeft, marginBottom, marginRight, curPrintBitmap);
                LogFileUtils.e(TAG, "SDK-功能测试-图片处理-开始时间:" + start + "\n" + "DK-功能测试-图片处理结束-时间:" + start + "\n" + "DK-功能测试-图片处理-总时间:" + (System.currentTimeMillis() - start));
                boolean isSendSuccess = false;
                // isCancel variable Whether to cancel printing or not
                boolean isCancel = false;
                for (int i = 0; i < labelsToPrint; i++) {
                    // Without rotation the row count sent as the page height is the label height.
                    isSendSuccess = sentPageData(mHeight, packetData, outputStream, inputStream, printCallback);
                    // 依次增加打印成功的张数
                    if (isSendSuccess && printCallback != null) {
                        printCallback.onPrintProgress(++mStartPrintQuantity + (mPrintCopies - mCurrentPrintJobQuantity));
                    }
                    if (isCancelJob || !isSendSuccess) {
                        isCancel = true;
                        break;
                    }
                }
                // 置位已完全停止
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                if (isCancel) {
                    return;
                } else if (isSendSuccess && printCallback != null) {
                    printCallback.onPrintPageCompleted(0);
                    // 打印完成，可以使用异常
                    DataCheckWiFi.sAllowReportException = true;
                }
            }
        }
    }

    /**
     * Generate page packet data
     *
     * @param orientation   方向
     * @param marginTop     上边距
     * @param marginLeft    左边距
     * @param marginBottom  下边距
     * @param marginRight   右边距
     * @param curPrintBitmap 当前打印的图片的bitmap
     * @return Packet data of the page
     */
    private List<List<List<Byte>>> generatePageData(int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap curPrintBitmap) {
        if (orientation == 90 || orientation == 270) {
            byte[] pointData = getTrimmingData(orientation, marginTop, marginLeft, marginBottom, marginRight, curPrintBitmap);
            // 获取每一行的字节数
            int byteRowDataNum = 48;
            // With 90 or 270 the drawing is rotated, so the label height runs across the print
            // head and sets the row width. mWidth then becomes the number of rows.
            if (mHeight <= 384) {
                // Bytes per row are rounded up, and the division keeps one decimal place. For
                // example, mHeight 100 gives 1000/8 = 125, then 12.5, which rounds up to 13 bytes.
                // mHeight 384 gives exactly 48. Heights above 384 keep the default of 48 bytes,
                // which is 384 dots, the same value as getPointLimit.
                byteRowDataNum = (int) Math.ceil(mHeight * 10 / 8 / 10.0F);
            }
            return B21WiFiBitmapUtil.getPacketData(pointData, byteRowDataNum, mWidth);
        } else {
            byte[] pointData = getTrimmingData(orientation, marginTop, marginLeft, marginBottom, marginRight, curPrintBitmap);
            // 获取每一行的字节数
            int byteRowDataNum = 48;
            if (mWidth <= 384) {
                // 单位为字节 （换算：1个字节是8位，，一位是一个点）
                byteRowDataNum = (int) Math.ceil(mWidth * 10 / 8 / 10.0F);
            }
            return B21WiFiBitmapUtil.getPacketData(pointData, byteRowDataNum, mHeight);
        }
    }

    /**
     * Cancel printing
     *
     * @param outputStream  Output stream
     * @param inputStream   Input stream
     * @param printCallback Callback function
     * @return Whether the print process is complete
     */
    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        //If the operation cancels the print job and the print job is not canceled
        if (!isCancelJob && !DataSendWiFi.sCancelJob) {
            //Turn on the cancel print job
            isCancelJob = true;
            // The flag is set both here and in DataSendWiFi, so a transfer that is already in
            // progress there can see the cancel as well.
            DataSendWiFi.sCancelJob = true;
            // Loop waiting for the print job to complete if it exists. The existing time is 3s
            for (int i = 0; i < 300; i++) {
                try {
                    // The 10 ms sleep happens only while the worker has not yet allowed
                    // cancelling. 300 rounds give about 3 s in total. Once mAllowCancel is true,
                    // the remaining rounds run without sleeping.
                    if (!mAllowCancel) {
                        Thread.sleep(10);
                    }
                    //  If the print job is complete
                    if (mPrintingProcessCancelJobSuccess) {
                        // isEndJob is already true when an error path or an earlier endJob
                        // finished the job, so no end-job exchange is sent again. Otherwise the
                        // cancel completes through endJob.
                        if (isEndJob) {
                            // Enable heartbeat
                            HeartBeatConstant.getInstance().setBeat(true);
                            return true;
                        } else {
                            LogFileUtils.e(TAG, "SDK-功能测试-进入退出打印cancel方法-退出成功");
                            return endJob(outputStream, inputStream, printCallback);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        } else {
            // If the print job has been canceled, cancel the print job
            return true;
        }
    }

    /**
     * sentPageData 发送一页打印的数据
     *
     * @param width         图片真实高度
     * @param packageData   packageData 数据
     * @param outputStream  输出流
     * @param inputStream   输入流
     * @param printCallback printCallback 打印设置的回调
     * @return boolean true ：发送成功；  false：发送失败
     */
    private boolean sentPageData(int width, List<List<List<Byte>>> packageData, OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        int pageStartResult = DataSendWiFi.printPageStartInstructionSend(outputStream, inputStream, printCallback);
        // -3 marks the exit as an exception through Constant.isExceptionExitPrint. The caller only
        // receives false.
        if (pageStartResult == -3) {
            //Set the reason for exiting the print mission
            Constant.isExceptionExitPrint = true;
            return false;
        }
        if (pageStartResult == -1) {
            // When the failure follows a cancel, the cancel is also marked complete. The heartbeat
            // is restored in both cases.
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                // Enable heartbeat
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            } else {
                // Enable heartbeat
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            }
        }
        int pageHeightInstructionResult = DataSendWiFi.printPageHeightInstructionSend(width, outputStream, inputStream, printCallback);
        if (pageHeightInstructionResult == -3) {
            Constant.isExceptionExitPrint = true;
            return false;
        }
        if (pageHeightInstructionResult == -1) {
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                // Enable heartbeat
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            } else {
                // Enable heartbeat
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            }
        }
        // 判断数据长度是否为200点的整数倍
        boolean length200PointsOrFewer = false;
        // The page is sent in packets of 200 rows, so this is a ceiling division. For example, 450
        // rows gives 3 packets (200, 200, 50), and 400 rows gives 2 full packets with the flag
        // set.
        int height = width;
        if (height % 200 == 0) {
            length200PointsOrFewer = true;
        }
        // 需要发送的数据包数（每包200行）
        int printPictureDataRowsNum;
        if (length200PointsOrFewer) {
            printPictureDataRowsNum = height / CHECK_FOR_200;
        } else {
            printPictureDataRowsNum = height / CHECK_FOR_200 + 1;
        }
        try {
            //只有一包数据时，直接发送出去，检查打印状态处理
            if (printPictureDataRowsNum == 1) {
                sendData(packageData.get(0), outputStream);
                LogFileUtils.e(TAG, "SDK-B21-发送完200行数据");
                // A packet of exactly 200 rows gets a printCheckData200 exchange before the final
                // status query. A shorter single packet goes straight to the status query.
                if (length200PointsOrFewer) {
                    boolean checkDataOk = DataCheckWiFi.printCheckData200(outputStream, inputStream, printCallback, 1,isCancelJob);
                    // 检测是否发送失败/打印机处于某种状态，如果发送失败，终止打印；打印机状态处于某种状态，那么会有回调反应
                    if (checkDataOk) {
                        boolean getPrinterStatusSuccess = DataCheckWiFi.checkResponseData(15, 1, outputStream, inputStream, printCallback, isCancelJob);
                        // 此时得到正确的状态
                        if (getPrinterStatusSuccess) {
                            return true;
                        } else if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                            return false;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    // 最终还是要获取空闲的状态才能终止掉这一页的打印
                    boolean getPrinterStatusSuccess = DataCheckWiFi.checkResponseData(15, 1, outputStream, inputStream, printCallback, isCancelJob);
                    // 此时得到正确的状态
                    if (getPrinterStatusSuccess) {
                        return true;
                    } else if (isCancelJob) {
                        mAllowCancel = true;
                        mPrintingProcessCancelJobSuccess = true;
                        return false;
                    } else {
                        return false;
                    }
                }
            } else {
                // i is the 0-based index into packageData and j is the 1-based packet number
                // passed to printCheckData200. The last packet is left out here because its check
                // depends on whether it is full.
                for (int i = 0, j = 1; i < printPictureDataRowsNum - 1; i++, j++) {
                    // 发送给打印机数据
                    sendData(packageData.get(i), outputStream);
                    LogFileUtils.e(TAG, "SDK-B21-发送完第" + (i) + "包200行数据");
                    // 发送完200点的数据之后，就检查打印状态
                    boolean checkDataOk = DataCheckWiFi.printCheckData200(outputStream, inputStream, printCallback, j, isCancelJob);
                    if (!checkDataOk) {
                        if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                            return false;
                        } else {
                            return false;
                        }
                    }
                }
                // 处理最后一包数据
                sendData(packageData.get(printPictureDataRowsNum - 1), outputStream);
                LogFileUtils.e(TAG, "SDK-B21-发送完最后包-200行数据");
                // The last packet is checked like the others only when the height is a multiple of
                // 200. A partial last packet goes straight to the status query.
                if (length200PointsOrFewer) {
                    boolean checkDataOk = DataCheckWiFi.printCheckData200(outputStream, inputStream, printCallback, printPictureDataRowsNum,isCancelJob);
                    if (checkDataOk) {
                        boolean getPrinterStatusSuccess = DataCheckWiFi.checkResponseData(15, 1, outputStream, inputStream, printCallback, isCancelJob);
                        // 此时得到正确的状态
                        if (getPrinterStatusSuccess) {
                            return true;
                        } else if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                            return false;
                        } else {
                            return false;
                        }
                    } else {
                        if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                            return false;
                        } else {
                            return false;
                        }
                    }
                } else {
                    // 获取打印状态
                    boolean getPrinterStatusSuccess = DataCheckWiFi.checkResponseData(15, 1, outputStream, inputStream, printCallback,isCancelJob);
                    // 此时得到正确的状态
                    if (getPrinterStatusSuccess) {
                        return true;
                    } else if (isCancelJob) {
                        mAllowCancel = true;
                        mPrintingProcessCancelJobSuccess = true;
                        return false;
                    } else {
                        return false;
                    }
                }
            }
        } catch (IOException e) {
            // After a cancel, the I/O error counts as the end of the cancelled job. Otherwise the
            // heartbeat is restored only when a callback was supplied.
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                return false;
            } else {
                if (printCallback != null) {
                    LogFileUtils.e(TAG,"SDK-功能测试-打印发送数据io异常-打印机断开连接");
                    HeartBeatConstant.getInstance().setBeat(true);
                }
            }
            return false;
        }
    }

    /**
     * 发送打印机的数据  不带任何标头尾的简单的byte类型
     *
     * @param sendData     待发送的数据
     * @param outputStream 接口
     */
    private void sendData(List<List<Byte>> sendData, OutputStream outputStream) throws IOException {
        try {
            byte[] p;
            for (int i = 0, length = sendData.size(); i < length; i++) {
                // The boxed Byte lists are copied into a primitive array because
                // OutputStream.write takes byte[]. Each inner list goes out as one write.
                p = new byte[sendData.get(i).size()];
                for (int index = 0, indexLength = sendData.get(i).size(); index < indexLength; index++) {
                    p[index] = sendData.get(i).get(index);
                }
                outputStream.write(p);
                // A 1 ms pause follows each write. An interrupt ends the loop early and is not
                // passed on to the caller.
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印任务结束--此次发送数据已经全部结束了，需要告知下位机数据是否发送完成，如果完成，下位机就可以开始打印了。
     *
     * @param outputStream  输出流
     * @param inputStream   输入流
     * @param printCallback 回调
     * @return boolean true 发送成功  ：false 发送数据出现异常  数据没有发送成功
     */
    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        // The job counts as ended only when the printer answers the end-job exchange. isEndJob
        // then stops a later cancel from repeating it.
        if (DataCheckWiFi.checkResponseData(15, 2, outputStream, inputStream, printCallback, isCancelJob)){
            isEndJob = true;
            LogFileUtils.e(TAG,"SDK-功能测试-进入endJob方法-是否结束成功：true");
            return isEndJob;
        } else {
            //If cancelJob is not executed, the print job status is restored to the initial state
            isCancelJob = false;
            DataSendWiFi.sCancelJob = false;
            LogFileUtils.e(TAG,"SDK-功能测试-进入打印endJob方法-是否结束成功：false");
            return false;
        }
    }


    @Override
    public void drawText(Canvas canvas, String data, double x, double y, double width, double height, double fontSize, double lineSpace, float fontHeight, byte fontFamily, int bold, int underline, boolean italic, String direction) {
        // Every drawing call takes millimetres and converts them with mm2Pix before delegating to
        // CommonDraw.
        CommonDraw.drawText(canvas, data, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), mm2Pix(fontSize), mm2Pix(lineSpace), fontHeight, fontFamily, bold, underline, italic, direction);
    }

    @Override
    public void drawText(Canvas canvas, String data, double x, double y, double width, double height, double fontSize, double lineSpace, float fontHeight, byte fontFamily, int bold, int underline, boolean italic, Typeface fontPath) {
        CommonDraw.drawText(canvas, data, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), mm2Pix(fontSize), mm2Pix(lineSpace), fontHeight, fontFamily, bold, underline, italic, fontPath);
    }

    @Override
    public void drawBarCode(Canvas canvas, String data, int featureId, double x, double y, double width, double height, double barWidth, double barHeight, int lineWidth, int align) {
        // Barcodes also receive the label size in pixels.
        CommonDraw.drawBarCode(canvas, data, featureId, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), mm2Pix(barWidth), mm2Pix(barHeight), lineWidth, align, mWidth, mHeight);
    }

    @Override
    public void drawQrCode(Canvas canvas, String data, double x, double y, double size, int level) {
        CommonDraw.drawQrCode(canvas, data, mm2Pix(x), mm2Pix(y), mm2Pix(size), level);
    }

    @Override
    public void drawBitmap(Canvas canvas, Bitmap bitmap, double x, double y, double width, double height, int hAlignmentMode) {
        CommonDraw.drawBitmap(canvas, bitmap, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), hAlignmentMode);
    }

    @Override
    public void drawLine(Canvas canvas, double startX, double startY, double stopX, double stopY, double size, int color) {
        CommonDraw.drawLine(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(stopX), mm2Pix(stopY), mm2Pix(size), color);
    }

    @Override
    public void drawLine(Canvas canvas, double startX, double startY, double middleX, double middleY, double stopX, double stopY, double size, int color) {
        CommonDraw.drawLine(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(middleX), mm2Pix(middleY), mm2Pix(stopX), mm2Pix(stopY), mm2Pix(size), color);
    }

    @Override
    public void drawRectangle(Canvas canvas, double startX, double startY, double endX, double endY, double size, int solid, int color) {
        CommonDraw.drawRectangle(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(endX), mm2Pix(endY), mm2Pix(size), solid, color);
    }

    @Override
    public void drawRectangle(Canvas canvas, double startX, double startY, double endX, double endY, double rx, double ry, double size, int solid, int color) {
        CommonDraw.drawRectangle(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(endX), mm2Pix(endY), mm2Pix(rx), mm2Pix(ry), mm2Pix(size), solid, color);
    }

    @Override
    public void drawRoundRect(Canvas canvas, double startX, double startY, double endX, double endY, double rx, double ry, int solid, int color) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(endX), mm2Pix(endY),
                mm2Pix(rx), mm2Pix(ry), solid, color);
    }

    @Override
    public void drawRoundRect(Canvas canvas, double startX, double startY, double endX, double endY, double rx, double ry, double size, double radius, int solid, int color) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(endX), mm2Pix(endY),
                mm2Pix(rx), mm2Pix(ry), mm2Pix(size), mm2Pix(radius), solid, color);
    }

    @Override
    public void drawCircle(Canvas canvas, double centerX, double centerY, double endX, double endY, int color) {
        CommonDraw.drawCircle(canvas, mm2Pix(centerX), mm2Pix(centerY), mm2Pix(endX), mm2Pix(endY), color);
    }

    @Override
    public void drawCircle(Canvas canvas, double centerX, double centerY, double endX, double endY, double size, double radius, int color) {
        CommonDraw.drawCircle(canvas, mm2Pix(centerX), mm2Pix(centerY), mm2Pix(endX), mm2Pix(endY), mm2Pix(size), mm2Pix(radius), color);
    }

    @Override
    public void drawOval(Canvas canvas, double startX, double startY, double endX, double endY, double size, int solid, int color) {
        CommonDraw.drawOval(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(endX), mm2Pix(endY), mm2Pix(size), solid, color);
    }

    @Override
    public void drawOval(Canvas canvas, double startX, double startY, double endX, double endY, double rx, double ry, double size, int solid, int color) {
        CommonDraw.drawOval(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(endX), mm2Pix(endY), mm2Pix(rx), mm2Pix(ry), mm2Pix(size), solid, color);
    }

    @Override
    public Bitmap getPreview() {
        byte[] data = getTrimmingData(mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mPageBitmap, true);
        if (data == null) {
            return null;
        }
        return Base64BitmapUtil.base64ToBitmap(new String(data));
    }
    /**
     * calculateCrop 获取需要在水平方向剪切的距离
     *
     * @param orientation 走纸方向
     * @return int 水平方向剪切的总距离 px [0,max]
     */
    private int calculateCrop(int orientation) {
        if (orientation == 90 || orientation == 270) {
            // The width beyond 384 dots is cropped. For example, 400 gives 16 and 300 gives 0. The
            // rotated case measures across mHeight.
            return Math.max(0, mHeight - MAX_LABEL_WIDTH);
        } else {
            return Math.max(0, mWidth - MAX_LABEL_WIDTH);
        }
    }

    private byte[] getTrimmingData(int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap origin, boolean isPreview) {
        return null;
    }

    @Override
    protected void sendPrintData(PageData pageData) {
        int pageHeight = pageData.pageHeight;
        int pageSent = 1;
        // send all data
        for (PageData.BlockData block : pageData.blocks) {
            for (PageData.LineData lineData : block.lines) {
                sendLineData(lineData);
                SystemClock.sleep(1);
            }
            // A trailing block shorter than BLOCK_LINE_COUNT gets no printCheckData200 exchange.
            // pageSent numbers the checked blocks from 1.
            if (pageHeight >= BLOCK_LINE_COUNT) {
                boolean r = DataCheckWiFi.printCheckData200(outputStream, inputStream, printCallback, pageSent++,isCancelJob);
                pageHeight -= BLOCK_LINE_COUNT;
                if (!r) {
                    // A failed block check aborts the page with error code 1539.
                    throw new JCPrinter.PrinterException(1539);
                }
            }
        }
    }
    @Override
    protected void sendLineData(PageData.LineData lineData) {
        //写数据至流
        LogFileUtils.d(TAG, "line " + lineData.lineNumber + ":" + ByteUtil.toHexLog(lineData.data));
        byte[] data = new byte[512];
        Arrays.fill(data, (byte) 0);
        try {
            // Only lineData.data is written to the stream. A write error is logged and not
            // rethrown, so sending continues with the next line.
            outputStream.write(lineData.data);
            SystemClock.sleep(1);
            Arrays.fill(data, (byte) 0);
        } catch (IOException e) {
            LogFileUtils.w(TAG, "exception in LineData " + e.getMessage());
        }
    }
    @Override
    protected void sendPrintStart() {
        int result = DataSendWiFi.printStartInstructionSend(outputStream, inputStream, printCallback);
        // Any nonzero result becomes the exception code. Print state is set to 1 only after the
        // start instruction is accepted.
        if (result != 0) {
            throw new JCPrinter.PrinterException(result);
        }
        printState.set(1);
    }

    @Override
    protected void sendPageStart() {
        int result = DataSendWiFi.printPageStartInstructionSend(outputStream, inputStream, printCallback);
        if (result != 0) {
            throw new JCPrinter.PrinterException(result);
        }
    }

    @Override
    protected void sendPageSize(PageData pageData) {
        int result = DataSendWiFi.printPageHeightInstructionSend(pageData.pageHeight, outputStream, inputStream, printCallback);
        if (result != 0) {
            throw new JCPrinter.PrinterException(result);
        }
    }

    @Override
    protected void sendEndPage() {
        int result = DataCheckWiFi.checkEndPage(15, outputStream, inputStream, printCallback);
        if (result != 0) {
            throw new JCPrinter.PrinterException(result);
        }
    }

    @Override
    protected boolean sendEndJob() {
        int result = DataCheckWiFi.checkEndJob(15, outputStream, inputStream, printCallback);
        if (result != 0) {
            throw new JCPrinter.PrinterException(result);
        }
        return true;
    }

    @Override
    protected void queryPrinterIdle() {
        if (!DataSendWiFi.getPrinterQueryIsFree(outputStream, inputStream)) {
            // A printer that does not report idle raises error code 22.
            throw new JCPrinter.PrinterException(22);
        }
    }

    @Override
    protected int getPointLimit() {
        return 384;
    }
}
