/*
 * Builds the B16 printer's setter, getter and print task on top of D11Factory, which stores the
 * protocol number passed in. The getter receives that protocol, and getPrintTask picks one of
 * three task classes from it. The protocol chosen at construction therefore fixes which task every
 * later call returns.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.printer.b16.B16NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.b16.B16PrintTask;
import com.melbebex.www.jcprintersdk.printer.b16.B16PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b16.B16PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.b16.B16V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * B16 打印机工厂类
 *
 */
public class B16Factory extends D11Factory {
    public B16Factory(int protocol) {
        super(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B16PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B16PrinterInfoGetter(protocol);
    }

    @Override
    public PrintTask getPrintTask() {
        // Protocol 1 gives the New task and 2 the V3 task; any other value, such as 0 or 3, falls
        // through to the plain B16PrintTask.
        if (protocol == 1) {
            return B16NewPrintTask.getInstance();
        } else if (protocol == 2) {
            return B16V3PrintTask.getInstance();
        }
        return B16PrintTask.getInstance();
    }

}
