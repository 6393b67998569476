/*
 * Runs D11 printing through the shared protocol-V3 task as a lazily created singleton. It sets a
 * printer multiple of 8 and a point limit of 96. Images are trimmed evenly on both sides so they
 * fit that limit.
 */
package com.melbebex.www.jcprintersdk.printer.d11;

import com.melbebex.www.jcprintersdk.printer.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

public class D11V3PrintTask extends ProtocolV3PrinterTask {
    protected static final String TAG = "D11V3PrintTask";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile D11V3PrintTask d101V3PrintTask = null;

    public static D11V3PrintTask getInstance() {
        // 设计为单例
        if (d101V3PrintTask == null) {
            synchronized (D11V3PrintTask.class) {
                if (d101V3PrintTask == null) {
                    d101V3PrintTask = new D11V3PrintTask();
                }
            }
        }
        return d101V3PrintTask;
    }

    @Override
    protected float getPrinterMultiple() {

        return 8;
    }

    /**
     * The trim is computed from getPointLimit() (96), not from the printerPointLimit argument. A
     * positive trim fills entries 1 and 3 of the result and leaves 0 and 2 at zero. A trim of zero
     * or less gives four zeros.
     */
    @Override
    protected int[] getImageCropData(int printerPointLimit, int bitmapOneDimension, double bitmapReallyWidth, double bitmapReallyHeight) {
        // The real width and height are truncated to int before being passed to getTrimming.
        int ultimateWidth = (int) bitmapReallyWidth;
        int ultimateHeight = (int) bitmapReallyHeight;
        int cuttingPosition = BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES;
        int imageEdge = BitmapFileUtils.getTrimming(bitmapOneDimension, ultimateWidth, ultimateHeight, cuttingPosition, getPointLimit());
        if (imageEdge > 0) {
            return new int[]{0, imageEdge, 0, imageEdge};
        } else {
            return new int[]{0, 0, 0, 0};
        }
    }

    @Override
    protected int getPointLimit() {
        return 96;
    }
}
