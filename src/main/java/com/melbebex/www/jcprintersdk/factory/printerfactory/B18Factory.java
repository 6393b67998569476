/*
 * Supplies the B18 printer's setter, getter and print task, using D11Factory only to store the
 * protocol. The getter is always built with 0 rather than the stored protocol.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.printer.b18.B18NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.b18.B18PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b18.B18PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.b18.B18V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * B18 打印机工厂类
 *
 */
public class B18Factory extends D11Factory {
    public B18Factory(int protocol) {
        super(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B18PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B18PrinterInfoGetter(0);
    }

    @Override
    public PrintTask getPrintTask() {
        // Protocol 2 selects the V3 task; 1 and every other value, including 0, return the New
        // task, so there is no plain B18 task path.
        if (protocol == 1) {
            return B18NewPrintTask.getInstance();
        } else if (protocol == 2) {
            return B18V3PrintTask.getInstance();
        }
        return B18NewPrintTask.getInstance();
    }

}
