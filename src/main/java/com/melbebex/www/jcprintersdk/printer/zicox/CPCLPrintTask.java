/*
 * Sends label pages to a CPCL Bluetooth printer in two ways. commitJob renders the job JSON into
 * one bitmap and hands it to the printer's drawBitmap once per copy. commitData takes a PageData
 * built by generatePageData(String, String, int) and packs its pixels into a hex EG command, which
 * it writes to the shared output stream; it then decrements the page task and posts progress.
 * generatePageData checks the page JSON (size, orientation, margins), adds crop and multiple
 * fields, and renders through JcImageSdkApi. startJob must run first, because every later step
 * reports through the printCallback it stores; drawing and cancelJob are serialized on the
 * inherited printLock.
 */
package com.melbebex.www.jcprintersdk.printer.zicox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.bean.PrinterPageImpl;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.factory.printerfactory.CPCLBluetoothPrinter;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.BitmapUtil;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.ThirdPartyPrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.jingchen.jcimagesdk.ImageParam;
import com.jingchen.jcimagesdk.JcImageSdkApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zpSDK.zpSDK.PrinterInterface;

/**
 * CPCL打印任务
 *
 **/
public class CPCLPrintTask extends ThirdPartyPrintTask {
    private static final double BOTTOM_CUTTING_DISTANCE = 5;
    /**
     * getPointLimit multiplies this by getMultiple() (8), giving a 592-dot limit on rendered page
     * width.
     */
    private static final int MAX_PRINTER_HEAD_WIDTH = 74;
    /**
     * Set by commitData and cleared by cancelJob, so getPagePrintTask returns null after a cancel.
     */
    private PagePrintTask pagePrintTask;
    private final CPCLBluetoothPrinter printer;

    /**
     * Refilled on every page in printPageCpcl with the same packed pixels that go into the command
     * text.
     */
    PrinterPageImpl printerPage;

    /**
     * The context is not kept, and the cast means any PrinterInterface that is not a
     * CPCLBluetoothPrinter fails here with ClassCastException.
     */
    public CPCLPrintTask(PrinterInterface printer, Context context) {
        this.printer = (CPCLBluetoothPrinter) printer;
        this.printerPage = new PrinterPageImpl();
    }

    @Override
    public void startJob(PrintCallback printCallback, InputStream pi, OutputStream po) {
        // The commit and error paths below call printCallback, so this must run before them;
        // printState 1 marks the job active.
        this.printCallback = printCallback;
        this.printState = 1;
    }

    @Override
    public void commitJob(String printData, String jobParam, String params, OutputStream outputStream, InputStream inputStream) {
        // Bad print data or job parameters are reported as 1540 and nothing is drawn.
        if (!verificationData(printData, jobParam)) {
            handleException(1540);
            return;
        }

        JSONObject printerImageProcessingInfo = getJsonMarginCuttingProcessing(printData, jobParam);
        // A null result ends the job here with no further callback from this method.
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
        // Cancellation is checked only before each copy, so a copy already sent to drawBitmap is
        // not interrupted; after a break the page-complete callback still fires.
        for (int i = 0; i < quantity; i++) {
            if (isCancelJob) {
                break;
            }
            synchronized (printLock) {
                printer.drawBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 0, labelType);
                //回调返回
                callbackProgress(i);
                try {
                    // The timeout grows with the image, e.g. a 400-row bitmap waits up to 1600 ms;
                    // wait releases printLock, so cancelJob can take the lock meanwhile.
                    printLock.wait(bitmap.getHeight() * 4);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the loop goes on to the next copy.
                    Thread.currentThread().interrupt();
                }
            }
        }
        //完成打印回调
        callbackPageComplete();
    }

    @Override
    public int mm2Pix(double sizeInMM) {
        // Uses 8 dots per mm and rounds any fraction of at least 1e-10 up: 10.2 mm gives 81.6 and
        // so 82, while 10 mm gives exactly 80.
        double value = sizeInMM * 8;
        if (value - Math.floor(value) >= 0.0000000001) {
            return (int) (value + 1);
        }
        return (int) value;
    }

    @Override
    public Object generatePageData(int rotation, Bitmap contentData, int contentWidth,
                                   int contentHeight, int labelWidth, int top, int right, int bottom, int left) {
        // The content is scaled to its size in dots, rotated if needed, then cropped and margined
        // by BitmapFileUtils.getTrimmingData.
        Bitmap bitmap = Bitmap.createScaledBitmap(contentData, mm2Pix(contentWidth),
                mm2Pix(contentHeight), true);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            // createBitmap with a rotation matrix sizes the result to the rotated bounds, so 90
            // and 270 swap the width and height.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }

        return BitmapFileUtils.getTrimmingData(rotation, mm2Pix(contentWidth),
                mm2Pix(contentHeight), bitmap, mm2Pix(top), mm2Pix(right), mm2Pix(bottom)
                , mm2Pix(left), getMultiple(), BitmapFileUtils.MAX_LABEL_WIDTH_B3, BitmapFileUtils.CUTTING_POSITION_RIGHT);
    }

    @Override
    public void commitData(PagePrintTask pagePrintTask, String quantity, String templateHeightMm) {
        // The quantity and template-height strings are ignored; each call prints one copy and
        // decrements the task once.
        this.pagePrintTask = pagePrintTask;
        printPageCpcl();
    }

    private void printPageCpcl() {
        final PageData pageData = (PageData) this.pagePrintTask.pageData;

        // imgData holds one byte per pixel, as stored by generatePageData(String, String, int).
        byte[] bytes = ((PageData) this.pagePrintTask.pageData).imgData;

        PrintLog.debug(CPCLPrintTask.class.getSimpleName(), "printPage", "drawBitmap begin");
        final PagePrintTask tempTask;
        String datas = "";
        synchronized (printLock) {
            // 像素取反后按位打包为CPCL EG指令数据
            int dataHeadLen = bytes.length;
            byte[] printByte_copy = new byte[dataHeadLen];
            // A 0 byte becomes flag 1 and every other value becomes 0, leaving one 0/1 flag per
            // pixel ready for bit packing.
            for (int i = 0; i < bytes.length; i++) {
                printByte_copy[i] = (byte) (bytes[i] == 0 ? 1 : 0);
            }
            // Zero flags are padded on at the end so packing uses whole bytes, e.g. 1203 flags get
            // 5 zeros, making 1208 flags and 151 bytes.
            if ((dataHeadLen % 8) != 0) {
                ByteBuffer allocate = ByteBuffer.allocate(dataHeadLen + (8 - dataHeadLen % 8));
                allocate.put(printByte_copy);
                for (int i = 0; i < (8 - dataHeadLen % 8); i++) {
                    allocate.put((byte) 0);
                }
                printByte_copy = allocate.array();
            }
            List<Integer> data_1 = ByteUtil.getString(printByte_copy);
            byte iData_1[] = new byte[data_1.size()];
            // Element 3 of each four-byte array from int2ByteArray is kept as the packed byte.
            for (int i = 0; i < data_1.size(); i++) {
                int iInt = data_1.get(i);
                byte bInt[] = ByteUtil.int2ByteArray(iInt);
                iData_1[i] = bInt[3];
            }
            // CPCL header: offset 0, 200 by 200 resolution, label height in dots and one copy. It
            // is followed by EG (width in bytes, height, x 0, y 0, hex data) and PRINT; for
            // example, 576 dots wide gives 72 bytes per row.
            String header = String.format("! 0 200 200 %d 1\r\nPAGE-WIDTH %d \r\n", (int) pageData.pageHeight, (int) pageData.pageWidth);
            String datahead = String.format("%s %d %d %d %d \n", "EG", (int) (pageData.pageWidth / 8), (int) pageData.pageHeight, 0, 0);
            datas = header + datahead + PrinterPageImpl.byteArrToHex(iData_1) + "\nPRINT\n";
            try {
                printerPage.Create((int) pageData.pageWidth, (int) pageData.pageHeight);
                printerPage.realDrawBitmapBytes(pageData.pageWidth / 8, pageData.pageHeight, iData_1);
                printerPage.GetData(0);
                bytes = datas.getBytes();
                PrintLog.debug(CPCLPrintTask.class.getSimpleName(), "printPage", "datas:" + new String(bytes));
                // The command text goes straight to the shared stream. A write failure is reported
                // as 5632, and the page is neither counted nor reported as progress.
                CPCLBluetoothPrinter.myOutStream.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
                printCallback.onError(5632);
                return;
            }

            // Paces the printer while printLock is held, so cancelJob blocks meanwhile; a
            // templateHeight of 50 sleeps 1600 ms.
            SystemClock.sleep(pagePrintTask.templateHeight * 32);

            // The task is captured because cancelJob can null pagePrintTask once the lock is
            // released, before the posted progress runnable runs.
            tempTask = pagePrintTask;
            try {
                printLock.wait(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            PrintLog.debug(CPCLPrintTask.class.getSimpleName(), "printPage", "drawBitmap end");
            tempTask.decrease();
        }
        // Progress is posted to the main thread outside the lock.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                printCallback.onProgress(tempTask.getPageIndex(),
                        tempTask.getQuantityProgress(), new HashMap<>());
            }
        });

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
        // Maps external codes 1 to 4 onto internal values 1, 5, 0 and 4; setLabelType(2) stores 5,
        // which enables the 40-dot crop in getBottomCuttingDistance. Any other code stores and
        // returns -3.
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
        // printState is reset under printLock, which the commit loops release while they wait;
        // pagePrintTask is cleared after the lock is released.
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

    @Override
    public Object generatePageData(int testType, byte[] data, int width, int height, int marginTop, int marginLeft,
                                   int marginBottom, int marginRight, int canvasWidth) {
        return null;
    }

    /**
     * The value becomes the top entry of the crop array: 40 dots when the argument is 5, otherwise
     * none.
     */
    protected double getBottomCuttingDistance(int labelType) {
        if (labelType == 5) {
            return 40.0d;
        }
        return 0.0d;
    }

    /**
     * 74 × 8 = 592 dots; rendered pages wider than this are rejected with 6147.
     */
    protected int getPointLimit() {
        return MAX_PRINTER_HEAD_WIDTH * getMultiple();
    }

    @Override
    protected int[] getImageCropData(
            final int labelType, final int cutPosition, final int width, final int height) {
        // generatePageData calls this with rotation, width in dots, height in dots and labelType,
        // in that order. So labelType here receives the rotation, and height receives the label
        // type, which decides the 40-dot top crop.
        int left = 0;
        int right = BitmapFileUtils.getTrimming(labelType, cutPosition, width, BitmapFileUtils.CUTTING_POSITION_RIGHT, getPointLimit());
        int top = (int) getBottomCuttingDistance(height);
        int bottom = 0;
        //图片裁剪参数{上，左 ，下 ，右}
        int[] imgCropData = {top, left, bottom, right};
        return imgCropData;
    }

    @Override
    protected int getMultiple() {
        // Matches the 8-dots-per-mm factor in mm2Pix and the printMultiple value written into the
        // page JSON.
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
    public Object generatePageData(String data, String pageParm, int cuttingPosition) {
        // The inner catch turns JSON errors into 6656. The outer catch handles every
        // PrinterException, including those from setMargin: it sets printState 3, reports the code
        // and returns null.
        try {
            try {
                JSONObject dataJson = new JSONObject(pageParm);
                // The page JSON must contain printerImageProcessingInfo with printQuantity, width
                // and height, or parsing fails with 6656.
                JSONObject printInfoObject = dataJson.getJSONObject("printerImageProcessingInfo");

                quantity = printInfoObject.getInt("printQuantity");
                // 页面宽 mm
                double width = printInfoObject.getDouble("width");

                // 页面高 mm
                double height = printInfoObject.getDouble("height");

                // 打印尺寸判断
                if (width <= 0 || height <= 0) {
                    throw new JCPrinter.PrinterException(6147);
                }

                int rotation = 0;

                // Orientation is optional and defaults to 0; only 0, 90, 180 and 270 pass the
                // check below.
                if (printInfoObject.has("orientation")) {
                    // 打印方向
                    rotation = printInfoObject.getInt("orientation");
                }

                // 打印方向判断
                if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
                    throw new JCPrinter.PrinterException(6400);
                }

                // 设置边距
                setMargin(rotation, printInfoObject, width, height);

                // 生成裁剪数据
                int[] imageCropData = getImageCropData(rotation, mm2Pix(width), mm2Pix(height), labelType);

                // These fields go into the object nested in dataJson, so the dataJson.toString()
                // passed to the renderer carries them.
                printInfoObject.put("imageCrop", new JSONArray(imageCropData));

                printInfoObject.put("printMultiple", 8);

                PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "generatePageData", "SDK测试-开始生成数据，打印数据为:" + data + ",打印机信息数据为:" + dataJson.toString());

                //渲染打印数据
                ImageParam imageParam = JcImageSdkApi.generatePrintData(data, dataJson.toString());
                if (imageParam == null || imageParam.data == null) {
                    throw new JCPrinter.PrinterException(6656);
                }

                //数据宽高
                int pageWidth = imageParam.width;
                int pageHeight = imageParam.height;
                PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "generatePageData", "pageHeight is " + pageHeight);
                //范围限制
                if (pageWidth > getPointLimit()) {
                    throw new JCPrinter.PrinterException(6147);
                }
                // 打印尺寸判断
                if (pageWidth <= 0 || pageHeight <= 0) {
                    throw new JCPrinter.PrinterException(6147);
                }

                // The raw rendered bytes are also kept in imgData, which printPageCpcl reads;
                // canvas width and height stay in millimetres.
                PageData pageData = generatePrintData(imageParam.data, pageWidth, pageHeight, false, true);
                pageData.canvasWidth = width;
                pageData.canvasHeight = height;
                pageData.rotation = rotation;
                pageData.imgData = imageParam.data;
                return pageData;
            } catch (JSONException e) {
                throw new JCPrinter.PrinterException(6656);
            }
        } catch (JCPrinter.PrinterException e) {
            printState = 3;
            printCallback.onError(e.errorCode);
            return null;
        }
    }

    protected PageData generatePrintData(byte[] data, int width, int height, boolean isNeedDenoise, boolean isNeedMergePanels) {
        return BitmapUtil.generatePageData(data, width, height, 200, getPointLimit(), isNeedDenoise, isNeedMergePanels);
    }

    /**
     * 设置边距
     *
     * @param rotation          页面旋转角度
     * @param printInfoObject   打印信息
     * @param width             页面宽
     * @param height            页面高
     */
    protected void setMargin(int rotation, JSONObject printInfoObject, double width, double height) throws JSONException {
        // 设置边距数据
        if (printInfoObject.has("margin")) {
            // 边距
            JSONArray margin = printInfoObject.getJSONArray("margin");
            // Margins are four non-negative values: entries 0 and 2 are checked against height,
            // and 1 and 3 against width.
            if (margin.length() != 4) {
                throw new JCPrinter.PrinterException(5376);
            }

            for (int i = 0; i < margin.length(); i++) {
                // 边距值判断
                double marginValue = margin.getDouble(i);
                if (marginValue < 0) {
                    throw new JCPrinter.PrinterException(5376);
                }
            }

            double canvasWidth = width;
            double canvasHeight = height;

            // 页面旋转
            if (rotation == 90 || rotation == 270) {
                canvasWidth = height;
                canvasHeight = width;
            }

            // 边距判断
            if (canvasHeight <= margin.getDouble(0) + margin.getDouble(2) || canvasWidth <= margin.getDouble(1) + margin.getDouble(3)) {
                throw new JCPrinter.PrinterException(5376);
            }

            // Margins are converted to dots in place, e.g. 10 mm becomes 80, so the renderer
            // receives dot values.
            for (int i = 0; i < margin.length(); i++) {
                margin.put(i, mm2Pix(margin.getDouble(i)));
            }
        } else {
            // Without margins, four zeros are added so later steps always find a margin array.
            JSONArray margin = new JSONArray();
            margin.put(0).put(0).put(0).put(0);
            printInfoObject.put("margin", margin);
        }
    }
}
