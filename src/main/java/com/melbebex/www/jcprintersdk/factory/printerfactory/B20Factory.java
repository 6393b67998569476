/*
 * Hands out the B20 printer's setter, getter and print task through the B21 SPP factory base.
 * Setter and getter objects are created new per call, and the task is taken from
 * B20PrintTask.getInstance.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21SppFactory;
import com.melbebex.www.jcprintersdk.printer.b20.B20PrintTask;
import com.melbebex.www.jcprintersdk.printer.b20.B20PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b20.B20PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * B20 打印机工厂类
 *
 */

public class B20Factory extends AbstractB21SppFactory {

    /**
     * Only the inherited protocol field is set here; no method in this class branches on it, so
     * every protocol gives the same results.
     */
    public B20Factory(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B20PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B20PrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        return B20PrintTask.getInstance();
    }
}
