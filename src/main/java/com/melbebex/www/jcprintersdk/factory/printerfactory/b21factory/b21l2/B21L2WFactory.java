/*
 * Picks the B21L2W printer's setter and print task by the connection type given at construction: 1
 * means Wi-Fi and any other value Bluetooth. The generic B21 getter is returned for both. Setters
 * and getters are new objects on every call, and print tasks come from getInstance.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21l2;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21WiFiFactory;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.b21wifi.B21WiFiPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21wifi.B21WiFiPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * B21L2W 打印机工厂类
 *
 */
public class B21L2WFactory extends AbstractB21WiFiFactory {

    /**
     * The connection type is fixed at construction: 1 for Wi-Fi, anything else for Bluetooth.
     */
    private int mConnectType;

    public B21L2WFactory(int connectType) {
        mConnectType = connectType;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        // Only exactly 1 selects the Wi-Fi setter; every other value gets the generic B21 setter.
        if (mConnectType == CONNECT_TYPE_WIFI) {
            return new B21WiFiPrinterInfoSetter();
        }
        return new B21PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        // The B21 getter serves both links; unlike the L2B getter it queries the network state.
        return new B21PrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        if (mConnectType == CONNECT_TYPE_WIFI) {
            // Over Wi-Fi, the task is the same B21WiFiPrintTask that the B21C2W factory returns.
            return B21WiFiPrintTask.getInstance();
        }
        return B21PrintTask.getInstance();
    }
}
