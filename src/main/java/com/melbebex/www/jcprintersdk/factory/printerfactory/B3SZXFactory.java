/*
 * Supplies the B3S_ZX printer's setter, getter and print task. Setter and getter are new on each
 * call, and the task comes from B3SZXPrintTask.getInstance.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.b3s_zx.B3SZXPrintTask;
import com.melbebex.www.jcprintersdk.printer.b3s_zx.B3sZXPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b3s_zx.B3sZXPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * B3S_ZX 打印机工厂类
 *
 */

public class B3SZXFactory extends AbstractFactory {
    /**
     * The protocol is kept in the inherited field, but no method here reads it, so the same task
     * class is returned for every protocol.
     */
    public B3SZXFactory(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B3sZXPrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B3sZXPrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        return B3SZXPrintTask.getInstance();
    }
}
