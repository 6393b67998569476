package com.melbebex.www.jcprintersdk.printer.snbc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.ThirdPartyPrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.jingchen.jcimagesdk.ImageParam;
import com.ralvedex.sdk.barcode.BarInstructionImpl.BarPrinter;
import com.ralvedex.sdk.connect.connectImpl.BluetoothConnect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SNBC打印任务
 * <p>
 * SNBCFactory opens the printer with the BPLZ instruction set, so every page and setting is
 * written to the Bluetooth connection as BPLZ (ZPL) text: a page is one ^XA...^XZ format holding
 * the label bitmap as a ^GFA graphic field, the label type is ^MN and the density ~SD.
 */
public class SNBCPrintTask extends ThirdPartyPrintTask {
    /**
     * Multiplied by getMultiple() in getPointLimit(): 72 * 8 = 576 dots.
     */
    private static final int MAX_PRINTER_HEAD_WIDTH = 72;
    private PagePrintTask pagePrintTask;
    /**
     * The printer built by SNBCFactory on this connection; pages go straight to the connection.
     */
    private final BarPrinter printer;
    private final BluetoothConnect bluetoothConnect;

    /**
     * BPLZ media tracking: Y gap/web sensing, M mark sensing, N continuous. Set by setLabelType.
     */
    private String mediaTracking = "Y";

    public SNBCPrintTask(BarPrinter printer, BluetoothConnect bluetoothConnect) {
        this.printer = printer;
        this.bluetoothConnect = bluetoothConnect;
    }

    @Override
    public void startJob(PrintCallback printCallback, InputStream pi, OutputStream po) {
        this.printCallback = printCallback;
        this.printState = 1;
    }

    /**
     * Prints the same bitmap quantity times. Cancellation is checked only before each copy, and
     * the page-complete callback runs even after an early stop or with zero quantity.
     */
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
        for (int i = 0; i < quantity; i++) {
            if (isCancelJob) {
                break;
            }
            synchronized (printLock) {
                if (!printBitmap(bitmap)) {
                    handleException(1539);
                    return;
                }
                callbackProgress(i);
                try {
                    // wait() releases printLock so cancelJob can run between copies.
                    printLock.wait(bitmap.getHeight() * 4);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        callbackPageComplete();
    }

    /**
     * 8 dots per mm, with any fraction rounded up: 2.5 mm gives 20 and 2.51 mm gives 21.
     */
    @Override
    public int mm2Pix(double sizeInMM) {
        double value = sizeInMM * 8;
        if (value - Math.floor(value) >= 0.0000000001) {
            return (int) (value + 1);
        }
        return (int) value;
    }

    /**
     * Null content yields null. The content is drawn unscaled at the top-left of a blank canvas of
     * the label size in dots, so anything larger is clipped.
     */
    @Override
    public Object generatePageData(int rotation, Bitmap contentData, int contentWidth, int contentHeight, int labelWidth,
                                   int top, int right, int bottom, int left) {
        if (contentData == null)
            return null;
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
                BitmapFileUtils.MAX_LABEL_WIDTH_B3S, getMultiple(), BitmapFileUtils.CUTTING_POSITION_RIGHT);
    }

    @Override
    public void commitData(PagePrintTask pagePrintTask, String quantity, String templateHeightMm) {
        this.pagePrintTask = pagePrintTask;
        printPage();
    }

    private void printPage() {
        // pageData must be the Bitmap returned by generatePageData.
        Bitmap bitmap = (Bitmap) this.pagePrintTask.pageData;
        // Sends copies until the task reports finished, cancelJob clears the task, or printState
        // leaves 1.
        while (pagePrintTask != null && !pagePrintTask.isFinish() && printState == 1) {
            synchronized (printLock) {
                PrintLog.debug(SNBCPrintTask.class.getSimpleName(), "printPage",
                        "bitmap width:" + bitmap.getWidth() + " ,height: " + bitmap.getHeight() + " mediaTracking:" + mediaTracking);
                if (!printBitmap(bitmap)) {
                    printState = 4;
                    handleException(1539);
                    return;
                }
                // Pause proportional to the template height, as on the other third-party tasks.
                SystemClock.sleep(pagePrintTask.templateHeight * 32);
                try {
                    printLock.wait(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Captured because cancelJob can set pagePrintTask to null before the posted callback
            // runs.
            final PagePrintTask tempTask = pagePrintTask;
            if (tempTask == null) {
                break;
            }
            tempTask.decrease();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    printCallback.onProgress(tempTask.getPageIndex(),
                            tempTask.getQuantityProgress(), new HashMap<>());
                }
            });
        }
    }

    /**
     * Writes one label: ^XA, media tracking, print width and label length in dots, the bitmap as
     * an ASCII-hex ^GFA field at the origin, ^XZ. A pixel darker than mid-grey is a printed dot.
     *
     * @return false when the write fails
     */
    private boolean printBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        int total = bytesPerRow * height;
        StringBuilder hex = new StringBuilder(total * 2);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int b = 0; b < bytesPerRow; b++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < width && isDark(row[x])) {
                        value |= 0x80 >> bit;
                    }
                }
                hex.append(String.format(Locale.US, "%02X", value));
            }
        }
        String format = String.format(Locale.US, "^XA^MN%s^PW%d^LL%d^FO0,0^GFA,%d,%d,%d,%s^FS^PQ1^XZ\r\n",
                mediaTracking, width, height, total, total, bytesPerRow, hex);
        try {
            bluetoothConnect.write(format);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isDark(int color) {
        if (Color.alpha(color) < 128) {
            return false;
        }
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return luminance < 128;
    }

    @Override
    public PagePrintTask getPagePrintTask() {
        return pagePrintTask;
    }

    /**
     * 设置标签类型
     * <p>
     * Same external types as the other third-party tasks: 1 gap, 2 black mark, 3 continuous. They
     * become BPLZ media tracking Y, M and N, written to the printer at once. Any other type
     * returns -3.
     *
     * @param labelType 标签类型
     * @return 0 成功, -1 写入失败, -3 不支持
     */
    public int setLabelType(int labelType) {
        String tracking;
        switch (labelType) {
            case 1:
                tracking = "Y";
                break;
            case 2:
                tracking = "M";
                break;
            case 3:
                tracking = "N";
                break;
            default:
                return -3;
        }
        this.labelType = labelType;
        this.mediaTracking = tracking;
        try {
            bluetoothConnect.write(String.format("^XA^MN%s^XZ\r\n", tracking));
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 设置打印浓度
     * <p>
     * The BPLZ darkness command ~SD takes two digits, 00 to 30; JCPrinter checks the range.
     *
     * @return false when the write fails
     */
    public boolean setSNBCDensity(int density) {
        try {
            bluetoothConnect.write(String.format(Locale.US, "~SD%02d\r\n", density));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean cancelJob(OutputStream po, InputStream pi, PrintCallback printCallback) {
        // Taking printLock makes cancellation wait for a copy in progress to leave its locked
        // section.
        synchronized (printLock) {
            printState = 0;
            super.cancelPrint();
        }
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

    @Override
    protected int[] getImageCropData(int labelType, int cutPosition, int width, int height) {
        // The crop array order is {top, left, bottom, right}, and only the right edge is trimmed.
        int right = BitmapFileUtils.getTrimming(labelType, cutPosition, width, BitmapFileUtils.CUTTING_POSITION_RIGHT, getPointLimit());
        return new int[]{0, 0, 0, right};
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

    /**
     * Builds a black-and-white bitmap from RGBA data at 4 bytes per pixel, keeping the green
     * channel of each pixel inside the crop and painting the margins white.
     */
    @Override
    public Object generatePageData(int testType, byte[] data, int width, int height, int marginTop, int marginLeft,
                                   int marginBottom, int marginRight, int canvasWidth) {
        if (data.length < width * 4 * height) {
            throw new JCPrinter.PrinterException(6656);
        }
        int[] imageCropData = getImageCropData(testType, width, height, testType);
        int marginR = width - imageCropData[3];
        int marginB = height - imageCropData[2];
        ByteBuffer bf = ByteBuffer.allocate((marginR - imageCropData[1]) * (marginB - imageCropData[0]));
        if (mm2Pix(marginLeft) + mm2Pix(marginRight) > width || mm2Pix(marginTop) + mm2Pix(marginBottom) > height
                || marginTop < 0 || marginLeft < 0 || marginBottom < 0 || marginRight < 0) {
            throw new JCPrinter.PrinterException(5376);
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (imageCropData[1] <= x && x < marginR && imageCropData[0] <= y && y < marginB) {
                    boolean outMargin = !(imageCropData[1] + mm2Pix(marginLeft) <= x && x <= marginR - mm2Pix(marginRight)
                            && imageCropData[0] + mm2Pix(marginTop) <= y && y <= marginB - mm2Pix(marginBottom));
                    byte green = data[(y * width + x) * 4 + 1];
                    bf.put(outMargin ? (byte) -1 : green);
                }
            }
        }
        ImageParam imageParam = new ImageParam();
        imageParam.width = width - imageCropData[1] - imageCropData[3];
        imageParam.height = height - imageCropData[0] - imageCropData[2];
        imageParam.data = bf.array();
        if (imageParam.width > getPointLimit()) {
            throw new JCPrinter.PrinterException(6147);
        }
        if (imageParam.width <= 0 || imageParam.height <= 0) {
            throw new JCPrinter.PrinterException(6147);
        }
        int[] ints = new int[imageParam.data.length];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = imageParam.data[i] == 0 ? Color.rgb(0, 0, 0) : Color.rgb(255, 255, 255);
        }
        return Bitmap.createBitmap(ints, imageParam.width, imageParam.height, Bitmap.Config.ARGB_8888);
    }
}
