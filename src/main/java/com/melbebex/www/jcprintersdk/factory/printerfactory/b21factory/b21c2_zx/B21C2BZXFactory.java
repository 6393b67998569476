/*
 * Provides the B21C2BZX setter, getter and print task. The print task is chosen from the software
 * version string set through setSoftwareVersion together with the global printer type. The
 * protocol passed to the constructor is stored but not consulted by getPrintTask.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2_zx;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21SppFactory;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXNewPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B21C2BZXFactory extends AbstractB21SppFactory {
    /**
     * Defaults to "0.0", so getPrintTask parses it as 0 until a version is set.
     */
    protected String softwareVersion = "0.0";
    public B21C2BZXFactory(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B21C2BZXPrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B21C2BZXPrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        // A version that fails to parse, including null, leaves 0.0, which takes the old-task path
        // when the printer type is 775.
        double version = 0.0;
        try {
            version = Double.parseDouble(softwareVersion);
        } catch (Exception e) {

        }
        // For example, version "33.05" with type 775 gives B21C2BZXPrintTask, while "33.06", or
        // any printer type other than 775, gives the new task.
        if (version <= 33.05 && JCPrinter.sPrinterType == 775)
            return B21C2BZXPrintTask.getInstance();
        return B21C2BZXNewPrintTask.getInstance();
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
