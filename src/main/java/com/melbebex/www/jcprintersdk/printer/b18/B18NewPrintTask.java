/*
 * Polls the printer for B18 print progress and turns each reply into page callbacks or a
 * PrinterException. getInstance returns one shared instance. waitProgress holds all the logic: it
 * sends the page-number query through DataSend and scans the reply for an error header, then a
 * status header. On a new page count it advances pagePrintTask, reports progress and consumable
 * use, and clears isWaitProgress once the task is finished. Every failure path sets
 * Constant.isExceptionExitPrint and printState 4 before throwing.
 */
package com.melbebex.www.jcprintersdk.printer.b18;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.b16.B16NewPrintTask;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.Arrays;

/**
 * B18机型印刷功能类
 */

public class B18NewPrintTask extends B16NewPrintTask {

    private static final String TAG = "B16NewPrintTask";
    private static final byte CMD_BLANK_MODE = (byte) 0x84;


    /**
     * Set once by getInstance; volatile so the double-checked lock publishes a fully built
     * instance to other threads.
     */
    private static volatile B18NewPrintTask sInstance;


    public static B18NewPrintTask getInstance() {
        if (sInstance == null) {
            synchronized (B18NewPrintTask.class) {
                if (sInstance == null) {
                    sInstance = new B18NewPrintTask();
                }
            }
        }
        return sInstance;
    }


    /**
     * 读取状态
     *
     * @return
     */
    @Override
    public boolean waitProgress() {
        // Makes up to 300 polls and returns true as soon as the reported page count changes. It
        // returns false if a non-empty reply arrives while printState is 2, 3 or 6, and otherwise
        // throws. The count is reset so a previous call's empty replies do not carry over.
        // printLock.wait needs the caller to hold printLock's monitor, or Java throws
        // IllegalMonitorStateException.
        emptyCount = 0;
        for (int i = 0; i < 300; i++) {
            // A null reply ends the job at once with error 5644.
            byte[] result = DataSend.printWaitPageNumber(outputStream, inputStream);
            if (result == null) {
                Constant.isExceptionExitPrint = true;
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            }
            //如果值为空
            if (Arrays.equals(result, new byte[30])) {
                // Empty replies are polled again at once, without the 100 ms wait; any non-empty
                // reply resets this count.
                emptyCount++;
                // Five all-zero 30-byte replies in a row abort with the same 5644 error; each of
                // them also counts toward the 300 polls.
                if (emptyCount == 5) {
                    Constant.isExceptionExitPrint = true;
                    printState.set(4);
                    throw new JCPrinter.PrinterException(5644);
                }
            } else {
                emptyCount = 0;
                //已取消或已结束
                if (printState.get() == 2 || printState.get() == 3 || printState.get() == 6) {
                    return false;
                }
                //读取打印结果
                int errorIndex = getByteIndexOf(result, Constant.PRINTER_STATUS_ERROR_HEAD);
                // An error header takes priority: when it is present the status header is not
                // searched for, and if its three bytes don't match, the loop just waits and polls
                // again.
                if (errorIndex != -1) {
                    if (result[errorIndex] == (byte) 0x55 && result[errorIndex + 1] == (byte) 0x55 && result[errorIndex + 2] == (byte) 0xDB) {
                        Constant.isExceptionExitPrint = true;
                        printState.set(4);
                        // The code byte sits four bytes past the header start; if the reply is too
                        // short to hold it, the generic 5644 is thrown.
                        if (errorIndex + 4 >= result.length) {
                            throw new JCPrinter.PrinterException(5644);
                        } else {
                            if (result[errorIndex + 4] == 0x11) {
                                result[errorIndex + 4] = 0x0F;
                            }
                            // The code byte becomes the high byte of the error code: 0x0F gives
                            // 0x0F00 = 3840, and 0x11 is rewritten first so it also yields 3840
                            // rather than 4352.
                            throw new JCPrinter.PrinterException((result[errorIndex + 4] & 0xff) << 8);//特殊处理 往左移8位
                        }
                    }
                } else {
                    int index = getByteIndexOf(result, Constant.QUERY_PRINTER_STATUS_RECEIVE_HEAD);

                    if (index != -1) {
                        if (result[index] == (byte) 0x55 && result[index + 1] == (byte) 0x55 && result[index + 2] == (byte) 0xB3) {
                            // Both page bytes, at index+4 and index+5, must lie inside the reply.
                            if (index + 5 < result.length) {
                                // The page count is big-endian: the high byte shifted left 8 plus
                                // the low byte, e.g. 0x00 0x03 gives 3.
                                int page = (result[index + 4] << 8) + ByteUtil.byte2int(result[index + 5]);

                                // Only a change in page count counts as progress; an unchanged
                                // count falls through to the 100 ms wait below.
                                if (page != lastPage) {
                                    PrintLog.info(TAG, "waitProgress", "page:" + page + "   lastPage:" + lastPage);
                                    // One decrease and one pair of callbacks per page advanced:
                                    // going from lastPage 2 to page 5 fires three times, using
                                    // canvasWidth as the length for rotation 90 or 270 and
                                    // canvasHeight otherwise. If page is below lastPage the loop
                                    // runs zero times, but lastPage is still updated and true is
                                    // returned.
                                    for (int k = 0; k < page - lastPage; k++) {
                                        pagePrintTask.decrease();
                                        // 页索引，当前打印的份数
                                        callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                                        // 按标签长度方向的值回调耗材用量
                                        callRibbonUsed(pageData.rotation != 90 && pageData.rotation != 270 ? pageData.canvasHeight : pageData.canvasWidth);
                                        if (pagePrintTask.isFinish()) {
                                            isWaitProgress = false;
                                        }
                                    }
                                    lastPage = page;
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
                try {
                    // Non-empty replies that bring no new page pause 100 ms before the next poll,
                    // so 300 such polls take at least 30 seconds.
                    printLock.wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when 300 polls pass without a new page, a cancel state or an error.
        Constant.isExceptionExitPrint = true;
        printState.set(4);
        throw new JCPrinter.PrinterException(5644);
    }
}
