/*
 * Prints on the B3S through the Ixlebex task base, using one lazily created instance. Drawing runs
 * in pairs: startPage hands the canvas and the stored page size to CommonDraw, and endPage
 * collects the finished bitmap into mPrintBitmaps. sendPageStart stops the job on any nonzero
 * reply code. The crop overrides give a bottom distance only for type 2 and a right trim bounded
 * by the width limit, and the SDK reshapes the image for nonzero types. setTotalQuantityOfPrints,
 * commitJob and queryPrinterIdle do nothing for this model.
 */
package com.melbebex.www.jcprintersdk.printer.b3s;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.CommonDraw;
import com.jingchen.jcimagesdk.JcImageSdkApi;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Print task for the B3S model on the Ixlebex task base. Each page is drawn on a canvas and kept
 * as one bitmap.
 */
public class B3SPrintTask extends IxlebexPrinterTask {
    private static final String TAG = "B3SPrintTask";
    /*
     * 标签最大宽度
     */
    private final static int MAX_LABEL_WIDTH = 576;
    /*
     * 绘制到走完底部纸多出来一段距离
     */
    private final static double BOTTOM_CUTTING_DISTANCE = 6;
    /*
     * 页画布
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Cleared and refilled on each endPage, so it holds at most the bitmap of the last ended page.
     */
    private List<Bitmap> mPrintBitmaps = new ArrayList<>();
    private Bitmap mPageBitmap;

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile B3SPrintTask sB3SPrintTask;

    public static B3SPrintTask getInstance() {
        if (sB3SPrintTask == null) {
            synchronized (B3SPrintTask.class) {
                if (sB3SPrintTask == null) {
                    sB3SPrintTask = new B3SPrintTask();
                }
            }
        }
        return sB3SPrintTask;
    }


    @Override
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
    }

    @Override
    public void startPage(Canvas canvas, int totalQuantityOfPrints) {
        // Uses mWidth and mHeight, and endPage passes the same pair, so the canvas and the
        // collected bitmap share one size.
        CommonDraw.startPage(canvas, mWidth, mHeight, totalQuantityOfPrints);
    }

    @Override
    public void endPage(int totalQuantityOfPrints) {
        mPageBitmap = CommonDraw.endPage(mWidth, mHeight, totalQuantityOfPrints);
        // Clearing before adding keeps the list from growing across pages.
        mPrintBitmaps.clear();
        mPrintBitmaps.add(mPageBitmap);
    }

    @Override
    protected boolean hasHeartbeat() {
        return true;
    }

    @Override
    protected int[] getImageCropData(int type, int direction, double h, double v) {
        int cropRight = BitmapFileUtils.getTrimming(direction, (int) h, (int) v, BitmapFileUtils.CUTTING_POSITION_RIGHT, getPointLimit());
        double bottomCuttingDistance = getBottomCuttingDistance(type);
        // Rotated labels are measured on h, others on v. For example, type 2, direction 0 and v 4
        // throws the second code, while v 10 passes with a top crop of mm2Pix(6).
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
    public void commitJob(boolean isCommitPageJob, int pageNumber, int oldPrintState, String fileName
            , OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
    }

    @Override
    protected void sendPageStart() {
        // Sends the page-start instruction with the fixed argument 16.
        int errorCode = DataSend.printPageStartInstructionSend(outputStream, inputStream, 16, printCallback);
        if (errorCode != 0) {
            // printState is set to 4 before the throw, so the shared state records the failure
            // even if the exception is caught further up.
            printState.set(4);
            throw new JCPrinter.PrinterException(5637);
        }
        // Logged only after the instruction returned 0.
        PrintLog.info(TAG, "sendPageStart", "页开始成功");
    }

    @Override
    protected int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    /**
     * 判断是否需要绘制到走完底部纸的距离
     */
    protected double getBottomCuttingDistance(int type) {
        if (type == 2) {
            return BOTTOM_CUTTING_DISTANCE;
        }
        return 0;
    }

    @Override
    protected float getPrinterMultiple() {
        return 8F;
    }

    @Override
    protected void queryPrinterIdle() {
    }

    @Override
    protected byte[] imageCrop(int type, byte[] printStripes) {
        if (type != 0) {
            // Bytes become a String in the platform default charset for the SDK. A null result
            // returns null, and type 0 returns the input untouched.
            printStripes = JcImageSdkApi.imageCrop(new String(printStripes), 0, 0, 0, type);
            if (printStripes == null)
                return null;
        }
        return printStripes;
    }
}
