/*
 * Produces the B32 printer's setter, getter and print task directly from AbstractFactory, with the
 * inherited protocol field as its only state. Setter and getter are new per call and ignore the
 * protocol; only getPrintTask depends on it.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.b32.B32NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.b32.B32PrintTask;
import com.melbebex.www.jcprintersdk.printer.b32.B32PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b32.B32PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.b32.B32V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * B32 打印机工厂类
 *
 */
public class B32Factory extends AbstractFactory {
    public B32Factory(int protocol){
        this.protocol = protocol;
    }
    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B32PrinterInfoSetter();
    }


    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B32PrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        // 1 maps to the New task and 2 to the V3 task; 0 and any unlisted number fall back to the
        // plain B32PrintTask.
        if (protocol == 1) {
            return B32NewPrintTask.getInstance();
        } else if (protocol == 2) {
            return B32V3PrintTask.getInstance();
        }
        return B32PrintTask.getInstance();
    }


}
