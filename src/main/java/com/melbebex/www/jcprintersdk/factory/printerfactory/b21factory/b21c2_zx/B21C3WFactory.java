/*
 * Passes the connect type given at construction to each of the B21C3W setter, getter and
 * print-task lookups, so all three work with the same kind of connection.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2_zx;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21WiFiFactory;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21c3w.B21C3WPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21c3w.B21C3WPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21c3w.B21C3WPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * B21C3W打印机工厂类
 */
public class B21C3WFactory extends AbstractB21WiFiFactory {

    /**
     * Connect type fixed at construction and forwarded unchanged; its values are interpreted by
     * the B21C3W classes.
     */
    private int mConnectType;

    public B21C3WFactory(int connectType) {
        mConnectType = connectType;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return B21C3WPrinterInfoSetter.B21C3WPrinterInfoSetter(mConnectType);
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return B21C3WPrinterInfoGetter.getB21C3WPrinterInfoGetter(mConnectType);
    }

    @Override
    public PrintTask getPrintTask() {
        // The print task is fetched through getInstance with the connect type rather than created
        // here.
        return B21C3WPrintTask.getInstance(mConnectType);
    }
}
