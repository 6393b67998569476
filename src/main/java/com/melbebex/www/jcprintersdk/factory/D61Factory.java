/*
 * Supplies the D61-family implementations behind the AbstractFactory interface. The setter and
 * getter are constructed fresh on every call, while the print task comes from
 * D61PrintTask.getInstance rather than being constructed.
 */
package com.melbebex.www.jcprintersdk.factory;

import com.melbebex.www.jcprintersdk.printer.d61.D61PrintTask;
import com.melbebex.www.jcprintersdk.printer.d61.D61PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.d61.D61PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class D61Factory extends AbstractFactory{

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        // Each call returns a separate new setter object, so callers never share one through this
        // method.
        return new D61PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new D61PrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        return D61PrintTask.getInstance();
    }

}
