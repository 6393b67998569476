/*
 * Produces the Fust printer's setter, getter and print task, with the protocol number choosing
 * among three task classes. Setter and getter are new per call and do not depend on the protocol.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.fust.FustNewPrintTask;
import com.melbebex.www.jcprintersdk.printer.fust.FustPrintTask;
import com.melbebex.www.jcprintersdk.printer.fust.FustPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.fust.FustPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.fust.FustV3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * Fust 打印机工厂类
 *
 */
public class FustFactory extends AbstractFactory {
    /**
     * This field hides the protocol field inherited from AbstractFactory; the constructor and
     * getPrintTask use this one.
     */
    int protocol;
    public FustFactory(int protocol){
        this.protocol = protocol;
    }
    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new FustPrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new FustPrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        // 1 picks the New task, 2 the V3 task, and 0 or any other value the plain FustPrintTask.
        if (protocol == 1) {
            return FustNewPrintTask.getInstance();
        } else if (protocol == 2) {
            return FustV3PrintTask.getInstance();
        }
        return FustPrintTask.getInstance();
    }
}
