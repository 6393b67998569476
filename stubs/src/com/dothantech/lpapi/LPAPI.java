/*
 * Stand-in for the Dothantech label printing API (com.dothantech.lpapi), a vendor library that
 * can't be had. Only the members the printer SDK calls exist. It finds no printer: opening fails,
 * the state stays Disconnected and no job is accepted.
 */
package com.dothantech.lpapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.dothantech.printer.IDzPrinter;

public class LPAPI {

    /**
     * Printer events. None is raised, since no printer is ever connected.
     */
    public interface Callback {
        void onStateChange(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterState state);

        void onPrintProgress(IDzPrinter.PrinterAddress address, Object printData, IDzPrinter.PrintProgress progress, Object addiInfo);

        void onProgressInfo(IDzPrinter.ProgressInfo progressInfo, Object addiInfo);

        void onPrinterDiscovery(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterInfo info);
    }

    public static final class Factory {
        private Factory() {
        }

        public static LPAPI createInstance(Callback callback) {
            return new LPAPI(callback);
        }
    }

    private final Callback callback;
    private final IDzPrinter.PrinterInfo printerInfo = new IDzPrinter.PrinterInfo();

    private LPAPI(Callback callback) {
        this.callback = callback;
    }

    /**
     * @return false: no printer of that name
     */
    public boolean openPrinter(String name) {
        return false;
    }

    /**
     * @return false: no printer at that address
     */
    public boolean openPrinterByAddress(IDzPrinter.PrinterAddress address) {
        return false;
    }

    public boolean isPrinterOpened() {
        return false;
    }

    public void closePrinter() {
    }

    public IDzPrinter.PrinterState getPrinterState() {
        return IDzPrinter.PrinterState.Disconnected;
    }

    /**
     * @return empty information (no printer)
     */
    public IDzPrinter.PrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    public boolean startJob(double width, double height, int orientation) {
        return false;
    }

    public boolean drawBitmap(Bitmap bitmap, double x, double y, double width, double height) {
        return false;
    }

    public boolean commitJobWithParam(Bundle param) {
        return false;
    }

    public void cancel() {
    }

    public void endJob() {
    }
}
