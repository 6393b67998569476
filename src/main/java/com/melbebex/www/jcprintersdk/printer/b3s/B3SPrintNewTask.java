/*
 * Prints on the B3S through the version-2 protocol base, using one lazily created instance. The
 * base class calls the overrides here. getImageCropData turns label type, rotation and the two
 * label dimensions into crop margins, and it rejects labels shorter than the bottom feed distance.
 * imageCrop reshapes the stripe bytes through JcImageSdkApi when the type is nonzero.
 */
package com.melbebex.www.jcprintersdk.printer.b3s;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.ProtocolV2PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.jingchen.jcimagesdk.JcImageSdkApi;

public class B3SPrintNewTask extends ProtocolV2PrinterTask {
    /*
     * 标签最大宽度
     */
    private final static int MAX_LABEL_WIDTH = 576;
    /*
     * 绘制到走完底部纸多出来一段距离
     */
    private final static double BOTTOM_CUTTING_DISTANCE = 6;
    /**
     * Volatile, so a thread that skips the lock in getInstance sees a fully constructed object.
     */
    private static volatile B3SPrintNewTask sInstance;

    private B3SPrintNewTask() {
    }

    public static B3SPrintNewTask getInstance() {
        if (sInstance == null) {
            synchronized (B3SPrintNewTask.class) {
                if (sInstance == null) {
                    sInstance = new B3SPrintNewTask();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected int[] getImageCropData(int type, int direction, double h, double v) {
        int cropRight = BitmapFileUtils.getTrimming(direction, (int) h, (int) v, BitmapFileUtils.CUTTING_POSITION_RIGHT, getPointLimit());
        double bottomCuttingDistance = getBottomCuttingDistance(type);
        // At 90 or 270 the length checked is h, otherwise v. For example, type 2, direction 90 and
        // h 5 gives 5 < 6 and throws. With h 6 the check passes and the first entry becomes
        // mm2Pix(6).
        if (direction == 90 || direction == 270) {
            if (h < bottomCuttingDistance) {
                throw new JCPrinter.PrinterException(6148);
            }
        } else {
            if (v < bottomCuttingDistance) {
                throw new JCPrinter.PrinterException(6145);
            }
        }
        return new int[]{
                mm2Pix(bottomCuttingDistance), 0, 0, cropRight
        };
    }

    @Override
    protected byte[] imageCrop(int type, byte[] printStripes) {
        if (type != 0) {
            // The bytes become a String in the platform default charset before the SDK call. Type
            // 0 skips this and returns the input unchanged.
            printStripes = JcImageSdkApi.imageCrop(new String(printStripes), 0, 0, 0, type);
            if (printStripes == null)
                return null;
        }
        return printStripes;
    }

    /**
     * 判断是否需要绘制到走完底部纸的距离
     */
    protected double getBottomCuttingDistance(int type) {
        // Only type 2 adds the extra distance; every other type yields 0.
        if (type == 2) {
            return BOTTOM_CUTTING_DISTANCE;
        }
        return 0;
    }

    @Override
    protected int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    @Override
    protected float getPrinterMultiple() {
        return 8F;
    }
}
