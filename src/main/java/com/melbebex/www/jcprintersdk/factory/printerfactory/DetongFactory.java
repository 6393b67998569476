/*
 * Adapts the Detong LPAPI library to this SDK's factory interface. init builds one LPAPI.Callback
 * that turns library connection and print events into calls on the DetongPrintTask and the SDK
 * Callback, then creates the LPAPI instance and the task around it. openPrinterBySPP starts a
 * connection whose outcome arrives through that callback. There is no setter or getter; both
 * methods return null.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.dothantech.lpapi.LPAPI;
import com.dothantech.printer.IDzPrinter;
import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.detong.DetongPrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class DetongFactory extends AbstractFactory {
    private static final String TAG = "DetongFactory";
    private LPAPI lpapi;
    private DetongPrintTask printTask;
    private LPAPI.Callback callback;
    /**
     * Read each time an event fires, so a callback swapped in by setJcapiCallback applies to later
     * events; null suppresses notification.
     */
    private Callback jcapiCallback;

    public LPAPI getLpapi() {
        return lpapi;
    }

    @Override
    public PrintTask getPrintTask() {
        return printTask;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return null;
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return null;
    }

    public DetongFactory(Callback jcapiCallback) {
        this.jcapiCallback = jcapiCallback;
        init();
    }

    public void openPrinterBySPP(String address) {
        // The device is looked up by Bluetooth MAC address, and its name, not the address, is
        // passed to LPAPI.openPrinter; success is reported later through onStateChange.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        String detongAddr = device.getName();
        lpapi.openPrinter(detongAddr);
    }

    public void setJcapiCallback(Callback jcapiCallback) {
        this.jcapiCallback = jcapiCallback;
    }

    private void init() {
        /**
         * 实例化回调函数
         */
        callback = new LPAPI.Callback() {

            @Override
            public void onStateChange(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterState state) {
                switch (state) {
                    case Connected:
                    case Connected2: {
                        // DPI and address are read from the library after connecting; the address
                        // is what onConnectSuccess receives, with 0 as the second argument.
                        IDzPrinter.PrinterInfo printerInfo = lpapi.getPrinterInfo();
                        int deviceDPI = printerInfo.deviceDPI;
                        String deviceAddress = printerInfo.deviceAddress;
                        /**
                         * 为了适配打印页，dpi203*8   dpi300*12
                         */
                        //203DPI
                        if (JCPrinter.PRINTER_ACCURACY_203 == deviceDPI) {
                            printTask.setMultiple(8);
                        } else if (JCPrinter.PRINTER_ACCURACY_300 == deviceDPI) {//300DPI
                            printTask.setMultiple(12);
                        }

                        if (jcapiCallback != null) {
                            jcapiCallback.onConnectSuccess(deviceAddress, 0);
                        }

                        break;
                    }
                    case Disconnected:
                        // A nonzero DT_PRINTER_CLOSE_TYPE suppresses onDisConnect for one
                        // disconnect and is reset to 0, so the next disconnect is reported again.
                        if (Constant.DT_PRINTER_CLOSE_TYPE == 0) {
                            if (jcapiCallback != null) {
                                jcapiCallback.onDisConnect();
                            }
                        } else {
                            Constant.DT_PRINTER_CLOSE_TYPE = 0;
                        }
                        PrintLog.info(TAG, "keepConnectionInBackground", "detong断开连接");
                        // Every disconnect, reported or not, ends any print in progress as
                        // cancelled.
                        printTask.handleException(IDzPrinter.PrintFailReason.Cancelled);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPrintProgress(IDzPrinter.PrinterAddress arg0, Object arg1, IDzPrinter.PrintProgress printState, Object printData) {
                // Only Success and Failed are acted on; a failure hands the library's printData to
                // the task as the reason.
                switch (printState) {
                    case Success:
                        printTask.onPrintSuccess();
                        break;

                    case Failed: {
                        printTask.handleException(printData);
                        break;
                    }
                    default:
                        break;
                }
            }


            @Override
            public void onProgressInfo(IDzPrinter.ProgressInfo arg0, Object arg1) {

            }

            @Override
            public void onPrinterDiscovery(IDzPrinter.PrinterAddress arg0, IDzPrinter.PrinterInfo arg1) {
            }

        };

        try {
            // Prepares a Looper only when the calling thread has none, since calling
            // Looper.prepare twice on one thread throws.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally so the LPAPI instance and task are created even if Looper
            // preparation failed; the callback reads these fields when events arrive rather than
            // capturing them.
            lpapi = LPAPI.Factory.createInstance(callback);
            printTask = new DetongPrintTask(lpapi);
        }
    }



}
