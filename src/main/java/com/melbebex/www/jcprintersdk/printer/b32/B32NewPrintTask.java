/*
 * Drives a print job for one printer model through ProtocolV2PrinterTask, reached through a lazily
 * created singleton. printPage sends the job start when the shared printState is 0. For state 1 it
 * sends page start, an optional RFID write, page size, copy count, bitmap data and page end, then
 * blocks in waitProgressResponse polling page counters. pause and cancelJob synchronize on the
 * same printLock, and polling waits on printLock, which releases it, so they can take the lock
 * while a page is in progress. The flags isWaitProgress and isUploadExce decide whether pause
 * sends a cancel first and whether polling errors are swallowed.
 */
package com.melbebex.www.jcprintersdk.printer.b32;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.ProtocolV2PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * B32打印实现
 *
 */
public class B32NewPrintTask extends ProtocolV2PrinterTask {

    private static final String TAG = "B32NewPrintTask";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile B32NewPrintTask sInstance;

    private final double BOTTOM_CUTTING_DISTANCE = 1.0;

    //打印机最大可打印坐标点
    private final int MAX_PAGE_WIDTH = 864;

    /**
     * Set by pause and cancelJob once they start stopping the job; while true,
     * waitProgressResponse swallows polling errors instead of rethrowing them.
     */
    boolean isUploadExce = false;
    /**
     * True while printPage is blocked waiting for page progress; pause only sends the cancel
     * instruction when this is set.
     */
    boolean isWaitProgress = false;

    /**
     * Always disables cutting mode and compression for this printer, whatever the caller passed.
     */
    @Override
    protected PageData generatePrintData(byte[] bitmapData, int width, int height, boolean isCuttingModeChecked, boolean isCompressChecked) {
        return super.generatePrintData(bitmapData, width, height, false, false);
    }

    private B32NewPrintTask() {
    }

    public static B32NewPrintTask getInstance() {
        if (sInstance == null) {
            synchronized (B32NewPrintTask.class) {
                if (sInstance == null) {
                    sInstance = new B32NewPrintTask();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected void printPage() {
        PrintLog.debug(TAG, "printPage", "method begin");
        // Clears the ignored-error list and stops the heartbeat so status polling during printing
        // does not compete with heartbeat traffic; pause and cancelJob turn it back on.
        DataProcess.setIgnoredErrors(new byte[]{});
        HeartBeatConstant.getInstance().setBeat(false);
        // Flags are reset per page so a cancel from a previous page does not suppress errors on
        // this one.
        isUploadExce = false;
        isWaitProgress = false;
        // 进行打印
        try {
            synchronized (printLock) {
                PrintLog.debug(TAG, "printPage", "start print begin");
                // 发送打印开始指令
                if (printState.get() == 0) {
                    // A fresh job restarts page counting, since waitProgress derives how many
                    // copies finished from the difference to lastPage.
                    lastPage = 0;
                    sendPrintStart();
                }

                // 提交页面数据
                if (printState.get() == 1) {
                    // 发送页面开始指令
                    sendPageStart();
                    //发送RFID写入指令
                    if (pagePrintTask.rfid != null && pagePrintTask.rfid.length > 0) {
                        // RFID data is written only for printer types 2050 and 2052 and only when
                        // the task carries a non-empty array; other printers skip it silently.
                        if (2050 == JCPrinter.sPrinterType || 2052 == JCPrinter.sPrinterType) {
                            sendWriteRFID(pagePrintTask.rfid);
                        }
                    }

                    // 页面大小
                    sendPageSize(pageData);
                    // 发送打印数量
                    sendPrintTimes(pagePrintTask.remain);
                    // 打印图片数据
                    sendPrintData(pageData);
                    // 发送结束数据
                    sendEndPage();
                    // 等待下一张返回上一张结束信息
                    try {
                        isWaitProgress = true;
                        // wait releases printLock briefly, giving pause or cancelJob a chance to
                        // run before polling starts.
                        printLock.wait(10);
                    } catch (Exception ignored) {

                    }
                    waitProgressResponse();
                } else {
                    PrintLog.error(TAG, "printPage", "failed to send page data cause of wrong state:" + printState.get());
                }
            }
        } catch (JCPrinter.PrinterException ex) {
            // Any printer exception during the page sequence leaves the job in state 4, which
            // pause checks to take its error path.
            printState.set(4);
            handleException(ex);
        }
        PrintLog.debug(TAG, "printPage", "end");

    }

    @Override
    public void pause(InputStream in, OutputStream out) {
        PrintLog.debug(TAG, "pause", "begin, state:" + printState.get());
        // State 4 follows a printer exception; here pause just moves to state 2, finishes the job
        // on the device and reports the pause, without sending a cancel.
        if (printState.get() == 4) {
            synchronized (printLock) {
                try {
                    printState.set(2);
                    DataCheck.checkEndJob(15, out, in, printCallback);
                } catch (Exception ignored) {

                }
            }
            HeartBeatConstant.getInstance().setBeat(true);
            printCallback.onPause(true);
            return;
        }
        synchronized (printLock) {
            // 发送取消打印指令
            if (printState.get() == 1) {
                if (isWaitProgress) {
                    try {
                        // Set before cancelling so the poll loop in printPage treats the failure
                        // it is about to see as expected rather than rethrowing it.
                        isUploadExce = true;
                        // 发送取消打印指令
                        DataSend.cancelPrintInstructionSend(out, in);
                    } catch (Exception ex) {
                        PrintLog.info(TAG, "pause", "取消异常cancel");
                        if (ex instanceof JCPrinter.PrinterException) {
                            // Error code 1280 is handed to handleException and pause returns
                            // early, so onPause is not called and the heartbeat stays off.
                            if (((JCPrinter.PrinterException) ex).errorCode == 1280) {
                                handleException((JCPrinter.PrinterException) ex);
                                return;
                            }
                        }
                    }
                    //等待上一次打印结束
                    try {
                        // Lets the waiting printPage thread take the lock and observe the state
                        // change before the end-job command goes out.
                        printLock.wait(10);
                    } catch (Exception ignored) {

                    }

                }
                try {
                    printState.set(2);
                    // 发送结束任务指令
                    sendEndJob();
                    // 刷新打印状态
                    printState.set(6);
                } catch (Exception ex) {
                    PrintLog.info(TAG, "pause", "取消异常EndJob");
                    if (ex instanceof JCPrinter.PrinterException) {
                        if (((JCPrinter.PrinterException) ex).errorCode == 1280) {
                            handleException((JCPrinter.PrinterException) ex);
                            return;
                        }
                    }
                }
            }
            // Whatever happened above, other than an early 1280 return, pause ends in state 6.
            printState.set(6);
        }
        HeartBeatConstant.getInstance().setBeat(true);
        printCallback.onPause(true);
        PrintLog.debug(TAG, "pause", "end, state:" + printState.get());
    }

    @Override
    public boolean cancelJob(OutputStream out, InputStream in, PrintCallback callback) {
        PrintLog.debug(TAG, "cancelJob", " begin");

        // Set before taking the lock, so a polling loop that fails while cancelJob waits for
        // printLock swallows the error instead of reporting it.
        isUploadExce = true;
        synchronized (printLock) {
            // States 2 and 6 come from pause, which already ended the job; only the end-job check
            // is repeated and the heartbeat is not re-enabled on this path.
            if (printState.get() == 2
                    || printState.get() == 6) {
                try {
                    DataCheck.checkEndJob(15, out, in, callback);
                } catch (Exception ignored) {

                }
                return true;
            }
        }

        synchronized (printLock) {
            try {
                // An active page is cancelled first; other states skip straight to the end-job
                // command.
                if (printState.get() == 1) {
                    //取消当前打印任务
                    DataSend.cancelPrintInstructionSend(out, in);
                    try {
                        printLock.wait(10);
                        printState.set(3);
                    } catch (Exception ignored) {

                    }
                }
                sendEndJob();
            } catch (Exception ex) {
                PrintLog.info(TAG, "cancelJob", "取消异常:" + ex.getMessage());
            }
            // Exceptions from cancel or end-job are only logged; the job is marked state 3 and the
            // method reports success regardless.
            printState.set(3);

        }

        HeartBeatConstant.getInstance().setBeat(true);
        PrintLog.debug(TAG, "cancelJob", " end");
        return true;
    }

    private void waitProgressResponse() {
        PrintLog.debug(TAG, "waitProgressResponse", "begin");


        // Polls until the task reports all copies done or the state leaves 1, for example when
        // pause or cancelJob changes it.
        while (pagePrintTask != null && !pagePrintTask.isFinish()) {
            if (printState.get() != 1) {
                break;
            }
            try {
                waitProgress();
            } catch (JCPrinter.PrinterException printerException) {
                PrintLog.debug(TAG, "waitProgressResponse", "error:" + printerException.errorCode);
                isWaitProgress = false;
                // With isUploadExce false the error reaches printPage's catch, which sets state 4;
                // otherwise the loop continues and usually exits on the state check, because
                // waitProgress sets state 4 before most of its throws.
                if (!isUploadExce) {
                    throw printerException;
                }
            } catch (Exception e) {
                isWaitProgress = false;
                PrintLog.debug(TAG, "waitProgressResponse", "error:" + e.getMessage());
                if (!isUploadExce) {
                    throw e;
                }
            }
        }
        isWaitProgress = false;
        PrintLog.debug(TAG, "waitProgressResponse", "end");
    }

    /**
     * 等待打印进度
     *
     * @return 页码有变化时返回true，取消打印时返回false
     */
    @Override
    protected boolean waitProgress() {
        isWaitProgress = true;
        int progressWaitCount = 0;
        int delat = 0;
        // Poll up to 300 times with a 100 ms wait between reads, so a job with no page change
        // gives up after about 30 seconds of waits and fails with state 4.
        while (progressWaitCount < 300) {
            //获取当前打印页
            byte[] result = DataSend.printWaitPageNumber(outputStream, inputStream);
            // A missing reply is fatal: state 4 and error 5644, the same code as a timeout.
            if (result == null) {
                //未获取到返回数据
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            }
            // Checked after each read so a pause or cancel that happened during the wait stops
            // polling without an error.
            if (printState.get() == 2 || printState.get() == 3 || printState.get() == 6) {
                //取消打印
                return false;
            }
            int errorIndex = getByteIndexOf(result, Constant.PRINTER_STATUS_ERROR_HEAD);
            if (errorIndex != -1) {
                //存在打印异常信息
                if (((result[errorIndex] == 0x55) && (result[errorIndex + 1] == 0x55) && (result[errorIndex + 2] == (byte) 0xDB))) {
                    //存在打印异常
                    Constant.isExceptionExitPrint = true;
                    printState.set(4);
                    // The status code byte sits four bytes after the header; a reply too short to
                    // hold it falls back to the generic 5644.
                    if ((errorIndex + 4) < result.length) {
                        // 转换异常码
                        switch (result[errorIndex + 4]) {
                            case 14:
                                result[errorIndex + 4] = 13;
                                break;
                            case 15:
                                result[errorIndex + 4] = 12;
                                break;
                            case 10:
                                result[errorIndex + 4] = 20;
                                break;
                            default:
                                break;
                        }
                        throw new JCPrinter.PrinterException((result[errorIndex + 4] & 0xff) << 8);
                    } else {
                        throw new JCPrinter.PrinterException(5644);
                    }
                }
            } else {
                int printingIndex = getByteIndexOf(result, Constant.QUERY_PRINTER_STATUS_RECEIVE_HEAD);
                if (printingIndex != -1) {
                    //存在打印进度信息
                    if (result[printingIndex] == 0x55 && result[printingIndex + 1] == 0x55 && result[printingIndex + 2] == (byte) 0xB3) {
                        if (printingIndex + 5 < result.length) {
                            // The page counter is two bytes, high then low, the low one converted
                            // through ByteUtil.byte2int; high byte 1 and low byte 2 give page 258
                            // if byte2int returns 2.
                            int page = (result[printingIndex + 4] << 8) + ByteUtil.byte2int(result[printingIndex + 5]);
                            if (page != lastPage) {
                                PrintLog.info(TAG, "waitProgress", "page:" + page + "   lastPage:" + lastPage);
                                // The counter can advance by more than one between reads; with
                                // lastPage 1 and page 3, delat is 2, so the task is decreased
                                // twice with two progress and ribbon callbacks.
                                delat = page - lastPage;
                                lastPage = page;
                                for (int i = 0; i < delat; i++) {
                                    pagePrintTask.decrease();
                                    callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                                    // Ribbon usage is the page's length along the feed direction:
                                    // canvasWidth when the page is rotated 90 or 270 degrees,
                                    // canvasHeight otherwise.
                                    callRibbonUsed(pageData.rotation == 90 || pageData.rotation == 270 ? pageData.canvasWidth : pageData.canvasHeight);
                                }

                                try {
                                    printLock.wait(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        }
                    }
                }
            }
            //延时继续读取状态
            try {
                printLock.wait(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            progressWaitCount++;
        }
        Constant.isExceptionExitPrint = true;
        printState.set(4);
        throw new JCPrinter.PrinterException(5644);

    }

    /**
     * 发送RFID信息
     *
     * @param rfid rfid信息字节数组
     */
    private void sendWriteRFID(byte[] rfid) {
        PrintLog.debug(TAG, "sendWriteRFID", ByteUtil.toHexLog(rfid));
        try {
            int result = DataSend.sendWriteRFID(rfid, outputStream, inputStream, printCallback);
            //RFID写入失败返回RFID写入失败异常
            if (result == -3) {
                // Only result -3 aborts the page, with error 5120 caught by printPage; other
                // non-zero results and IO errors are logged and printing continues without the
                // RFID write.
                throw new JCPrinter.PrinterException(5120);
            } else if (result == 0) {
                PrintLog.debug(TAG, "sendWriteRFID", "success");
            } else {
                PrintLog.debug(TAG, "sendWriteRFID", "fail");
            }
        } catch (IOException ignored) {
            PrintLog.debug(TAG, "sendWriteRFID", "fail");
        }
    }


    /**
     * 获取当前纸张裁剪数据
     *
     * @param printModel    打印模式
     * @param minCropLength 图片最小裁剪长度
     * @param height        图片高
     * @param density       图片dpi
     * @return int[]   int[0]    : leftPadding   左边距
     * int[1]    : rightPadding  右边距
     * int[2]    : bottomPadding 下边距
     * int[3]    : minCropLength 最小裁剪长度
     */
    @Override
    protected int[] getImageCropData(int printModel, int minCropLength, double height, double density) {
        // Trimming is computed for both sides against the 864-point limit; a non-positive result
        // means no side trimming.
        int bmpCropX = BitmapFileUtils.getTrimming(minCropLength, (int) height, (int) density, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        int[] cropData = new int[4];
        // The left padding is always 0, and the right padding and minimum crop length both take
        // bmpCropX; the bottom padding is the mode's cutting distance converted to pixels in both
        // branches.
        if (bmpCropX > 0) {
            cropData[0] = 0;
            cropData[1] = bmpCropX;
            cropData[2] = mm2Pix(getBottomCuttingDistance(printModel));
            cropData[3] = bmpCropX;
        } else {
            cropData[0] = 0;
            cropData[1] = 0;
            cropData[2] = mm2Pix(getBottomCuttingDistance(printModel));
            cropData[3] = 0;
        }
        return cropData;
    }

    /**
     * 纸张底部裁剪距离
     *
     * @param printModel 打印模式
     * @return 底部裁剪距离
     */
    protected double getBottomCuttingDistance(int printModel) {
        double bottomCuttingDistance = 0.0;
        // Only print mode 2 has a bottom cut of 1.0 mm; every other mode returns 0, so no bottom
        // padding is added.
        switch (printModel) {
            case 2:
                bottomCuttingDistance = 1.0;
                break;
            default:
                break;
        }
        return bottomCuttingDistance;
    }

    @Override
    protected int getPointLimit() {
        // Caps the page width used by getImageCropData's trimming at 864 points.
        return MAX_PAGE_WIDTH;
    }

    @Override
    protected float getPrinterMultiple() {
        return 11.81F;
    }

}
