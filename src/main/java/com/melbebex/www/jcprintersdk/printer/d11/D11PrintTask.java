/*
 * Drives one model of label printer: it turns millimetre drawing calls into pixel drawing on a
 * page bitmap, trims that bitmap for margins and print-head width, and runs the instruction
 * exchange with the device. The job goes startJob, startPage, the draw calls, endPage, then
 * printPage. printPage sends page start, size, copy count, data and page end under printLock, then
 * polls the input stream for page-count reports until the page task is done. pause and cancelJob
 * take the same lock and drain or stop that exchange. The shared printState value (0 to 4),
 * mCurrentPage and mPausePage coordinate these paths across threads.
 */
package com.melbebex.www.jcprintersdk.printer.d11;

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
import com.melbebex.www.jcprintersdk.printer.IxlebexPrinterTask;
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

public class D11PrintTask extends IxlebexPrinterTask {

    private static final String TAG = "D11PrintTask";

    private Bitmap mPageBitmap;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Rotation in degrees; calculateCrop treats only 90 and 270 as turned.
     */
    private int mOrientation;
    private int mMarginTop;         //上边距
    private int mMarginBottom;      //下边距
    private int mMarginLeft;        //左边距
    private int mMarginRight;       //右边距
    /**
     * Holds only the page bitmap from the most recent endPage, because endPage clears the list
     * before adding.
     */
    private List<Bitmap> mPrintBitmaps = new ArrayList<>();

    /**
     * Serialises the instruction sequences of printPage, pause and cancelJob, so their commands
     * never interleave on the stream; the timed waits on it release the lock briefly so another
     * path can step in.
     */
    protected final Object printLock = new Object();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    protected static volatile D11PrintTask sSMTPrintTask;

    /**
     * Protected so callers go through getInstance while subclasses can still extend the task.
     */
    protected D11PrintTask() {

    }

    public static D11PrintTask getInstance() {
        if (sSMTPrintTask == null) {
            synchronized (D11PrintTask.class) {
                if (sSMTPrintTask == null) {
                    sSMTPrintTask = new D11PrintTask();
                }
            }
        }
        return sSMTPrintTask;
    }

    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        // Resets the inherited page counter to 1 before the base class closes the job, so the next
        // job numbers its pages from one again.
        pageIndex = 1;
        return super.endJob(outputStream, inputStream, printCallback);
    }

    @Override
    public void startJob(double pageWidth, double pageHeight, int orientation, double marginTop, double marginLeft, double marginBottom, double marginRight) {
        // Clears any cancel flag left by an earlier cancelJob; otherwise the new job would start
        // out cancelled.
        DataSend.sCancelJob = false;
        this.mOrientation = orientation;
        // Margins and page size arrive in millimetres and are stored as pixels; later trimming,
        // cropping and drawing all read these pixel fields, so this must run before startPage.
        this.mMarginTop = mm2Pix(marginTop);
        this.mMarginBottom = mm2Pix(marginBottom);
        this.mMarginLeft = mm2Pix(marginLeft);
        this.mMarginRight = mm2Pix(marginRight);
        mWidth = mm2Pix(pageWidth);
        mHeight = mm2Pix(pageHeight);
        // Both page counters start at zero, so the early exit in waitPrintQuantityResponseFinaly
        // stays off until a page report arrives.
        mCurrentPage = 0;
        mPausePage = 0;
    }

    @Override
    protected void startPrint() {
    }

    @Override
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
    }

    @Override
    public void startPage(Canvas canvas, int pageIndex) {
        CommonDraw.startPage(canvas, mWidth, mHeight, pageIndex);
    }

    @Override
    public void endPage(int pageIndex) {
        // The finished page bitmap is kept both for getPreview and as the sole entry of
        // mPrintBitmaps.
        mPageBitmap = CommonDraw.endPage(mWidth, mHeight, pageIndex);
        mPrintBitmaps.clear();
        mPrintBitmaps.add(mPageBitmap);
    }

    @Override
    public void commitJob(boolean isAutoSegment, int totalLine, int orientation, String endLeaveOn, OutputStream outputStream, InputStream inputStream, PrintCallback printCallback){

    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "cancelJob", "begin");
        boolean ret = false;
        try {
            //修改打印状态
            synchronized (printLock) {
                printState.set(3);
                DataSend.sCancelJob = true;
                try {
                    ret = endPrintWaitPage(outputStream, inputStream);
                } catch (Exception e) {
                    PrintLog.debug(TAG, "cancelJob", "取消任务结束和等待页码抛出异常Constant.ErrorCode.COMMUNICATION_EXCEPTION");
                    // Any failure while cancelling is reported as error 5632, and the finally
                    // block still resets the shared state.
                    throw new JCPrinter.PrinterException(5632);
                }
                mCurrentPage = 0;
                mPausePage = 0;
            }
        } finally {
            //恢复页码
            DataProcess.setIgnoredErrors(new byte[0]);
            pagePrintTask = null;
            HeartBeatConstant.getInstance().setBeat(true);
            mCurrentPage = 0;
            mPausePage = 0;
            PrintLog.debug(D11PrintTask.class.getSimpleName(), "cancelJob", "end");
        }
        return ret;
    }

    @Override
    public void drawText(Canvas canvas, String string, double left, double top, double right, double bottom, double spacingAdd, double spacingMult, float textSize, byte textAlign, int color, int textDirection, boolean textBold, String fontName) {
        // The drawing overloads only convert each length from millimetres to pixels and delegate
        // to CommonDraw. Colours, text size, alignment and flags pass through unchanged.
        CommonDraw.drawText(canvas, string, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), mm2Pix(spacingAdd), mm2Pix(spacingMult), textSize, textAlign, color, textDirection, textBold, fontName);
    }

    @Override
    public void drawText(Canvas canvas, String string, double left, double top, double right, double bottom, double spacingAdd, double spacingMult, float textSize, byte textAlign, int color, int textDirection, boolean textBold, Typeface typeface) {
        CommonDraw.drawText(canvas, string, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), mm2Pix(spacingAdd), mm2Pix(spacingMult), textSize, textAlign, color, textDirection, textBold, typeface);
    }

    @Override
    public void drawBarCode(Canvas canvas, String data, int barcodeType,  double left, double top, double right, double bottom, double lineWidth, double lineHeight, int hriTextSize, int color) {
        // The barcode call also gets the page size in pixels.
        CommonDraw.drawBarCode(canvas, data, barcodeType, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), mm2Pix(lineWidth), mm2Pix(lineHeight), hriTextSize, color, mWidth, mHeight);
    }

    @Override
    public void drawQrCode(Canvas canvas, String data, double left, double top, double pixelMultiple, int errorCorrectionLevel) {
        CommonDraw.drawQrCode(canvas, data, mm2Pix(left), mm2Pix(top), mm2Pix(pixelMultiple), errorCorrectionLevel);
    }

    @Override
    public void drawBitmap(Canvas canvas, Bitmap image, double left, double top, double right, double bottom, int handleType) {
        CommonDraw.drawBitmap(canvas, image, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), handleType);
    }

    @Override
    public void drawLine(Canvas canvas, double startX, double startY, double endX, double endY, double lineWidth, int color) {
        CommonDraw.drawLine(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(endX), mm2Pix(endY), mm2Pix(lineWidth), color);
    }

    @Override
    public void drawLine(Canvas canvas, double startX, double startY, double endX, double endY, double controlX, double controlY, double lineWidth, int color) {
        CommonDraw.drawLine(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(endX), mm2Pix(endY), mm2Pix(controlX),mm2Pix(controlY), mm2Pix(lineWidth), color);
    }

    @Override
    public void drawRectangle(Canvas canvas, double left, double top, double right, double bottom, double lineWidth, int color, int fillColor) {
        CommonDraw.drawRectangle(canvas, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), mm2Pix(lineWidth), color, fillColor);
    }

    @Override
    public void drawRectangle(Canvas canvas, double left, double top, double right, double bottom, double cornerLeft, double cornerRight, double lineWidth, int color, int fillColor) {
        CommonDraw.drawRectangle(canvas, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), mm2Pix(cornerLeft), mm2Pix(cornerRight), mm2Pix(lineWidth), color, fillColor);
    }

    @Override
    public void drawRoundRect(Canvas canvas, double left, double top, double right, double bottom, double cornerLeft, double cornerRight, int color, int fillColor) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), mm2Pix(cornerLeft), mm2Pix(cornerRight), color, fillColor);
    }

    @Override
    public void drawRoundRect(Canvas canvas, double left, double top, double right, double bottom, double cornerLeft, double cornerRight, double controlLeft, double controlRight, int color, int fillColor) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), mm2Pix(cornerLeft), mm2Pix(cornerRight), mm2Pix(controlLeft), mm2Pix(controlRight), color, fillColor);
    }

    @Override
    public void drawCircle(Canvas canvas, double centerX, double centerY, double radius, double lineWidth, int color) {
        CommonDraw.drawCircle(canvas, mm2Pix(centerX), mm2Pix(centerY), mm2Pix(radius), mm2Pix(lineWidth), color);
    }

    @Override
    public void drawCircle(Canvas canvas, double centerX, double centerY, double cornerLeft, double cornerRight, double lineWidth, double ts, int fillColor) {
        CommonDraw.drawCircle(canvas, mm2Pix(centerX), mm2Pix(centerY), mm2Pix(cornerLeft), mm2Pix(cornerRight), mm2Pix(lineWidth), mm2Pix(ts), fillColor);
    }

    @Override
    public void drawOval(Canvas canvas, double left, double top, double right, double bottom, double lineWidth, int color, int fillColor) {
        CommonDraw.drawOval(canvas, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom), mm2Pix(lineWidth), color, fillColor);
    }

    @Override
    public void drawOval(Canvas canvas, double left, double top, double right, double bottom, double cornerLeft, double cornerRight, double lineWidth, int color, int fillColor) {
        CommonDraw.drawOval(canvas, mm2Pix(left), mm2Pix(top), mm2Pix(right), mm2Pix(bottom),  mm2Pix(cornerLeft), mm2Pix(cornerRight), mm2Pix(lineWidth), color, fillColor);
    }

    /**
     * 获取打印数量
     */
    protected int waitPrintProgress(InputStream inputStream) {
        try {
            // Blocks until at least one byte is available, then reads everything queued at once,
            // so one read can hold several device frames.
            waitPrintQuantityResponse(inputStream, 0, 0);
            byte[] data = new byte[inputStream.available()];
            DataSend.readData(inputStream, data);
            // Each of the abnormal responses 1 to 8 is checked before the page count is parsed. A
            // match sets state 4 and throws code i shifted left by 8; for example, response 5
            // gives 5 × 256 = 1280, the code pause handles specially.
            for (int i = 1; i <= 8; i++) {
                if (DataCheck.isContainData(data, DataGenerator.generateAbnormalResponse(i))) {
                    Constant.isExceptionExitPrint = true;
                    printState.set(4);
                    throw new JCPrinter.PrinterException(i << 8);
                }
            }
            return checkPrintQuantity(data);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    /**
     * 等待数据返回
     */
    private void waitPrintQuantityResponse(InputStream inputStream, int count, int len) throws IOException {
        // Polls every 10 ms for up to 1000 tries, about 10 seconds, before throwing 5644. It also
        // stops as soon as another path sets state 4. The count and len arguments are just the
        // starting loop values.
        while (len == 0 && printState.get() != 4) {
            len = inputStream.available();
            count++;
            try {
                if (count > 1000) throw new JCPrinter.PrinterException(5644);
                Thread.sleep(10);
            } catch (InterruptedException e) {}
        }
    }

    /**
     * 页码
     *
     * @param data 打印页数返回数据
     */
    public int checkPrintQuantity(byte[] data) {
        int page = -1;
        PrintLog.info(TAG, "checkPrintQuantity", "SDK-功能测试-解析页码数据-数据为:" + ByteUtil.toHexLog(data));
        int len = data.length;
        // The page count sits in the two bytes at offsets 4 and 5 after the PRINTER_PAGE_INDEX
        // header. The bounds check demands that both exist, otherwise the method returns -1.
        int index = getByteIndexOf(data, Constant.PRINTER_PAGE_INDEX, 0, data.length);
        if (index != -1 && index + 5 < data.length) {
            // Big-endian 16-bit value; for example, bytes 0x01 and 0x2C give 1 × 256 + 44 = 300.
            page = ByteUtil.byte2int(data[index + 4]) * 0x100
                    + ByteUtil.byte2int(data[index + 5]);
        }
        PrintLog.info(TAG, "checkPrintQuantity", "SDK-功能测试-解析页码数据-解析完成页码为:" + page);
        return page;
    }

    @Override
    public Bitmap getPreview() {
        // Runs the same trimming pipeline as printing, with the preview flag on. The result bytes
        // are a base64 text that is decoded back into a bitmap. A null from the margin or crop
        // step yields a null preview.
        byte[] data = getTrimmingData(mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight,mPageBitmap, true);
        if (data == null) {
            return null;
        }
        String base64Str = new String(data);
        return Base64BitmapUtil.base64ToBitmap(base64Str);
    }

    private byte[] getTrimmingData(int angle, int topMargin, int leftMargin, int bottomMargin, int rightMargin , Bitmap bitmaps) {
        // Printing entry point; it is the same pipeline with preview off.
        return getTrimmingData(angle, topMargin, leftMargin, bottomMargin, rightMargin , bitmaps, false);
    }


    private byte[] getTrimmingData(int angle, int topMargin, int leftMargin, int bottomMargin, int rightMargin , Bitmap bitmaps, boolean preview) {
        // The bitmap travels through the image SDK as base64 text. Each stage returns bytes that
        // are rebuilt into a String for the next stage.
        String base64Image = Base64BitmapUtil.bitmapToBase64(bitmaps);
        byte[] jcMarginResult = JcImageSdkApi.imageMarginPro(base64Image, topMargin, leftMargin, bottomMargin, rightMargin);
        if (null == jcMarginResult) {
            return null;
        }
        int cutVal = calculateCrop(angle);
        if (cutVal != 0) {
            // The crop amount goes in the same two argument slots that carry the left and right
            // margins in the imageMarginPro call above, so equal amounts come off both sides.
            jcMarginResult = JcImageSdkApi.imageCrop(new String(jcMarginResult), 0, cutVal, 0, cutVal);
            if (null == jcMarginResult) {
                return null;
            }
        }
        // The last step thresholds the image at 0x7F with a factor of 1.0 and returns the
        // processed data, or null if the SDK does.
        return JcImageSdkApi.thresholdImageProcess(new String(jcMarginResult), false, 1.0, 0x7F, preview);
    }

    /**
     * 计算裁剪宽度
     */
    private int calculateCrop(int angle) {
        // The page dimension that runs across the print head is cut down to getPointLimit pixels,
        // split evenly between the two sides. For 0 or 180 degrees that is mWidth; for 90 or 270
        // it is mHeight. For example, a width of 200 gives (200 − 96) / 2 = 52 per side. Anything
        // up to 96 gives 0 and skips cropping.
        int val = mWidth;
        if (angle != 90 && angle != 270) {
            if (val > getPointLimit()) {
                val = (val - getPointLimit()) / 2;
            } else {
                val = 0;
            }
        } else {
            val = mHeight;
            if (val > getPointLimit()) {
                val = (val - getPointLimit()) / 2;
            } else {
                val = 0;
            }
        }
        return val;
    }

    @Override
    protected int getPointLimit() {
        // Pixel limit used by calculateCrop and getImageCropData for the printable width.
        return 96;
    }

    @Override
    protected float getPrinterMultiple() {
        return 8;
    }

    protected int getAllowPrintClearReceiveValue(String hardwareVersion,OutputStream outputStream, InputStream inputStream, PrintCallback printCallback){
        int response = 0;
        // Only hardware version 3.0 and above gets the clear instruction; older versions report 0
        // without sending anything. The version string must parse as a number, or
        // Double.parseDouble throws NumberFormatException.
        if(Double.parseDouble(hardwareVersion) >= 3.0){
            response = DataSend.allowPrintClearInstructionSend(outputStream, inputStream, printCallback);
        }
        return response;
    }

    public void sendPrintClear(){
        int alloweResponse = getAllowPrintClearReceiveValue(hardwareVersion, outputStream,inputStream, printCallback);
        // A response of -3 is rethrown with its own value, and -1 becomes 5632. Any other value
        // lets printPage go on.
        if (alloweResponse == -3) {
            throw new JCPrinter.PrinterException(alloweResponse);
        }

        if (alloweResponse == -1) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    @Override
    protected void sendPageStart() {
        // A non-zero reply sets state 4 before throwing 5637, which also ends
        // waitPrintQuantityResponse polling on other threads.
        int response = DataSend.printPageStartInstructionSend(outputStream, inputStream, 16, printCallback);
        if (response != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(5637);
        } else {
            PrintLog.info(TAG, "sendPageStart", "页开始成功");
        }
    }

    @Override
    protected int[] getImageCropData(int angle, int width, double pixelMultiple, double printerDpi) {
        // pixelMultiple and printerDpi are truncated to int. A positive trim comes back as {0,
        // cut, 0, cut}, taking the same amount off both sides; otherwise all four values are zero.
        int cutVal = BitmapFileUtils.getTrimming(width, (int) pixelMultiple, (int) printerDpi, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        if (cutVal > 0) return new int[]{0, cutVal, 0, cutVal};
        return new int[]{0, 0, 0, 0};
    }

    @Override
    public void pause(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "pause", "begin");
        // In state 4 there is no running exchange to stop. The task only switches to state 2,
        // resumes the heartbeat and reports the pause.
        if (printState.get() == 4) {
            printState.set(2);
            //可以进行心跳
            HeartBeatConstant.getInstance().setBeat(true);
            printCallback.onPause(true);
        } else {
            // The page reached so far is recorded before the early return, so a repeated pause
            // still updates mPausePage.
            mPausePage = mCurrentPage;

            //已暂停就返回
            if (printState.get() == 2) {
                return;
            }
            // State 2 is set before the lock is requested. That ends waitProgressResponse's loop,
            // which only runs in state 1, so printPage lets go of printLock.
            printState.set(2);
            synchronized (printLock) {
                //等待上一次打印进度到0为止
                try {
                    // Inside the lock, the remaining page reports are collected first, then a last
                    // cancel is sent. Only error 1280 goes to handleException; other failures are
                    // logged and the pause goes on.
                    waitLastProgressResponse();
                    //并追加最后一次取消打印指令和等待异常
                    DataSend.cancelPrintInstructionSendAndExceptionProcessing(outputStream, inputStream);
                }catch (JCPrinter.PrinterException e){
                    PrintLog.info(TAG, "pause", "cancel jcex:" + e.errorCode);
                    if (e.errorCode == 1280) handleException(e);
                }catch (Exception e){
                    PrintLog.info(TAG, "pause", "cancel 异常");
                }
                // State is set to 2 again, since the exchange above can set 4. The end-job
                // instruction is then sent, with its failure only logged.
                printState.set(2);
                //打印结束
                try{
                    sendEndJob();
                } catch (Exception e){
                    PrintLog.info(TAG, "pause", "sendEndJob 异常");
                }

                printCallback.onPause(true);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        }
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "pause", "end");
    }

    /**
     * 等待上一次打印等待进度到0
     */
    private void waitLastProgressResponse() {
        int currentPrintQuantity = 0;
        PrintLog.debug(TAG, "waitLastProgressResponse", "begin");
        // Stops when the task finishes or when a read gives a count of 0 or less. Each positive
        // report removes one copy from the task and reports progress. The nested lock is reentrant
        // because pause already holds printLock.
        while (pagePrintTask != null && !pagePrintTask.isFinish()) {
            synchronized (printLock) {
                currentPrintQuantity = waitPrintProgressFinaly(inputStream);
                if (currentPrintQuantity > 0) {
                    pagePrintTask.decrease();
                    PrintLog.debug(TAG, "waitLastProgressResponse", "onProgress:" + pagePrintTask.getQuantityProgress());
                    callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                    try {
                        printLock.wait(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                } else {
                    break;
                }
            }
        }
        PrintLog.debug(TAG, "waitLastProgressResponse", "end");
    }

    /**
     * 获取打印数量
     */
    protected int waitPrintProgressFinaly(InputStream inputStream) {
        try {
            return waitPrintQuantityResponseFinaly(inputStream, 0, 0);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    /**
     * 等待页码返回
     */
    private int waitPrintQuantityResponseFinaly(InputStream inputStream, int count, int len) throws IOException {
        PrintLog.debug(TAG, "waitPrintQuantityResponse", "begin");
        // The early return gives -1 once a report past the pause page has been seen. For example,
        // pausing at page 3 lets one report of 4 through; on the next call 4 > 3 returns -1, which
        // ends waitLastProgressResponse.
        int currentPage = -1;
        while (len == 0 && printState.get() != 4) {
            PrintLog.debug(TAG, "waitPrintQuantityResponse", "currentPage:" + mCurrentPage + "  pausePage:" + mPausePage);
            if (mCurrentPage > 0 && mCurrentPage > mPausePage) {
                return -1;
            }
            len = inputStream.available();
            count++;
            try {
                // Up to 100 polls at 100 ms each, about 10 seconds, before throwing 5644. An
                // interrupt is turned into 5632.
                if (count > 100) throw new JCPrinter.PrinterException(5644);
                Thread.sleep(100);
                currentPage = getPageNumber(inputStream);
                // Unparseable data clears len so the loop keeps polling instead of leaving with
                // the bytes already taken.
                if (currentPage < 0) {
                    len = 0;
                    continue;
                }
                mCurrentPage = currentPage;
                PrintLog.debug(TAG, "waitPrintQuantityResponse", "end");
                return currentPage;
            } catch (InterruptedException e) {
                throw new JCPrinter.PrinterException(5632);
            }
        }
        PrintLog.debug(TAG, "waitPrintQuantityResponse", "end");
        return currentPage;
    }

    /**
     * 获取页码
     */
    private int getPageNumber(InputStream inputStream) {
        try {
            // Same read, abnormal-response check and page parsing as waitPrintProgress, without
            // the initial wait for data.
            byte[] data = new byte[inputStream.available()];
            DataSend.readData(inputStream, data);
            for (int i = 1; i <= 8; i++) {
                if (DataCheck.isContainData(data, DataGenerator.generateAbnormalResponse(i))) {
                    Constant.isExceptionExitPrint = true;
                    printState.set(4);
                    throw new JCPrinter.PrinterException(i << 8);
                }
            }
            return checkPrintQuantity(data);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    @Override
    public int getByteIndexOf(byte[] source, byte[] match, int start, int end) {
        // Null or empty input gives -1, and end is clamped to the source length before a plain
        // byte-by-byte search.
        if (source == null || match == null || source.length == 0 || match.length == 0)
            return -1;
        if (end > source.length) end = source.length;
        for (int i = start; i < end; i++) {
            if (source[i] == match[0] && match.length + i < end) {
                int j = 1;
                while (j < match.length && source[i + j] == match[j]) {
                    j++;
                }
                if (j == match.length)
                    return i;
            }
        }
        return -1;
    }

    /**
     * 取消打印
     */
    public boolean endPrintWaitPage(OutputStream outputStream, InputStream inputStream) throws InterruptedException {
        PrintLog.debug(TAG, "endPrintWaitPage", "begin");
        boolean ret = false;
        boolean response = false;

        //发送两次取消
        for (int i = 0; i < 2; i++) {
            byte[] datas = DataSend.printCancelInstructionSendWaitPageNumber(outputStream, inputStream);
            if (datas == null) continue;
            int responseIndex = getByteIndexOf(datas, Constant.PRINTER_PAGE_INDEX, 0, datas.length);
            //是否包含页码
            if (responseIndex != -1 && datas[responseIndex] == 0x55 && datas[responseIndex + 1] == 0x55) {
                if (datas[responseIndex + 2] == (byte) 0xe0) {
                    pagePrintTask.decrease();
                    PrintLog.debug(TAG, "endPrintWaitPage", "onProgress:" + pagePrintTask.getQuantityProgress());
                    callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                }
            }
            responseIndex = getByteIndexOf(datas, Constant.GET_CANCEL_PRINT_HEAD, 0, datas.length);
            //是否包含取消页码
            try{
                if (responseIndex != -1 && datas[responseIndex] == 0x55 && datas[responseIndex + 1] == 0x55) {
                    if (datas[responseIndex + 2] == (byte) 0xd0) {
                        if (datas[responseIndex + 4] == 0x01) {
                            response = true;
                            break;
                        }
                    }
                }
            }catch (Exception e){

            }
        }

        if (response) {
            ret = true;
        } else {
            PrintLog.debug(TAG, "endPrintWaitPage", "取消失败:");
        }

        // The cancel result only gets logged. The return value depends on the end-print
        // acknowledgement polled below.
        response = false;
        // Up to 100 end instructions, 100 ms apart, about 10 seconds. A frame whose third byte is
        // 0xf4 and whose offset 4 holds 0x01 counts as the acknowledgement.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            byte[] datas = DataSend.printEndInstructionSendWaitPageNumber(outputStream, inputStream);
            if (datas == null) continue;
            int responseIndex = getByteIndexOf(datas, Constant.PRINTER_PAGE_INDEX, 0, datas.length);
            //是否包含页码
            if (responseIndex != -1 && datas[responseIndex] == 0x55 && datas[responseIndex + 1] == 0x55) {
                if (datas[responseIndex + 2] == (byte) 0xe0) {
                    pagePrintTask.decrease();
                    PrintLog.debug(TAG, "endPrintWaitPage", "onProgress:" + pagePrintTask.getQuantityProgress());
                    callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                }
            }
            //是否包含结束页码
            responseIndex = getByteIndexOf(datas, Constant.GET_END_PRINT_HEAD, 0, datas.length);
            if (responseIndex != -1 && datas[responseIndex] == 0x55 && datas[responseIndex + 1] == 0x55) {
                if (datas[responseIndex + 2] == (byte) 0xf4) {
                    if (datas[responseIndex + 4] == 0x01) {
                        response = true;
                        break;
                    }
                }
            }
        }
        if (response) {
            ret = true;
        } else {
            PrintLog.debug(TAG, "endPrintWaitPage", "end");
            // If the end was never acknowledged, error 5632 is reported to the callback, unless
            // state 4 already shows that an error was handled.
            if (printState.get() != 4) {
                printCallback.onError(5632, printState.get());
            }
            return false;
        }
        PrintLog.debug(TAG, "endPrintWaitPage", "end");
        return ret;
    }

    @Override
    protected boolean cancelPrint() {
        int response = DataSend.cancelPrintInstructionSend(outputStream, inputStream);
        // Only a response of exactly 0 counts as a successful cancel.
        return response == 0;
    }

    @Override
    protected void printPage() {
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "printPage", "begin");
        try {
            // The heartbeat stays off while the page exchange uses the stream; cancelJob and pause
            // turn it back on.
            HeartBeatConstant.getInstance().setBeat(false);
            DataProcess.setIgnoredErrors(new byte[]{10});
            if (printState.get() == 0) {
                sendPrintStart();
            }
            //等待页打印返回后再发送数据
            if (printState.get() == 1) {
                // The instructions go out in a fixed order under printLock: clear, page start,
                // size, copy count, data, page end. This keeps pause and cancel from inserting
                // commands mid-page. The copy count is the task's remaining copies.
                synchronized (printLock) {
                    sendPrintClear();
                    sendPageStart();
                    sendPageSize(pageData);
                    //发送打印数量
                    sendPrintTimes(pagePrintTask.remain);
                    //发送打印数据
                    sendPrintData(pageData);
                    //发送页结束
                    sendEndPage();
                    //等待进度返回到0才执行下一张
                    waitProgressResponse();
                    //是否暂停打印
                    if (printState.get() == 2 || printState.get() == 3) {
                        try {
                            printLock.wait(10);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (JCPrinter.PrinterException e) {
            // Any printer error in the sequence sets state 4 before handleException. The finally
            // block wakes any thread waiting on printLock, even on failure.
            printState.set(4);
            handleException(e);
        } finally {
            synchronized (printLock) {
                printLock.notifyAll();
            }
            PrintLog.debug(D11PrintTask.class.getSimpleName(), "printPage", "end");
        }
    }

    private void waitProgressResponse() {
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "waitProgressResponse", "begin");
        int currentPrintQuantity;
        // Polls only while state is 1, so a pause (state 2) or cancel (state 3) ends the loop.
        // Each positive page report records mCurrentPage for the pause logic and removes one copy
        // from the task. The 10 ms wait releases printLock between reads.
        while (pagePrintTask != null && !pagePrintTask.isFinish() && printState.get() == 1) {
            synchronized (printLock) {
                currentPrintQuantity = waitPrintProgress(inputStream);
                if (currentPrintQuantity > 0) {
                    mCurrentPage = currentPrintQuantity;
                    pagePrintTask.decrease();
                    PrintLog.debug(D11PrintTask.class.getSimpleName(), "waitProgressResponse", "onProgress:" + pagePrintTask.getQuantityProgress());
                    callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                }
                try {
                    printLock.wait(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "waitProgressResponse", "end");
    }
}
