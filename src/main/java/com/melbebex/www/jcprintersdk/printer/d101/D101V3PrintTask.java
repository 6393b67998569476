/*
 * Supplies model-specific values to the inherited V3 print task: one lazily created shared
 * instance, a crop for the rendered layout, a 192-point limit and a multiple of 8.0.
 */
package com.melbebex.www.jcprintersdk.printer.d101;

import com.melbebex.www.jcprintersdk.printer.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

/**
 * 解析打印具体实现
 */
public class D101V3PrintTask extends ProtocolV3PrinterTask {

    /**
     * debug  Tag
     */
    protected static final String TAG = "D101V3PrintTask"; //class标签

    private static volatile D101V3PrintTask d101V3PrintTask;

    /**
     * Double-checked locking on the class, together with the volatile field, creates at most one
     * instance even when several threads make the first call at once.
     */
    public static D101V3PrintTask getInstance() {
        if (d101V3PrintTask == null) {
            synchronized (D101V3PrintTask.class) {
                if (d101V3PrintTask == null) {
                    d101V3PrintTask = new D101V3PrintTask();
                }
            }
        }
        return d101V3PrintTask;
    }

    /**
     * 获取打印图片裁剪信息
     *
     * @param labelSizeWidth  标纸宽度
     * @param labelSizeHeight 标纸宽高
     * @param layoutHeight    图片高度
     * @param layoutWidth     图片宽度
     * @return 图片裁剪信息 left,top,right,bottom
     */
    @Override
    protected int[] getImageCropData(int labelSizeWidth, int labelSizeHeight, double layoutHeight, double layoutWidth) {
        // The trimming is computed from the label height and the layout size, cut from both sides
        // within the point limit. A positive amount becomes the top and bottom crop, and anything
        // else gives no crop.
        int width = BitmapFileUtils.getTrimming(labelSizeHeight, (int)layoutHeight, (int)layoutWidth, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());

        if (width > 0) {
            return new int[]{0, width, 0, width};
        } else {
            return new int[]{0, 0, 0, 0};
        }
    }

    @Override
    protected int getPointLimit() {
        return 192;
    }

    @Override
    protected float getPrinterMultiple() {
        return 8.0F;
    }
}
