/*
 * Hands out the B203 printer's setter, getter and print task through the B21 SPP factory base.
 * Each call returns fresh setter and getter objects, while the print task comes from
 * B203PrintTask.getInstance.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21SppFactory;
import com.melbebex.www.jcprintersdk.printer.b203.B203PrintTask;
import com.melbebex.www.jcprintersdk.printer.b203.B203PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b203.B203PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * B203 打印机工厂类
 */

public class B203Factory  extends AbstractB21SppFactory {


    /**
     * The protocol is stored in the inherited field, but no method here reads it, so every
     * protocol yields the same objects.
     */
    public B203Factory(int protocol){
        this.protocol = protocol;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B203PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B203PrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        return B203PrintTask.getInstance();
    }
}
