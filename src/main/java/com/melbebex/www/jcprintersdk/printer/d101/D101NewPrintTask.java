/*
 * Adapts the B16 print task for the D101: it keeps a lazily created shared instance, sends page
 * size height first, and trims both sides of the image equally within a 192-point limit.
 * sendPageSize turns any nonzero DataSend result into PrinterException 5642. getImageCropData
 * turns the trim position from BitmapFileUtils into a four-element crop array.
 */
package com.melbebex.www.jcprintersdk.printer.d101;

import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.b16.B16NewPrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

/**
 * D101打印任务类
 */
public class D101NewPrintTask extends B16NewPrintTask {
    /**
     * volatile ensures the double-checked lock in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile D101NewPrintTask sInstance;
    protected final String TAG = D101NewPrintTask.class.getSimpleName();

    /**
     * D101打印任务工作类单例模式
     *
     * @return D101NewPrintTask实例
     */
    public static D101NewPrintTask getInstance() {
        if (sInstance == null) {
            synchronized (D101NewPrintTask.class) {
                if (sInstance == null) {
                    sInstance = new D101NewPrintTask();
                }
            }
        }
        return sInstance;
    }

    /**
     * 发送标签尺寸
     *
     * @param labelBitmap 标签信息
     */
    @Override
    public void sendPageSize(PageData labelBitmap) {
        // 高度在前, 宽度在后
        int err = DataSend.sendPageSize(labelBitmap.pageHeight, labelBitmap.pageWidth, outputStream, inputStream, printCallback);
        if (err != 0) {
            throw new JCPrinter.PrinterException(5642);
        }
    }

    /**
     * 获取图片两侧的裁剪数据
     *
     * @param labelType 标签类型
     * @return 需要裁剪的数据量 两侧裁剪相同的数量, 无需裁剪时全为0
     */
    @Override
    public int[] getImageCropData(int labelType, int componentId, double labelWidth, double labelHeight) {
        // 获取剪切位置
        int cuttingPosition = BitmapFileUtils.getTrimming(componentId,
                (int) labelWidth,
                (int) labelHeight,
                BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES,
                getPointLimit());

        // The same amount goes in the second and fourth elements. For example, a trim of 12 gives
        // {0, 12, 0, 12}, while zero or a negative result gives all zeros.
        if (cuttingPosition > 0) {
            return new int[]{0, cuttingPosition, 0, cuttingPosition};
        } else {
            return new int[]{0, 0, 0, 0};
        }
    }

    /**
     * 获取打印机标签的极限长度
     *
     * @return 行数
     */
    @Override
    protected int getPointLimit() {
        return 24 * 8;
    }
}
