package com.melbebex.www.jcprintersdk.printer.b21wifi.b21c3w;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXPrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * B21C3W设备信息获取类
 * <p>
 * Reads the printer the same way as the B21C2B_ZX on either link. Only the network state differs:
 * a printer reached over Wi-Fi is on the network, so 0 is returned without a request.
 */
public class B21C3WPrinterInfoGetter extends B21C2BZXPrinterInfoGetter {

    private final int mConnectType;

    private B21C3WPrinterInfoGetter(int connectType) {
        mConnectType = connectType;
    }

    /**
     * @param connectType 连接类型 1:WiFi 其他:蓝牙
     * @return 新的获取类对象
     */
    public static B21C3WPrinterInfoGetter getB21C3WPrinterInfoGetter(int connectType) {
        return new B21C3WPrinterInfoGetter(connectType);
    }

    @Override
    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (mConnectType == 1) {
            return 0;
        }
        return super.getPrinterNetworkState(outputStream, inputStream, callback);
    }
}
