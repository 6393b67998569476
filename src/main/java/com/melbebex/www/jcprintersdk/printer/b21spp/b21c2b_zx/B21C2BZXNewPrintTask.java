/*
 * Drives page printing for one printer model as a singleton over an input/output stream pair.
 * sendPageInfo sends a page start and the page size, streams the page's blocks through
 * sendPrintData, then ends the page, checking the shared printState under printLock before and
 * after the data. Between blocks, sendPrintData polls waitProgress, which parses the printer's
 * status reply to refresh sparePacket, printReplyStatus and the printed-page count, retires
 * finished tasks and raises printer errors. checkLine confirms each block's cumulative line count
 * and resends the block on request. pause sets state 2, sends a pause command and waits for the
 * printer's reply status to reach 2; sendPrintData also holds between blocks while the reply
 * status is 2.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.DataResloveUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class B21C2BZXNewPrintTask extends B21C2BZXPrintTask{

    public static final String TAG = "B21C2BZXNewPrintTask";

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile B21C2BZXNewPrintTask sInstance;

    /**
     * Double-checked locking: the second null check inside the class lock stops two racing threads
     * from each creating an instance, and later calls skip the lock.
     */
    public static B21C2BZXNewPrintTask getInstance() {
        if (sInstance == null) {
            synchronized (B21C2BZXNewPrintTask.class) {
                if (sInstance == null) {
                    sInstance = new B21C2BZXNewPrintTask();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void pause(InputStream inputStream, OutputStream outputStream){
        //发送暂停命令，在收到打印机应答后认为暂停成功
        PrintLog.debug(TAG,"pause","begin");
        // In state 4 no pause command is sent. The method releases pauseWaitPage, hands the queued
        // tasks to needDataCallBack.onError, ends the job with checkEndJob(15) while ignoring any
        // failure, re-enables the heartbeat and still reports onPause(true).
        if (printState.get() == 4){
            pauseWaitPage();
            needDataCallBack.onError(tasks);
            try {
                DataCheck.checkEndJob(15,outputStream,inputStream,printCallback);
            }catch (Exception e){}
            HeartBeatConstant.getInstance().setBeat(true);
            if(printCallback != null ) {
                printCallback.onPause(true);
            }
            PrintLog.debug(TAG, "pause", "end" + ", state:" + printState.get());
            return;
        }
        synchronized (printLock) {
            PrintLog.debug(TAG,"pause","获得printLock锁");
            // State 2 alone does not stop sendPrintData, which holds between blocks only once
            // printReplyStatus also reads 2.
            printState.set(2);
            try {
                DataSend.sendPauseOrResume(true, outputStream, inputStream,printCallback);
                pauseWaitPage();
                // wait for the printer to report the pause, at most 300 rounds
                int i = 0;
                while (true) {
                    if (printReplyStatus != 2 && printState.get() == 2 && mTotalQuantityOfPrints !=0) {
                        Thread.sleep(50);
                        printLock.wait(5);
                        i++;
                        if (i >= 300) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reported as paused even if the wait hit its cap or the command threw.
            if (printCallback != null) {
                printCallback.onPause(true);
            }
            PrintLog.debug(TAG, "pause", "end" + ", state:" + printState.get());
        }
    }

    @Override
    public void sendPageInfo(PagePrintTask pagePrintTask) {
        synchronized (printLock) {
            PrintLog.debug(TAG,"sendPageInfo","获得printLock锁");
            // The stop check and both header commands share printLock, so a pause or stop cannot
            // slip between them.
            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug(TAG, "sendPageInfo", "state： " + printState.get());
                return;
            }
            sendPageStart();
            sendPageSize(pagePrintTask);
        }
        // The data is sent outside printLock so that pause and waitProgress can take the lock
        // while blocks stream. The state is therefore checked again before the page is ended.
        sendPrintData((PageData) pagePrintTask.pageData);
        synchronized (printLock) {
            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug(TAG, "sendPageInfo", "state： " + printState.get());
                return;
            }
            sendEndPage();
        }
    }

    @Override
    protected void sendPageSize(PagePrintTask pagePrintTask) {
        //发送页面宽、高、打印份数
        PageData pageData =(PageData)pagePrintTask.pageData;
        // Pages taller than maxPacket are sent with a quantity of 1. For example, with maxPacket
        // 200, a 300-line page asking for 3 copies is sent as 1, while a 150-line page keeps 3.
        int quantity = pageData.pageHeight > maxPacket? 1 : pagePrintTask.quantity;
        // sendDataLock keeps this command and its reply from interleaving with other senders. Any
        // nonzero result aborts the page with error 5642.
        synchronized (DataSend.sendDataLock) {
            int sendResult =
                    DataSend.sendPageSize(
                            pageData.pageHeight,
                            pageData.pageWidth,
                            quantity,
                            outputStream,
                            inputStream,
                            printCallback
                    );
            if (sendResult != 0) {
                throw new JCPrinter.PrinterException(5642);
            }
        }
    }

    @Override
    public void sendPrintData(PageData pageData) {
        //发送打印的数据行、数据包
        int pageHeight = pageData.pageHeight;
        PrintLog.debug(TAG, "sendPrintData", "pageHeight is " + pageHeight);
        PageData.BlockData[] blocks = pageData.blocks;
        // Counts blocks from 1 so that packetSize * packetIndex gives the lines sent so far.
        int packetIndex = 1;
        for (PageData.BlockData block : blocks) {
            // wait until the printer has room for the next packet; retry after an interrupt
            while (true) {
                try {
                    boolean canSend = false;
                    while (printState.get() != 0 && printState.get() != 3 && printState.get() != 4) {
                        if (isFirstPacket) {
                            canSend = true;
                            break;
                        } else if (printState.get() != 0 && printState.get() != 3 && printState.get() != 4) {
                            waitProgress(false);
                            if (sparePacket > block.lines.length || sparePacket > packetSize || sparePacket > pageData.pageHeight) {
                                canSend = true;
                                break;
                            }
                            PrintLog.debug(TAG, "sendPrintData", "空间不足 " + sparePacket);
                            Thread.sleep(100);
                            synchronized (printLock) {
                                printLock.wait(5);
                            }
                            Thread.sleep(50);
                        } else {
                            break;
                        }
                    }
                    if (!canSend) {
                        PrintLog.debug(TAG, "sendPrintData", "state： " + printState.get());
                        return;
                    }
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Holds while the printer reports reply status 2 in state 2, until the reply or state
            // changes or no prints remain.
            while (printReplyStatus == 2 && printState.get() == 2 && mTotalQuantityOfPrints != 0) {
                try {
                    Thread.sleep(100);
                    synchronized (printLock) {
                        printLock.wait(5);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                PrintLog.debug(TAG, "sendPrintData","暂停等待中： " + printState.get());
            }
            // Checked again because a stop can arrive during either wait above.
            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug(TAG, "sendPrintData", "state： " + printState.get());
                return;
            }

            // isFirstPacket is a field, so only the first block after it is set skips the space
            // check.
            isFirstPacket = false;
            PageData.LineData[] lines = block.lines;
            for (PageData.LineData lineData : lines) {
                sendLineData(lineData);
            }
            // Example with pageHeight 250 and packetSize 100: blocks give 100 and then 200, as the
            // local height falls to 150 and then 50. The third block, with 50 below 100, gives the
            // full 250.
            int lineSize = pageHeight < packetSize ? pageData.pageHeight : (packetSize * packetIndex);
            // Assumes a whole packetSize was used, even by a shorter last block. The next
            // waitProgress overwrites it with the printer's own figure.
            sparePacket -= packetSize;
            PrintLog.debug(TAG, "sendPrintData", "sparePacket is " + sparePacket + " packetsize:" + packetSize + "   maxPacket:" + maxPacket);
            packetIndex += 1;
            // checkLine either returns 1 or throws, so the local height drops after every
            // confirmed block.
            if (checkLine(lineSize, block) == 1) {
                pageHeight -= packetSize;
            }
        }
    }

    @Override
    protected int checkLine(int pageHeight, PageData.BlockData block) {
        // Makes up to 10 checks, each under sendDataLock, and the last argument tells the check
        // whether the state is 0. Reply 1 confirms the block, and reply 3 resends the block's
        // lines and checks again. Any other reply just checks again, and ten rounds without a 1
        // throw 1539.
        for (int k = 0; k < 10; ++k) {
            int lineTmp;
            synchronized (DataSend.sendDataLock) {
                lineTmp = DataCheck.printCheckDataDataResend(outputStream, inputStream, pageHeight,printState.get() == 0);
                PrintLog.info(TAG, "sendPrintData", "result:" + lineTmp);
            }
            if (lineTmp == 1) {
                return 1;
            } else if (lineTmp == 3) {
                // the printer asked for the block again
                PageData.LineData[] lines = block.lines;
                for(PageData.LineData lineData:lines) {
                    sendLineData(lineData);
                }
            }
        }
        throw new JCPrinter.PrinterException(1539);
    }



    @Override
    protected synchronized boolean waitProgress(boolean checkIsTimeOutCount) {
        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
            return true;
        }
        PrintLog.debug(TAG, "waitProgress", "开始发送数据a3");
        // A null reply raises 5632 but does not return here.
        byte[] status = DataSend.printWaitPageNumber(outputStream, inputStream);
        if (status == null) {
            Constant.isExceptionExitPrint = true;
            handleException(new JCPrinter.PrinterException(5632));
        } else if (Arrays.equals(status, new byte[30])) {
            emptyCount++;
            PrintLog.debug(TAG, "waitProgress", "emptyCount:" + emptyCount);
            if (emptyCount >= 5) {
                Constant.isExceptionExitPrint = true;
                handleException(new JCPrinter.PrinterException(5632));
                return true;
            }
        } else {
            emptyCount = 0;
        }

        // A stop arriving during the query returns false, unlike the check on entry.
        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
            return false;
        }

        int headIndex = DataResloveUtil.getByteIndexOf(status, Constant.QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3);
        // After the header check, the reply holds the printed-page counter at +4..+5 and the free
        // space at +8..+9. The error byte is at +10 and the reply status at +11. Each read has its
        // own length guard.
        if (headIndex != -1 && status[headIndex] == (byte) 0x55 && status[headIndex + 1] == (byte) 0x55 && status[headIndex + 2] == (byte) 0xb3) {
            if (status.length >= headIndex + 10) {
                // The high byte is shifted as a signed byte and the low byte is read through
                // byte2int, so 0x01 and 0x2C give 300.
                sparePacket = (status[headIndex + 8] << 8);
                sparePacket += ByteUtil.byte2int(status[headIndex + 9]);
                PrintLog.debug(TAG, "waitProgress", "sparePacket is " + sparePacket);
            }

            if (status.length >= headIndex + 6) {
                int page = (status[headIndex + 4] << 8) + ByteUtil.byte2int(status[headIndex + 5]);
                // Example: with lastPage 3 and page 5, the progress is 2, which gives two task
                // decrements, two fewer total prints and two progress callbacks 10 ms apart. Any
                // page change resets timeOutCount.
                if (page != lastPage) {
                    timeOutCount = 0;
                    PrintLog.info(TAG, "waitProgress", "page:" + page + "   lastPage:" + lastPage + " byte："+ByteUtil.toHexLog(status));
                    int progress = page - lastPage;
                    lastPage = page;
                    PrintLog.info(TAG, "waitProgress", "   设置lastPage:" + lastPage);
                    if (pagePrintTask != null) {
                        for (int i = 0; i < progress; i++) {
                            pagePrintTask.decrease();
                            mTotalQuantityOfPrints--;
                            PrintLog.info(TAG, "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            callbackProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                            // A finished task is removed and the next queued task becomes current.
                            // When the queue is empty, the field is cleared under printLock, and
                            // tasks is checked again in case one was added meanwhile.
                            if (pagePrintTask.isFinish()) {
                                tasks.remove(pagePrintTask);
                                if (tasks.size() > 0) {
                                    pagePrintTask = tasks.get(0);
                                } else {
                                    synchronized (printLock) {
                                        if (pagePrintTask != null) {
                                            pagePrintTask = null;
                                        }
                                        if (tasks.size() > 0) {
                                            pagePrintTask = tasks.get(0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (status.length >= headIndex + 12) {
                printReplyStatus = status[headIndex + 11];
            }


            if (status.length >= headIndex + 11) {
                // A positive error byte is shifted left 8 bits into an error code, so 3 gives 768,
                // and the poll ends with true.
                if (status[headIndex + 10] > 0) {
                    handleException(new JCPrinter.PrinterException(status[headIndex + 10] << 8));
                    return true;
                }
            }
        }

        headIndex = DataResloveUtil.getByteIndexOf(status, Constant.PRINTER_STATUS_ERROR_HEAD);
        // A separate error frame marked 0x55 0x55 0xdb carries its code at +4, read unsigned and
        // shifted left 8 bits.
        if (headIndex != -1 && status[headIndex] == (byte) 0x55 && status[headIndex + 1] == (byte) 0x55 && status[headIndex + 2] == (byte) 0xdb) {
            handleException(new JCPrinter.PrinterException((status[headIndex + 4] & 0xff) << 8));
            return true;
        }
        // Polls count only in state 1 with checkIsTimeOutCount set, and sendPrintData passes
        // false. Since a page change resets the count, more than 200 counted polls without
        // progress mark the exit and throw 5644.
        if (printState.get() == 1 && checkIsTimeOutCount) {
            timeOutCount++;
        }
        if (timeOutCount > 200) {
            Constant.isExceptionExitPrint = true;
            throw new JCPrinter.PrinterException(5644);
        }
        return false;

    }
}
