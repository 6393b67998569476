/*
 * Builds the D110 printer's setter, getter and print task on D11Factory, which holds the protocol.
 * Both the getter and the choice of print task depend on that protocol, while the setter is
 * created the same way for every protocol.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.printer.d110.D110NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.d110.D110PrintTask;
import com.melbebex.www.jcprintersdk.printer.d110.D110PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.d110.D110PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.d110.D110V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * D110 打印机工厂类
 */
public class D110Factory extends D11Factory{

    public D110Factory(int protocol) {
        super(protocol);
    }


    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new D110PrinterInfoSetter();
    }


    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new D110PrinterInfoGetter(protocol);
    }


    @Override
    public PrintTask getPrintTask() {
        // Protocol 1 yields the New task, 2 the V3 task, and 0 or any other value the plain
        // D110PrintTask.
        if (protocol == 1) {
            return D110NewPrintTask.getInstance();
        } else if (protocol == 2) {
            return D110V3PrintTask.getInstance();
        }
        return D110PrintTask.getInstance();
    }
}
