package com.melbebex.www.jcprintersdk.factory;

import com.melbebex.www.jcprintersdk.printer.b3s.B3SPrintTask;
import com.melbebex.www.jcprintersdk.printer.b3s.B3sPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b3s.B3sPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * Print-task factory for the B3S printer.
 */
public class B3SFactory extends AbstractFactory {
    @Override
    public PrinterInfoSetter getPrinterSetter() {
        // A new setter is created on every call.
        return new B3sPrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        // A new getter is created on every call.
        return new B3sPrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        // Unlike the setter and getter, the print task is a shared instance.
        return B3SPrintTask.getInstance();
    }
}
