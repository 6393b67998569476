/*
 * Supplies the per-printer settings that ProtocolV3PrinterTask asks for: one shared instance, a
 * trim limit of 576 points, a multiple of 8, and a bottom margin for black-mark paper.
 * getImageCropData looks up the margin in millimetres, checks that it fits the label edge lying
 * along the feed for the given rotation, and converts it to pixels. It returns that margin
 * together with a right-side trim position. imageCrop later removes a bottom margin of that size
 * from the encoded image through JcImageSdkApi.
 */
package com.melbebex.www.jcprintersdk.printer.b3s_zx;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.jingchen.jcimagesdk.JcImageSdkApi;

/**
 * 臻下打印机打印任务类
 */
public class B3SZXPrintTask extends ProtocolV3PrinterTask {
    protected static final String TAG = B3SZXPrintTask.class.getSimpleName();
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile B3SZXPrintTask sB3SZXPrintTask;
    /**
     * 72 × 8 = 576 points, used both as the point limit and as the width bound passed to
     * getTrimming.
     */
    private static final int MAX_LABEL_WIDTH = 72 * 8;              // 标签纸最大宽度 像素点
    private static final double BOTTOM_CUTTING_DISTANCE = 6.0;      // 黑标纸距离图片底部位置的距离 mm

    /**
     * B3SZX打印任务工作类单例模式
     *
     * @return B3SZXPrintTask实例
     */
    public static B3SZXPrintTask getInstance() {
        if (sB3SZXPrintTask == null) {
            synchronized (B3SZXPrintTask.class) {
                if (sB3SZXPrintTask == null) {
                    sB3SZXPrintTask = new B3SZXPrintTask();
                }
            }
        }
        return sB3SZXPrintTask;
    }

    /**
     * 根据打印参数获取返回达到指定黑标位置需要裁剪的数据量
     *
     * @param labelType   标签类型
     * @param componentId 标签ID
     * @param labelWidth  标签宽度
     * @param labelHeight 标签高度
     * @return 需要裁剪的数据量
     */
    @Override
    protected int[] getImageCropData(int labelType, int componentId, double labelWidth, double labelHeight) {
        // 获取剪切位置
        int cuttingPosition = BitmapFileUtils.getTrimming(componentId,
                (int) labelWidth,
                (int) labelHeight,
                BitmapFileUtils.CUTTING_POSITION_RIGHT,
                getPointLimit());

        // 获取底部距离
        double bottomCuttingDistance = getBottomCuttingDistance(labelType);

        // 检查黑标位置
        if (componentId == 90 || componentId == 270) {
            // For a 90 or 270 rotation the width is checked instead of the height. For example,
            // black-mark paper whose checked edge is 5 mm is below 6.0 mm and throws. Other label
            // types get a margin of 0, so only a negative size could fail.
            if (labelWidth < bottomCuttingDistance) {
                throw new JCPrinter.PrinterException(6148);
            }
        } else if (labelHeight < bottomCuttingDistance) {
            throw new JCPrinter.PrinterException(6145);
        }

        // 转换成像素点
        bottomCuttingDistance = mm2Pix(bottomCuttingDistance);

        // The pixel margin is first and the trim position is last, and the cast drops any
        // fractional pixel.
        return new int[]{(int) bottomCuttingDistance, 0, 0, cuttingPosition};
    }

    @Override
    protected byte[] imageCrop(int bottomCuttingDistance, byte[] draw) {
        // A zero margin skips the SDK call and returns the input unchanged, while a null result
        // from the SDK is passed straight back.
        if (bottomCuttingDistance != 0) {
            draw = JcImageSdkApi.imageCrop(new String(draw), 0, 0, 0, bottomCuttingDistance);
            if (draw == null) {
                return null;
            }
        }
        return draw;
    }

    /**
     * 获取底部纸张裁剪距离
     *
     * @param labelType 标签类型
     * @return 裁剪位置距离
     */
    protected double getBottomCuttingDistance(int labelType) {
        // Only label type 2 gets the 6.0 mm margin, and every other type yields 0.
        double bottomCuttingDistance = 0;
        switch (labelType) {
            case 2: // 黑标纸
                bottomCuttingDistance = BOTTOM_CUTTING_DISTANCE;
                break;
            default:
                break;
        }
        return bottomCuttingDistance;
    }

    @Override
    protected int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    @Override
    protected float getPrinterMultiple() {
        return 8;
    }
}
