/*
 * Supplies the D11-family implementations behind the AbstractFactory interface. The setter and
 * getter are constructed fresh on every call, while the print task comes from
 * D11PrintTask.getInstance rather than being constructed.
 */
package com.melbebex.www.jcprintersdk.factory;

import com.melbebex.www.jcprintersdk.printer.d11.D11PrintTask;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class D11Factory extends AbstractFactory{

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        // Each call returns a separate new setter object, so callers never share one through this
        // method.
        return new D11PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new D11PrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        return D11PrintTask.getInstance();
    }

}
