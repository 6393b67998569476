/*
 * Supplies the H10 print task as a lazily created singleton built on the D11 task. It overrides
 * only how the page image is cropped before printing.
 */
package com.melbebex.www.jcprintersdk.printer.h10;

import com.melbebex.www.jcprintersdk.printer.d11.D11V3PrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

public class H10V3PrintTask extends D11V3PrintTask {
    protected static final String TAG = "H10V3PrintTask";

    private static volatile H10V3PrintTask h10V3PrintTask = null;

    public static H10V3PrintTask getInstance() {
        if (h10V3PrintTask == null) {
            synchronized (H10V3PrintTask.class) {
                if (h10V3PrintTask == null) {
                    h10V3PrintTask = new H10V3PrintTask();
                }
            }
        }
        return h10V3PrintTask;
    }

    @Override
    protected int[] getImageCropData(int pageHeight, int pageWidth, double dpi, double hightMmD1) {
        // Asks getTrimming for a trim amount at the right cutting position; dpi and height are
        // truncated to int first.
        int left = BitmapFileUtils.getTrimming(pageWidth, (int) dpi, (int) hightMmD1,
                BitmapFileUtils.CUTTING_POSITION_RIGHT, getPointLimit());
        // A positive trim goes in the fourth slot of the crop array; zero or a negative value
        // means no crop.
        return (left > 0) ? new int[]{0, 0, 0, left} : new int[]{0, 0, 0, 0};
    }
}
