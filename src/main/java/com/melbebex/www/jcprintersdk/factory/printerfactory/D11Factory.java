/*
 * Base factory for the D11 family, also extended by the B16, B18, D101, D110 and H10 factories. It
 * keeps the protocol number and maps it to a setter, a protocol-aware getter and one of three
 * print tasks.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.d11.D11NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrintTask;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.d11.D11V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * D11系列打印机工厂类
 *
 */
public class D11Factory extends AbstractFactory {
    /**
     * Subclasses pass their protocol through here, which is how their own getPrintTask and getter
     * calls see it.
     */
    public D11Factory(int protocol){
        this.protocol = protocol;
    }
    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new D11PrinterInfoSetter();
    }


    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new D11PrinterInfoGetter(protocol);
    }

    @Override
    public PrintTask getPrintTask() {
        // 1 picks D11NewPrintTask and 2 picks D11V3PrintTask; 0 and any other value return
        // D11PrintTask.
        if (protocol == 1) {
            return D11NewPrintTask.getInstance();
        } else if (protocol == 2) {
            return D11V3PrintTask.getInstance();
        }
        return D11PrintTask.getInstance();
    }


}
