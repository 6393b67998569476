/*
 * Abstract print task that turns print content into printer page data and streams it to a printer
 * over a pair of streams, while subclasses supply the dots-per-millimetre multiple, the widest
 * line in dots and the per-paper crop values. One of three generatePageData overloads builds a
 * PageData, from JSON through the image SDK, from a Bitmap, or from raw RGBA bytes. commitData
 * stores that PageData with its PagePrintTask, and printPage sends start-job, page-start, page
 * height, line blocks and end-page commands until the task finishes. One integer printState, read
 * and written by startJob, pause, resume, cancelJob, endJob and printPage, decides what may be
 * sent, and printLock keeps page sending apart from pause and cancel. startJob with streams must
 * run before commitData so that the streams are set and the state is 0.
 */
package com.melbebex.www.jcprintersdk.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.util.Base64BitmapUtil;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;
import com.jingchen.jcimagesdk.ImageParam;
import com.jingchen.jcimagesdk.JcImageSdkApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of PrintTask
 */
public abstract class IxlebexPrinterTask implements PrintTask {
    private static final String TAG = "IxlebexPrinterTask";
    /**
     * Number of lines the printer confirms at a time: sendPrintData asks for a block
     * acknowledgement only while at least this many counted lines remain, and generatePrintData
     * passes the same 200 to BitmapUtil, so the two must stay equal.
     */
    protected static int BLOCK_LINE_COUNT = 200;
    protected final Object stateLock = new Object();
    protected int maxTimeoutCount = 200;
    /**
     * Page number copied from mCurrentPage by pause; startJob, resume and cancelJob reset it to 0.
     */
    public int mPausePage = 0;
    public int mCurrentPage = 0;  //当前正在打印的页码
    /**
     * The streams set by startJob with streams, or by endJob when they are still null; every
     * DataSend and DataCheck call in this class reads these fields rather than any stream
     * parameters.
     */
    public InputStream inputStream;
    public OutputStream outputStream;
    /**
     * Copy count read from printerImageProcessingInfo.printQuantity by the JSON generatePageData.
     */
    protected int quantity = 0;
    /**
     * Progress and ribbon callbacks are posted through this handler so they run on the main
     * thread, while onError and onPause are called directly on the calling thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 纸张材质
     */
    protected int paperType = -1;
    /**
     * 第几页
     */
    protected int pageIndex = 1;
    /**
     * Firmware strings stored by commitData for the current task.
     */
    protected String softwareVersion;
    protected String hardwareVersion;
    /**
     * 打印状态
     */
    protected AtomicInteger printState = new AtomicInteger();
    /**
     * 生成灰度数据对象
     */
    protected PageData pageData;
    /**
     * cancelJob sets this to null, but a running printPage keeps its own local reference.
     */
    protected PagePrintTask pagePrintTask;
    /**
     * Must be set by startJob before generatePageData, printPage or pause can report anything,
     * because several of those paths call it without a null check.
     */
    protected PrintCallback printCallback;
    /**
     * Used only by waitPrinterEndJob as a timed wait monitor.
     */
    private final Object lock = new Object();
    /**
     * printPage holds this for its whole send loop, and pause and cancelJob need it too, so they
     * run only between pages, when printPage's wait(10) releases it, or after printPage returns.
     */
    protected final Object printLock = new Object();
    /**
     * Scratch buffer used only by the pacing loop in sendLineData.
     */
    protected StringBuffer stringBuffer;
    protected boolean isBackground = false;

    @Override
    public void startJob(PrintCallback printCallback) {
        this.mPausePage = 0;
        this.mPausePage = 0;
        this.printCallback = printCallback;
        // DataSend.sCancelJob is a static flag that cancelJob sets to true, so it must be cleared
        // before a new job sends anything.
        DataSend.sCancelJob = false;
        try {
            // 打印第一步指令 开始任务
            sendPrintStart();
        } catch (JCPrinter.PrinterException e) {
            handleException(e);
        }
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "cancelJob", "call method");
        // The shared cancel flag is raised before waiting for printLock, which can be held by a
        // printPage that is part way through a page.
        DataSend.sCancelJob = true;
        pagePrintTask = null;
        synchronized (printLock) {
            // State 6 means pause already sent the end job, so only the page counters are reset
            // and nothing is sent again.
            if (printState.get() == 6) {
                this.mPausePage = 0;
                this.mCurrentPage = 0;
                return true;
            }
            sendEndJob();
            // State 3 makes a printPage that takes the lock next return at once, and makes
            // handleException stop reporting errors.
            printState.set(3);
        }

        printState.set(3);
        // Re-enables the heartbeat that printPage turned off while sending.
        HeartBeatConstant.getInstance().setBeat(true);
        this.mPausePage = 0;
        this.mCurrentPage = 0;
        return true;
    }

    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        try {
            if (this.outputStream == null) {
                this.outputStream = outputStream;
            }

            if (this.inputStream == null) {
                this.inputStream = inputStream;
            }

            int state = printState.get();
            // Pause (state 6) and cancel (state 3) have already sent the end job, so it is sent
            // only from other states.
            if (state != 6
                    && state != 3) {
                sendEndJob();
            }
            printState.set(0);
        } catch (JCPrinter.PrinterException e) {
            handleException(e);
            return false;
        }finally {
            // Runs even when an exception is handled, so the heartbeat is always turned back on.
            HeartBeatConstant.getInstance().setBeat(true);
        }

        return true;
    }

    @Override
    public Object generatePageData(String printData, String config, int paperCategoryId) {
        PageData data;
        try {
            try {
                JSONObject configJson = new JSONObject(config);
                JSONObject printInfo = configJson.getJSONObject("printerImageProcessingInfo");
                // getInt throws JSONException when the key is missing, which ends as error 6656.
                quantity = printInfo.getInt("printQuantity");
                // Width and height are in millimetres; with a multiple of 8, a 50 mm width becomes
                // 400 dots for the crop.
                final double canvasWidth = printInfo.getDouble("width");
                final double canvasHeight = printInfo.getDouble("height");
                if (canvasWidth <= 0 || canvasHeight <= 0) {
                    throw new JCPrinter.PrinterException(6147);
                }

                final int rotation;
                // Orientation is optional and defaults to 0; only the four right angles are
                // accepted.
                if (printInfo.has("orientation")) {
                    rotation = printInfo.getInt("orientation");
                } else {
                    rotation = 0;
                }
                if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
                    throw new JCPrinter.PrinterException(6400);
                }

                // Must come before configJson.toString() below, because it rewrites the margin
                // array in printInfo to dots, or adds four zeros, and the SDK must see those
                // values.
                setMargin(rotation, printInfo, canvasWidth, canvasHeight);
                final int[] imageCrop = getImageCropData(paperCategoryId, rotation, mm2Pix(canvasWidth), mm2Pix(canvasHeight));
                JSONArray cropJson = new JSONArray(imageCrop);
                printInfo.put("imageCrop", cropJson);
                printInfo.put("printMultiple", getPrinterMultiple());

                PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "generatePageData",
                        "SDK测试-开始生成数据，打印数据为:" + printData + ",打印机信息数据为:" + configJson.toString());
                // The SDK gets the full config, including the imageCrop, printMultiple and margin
                // values added above.
                final ImageParam param = JcImageSdkApi.generatePrintData(printData, configJson.toString());
                if (param == null || param.data == null) {
                    throw new JCPrinter.PrinterException(6656);
                }

                int canvasWidthPix = param.width;
                int pageHeight = param.height;
                PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "generatePageData", "pageHeight is " + pageHeight);
                // A rendered width above getPointLimit is rejected with 6147, not cropped.
                if (canvasWidthPix > getPointLimit()) {
                    throw new JCPrinter.PrinterException(6147);
                } else if (canvasWidthPix <= 0 || pageHeight <= 0) {
                    throw new JCPrinter.PrinterException(6147);
                } else {
                    int pageWidth = param.width;
                    // No horizontal flip; grayscale processing is requested.
                    data = generatePrintData(param.data, pageWidth, pageHeight, false, true);
                    data.canvasWidth = canvasWidth;
                    data.canvasHeight = canvasHeight;
                    data.rotation = rotation;
                    data.imgData = param.data;
                }
            } catch (JSONException ex) {
                throw new JCPrinter.PrinterException(6656);
            }
        } catch (JCPrinter.PrinterException e) {
            // State 3 makes isInCancelJob true, so later handleException calls stay silent until
            // startJob, resume or endJob sets another state.
            printState.set(3);
            printCallback.onError(e.errorCode);
            return null;
        }
        return data;
    }

    @Override
    public Object generatePageData(int rotation,
                                   Bitmap bitmap,
                                   int canvasWidth,
                                   int canvasHeight,
                                   int paperCategoryId,
                                   int leftMarginMM,
                                   int topMarginMM,
                                   int rightMarginMM,
                                   int bottomMarginMM) {
        PageData data;
        try {
            try {
                if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
                    throw new JCPrinter.PrinterException(6400);
                }

                int leftMargin = mm2Pix(leftMarginMM);
                int topMargin = mm2Pix(topMarginMM);
                int rightMargin = mm2Pix(rightMarginMM);
                int bottomMargin = mm2Pix(bottomMarginMM);

                int pixPixWidth = mm2Pix(canvasWidth);
                int pixPixHeight = mm2Pix(canvasHeight);
                // Only validates the margins in dots against the paper and throws 5376; it changes
                // no state.
                setMargin(rotation, leftMargin, topMargin, rightMargin, bottomMargin, pixPixWidth, pixPixHeight);
                // canvasWidth and canvasHeight are millimetres here and become dots through
                // mm2Pix.
                Bitmap cacheBitmap = Bitmap.createBitmap(mm2Pix(canvasWidth), mm2Pix(canvasHeight), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(cacheBitmap);
                canvas.drawBitmap(bitmap, 0, 0, null);
                if (rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);
                    // For 90 and 270 the result has width and height swapped; createBitmap with a
                    // matrix shifts the rotated image so that it starts at 0,0.
                    cacheBitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), matrix, true);

                }

                // Crop values are computed from the unrotated canvas size.
                int[] imageCrop = getImageCropData(paperType, rotation, mm2Pix(canvasWidth), mm2Pix(canvasHeight));
                ImageParam param = getTrimmingData(rotation, mm2Pix(leftMarginMM), mm2Pix(topMarginMM), mm2Pix(rightMarginMM), mm2Pix(bottomMarginMM), cacheBitmap, imageCrop);
                if (param == null || param.data == null) {
                    throw new JCPrinter.PrinterException(6656);
                }
                byte[] trimmingData = param.data;
                int width = param.width;
                int height = param.height;
                //生成灰度数据
                final ByteBuffer buffer = ByteBuffer.allocate(width * height);
                // Bits are read most significant first, and a set bit becomes 0 while a clear bit
                // becomes 1; for example 0xA0 gives 0,1,0,1,1,1,1,1.
                for (int i = 0; i < trimmingData.length; i++) {
                    if ((trimmingData[i] & 0x80) == 0x80) {
                        buffer.put((byte) 0);
                    } else {
                        buffer.put((byte) 1);
                    }
                    if ((trimmingData[i] & 0x40) == 0x40) {
                        buffer.put((byte) 0);
                    } else {
                        buffer.put((byte) 1);
                    }
                    if ((trimmingData[i] & 0x20) == 0x20) {
                        buffer.put((byte) 0);
                    } else {
                        buffer.put((byte) 1);
                    }
                    if ((trimmingData[i] & 0x10) == 0x10) {
                        buffer.put((byte) 0);
                    } else {
                        buffer.put((byte) 1);
                    }
                    if ((trimmingData[i] & 0x08) == 0x08) {
                        buffer.put((byte) 0);
                    } else {
                        buffer.put((byte) 1);
                    }
                    if ((trimmingData[i] & 0x04) == 0x04) {
                        buffer.put((byte) 0);
                    } else {
                        buffer.put((byte) 1);
                    }
                    if ((trimmingData[i] & 0x02) == 0x02) {
                        buffer.put((byte) 0);
                    } else {
                        buffer.put((byte) 1);
                    }
                    if ((trimmingData[i] & 0x01) == 0x01) {
                        buffer.put((byte) 0);
                    } else {
                        buffer.put((byte) 1);
                    }
                }
                // The canvas size is checked only here, after the image work is done.
                if (canvasWidth <= 0 || canvasHeight <= 0) {
                    throw new JCPrinter.PrinterException(6147);
                } else {
                    data = generatePrintData(buffer.array(), width, height, false, true);
                    data.canvasWidth = canvasWidth;
                    data.canvasHeight = canvasHeight;
                    data.pageHeight = height;
                    data.pageWidth = width;
                    data.rotation = rotation;
                }
            } catch (JSONException ex) {
                throw new JCPrinter.PrinterException(6656);
            }
        } catch (JCPrinter.PrinterException e) {
            printState.set(3);
            printCallback.onError(e.errorCode);
            return null;
        }
        return data;
    }

    /**
     * Packs pixels eight rows at a time into bytes with ByteUtil.pixelsToByte, walking columns
     * from the rightmost to the leftmost. Rows past the last multiple of 8 are dropped: a 10×20
     * bitmap yields 20 bytes from rows 0 to 15 in a 25-byte array.
     */
    private byte[] getBytesFromBitmap(Bitmap bitmap) {
        byte[] data = new byte[(bitmap.getWidth() * bitmap.getHeight()) / 8];
        int index = 0;
        int[] value = new int[8];

        for (int i = bitmap.getWidth() - 1; i >= 0; i--) {
            for (int j = 0; j < (bitmap.getHeight()) / 8; j++) {
                for (int k = 0; k < 8; k++) {
                    value[k] = bitmap.getPixel(i, j * 8 + k);
                }
                data[index] = ByteUtil.pixelsToByte(value);
                index++;
            }
        }

        return data;
    }

    /**
     * Encodes the bitmap as PNG, which is lossless.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    public Object generatePageData(int paperCategoryId, byte[] bytes, int canvasWidth, int canvasHeight, int leftMarginMM, int topMarginMM, int rightMarginMM, int bottomMarginMM, int rotation) {
        // An array shorter than width×height×4 is rejected with 6656 before any index is read.
        if (bytes.length < canvasWidth * 4 * canvasHeight) {
            throw new JCPrinter.PrinterException(6656);
        }
        // Crop values are always requested for rotation 0 in this overload.
        int[] imageCrop = getImageCropData(paperCategoryId, 0, canvasWidth, canvasHeight);
        int width = canvasWidth - imageCrop[3];
        int height = canvasHeight - imageCrop[2];
        //生成灰度数据
        final ByteBuffer buffer = ByteBuffer.allocate((width - imageCrop[1]) * (height - imageCrop[0]));
        // Margin sums in dots must fit the canvas and no margin may be negative, or 5376 is
        // thrown.
        if (mm2Pix(topMarginMM) + mm2Pix(bottomMarginMM) > canvasWidth
                || mm2Pix(leftMarginMM) + mm2Pix(rightMarginMM) > canvasHeight
                || leftMarginMM < 0 || topMarginMM < 0 || rightMarginMM < 0 || bottomMarginMM < 0) {
            throw new JCPrinter.PrinterException(5376);
        } else {
            for (int i = 0; i < canvasHeight; i++) {
                for (int j = 0; j < canvasWidth; j++) {
                    if (j >= imageCrop[1] && j < width && i >= imageCrop[0] && i < height) {
                        // Near edges compare with <, far edges with >, measured from the crop
                        // bounds.
                        final boolean trimming = j < imageCrop[1] + mm2Pix(topMarginMM) || j > width - mm2Pix(bottomMarginMM)
                                || i < imageCrop[0] + mm2Pix(leftMarginMM) || i > height - mm2Pix(rightMarginMM);
                        // Byte offset of this pixel's first channel in the RGBA array.
                        int index = (i * canvasWidth + j) * 4;
                        byte R = bytes[index];
                        byte G = -1;
                        byte B = -1;

                        // If the read fails, G keeps -1, which is written as white.
                        try {
                            G = bytes[index + 1];
                        }catch (Exception ex){
                        }

                        final int luminance = (0xFF0000 & (R << 16)
                                | 0xFF00 & (G << 8)
                                | 0xFF & B);
                        if (trimming) {//如果是需要裁切掉的部分填白
                            buffer.put((byte) -1);
                        } else {//不需要裁切掉的放原始数据
                            // Only the second channel byte of each pixel goes into the page
                            // buffer.
                            buffer.put((byte) G);
                        }
                    }
                }
            }
            ImageParam param = new ImageParam();
            param.width = canvasWidth - imageCrop[1] - imageCrop[3];
            param.height = canvasHeight - imageCrop[0] - imageCrop[2];
            param.data = buffer.array();
            PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "generatePageData", "pageHeight is " + param.height);
            if (param.width > getPointLimit()) {
                throw new JCPrinter.PrinterException(6147);
            } else if (param.width <= 0 || param.height <= 0) {
                throw new JCPrinter.PrinterException(6147);
            } else {
                PageData data = generatePrintData(param.data, param.width, param.height, false, true);
                data.canvasWidth = canvasWidth / 8;
                data.canvasHeight = canvasHeight / 8;
                data.pageHeight = param.height;
                data.pageWidth = param.width;
                data.imgData = param.data;
                data.rotation = 0;
                return data;
            }
        }
    }

    /**
     * Returns one byte per pixel holding the red channel of each ARGB value, in row order; for
     * example 0xFF3366CC gives 0x33.
     */
    public byte[] bitmap2RGBData(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] rgb = new int[w * h];
        bitmap.getPixels(rgb, 0, w, 0, 0, w, h);
        byte[] value = new byte[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            value[i] = (byte) ((rgb[i] >> 16) & 0xff);
        }
        return value;
    }

    /**
     * Runs the image through the SDK as base64 text: margins in dots, then the four crop values,
     * then thresholding at luminance 127 with a dither factor of 1.0 and no tiling. A null from
     * the margin or crop step returns null, which the caller turns into 6656.
     */
    private ImageParam getTrimmingData(int rotation, int left, int top, int right, int bottom, Bitmap cacheBitmap, int[] imageCrop) {
        String base64 = Base64BitmapUtil.bitmapToBase64(cacheBitmap);
        byte[] trimmingData = JcImageSdkApi.imageMarginPro(base64, left, top, right, bottom);
        if (trimmingData == null) {
            return null;
        }
        // The SDK returns base64 text as bytes, so each result is wrapped in a String to feed the
        // next call.
        trimmingData = JcImageSdkApi.imageCrop(new String(trimmingData), imageCrop[0], imageCrop[1], imageCrop[2], imageCrop[3]);
        if (trimmingData == null) {
            return null;
        }
        ImageParam param = new ImageParam();
        Bitmap bitmap = Base64BitmapUtil.base64ToBitmap(new String(trimmingData));
        // Width and height are read from the cropped image before thresholding.
        param.height = bitmap.getHeight();
        param.width = bitmap.getWidth();
        param.data = trimmingData;
        final int luminance = 127;
        final double ditherFactor = 1.0;
        final boolean ditherTiling = false;
        trimmingData = JcImageSdkApi.thresholdImageProcess(new String(trimmingData),
                ditherTiling, ditherFactor, luminance, false);
        // The threshold result may be null; the caller checks param.data for that.
        param.data = trimmingData;
        return param;
    }

    /**
     * Passes crop as the second and fourth values to JcImageSdkApi.imageCrop and 0 as the others;
     * a crop of 0 returns the input unchanged, and a failed crop returns null.
     */
    protected byte[] imageCrop(int crop, byte[] trimmingData) {
        if (crop != 0) {
            trimmingData = JcImageSdkApi.imageCrop(new String(trimmingData),
                    0, crop, 0, crop);
            if (trimmingData == null) {
                return null;
            }
        }
        return trimmingData;
    }

    /**
     * Returns half of the dots by which the printhead-axis side exceeds getPointLimit: the height
     * for 90 and 270, otherwise the width. For example, width 600 with a limit of 576 gives 12.
     */
    private int calculateCrop(Bitmap bitmap, int rotation) {
        if (rotation == 90 || rotation == 270) {
            if (bitmap.getHeight() > getPointLimit()) {
                return (bitmap.getHeight() - getPointLimit()) / 2;
            }
        } else {
            if (bitmap.getWidth() > getPointLimit()) {
                return (bitmap.getWidth() - getPointLimit()) / 2;
            }
        }

        return 0;
    }

    @Override
    public synchronized void commitData(PagePrintTask pagePrintTask,
                                        String softwareVersion,
                                        String hardwareVersion) {
        final int state = printState.get();
        if (state == 1
                || state == 0) {
        } else if (state == 5) {
        } else {
            return;
        }

        this.pagePrintTask = pagePrintTask;
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "commitData", "task is " + pagePrintTask.toString());
        this.softwareVersion = softwareVersion;
        this.hardwareVersion = hardwareVersion;

        final Object pageData = pagePrintTask.pageData;
        // The cast is outside the try, so a page object that is not a PageData throws
        // ClassCastException to the caller.
        this.pageData = (PageData) pageData;
        try {
            printPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startJob(PrintCallback printCallback, InputStream inputStream, OutputStream outputStream) {
        this.mPausePage = 0;
        this.mPausePage = 0;
        pageIndex = 1;
        this.inputStream = inputStream;
        this.outputStream = outputStream;

        this.printCallback = printCallback;
        PrintLog.info("IxlebexPrinterTask", "startJob", "inputStream:" + inputStream + "  this:" + this);
        DataSend.sCancelJob = false;
        try {
            HeartBeatConstant.getInstance().setBeat(false);
            printState.set(0);
            PrintLog.info("IxlebexPrinterTask", "startJob", "设置为PRINT_STATE_IDLE");
        } catch (JCPrinter.PrinterException e) {
            handleException(e);
        }
    }

    @Override
    public void startJob(double canvasWidth, double canvasHeight, int imageType, double offsetX, double offsetY, double imageWidth, double imageHeight) {

    }

    @Override
    public void pause(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "pause", "begin" + ", state:" + printState.get());
        synchronized (printLock) {
            this.mPausePage = this.mCurrentPage;
            // State 2 is held while the end job is sent, so a printPage that enters now returns
            // without sending.
            printState.set(2);
            sendEndJob();
            printState.set(6);
        }

        HeartBeatConstant.getInstance().setBeat(true);
        printCallback.onPause(true);
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "pause", "end" + ", state:" + printState.get());
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public PagePrintTask getPagePrintTask() {
        return pagePrintTask;
    }


    @Override
    public void resume(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "resume", "begin");
        this.mPausePage = 0;
        this.mCurrentPage = 0;
        printState.set(0);
        if (printCallback != null) {
            printCallback.onResume(true);
        }
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "resume", "end " + printState);
    }

    @Override
    public void commitJob(String printData, String printerInfo, String hardwareVersion, OutputStream outputStream, InputStream inputStream) {

    }

    @Override
    public void commitJob(boolean from, int adjustTimes, int temperature, String taMode, OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {

    }

    protected void startPrint() {
    }

    /**
     * Sends the end job and returns true whatever sendEndJob reports.
     */
    protected boolean cancelPrint() {
        sendEndJob();
        return true;
    }

    /**
     * Sends the pages of the current task to the printer.
     */
    protected void printPage() {
        // Local copy, so cancelJob setting the field to null does not break the loop.
        final PagePrintTask task = pagePrintTask;
        try {
            // Clears any ignored device errors in DataProcess before this job's commands.
            DataProcess.setIgnoredErrors(new byte[]{});
            // Stops the heartbeat while pages are sent; subclasses returning false from
            // hasHeartbeat leave it alone.
            if (hasHeartbeat()) {
                HeartBeatConstant.getInstance().setBeat(false);
            }

            synchronized (printLock) {
                PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "printPage", "begin state:" + printState.get());
                if (printState.get() == 2
                        || printState.get() == 3) {
                    return;
                }
                PrintLog.info("IxlebexPrinterTask", "startJob", "printPage");

                // 1.发送开始任务指令
                if (printState.get() == 0) {
                    sendPrintStart();
                }

                // 2.循环发送打印数据
                while (!task.isFinish() && printState.get() == 1) {
                    PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "printPage", "send PageData begin");
                    //3.发送页起始指令
                    sendPageStart();
                    //4.发送打印页高度
                    sendPageSize(pageData);
                    //5.打印当前页数据
                    sendPrintData(pageData);
                    //6.结束页,
                    sendEndPage();
                    //减少任务队列中本次任务打印的份数
                    task.decrease();
                    //7.记录当前页码与页份数，回调给 SDK 执行上层应用Callback
                    callbackProgress(task.getPageIndex(), task.getQuantityProgress());

                    // Paused while the page was being sent
                    if (task.remain <= 0 && printState.get() == 2) {
                        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "startPrint",
                                "pagePrintTask.remain is" + task.remain + "----print state is " + printState);
                        break;
                    }

                    try {
                        // wait releases printLock for up to 10 ms, the window in which pause or
                        // cancelJob can take it; an interrupt only restores the thread flag.
                        printLock.wait(10);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }

                    PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "printPage",
                            "send PageData end, state:" + printState.get());
                }
            }
        } catch (JCPrinter.PrinterException e) {
            // State 4 is set before handleException, so the error is still reported, which state 3
            // would prevent.
            printState.set(4);
            handleException(e);
        }
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "printPage", "end state:" + printState);
    }

    protected void setMargin(final int rotation, final int left, final int top, final int right,
                             final int bottom, final int paperWidth, final int paperHeight) throws JSONException {
        // 边距不能为负
        if ((left < 0) || (top < 0) || (right < 0) || (bottom < 0)) {
            throw new JCPrinter.PrinterException(5376);
        }

        // 根据打印页面方向计算出打印内容的最大值
        int longSide = paperHeight;
        int shortSide = paperWidth;
        if (rotation == 90 || rotation == 270) {
            longSide = paperWidth;
            shortSide = paperHeight;
        }

        if (longSide <= left + right || shortSide <= top + bottom) {
            throw new JCPrinter.PrinterException(5376);
        }
    }

    protected void setMargin(final int rotation,
                             final JSONObject printerImageProcessingInfo,
                             final double canvasWidth,
                             final double canvasHeight) throws JSONException {
        // 默认上、下、左右边距均为0
        boolean hasMargin = printerImageProcessingInfo.has("margin");
        if (hasMargin) {
            JSONArray margin = printerImageProcessingInfo.getJSONArray("margin");

            // 边距Json格式错误
            if (margin.length() != 4) {
                // The array must hold exactly four values.
                throw new JCPrinter.PrinterException(5376);
            }

            for (int i = 0; i < margin.length(); ++i) {
                if (margin.getDouble(i) < 0) {
                    throw new JCPrinter.PrinterException(5376);
                }
            }

            // 根据打印页面方向计算出打印内容的最大值
            double longSide = canvasHeight;
            double shortSide = canvasWidth;
            if (rotation == 90 || rotation == 270) {
                longSide = canvasWidth;
                shortSide = canvasHeight;
            }

            // 边距大于长或宽
            if (longSide <= (margin.getDouble(0) + margin.getDouble(2))
                    || shortSide <= (margin.getDouble(1) + margin.getDouble(3))) {
                throw new JCPrinter.PrinterException(5376);
            }

            // 将边距由毫米转换为点
            for (int i = 0; i < margin.length(); ++i) {
                margin.put(i, mm2Pix(margin.getDouble(i)));
            }
        } else {
            JSONArray marginArray = new JSONArray();
            marginArray.put(0)
                    .put(0)
                    .put(0)
                    .put(0);
            printerImageProcessingInfo.put("margin", marginArray);
        }
    }

    protected void sendPrintStart() {
        // Skips the command when a job is already started. A failed start sets state 4 and throws
        // 2306, and success always ends in state 1.
        if (printState.get() != 1) {
            final int startJobErrorCode = DataSend.printStartInstructionSend(outputStream, inputStream);
            if (startJobErrorCode != 0) {
                printState.set(4);
                throw new JCPrinter.PrinterException(2306);
            }
        }
        PrintLog.info("IxlebexPrinterTask", "startJob", "设置为PRINT_STATE_START");
        printState.set(1);
    }

    protected void sendPageStart() {
        // A failure sets state 4 and throws 5637.
        final int startPageErrorCode = DataSend.printPageStartInstructionSend(outputStream, inputStream, printCallback);
        if (startPageErrorCode != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(5637);
        }
        PrintLog.info("IxlebexPrinterTask", "sendPageStart", "页开始成功");
    }

    protected void sendPageSize(PageData data) {
        // Sends data.pageHeight; a failure throws 5642 without changing state here, and
        // printPage's catch then sets 4.
        final int pageSizeErrorCode = DataSend.printPageHeightInstructionSend(data.pageHeight, outputStream, inputStream, printCallback);
        if (pageSizeErrorCode != 0) {
            throw new JCPrinter.PrinterException(5642);
        }
    }

    /**
     * True only in state 3, which cancelJob and a failed generatePageData both set.
     */
    protected boolean isInCancelJob() {
        return printState.get() == 3;
    }

    /**
     * @return error codes that are not reported to the callback
     */
    protected HashSet<Integer> getIgnoredErrorCode() {
        // The base set is empty and built again on every call, so by default every code reaches
        // onError.
        return new HashSet<Integer>();
    }

    /**
     * Always logs; onError is called only with a callback set, outside state 3, and for codes that
     * getIgnoredErrorCode does not list.
     */
    protected void handleException(final JCPrinter.PrinterException ex) {
        PrintLog.logException(IxlebexPrinterTask.class.getSimpleName(), "handleException",ex);
        LogFileUtils.w("JCPrinterSDK", Log.getStackTraceString(ex));
        if (printCallback != null && !isInCancelJob()) {
            final HashSet<Integer> ignoredSet = getIgnoredErrorCode();
            if (!ignoredSet.contains(ex.errorCode)) {
                printCallback.onError(ex.errorCode);
            }
        }
    }

    /**
     * Throws 2306 when DataSend reports that the printer is not free.
     */
    protected void queryPrinterIdle() {
        final boolean freePrinter
                = DataSend.getPrinterQueryIsFree(outputStream, inputStream);
        if (!freePrinter) {
            throw new JCPrinter.PrinterException(2306);
        }
    }

    protected void callbackProgress(final int index, final int quantity) {
        // printCallback is read when the Runnable runs on the main thread, not when it is posted,
        // and an empty map is passed.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                printCallback.onProgress(index, quantity, new HashMap<String, Object>());
            }
        });
    }

    /**
     * Same as above, but passes the caller's map through.
     */
    protected void callbackProgress(final int index, final int quantity, final HashMap<String, Object> obj) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                printCallback.onProgress(index, quantity, obj);
            }
        });
    }

    /**
     * Posts the ribbon usage to the main thread.
     */
    protected void callRibbonUsed(final double ribbonUsed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                printCallback.onRibbonUsed(ribbonUsed);
            }
        });
    }

    /**
     * Waits for the printer's end-of-page reply through DataCheck with a limit of 15 and throws
     * 5638 on a non-zero result.
     */
    protected void sendEndPage() {
        int maxWait = 15;
        int endPageErrorCode = DataCheck.checkEndPage(maxWait, outputStream, inputStream, printCallback);
        PrintLog.info(IxlebexPrinterTask.class.getSimpleName(), "sendEndPage", "receive response");
        if (endPageErrorCode != 0) {
            throw new JCPrinter.PrinterException(5638);
        }
    }

    /**
     * A non-zero result is never thrown: it is reported as onError(5632, 3) and returned as false.
     * Exceptions from DataCheck still propagate, and the finally block only logs.
     */
    protected boolean sendEndJob() {
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "sendEndJob", "begin");
        int maxWait = 15;
        boolean result = true;
        try {
            int endPageErrorCode = DataCheck.checkEndJob(maxWait, outputStream, inputStream, printCallback);
            if (endPageErrorCode != 0) {
                if (printCallback != null) {
                    printCallback.onError(5632, 3);
                }
                result = false;
            }
        } finally {
            PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "sendEndJob", "end");
        }
        return result;
    }

    protected void sendPrintData(final PageData pageData) {
        //output 数据到打印机
        int pageHeight = pageData.pageHeight;
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "sendPrintData", "pageHeight is " + pageHeight);
        int index = 1;
        final PageData.BlockData[] blocks = pageData.blocks;
        for (PageData.BlockData block : blocks) {
            final PageData.LineData[] lines = block.lines;
            for (PageData.LineData lineData : lines) {
                sendLineData(lineData);
            }

            if (pageHeight >= BLOCK_LINE_COUNT) {
                boolean receiveBlock = DataCheck.printCheckData200(outputStream,
                        inputStream, index, printState.get() == 0);
                pageHeight -= BLOCK_LINE_COUNT;
                if (!receiveBlock) {
                    throw new JCPrinter.PrinterException(1539);
                }
                index++;
            }
        }
    }

    /**
     * Dots per millimetre; mm2Pix multiplies by it and the JSON path sends it to the SDK as
     * printMultiple.
     */
    protected abstract float getPrinterMultiple();

    /**
     * Widest allowed page in dots; wider renders are rejected and BitmapUtil also receives it.
     */
    protected abstract int getPointLimit();


    protected PageData generatePrintData(byte[] data,
                                         int printWidth,
                                         int pageHeight,
                                         boolean horizontalFlip,
                                         boolean grayscaleRequired) {
        // Block size 200 is passed here directly and must match BLOCK_LINE_COUNT for
        // sendPrintData's confirmations to line up.
        return BitmapUtil.generatePageData(data, printWidth, pageHeight, 200, getPointLimit(), horizontalFlip, grayscaleRequired);
    }

    protected void sendLineData(PageData.LineData lineData) {
        // Writes one line, then spins for about one millisecond appending to stringBuffer before
        // returning, which spaces out line writes. An IOException becomes 5632.
        try {
            DataSend.writeData(outputStream, lineData.data);
            long sendStartTime = System.currentTimeMillis();
            stringBuffer = new StringBuffer();
            while (System.currentTimeMillis() - sendStartTime < 1) {
                stringBuffer.append("1111111111");
            }
            stringBuffer = null;
        } catch (IOException e) {
            LogFileUtils.w("IxlebexPrinterTask", "exception in LineData " + e.getMessage());
            throw new JCPrinter.PrinterException(5632);
        }
    }

    /**
     * A result of -1 becomes 5632; any other non-zero result is thrown as its own error code.
     */
    protected void sendPrintTimes(int times) {
        int printTimesErrorCode = DataSend.printTimesInstructionSend(times, outputStream, inputStream, printCallback);
        if (printTimesErrorCode != 0) {
            switch (printTimesErrorCode) {
                case -1:
                    throw new JCPrinter.PrinterException(5632);
                default:
                    throw new JCPrinter.PrinterException(printTimesErrorCode);
            }
        }
    }

    /**
     * Returns four crop values, used as top rows, left columns, bottom rows and right columns by
     * the byte overload of generatePageData.
     */
    protected abstract int[] getImageCropData(final int paperType,
                                              final int rotation, final double canvasWidth,
                                              final double canvasHeight);

    /**
     * Blocks for up to 500 ms on the private lock unless something notifies it.
     */
    private void waitPrinterEndJob() {
        synchronized (lock) {
            try {
                lock.wait(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 毫米转点
     *
     * @param mm 毫米
     * @return int
     */
    @Override
    public int mm2Pix(double mm) {
        double result = mm * getPrinterMultiple();
        if (result - Math.floor(result) >= 1.0e-10) {
            result = (int) result + 1;
        } else {
            result = (int) result;
        }
        return (int) result;
    }

    /**
     * Returns -1 for null or empty arrays or when nothing matches; end is clamped to
     * source.length.
     */
    public int getByteIndexOf(byte[] source, byte[] target, int start, int end) {
        if (source == null || target == null || source.length == 0 || target.length == 0) {
            return (-1);
        }

        if (end > source.length) {
            end = source.length;
        }
        // A match counts only when i + target.length <= end. With source {1,2,3}, target {2,3},
        // start 0 and end 3, the match at 1 is found and 1 is returned.
        for (int i = start; i < end; i++) {
            int j = 0;
            if (source[i] == target[j]) {
                if ((i + target.length) <= end) {  //目标须完整落在范围内
                    for (j = 1; j < target.length; j++) {
                        if (source[i + j] != target[j]) {
                            break;
                        }
                    }
                }
                if (j == target.length) {
                    return i;
                }
            }
        }
        return (-1);
    }

    /**
     * Subclass hook; the base returns false.
     */
    protected boolean needWaitAfterEndJob() {
        return false;
    }

    /**
     * printPage turns the heartbeat off only when this is true.
     */
    protected boolean hasHeartbeat() {
        return true;
    }

    @Override
    public Bitmap getPreview() {
        return null;
    }

    public void setIsBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }

    @Override
    public void drawText(Canvas canvas, String value, double left, double top, double bottom, double right, double sin, double cos, float height, byte bold, int padding, int adjustHeight, boolean gap, Typeface typeface) {

    }

    @Override
    public void drawText(Canvas canvas, String text, double left, double top, double rotate, double textPadding, double width, double k, float textSize, byte ta, int i, int j, boolean from, String transforms) {

    }

    @Override
    public void drawBarCode(Canvas canvas, String value, int left, double top, double bottom, double right, double sin, double cos, double k, int i, int j) {

    }

    @Override
    public void drawQrCode(Canvas canvas, String value, double top, double bottom, double right, int i) {

    }

    @Override
    public void drawLine(Canvas canvas, double left, double top, double right, double bottom, double sin, double cos, double k, int i) {

    }

    @Override
    public void drawLine(Canvas canvas, double left, double top, double right, double bottom, double rx, int i) {

    }

    @Override
    public void drawBitmap(Canvas canvas, Bitmap bitmap, double top, double bottom, double right, double sin, int padding) {

    }

    @Override
    public void startPage(Canvas canvas, int pageWidth) {

    }

    @Override
    public void endPage(int i) {

    }

    @Override
    public void drawCircle(Canvas canvas, double cx, double cy, double radius, double rx, double ry, double k, int color) {

    }

    @Override
    public void drawCircle(Canvas canvas, double cx, double cy, double radius, double r, int color) {

    }

    @Override
    public void drawRoundRect(Canvas canvas, double left, double top, double bottom, double right, double a, double sin, double cos, double k, int fill, int color) {

    }

    @Override
    public void drawRoundRect(Canvas canvas, double left, double top, double right, double bottom, double a, double b, int dashStyle, int color) {

    }

    @Override
    public void drawRectangle(Canvas canvas, double left, double top, double bottom, double right, double sin, double cos, double k, int fill, int color) {

    }

    @Override
    public void drawRectangle(Canvas canvas, double left, double top, double right, double bottom, double sin, int dashStyle, int color) {

    }

    @Override
    public void drawOval(Canvas canvas, double left, double top, double bottom, double right, double sin, double cos, double k, int fill, int color) {

    }

    @Override
    public void drawOval(Canvas canvas, double left, double top, double right, double bottom, double a, int dashStyle, int color) {

    }
}
