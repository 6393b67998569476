package com.melbebex.www.jcprintersdk.printer.fust;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrintTask;
import com.melbebex.www.jcprintersdk.util.Base64BitmapUtil;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.CommonDraw;
import com.jingchen.jcimagesdk.JcImageSdkApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Print task for this model. Drawing calls take millimetres and convert them with mm2Pix before
 * passing them to CommonDraw. Page width beyond getPointLimit() is cut off equally on both sides.
 */
public class FustPrintTask extends D11PrintTask {

    private static final String TAG = "D11PrintTask";

    protected static volatile FustPrintTask sSMTPrintTask;

    private int mMarginBottom;
    private int mMarginLeft;
    private int mMarginRight;
    private int mMarginTop;
    private int mOrientation;
    private Bitmap mPageBitmap;
    private int mWidth = 0;
    private int mHeight = 0;
    private List<Bitmap> mPrintBitmaps = new ArrayList<>();

    protected FustPrintTask() {
        super();
    }

    public static FustPrintTask getInstance() {
        if (null == sSMTPrintTask) {
            synchronized (FustPrintTask.class) {
                if (null == sSMTPrintTask) {
                    sSMTPrintTask = new FustPrintTask();
                }
            }
        }
        return sSMTPrintTask;
    }

    /**
     * 结束打印任务
     *
     * @param outputStream
     * @param inputStream
     * @param printCallback
     * @return
     */
    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        // Resets the page counter before the parent ends the job, so the next job starts counting
        // from 1.
        pageIndex = 1;
        return super.endJob(outputStream, inputStream, printCallback);
    }

    /**
     * 开始打印任务
     *
     * @param width               宽
     * @param height              高
     * @param orientation
     * @param marginTop           上边距
     * @param marginLeft          左边距
     * @param marginBottom        下边距
     * @param marginRight         右边距
     */
    @Override
    public void startJob(double width, double height, int orientation, double marginTop,
                         double marginLeft, double marginBottom, double marginRight) {
        // Clears a cancel flag left over from an earlier cancelJob; otherwise the new job would be
        // treated as cancelled.
        DataSend.sCancelJob = false;
        mOrientation = orientation;
        // Margins and page size are stored in pixels. calculateCrop and getTrimmingData read these
        // values later, so they must be set before endPage or getPreview.
        mMarginTop = mm2Pix(marginTop);
        mMarginBottom = mm2Pix(marginBottom);
        mMarginLeft = mm2Pix(marginLeft);
        mMarginRight = mm2Pix(marginRight);
        mWidth = mm2Pix(width);
        mHeight = mm2Pix(height);
        mCurrentPage = 0;
        mPausePage = 0;
    }

    /**
     * 开始打印页
     *
     * @param canvas
     * @param index
     */
    @Override
    public void startPage(Canvas canvas, int index) {
        CommonDraw.startPage(canvas, mWidth, mHeight, index);
    }

    /**
     * 结束打印页
     *
     * @param index
     */
    @Override
    public void endPage(int index) {
        mPageBitmap = CommonDraw.endPage(mWidth, mHeight, index);
        // Only the most recently ended page is kept; the list never holds more than one bitmap.
        mPrintBitmaps.clear();
        mPrintBitmaps.add(mPageBitmap);
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        PrintLog.debug(FustPrintTask.class.getSimpleName(), "cancelJob", "begin");
        boolean result = false;
        try {
            // Holding printLock keeps waitProgressResponse from reading the same input stream
            // while the cancel and end commands exchange data.
            synchronized (printLock) {
                // State 3 makes waitPrintQuantityResponse stop waiting when no data arrives,
                // without marking the wait as a failure.
                printState.set(3);
                DataSend.sCancelJob = true;
                try {
                    result = endPrintWaitPage(outputStream, inputStream);
                } catch (Exception e) {
                    PrintLog.debug(TAG, "cancelJob", "取消任务结束和等待页码抛出异常Constant.ErrorCode.COMMUNICATION_EXCEPTION");
                    // Any failure while cancelling or ending is reported as a single communication
                    // error code.
                    throw new JCPrinter.PrinterException(5632);
                }

                mPausePage = 0;
                mCurrentPage = 0;
            }
        } finally {
            // The finally block runs even when cancelling throws. It restores the ignored-error
            // list and the heartbeat, and it drops pagePrintTask, which also ends the
            // waitProgressResponse loop.
            DataProcess.setIgnoredErrors(new byte[]{});
            pagePrintTask = null;
            HeartBeatConstant.getInstance().setBeat(true);
            mPausePage = 0;
            mCurrentPage = 0;
            PrintLog.debug(FustPrintTask.class.getSimpleName(), "cancelJob", "end");
        }
        return result;
    }

    /**
     * 文本绘制
     *
     * @param canvas      绘制内容
     * @param printText   打印文本内容
     * @param printTextX  X轴偏移量(left)(mm)
     * @param printTextY  Y轴偏移量(top)(mm)
     * @param mRectWidth  框宽度(mm)
     * @param mRectHeight 框高度(mm)
     * @param textsize    普通项:字体大小，用于Paint.setTextSize  (mm)
     * @param textHeight  字体高度，需要由调用方计算 (mm)
     * @param alignH      字体水平对齐方式(0：左，1：中，2：右)
     * @param alignV      字体垂直对齐方式(0：上，1：中，2：下)
     * @param fillType    填充方式(0：透明，1：实心)
     * @param rotation    旋转角度(0 :0°, 1:90°, 2:180°, 3:270°)
     * @param bold        粗体(false:常规，true:粗体)
     * @param fontName    字体名字
     */
    @Override
    public void drawText(Canvas canvas, String printText, double printTextX, double printTextY, double mRectWidth, double mRectHeight, double textsize, double textHeight, float alignH, byte alignV, int fillType, int rotation, boolean bold, String fontName) {
        CommonDraw.drawText(canvas, printText, mm2Pix(printTextX), mm2Pix(printTextY), mm2Pix(mRectWidth), mm2Pix(mRectHeight), mm2Pix(textsize), mm2Pix(textHeight), alignH, alignV, fillType, rotation, bold, fontName);
    }

    /**
     * 文本绘制
     *
     * @param canvas      绘制内容
     * @param printText   打印文本内容
     * @param printTextX  X轴偏移量(left)(mm)
     * @param printTextY  Y轴偏移量(top)(mm)
     * @param mRectWidth  框宽度(mm)
     * @param mRectHeight 框高度(mm)
     * @param mFontSize   字体大小(mm)文字行高=fontSize * (1 + 1 / 4) 相当于行距为1.25
     * @param textHeight  字体高度，需要由调用方计算 (mm)
     * @param alignH      字体水平对齐方式(0：左，1：中，2：右)
     * @param alignV      字体垂直对齐方式(0：上，1：中，2：下)
     * @param fillType    填充方式(0：透明，1：实心)
     * @param rotation    旋转角度(0 :0°, 1:90°, 2:180°, 3:270°)
     * @param bold        粗体(false:常规，true:粗体)
     * @param typeface    字体名字
     */
    @Override
    public void drawText(Canvas canvas, String printText, double printTextX, double printTextY, double mRectWidth, double mRectHeight, double mFontSize, double textHeight, float alignH, byte alignV, int fillType, int rotation, boolean bold, Typeface typeface) {
        CommonDraw.drawText(canvas, printText, mm2Pix(printTextX), mm2Pix(printTextY), mm2Pix(mRectWidth), mm2Pix(mRectHeight), mm2Pix(mFontSize), mm2Pix(textHeight), alignH, alignV, fillType, rotation, bold, typeface);
    }

    /**
     * 条形码绘制
     *
     * @param canvas             绘制内容
     * @param barcodeData        条形码数据
     * @param barcodeType        条形码的类型（TRITOP_TEC_BARCODE_CODE128, TRITOP_TEC_BARCODE_UPC...）
     * @param barcodeX           X轴偏移量(left)(mm)
     * @param barcodeY           Y轴偏移量(top)(mm)
     * @param barcodeAngle       旋转角度
     * @param barcodeColor       填充色（TRITOP_TEC_BMP_CLR_BLACK, TRITOP_TEC_BMP_CLR_RED…)
     * @param barcodeAlignH      文字水平对齐方式
     * @param barcodeAlignV      文字垂直对齐方式
     * @param barcodeHeightDot   二维码宽废(mm)(对边)(整型)
     * @param barcodeHeightRatio 宽高比
     */
    @Override
    public void drawBarCode(Canvas canvas, String barcodeData, int barcodeType, double barcodeX, double barcodeY, double barcodeAngle, double barcodeColor, double barcodeAlignH, double barcodeAlignV, int barcodeHeightDot, int barcodeHeightRatio) {
        CommonDraw.drawBarCode(canvas, barcodeData, barcodeType, mm2Pix(barcodeX), mm2Pix(barcodeY), mm2Pix(barcodeAngle), mm2Pix(barcodeColor), mm2Pix(barcodeAlignH), mm2Pix(barcodeAlignV), barcodeHeightDot, barcodeHeightRatio, mWidth, mHeight);
    }

    /**
     * 二维码绘制
     *
     * @param canvas       绘制内容
     * @param qrCodeData   二维码数据
     * @param qrCodeX      X轴偏移量(left)(mm)
     * @param qrCodeY      Y轴偏移量(top)(mm)
     * @param qrCodeM      二维码宽高(同时设置为相同值，mm)(整型)
     * @param qrCodeFilled 二维码填充色（0：透明，1：实心）
     */
    @Override
    public void drawQrCode(Canvas canvas, String qrCodeData, double qrCodeX, double qrCodeY, double qrCodeM, int qrCodeFilled) {
        CommonDraw.drawQrCode(canvas, qrCodeData, mm2Pix(qrCodeX), mm2Pix(qrCodeY), mm2Pix(qrCodeM), qrCodeFilled);
    }

    /**
     * 图片绘制
     *
     * @param canvas       绘制内容
     * @param drawBitmap   位图
     * @param bitmapX      图框的X轴偏移量(left)(mm)
     * @param bitmapY      图框的Y轴偏移量(top)(mm)
     * @param bitmapWidth  图框的高(mm)
     * @param bitmapHeight 图框的高(mm)
     * @param bitmapFlag   图片属性(0画面环绕，1画面裁切，2画面拉伸)
     */
    @Override
    public void drawBitmap(Canvas canvas, Bitmap drawBitmap, double bitmapX, double bitmapY, double bitmapWidth, double bitmapHeight, int bitmapFlag) {
        CommonDraw.drawBitmap(canvas, drawBitmap, mm2Pix(bitmapX), mm2Pix(bitmapY), mm2Pix(bitmapWidth), mm2Pix(bitmapHeight), bitmapFlag);
    }

    /**
     * 直线绘制
     *
     * @param canvas           绘制内容
     * @param lineLeft         X轴偏移量(left)(mm)
     * @param lineTop          Y轴偏移量(top)(mm)
     * @param lineRight        线的结束X轴偏移量(mm)
     * @param lineBottom       线的结束Y轴偏移量(mm)
     * @param lineWidth        线的宽度(mm)
     * @param lineColor        线的颜色（TRITOP_TEC_BMP_CLR_BLACK, TRITOP_TEC_BMP_CLR_RED…)
     */
    @Override
    public void drawLine(Canvas canvas,  double lineLeft, double lineTop, double lineRight, double lineBottom, double lineWidth, int lineColor) {
        CommonDraw.drawLine(canvas, mm2Pix(lineLeft), mm2Pix(lineTop), mm2Pix(lineRight), mm2Pix(lineBottom), mm2Pix(lineWidth), lineColor);
    }

    /**
     * 直线绘制
     *
     * @param canvas           绘制内容
     * @param lineLeft         X轴偏移量(left)(mm)
     * @param lineTop          Y轴偏移量(top)(mm)
     * @param lineRight        线的结束X轴偏移量(mm)
     * @param lineBottom       线的结束Y轴偏移量(mm)
     * @param lineWidth        线的宽度(mm)
     * @param lineFieldDti     dti线段间隙长度(mm)
     * @param lineFieldDashLen 慢线段长度(mm)
     * @param lineColor        线的颜色（1：黑，2：红，…)
     */
    @Override
    public void drawLine(Canvas canvas, double lineLeft, double lineTop, double lineRight, double lineBottom, double lineWidth, double lineFieldDti, double lineFieldDashLen, int lineColor) {
        CommonDraw.drawLine(canvas, mm2Pix(lineLeft), mm2Pix(lineTop), mm2Pix(lineRight), mm2Pix(lineBottom), mm2Pix(lineWidth), mm2Pix(lineFieldDti), mm2Pix(lineFieldDashLen), lineColor);
    }

    /**
     * 矩形绘制
     *
     * @param canvas        绘制内容
     * @param rectLeft      X轴偏移量(left)(mm)
     * @param rectTop       Y轴偏移量(top)(mm)
     * @param rectRight     框右边的X轴偏移量(mm)
     * @param rectBottom    框底部的Y轴偏移量(mm)
     * @param rectBorder    矩形框的边线宽度(mm)
     * @param rectLineColor 边线颜色（TRITOP_TEC_BMP_CLR_BLACK, TRITOP_TEC_BMP_CLR_RED…)
     * @param rectFilled    矩形的填充方式（透明，实心）
     */
    @Override
    public void drawRectangle(Canvas canvas, double rectLeft, double rectTop, double rectRight, double rectBottom, double rectBorder, int rectLineColor, int rectFilled) {
        CommonDraw.drawRectangle(canvas, mm2Pix(rectLeft), mm2Pix(rectTop), mm2Pix(rectRight), mm2Pix(rectBottom), mm2Pix(rectBorder), rectLineColor, rectFilled);
    }

    /**
     * 矩形绘制
     *
     * @param canvas        绘制内容
     * @param rectLeft      X轴偏移量(left)(mm)
     * @param rectTop       Y轴偏移量(top)(mm)
     * @param rectRight     框右边的X轴偏移量(mm)
     * @param rectBottom    框底部的Y轴偏移量(mm)
     * @param rectBorder    矩形框的边线宽度(mm)
     * @param rectFieldDti     dti线段间隙长度(mm)
     * @param rectFieldDashLen 慢线段长度(mm)
     * @param rectLineColor 边线颜色（TRITOP_TEC_BMP_CLR_BLACK, TRITOP_TEC_BMP_CLR_RED…)
     * @param rectFilled    矩形的填充方式（透明，实心）
     */
    @Override
    public void drawRectangle(Canvas canvas, double rectLeft, double rectTop, double rectRight, double rectBottom, double rectBorder, double rectFieldDti, double rectFieldDashLen, int rectLineColor, int rectFilled) {
        CommonDraw.drawRectangle(canvas, mm2Pix(rectLeft), mm2Pix(rectTop), mm2Pix(rectRight), mm2Pix(rectBottom), mm2Pix(rectBorder), mm2Pix(rectFieldDti), mm2Pix(rectFieldDashLen), rectLineColor, rectFilled);
    }

    /**
     * 圆角矩形绘制
     *
     * @param canvas        绘制内容
     * @param rectLeft      X轴偏移量(left)(mm)
     * @param rectTop       Y轴偏移量(top)(mm)
     * @param rectRight     框右边的X轴偏移量(mm)
     * @param rectBottom    框底部的Y轴偏移量(mm)
     * @param rectBorder    矩形框的边线宽度(mm)
     * @param rectRadius    圆角半径(mm)
     * @param rectLineColor 边线颜色（TRITOP_TEC_BMP_CLR_BLACK, TRITOP_TEC_BMP_CLR_RED…)
     * @param rectFilled    矩形的填充方式（透明，实心）
     */
    @Override
    public void drawRoundRect(Canvas canvas, double rectLeft, double rectTop, double rectRight, double rectBottom, double rectBorder, double rectRadius, int rectLineColor, int rectFilled) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(rectLeft), mm2Pix(rectTop), mm2Pix(rectRight), mm2Pix(rectBottom), mm2Pix(rectBorder), mm2Pix(rectRadius), rectLineColor, rectFilled);
    }

    /**
     * 圆角矩形绘制
     *
     * @param canvas        绘制内容
     * @param rectLeft      X轴偏移量(left)(mm)
     * @param rectTop       Y轴偏移量(top)(mm)
     * @param rectRight     框右边的X轴偏移量(mm)
     * @param rectBottom    框底部的Y轴偏移量(mm)
     * @param rectBorder    矩形框的边线宽度(mm)
     * @param rectRadius    圆角半径(mm)
     * @param rectFieldDti     dti线段间隙长度(mm)
     * @param rectFieldDashLen 慢线段长度(mm)
     * @param rectLineColor 边线颜色（TRITOP_TEC_BMP_CLR_BLACK, TRITOP_TEC_BMP_CLR_RED…)
     * @param rectFilled    矩形的填充方式（透明，实心）
     */
    @Override
    public void drawRoundRect(Canvas canvas, double rectLeft, double rectTop, double rectRight, double rectBottom, double rectBorder, double rectRadius, double rectFieldDti, double rectFieldDashLen, int rectLineColor, int rectFilled) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(rectLeft), mm2Pix(rectTop), mm2Pix(rectRight), mm2Pix(rectBottom), mm2Pix(rectBorder), mm2Pix(rectRadius), mm2Pix(rectFieldDti), mm2Pix(rectFieldDashLen), rectLineColor, rectFilled);
    }

    /**
     * 圆绘制
     *
     * @param canvas            绘制内容
     * @param circleCenterX     圆心X轴偏移量(mm)
     * @param circleCenterY     圆心Y轴偏移量(mm)
     * @param circleRadius      圆半径(mm)
     * @param circleBorderWidth 边线宽度(mm)
     * @param circleLineColor   边线颜色（TRITOP_TEC_BMP_CLR_BLACK, TRITOP_TEC_BMP_CLR_RED…)
     */
    @Override
    public void drawCircle(Canvas canvas, double circleCenterX, double circleCenterY, double circleRadius, double circleBorderWidth, int circleLineColor) {
        CommonDraw.drawCircle(canvas, mm2Pix(circleCenterX), mm2Pix(circleCenterY), mm2Pix(circleRadius), mm2Pix(circleBorderWidth), circleLineColor);
    }

    /**
     * 圆绘制
     *
     * @param canvas            绘制内容
     * @param circleCenterX     圆心X轴偏移量(mm)
     * @param circleCenterY     圆心Y轴偏移量(mm)
     * @param circleRadius      圆半径(mm)
     * @param circleBorderWidth 边线宽度(mm)
     * @param lineFieldDti     dti线段间隙长度(mm)
     * @param lineFieldDashLen 慢线段长度(mm)
     * @param circleLineColor   边线颜色（TRITOP_TEC_BMP_CLR_BLACK, TRITOP_TEC_BMP_CLR_RED…)
     */
    @Override
    public void drawCircle(Canvas canvas, double circleCenterX, double circleCenterY, double circleRadius, double circleBorderWidth, double lineFieldDti, double lineFieldDashLen, int circleLineColor) {
        CommonDraw.drawCircle(canvas, mm2Pix(circleCenterX), mm2Pix(circleCenterY), mm2Pix(circleRadius), mm2Pix(circleBorderWidth), mm2Pix(lineFieldDti), mm2Pix(lineFieldDashLen), circleLineColor);
    }

    /**
     * 椭圆绘制
     *
     * @param canvas          绘制内容
     * @param ovalX           X轴偏移量(left)(mm)
     * @param ovalY           Y轴偏移量(top)(mm)
     * @param ovalWidth       椭圆区域宽度(left)(mm)
     * @param ovalHeight      椭圆区域宽度(left)(mm)
     * @param ovalBorder      边线宽度(mm)
     * @param ovalLineColor   边线颜色（TRITOP_TEC_BMP_CLR_BLACK, TRITOP_TEC_BMP_CLR_RED…)
     * @param ovalLineFill    填充方式（透明，实心）
     */
    @Override
    public void drawOval(Canvas canvas, double ovalX, double ovalY, double ovalWidth, double ovalHeight, double ovalBorder, int ovalLineColor, int ovalLineFill) {
        CommonDraw.drawOval(canvas, mm2Pix(ovalX), mm2Pix(ovalY), mm2Pix(ovalWidth), mm2Pix(ovalHeight), mm2Pix(ovalBorder), ovalLineColor, ovalLineFill);
    }

    /**
     * 椭圆绘制
     *
     * @param canvas          绘制内容
     * @param ovalX           X轴偏移量(left)(mm)
     * @param ovalY           Y轴偏移量(top)(mm)
     * @param ovalWidth       椭圆区域宽度(left)(mm)
     * @param ovalHeight      椭圆区域宽度(left)(mm)
     * @param ovalBorder      边线宽度(mm)
     * @param lineFieldDti     dti线段间隙长度(mm)
     * @param lineFieldDashLen 慢线段长度(mm)
     * @param ovalLineColor   边线颜色（TRITOP_TEC_BMP_CLR_BLACK, TRITOP_TEC_BMP_CLR_RED…)
     * @param ovalLineFill    填充方式（透明，实心）
     */
    @Override
    public void drawOval(Canvas canvas, double ovalX, double ovalY, double ovalWidth, double ovalHeight, double ovalBorder, double lineFieldDti, double lineFieldDashLen, int ovalLineColor, int ovalLineFill) {
        CommonDraw.drawOval(canvas, mm2Pix(ovalX), mm2Pix(ovalY), mm2Pix(ovalWidth), mm2Pix(ovalHeight), mm2Pix(ovalBorder), mm2Pix(lineFieldDti), mm2Pix(lineFieldDashLen), ovalLineColor, ovalLineFill);
    }


    /**
     * 等待打印进度
     *
     * @param inputStream
     * @return 打印页码
     */
    @Override
    protected int waitPrintProgress(InputStream inputStream) {
        int allowSendQuantity;
        try {
            // Blocks until the printer sends bytes, the state becomes 4, or a cancel (state 2 or
            // 3) arrives with nothing to read.
            waitPrintQuantityResponse(inputStream, 0, 0);
            // Reads only the bytes available at this moment. If the wait ended with nothing, the
            // array is empty and checkPrintQuantity returns -1.
            byte[] receiptData = new byte[inputStream.available()];
            DataSend.readData(inputStream, receiptData);
            // 异常检测
            for (int i = 1; i <= 8; i++) {
                if (DataCheck.isContainData(receiptData, DataGenerator.generateAbnormalResponse(i))) {
                    Constant.isExceptionExitPrint = true;
                    printState.set(4);
                    throw new JCPrinter.PrinterException(i << 8);
                }
            }
            allowSendQuantity = checkPrintQuantity(receiptData);
        } catch (IOException e) {
            // Stream read failures are reported as a communication error.
            throw new JCPrinter.PrinterException(5632);
        }
        return allowSendQuantity;
    }


    /**
     * 等待打印进度返回值
     *
     * @param inputStream
     * @param timer
     * @param available
     */
    private void waitPrintQuantityResponse(InputStream inputStream, int timer, int available) throws IOException {
        // The timer and available arguments are starting values. If available is already non-zero,
        // the loop is skipped.
        while (available == 0) {
            //超时收发失败设置状态
            int state = printState.get();
            // State 4 means a failure has already been recorded, so the wait stops at once without
            // reading.
            if (state == 4) {
                break;
            }
            available = inputStream.available();
            //取消收发失败不设置状态
            if (available == 0 && (state == 2 || state == 3)) {
                break;
            }
            // Each pass sleeps 10 ms, so 1000 passes come to roughly 10 s before the timeout
            // error. An interrupt only cuts one sleep short, and waiting continues.
            timer++;
            try {
                // 超时时间为10s
                if (timer > 1000) {
                    throw new JCPrinter.PrinterException(5644);
                }
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public int checkPrintQuantity(byte[] responseData) {
        PrintLog.info(TAG, "checkPrintQuantity", "SDK-功能测试-解析页码数据-数据为:" + ByteUtil.toHexLog(responseData));
        int len = responseData.length;
        // Finds the first page marker in the response. When no marker is found, the method returns
        // -1.
        int index = getByteIndexOf(responseData, Constant.PRINTER_PAGE_INDEX, 0, responseData.length);
        int allowSendQuantity = -1;
        if (index != -1) {
            int progressIndex = index + 4;
            // Guards the read at index + 5. A response that ends before both count bytes also
            // gives -1.
            if (progressIndex + 1 < responseData.length) {
                // Reads the count as a big-endian 16-bit value. For example, bytes 0x01 0x2C after
                // the marker give 1 * 256 + 44 = 300.
                allowSendQuantity = ByteUtil.byte2int(responseData[index + 5]) + (256 * ByteUtil.byte2int(responseData[index + 4]));
            }
        }
        PrintLog.info(TAG, "checkPrintQuantity", "SDK-功能测试-解析页码数据-解析完成页码为:" + allowSendQuantity);
        return allowSendQuantity;
    }

    @Override
    public Bitmap getPreview() {
        // 边距,裁剪,二值化
        byte[] trimmingData = getTrimmingData(mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mPageBitmap, true);
        if (trimmingData == null) {
            return null;
        }
        return Base64BitmapUtil.base64ToBitmap(new String(trimmingData));
    }

    private byte[] getTrimmingData(int orientation, int top, int left, int bottom, int right, Bitmap pageBitmap) {
        return getTrimmingData(orientation, top, left, bottom, right, pageBitmap, false);
    }

    /**
     * The steps run in this order: margins are applied before cropping to the printable width, and
     * cropping happens before thresholding. If either of the first two steps returns null, the
     * method returns null and the remaining steps are skipped.
     */
    private byte[] getTrimmingData(int orientation, int top, int left, int bottom, int right, Bitmap pageBitmap, boolean thresholdImageProcess) {
        String base64Bitmap = Base64BitmapUtil.bitmapToBase64(pageBitmap);
        byte[] imageMarginPro = JcImageSdkApi.imageMarginPro(base64Bitmap, top, left, bottom, right);
        if (imageMarginPro == null) {
            return null;
        }
        int crop = calculateCrop(orientation);
        if (crop != 0) {
            // The same crop amount is passed as the second and fourth value, matching the {0, n,
            // 0, n} layout of getImageCropData.
            imageMarginPro = JcImageSdkApi.imageCrop(new String(imageMarginPro), 0, crop, 0, crop);
            if (imageMarginPro == null) {
                return null;
            }
        }
        // Pixels are split at a threshold of 127 with a scale of 1.0.
        return JcImageSdkApi.thresholdImageProcess(new String(imageMarginPro), false, 1.0, 127, thresholdImageProcess);
    }

    private int calculateCrop(int orientation) {
        // At 90 or 270 degrees the page height lies across the print width, so the height is the
        // value measured against the limit.
        if (orientation == 90 || orientation == 270) {
            if (mHeight > getPointLimit()) {
                // Half of the excess is cut from each side. For example, 112 px against a limit of
                // 96 gives (112 - 96) / 2 = 8 px per side. Integer division drops the odd pixel
                // when the difference is odd.
                return (mHeight - getPointLimit()) / 2;
            }
        } else {
            if (mWidth > getPointLimit()) {
                return (mWidth - getPointLimit()) / 2;
            }
        }
        return 0;
    }

    @Override
    protected int getAllowPrintClearReceiveValue(String hardwareVersion, OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        int allowReceive = 0;
        //判断机器当前是否可以接收新的任务
        if (Double.parseDouble(hardwareVersion) >= 3.0) {
            allowReceive = DataSend.allowPrintClearInstructionSend(outputStream, inputStream, printCallback);
        }
        return allowReceive;
    }

    @Override
    public void sendPrintClear() {
        int receiveValue = getAllowPrintClearReceiveValue(hardwareVersion, outputStream, inputStream, printCallback);
        // Only -3 and -1 stop the job. Every other value, including 0 for older hardware, lets
        // printing continue.
        if (receiveValue == -3 || receiveValue == -1) {
            throw new JCPrinter.PrinterException(receiveValue);
        }
    }

    /**
     * 在源字节数组byteSource中查找字节序列byteFor
     *
     * @param byteSource 源字节数组
     * @param byteFor    查找的字节序列
     * @param start      查找开始索引
     * @param tempLen    查找结束索引
     * @return 找到的第一个下标，-1表示没有
     */
    @Override
    public int getByteIndexOf(byte[] byteSource, byte[] byteFor, int start, int tempLen) {
        // A null or empty source or pattern returns -1.
        if (byteSource == null || byteFor == null || byteSource.length == 0 || byteFor.length == 0) {
            return -1;
        }
        // The end index is clamped to the source length, so an oversized tempLen cannot read past
        // the array.
        if (tempLen > byteSource.length) {
            tempLen = byteSource.length;
        }
        for (int i = start; i < tempLen; i++) {
            // A match is reported only when at least one byte of the search range follows the
            // whole pattern.
            if (byteSource[i] == byteFor[0] && (byteFor.length + i) < tempLen) {
                int z = 1;
                while (z < byteFor.length) {
                    if (byteSource[i + z] != byteFor[z]) {
                        break;
                    }
                    z++;
                }
                if (z == byteFor.length) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * 结束任务等待页码
     *
     * @param outputStream
     * @param inputStream
     */
    @Override
    public boolean endPrintWaitPage(OutputStream outputStream, InputStream inputStream) throws InterruptedException {
        PrintLog.debug(TAG, "endPrintWaitPage", "begin");
        // If the cancel is not confirmed, this is only logged; the end-of-job command is still
        // sent afterwards.
        int cancelStatus = 0, result = 0;
        // 取消打印保护机制（取消指令发送2次）
        for (int j = 0; j < 2; j++) {
            // 发送取消打印指令并获取数据
            byte[] responseData = DataSend.printCancelInstructionSendWaitPageNumber(outputStream, inputStream);
            if (responseData != null) {
                int pageIndex = getByteIndexOf(responseData, Constant.PRINTER_PAGE_INDEX, 0, responseData.length);
                // 页码处理
                if (pageIndex != -1) {
                    // 页码特征:55 55 E0
                    if (responseData[pageIndex] == (byte) 0x55 && responseData[++pageIndex] == (byte) 0x55) {
                        if (responseData[++pageIndex] == (byte) 0xE0) {
                            pagePrintTask.decrease();
                            PrintLog.debug(TAG, "endPrintWaitPage", "onProgress:" + pagePrintTask.getQuantityProgress());
                            callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                        }
                    }
                }
                // 确认取消指令成功处理  确认数据特征:55 55 D0
                int cancelIndex = getByteIndexOf(responseData, Constant.GET_CANCEL_PRINT_HEAD, 0, responseData.length);
                if (cancelIndex != -1) {
                    try {
                        // Confirmation is 55 55 D0 with the status two bytes past the D0 byte;
                        // 0x01 there means the cancel was accepted. Index errors in a short reply
                        // are caught, and the next attempt is tried.
                        if (responseData[cancelIndex] == (byte) 0x55 && responseData[++cancelIndex] == (byte) 0x55 && responseData[++cancelIndex] == (byte) 0xD0) {
                            cancelIndex += 2;
                            if (responseData[cancelIndex] == (byte) 0x01) {
                                cancelStatus = 1;
                                break;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
        if (cancelStatus == 0) {
            PrintLog.debug(TAG, "endPrintWaitPage", "取消失败:");
        }
        // 结束打印任务
        // 发送结束打印任务指令并获取数据（循环100次）
        for (int y = 0; y < 100; y++) {
            Thread.sleep(100);
            // 发送结束任务指令收发数据
            byte[] responseData = DataSend.printEndInstructionSendWaitPageNumber(outputStream, inputStream);
            if (responseData != null) {
                int pageIndex = getByteIndexOf(responseData, Constant.PRINTER_PAGE_INDEX, 0, responseData.length);
                // 页码处理
                if (pageIndex != -1) {
                    // 页码特征:55 55 E0
                    if (responseData[pageIndex] == (byte) 0x55 && responseData[++pageIndex] == (byte) 0x55) {
                        if (responseData[++pageIndex] == (byte) 0xE0) {
                            pagePrintTask.decrease();
                            PrintLog.debug(TAG, "endPrintWaitPage", "onProgress:" + pagePrintTask.getQuantityProgress());
                            callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                        }
                    }
                }
                // 确认打印结束指令成功处理  确认数据特征:55 55 F4
                int endIndex = getByteIndexOf(responseData, Constant.GET_END_PRINT_HEAD, 0, responseData.length);
                if (endIndex != -1) {
                    // Confirmation is 55 55 F4 with 0x01 two bytes past the F4 byte. A reply too
                    // short to hold that byte is skipped, and the next attempt is tried.
                    if (responseData[endIndex] == (byte) 0x55 && responseData[++endIndex] == (byte) 0x55 && responseData[++endIndex] == (byte) 0xF4) {
                        endIndex += 2;
                        if (endIndex < responseData.length && responseData[endIndex] == (byte) 0x01) {
                            result = 1;
                            break;
                        }
                    }
                }
            }
        }
        if (result == 0) {
            PrintLog.debug(TAG, "endPrintWaitPage", "end");
            // State 4 means the error was already reported, so the callback is skipped to avoid a
            // second report.
            if (printState.get() != 4) {
                printCallback.onError(5632, printState.get());
            }
            return false;
        }
        PrintLog.debug(TAG, "endPrintWaitPage", "end");
        return true;
    }

    /**
     * 取消打印指令
     *
     * @return
     */
    @Override
    protected boolean cancelPrint() {
        int cancelStatus;
        cancelStatus = DataSend.cancelPrintInstructionSend(outputStream, inputStream);
        // DataSend returns 0 on success.
        return cancelStatus == 0;
    }

    @Override
    protected int getPointLimit() {
        return 96;
    }

    @Override
    protected float getPrinterMultiple() {
        return 8;
    }

    /**
     * 设置打印数量
     *
     * @param quantity
     */
    @Override
    public void setTotalQuantityOfPrints(int quantity) {
    }

    @Override
    public void commitJob(boolean isImage, int rotate, int copy, String pageSize, OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
    }

    @Override
    protected void sendPageStart() {
        int pageStartState = DataSend.printPageStartInstructionSend(outputStream, inputStream, 16, printCallback);
        // Any non-zero reply sets state 4, which stops the progress waits, and aborts the job with
        // a page-start error.
        if (pageStartState != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(5637);
        }
        PrintLog.info(TAG, "sendPageStart", "页开始成功");
    }

    /**
     * 开始打印机任务
     */
    @Override
    protected void startPrint() {

    }

    /**
     * 获取剪切 数据
     *
     * @param printDirection 打印方向
     * @return 剪切数据
     */
    @Override
    protected int[] getImageCropData(int printDirection, int tempSize, double mWidth, double mHeight) {
        int result = BitmapFileUtils.getTrimming(tempSize, (int) mWidth, (int) mHeight, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        // A result of zero or less means the image fits within the limit, so nothing is cut.
        if (result > 0) {
            // Equal amounts go in the second and fourth slots, which keeps the content centred.
            return new int[]{0, result, 0, result};
        } else {
            return new int[]{0, 0, 0, 0};
        }
    }

    private void waitProgressResponse() {
        PrintLog.debug(FustPrintTask.class.getSimpleName(), "waitProgressResponse", "begin");
        // Runs only while the state is 1. Cancelling (state 3), a failure (state 4), or
        // pagePrintTask becoming null ends the loop.
        while (pagePrintTask != null && !pagePrintTask.isFinish() && printState.get() == 1) {
            // The lock is held for one read at a time. wait(10) releases it between reads so
            // cancelJob can take over the stream.
            synchronized (printLock) {
                int result = waitPrintProgress(inputStream);
                // Any positive page number counts as one more finished page; -1 or 0 changes
                // nothing.
                if (result > 0) {
                    mCurrentPage = result;
                    pagePrintTask.decrease();
                    PrintLog.debug(FustPrintTask.class.getSimpleName(), "waitProgressResponse", "onProgress:" + pagePrintTask.getQuantityProgress());
                    callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                }
                try {
                    printLock.wait(10L);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag. The loop still continues until its conditions
                    // end it.
                    Thread.currentThread().interrupt();
                }
            }
        }
        PrintLog.debug(FustPrintTask.class.getSimpleName(), "waitProgressResponse", "end");
    }
}
