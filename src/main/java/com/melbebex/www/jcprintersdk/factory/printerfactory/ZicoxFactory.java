/*
 * Wraps a Zicox Bluetooth printer object, created in the constructor, and hands it to a single
 * ZicoxPrintTask, so the task exists before any connection is opened. openPrinterBySPP,
 * getPrintersState and close pass straight through to that printer, while the setter and getter
 * return null.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import android.content.Context;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.zicox.ZicoxPrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

import zpSDK.zpSDK.PrinterInterface;
import zpSDK.zpSDK.zpBluetoothPrinter;

public class ZicoxFactory extends AbstractFactory {

    private Context context;
    private zpBluetoothPrinter printer;
    private PrintTask printTask;

    public ZicoxFactory(Context context) {
        // A null context is only logged, not rejected; construction continues and the null is
        // passed on to the print task.
        if (context == null) {
            PrintLog.error(ZicoxFactory.class.getSimpleName(), "constructor", "context is null!");
        }
        this.context = context;
        init();
    }

    private void init() {
        printer = new zpBluetoothPrinter(null);
        printTask = new ZicoxPrintTask(printer, context);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return null;
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return null;
    }

    @Override
    public PrintTask getPrintTask() {
        return printTask;
    }

    public boolean openPrinterBySPP(String address) {
        return printer.openPrinterSync(address);
    }

    public int getPrintersState() {
        return printer.getPrintersState();
    }

   /**
    * Returns the same printer instance the print task holds, so commands sent through it share
    * that object's connection.
    */
   public PrinterInterface  getPrinter(){
        return printer;
    }

    /**
     * 关闭链接
     */
    public void close() {
        printer.close();
    }
}
