/*
 * Sends label pages to a printer over a pair of streams and follows each job until the printer
 * reports the copies done. printPage trims blank rows from the top and bottom of each page image,
 * and opens the job once while printState is 0. It then sends the page header, size, copy count
 * and data in blocks, and polls waitProgress for page-count reports that drive the progress
 * callbacks. pause and cancelJob run against the same printLock, printState and flag fields, and
 * set isUploadExce so a progress wait they interrupt ends quietly. Millimetres convert to dots at
 * 11.81 per mm, rounded up.
 */
package com.melbebex.www.jcprintersdk.printer.p1;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.BitmapUtil;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.ProtocolV2PrinterTask;
import com.melbebex.www.jcprintersdk.printer.b32.B32NewPrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton built through getInstance whose fields hold per-page results of printPage, so they
 * describe the page most recently passed to printPage when later send and progress steps read
 * them.
 */
public class P1NewPrintTask extends ProtocolV2PrinterTask {
    private static final String TAG = "P1NewPrintTask";
    /**
     * Widest printable line in dots, returned by getPointLimit and used as the limit for trimming
     * and page data generation.
     */
    private static final int MAX_LABEL_WIDTH = 672;
    /**
     * Copies the printer has confirmed in this job: reset by startJob, raised once per page step
     * in waitProgress and sent as the done count in sendPrintTimes.
     */
    private int printedQuantity = 0;
    /**
     * Set by setTotalQuantityOfPrints before printing; printPage rejects the page with error 24737
     * when it is zero or less.
     */
    private int mTotalQuantityOfPrints;
    /**
     * Rows of the current page between its leading and trailing blank rows; sent as the page
     * height, used to decide block checks in sendPrintData and converted to mm as ribbon use per
     * copy.
     */
    private int dataHeight;
    private int dataBlankMarginTop;
    private int dataBlankMarginEnd;
    //被打断标志
    boolean isUploadExce = false;
    //是否正在等待打印进度
    boolean isWaitProgress;
    /**
     * volatile so a thread passing the unlocked null test in getInstance sees a fully built
     * instance.
     */
    private static volatile P1NewPrintTask sInstance;


    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second test stops two threads that both saw null from each building one.
     */
    public static P1NewPrintTask getInstance() {
        if (sInstance == null) {
            synchronized (P1NewPrintTask.class) {
                if (sInstance == null) {
                    sInstance = new P1NewPrintTask();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置当前打印的总份数
     */
    @Override
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
        mTotalQuantityOfPrints = totalQuantityOfPrints;
    }

    /**
     * 打印开始
     */
    @Override
    public void startJob(PrintCallback printCallback, InputStream inputStream, OutputStream outputStream) {
        super.startJob(printCallback, inputStream, outputStream);
        // Reset after the base job start so progress for a new job counts from zero.
        printedQuantity = 0;
    }


    protected P1NewPrintTask() {
    }

    /**
     * Rewrites the "margin" array in place as four pixel values, checking indices 0 and 2 against
     * the paper height and 1 and 3 against the width. An array without exactly four entries, a
     * negative entry, or a pair that together reaches the paper size throws 5376.
     */
    @Override
    protected void setMargin(int orientation, JSONObject jsonObject, double paperWidth, double paperHeight) throws JSONException {
        //存在margin标签时进行裁切计算
        if (jsonObject.has("margin")) {
            JSONArray margins = jsonObject.getJSONArray("margin");
            if (margins.length() != 4) {
                throw new JCPrinter.PrinterException(5376);
            }
            for (int i = 0; i < margins.length(); i++) {
                if (margins.getDouble(i) < 0) {
                    throw new JCPrinter.PrinterException(5376);
                }
            }
            // Trimming is computed from the unswapped sizes, before the rotation swap below.
            int trimming = BitmapFileUtils.getTrimming(orientation, mm2Pix(paperWidth), mm2Pix(paperHeight), BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
            //旋转90/270度时交换长宽数据方便计算
            if (orientation == 90 || orientation == 270) {
                double x = paperWidth;
                paperWidth = paperHeight;
                paperHeight = x;
            }
            // Example: on 40 mm tall paper, margins of 20 and 20 give 40 <= 40, so the job is
            // rejected.
            boolean marginsTooLarge = paperHeight <= margins.getDouble(0) + margins.getDouble(2);
            marginsTooLarge = marginsTooLarge || paperWidth <= margins.getDouble(1) + margins.getDouble(3);
            if (marginsTooLarge) {
                throw new JCPrinter.PrinterException(5376);
            }
            // With no side trimming each margin is raised to at least 1.5 mm and turned to pixels,
            // e.g. 1.0 mm becomes 1.5 mm and then 18 px.
            if (trimming <= 0) {
                //不需要裁切时最小留白1.5mm
                for (int i = 0; i < margins.length(); i++) {
                    double value = margins.getDouble(i);
                    value = value < 1.5 ? 1.5 : value;
                    margins.put(i, mm2Pix(value));
                }
            } else {
                // When trimming is needed an 18 px pad is added to it, and the side margins (1 and
                // 3) become at least that amount while top and bottom keep only the 1.5 mm floor.
                // Example: trimming 30 gives 48, so a 2 mm side margin of 24 px is raised to 48
                // px.
                int paddingSize = 18;
                trimming += paddingSize;
                int topMarginPx = mm2Pix(Math.max(margins.getDouble(0), 1.5));
                int secondMarginPx = mm2Pix(margins.getDouble(1));
                int bottomMarginPx = mm2Pix(Math.max(margins.getDouble(2), 1.5));
                int fourthMarginPx = mm2Pix(margins.getDouble(3));

                margins.put(0, topMarginPx);
                margins.put(1, Math.max(secondMarginPx, trimming));
                margins.put(2, bottomMarginPx);
                margins.put(3, Math.max(fourthMarginPx, trimming));
            }
        } else {
            //未获取到留白信息，直接用默认标签留白距离
            JSONArray margin = new JSONArray();
            // 1.5 mm rounds up to 18 px, used on all four sides.
            int transMargin = mm2Pix(1.5);
            margin.put(transMargin).put(transMargin).put(transMargin).put(transMargin);
            jsonObject.put("margin", margin);
        }
    }

    @Override
    protected int[] getImageCropData(int imageWidth, int imageHeight, double paperWidthPix, double paperHeightPix) {
        // The trimming value becomes equal crop amounts at indices 1 and 3, with 0 at indices 0
        // and 2; negative results clamp to 0.
        int margins = BitmapFileUtils.getTrimming(imageHeight, (int) paperWidthPix, (int) paperHeightPix, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        if (margins <= 0) {
            margins = 0;
        }
        return new int[]{0, margins, 0, margins};
    }

    @Override
    protected boolean cancelPrint() {
        // True only when the printer answers the cancel with 0; any exception is printed and
        // reported as false.
        boolean result = false;
        try {
            int sendResult = DataSend.cancelPrintInstructionSend(outputStream, inputStream);
            if (sendResult == 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param x 需要转换的mm数值
     */
    @Override
    public int mm2Pix(double x) {
        // Example: 10 mm gives 118.1, cut to 118, then raised to 119 because of the fraction; 1.5
        // mm gives 17.715 and so 18.
        double v = x * 11.81;
        int pix = (int) v;
        //有小数部分时向上取整
        if (v - Math.floor(v) >= 0.0000000001) {
            pix++;
        }
        return pix;
    }

    public double pix2mm(double pix) {
        // Divides by the same 11.81 factor and rounds up to two decimals, e.g. 100 px gives
        // 8.4674... and so 8.47 mm.
        BigDecimal closeSum = new BigDecimal(pix / 11.81);
        return closeSum.setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
    }

    /**
     * 发送打印总开始
     */
    @Override
    protected void sendPrintStart() {
        // Skipped once printState is 1, so the job start goes out only before the first page; a
        // non-zero reply throws 2306.
        if (printState.get() != 1) {
            int sendResult = DataSend.printStartInstructionSend(outputStream, inputStream);
            if (sendResult != 0) {
                throw new JCPrinter.PrinterException(2306);
            }
            LogFileUtils.d("PrintCache", "总开始成功");
        }
    }

    /**
     * 发送已打印数量与总份数
     *
     * @param quantity quantity of print
     * @param total total of print
     */
    protected void sendPrintTimes(int quantity, int total) {
        // Sends copies done and total. Success moves printState to 1, the only state in which
        // printPage sends page data, while a failure sets 4 and throws the returned code.
        if (printState.get() != 1) {
            int sendResult = DataSend.printPageNumberInstructionSend(
                    quantity, total, outputStream, inputStream, this.printCallback);
            if (sendResult != 0) {
                printState.set(4);
                throw new JCPrinter.PrinterException(sendResult);
            }
            printState.set(1);
        }
    }

    @Override
    protected void sendPageSize(PageData pageData) {
        // Uses dataHeight from printPage rather than the page's own height, so it must follow the
        // blank-row calculation there; the blank rows above are covered by sendMarginTop.
        int sendResult = DataSend.sendPageSize(this.dataHeight, pageData.pageWidth, outputStream, inputStream, this.printCallback);
        if (sendResult != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(sendResult);
        }
    }

    /**
     * 发送页开始并发送页数据
     */
    @Override
    protected void printPage() {
        // Clears the interrupt and waiting flags left from the previous page and the ignored error
        // bytes, and turns the heartbeat off; pause and cancelJob turn it back on.
        this.isUploadExce = false;
        this.isWaitProgress = false;
        DataProcess.setIgnoredErrors(new byte[0]);
        HeartBeatConstant.getInstance().setBeat(false);
        //数据发送前 预处理,生成pageData
        byte[] imageData = this.pageData.imgData;
        // Example: a 300-row page with 20 blank rows at the top and 40 at the bottom gives
        // dataHeight 240, with a top margin of 20 sent before the data.
        dataBlankMarginTop = BitmapUtil.getHeadBlankLine(imageData, this.pageData.pageWidth);
        dataBlankMarginEnd = BitmapUtil.getTailBlankLine(imageData, this.pageData.pageWidth);
        dataHeight = this.pageData.pageHeight - dataBlankMarginTop - dataBlankMarginEnd;
        PageData pageData;
        // A tail blank count equal to the page height means the page has no printed rows. A 60-row
        // blank block 30 wide with a 30-row top margin is sent instead, keeping dataHeight above
        // zero.
        if (this.pageData.pageHeight == dataBlankMarginEnd) {//空白数据
            List<List<List<Byte>>> list = new ArrayList<>();
            dataHeight = 60;
            List<List<Byte>> blockData = new ArrayList<>();
            blockData.add(BitmapUtil.generateBlankLineData(dataHeight, (byte) 0x00, (byte) 0x00));
            list.add(blockData);
            pageData = BitmapUtil.getPageData(list);
            pageData.pageHeight = 60;
            pageData.pageWidth = 30;
            dataBlankMarginTop = 30;
        } else {
            pageData = generatePrintData(imageData, this.pageData.pageWidth, this.pageData.pageHeight, true, true);
        }
        // Rejects with 6145 blank counts larger than the page, or a page with no rows to print.
        if (dataBlankMarginTop > this.pageData.pageHeight
                || dataBlankMarginEnd > this.pageData.pageHeight
                || dataHeight <= 0) {
            throw new JCPrinter.PrinterException(6145);
        }
        if (mTotalQuantityOfPrints <= 0) {
            throw new JCPrinter.PrinterException(24737);
        }
        try {
            synchronized (printLock) {
                PrintLog.debug(P1NewPrintTask.class.getSimpleName(), "printPage", "sendPageStart Queue :" + printState);
                // Job start and counts go out only for the first page of a job; later pages find
                // printState already 1.
                if (printState.get() == 0) {
                    sendPrintStart();
                    this.sendPrintTimes(printedQuantity, mTotalQuantityOfPrints);
                }
                if (printState.get() == 1) {
                    // Page order: header, top blank rows, size, remaining copies, rows, page end;
                    // the printer's progress is then awaited.
                    this.sendPageStart();
                    //发送留白间隔
                    sendMarginTop(dataBlankMarginTop);
                    this.sendPageSize(pageData);
                    this.sendPageTimes(pagePrintTask.remain);
                    this.sendPrintData(pageData);
                    this.sendEndPage();
                    try {
                        isWaitProgress = true;
                        // wait releases printLock for 10 ms so that pause or cancelJob, now seeing
                        // isWaitProgress set, can get in before progress polling starts.
                        printLock.wait(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    this.waitProgressResponse();
                } else {
                    // Reached when pause or cancel has already moved printState away from 1; the
                    // page is skipped with only a log entry.
                    PrintLog.error(B32NewPrintTask.class.getSimpleName(), "printPage", "failed to send page data cause of wrong state:" + printState.get());
                }
            }
        } catch (JCPrinter.PrinterException e) {
            // Any printer error while sending marks the job failed (state 4) and goes to the base
            // handler rather than to the caller.
            printState.set(4);
            handleException(e);
        }
    }

    /**
     * Polls until the task is gone or finished, or printState leaves 1, which pause and cancelJob
     * cause. When isUploadExce is set, an exception from a poll is dropped and the condition
     * tested again; otherwise it is rethrown.
     */
    private void waitProgressResponse() {
        PrintLog.debug("P1NewPrintTask", "waitProgressResponse", "begin");
        //发送完数据后等待打印机应答
        while (!(pagePrintTask == null || pagePrintTask.isFinish()
                || printState.get() != 1)) {
            try {
                this.waitProgress();
            } catch (JCPrinter.PrinterException e) {
                if (this.isUploadExce) {//在等待时被异常打断，捕获异常不抛出
                } else {
                    throw e;
                }
            } catch (Exception e) {
                if (this.isUploadExce) {//在等待时被异常打断，捕获异常不抛出
                } else {
                    throw e;
                }
            }
        }
        PrintLog.debug("P1NewPrintTask", "waitProgressResponse", "end");
    }

    @Override
    public void pause(InputStream inputStream, OutputStream outputStream) {
        // In state 4 the job already failed, so pause only ends the job on the printer, ignoring
        // errors, and reports the pause.
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "pause", "begin, state:" + printState.get());
        if (printState.get() == 4) {
            synchronized (printLock) {
                try {
                    printState.set(2);
                    DataCheck.checkEndJob(15, outputStream, inputStream, printCallback);
                } catch (Exception e) {
                }
            }
            HeartBeatConstant.getInstance().setBeat(true);
            printCallback.onPause(true);
            return;
        }
        synchronized (printLock) {
            // Only a job in state 1 is sent anything here; isUploadExce tells a running progress
            // wait to swallow the error the interruption may cause.
            if (printState.get() == 1) {
                this.isUploadExce = true;
                // Before the page is awaited the job can simply be ended; while waiting, the
                // printer is first told to cancel the current page.
                if (!this.isWaitProgress) {
                    //未在等待进度时直接发送总结束
                    try {
                        PrintLog.debug("P1NewPrintTask", "pause", "未等页码时点暂停直接发总结束");
                        printState.set(2);
                        DataCheck.checkEndJob(15, outputStream, inputStream, printCallback);
                    } catch (Exception e) {

                    }
                } else {
                    //物理取消
                    try {
                        DataSend.cancelPrintInstructionSend(outputStream, inputStream);
                    } catch (Exception e) {
                        PrintLog.info("P1NewPrintTask", "pause", "取消异常cancel");
                        // Error 1280 from the cancel goes to the base handler, and pause returns
                        // without the onPause callback or heartbeat restart.
                        if (e instanceof JCPrinter.PrinterException && ((JCPrinter.PrinterException) e).errorCode == 1280) {
                            handleException((JCPrinter.PrinterException) e);
                            return;
                        }
                    }
                    try {
                        // A 10 ms wait releases the lock so the polling thread can see the state
                        // change and leave.
                        printLock.wait(10);
                    } catch (Exception e) {

                    }
                    try {
                        printState.set(2);
                        sendEndJob();
                        printState.set(6);
                    } catch (Exception e) {
                        PrintLog.info("P1NewPrintTask", "pause", "取消异常EndJob");
                        if (e instanceof JCPrinter.PrinterException && ((JCPrinter.PrinterException) e).errorCode == 1280) {
                            handleException((JCPrinter.PrinterException) e);
                            return;
                        }
                    }
                }
            }
            // Any path that gets here leaves state 6, which cancelJob treats as an already ended
            // job.
            printState.set(6);
        }
        HeartBeatConstant.getInstance().setBeat(true);
        printCallback.onPause(true);
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "pause", "end, state:" + printState.get());
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream,
                             PrintCallback printCallback) {
        PrintLog.debug("P1NewPrintTask", "cancelJob", " begin");
        // Set before taking the lock so a progress wait holding the monitor will drop the errors
        // the cancel causes.
        this.isUploadExce = true;
        synchronized (printLock) {
            // After pause (state 2 or 6) the end job was already sent, so only its reply is
            // checked.
            if (printState.get() == 2 || printState.get() == 6) {
                //已经发出停止job指令
                DataCheck.checkEndJob(15, outputStream, inputStream, printCallback);
                return true;
            }
        }
        synchronized (printLock) {
            // While waiting for progress the printer is told to cancel the page; its reply is not
            // read here.
            if (printState.get() == 1 && this.isWaitProgress) {
                //在等待进度时点取消，发送物理取消并不等待结果
                DataSend.cancelPrintInstructionSend(outputStream, inputStream);
                try {
                    printLock.wait(10);
                    printState.set(3);
                } catch (Exception e) {

                }
            }
            // Both paths end the job and leave state 3, which makes waitProgress return false; the
            // method returns true whenever it does not throw.
            sendEndJob();
            printState.set(3);
        }
        HeartBeatConstant.getInstance().setBeat(true);
        PrintLog.debug("P1NewPrintTask", "cancelJob", " end");
        return true;
    }

    @Override
    protected boolean waitProgress() {
        // At most 300 polls with 100 ms sleeps between unmatched replies, so roughly 30 seconds
        // plus reply time before giving up with 5644 and state 4.
        int time = 300;
        while (time-- > 0) {
            byte[] responseData = DataSend.printWaitPageNumber(outputStream, inputStream);
            if (responseData == null) {
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            }
            // Checked after each reply so a pause (2) or cancel (3) ends the wait without error.
            if (printState.get() == 2 || printState.get() == 3) {
                return false;
            }
            //异常报文
            int index = getByteIndexOf(responseData, Constant.PRINTER_STATUS_ERROR_HEAD);
            if (index != -1) {
                // An error report marks the job exit, sets state 4 and throws a code built from
                // the byte four past the header start. A reply too short to hold that byte throws
                // 5644.
                if (responseData[index] == (byte) 0x55 && responseData[index + 1] == (byte) 0x55 && responseData[index + 2] == (byte) 0xDB) {
                    Constant.isExceptionExitPrint = true;
                    printState.set(4);
                    index += 4;
                    if (index >= responseData.length) {
                        isWaitProgress = false;
                        throw new JCPrinter.PrinterException(5644);
                    }
                    // Three reported values are remapped before the shift, e.g. 0x0E becomes 0x0D
                    // and gives code 0x0D << 8 = 3328.
                    if (responseData[index] == 0x0E) {
                        responseData[index] = 0x0D;
                    } else if (responseData[index] == 0x0F) {
                        responseData[index] = 0x0C;
                    } else if (responseData[index] == 0x0A) {
                        responseData[index] = 0x14;
                    }
                    isWaitProgress = false;
                    throw new JCPrinter.PrinterException((responseData[index] & 0xff) << 8);
                }
            } else {
                //进度上传
                index = getByteIndexOf(responseData, Constant.QUERY_PRINTER_STATUS_RECEIVE_HEAD);
                if (index != -1) {
                    if (responseData[index] == (byte) 0x55 && responseData[index + 1] == (byte) 0x55 && responseData[index + 2] == (byte) 0xB3) {
                        if (responseData.length >= index + 6) {
                            // The page count is read big-endian from the two bytes four and five
                            // past the header start, e.g. 0x00 0x03 gives 3; the length test above
                            // guards the second byte.
                            int page = (responseData[index + 4] << 8) + ByteUtil.byte2int(responseData[index + 5]);
                            if (page != lastPage) {
                                PrintLog.info("P1NewPrintTask", "waitProgress", "page:" + page + "   lastPage:" + lastPage);
                                // One callback per newly finished page: with lastPage 1 and page 3
                                // the loop runs twice. Each pass raises printedQuantity, lowers
                                // the task's remaining count and reports dataHeight in mm as
                                // ribbon used.
                                int chge = page - lastPage;
                                lastPage = page;
                                //按页码差逐页回调进度
                                for (int i = 0; i < chge; i++) {
                                    printedQuantity++;
                                    pagePrintTask.decrease();
                                    HashMap<String, Object> valueMap = new HashMap<>(1);
                                    valueMap.put("carbonUsed", pix2mm(dataHeight));
                                    callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress(), valueMap);
                                    callRibbonUsed(pix2mm(dataHeight));
                                }
                                // Clearing isWaitProgress once the task is finished lets pause and
                                // cancelJob take the path that ends the job directly.
                                if (pagePrintTask.isFinish()) {
                                    isWaitProgress = false;
                                }
                                try {
                                    printLock.wait(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // A report that repeats lastPage does not return, so polling goes
                                // on.
                                return true;
                            }
                        }
                    }
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Constant.isExceptionExitPrint = true;
        printState.set(4);
        throw new JCPrinter.PrinterException(5644);
    }

    @Override
    protected HashSet<Integer> getIgnoredErrorCode() {
        // Empty, so no printer error code is ignored for this model.
        HashSet<Integer> ignoredError = new HashSet<>();
        return ignoredError;
    }

    /**
     * 发送当前页打印份数
     *
     * @param quantity 份数
     */
    protected void sendPageTimes(int quantity) {
        // printPage passes pagePrintTask.remain, so the count is the copies still to print for
        // this page.
        int sendResult = DataSend.printTimesInstructionSend(quantity, outputStream, inputStream, printCallback);
        if (sendResult != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(sendResult);
        }
    }

    /**
     * 发送顶部留白行数
     *
     * @param height 留白行数
     */
    protected void sendMarginTop(int height) {
        // Tells the printer how many blank rows precede the data, since those rows are cut from
        // the data and from dataHeight.
        int sendResult = DataSend.printMarginTopInstructionSend(height, outputStream, inputStream, printCallback);
        if (sendResult != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(sendResult);
        }
    }


    /**
     * 发送打印数据。
     * 分批次发送数据，每个数据块发送一次校验。
     */
    @Override
    public void sendPrintData(PageData pageData) {
        // Local copy of the remaining row count. After each block with at least a full block of
        // rows left, a check with a rising index is requested, and a failed check sets state 4 and
        // throws 1539. With a block size of 200 and 450 rows, checks 1 and 2 follow the first two
        // blocks and the final 50-row block goes without one.
        int dataHeight = this.dataHeight;
        int countPerBlock = BLOCK_LINE_COUNT;
        int checkedIndex = 1;
        PageData.BlockData[] blocks = pageData.blocks;
        for (PageData.BlockData block : blocks) {
            PageData.LineData[] lines = block.lines;
            for (PageData.LineData line : lines) {
                this.sendLineData(line);
            }
            if (dataHeight >= countPerBlock) {
                // The last argument is true only while printState is still 0.
                boolean checkResult = DataCheck.printCheckData200(outputStream, inputStream, checkedIndex++, printState.get() == 0);
                dataHeight -= countPerBlock;
                if (!checkResult) {
                    printState.set(4);
                    throw new JCPrinter.PrinterException(1539);
                }
            }
        }
    }


    /**
     * 发送页结束
     */
    @Override
    protected void sendEndPage() {
        // A non-zero result throws 5638, and printPage's handler then sets state 4.
        int sendResult = DataCheck.checkEndPage(
                20, outputStream, inputStream, printCallback);
        PrintLog.info(IxlebexPrinterTask.class.getCanonicalName(), "sendEndPage", "receive response");
        if (sendResult != 0) {
            throw new JCPrinter.PrinterException(5638);
        }
    }

    /**
     * 生成打印所需数据
     */
    @Override
    protected PageData generatePrintData(byte[] paperPixelData, int paperWidth, int paperHeight, boolean needPrintTrim, boolean needEnTrim) {
        // Forwards the image to BitmapUtil with 200, the 672-dot limit and the two trim flags;
        // printPage passes true for both.
        return BitmapUtil.generatePageData(paperPixelData, paperWidth, paperHeight, 200, getPointLimit(), needPrintTrim, needEnTrim);
    }

    @Override
    protected int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    @Override
    protected float getPrinterMultiple() {
        // Same 11.81 dots-per-mm factor as mm2Pix and pix2mm.
        return 11.81F;
    }
}
