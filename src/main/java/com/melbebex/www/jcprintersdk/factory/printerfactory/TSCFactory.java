/*
 * Supplies the setter, getter and print task that drive a TSC command printer through
 * AbstractFactory's overrides. Setter and getter are new objects on every call, and the print task
 * comes from TSCPrintTask.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.tsc.TSCPrintTask;
import com.melbebex.www.jcprintersdk.printer.tsc.TSCPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.tsc.TSCPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * TSC 指令打印机工厂类
 *
 */
public class TSCFactory extends AbstractFactory {

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        // The factory caches nothing, so each caller gets its own setter.
        return new TSCPrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        // A fresh getter per call, like the setter.
        return new TSCPrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        // The print task is the shared instance kept by TSCPrintTask's companion object.
        return TSCPrintTask.Companion.get();
    }
}
