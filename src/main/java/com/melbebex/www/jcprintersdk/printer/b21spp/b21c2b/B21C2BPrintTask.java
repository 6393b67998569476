/*
 * Print task for the B21C2B on the B21 SPP protocol. It has the same width cap and crop layout as
 * the newer task, but the bottom margin comes from the inherited getBottomCuttingDistance. A
 * single instance is created lazily with double-checked locking.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b;

import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

public class B21C2BPrintTask extends B21PrintTask {

    /**
     * Kept separate from the parent's own instance so this subclass's overrides are what callers
     * get.
     */
    private static volatile B21C2BPrintTask sB21C2BPrintTask;

    /**
     * @return 当前对象的实例
     */
    public static B21PrintTask getInstance() {
        // This returns the B21PrintTask type, so callers use this subclass through the parent's
        // interface.
        if (sB21C2BPrintTask == null) {
            synchronized (B21C2BPrintTask.class) {
                if (sB21C2BPrintTask == null) {
                    sB21C2BPrintTask = new B21C2BPrintTask();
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
        // 页宽不超过 384 点
        int pageWidth = Math.min(384, pageData.pageWidth);
        // The width sent has already been cut to 384, so a wider page is clipped rather than
        // rejected.
        int pageSizeState = DataSend.sendPageSize(pageData.pageHeight, pageWidth, outputStream, inputStream, printCallback);
        // Any non-zero reply fails the job with error 5642.
        if (pageSizeState != 0) {
            throw new JCPrinter.PrinterException(5642);
        }
    }

    @Override
    protected int[] getImageCropData(int hasBlackSide, int position, double imageHeight, double rectHeight) {
        // Trimming is worked out for both sides against getPointLimit. The crop array then holds
        // the trimming twice, or zeros when it is not positive.
        int trimming = BitmapFileUtils.getTrimming(position, (int) imageHeight, (int) rectHeight, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        int imageOffset = 0;
        if (trimming > 0) {
            return new int[]{0, trimming, mm2Pix(getBottomCuttingDistance(hasBlackSide)), trimming};
        } else {
            return new int[]{0, 0, mm2Pix(getBottomCuttingDistance(hasBlackSide)), imageOffset};
        }
    }
}
