/*
 * Supplies the H10 printer's setter, protocol-aware getter and print task on top of D11Factory;
 * H1Factory extends it and replaces all three.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.printer.h10.H10PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.h10.H10PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.h10.H10V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * H10 打印机工厂类
 *
 */
public class H10Factory extends D11Factory {

    public H10Factory(int protocol) {
        super(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new H10PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new H10PrinterInfoGetter(protocol);
    }

    @Override
    public PrintTask getPrintTask() {
        // The V3 task is returned for every protocol; the stored protocol only reaches the getter.
        return H10V3PrintTask.getInstance();
    }

}
