package com.melbebex.www.jcprintersdk.printer.b21wifi.b21c3w;

import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.b21wifi.B21WiFiPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * B21C3W设备属性设置类
 * <p>
 * Over Bluetooth the C3W is set like the B21C2B_ZX; over Wi-Fi the B21 Wi-Fi setter is used.
 */
public class B21C3WPrinterInfoSetter extends B21C2BZXPrinterInfoSetter {

    /**
     * A static method with the class's name, as B21C3WFactory calls it: a new setter for the
     * connection type on every call.
     *
     * @param connectType 连接类型 1:WiFi 其他:蓝牙
     * @return 该连接类型的设置类对象
     */
    public static PrinterInfoSetter B21C3WPrinterInfoSetter(int connectType) {
        if (connectType == 1) {
            return new B21WiFiPrinterInfoSetter();
        }
        return new B21C3WPrinterInfoSetter();
    }
}
