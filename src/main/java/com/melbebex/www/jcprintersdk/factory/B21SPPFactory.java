/*
 * Supplies the B21-family implementations behind the AbstractFactory interface. The setter and
 * getter are newly constructed on every call, while the print task is obtained from
 * B21PrintTask.getInstance rather than constructed.
 */
package com.melbebex.www.jcprintersdk.factory;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B21SPPFactory extends AbstractFactory {
    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B21PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B21PrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        return B21PrintTask.getInstance();
    }
}
