/*
 * Supplies the P1-family implementations behind the AbstractFactory interface. The setter and
 * getter are constructed fresh on every call, while the print task comes from
 * P1PrintTask.getInstance rather than being constructed.
 */
package com.melbebex.www.jcprintersdk.factory;

import com.melbebex.www.jcprintersdk.printer.p1.P1PrintTask;
import com.melbebex.www.jcprintersdk.printer.p1.P1PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.p1.P1PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class P1Factory extends AbstractFactory {
    @Override
    public PrinterInfoSetter getPrinterSetter() {
        // Each call returns a separate new setter object, so callers never share one through this
        // method.
        return new P1PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new P1PrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        return P1PrintTask.getInstance();
    }
}
