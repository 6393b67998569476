/*
 * Base for print tasks that work from JSON print info. It keeps a callback, a plain int print
 * state, a cancel flag and copy counters, and many PrintTask methods are empty or return fixed
 * values. generatePageData parses the info and has setMargin check the margins and convert them to
 * pixels with mm2Pix. It then adds imageCrop from the subclass's getImageCropData and
 * printMultiple from getMultiple, and hands the JSON to BitmapFileUtils.genBitmap. Progress and
 * page-complete callbacks are posted to the Android main thread; pause, resume and error callbacks
 * run on the calling thread.
 */
package com.melbebex.www.jcprintersdk.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:第三方对接打印任务，该类只包含部分功能
 */
public abstract class ThirdPartyPrintTask implements PrintTask {

    protected PrintCallback printCallback;
    protected boolean isCancelJob = false;
    protected int quantity = 0;
    protected int printIndex = 0;
    /**
     * A plain int: pausePrint treats 4 as the error state, pausing sets 2 and resume sets 1.
     */
    protected int printState = 0;
    /**
     * Held by pausePrint while it writes the paused state in the non-error branch.
     */
    protected final Object printLock = new Object();
    /**
     * Passed to getImageCropData; it starts at 1 and is not changed in this class.
     */
    protected int labelType = 1;
    /**
     * Bound to the main Looper, so every runnable posted through it runs on the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Does nothing here; startJob(PrintCallback) is the overload that resets job state.
     */
    @Override
    public void startJob(double labelWidthInMillimeter, double labelHeightInMillimeter, int labelType,
                         double thickness, double radius, double topNonprintingRange, double bottomNonprintingRange) {

    }

    @Override
    public void startJob(PrintCallback printCallback, InputStream mInputStream, OutputStream mOutputStream) {

    }

    /**
     * Always reports page 0. printCallback must be set before the runnable runs, or the callback
     * call fails with a NullPointerException on the main thread.
     */
    protected void callbackPageComplete() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                printCallback.onPrintPageCompleted(0);
            }
        });
    }

    /**
     * Reports pages 1-based: pageIndex 0 is delivered as 1.
     */
    protected void callbackProgress(final int pageIndex) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                printCallback.onPrintProgress(pageIndex + 1);
            }
        });
    }

    /**
     * Reads printQuantity from the nested printerImageProcessingInfo and stores it in quantity; a
     * missing key or object throws JSONException to the caller.
     */
    protected int getQuantity(String printInfo) throws JSONException {
        JSONObject printInfoJsonObjec = new JSONObject(printInfo);
        JSONObject printInfoJsonObject = printInfoJsonObjec.getJSONObject("printerImageProcessingInfo");
        quantity = printInfoJsonObject.getInt("printQuantity");
        return quantity;
    }

    @Override
    public void pause(InputStream mInputStream, OutputStream mOutputStream) {
        pausePrint();
    }

    /**
     * Both branches set state 2 and report onPause(true); only the non-error branch takes
     * printLock. A null callback skips the notification.
     */
    protected void pausePrint() {

        if (printState == 4) {
            //异常状态，停止
            printState = 2;
            if (null != printCallback) {
                printCallback.onPause(true);
            }
        } else {
            synchronized (printLock) {
                printState = 2;
            }
            if (null != printCallback) {
                printCallback.onPause(true);
            }
        }
    }

    @Override
    public void resume(InputStream mInputStream, OutputStream mOutputStream) {
        // Sets state 1 whatever the previous state was, including 4, then reports onResume(true)
        // when a callback exists.
        printState = 1;
        if (null != printCallback) {
            printCallback.onResume(true);
        }
    }

    @Override
    public void startJob(PrintCallback printCallback) {
        // Resets printIndex and the cancel flag for the new job; quantity and printState keep
        // their old values.
        this.printCallback = printCallback;
        printIndex = 0;
        isCancelJob = false;
    }

    @Override
    public void commitData(PagePrintTask pagePrintTask, String pageIndex, String quantity) {

    }

    @Override
    public boolean endJob(OutputStream mOutputStream, InputStream mInputStream, PrintCallback printCallback) {
        return false;
    }

    @Override
    public void commitJob(String printData, String printerInfo, String hardwareVersion, OutputStream mOutputStream,
                          InputStream mInputStream) {

    }

    @Override
    public void commitJob(boolean isCutPrint, int protocolVersion, int printDensity, String uuid, OutputStream mOutputStream, InputStream mInputStream, PrintCallback printCallback) {

    }

    /**
     * 取消打印
     * */
    protected boolean cancelPrint() {
        // Only flags cancellation and resets printIndex; printState is left unchanged, and the
        // method always returns true.
        isCancelJob = true;
        printIndex = 0;
        return true;
    }

    /**
     * 验证数据
     * @param printInfo 打印信息
     * @param jobInfo 打印机参数信息
     * */
    protected boolean verificationData(String printInfo, String jobInfo) {
        // Both strings must be non-empty and parse as JSON objects; their keys are not checked
        // here.
        if (TextUtils.isEmpty(printInfo) || TextUtils.isEmpty(jobInfo)) {
            return false;
        }
        try {
            JSONObject printInfoJsonObjec = new JSONObject(printInfo);
            JSONObject jobInfoJsonObjec = new JSONObject(jobInfo);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public int mm2Pix(double mm) {

        // Converts at 8 pixels per millimetre and rounds any fraction of at least 1e-10 up: 10 mm
        // gives 80, and 2.51 mm gives 20.08, so 21. Smaller fractions are dropped, so
        // floating-point noise does not add a pixel.
        double v = mm * 8;

        int ret;
        if (v - Math.floor(v) >= 1.0E-10D) {
            ret = ((int) v) + 1;
        } else {
            ret = (int) v;
        }
        return ret;
    }

    @Override
    public void setTotalQuantityOfPrints(int quantity) {

    }

    /**
     * 获取打印份数
     * */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Dropped silently when no callback is set.
     */
    protected void handleException(int code) {
        if (null != printCallback) {
            printCallback.onError(code);
        }
    }

    /**
     * 生成数据方法
     * */
    @Override
    public Object generatePageData(String printData, String printInfo, int pageIndex) {
        // A null return means processing failed; the failure has already been reported through the
        // callback.
        JSONObject printInfoJson = getJsonMarginCuttingProcessing(printData, printInfo);
        if (null == printInfoJson) {
            return null;
        }

        return BitmapFileUtils.genBitmap(printData, printInfoJson.toString());
    }

    @Override
    public abstract Object generatePageData(int labelType, byte[] printData, int imageW, int imageH, int labelW,
                                            int labelH, int density, int width, int height);

    /**
     * 设置边距
     * @param printInfoJson 标签打印数据
     * @param width 标签宽度
     * @param height 标签高度
     * */
    protected void setMargin(JSONObject printInfoJson, int width, int height) throws JSONException{
        // An existing margin must hold four non-negative millimetre values. Each is converted with
        // mm2Pix and written back in place, e.g. [2, 1, 2, 1] becomes [16, 8, 16, 8]. With no
        // margin key, four zeros are added.
        if (printInfoJson.has("margin")) {
            JSONArray jsonArray = printInfoJson.getJSONArray("margin");
            // When margin is present and orientation is missing, orientation defaults to 0,
            // as in the caller.
            int orientation = printInfoJson.optInt("orientation", 0);

            // Any length other than four throws 5376.
            if (jsonArray.length() != 4) {
                //通信参数有误
                throw new JCPrinter.PrinterException(5376);
            }
            float[] margin = new float[4];
            for (int i = 0; i < jsonArray.length(); i++) {

                double value = jsonArray.getDouble(i);
                if (value < 0) {
                    throw new JCPrinter.PrinterException(5376);
                }
                margin[i] = mm2Pix(value);
            }

            // The label size times getMultiple is compared with the summed margins. At 0 or 180
            // degrees, indices 0 and 2 count against height and 1 and 3 against width; other
            // orientations swap them. For example, height 30 with a multiple of 8 gives 240, so
            // top and bottom margins of 16 each pass. Margins that reach or exceed the size throw
            // 5376.
            int height_pixel = height * getMultiple();
            int width_pixel = width * getMultiple();

            //边距不正确,文字绘制无法超过边距
            if (orientation == 0 || orientation == 180) {
                if (height_pixel <= margin[0] + margin[2] || width_pixel <= margin[1] + margin[3]) {
                    throw new JCPrinter.PrinterException(5376);
                }
            } else {
                if (width_pixel <= margin[0] + margin[2] || height_pixel <= margin[1] + margin[3]) {
                    throw new JCPrinter.PrinterException(5376);
                }
            }

            for (int index = 0; index < jsonArray.length(); index++) {
                jsonArray.put(index, margin[index]);
            }

        } else {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(0).put(0).put(0).put(0);
            printInfoJson.put("margin", jsonArray);
        }
    }

    /**
     * 获取单位转换后的相关参数
     * @param  data 通信指令原始数据
     * @see JSONObject
     * */
    protected JSONObject getJsonMarginCuttingProcessing(String printData, String data) {

        // Modifies the nested printerImageProcessingInfo in place and returns the whole parsed
        // object that contains it.
        try {
            JSONObject printInfo = new JSONObject(data);
            JSONObject printerImageProcessingInfo = printInfo.getJSONObject("printerImageProcessingInfo");
            int width = printerImageProcessingInfo.getInt("width");
            int height = printerImageProcessingInfo.getInt("height");
            int orientation;
            if (printerImageProcessingInfo.has("orientation")) {
                orientation = printerImageProcessingInfo.getInt("orientation");
            } else {
                orientation = 0;
            }
            setMargin(printerImageProcessingInfo, width, height);

            // The crop data gets pixel sizes from mm2Pix, e.g. width 40 becomes 320, while
            // setMargin above was given the unconverted width and height.
            int[] imageCrop = getImageCropData(orientation, mm2Pix(width), mm2Pix(height), labelType);
            printerImageProcessingInfo.put("imageCrop", new JSONArray(imageCrop));
            printerImageProcessingInfo.put("printMultiple", getMultiple());

            return printInfo;
        } catch (JSONException e) {
            // A JSON error is reported through the callback as error 1540 and gives a null return.
            e.printStackTrace();
            handleException(1540);
            return null;
        } catch (JCPrinter.PrinterException pe) {
            // Printer errors from setMargin go directly to printCallback, which must be non-null
            // at this point, unlike the handleException path.
            printCallback.onError(pe.errorCode);
            return null;
        }
    }

    /**
     * The subclass computes the crop array from the orientation, pixel width and height, and label
     * type; it is stored as imageCrop.
     */
    protected abstract int[] getImageCropData(int orientation, int width, int height, int labelType);

    @Override
    public void endPage(int pageIndex) {

    }

    /**
     * Always 0; no page position is tracked in this class.
     */
    @Override
    public int getPageIndex() {
        return 0;
    }

    @Override
    public void startPage(Canvas canvas, int printCount) {

    }

    /**
     * Like the other drawing overrides in this class, it is empty, so drawing on a canvas through
     * this task has no effect.
     */
    @Override
    public void drawBitmap(Canvas canvas, Bitmap source, double posX, double posY, double rectWidth, double rectHeight, int roundStyle) {

    }

    @Override
    public void drawText(Canvas canvas, String text, double posX, double posY, double line_width, double max_line_height,
                         double letter_spacing, double line_spacing, float textsize, byte fontstyle, int textalignment,
                         int textstyle, boolean deleteLine, String fontPath) {

    }

    @Override
    public void drawText(Canvas canvas, String text, double posX, double posY, double line_width, double max_line_height,
                         double letter_spacing, double line_spacing, float textsize, byte fontstyle, int textalignment,
                         int textstyle, boolean deleteLine, Typeface typeface) {

    }

    @Override
    public void drawBarCode(Canvas canvas, String text, int codetype, double posX, double posY, double line_width, double max_line_height, double fontSizeInMillimeter, double lineThickness, int textalignment, int textstyle) {

    }

    @Override
    public void drawQrCode(Canvas canvas, String text, double posX, double posY, double module, int level) {

    }

    @Override
    public void drawLine(Canvas canvas, double posX, double posY, double line_width, double max_line_height, double lineThickness, int textstyle) {

    }

    @Override
    public void drawLine(Canvas canvas, double posX, double posY, double posX2, double posY2, double line_width, double max_line_height, double lineThickness, int textstyle) {

    }

    @Override
    public void drawRectangle(Canvas canvas, double posX, double posY, double line_width, double max_line_height, double lineThickness, int textstyle, int fill) {

    }

    @Override
    public void drawRectangle(Canvas canvas, double posX, double posY, double line_width, double max_line_height, double lineThickness, double radiusX, double radiusY, int textstyle, int fill) {

    }

    @Override
    public void drawCircle(Canvas canvas, double posX, double posY, double line_width, double max_line_height, int fill) {

    }

    @Override
    public void drawCircle(Canvas canvas, double posX, double posY, double radius, double letter_spacing, double line_spacing, double lineThickness, int fill) {

    }

    @Override
    public void drawOval(Canvas canvas, double posX, double posY, double line_width, double max_line_height, double lineThickness, int textalignment, int fill) {

    }

    @Override
    public void drawOval(Canvas canvas, double posX, double posY, double line_width, double max_line_height, double radiusX, double radiusY, double lineThickness, int textalignment, int fill) {

    }

    @Override
    public void drawRoundRect(Canvas canvas, double posX, double posY, double line_width, double max_line_height, double lineThickness, double radius, int textstyle, int fill) {

    }

    @Override
    public void drawRoundRect(Canvas canvas, double posX, double posY, double line_width, double max_line_height, double lineThickness, double radiusX, double radiusY, double fontSizeInMillimeter, int textstyle, int fill) {

    }

    @Override
    public Bitmap getPreview() {
        // No preview is produced; always null.
        return null;
    }

    /**
     * The subclass's scale factor; it multiplies the label size before the margin check and is
     * stored as printMultiple.
     */
    protected abstract int getMultiple();
}
