/*
 * Wires a CPCL Bluetooth printer to its print task. The constructor stores the context and builds
 * both, openPrinterBySPP connects that same printer, and getPrintTask returns the task bound to
 * it.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import android.content.Context;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.zicox.CPCLPrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 *
 * 芝珂CPCL打印机工厂类
 *
 */
public class CPCLFactory extends AbstractFactory {

    private Context context;
    private CPCLBluetoothPrinter printer;
    private PrintTask printTask;

    @Override
    public PrintTask getPrintTask() {
        return printTask;
    }

    public CPCLFactory(Context context) {
        // A null context is only logged, under the ZicoxFactory tag, and construction continues
        // with it.
        if(context == null) {
            PrintLog.error(ZicoxFactory.class.getSimpleName(), "constructor", "context is null!");
        }
        this.context = context;
        init();
    }

    private void init() {
        // The printer must exist before the task, because the task is built around this instance.
        printer = new CPCLBluetoothPrinter(null);
        printTask = new CPCLPrintTask(printer, context);
    }

    //开启SPP打印机连接进度
    public boolean openPrinterBySPP(final String address) {
        return printer.openPrinterSync(address);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        // Returns null, as does getPrinterGetter, so callers must check before using either from
        // this factory.
        return null;
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return null;
    }
}
