/*
 * Opens a Bluetooth SPP link to a label printer through the barcode SDK, builds a BarPrinter that
 * uses BPLZ instructions, and exposes its edit, config, control and query interfaces.
 * openPrinterBySPP must succeed before getPrintTask, getPrintMode or setPrintModel are used,
 * because it fills in the connection, the printer and the print task, which are null until then.
 * Once connected, it listens for loss of this printer's link or for Bluetooth being switched off,
 * and reports either one through the callback's onDisConnect. The printer field is static, so
 * every instance shares the printer that was connected last.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.snbc.SNBCPrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.ralvedex.sdk.barcode.BarInstructionImpl.BarPrinter;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelConfig;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelEdit;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelQuery;
import com.ralvedex.sdk.barcode.enumeration.InstructionType;
import com.ralvedex.sdk.barcode.enumeration.PrintMethod;
import com.ralvedex.sdk.connect.connectImpl.BluetoothConnect;

import java.io.IOException;

public class SNBCFactory extends AbstractFactory {
    private static final String TAG = "DetongFactory";

    public static BarPrinter printer;
    public BluetoothConnect bluetoothConnect = null;
    public BarPrinter.BarPrinterBuilder builder = null;

    public ILabelEdit labelEdit;
    public ILabelConfig labelConfig;
    public ILabelControl iLabelControl;
    public ILabelQuery labelQuery;

    /**
     * Created in init only after a connection succeeds with a non-null callback; until then
     * getPrintTask returns null.
     */
    private SNBCPrintTask printTask;
    private Callback jcapiCallback;
    /**
     * Address of the connected device; disconnect broadcasts are matched against it
     * case-insensitively.
     */
    private String printerAddress;
    Context context;

    public SNBCFactory(Context context, Callback jcapiCallback) {
        this.jcapiCallback = jcapiCallback;
        this.context = context;
    }

    public BarPrinter getLpapi() {
        return printer;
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

    /**
     * Returns true only when the connection succeeds and a callback was supplied. A successful
     * link with a null callback still builds the printer and its interfaces, but it returns false,
     * creates no print task and registers no receiver.
     */
    public boolean openPrinterBySPP(String bleAddress) {
        boolean isSuccess = false;
        // An address that is not a valid Bluetooth address makes getRemoteDevice throw
        // IllegalArgumentException, which is not caught here because only IOException is handled.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleAddress);
        device.getName();
        bluetoothConnect = new BluetoothConnect(BluetoothAdapter.getDefaultAdapter(), bleAddress);
        bluetoothConnect.DecodeType("UTF-8");
        try {
            bluetoothConnect.connect();
            builder = new BarPrinter.BarPrinterBuilder();
            builder.buildDeviceConnenct(bluetoothConnect);
            builder.buildInstruction(InstructionType.BPLZ);
            printer = builder.getBarPrinter();
            labelEdit = printer.labelEdit();
            labelConfig = printer.labelConfig();
            labelQuery = printer.labelQuery();
            iLabelControl = printer.labelControl();
            bluetoothConnect.setTimeout(2000);
            if (jcapiCallback != null) {
                init();
                printerAddress = device.getAddress();
                // The receiver is registered after printerAddress is set, so the disconnect check
                // in the receiver compares against this device.
                registerBroadcast();
                jcapiCallback.onConnectSuccess(device.getAddress(), 0);
                isSuccess = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (jcapiCallback != null) {
                jcapiCallback.onDisConnect();
            }
        }
        return isSuccess;
    }

    /**
     * Any exception from disconnect is swallowed; the broadcast receiver stays registered until a
     * disconnect or adapter-off broadcast removes it.
     */
    public void close() {
        if (bluetoothConnect != null) {
            try {
                bluetoothConnect.disconnect();
            } catch (Exception e) {

            }
        }
    }

    private void registerBroadcast() {
        IntentFilter httpIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        httpIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        httpIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(this.btDiscoveryReceiver, httpIntentFilter);
    }

    private BroadcastReceiver btDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            String action = intent.getAction();
            // Discovery broadcasts are ignored; only loss of this printer's link or the adapter
            // turning off ends the session.
            if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                return;
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                return;
            } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                return;
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice disconnected = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Disconnects of other devices, and intents that carry no device, are ignored.
                if (disconnected == null || !disconnected.getAddress().equalsIgnoreCase(printerAddress)) {
                    return;
                }
                // The receiver unregisters itself before notifying, so later broadcasts do not
                // reach this handler again for the same session.
                receiverContext.unregisterReceiver(btDiscoveryReceiver);
                jcapiCallback.onDisConnect();
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // 10 is BluetoothAdapter.STATE_OFF
                if (state == 10) {
                    receiverContext.unregisterReceiver(btDiscoveryReceiver);
                    jcapiCallback.onDisConnect();
                }
            }
        }
    };

    /**
     * Maps model 2 to thermal-transfer mode "T" and any other value to direct-thermal mode "D",
     * then writes a single ^MT command. It first checks the current mode and returns true without
     * writing if the printer is already in the requested one; for example, model 2 while
     * getPrintMode() returns 1 skips the write. A model other than 1 or 2 writes "D" without any
     * check.
     */
    public boolean setPrintModel(int model) {
        String mode = "D";
        if (model == 2) {
            if (getPrintMode() == 1) {
                return true;
            }
            mode = "T";
        } else if (model == 1) {
            if (getPrintMode() == 0) {
                return true;
            }
        }
        try {
            bluetoothConnect.write(String.format("^XA^MT%s^XZ\r\n", mode));
            // Waits 200 ms after the write before reporting success; an interrupted sleep returns
            // false even though the command was already sent.
            Thread.sleep(200);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns 0 for direct thermal and 1 for any other reported method. It returns -1 when the
     * query throws, including when labelQuery is still null because no printer is open.
     */
    public int getPrintMode() {
        PrintMethod pm;
        try {
            pm = labelQuery.getPrintMethod();
            if (pm == PrintMethod.DirectThermal) {
                return 0;
            } else {
                return 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Prepares a Looper on the calling thread if it has none; the finally block ensures the print
     * task is still created even if preparing fails.
     */
    private void init() {
        try {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            printTask = new SNBCPrintTask(printer, bluetoothConnect);
        }
    }
}
