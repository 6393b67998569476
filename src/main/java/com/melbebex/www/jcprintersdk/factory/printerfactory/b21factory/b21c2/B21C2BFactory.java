/*
 * Returns a new B21C2B setter and getter on each call, and picks one of three print-task
 * singletons by the protocol number, which is stored in a field inherited from
 * AbstractB21SppFactory.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21SppFactory;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b.B21C2BNewPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b.B21C2BPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b.B21C2BPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b.B21C2BPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXPrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B21C2BFactory extends AbstractB21SppFactory {

    public B21C2BFactory(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B21C2BPrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B21C2BPrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        // Protocol 1 selects the new task and 2 the ZX task; every other value, such as 0 or 3,
        // gets the original B21C2BPrintTask.
        if (protocol == 1)
            return B21C2BNewPrintTask.getInstance();
        if (protocol == 2) {
            return B21C2BZXPrintTask.getInstance();
        }
        return B21C2BPrintTask.getInstance();
    }
}
