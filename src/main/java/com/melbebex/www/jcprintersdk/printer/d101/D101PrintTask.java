package com.melbebex.www.jcprintersdk.printer.d101;

import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

/**
 * Adapts the D11 print task for the D101, sending page size height first, trimming both sides
 * equally and using a 192-point limit. getInstance fills the static field inherited from
 * D11PrintTask, so it returns whatever that field already holds. A new D101PrintTask is created
 * only when the field is still null.
 */
public class D101PrintTask extends D11PrintTask {
    protected static final String TAG = D101PrintTask.class.getSimpleName();


    /**
     * D101打印任务工作类单例模式
     *
     * @return D101PrintTask实例
     */
    public static D11PrintTask getInstance() {
        // The lock is on this class, yet the field is inherited, so an object of another class
        // already stored there is returned as is.
        if (sSMTPrintTask == null) {
            synchronized (D101PrintTask.class) {
                if (sSMTPrintTask == null) {
                    sSMTPrintTask = new D101PrintTask();
                }
            }
        }
        return sSMTPrintTask;
    }

    /**
     * 发送标签尺寸
     *
     * @param labelBitmap 标签信息
     */
    @Override
    protected void sendPageSize(PageData labelBitmap) {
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
    protected int[] getImageCropData(int labelType, int componentId, double labelWidth, double labelHeight) {
        // 获取剪切位置
        int cuttingPosition = BitmapFileUtils.getTrimming(componentId,
                (int) labelWidth,
                (int) labelHeight,
                BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES,
                getPointLimit());

        // A positive trim fills the second and fourth elements, so 8 gives {0, 8, 0, 8}. Otherwise
        // every element is 0.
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
