/*
 * Drives a Zicox Bluetooth printer through zpBluetoothPrinter.drawBitmap. commitJob renders the
 * job JSON into one bitmap and draws it once per copy. commitData instead loops over a prepared
 * Bitmap page: each pass prints, decrements the task and posts progress. The loop runs until the
 * task finishes, cancelJob replaces it, or printState leaves 1. generatePageData(byte[]...) turns
 * an RGBA buffer into a cropped, margin-whitened black-and-white Bitmap for use as that page.
 * printLock serializes drawing against cancelJob.
 */
package com.melbebex.www.jcprintersdk.printer.zicox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.ThirdPartyPrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.jingchen.jcimagesdk.ImageParam;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import zpSDK.zpSDK.zpBluetoothPrinter;

/**
 * zicox打印任务
 *
 */
public class ZicoxPrintTask extends ThirdPartyPrintTask {
    /**
     * getPointLimit multiplies this by 8 to give a 592-dot width limit.
     */
    private static final int MAX_PRINTER_HEAD_WIDTH = 74;
    private PagePrintTask pagePrintTask;
    private final zpBluetoothPrinter printer;

    private static final double TOP_CUTTING_DISTANCE = 5;

    /**
     * The context is not kept.
     */
    public ZicoxPrintTask(zpBluetoothPrinter printer, Context context) {
        this.printer = printer;
    }

    @Override
    public void startJob(PrintCallback printCallback, InputStream pi, OutputStream po) {
        // Must run before any commit, since those report through printCallback.
        this.printCallback = printCallback;
        this.printState = 1;
    }

    @Override
    public void commitJob(String printData, String jobParam, String params, OutputStream outputStream, InputStream inputStream) {
        if (!verificationData(printData, jobParam)) {
            handleException(1540);
            return;
        }

        JSONObject printerImageProcessingInfo = getJsonMarginCuttingProcessing(printData, jobParam);
        if (printerImageProcessingInfo == null) return;

        Bitmap bitmap = BitmapFileUtils.genBitmap(printData, printerImageProcessingInfo.toString());
        if (bitmap == null) {
            printCallback.onError(1538);
            return;
        }

        int quantity;

        try {
            quantity = getQuantity(jobParam);
        } catch (JSONException e) {
            printCallback.onError(1540);
            return;
        }
        // Cancellation is checked only before each copy; callbackPageComplete still runs after a
        // break.
        for (int i = 0; i < quantity; i++) {
            if (isCancelJob) {
                break;
            }
            synchronized (printLock) {
                printer.drawBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 0, labelType);
                //回调返回
                callbackProgress(i);
                try {
                    // Waits up to 4 ms per bitmap row and releases printLock while it waits, so
                    // cancelJob can take the lock.
                    printLock.wait(bitmap.getHeight() * 4);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        //完成打印回调
        callbackPageComplete();
    }

    @Override
    public int mm2Pix(double sizeInMM) {
        // 8 dots per mm, rounding any fraction up: 10.2 mm gives 82.
        double value = sizeInMM * 8;
        if (value - Math.floor(value) >= 0.0000000001) {
            return (int) (value + 1);
        }
        return (int) value;
    }

    @Override
    public Object generatePageData(int rotation, Bitmap contentData, int contentWidth, int contentHeight, int labelWidth,
                                   int top, int right, int bottom, int left) {
        if (contentData == null)
            return null;
        //生成Bitmap
        Bitmap bitmap = Bitmap.createBitmap(mm2Pix(contentWidth), mm2Pix(contentHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(contentData, 0, 0, null);

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return BitmapFileUtils.getTrimmingData(rotation, mm2Pix(contentWidth), mm2Pix(contentHeight), bitmap,
                mm2Pix(top), mm2Pix(right), mm2Pix(bottom), mm2Pix(left),
                BitmapFileUtils.MAX_LABEL_WIDTH_B11_B50, getMultiple(), BitmapFileUtils.CUTTING_POSITION_RIGHT);
    }

    @Override
    public void commitData(PagePrintTask pagePrintTask, String quantity, String templateHeightMm) {
        this.pagePrintTask = pagePrintTask;
        printPage();
    }

    private void printPage() {
        // The loop ends when cancelJob nulls pagePrintTask, the task reports finished, or
        // printState is no longer 1. pageData must be a Bitmap, such as the one
        // generatePageData(byte[]...) returns.
        final PagePrintTask task = this.pagePrintTask;
        Bitmap bitmap = (Bitmap) task.pageData;
        while (pagePrintTask == task && !task.isFinish() && printState == 1) {

            PrintLog.debug(ZicoxPrintTask.class.getSimpleName(), "printPage", "drawBitmap begin");

            synchronized (printLock) {
                PrintLog.debug(ZicoxPrintTask.class.getSimpleName(), "printPage",
                        "bitmap width:" + bitmap.getWidth() + " ,height: " + bitmap.getHeight() + "labelType:" + labelType);
                printer.drawBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 0, labelType);
                // Paces the printer while holding printLock; a templateHeight of 50 sleeps 1600
                // ms.
                SystemClock.sleep(task.templateHeight * 32);
                try {
                    printLock.wait(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            PrintLog.debug(ZicoxPrintTask.class.getSimpleName(), "printPage", "drawBitmap end");
            // Each pass prints one copy and counts it off the task before progress is posted on
            // the main thread.
            task.decrease();
            final PagePrintTask tempTask = task;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    printCallback.onProgress(tempTask.getPageIndex(),
                            tempTask.getQuantityProgress(), new HashMap<>());
                }
            });
        }
    }

    @Override
    public PagePrintTask getPagePrintTask() {
        return pagePrintTask;
    }

    /**
     * 设置标签类型
     *
     * @param labelType 标签类型
     */
    public int setLabelType(int labelType) {
        // Codes 1 to 4 map to 1, 5, 0 and 4; code 2 yields 5, which sets a 40-dot top crop. Other
        // codes store and return -3.
        switch (labelType) {
            case 1:
                this.labelType = 1;
                break;
            case 2:
                this.labelType = 5;
                break;
            case 3:
                this.labelType = 0;
                break;
            case 4:
                this.labelType = 4;
                break;
            default:
                this.labelType = -3;
                return -3;
        }
        return  0 ;
    }

    @Override
    public boolean cancelJob(OutputStream po, InputStream pi, PrintCallback printCallback) {
        synchronized (printLock) {
            printState = 0;
            super.cancelPrint();
        }
        // Nulling the task makes the printPage loop stop at its next check.
        pagePrintTask = null;
        return true;
    }

    @Override
    public boolean endJob(OutputStream po, InputStream pi, PrintCallback printCallback) {
        return true;
    }

    protected int getPointLimit() {
        return MAX_PRINTER_HEAD_WIDTH * getMultiple();
    }

    protected double getBottomCuttingDistance(int labelType) {
        if (labelType == 5) {
            return 40.0d;
        }
        return 0.0d;
    }
    
    @Override
    protected int[] getImageCropData(int labelType, int cutPosition, int width, int height) {
        int left = 0;
        int right = BitmapFileUtils.getTrimming(labelType, cutPosition, width, BitmapFileUtils.CUTTING_POSITION_RIGHT, getPointLimit());
        // This uses the current field set by setLabelType, not the labelType argument.
        int top = (int) getBottomCuttingDistance(this.labelType);
        int bottom = 0;
        //图片裁剪参数{上，左 ，下 ，右}
        return new int[]{top, left, bottom, right};
    }

    @Override
    protected int getMultiple() {
        return 8;
    }

    @Override
    public Bitmap getPreview() {
        return null;
    }

    @Override
    public int getPageIndex() {
        return 0;
    }

    @Override
    public Object generatePageData(int testType, byte[] data, int width, int height, int marginTop, int marginLeft,
                                   int marginBottom, int marginRight, int canvasWidth) {
        // Four bytes per pixel are required, e.g. 100 × 50 pixels needs 20000 bytes.
        if (data.length < width * 4 * height) {
            throw new JCPrinter.PrinterException(6656);
        }

        // 获取裁剪数据
        int[] imageCropData = getImageCropData(testType, width, height, testType);

        // marginR and marginB are the exclusive right and bottom bounds of the kept area.
        int marginR = width - imageCropData[3];
        int marginB = height - imageCropData[2];

        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "generatePageData", "data ： " + new String(data));

        // One byte per kept pixel; the loop below fills exactly this many.
        ByteBuffer bf = ByteBuffer.allocate((marginR - imageCropData[1]) * (marginB - imageCropData[0]));

        // 边距判断
        boolean outMargin;

        // Margins arrive in millimetres and are compared in dots against the pixel size; a
        // negative margin or margins that overflow the page give 5376.
        if (mm2Pix(marginLeft) + mm2Pix(marginRight) > width || mm2Pix(marginTop) + mm2Pix(marginBottom) > height
                || marginTop < 0 || marginLeft < 0 || marginBottom < 0 || marginRight < 0) {
            throw new JCPrinter.PrinterException(5376);
        }

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only pixels inside the crop window are kept. Inside the margins the green byte
                // (offset 1 of each four-byte pixel) is copied, e.g. x=1, y=2, width 4 reads index
                // 37; outside the margins the byte is set to 0xFF.
                if (imageCropData[1] <= x && x < marginR && imageCropData[0] <= y && y < marginB) {
                    outMargin = !(imageCropData[1] + mm2Pix(marginLeft) <= x && x <= marginR - mm2Pix(marginRight)
                            && imageCropData[0] + mm2Pix(marginTop) <= y && y <= marginB - mm2Pix(marginBottom));
                    byte green = data[(y * width + x) * 4 + 1];

                    // 边距外填充白色
                    if (outMargin) {
                        bf.put((byte) -1);
                    } else {
                        bf.put(green);
                    }
                }
            }
        }

        ImageParam imageParam = new ImageParam();
        //宽高
        imageParam.width = width - imageCropData[1] - imageCropData[3];
        imageParam.height = height - imageCropData[0] - imageCropData[2];
        //数据
        imageParam.data = bf.array();
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "generatePageData", "pageHeight is " + imageParam.height);
        //范围限制
        if (imageParam.width > getPointLimit()) {
            throw new JCPrinter.PrinterException(6147);
        }
        // 打印尺寸判断
        if (imageParam.width <= 0 || imageParam.height <= 0) {
            throw new JCPrinter.PrinterException(6147);
        }

        int[] ints = new int[imageParam.data.length];
        for (int i = 0; i < ints.length; i++) {
            // Only a 0 byte becomes black and every other value white, so green 0x10 prints white.
            ints[i] = imageParam.data[i] == 0 ? Color.rgb(0, 0, 0) : Color.rgb(255, 255, 255);
        }
        return Bitmap.createBitmap(ints, imageParam.width, imageParam.height, Bitmap.Config.ARGB_8888);
    }
}
