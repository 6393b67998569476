/*
 * Adapts the shared printer task to one printer model: each drawing call converts millimetre
 * values to pixels with mm2Pix and hands them to CommonDraw, while the crop, page-start, multiple
 * and point-limit hooks supply model values to the inherited print pipeline. getInstance returns
 * one lazily created instance, built with double-checked locking on a volatile field.
 * getImageCropData combines a right-side trim from BitmapFileUtils with a bottom trim that is 1 mm
 * only for cutting position 2. sendPageStart reports failure by setting printState and throwing,
 * and the job and page lifecycle hooks here do nothing.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.CommonDraw;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;
import com.jingchen.jcimagesdk.JcImageSdkApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 打印类
 */
public class B21PrintTask extends IxlebexPrinterTask {
    private static final String TAG = "B21PrintTask";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed instance.
     */
    private static volatile B21PrintTask sB21PrintTask;
    /**
     * Width limit returned by getPointLimit, which getImageCropData also passes to
     * BitmapFileUtils.getTrimming when it computes the right crop.
     */
    protected static final int MAX_LABEL_WIDTH = 384;
    private List<Bitmap> mPrintBitmaps = new ArrayList<>();
    private Bitmap mPageBitmap;
    /**
     * 打印份数
     */
    private int mTotalQuantityOfPrints;
    /**
     * 边距
     */
    int mMarginLeft, mMarginBottom, mMarginRight, mMarginTop;
    /**
     * Bottom trim in millimetres, used only for cutting position 2 and turned into pixels by
     * mm2Pix in getImageCropData.
     */
    private final double BOTTOM_CUTTING_DISTANCE = 1;

    /**
     * Protected, so outside code obtains the instance through getInstance while subclasses can
     * still extend this task.
     */
    protected B21PrintTask() {
    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each constructing an instance.
     */
    public static B21PrintTask getInstance() {
        if (sB21PrintTask == null) {
            synchronized (B21PrintTask.class) {
                if (sB21PrintTask == null) {
                    sB21PrintTask = new B21PrintTask();
                }
            }
        }
        return sB21PrintTask;
    }


    private class CommitJobThread implements Runnable {
        @Override
        public void run() {

        }
    }


    /**
     * 设置打印份数
     *
     * @param page 打印份数
     */
    @Override
    public void setTotalQuantityOfPrints(int page) {
        mTotalQuantityOfPrints = page;
    }

    /**
     * 提交打印任务（已弃用，仅记录日志）
     */
    @Deprecated
    @Override
    public void commitJob(boolean flag, int density, int type, final String qty, OutputStream os, InputStream is, PrintCallback callback) {
        LogFileUtils.w(TAG, "call deprecated function:commitJob");
    }

    @Override
    public void startJob(double width, double height, int rotation, double inkColor, double inkType, double gapType, final double gapHeight) {
        //无代码
    }

    @Override
    public void startPage(Canvas canvas, int background) {
        //无代码
    }

    @Override
    public void endPage(int page) {
        //无代码
    }


    /**
     * 获取裁剪图片数据
     */
    @Override
    protected int[] getImageCropData(int cuttingPosition, int bitmapHeight, double pageWidth, double pageHeight) {
        // Result layout: indices 0 and 1 are always 0, index 2 holds the bottom crop in pixels and
        // index 3 holds the right crop.
        int[] pageMargins = new int[4];
        pageMargins[0] = 0;
        pageMargins[1] = 0;
        // The page sizes are cut to int before trimming, so a width of 48.9 is passed as 48.
        int rightCrop = BitmapFileUtils.getTrimming(bitmapHeight, (int) pageWidth, (int) pageHeight, BitmapFileUtils.CUTTING_POSITION_RIGHT, getPointLimit());
        // Example: cutting position 2 gives mm2Pix(1.0), and any other position gives mm2Pix(0).
        pageMargins[2] = mm2Pix(getBottomCuttingDistance(cuttingPosition));
        pageMargins[3] = rightCrop;
        return pageMargins;
    }


    /**
     * Only the value 2 yields a non-zero distance. Every other position, including negative
     * values, falls through to 0.
     */
    protected double getBottomCuttingDistance(int cuttingPosition) {
        switch (cuttingPosition) {
            case 2:
                return BOTTOM_CUTTING_DISTANCE;
            default:
                return 0;
        }
    }

    /**
     * 图片裁剪
     *
     * @param data   图片数据
     */
    @Override
    protected byte[] imageCrop(int rotation, byte[] data) {
        // A rotation of 0 returns the input array unchanged without calling the image library. Any
        // other rotation turns the bytes into a String with the platform default charset and crops
        // with zero offsets at that rotation.
        if (rotation != 0) {
            data = JcImageSdkApi.imageCrop(new String(data), 0, 0, 0, rotation);
            // A null result from the library is returned as null instead of the original data.
            if (data == null) {
                return null;
            }
        }
        return data;
    }


    @Deprecated
    public List<List<List<Byte>>> generatePageData(int left, int right, int top, int bottom, int rotation, Bitmap image) {
        // Always throws, so any call to this overload fails at runtime.
        throw new RuntimeException("call deprecated function");

    }

    /**
     * @param data 页数据
     */
    protected void sendData(List<List<Byte>> data, OutputStream os) throws IOException {
        try {
            int cnt = data.size();

            // Each inner list is one line. It is unboxed into a new byte array, logged as hex,
            // written to the stream and followed by a 1 ms pause before the next line.
            for (int i = 0; i < cnt; i++) {
                byte[] buffer = new byte[data.get(i).size()];
                for (int j = 0; j < buffer.length; j++) {
                    buffer[j] = data.get(i).get(j);
                }
                LogFileUtils.d(TAG, "line " + i + ":" + ByteUtil.toHexLog(buffer));
                os.write(buffer);
                Thread.sleep(1);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

    }

    /**
     * 绘制文字
     *
     * @param canvas          画笔
     * @param text            绘制的文字
     * @param x               起始的x坐标
     * @param y               起始的y坐标
     * @param width           文字块的宽度
     * @param height          文字块的高度
     * @param lineSpace       文字行间距
     * @param letterSpace     文字字间距
     * @param fontSize        文字大小
     * @param verticalAlign   文字垂直对齐方式
     * @param horizontalAlign 文字水平对齐方式
     * @param textColor       文字颜色
     * @param textMode        文字模式
     * @param fontName        文字字体
     */
    @Override
    public void drawText(Canvas canvas, String text, double x, double y, double width, double height, double lineSpace, double letterSpace, float fontSize, byte verticalAlign, int horizontalAlign, int textColor, boolean textMode, String fontName) {
        // Positions, sizes and both spacings are converted from millimetres to pixels, but
        // fontSize is passed through unchanged.
        CommonDraw.drawText(canvas, text, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), mm2Pix(lineSpace), mm2Pix(letterSpace), fontSize, verticalAlign, horizontalAlign, textColor, textMode, fontName);
    }

    @Override
    public void drawText(Canvas canvas, String text, double x, double y, double width, double height, double lineSpace, double letterSpace, float fontSize, byte verticalAlign, int horizontalAlign, int textColor, boolean textMode, Typeface fontName) {
        // Same conversion as the String-font overload, with a Typeface object passed instead of a
        // font name.
        CommonDraw.drawText(canvas, text, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), mm2Pix(lineSpace), mm2Pix(letterSpace), fontSize, verticalAlign, horizontalAlign, textColor, textMode, fontName);
    }

    @Override
    public void drawQrCode(Canvas canvas, String text, double x, double y, double width, int textMode) {
        CommonDraw.drawQrCode(canvas, text, mm2Pix(x), mm2Pix(y), mm2Pix(width), textMode);
    }

    @Override
    public void drawBitmap(Canvas canvas, Bitmap bmp, double x, double y, double width, double height, int rotation) {
        CommonDraw.drawBitmap(canvas, bmp, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), rotation);
    }

    /**
     * Draws nothing, so barcodes sent to this task do not appear on the canvas.
     */
    @Override
    public void drawBarCode(Canvas canvas, String barText, int barType, double x, double y, double lineWidth, double barHeight, double barTextFlag, double barTextSize, int textMode, int barRotation) {
        //无代码
    }

    @Override
    public void drawLine(Canvas canvas, double lineX, double lineY, double lineEndX, double lineEndY, double lineWidth, int lineLayer) {
        CommonDraw.drawLine(canvas, mm2Pix(lineX), mm2Pix(lineY), mm2Pix(lineEndX), mm2Pix(lineEndY), mm2Pix(lineWidth), lineLayer);
    }

    @Override
    public void drawLine(Canvas canvas, double lineX, double lineY, double lineEndX, double lineEndY, double lineInflectionX, double lineInflectionY, double lineWidth, int lineLayer) {
        CommonDraw.drawLine(canvas, mm2Pix(lineX), mm2Pix(lineY), mm2Pix(lineEndX), mm2Pix(lineEndY), mm2Pix(lineInflectionX), mm2Pix(lineInflectionY), mm2Pix(lineWidth), lineLayer);
    }

    @Override
    public void drawRectangle(Canvas canvas, double rectX, double rectY, double rectWidth, double rectHeight, double rectRotate, int rectLayer, int rectFillLayer) {
        // The rotation value goes through mm2Pix just like the lengths, while the layer flags are
        // passed through unchanged.
        CommonDraw.drawRectangle(canvas, mm2Pix(rectX), mm2Pix(rectY), mm2Pix(rectWidth), mm2Pix(rectHeight), mm2Pix(rectRotate), rectLayer, rectFillLayer);
    }

    @Override
    public void drawRectangle(Canvas canvas, double rectX, double rectY, double rectWidth, double rectHeight, double rectMultiple, double rectRotate, double rectCorners, int rectLayer, int rectFillLayer) {
        CommonDraw.drawRectangle(canvas, mm2Pix(rectX), mm2Pix(rectY), mm2Pix(rectWidth), mm2Pix(rectHeight), mm2Pix(rectMultiple), mm2Pix(rectRotate), mm2Pix(rectCorners), rectLayer, rectFillLayer);
    }

    @Override
    public void drawRoundRect(Canvas canvas, double x, double y, double roundRectWidth, double roundRectHeight, double roundRectMultiple, double roundRectRotate, int rectLayer, int rectFillLayer) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(roundRectWidth), mm2Pix(roundRectHeight), mm2Pix(roundRectMultiple), mm2Pix(roundRectRotate), rectLayer, rectFillLayer);
    }

    @Override
    public void drawRoundRect(Canvas canvas, double x, double y, double width, double height, double rx, double ry, double cornersRotate, double rectRotate, int rectLayer, int rectFillLayer) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), mm2Pix(rx), mm2Pix(ry), mm2Pix(cornersRotate), mm2Pix(rectRotate), rectLayer, rectFillLayer);
    }

    @Override
    public void drawCircle(Canvas canvas, double x, double y, double circleDiameter, double circleRotate, int circleLayer) {
        CommonDraw.drawCircle(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(circleDiameter), mm2Pix(circleRotate), circleLayer);
    }

    @Override
    public void drawCircle(Canvas canvas, double x, double y, double circleDiameter, double innerDiameter, double circleRotate, double innerRotate, int circleLayer) {
        CommonDraw.drawCircle(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(circleDiameter), mm2Pix(innerDiameter), mm2Pix(circleRotate), mm2Pix(innerRotate), circleLayer);
    }

    @Override
    public void drawOval(Canvas canvas, double x, double y, double ovalWidth, double ovalHeight, double ovalRotate, int ovalLayer, int ovalFillLayer) {
        CommonDraw.drawOval(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(ovalWidth), mm2Pix(ovalHeight), mm2Pix(ovalRotate), ovalLayer, ovalFillLayer);
    }

    @Override
    public void drawOval(Canvas canvas, double x, double y, double ovalEllipseWidth, double ovalEllipseHeight, double ellipseWidth, double ellipseHeight, double ovalRotate, int ovalLayer, int ovalFillLayer) {
        CommonDraw.drawOval(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(ovalEllipseWidth), mm2Pix(ovalEllipseHeight), mm2Pix(ellipseWidth), mm2Pix(ellipseHeight), mm2Pix(ovalRotate), ovalLayer, ovalFillLayer);
    }

    @Override
    protected void sendPageStart() {
        // The page-start instruction is sent with the argument 16. Any non-zero result sets
        // printState to 4 and aborts with PrinterException 5637, so the success log is reached
        // only on 0.
        int pageStart = DataSend.printPageStartInstructionSend(outputStream, inputStream, 16, printCallback);
        if (pageStart != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(5637);
        }
        PrintLog.info(TAG, "sendPageStart", "页开始成功");
    }

    @Override
    public Bitmap getPreview() {
        // No preview is rendered, so callers always receive null.
        return null;
    }

    @Override
    protected float getPrinterMultiple() {
        // Fixed multiple of 8.0 reported to the base class for this model.
        return 8.0f;
    }


    @Override
    protected int getPointLimit() {
        // Returns MAX_LABEL_WIDTH, 384.
        return MAX_LABEL_WIDTH;
    }
}
