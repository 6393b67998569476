/*
 * Produces the B3S printer's setter, getter and print task, with the protocol number choosing
 * between two print task classes. Setter and getter are created new on each call and do not depend
 * on the protocol.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.b3s.B3SPrintNewTask;
import com.melbebex.www.jcprintersdk.printer.b3s.B3SPrintTask;
import com.melbebex.www.jcprintersdk.printer.b3s.B3sPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b3s.B3sPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * B3S 打印机工厂类
 *
 */
public class B3SFactory extends AbstractFactory {

    /**
     * Declared here, this field hides the protocol field inherited from AbstractFactory; the
     * constructor and getPrintTask use this one.
     */
    int protocol;

    public B3SFactory(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B3sPrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B3sPrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        // Only protocol 1 selects the new task; 0, 2 and every other value get B3SPrintTask, since
        // there is no V3 branch.
        if (protocol == 1) {
            return B3SPrintNewTask.getInstance();
        } else {
            return B3SPrintTask.getInstance();
        }
    }
}
