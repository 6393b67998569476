/*
 * Supplies the B32 details to the shared protocol-v3 print task: a lazily created singleton, page
 * sending, image crop margins, a width limit and error-code remapping. sendPageInfo sends the page
 * start, an optional RFID write and the page size while holding printLock. It then sends the image
 * data outside the lock and the page end under the lock again. It stops between these steps when
 * printState is 0, 3 or 4.
 */
package com.melbebex.www.jcprintersdk.printer.b32;

import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;

/**
 * B32 打印工作任务接口v3版本实现。
 */
public class B32V3PrintTask extends ProtocolV3PrinterTask {

    /**
     * In millimetres; only label type 2 gets this bottom trim, which mm2Pix converts to pixels.
     */
    private static final double BOTTOM_CUTTING_DISTANCE = 1.0;
    /**
     * Width limit returned by getPointLimit and passed to the trimming calculation.
     */
    private static final int MAX_LABEL_WIDTH = 864;
    protected static final String TAG = "B32V3PrintTask";
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile B32V3PrintTask b32V3PrintTask;


    /**
     * 获取B32V3PrintTask单例
     *
     * @return B32V3PrintTask
     */
    public static B32V3PrintTask getInstance() {
        if (b32V3PrintTask == null) {
            synchronized (B32V3PrintTask.class) {
                if (b32V3PrintTask == null) {
                    b32V3PrintTask = new B32V3PrintTask();
                }
            }
        }
        return b32V3PrintTask;
    }

    @Override
    protected void sendPageInfo(PagePrintTask pagePrintTask) {
        // Set before any state check, so it stays true even when the page is skipped.
        isCallBackRibbonUsed = true;
        synchronized (printLock) {
            PrintLog.debug(TAG, "sendPageInfo", "获得printLock锁");
            // State is checked inside the lock; 0, 3 or 4 skip the page before anything is sent.
            if (printState.get() == 0
                    || printState.get() == 3
                    || printState.get() == 4) {
                PrintLog.debug(TAG, "sendPageInfo", "state： " + printState.get());
                return;
            }

            sendPageStart();

            // Reads rfid from the task held in this.pagePrintTask, not from the argument; only
            // printer types 2050 and 2052 get the write.
            if (this.pagePrintTask.rfid != null && this.pagePrintTask.rfid.length > 0) {
                if (2050 == JCPrinter.sPrinterType || 2052 == JCPrinter.sPrinterType) {
                    sendWriteRFID(this.pagePrintTask.rfid);
                }
            }

            sendPageSize(pagePrintTask);
        }
        // Image data is sent without holding printLock. State is checked again afterwards, so the
        // page end is skipped if printing stopped during the transfer.
        sendPrintData((PageData) pagePrintTask.pageData);

        synchronized (printLock) {
            if (printState.get() == 0
                    || printState.get() == 3
                    || printState.get() == 4) {
                PrintLog.debug(TAG, "sendPageInfo", "state： " + printState.get());
                return;
            }
            sendEndPage();
        }
    }

    /**
     * 发送写入RFID指令
     *
     * @param instruction RFID数据
     */
    private void sendWriteRFID(final byte[] instruction) {
        PrintLog.debug(TAG, "sendWriteRFID", ByteUtil.toHexLog(instruction));
        try {
            int result = DataSend.sendWriteRFID(instruction, outputStream, inputStream, printCallback);
            // -3 is thrown to the caller as PrinterException 5120; 0 logs success; any other value
            // or an IOException logs "fail" and returns normally.
            if (result == -3) {
                throw new JCPrinter.PrinterException(5120);
            } else if (result == 0) {
                PrintLog.debug(TAG, "sendWriteRFID", "success");
                return;
            }
        } catch (IOException e) {
            // 异常时按写入失败记录日志
        }
        PrintLog.debug(TAG, "sendWriteRFID", "fail");
    }

    @Override
    protected int[] getImageCropData(int labelType, int expectHeight, double offsetX, double offsetY) {
        // Positions 1 and 3 of the crop array hold the same trimming, and position 2 holds the
        // bottom cut in pixels. Trimming that is not positive becomes 0.
        int trimming = BitmapFileUtils.getTrimming(expectHeight, (int) offsetX, (int) offsetY, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        if (trimming > 0) {
            return new int[]{0, trimming, mm2Pix(getBottomCuttingDistance(labelType)), trimming};
        } else {
            return new int[]{0, 0, mm2Pix(getBottomCuttingDistance(labelType)), 0};
        }
    }

    @Override
    protected void handleProgressException(JCPrinter.PrinterException e) {
        // 将打印过程中的错误码转换为对应的错误码
        if (e.errorCode == 4352) {
            e.errorCode = 3840;
        } else if (e.errorCode == 3584) {
            e.errorCode = 3328;
        } else if (e.errorCode == 3840) {
            e.errorCode = 3072;
        } else if (e.errorCode == 2560) {
            e.errorCode = 5120;
        }
        handleException(e);
    }

    @Override
    protected int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    /**
     * Returns millimetres: 1.0 for label type 2, 0 for every other type.
     */
    protected double getBottomCuttingDistance(int labelType) {
        if (labelType == 2) {
            return BOTTOM_CUTTING_DISTANCE;
        }
        return 0.0;
    }

    @Override
    protected float getPrinterMultiple() {
        return 11.81F;
    }
}
