package com.melbebex.www.jcprintersdk.printer.b21wifi.b21c3w;

import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21wifi.B21WiFiPrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;

/**
 * B21C3W 打印任务
 * <p>
 * Over Bluetooth the C3W prints like the B21C2B_ZX (the V3 protocol task it extends); over Wi-Fi
 * it uses the shared B21 Wi-Fi task.
 */
public class B21C3WPrintTask extends B21C2BZXPrintTask {

    private static volatile B21C3WPrintTask sB21C3WPrintTask;

    /**
     * @param connectType 连接类型 1:WiFi 其他:蓝牙
     * @return 该连接类型的打印任务
     */
    public static PrintTask getInstance(int connectType) {
        if (connectType == 1) {
            return B21WiFiPrintTask.getInstance();
        }
        // Lazily created; the second null check inside the lock stops two racing threads from
        // each creating an instance.
        if (sB21C3WPrintTask == null) {
            synchronized (B21C3WPrintTask.class) {
                if (sB21C3WPrintTask == null) {
                    sB21C3WPrintTask = new B21C3WPrintTask();
                }
            }
        }
        return sB21C3WPrintTask;
    }
}
