/*
 * Supplies the P1 printer's info setter, info getter and print task, and uses the protocol number
 * given at construction to choose between two print-task singletons. Each call returns a new
 * setter or getter, while the print task comes from a getInstance method.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.p1.P1NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.p1.P1PrintTask;
import com.melbebex.www.jcprintersdk.printer.p1.P1PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.p1.P1PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class P1Factory extends AbstractFactory {

    /**
     * Protocol selector fixed at construction; only the value 1 is treated specially.
     */
    int protocol;

    public P1Factory(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new P1PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new P1PrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        // Protocol 1 picks the new print task; any other value, such as 0 or 2, falls back to
        // P1PrintTask.
        if (protocol == 1)
            return P1NewPrintTask.getInstance();
        return P1PrintTask.getInstance();
    }
}
