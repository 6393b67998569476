/*
 * Drives a print job over a byte protocol on the given streams. printPage sends the job start only
 * when printState is 0. While the page task is unfinished and printState is 1, it sends page
 * start, page size, the page's line data block by block, and page end, then blocks in waitProgress
 * until the printer reports a new page count. All of this runs while holding printLock. lastPage
 * holds the last page count the printer reported, so progress callbacks fire once for each newly
 * finished page.
 */
package com.melbebex.www.jcprintersdk.printer;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * <p>
 * Description:V2协议打印任务
 */
public abstract class ProtocolV2PrinterTask extends IxlebexPrinterTask {
    private static final String TAG = "ProtocolPrinterTask";
    /**
     * 用于打印进度控制
     */
    protected int lastPage = 0;
    /**
     * Counts consecutive 30-byte all-zero replies in the current waitProgress call; the fifth one
     * in a row aborts with error 5644.
     */
    protected int emptyCount = 0;

    /**
     * A PrinterException sets state 4 and is passed to handleException; other exception types
     * propagate after the finally block. The finally block always waits 10 ms on printLock before
     * the method returns.
     */
    @Override
    protected void printPage() {
        final PagePrintTask task = pagePrintTask;
        try {
            DataProcess.setIgnoredErrors(new byte[0]);
            if (hasHeartbeat()) {
                HeartBeatConstant.getInstance().setBeat(false);
            }

            synchronized (printLock) {
                if (printState.get() == 0) {
                    sendPrintStart();
                    // Resetting after the start command makes the printer's page counts compare
                    // against zero for this job.
                    lastPage = 0;
                }
                while (!task.isFinish() && printState.get() == 1) {
                    PrintLog.debug(TAG, "printPage", "send PageData begin");
                    sendPageStart();
                    sendPageSize(pageData);
                    sendPrintData(pageData);
                    sendEndPage();
                    // Returns only when the printer reports a changed page count or when
                    // printState is 2 or 3, and throws otherwise; the while condition then decides
                    // whether another page is sent.
                    waitProgress();
                    PrintLog.debug(TAG, "printPage", "send PageData end, state:" + printState.get());
                }
            }
        } catch (JCPrinter.PrinterException pe) {
            printState.set(4);
            handleException(pe);
        } finally {
            try {
                synchronized (printLock) {
                    // wait needs the monitor, hence the synchronized block; waiting also releases
                    // printLock briefly to other threads.
                    printLock.wait(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        PrintLog.debug(TAG, "printPage", "end state:" + printState);
    }

    /**
     * Height is passed before width; any nonzero result from DataSend aborts with error 5642.
     */
    @Override
    protected void sendPageSize(PageData pageData) {
        if (DataSend.sendPageSize(pageData.pageHeight, pageData.pageWidth, outputStream, inputStream, printCallback) != 0) {
            throw new JCPrinter.PrinterException(5642);
        }
    }

    @Override
    public void startJob(PrintCallback printCallback, InputStream inputStream, OutputStream outputStream) {
        // Cleared before the base class starts the job so page counts from an earlier job do not
        // carry into this one's progress.
        lastPage = 0;
        PrintLog.debug(TAG, "sendPrintData", "lastPage =" + lastPage);
        super.startJob(printCallback, inputStream, outputStream);
    }

    /**
     * After each block's lines are sent, the printer is asked to confirm a cumulative line count
     * of 200 per block index, e.g. the third block checks 600. When the remaining pageHeight is
     * below BLOCK_LINE_COUNT, the check uses the page's full height instead. pageHeight drops by
     * BLOCK_LINE_COUNT after each confirmed block, so later blocks may switch to that branch.
     */
    @Override
    public void sendPrintData(PageData pageData) {
        int pageHeight = pageData.pageHeight;
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "sendPrintData", "pageHeight is " + pageHeight);
        int index = 1;
        PageData.BlockData[] blocks = pageData.blocks;
        for (PageData.BlockData block : blocks) {
            PageData.LineData[] lines = block.lines;
            for (PageData.LineData line : lines) {
                sendLineData(line);
            }

            int height;
            if (pageHeight < BLOCK_LINE_COUNT) {
                height = pageData.pageHeight;
            } else {
                height = index * 200;
            }
            int result = checkLine(height, block);
            if (result == 1) {
                pageHeight -= BLOCK_LINE_COUNT;
            }
            index++;
        }
    }

    /**
     * Makes up to ten checks. Result 1 confirms the block, and result 3 resends the block's lines
     * before the next check. Any other result just checks again. Ten checks without a 1 throw
     * error 1539. The last argument tells DataCheck whether printState is still 0.
     */
    private int checkLine(int height, PageData.BlockData block) {
        int result;
        int resend = 0;
        while (resend < 10) {
            result = DataCheck.printCheckDataDataResend(outputStream, inputStream, height, printState.get() == 0);
            PrintLog.info(TAG, "sendPrintData", "result:" + result);
            switch (result) {
                case 1:
                    return 1;
                case 3:
                    //重发该节点的数据
                    for (PageData.LineData line : block.lines) {
                        sendLineData(line);
                    }
                    break;
                default:
                    break;

            }
            resend++;
        }
        throw new JCPrinter.PrinterException(1539);
    }

    /**
     * Polls up to 300 times and sleeps 100 ms after each non-empty reply that brings no new page
     * count, so it waits roughly 30 s plus read time before failing with 5644. Every failure path
     * sets Constant.isExceptionExitPrint and state 4 before throwing.
     */
    protected boolean waitProgress() {
        emptyCount = 0;
        for (int index = 0; index < 300; index++) {

            byte[] result = DataSend.printWaitPageNumber(outputStream, inputStream);

            if (result == null) {
                //返回null视为打印机报错
                Constant.isExceptionExitPrint = true;
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            }
            // Compared with a fresh 30-byte zero array, so only a reply of exactly 30 zero bytes
            // counts as empty.
            if (Arrays.equals(result, new byte[30])) {//读取到打印机返回数据为全0
                emptyCount++;
                if (emptyCount == 5) {
                    Constant.isExceptionExitPrint = true;
                    printState.set(4);
                    throw new JCPrinter.PrinterException(5644);
                }
            } else {
                emptyCount = 0;
                // States 2 and 3 end the wait with false before the reply is inspected.
                switch (printState.get()) {
                    case 2:
                    case 3:
                        return false;
                    default:
                        break;
                }

                // An error header takes precedence; the status header is searched only when no
                // error header is found.
                int headIndex = ProtocolV2PrinterTask.getByteIndexOf(result, Constant.PRINTER_STATUS_ERROR_HEAD);
                if (headIndex != -1) {
                    if ((result[headIndex] & 0xff) == 0x55 && (result[headIndex + 1] & 0xff) == 0x55 && (result[headIndex + 2] & 0xff) == 0xdb) {

                        Constant.isExceptionExitPrint = true;
                        printState.set(4);
                        // The error code is the byte four past the header shifted left by 8, e.g.
                        // 0x03 gives 768; a reply too short for that byte gives 5644.
                        if ((headIndex+4) < result.length) {
                            throw new JCPrinter.PrinterException((result[headIndex + 4] & 0xff) << 8);
                        } else {
                            throw new JCPrinter.PrinterException(5644);
                        }
                    }
                } else {
                    int resultHeadIndex = ProtocolV2PrinterTask.getByteIndexOf(result, Constant.QUERY_PRINTER_STATUS_RECEIVE_HEAD);
                    if (resultHeadIndex != -1) {
                        if ((result[resultHeadIndex] & 0xff) == 0x55 && (result[resultHeadIndex + 1] & 0xff) == 0x55 && (result[resultHeadIndex + 2] & 0xff) == 0xb3 && result.length >= resultHeadIndex + 6) {
                            // The page count is big-endian over bytes +4 and +5, e.g. 0x01 and
                            // 0x2C give 256 + 44 = 300.
                            int page = (result[resultHeadIndex + 4] << 8) + ByteUtil.byte2int(result[resultHeadIndex + 5]);
                            if (page != lastPage) {
                                PrintLog.info(TAG, "waitProgress", "page:" + page + "   lastPage:" + lastPage);
                                int diffPage = page - lastPage;
                                lastPage = page;

                                // Each page advanced gets one decrease and one progress callback,
                                // e.g. lastPage 2 and page 5 give three; a lower page gives a
                                // negative difference and no callbacks.
                                for (int i = 0; i < diffPage; i++) {
                                    pagePrintTask.decrease();
                                    callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                                }

                                try {
                                    // wait requires printLock to be held, which printPage provides
                                    // by calling this method inside its synchronized block.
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
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        Constant.isExceptionExitPrint = true;
        printState.set(4);
        throw new JCPrinter.PrinterException(5644);
    }

    /**
     * 获取指定byte在字符串中的出现的下标
     * 若为-1，则不存在
     *
     * @param srcString
     * @param descString
     * @return
     */
    public static int getByteIndexOf(byte[] srcString, byte[] descString) {
        int srcLength = 0;
        int descLength = 0;
        // A null or empty array on either side gives -1.
        if (srcString == null || descString == null) {
            return -1;
        }

        srcLength = srcString.length;
        descLength = descString.length;
        if (srcLength == 0 || descLength == 0) {
            return -1;
        }

        for (int index = 0; index < srcLength; index++) {
            if (srcString[index] == descString[0]) {
                // A first-byte match is compared only when index + descLength is less than
                // srcLength. Reaching a first-byte match past that point returns -1 at once rather
                // than scanning on.
                if (descLength + index < srcLength) {
                    int descIndex = 1;
                    while (descIndex < descLength) {
                        if (srcString[index + descIndex] == descString[descIndex]) {

                        } else {
                            break;
                        }
                        descIndex++;
                    }
                    if (descIndex == descLength) {
                        return index;
                    }
                } else {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Empty, so this task ignores the total quantity.
     */
    @Override
    public void setTotalQuantityOfPrints(int quantity) {

    }
}
