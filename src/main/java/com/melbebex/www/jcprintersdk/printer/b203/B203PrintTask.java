/*
 * Streams a page to the printer block by block, with flow control and per-block confirmation.
 * sendPrintData waits until sparePacket shows room, except for the very first packet, and holds
 * off while paused. It writes each block's line bytes under DataSend.sendDataLock, either whole or
 * in maxLength chunks, then calls checkLine to confirm the cumulative row count, resending the
 * block when asked. Any check that finds printState 0, 3 or 4 stops sending with a plain return,
 * while checkLine throws 1539 after ten unconfirmed tries. isFirstPacket, sparePacket, packetSize,
 * maxLength and interval are shared fields read or updated across these steps.
 */
package com.melbebex.www.jcprintersdk.printer.b203;

import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXNewPrintTask;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * B203机型印刷功能类
 */

public class B203PrintTask extends B21C2BZXNewPrintTask {

    public static final String TAG = "B203PrintTask";
    /**
     * Holds the lazily built shared instance; volatile lets the double-checked lock in getInstance
     * publish it fully built.
     */
    private static volatile B203PrintTask sInstance;

    public static B203PrintTask getInstance() {
        if (sInstance == null) {
            synchronized (B203PrintTask.class) {
                if (sInstance == null) {
                    sInstance = new B203PrintTask();
                }
            }
        }
        return sInstance;
    }


    /**
     * 发送打印数据
     *
     * @param pageData
     */
    @Override
    public void sendPrintData(PageData pageData) {
        // 剩余未确认的页高度
        int remainHeight = pageData.pageHeight;
        PrintLog.debug(TAG, "sendPrintData", "pageHeight is " + remainHeight);
        // 1-based block counter used to compute the cumulative row target passed to checkLine.
        int index = 1;
        //根据数据块切块打印
        for (PageData.BlockData blockData : pageData.blocks) {
            // Runs once per block: an interrupted wait restarts it via continue, and the break at
            // the end leaves once the block is sent.
            while (true) {
                try {
                    // 等待打印机有足够的剩余空间
                    while (true) {
                        // A zero mTotalQuantityOfPrints also ends sending, but only in this first
                        // check; the later checks test the state alone.
                        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4 || mTotalQuantityOfPrints == 0) {
                            PrintLog.debug(TAG, "sendPrintData", "state： " + printState.get());
                            return;
                        }
                        // The very first packet of the task skips the space wait entirely.
                        if (isFirstPacket) {
                            break;
                        }
                        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                            PrintLog.debug(TAG, "sendPrintData", "state： " + printState.get());
                            return;
                        }
                        PrintLog.debug(TAG, "sendPrintData", "空间 " + sparePacket);
                        waitProgress(false);
                        // Sending proceeds once sparePacket exceeds any one of the block's line
                        // count, packetSize or pageHeight; e.g. sparePacket 50 with a 40-line
                        // block passes even if packetSize is 100.
                        if (sparePacket > blockData.lines.length || sparePacket > packetSize || sparePacket > pageData.pageHeight) {
                            break;
                        }
                        PrintLog.debug(TAG, "sendPrintData", "空间不足 " + sparePacket);
                        // About 155 ms pause between space polls; printLock is held only for the 5
                        // ms wait.
                        Thread.sleep(100);
                        synchronized (printLock) {
                            printLock.wait(5);
                        }
                        Thread.sleep(50);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interruption restarts the whole wait for the same block rather than
                    // skipping it.
                    continue;
                }
                // Pause hold: waits while printReplyStatus is 2 and printState is 2, unless no
                // prints remain.
                while (printReplyStatus == 2 && printState.get() == 2 && mTotalQuantityOfPrints != 0) {
                    try {
                        Thread.sleep(100);
                        synchronized (printLock) {
                            printLock.wait(5);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    PrintLog.debug(TAG, "sendPrintData", "暂停等待中： " + printState.get());
                }
                if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                    PrintLog.debug(TAG, "sendPrintData", "state： " + printState.get());
                    return;
                }
                // Cleared here, so every later block goes through the space wait.
                isFirstPacket = false;
                // Holding sendDataLock keeps this block's bytes and its confirmation exchange
                // together, so other writers taking the same lock cannot interleave.
                synchronized (DataSend.sendDataLock) {
                    ByteArrayOutputStream sendData = null;
                    try {
                        PrintLog.debug(TAG, "sendPrintData", "生成包数据前： ");
                        sendData = new ByteArrayOutputStream();
                        for (PageData.LineData lineData : blockData.lines) {
                            sendData.write(lineData.data);
                        }
                        PrintLog.debug(TAG, "sendPrintData", "生成包数据后： ");
                        byte[] allData = sendData.toByteArray();
                        // length:数组总长度，maxLength：每包数据最大长度，maxLength越大分包越少
                        PrintLog.debug(DataSend.class.getSimpleName(), "writeData", (new StringBuilder()).append("    allData length:").append(allData.length).append("     ").append(String.format("SDK测试-send data %s", ByteUtil.toHexLog(allData))).toString());
                        if (interval == 0) {
                            outputStream.write(allData);
                        } else {
                            //防止没有设置分包，避免异常
                            if (maxLength == 0) {
                                maxLength = 200;
                            }
                            // Chunking example: 450 bytes with maxLength 200 gives ceil(2.25) = 3
                            // writes of 200, 200 and 50 bytes, with a 1 ms sleep after each.
                            int count = (int) Math.ceil((float) allData.length / maxLength); //计算分包次数
                            for (int i = 0; i < count; i++) {
                                int start = i * maxLength;
                                int end = maxLength * (i + 1) > allData.length ? allData.length : maxLength * (i + 1);
                                byte[] sendData_ = Arrays.copyOfRange(allData, start, end);
                                PrintLog.debug(DataSend.class.getSimpleName(), "writeData", (new StringBuilder()).append("start:").append(start).append("  end:").append(end).append("    sendData. length:").append(sendData_.length).append("     ").append(String.format("SDK测试-send data %s", ByteUtil.toHexLog(sendData_))).toString());
                                outputStream.write(sendData_);
                                SystemClock.sleep(1);
                            }
                        }
                        sendData.close();
                    } catch (IOException e) {
                        // A write failure is only logged; the confirmation step below still runs.
                        e.printStackTrace();
                    }
                    // num is the cumulative row count expected after this block: pageHeight 250
                    // and packetSize 100 give 100, then 200, then 250 once remainHeight has
                    // dropped to 50.
                    int num = remainHeight < packetSize ? pageData.pageHeight : packetSize * index;
                    // Reduced by a full packetSize per block, whatever the block's actual line
                    // count.
                    sparePacket -= packetSize;
                    PrintLog.debug("B203PrintTask", "sendPrintData", "sparePacket is " + sparePacket + " packetsize:" + packetSize + "   maxPacket:" + maxPacket);
                    //校验已发送的行数，必要时重发
                    int result = checkLine(num, blockData);
                    // This class's checkLine either returns 1 or throws, so this branch is taken
                    // whenever it is reached.
                    if (result == 1) {
                        remainHeight -= packetSize;
                    }
                    index++;
                }
                break;
            }
        }
    }

    /**
     * Tries up to ten confirmations of num rows; the last argument tells DataCheck whether
     * printState is 0. Result 1 confirms. Result 3 resends the whole block, using the same
     * whole-or-chunked rule as sendPrintData, and tries again. Any other result retries without
     * resending.
     */
    @Override
    protected int checkLine(int num, PageData.BlockData blockData) {
        for (int i = 0; i < 10; i++) {
            int result = DataCheck.printCheckDataDataResend(outputStream, inputStream, num, printState.get() == 0);
            PrintLog.info(TAG, "sendPrintData", "result:" + result);
            if (result == 1) {
                return 1;
            }  else if (result == 3){
                ByteArrayOutputStream sendData;
                try {
                    sendData = new ByteArrayOutputStream();
                    for (PageData.LineData lineData : blockData.lines) {
                        sendData.write(lineData.data);
                    }
                    byte[] allData = sendData.toByteArray();
                    // length:数组总长度，maxLength：每包数据最大长度，maxLength越大分包越少
                    PrintLog.debug(DataSend.class.getSimpleName(), "writeData", (new StringBuilder()).append("    allData length:").append(allData.length).append("     ").append(String.format("SDK测试-send data %s", ByteUtil.toHexLog(allData))).toString());
                    if (interval == 0) {
                        outputStream.write(allData);
                    } else {
                        //防止没有设置分包，避免异常
                        if (maxLength == 0) {
                            maxLength = 200;
                        }
                        int count = (int) Math.ceil((float) allData.length / maxLength);
                        for (int j = 0; j < count; j++) {
                            int start = j * maxLength;
                            int end = maxLength * (j + 1) > allData.length ? allData.length : maxLength * (j + 1);
                            byte[] sendData_ = Arrays.copyOfRange(allData, start, end);
                            PrintLog.debug(DataSend.class.getSimpleName(), "writeData", "    sendData length:" + sendData_.length + "     " + String.format("SDK测试-send data %s", ByteUtil.toHexLog(sendData_)));
                            outputStream.write(sendData_);
                            SystemClock.sleep(1);
                        }
                    }
                    sendData.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Ten tries without a confirmation end the print with error 1539.
        throw new JCPrinter.PrinterException(1539);
    }
}
