/*
 * Supplies the components of the Bluetooth-only B21L2B printer: a new model-specific setter and
 * getter on every call, and the print task from B21PrintTask.getInstance. That is the same task
 * the B21L2W factory returns over Bluetooth.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21l2;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21SppFactory;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21l2b.B21L2BPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21l2b.B21L2BPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * B21L2B 打印机工厂类
 *
 */
public class B21L2BFactory extends AbstractB21SppFactory {

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        // This model has its own setter, while B21L2W over Bluetooth uses the generic B21 setter.
        return new B21L2BPrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B21L2BPrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        // No protocol is given for this model, so there is only the B21 task.
        return B21PrintTask.getInstance();
    }
}
