/*
 * Print task for the B21C2B on the V2 protocol; it limits page width to 384 dots and builds the
 * crop data for each image. The base task calls these overrides. sendPageSize caps the width with
 * MAX_LABEL_WIDTH directly. getImageCropData passes getPointLimit, which returns the same
 * constant, into the trimming calculation. It then adds a bottom margin only when hasBlackSide is
 * 2.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b;

import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.ProtocolV2PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

public class B21C2BNewPrintTask extends ProtocolV2PrinterTask {

    protected static final int MAX_LABEL_WIDTH = 384;

    /**
     * One shared instance per process, published through volatile so the double-checked lock in
     * getInstance sees a fully built object.
     */
    private static volatile B21C2BNewPrintTask sB21C2BPrintTask;

    /**
     * Bottom margin in millimetres, converted to pixels by mm2Pix in getImageCropData.
     */
    private final double BOTTOM_CUTTING_DISTANCE = 1.0;

    /**
     * @return 当前对象的实例
     */
    public static B21C2BNewPrintTask getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating one.
        if (sB21C2BPrintTask == null) {
            synchronized (B21C2BNewPrintTask.class) {
                if (sB21C2BPrintTask == null) {
                    sB21C2BPrintTask = new B21C2BNewPrintTask();
                }
            }
        }
        return sB21C2BPrintTask;
    }

    /**
     * 发送页面大小
     *
     * @param pageData 页面数据
     */
    @Override
    protected void sendPageSize(PageData pageData) {
        // 页宽不超过最大标签宽度
        int pageWidth = Math.min(MAX_LABEL_WIDTH, pageData.pageWidth);
        int pageSizeState = DataSend.sendPageSize(pageData.pageHeight, pageWidth, outputStream, inputStream, printCallback);
        // A non-zero status from the page-size exchange aborts the job with error 5642 rather than
        // printing at an unconfirmed size.
        if (pageSizeState != 0) {
            throw new JCPrinter.PrinterException(5642);
        }
    }

    @Override
    protected int[] getImageCropData(int hasBlackSide, int position, double imageHeight, double rectHeight) {
        // Trimming is measured against both sides and the 384-dot point limit. A result of zero or
        // below means nothing is trimmed.
        int trimming = BitmapFileUtils.getTrimming(position, (int) imageHeight, (int) rectHeight, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        int imageOffset = 0;
        // Example: trimming 10 with hasBlackSide 2 gives {0, 10, mm2Pix(1.0), 10}. Trimming -4
        // with hasBlackSide 0 gives {0, 0, 0, 0}, because negatives collapse to zero.
        if (trimming > 0) {
            return new int[]{0, trimming, mm2Pix(getBottomCuttingDistance(hasBlackSide)), trimming};
        } else {
            return new int[]{0, 0, mm2Pix(getBottomCuttingDistance(hasBlackSide)), imageOffset};
        }
    }

    /**
     * 获取底部留白距离
     */
    protected double getBottomCuttingDistance(int hasBlackSide) {
        // Any value other than 2, including 0 and 1, gives no bottom margin.
        return hasBlackSide == 2 ? BOTTOM_CUTTING_DISTANCE : 0;
    }

    /**
     * 每行打印的宽度（像素）
     */
    @Override
    protected int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    /**
     * 打印倍率
     */
    @Override
    protected float getPrinterMultiple() {
        // Fixed multiplier handed to the base task for this model.
        return 8F;
    }
}
