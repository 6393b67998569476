package com.melbebex.www.jcprintersdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jingchen.jcimagesdk.ImageParam;
import com.jingchen.jcimagesdk.JcImageSdkApi;

/**
 * 位图裁剪工具类
 * <p>
 * A label wider than the print head is trimmed to the printable width, either all from the right
 * (CUTTING_POSITION_RIGHT) or half from each side (CUTTING_POSITION_BOTH_SIDES).
 */
public class BitmapFileUtils {
    /**
     * 从右侧裁剪
     */
    public static final int CUTTING_POSITION_RIGHT = 1;
    /**
     * 两侧各裁剪一半
     */
    public static final int CUTTING_POSITION_BOTH_SIDES = 2;
    /**
     * 最大标签宽度(mm)：B11/B50 48mm (384点)，B3 74mm，B3S 72mm (576点)
     */
    public static final int MAX_LABEL_WIDTH_B11_B50 = 48;
    public static final int MAX_LABEL_WIDTH_B3 = 74;
    public static final int MAX_LABEL_WIDTH_B3S = 72;

    /**
     * 计算需要裁剪的宽度
     *
     * @param orientation     旋转角度，90和270时标签的高横跨打印头
     * @param width           标签宽(点)
     * @param height          标签高(点)
     * @param cuttingPosition 裁剪位置
     * @param pointLimit      打印头宽度(点)
     * @return 右侧裁剪时为超出的全部点数，两侧裁剪时为每侧的点数，不超出时为0
     */
    public static int getTrimming(int orientation, int width, int height, int cuttingPosition, int pointLimit) {
        int across = (orientation == 90 || orientation == 270) ? height : width;
        int excess = Math.max(0, across - pointLimit);
        if (cuttingPosition == CUTTING_POSITION_BOTH_SIDES) {
            return excess / 2;
        }
        return excess;
    }

    /**
     * 生成裁剪后的位图：位图先截到标签大小(90和270度时宽高互换)，边距内涂白，再按打印宽度裁剪。
     * <p>
     * The printable width is maxLabelWidth (mm) times multiple (dots per mm); only their product is
     * used, so callers pass the two in either order.
     *
     * @return 裁剪后的位图；bitmap为null时为null
     */
    public static Bitmap getTrimmingData(int orientation, int width, int height, Bitmap bitmap,
                                         int marginTop, int marginLeft, int marginBottom, int marginRight,
                                         float multiple, float maxLabelWidth, int cuttingPosition) {
        if (bitmap == null) {
            return null;
        }
        boolean rotated = orientation == 90 || orientation == 270;
        int labelWidth = Math.min(rotated ? height : width, bitmap.getWidth());
        int labelHeight = Math.min(rotated ? width : height, bitmap.getHeight());
        if (labelWidth <= 0 || labelHeight <= 0) {
            labelWidth = bitmap.getWidth();
            labelHeight = bitmap.getHeight();
        }
        Bitmap page = Bitmap.createBitmap(labelWidth, labelHeight, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(page);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        white.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, labelWidth, marginTop, white);
        canvas.drawRect(0, labelHeight - marginBottom, labelWidth, labelHeight, white);
        canvas.drawRect(0, 0, marginLeft, labelHeight, white);
        canvas.drawRect(labelWidth - marginRight, 0, labelWidth, labelHeight, white);

        int pointLimit = (int) (multiple * maxLabelWidth);
        int cut = getTrimming(0, labelWidth, labelHeight, cuttingPosition, pointLimit);
        if (cut <= 0) {
            return page;
        }
        int left = cuttingPosition == CUTTING_POSITION_BOTH_SIDES ? cut : 0;
        int keep = cuttingPosition == CUTTING_POSITION_BOTH_SIDES ? labelWidth - 2 * cut : labelWidth - cut;
        return Bitmap.createBitmap(page, left, 0, Math.max(keep, 1), labelHeight);
    }

    /**
     * 由模板数据生成标签位图
     * <p>
     * The image SDK renders the template into one grey byte per dot (0 black); the bitmap shows
     * black for 0 and white for every other value.
     *
     * @param printData 模板数据(JSON)
     * @param printInfo 打印参数(JSON)
     * @return 标签位图；渲染失败时为null
     */
    public static Bitmap genBitmap(String printData, String printInfo) {
        ImageParam param = JcImageSdkApi.generatePrintData(printData, printInfo);
        if (param == null || param.data == null || param.width <= 0 || param.height <= 0) {
            return null;
        }
        int[] pixels = new int[param.width * param.height];
        for (int i = 0; i < pixels.length && i < param.data.length; i++) {
            pixels[i] = param.data[i] == 0 ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, param.width, param.height, Bitmap.Config.ARGB_8888);
    }
}
