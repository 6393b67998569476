/*
 * Stand-in for the Zicox printer SDK (zpSDK.zpSDK), a vendor library that can't be had. Only the
 * members the printer SDK calls exist. It finds no printer: opening fails and nothing is printed.
 */
package zpSDK.zpSDK;

import android.content.Context;
import android.graphics.Bitmap;

public class zpBluetoothPrinter implements PrinterInterface {
    /**
     * getPrintersState value for "no printer connected"; 3 would be connected.
     */
    private static final int STATE_DISCONNECTED = -1;

    public zpBluetoothPrinter(Context context) {
    }

    /**
     * @return false: no printer at that address
     */
    public boolean openPrinterSync(String address) {
        return false;
    }

    public int getPrintersState() {
        return STATE_DISCONNECTED;
    }

    public void close() {
    }

    @Override
    public boolean drawBitmap(Bitmap bitmap, int x, int y, int width, int height, int rotate, int labelType) {
        return false;
    }

    @Override
    public void settingblackness(int level) {
    }
}
