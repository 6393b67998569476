/*
 * Supplies D110 values to the version 3 protocol task: a lazily created singleton, a multiple of
 * 8, a limit of 96 points and equal cropping on both sides.
 */
package com.melbebex.www.jcprintersdk.printer.d110;

import com.melbebex.www.jcprintersdk.printer.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

public class D110V3PrintTask extends ProtocolV3PrinterTask {
    protected static final String TAG = "D110V3PrintTask";

    private static volatile D110V3PrintTask printTask;

    public static D110V3PrintTask getInstance()
    {
        if (printTask == null)
        {
            synchronized (D110V3PrintTask.class)
            {
                if (printTask == null)
                {
                    printTask = new D110V3PrintTask();

                }
            }
        }
        return printTask;
    }


    @Override
    protected float getPrinterMultiple() {
        return 8.0F;
    }

    @Override
    protected int getPointLimit() {
        return 96;
    }

    @Override
    protected int[] getImageCropData(int width, int imgWidth, double labelHeight, double labelWidth) {
        // The label sizes are truncated to int, so 40.9 becomes 40; a positive trimming goes in
        // the second and fourth slots, and zero or less means no crop.
        int trimming = BitmapFileUtils.getTrimming(imgWidth, (int)labelHeight, (int)labelWidth, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        if (trimming > 0)
        {
            return new int[] { 0, trimming, 0, trimming };
        }
        return new int[] {0,0,0,0};
    }
}
