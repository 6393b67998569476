/*
 * Builds the D101 printer's setter, getter and print task on D11Factory, which holds the protocol.
 * Both the getter and the choice of print task depend on that protocol, while the setter is
 * created the same way for every protocol.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.printer.d101.D101NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.d101.D101PrintTask;
import com.melbebex.www.jcprintersdk.printer.d101.D101PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.d101.D101PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.d101.D101V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * D101 打印机工厂类
 *
 */
public class D101Factory extends D11Factory {

    public D101Factory(int protocol) {
        super(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new D101PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new D101PrinterInfoGetter(protocol);
    }

    @Override
    public PrintTask getPrintTask() {
        // Protocol 1 yields the New task, 2 the V3 task, and 0 or any other value the plain
        // D101PrintTask.
        if (protocol == 1) {
            return D101NewPrintTask.getInstance();
        } else if (protocol == 2) {
            return D101V3PrintTask.getInstance();
        }
        return D101PrintTask.getInstance();
    }

}
