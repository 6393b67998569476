/*
 * Supplies the H1 printer's setter, getter and print task, overriding each of H10Factory's three
 * factory methods so that only the protocol storage is inherited.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.printer.h1.H1PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.h1.H1PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.h1.H1V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * H1 打印机工厂类
 *
 */
public class H1Factory extends H10Factory {

    public H1Factory(int protocol) {
        super(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new H1PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new H1PrinterInfoGetter(protocol);
    }

    @Override
    public PrintTask getPrintTask() {
        // Always the V3 task whatever the protocol, which reaches only the getter built above.
        return H1V3PrintTask.getInstance();
    }

}
