/*
 * Drives a printer through the LPAPI object to print labels, with two paths. commitJob renders
 * JSON label data into one bitmap and commits it once per copy. commitData hands in a prepared
 * page bitmap, and printPage then commits it and blocks on printLock until onPrintSuccess, resume,
 * pausePrint or cancelPrint wakes it. These paths share printState (1 printing, 2 paused, 4 error,
 * 0 stopped), isPrint, needCommitNewData, allowCancel and isCancelJob, which decide whether the
 * next copy is committed, whether the loop keeps running and what cancel returns. The two
 * generatePageData overloads build the page bitmaps, trimmed to the printer's dot width and
 * whitened outside the margins.
 */
package com.melbebex.www.jcprintersdk.printer.detong;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;

import com.dothantech.lpapi.LPAPI;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.ThirdPartyPrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.CommonDraw;
import com.melbebex.www.jcprintersdk.util.UnitConversionUtil;
import com.jingchen.jcimagesdk.ImageParam;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 得同打印机打印内容
 *
 */
public class DetongPrintTask extends ThirdPartyPrintTask {

    /**
     * Sentinel meaning no density was set. commitJob then sends no PRINT_DENSITY, and because it
     * is negative the two-argument getPrintQuantityParam also omits it.
     */
    private static final int INVALID_DENSITY = -100;

    private static final String TAG = "DetongPrintTask";//类名

    private LPAPI lpapi;

    //允许取消打印任务
    private boolean allowCancel;

    /**
     * Only setPrinterDensity changes this, and it always stores a value already clamped into
     * 0..14.
     */
    private int printDensity = INVALID_DENSITY; //printDensity有效范围是 0-14
    /**
     * Pixels per millimetre, used by pix2mm, mm2Pix and getPointLimit, so changing it rescales
     * every size conversion.
     */
    private int multiple = 8;

    /**
     * Page currently being printed. cancelPrint sets it to null, which ends the printPage loop and
     * makes onPrintSuccess skip progress reporting.
     */
    private PagePrintTask pagePrintTask = null;

    /**
     * 是否打印了
     */
    int isPrint = 0;
    /**
     * 是否需要重新获取数据
     */
    boolean needCommitNewData = true;

    /**
     * 打印任务
     *
     * @param lpApi
     */
    public DetongPrintTask(LPAPI lpApi) {
        lpapi = lpApi;
    }

    /**
     * Resets the cancel and print flags so a new job starts in the printing state (1) with no
     * pending cancel.
     */
    @Override
    public void startJob(PrintCallback printCallback) {
        super.startJob(printCallback);
        allowCancel = false;
        printState = 1;
        isCancelJob = false;
    }

    /**
     * 开始打印任务
     *
     * @param printCallback 任务回调
     * @param writeStream   向打印机写数据流
     * @param readStream    从写数据流读数据
     */
    @Override
    public void startJob(PrintCallback printCallback, InputStream readStream, OutputStream writeStream) {
        // Stores the callback directly and ignores the streams, because all printer I/O goes
        // through lpapi.
        this.printCallback = printCallback;
        allowCancel = false;
        printState = 1;
        isCancelJob = false;
    }

    /**
     * 提交打印内容
     *
     */
    @Override
    public void commitJob(String data, String printParams, String printMeta, OutputStream writeStream, InputStream readStream) {
        // Checks the data, builds the label bitmap, then draws and commits it once per copy; each
        // failure reports an error and returns before lpapi.startJob is called.
        allowCancel = false;
        printIndex = 0;
        if (!verificationData(data, printParams)) {
            handleException(1540);
            return;
        }

        JSONObject jsonObject = getJsonMarginCuttingProcessing(data, printParams);
        // A null result ends the job here without this method reporting any error.
        if (jsonObject == null) return;

        Bitmap labelBitmap = BitmapFileUtils.genBitmap(data, jsonObject.toString());
        if (labelBitmap == null) {
            handleException(1538);
            return;
        }
        // Converts the bitmap's pixel size to whole millimetres with the same factor mm2Pix uses;
        // the int cast drops any fractional millimetre.
        int wide = (int) UnitConversionUtil.pix2mm(labelBitmap.getWidth(), getMultiple());
        int high = (int) UnitConversionUtil.pix2mm(labelBitmap.getHeight(), getMultiple());
        if (wide < 0 || high < 0) {
            handleException(1540);
            return;
        }
        try {
            lpapi.startJob(wide, high, 0);
            int copyCount = getQuantity(printParams);
            // isCancelJob is set by handleException (and by the cancel path), so the copy loop
            // stops before the next copy once an error or cancel is recorded.
            for (int counter = 0; counter < copyCount && !isCancelJob; counter++) {
                lpapi.drawBitmap(labelBitmap, 0, 0, wide, high);
                // The sentinel picks which overload builds the parameters, so an unset density is
                // never sent to the printer.
                if (printDensity == DetongPrintTask.INVALID_DENSITY) {
                    lpapi.commitJobWithParam(getPrintQuantityParam(labelType));
                } else {
                    lpapi.commitJobWithParam(getPrintQuantityParam(labelType, printDensity));
                }
            }
        } catch (JSONException e) {
            // Reports 1540 straight to the callback, skipping the state changes handleException
            // makes.
            printCallback.onError(1540);
        }

    }

    /**
     * 获取打印张数参数
     *
     * @param labelType    纸张类型 (GAP_TYPE)
     * @param printDensity printDensity 打印浓度
     * @return
     */
    private Bundle getPrintQuantityParam(int labelType, int printDensity) {
        // Builds the commit parameters. Negative values are left out, so the printer keeps its own
        // gap type or density.
        Bundle PrintParam = new Bundle();
        if (labelType >= 0) {
            PrintParam.putInt("GAP_TYPE", labelType);
        }
        if (printDensity >= 0) {
            PrintParam.putInt("PRINT_DENSITY", printDensity);
        }
        return PrintParam;
    }

    /**
     * 获取打印张数参数
     *
     * @param labelType    纸张类型 (GAP_TYPE)
     * @return
     */
    private Bundle getPrintQuantityParam(int labelType) {
        Bundle PrintParam = new Bundle();
        if (labelType >= 0) {
            PrintParam.putInt("GAP_TYPE", labelType);
        }
        return PrintParam;
    }


    /**
     * 取消打印
     *
     * @param writeStream
     * @param readStream
     */
    @Override
    public boolean cancelJob(OutputStream writeStream, InputStream readStream, PrintCallback printCallback) {
        // Cancelling ignores the streams; all work happens in cancelPrint.
        return cancelPrint();
    }

    @Override
    protected boolean cancelPrint() {
        // Sets printState to 0 and clears pagePrintTask so the printPage loop exits, then polls
        // allowCancel for up to 100 × 10 ms, about one second. allowCancel becomes true only in
        // onPrintSuccess, so the result tells whether a copy finished in that window.
        super.cancelPrint();
        lpapi.cancel();
        printState = 0;
        pagePrintTask = null;
        boolean ret = false;
        for (int i = 0; i < 100 * 1; i++) {
            if (allowCancel) {
                ret = true;
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        printState = 0;
        // notifyAll wakes a printPage thread blocked in printLock.wait, so it rechecks its loop
        // condition and leaves.
        synchronized (printLock) {
            printLock.notifyAll();
        }
        PrintLog.debug(DetongPrintTask.class.getSimpleName(), "cancelPrint", "end");
        return ret;
    }

    /**
     * 结束打印任务
     *
     * @param writeStream
     * @param readStream
     * @param printCallback 任务回调
     * @return
     */
    @Override
    public boolean endJob(OutputStream writeStream, InputStream readStream, PrintCallback printCallback) {
        // Closes the LPAPI job and marks the task stopped; always returns true.
        lpapi.endJob();
        printState = 0;
        return true;
    }


    /**
     * 提交打印任务
     *
     * @param pagePrintTask 页打印数据
     * @param startMeta     启动元数据(参数)
     * @param endMeta       结束元数据(参数)
     */
    @Override
    public void commitData(PagePrintTask pagePrintTask, String startMeta, String endMeta) {
        // printPage runs on the calling thread, so this call blocks until the page finishes, is
        // paused, fails or is cancelled.
        this.pagePrintTask = pagePrintTask;
        printPage();
    }

    /**
     * 打印一页
     */
    private void printPage() {
        // pageData must hold a Bitmap, as produced by generatePageData.
        Bitmap pageBitmap = (Bitmap) pagePrintTask.pageData;
        int wide = (int) UnitConversionUtil.pix2mm(pageBitmap.getWidth(), getMultiple());
        int high = (int) UnitConversionUtil.pix2mm(pageBitmap.getHeight(), getMultiple());

        if (wide < 0 || high < 0) {
            handleException(1540);
            return;
        }
        // The bitmap is drawn once, then the same job is committed again for each remaining copy
        // in the loop below.
        lpapi.startJob(wide, high, 0);
        lpapi.drawBitmap(pageBitmap, 0, 0, wide, high);
        /**
         * true 是 需要提交数据
         * false 否则
         */
        needCommitNewData = true;
        // Loops once per copy until the page's quantity is used up or the state leaves printing
        // (1).
        while (pagePrintTask != null && !pagePrintTask.isFinish() && printState == 1) {
            PrintLog.debug(DetongPrintTask.class.getSimpleName(), "printPage", "begin");
            synchronized (printLock) {
                // Paused state: pass the notification on and stop without committing.
                if (printState == 2) {
                    printLock.notify();
                    break;
                }
                // Marks a copy as in flight. onPrintSuccess changes this to 2, handleException to
                // 0, and pausePrint waits while it is 1.
                isPrint = 1;
                if (needCommitNewData) {
                    // Skipped after a wake-up that brought no success, so the same copy is not
                    // sent twice.
                    lpapi.commitJobWithParam(getPrintQuantityParam(labelType, printDensity));
                }
                PrintLog.debug(DetongPrintTask.class.getSimpleName(), "printPage", "wait for progress " + " needCommitNewData:" + needCommitNewData);
                try {
                    // Waits up to 30 seconds for onPrintSuccess, resume, pausePrint or cancelPrint
                    // to notify.
                    printLock.wait(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Still 1 means the wait timed out or was woken without a printed copy, so the
                // next pass only waits again. onPrintSuccess resets needCommitNewData to true to
                // release the next copy.
                if (isPrint == 1) {
                    needCommitNewData = false;
                }
            }
            PrintLog.debug(DetongPrintTask.class.getSimpleName(), "printPage", "end");
        }
        PrintLog.debug(DetongPrintTask.class.getSimpleName(), "printPage", "exit print loop");
    }

    @Override
    public int getMultiple() {
        return multiple;
    }

    /**
     * Maximum printable width in pixels: deviceWidth × multiple. For example, a deviceWidth of 48
     * at multiple 8 gives 384.
     */
    protected int getPointLimit() {
        return lpapi.getPrinterInfo().deviceWidth * multiple;
    }

    /**
     * Always reports page 0.
     */
    @Override
    public int getPageIndex() {
        return 0;
    }

    /**
     * Rounds the product up unless it is within 1e-10 of an integer. For example, 2.5 mm × 8 gives
     * 20 pixels, while 1.01 mm × 8 = 8.08 gives 9.
     */
    @Override
    public int mm2Pix(double mm) {
        double res = mm * getMultiple();
        int mmInt = (int) res;
        if (res - Math.floor(res) >= 1e-10) {
            mmInt += 1;
        }
        return mmInt;
    }

    /**
     * @param rotate               旋转角度
     * @param dataBuffer           Bitmap转byte[]数据
     * @param bitmapWidth          图像的宽（单位像素）
     * @param bitmapHeight         图像的高（单位像素）
     * @param topMarginDistance    顶部剪去距离
     * @param leftMarginDistance   左剪去距离
     * @param bottomMarginDistance 底部剪去距离
     * @param rightMarginDistance  右剪去距离
     * @param reserved             未使用
     * @return
     */
    @Override
    public Object generatePageData(int rotate, byte[] dataBuffer, int bitmapWidth, int bitmapHeight, int topMarginDistance,
                               int leftMarginDistance, int bottomMarginDistance, int rightMarginDistance, int reserved) {
            // Needs 4 bytes per pixel; a shorter buffer throws 6656 before any indexing.
            if (dataBuffer.length < bitmapWidth * 4 * bitmapHeight) {
                throw new JCPrinter.PrinterException(6656);
            }

        // Crop array order is [top, left, bottom, right], and getImageCropData fills only the left
        // entry, so only the left side can be trimmed.
        int[] images = getImageCropData(rotate,0, bitmapWidth, bitmapHeight);
        int pageLeft = images[1];
        int pageRight = bitmapWidth - images[3];
        int pageTop = images[0];
        int pageBottom =bitmapHeight - images[2];

        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "generatePageData", "data ： "  + new String(dataBuffer));
        // One byte per pixel of the trimmed area, filled row by row in the loop below.
        ByteBuffer buff = ByteBuffer.allocate((pageRight - pageLeft) * (pageBottom - pageTop));

        // Margins are in millimetres. If a converted pair is wider or taller than the bitmap, 5376
        // is thrown.
        if (mm2Pix(leftMarginDistance) + mm2Pix(rightMarginDistance) > bitmapWidth || mm2Pix(topMarginDistance) + mm2Pix(bottomMarginDistance) > bitmapHeight) {
            throw new JCPrinter.PrinterException(5376);
        }

        if (topMarginDistance < 0 || leftMarginDistance < 0 || bottomMarginDistance < 0 || rightMarginDistance < 0) {
            throw new JCPrinter.PrinterException(5376);
        }

        for (int y = 0; y < bitmapHeight; y++) {
            for (int x = 0; x < bitmapWidth; x++) {

                // Only pixels inside the trimmed page are written, in row-major order, which
                // matches the buffer size exactly.
                if ((pageLeft <= x && x < pageRight)
                        && (pageTop <= y && y < pageBottom)) {

                    // Pixels inside the trimmed page but outside the margins become white. The
                    // upper bounds are exclusive.
                    boolean isMargin = !((pageLeft + mm2Pix(leftMarginDistance) <= x && x < (pageRight) - mm2Pix(rightMarginDistance))
                            && (pageTop + mm2Pix(topMarginDistance) <= y && y < (pageBottom) - mm2Pix(bottomMarginDistance)));//将不在边距内的点都写入白点

                    // Four bytes per pixel, with the channel at offset 1 taken. For example, x=2,
                    // y=1 at width 10 gives index 48, so byte 49 is read.
                    int index = (x + bitmapWidth * y) * 4;
                    // -1 is 0xFF, so an index past the buffer end leaves the pixel white.
                    byte green = -1;

                    try {
                        green = dataBuffer[index + 1];
                    } catch (Exception e) {
                    }

                    //取绿色通道值，边距外写入白点
                    if (isMargin) {
                        buff.put((byte)255);
                    } else {
                        buff.put(green);
                    }

                }
            }
        }

        // 创建图片
        ImageParam mImageParam = new ImageParam();
        // Equals the trimmed width and height, so width × height matches the number of bytes put
        // in buff.
        mImageParam.width = bitmapWidth -images[1] - images[3];
        mImageParam.height = bitmapHeight - images[0] - images[2];
        mImageParam.data = buff.array();

        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "generatePageData", "pageHeight is " + mImageParam.height);
        // Content wider than the printer's dot limit, or an empty page, throws 6147.
        if (mImageParam.width > getPointLimit()) {
            throw new JCPrinter.PrinterException(6147);
        }
        if (mImageParam.width <= 0 || mImageParam.height <= 0) {
            throw new JCPrinter.PrinterException(6147);
        }
        int pixel;
        int[] pxs = new int[mImageParam.data.length];
        // Hard threshold: only a byte of exactly 0 becomes black, and every other value becomes
        // white.
        for (int index = 0; index < pxs.length; index++) {
            pixel = Color.rgb(255, 255, 255);
            if (mImageParam.data[index] == 0) {
                pixel = Color.rgb(0, 0, 0);
            }
            pxs[index] = pixel;
        }

        Bitmap bitmap = Bitmap.createBitmap(pxs, mImageParam.width, mImageParam.height, Bitmap.Config.ARGB_8888);

        return bitmap;
    }

    @Override
    public Object generatePageData(int rotate, Bitmap bitmap1, int labelWidth, int labelHeight, int bitmapWidth,
                               int leftMarginDistance, int topMarginDistance, int rightMarginDistance, int bottomMarginDistance) {
        // Invalid margins for the label size report 6144 and return null, with no bitmap built.
        if (CommonDraw.marginError(rotate, leftMarginDistance, topMarginDistance, rightMarginDistance,
                bottomMarginDistance, mm2Pix(labelWidth), mm2Pix(labelHeight))) {
            printCallback.onError(6144);
            return null;
        }

        if (bitmap1 == null) {
            return null;
        }

        // Canvas is the label size in pixels. bitmap1 is drawn at the origin, and any part beyond
        // the label is clipped.
        Bitmap bitmap = Bitmap.createBitmap(mm2Pix(labelWidth), mm2Pix(labelHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap1, 0, 0, null);

        // Rotation by any non-zero angle builds a new, filtered bitmap, whose size can differ from
        // the label when the angle is not 0 or 180.
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // Trimming works in pixels, cuts from the right, and uses the B11/B50 maximum label width
        // and this task's multiple.
        return BitmapFileUtils.getTrimmingData(rotate, mm2Pix(labelWidth), mm2Pix(labelHeight), bitmap, mm2Pix(leftMarginDistance),
                mm2Pix(topMarginDistance), mm2Pix(rightMarginDistance), mm2Pix(bottomMarginDistance),
                BitmapFileUtils.MAX_LABEL_WIDTH_B11_B50,
                this.getMultiple(), BitmapFileUtils.CUTTING_POSITION_RIGHT);
    }

    @Override
    protected int[] getImageCropData(int rotate, int startWidth, int contentWidth, int contentHeight) {
        // Order is [top, left, bottom, right], matching how generatePageData reads images[0..3];
        // only left comes from getTrimming.
        int[] images = new int[]{0,
                BitmapFileUtils.getTrimming(rotate, startWidth, contentWidth, BitmapFileUtils.CUTTING_POSITION_RIGHT, this.getPointLimit()),
                0, 0};

        return images;
    }

    /**
     * Records one finished copy. It allows cancel to succeed, re-arms committing, decrements the
     * page quantity, reports progress, and wakes printPage for the next copy.
     */
    public void onPrintSuccess() {
        PrintLog.info("DetongPrintTask", "onPrintSuccess", "onPrintSuccess");
        allowCancel = true;
        isPrint = 2;
        needCommitNewData = true;
        PagePrintTask task = pagePrintTask;
        if (task != null) {
            task.decrease();
            if (printCallback != null) {
                PrintLog.info("DetongPrintTask", "onPrintSuccess", "detong print task onProgress " + task.toString());
                printCallback.onProgress(task.getPageIndex(), task.getQuantityProgress(), new HashMap<>());
            }
        }

        synchronized (printLock) {
            PrintLog.info("DetongPrintTask", "onPrintSuccess", "notify");
            printLock.notify();
        }
    }

    /**
     * Maps SDK types 1, 2, 3 to GAP_TYPE 2, 3, 0. Any other value returns -3 and leaves the stored
     * type unchanged.
     */
    public int setLabelType(int labelType) {
        // 转换为LPAPI的GAP_TYPE取值
        switch (labelType) {
            case 1:
                labelType = 2;
                break;
            case 2:
                labelType = 3;
                break;
            case 3:
                labelType = 0;
                break;
            default:
                return -3;
        }
        this.labelType = labelType;
        return 0;
    }

    /**
     * Input is one-based. For example, 1 becomes 0, 15 becomes 14, and anything below 1 or above
     * 15 is clamped to 0 or 14.
     */
    public int setPrinterDensity(int printerDensity) {
        //printDensity有效范围是 0-14
        printDensity = Math.max(Math.min(printerDensity - 1, 14), 0);
        return 0;
    }

    /**
     * Should be set before page data is generated, because every mm/pixel conversion uses it.
     */
    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    /**
     * Puts the task in the error state (4), which ends the printPage loop and sends pausePrint
     * down its error branch. It then maps a printer status name, via obj.toString(), to an SDK
     * error code.
     */
    public void handleException(Object obj) {
        needCommitNewData = true;
        isPrint = 0;
        printState = 4;//错误
        if (printCallback == null) {
            return;
        }
        int errorCode = -1;//未知原因
        // Numeric arguments such as 1540 match no status name, so they are reported as 65280.
        String errorInfo = obj.toString();
        PrintLog.info("DetongPrintTask", "handleException", "on errorInfo " + errorInfo);
        // 将打印机状态映射为SDK错误码
        switch (errorInfo) {
            case "IsRotating":
                errorCode = 1;
                break;
            case "VolTooLow":
                errorCode = 2;
                break;
            case "VolTooHigh":
                errorCode = 3;
                break;
            case "TphNotFound":
                errorCode = 4;
                break;
            case "TphTooHot":
                errorCode = 5;
                break;
            case "TphTooCold":
                errorCode = 6;
                break;
            case "TphOpened":
                errorCode = 7;
                break;
            case "CoverOpened":
                errorCode = 8;
                break;
            case "No_Paper":
                errorCode = 9;
                break;
            case "No_Ribbon":
                errorCode = 10;
                break;
            case "Unmatched_Ribbon":
                errorCode = 11;
                break;
            // Both ribbon-used-up states end up as the same SDK code, 3842.
            case "Usedup_Ribbon2":
                errorCode = 13;
                break;
            case "Usedup_Ribbon":
                errorCode = 12;
                break;
            case "Cancelled":
                errorCode = 14;
                break;
            case "Timeout":
                errorCode = 15;
                break;
            case "Other":
                errorCode = 16;
                break;
            case "IsPrinting":
                errorCode = 0;
                break;
            default:
                errorCode = -1;//未知原因
                break;
        }
        switch (errorCode) {
            case 0:
                handleErrorCode(2307);
                break;
            case 1:
                handleErrorCode(2305);
                break;
            case 2:
                handleErrorCode(770);
                break;
            case 3:
                handleErrorCode(1026);
                break;
            case 4:
                handleErrorCode(2562);
                break;
            case 5:
                handleErrorCode(1794);
                break;
            case 6:
                handleErrorCode(2818);
                break;
            case 7:
                handleErrorCode(3074);
                break;
            case 8:
                handleErrorCode(256);
                break;
            case 9:
                handleErrorCode(514);
                break;
            case 10:
                handleErrorCode(3330);
                break;
            case 11:
                handleErrorCode(3584);
                break;
            case 12:
            case 13:
                handleErrorCode(3842);
                break;
            case 14:
                PrintLog.debug(DetongPrintTask.class.getSimpleName(), "handleException", "user cancel");
                // Reports 1280 only if no cancel was already flagged, so a cancel is not reported
                // twice.
                if (!isCancelJob) {
                    handleErrorCode(1280);
                }
                isCancelJob = true;
                break;
            case 15:
                handleErrorCode(5632);
                break;
            default:
                handleErrorCode(65280);//未知原因
                break;
        }
        // Every outcome sets isCancelJob, which stops commitJob's copy loop.
        isCancelJob = true;
    }

    /**
     * Errors are dropped when no callback is set.
     */
    private void handleErrorCode(int errorCode) {
        if (printCallback != null) {
            printCallback.onError(errorCode);
        }
    }


    /**
     * 获取打印任务
     *
     * @return pagePrintTask
     */
    @Override
    public PagePrintTask getPagePrintTask() {
        return pagePrintTask;
    }

    /**
     * Already printing: only confirm. Otherwise return to state 1 and wake printPage.
     */
    @Override
    public void resume(InputStream readStream, OutputStream writeStream) {
        if (printState == 1) {
            if (printCallback != null) {
                printCallback.onResume(true);
            }
            return;
        }
        printState = 1;
        if (printCallback != null) {
            printCallback.onResume(true);
        }
        PrintLog.debug("DetongPrintTask", "resume", "resume  true");
        synchronized (printLock) {
            PrintLog.debug("DetongPrintTask", "resume", "resume  notify");
            printLock.notify();
        }
    }

    /**
     * From the error state, switch to paused, wake the waiting loop and force a recommit on
     * resume. Otherwise wait up to 3000 × 10 ms (30 s) for an in-flight copy, then pause without
     * notifying, so printPage stops at its next check.
     */
    @Override
    protected void pausePrint() {
        if (printState == 4) {
            printState = 2;
            synchronized (printLock) {
                printLock.notify();
            }
            needCommitNewData = true;
            if (printCallback != null) {
                printCallback.onPause(true);
            }
        } else {//正常打印
            int waitTime = 0;
            while (isPrint == 1 && ++waitTime <= 3000) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }
            printState = 2;
            PrintLog.debug("DetongPrintTask", "pausePrint", "pause  begin");
            synchronized (printLock) {
                PrintLog.debug("DetongPrintTask", "pausePrint", "pause  true");
                if (printCallback != null) {
                    printCallback.onPause(true);
                }
            }
        }
    }
}
