/*
 * Stand-in for the Zicox printer SDK (zpSDK.zpSDK), a vendor library that can't be had. Only the
 * members the printer SDK calls exist.
 */
package zpSDK.zpSDK;

import android.graphics.Bitmap;

public interface PrinterInterface {

    boolean drawBitmap(Bitmap bitmap, int x, int y, int width, int height, int rotate, int labelType);

    /**
     * 设置打印浓度(1-5)
     */
    void settingblackness(int level);
}
