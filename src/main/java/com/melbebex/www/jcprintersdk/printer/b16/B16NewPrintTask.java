/*
 * Sends a print job to the printer one page at a time and blocks after each page until the printer
 * reports how many copies it has printed. printPage holds printLock, sends the job start when
 * printState is 0, and sends the page commands when it is 1. It then calls waitProgressResponse,
 * which keeps calling waitProgress until the page task finishes or the state leaves 1. pause and
 * cancelJob take the same lock and read printState, isWaitProgress and isUploadExce to decide what
 * to send. If the printer is still printing, they send a cancel and then a job end; if not, they
 * send only the job end.
 */
package com.melbebex.www.jcprintersdk.printer.b16;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.ProtocolV2PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class B16NewPrintTask extends ProtocolV2PrinterTask {

    private final static String TAG = "B16NewPrintTask";
    /**
     * Created lazily by getInstance; volatile so a thread passing the unlocked null check sees a
     * fully built object.
     */
    private static volatile B16NewPrintTask sInstance;
    /**
     * getSleepTime compares data[2] with this byte to choose which line byte holds the time.
     */
    private static final byte CMD_BLANK_MODE = (byte)0x84;

    // 是否进入了等待进度返回
    protected boolean isWaitProgress;
    // 异常打断
    boolean isUploadExce = false;

    /**
     * Double-checked locking: the second null check inside the class lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static B16NewPrintTask getInstance() {
        if (sInstance == null) {
            synchronized (B16NewPrintTask.class) {
                if (sInstance == null) {
                    sInstance = new B16NewPrintTask();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected float getPrinterMultiple() {
        return 8.0f;
    }

    /**
     * 数据提交接口，提交页数据到打印机
     */
    @Override
    protected void printPage() {
        PrintLog.debug(TAG,"printPage","begin");
        try {
            // Both flags are reset for each page, so a pause or cancel on an earlier page does not
            // make this page's wait swallow its errors.
            isUploadExce = false;
            //等待页数返回标识
            isWaitProgress = false;
            // Heartbeat is off while the page is sent and awaited; pause and cancelJob turn it
            // back on.
            HeartBeatConstant.getInstance().setBeat(false);
            DataProcess.setIgnoredErrors(new byte[]{(byte) 0x0A});
            synchronized (printLock) {
                // State 0 means no job has started yet, so lastPage is reset for progress
                // counting. The second check reads printState again, so the page goes out in this
                // same call only if the state is 1 by then.
                if (printState.get() == 0) {
                    lastPage = 0;
                    sendPrintStart();
                }
                if (printState.get() == 1) {
                    // Page commands are sent in a fixed order: clear, page start, size, remaining
                    // copy count, image data, page end. The wait then blocks the next page until
                    // this one is reported.
                    sendPrintClear();
                    sendPageStart();
                    sendPageSize(pageData);
                    sendPrintTimes(pagePrintTask.remain);
                    sendPrintData(pageData);
                    sendEndPage();
                    // progress逻辑，异常逻辑
                    isWaitProgress = true;
                    // 进度处理逻辑。同步阻塞结束后再走下一页数据
                    waitProgressResponse();
                }
            }
        } catch (JCPrinter.PrinterException e) {
            // State 4 marks an error exit; pause handles this state on its own path.
            printState.set(4);
            handleException(e);
        } finally {
            // Runs on success and on failure, so any thread waiting on printLock is woken either
            // way.
            synchronized (printLock) {
                printLock.notifyAll();
            }
            PrintLog.debug(TAG,"printPage","end");
        }
    }

    /**
     * 等待进度返回
     */
    private void waitProgressResponse() {
        PrintLog.debug(TAG,"waitProgressResponse","begin");
        // The loop ends when the page task is finished or the state leaves 1. pause sets 2 or 6,
        // cancelJob sets 3, and errors set 4.
        while (pagePrintTask != null
                && !pagePrintTask.isFinish() && printState.get() == 1) {
            try {
                waitProgress();
            } catch (JCPrinter.PrinterException e) {
                // When pause or cancelJob has set isUploadExce, the error from the interrupted
                // wait is dropped and the loop condition is checked again instead.
                if (!isUploadExce) {
                    isWaitProgress = false;
                    throw e;
                }
            } catch (Exception e) {
                if (!isUploadExce) {
                    isWaitProgress = false;
                    throw e;
                }
            }
        }
        isWaitProgress = false;
        PrintLog.debug(TAG,"waitProgressResponse","end");
    }

    /**
     * 答应等待打印结果
     */
    @Override
    protected boolean waitProgress() {
        // Gives up after 300 replies without new progress, or after 5 all-zero 30-byte replies in
        // a row. Each non-empty reply without progress adds a 100 ms wait, so the wait is
        // about 30 s. Empty replies do not wait.
        emptyCount = 0;
        for (int i = 0; i < 300; i++) {
            byte[] data = DataSend.printWaitPageNumber(outputStream,inputStream);
            // 超时退出
            if (data == null) {
                Constant.isExceptionExitPrint = true;
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            // 等待进度返回空串，多次上限退出
            } else if (Arrays.equals(data, new byte[30])) {
                emptyCount++;
                if (emptyCount == 5) {
                    Constant.isExceptionExitPrint = true;
                    printState.set(4);
                    throw new JCPrinter.PrinterException(5644);
                }
            } else {
                emptyCount = 0;
                // 如果在打印过程中收到取消打印指令退出打印调用
                if (printState.get() == 2
                        || printState.get() == 3
                        || printState.get() == 6) {
                    return false;
                }
                // 异常状态
                int startIndex = getByteIndexOf(data, Constant.PRINTER_STATUS_ERROR_HEAD);
                if (startIndex != -1) {
                    // Error reply: the error code is the byte after the length byte, shifted left
                    // 8. For example, 0x02 becomes 512. If the byte is missing, the generic 5644
                    // is used.
                    if (data[startIndex] == 85 && data[startIndex + 1] == 85
                            && data[startIndex + 2] == -37) {
                        Constant.isExceptionExitPrint = true;
                        printState.set(4);
                        if ((startIndex + 4) < data.length) {
                            throw new JCPrinter.PrinterException((data[startIndex + 4] & 0xff) << 8);
                        } else {
                            throw new JCPrinter.PrinterException(5644);
                        }
                    }
                } else {
                    // A progress reply must match the three bytes 85, 85, -77. The length check
                    // below makes sure both page bytes exist.
                    startIndex = getByteIndexOf(data, Constant.QUERY_PRINTER_STATUS_RECEIVE_HEAD);
                    // 正常进度反馈逻辑
                    if (startIndex != -1 && data[startIndex] == 85 && data[startIndex + 1] ==
                            85 && data[startIndex + 2] == -77) {
                        if (data.length >= startIndex + 6) {
                            // The page count is two bytes, high byte first. For example, 0x01 and
                            // 0x02 give 256 + 2 = 258.
                            int page = data[startIndex + 4] << 8;
                            int page2 = ByteUtil.byte2int(data[startIndex + 5]);
                            page += page2;
                            if (page != lastPage) {
                                PrintLog.info(TAG,"waitProgress","page:" + page + "   lastPage:" + lastPage);
                                // 计算过来几页返回
                                int count = page - lastPage;
                                lastPage = page;
                                for (int c = 0; c < count; c++) {
                                    pagePrintTask.decrease();
                                    callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                                    // 是否全部返回
                                    if (pagePrintTask.isFinish()) {
                                        // Once every copy is reported, pause no longer treats the
                                        // job as waiting for progress.
                                        isWaitProgress = false;
                                    }
                                }
                                // wait releases printLock, which is held by printPage, so pause or
                                // cancel can get in between polls.
                                try {
                                    // 短暂延时
                                    printLock.wait(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        }
                    }
                }
                try {
                    printLock.wait(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after all 300 polls pass without new progress.
        Constant.isExceptionExitPrint = true;
        printState.set(4);
        throw new JCPrinter.PrinterException(5644);
    }


    @Override
    public void resume(InputStream inputStream,OutputStream outputStream) {
        // Clears the flag set by pause, so errors during the resumed wait are thrown again.
        isUploadExce = false;
        super.resume(inputStream, outputStream);
    }

    @Override
    public void pause(InputStream inputStream,OutputStream outputStream) {
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "pause", "begin, state:"
                + printState.get());
        // After an error exit (state 4), pausing only sends the job end. Errors from it are
        // ignored, and the pause is reported as successful.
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
            if (printState.get() == 1) {
                // Set before any command is sent, so the printing thread's failed wait is dropped
                // instead of thrown.
                isUploadExce = true;
                // If the page is not yet waiting for progress, only the job end is sent. Otherwise
                // the printer is told to cancel and then to end the job.
                if (!isWaitProgress) {
                    try {
                        PrintLog.debug(TAG,"pause","未等页码时点暂停直接发总结束");
                        printState.set(2);
                        DataCheck.checkEndJob(15, outputStream, inputStream, printCallback);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        DataSend.cancelPrintInstructionSend(outputStream,inputStream);
                    } catch (Exception e) {
                        PrintLog.info(TAG, "pause", "取消异常cancel");
                        if (e instanceof JCPrinter.PrinterException) {
                            // Error 1280 is passed to handleException and the method returns
                            // early. In that case the heartbeat stays off and onPause is not
                            // called.
                            if (((JCPrinter.PrinterException) e).errorCode == 1280) {
                                handleException((JCPrinter.PrinterException) e);
                                return;
                            }
                        }
                    }
                    try {
                        // 短暂延时
                        printLock.wait(10);
                    } catch (Exception e) {
                    }
                    try {
                        // State 2 while the job end is sent; it becomes 6 only if sending
                        // succeeds.
                        printState.set(2);
                        sendEndJob();
                        printState.set(6);
                    } catch (Exception e) {
                        PrintLog.info(TAG, "pause", "取消异常EndJob");
                        if (e instanceof JCPrinter.PrinterException) {
                            if (((JCPrinter.PrinterException) e).errorCode == 1280) {
                                handleException((JCPrinter.PrinterException) e);
                                return;
                            }
                        }
                    }
                }
            }
            // Every path that does not return early ends here with state 6, whatever the state was
            // before.
            printState.set(6);
        }
        HeartBeatConstant.getInstance().setBeat(true);
        printCallback.onPause(true);
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "pause", "end, state:"
                + printState.get());
    }

    @Override
    public boolean cancelJob(OutputStream outputStream,InputStream inputStream,PrintCallback callback) {
        PrintLog.debug(TAG,"cancelJob"," begin");
        // Set before the lock is taken, so a printing thread that is waiting inside the lock drops
        // the error caused by the cancel.
        isUploadExce = true;
        synchronized (printLock) {
            // A job that is already paused (state 2 or 6) only needs the job end sent; it then
            // becomes cancelled (state 3).
            if (printState.get() == 2 || printState.get() == 6) {
                DataCheck.checkEndJob(15,outputStream, inputStream, callback);
                printState.set(3);
                return true;
            }
        }
        synchronized (printLock) {
            try {
                // While printing, a cancel command is sent first. sendEndJob then runs in every
                // state that reaches this point.
                if (printState.get() == 1) {
                    DataSend.cancelPrintInstructionSend(outputStream,inputStream);
                    try {
                        // 短暂延时
                        printLock.wait(10);
                        printState.set(3);
                    } catch (Exception e) {
                    }
                }
                sendEndJob();
            } catch (Exception e) {
                PrintLog.info(TAG, "cancelJob", "取消异常:" + e.getMessage());
            }
            printState.set(3);
        }
        HeartBeatConstant.getInstance().setBeat(true);
        PrintLog.debug(TAG,"cancelJob"," end");
        return true;
    }


    @Override
    protected void sendPageSize(PageData pageSize) {
        super.sendPageSize(pageSize);
    }



    /**
     * 打印清除指令发送，子类可按硬件版本区分
     */
    protected int getAllowPrintClearReceiveValue(String hardWare,OutputStream outputStream,InputStream inputStream,PrintCallback callback) {
        // The hardWare argument is not used here; subclasses may use it.
        return DataSend.allowPrintClearInstructionSend(outputStream,inputStream,callback);
    }

    /**
     * 打印清除发送
     */
    public void sendPrintClear() {
        int clearRet = getAllowPrintClearReceiveValue(hardwareVersion,outputStream,inputStream,printCallback);
        // Return values -3 and -1 fail the page with error 5632; any other value lets the page go
        // on.
        if (clearRet == -3
                || clearRet == -1) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    /**
     * 计算图像两端裁剪数据
     */
    @Override
    protected int[] getImageCropData(int pageIndex, int heightPixelSize, double edgeWidthPixelSize, double edgeHeightPixelSize) {
        // 两端裁剪
        int value = BitmapFileUtils.getTrimming(heightPixelSize, (int) edgeWidthPixelSize,
                (int) edgeHeightPixelSize, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES
                , getPointLimit());
        // The same trim goes to both ends. For example, a value of 5 gives {0, 5, 0, 5}, and a
        // value of zero or less gives all zeros.
        int[] cropData = new int[4];
        if (value > 0) {
            cropData[0] = 0;
            cropData[1] = value;
            cropData[2] = 0;
            cropData[3] = value;
        } else {
            cropData[0] = 0;
            cropData[1] = 0;
            cropData[2] = 0;
            cropData[3] = 0;
        }
        return cropData;
    }

    /**
     * 每行打印数据中，点对应值表示当前行某几点需要打印纸张空走
     */
    private long getSleepTime(PageData.LineData lineData) {
        // The byte is read as unsigned. A value of 1 stays 1; any other value is halved and then 1
        // is added. For example, 10 gives 6, 0 gives 1, and 255 gives 128.
        long time = lineData.data[2] == CMD_BLANK_MODE ? ByteUtil.byte2int(lineData.data[6]) :
                ByteUtil.byte2int(lineData.data[9]);
        if (time != 1) {
            time = time / 2 + 1;
        }
        return time;
    }

    @Override
    protected int getPointLimit() {
        // Passed to BitmapFileUtils.getTrimming as the limit when working out the crop.
        return 96;
    }
}
