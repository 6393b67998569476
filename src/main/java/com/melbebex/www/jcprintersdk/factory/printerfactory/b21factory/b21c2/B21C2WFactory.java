/*
 * Picks the B21C2W printer's components by the connection type fixed at construction. For Wi-Fi
 * (1) it returns the B21 Wi-Fi setter and print task; for any other value it returns the B21C2B
 * Bluetooth ones. Setters and getters are new objects on every call, while print tasks come from
 * their classes' getInstance.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21WiFiFactory;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b.B21C2BPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b.B21C2BPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b.B21C2BPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.b21wifi.B21WiFiPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21wifi.B21WiFiPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * B21C2W 打印机工厂类
 *
 */
public class B21C2WFactory extends AbstractB21WiFiFactory {

    /**
     * The connection type is fixed at construction: 1 for Wi-Fi, anything else for Bluetooth.
     */
    private int mConnectType;

    public B21C2WFactory(int connectType) {
        mConnectType = connectType;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        // Only exactly 1 selects Wi-Fi; 0 or any other value falls through to the Bluetooth
        // setter.
        if (mConnectType == CONNECT_TYPE_WIFI) {
            return new B21WiFiPrinterInfoSetter();
        }
        return new B21C2BPrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        // The B21C2B getter is returned for both connection types.
        return new B21C2BPrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        // Over Wi-Fi, the task is the same B21WiFiPrintTask that the B21L2W factory returns.
        if (mConnectType == CONNECT_TYPE_WIFI) {
            return B21WiFiPrintTask.getInstance();
        }
        return B21C2BPrintTask.getInstance();
    }
}
