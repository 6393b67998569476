/*
 * Wraps Android Bluetooth LE scanning in one lazily created shared instance and forwards scan
 * results and failures to a single listener. init has to run before startScan, because startScan
 * scans with the adapter that init obtains from the system BluetoothManager. The enabled check
 * instead reads the default adapter. Only one scan callback is held at a time.
 */
package com.melbebex.www.jcprintersdk.search;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

public class BleConnMananger {
    static BleConnMananger bleConnMananger;
    private BluetoothAdapter bleAdapter;
    private ScanCallback scanCallback;
    Context context;
    ScanListener scanListener;

    public static BleConnMananger getBleConnMananger(Context context){

        // The instance is built on the first call only. The Context passed on later calls is
        // ignored, so the first caller's Context is kept.
        if (bleConnMananger == null){
            bleConnMananger = new BleConnMananger(context);
        }
        return bleConnMananger;
    }

    private BleConnMananger(Context context){
        this.context = context;
    }

    public void init() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Until this runs, bleAdapter is null. stopScan tolerates that, but startScan does not
        // check for it.
        bleAdapter = bluetoothManager.getAdapter();  // 此时获得adapter

    }

    public void startScan(String printerName) {  // 开始搜索
        if (!isBluetoothEnable()){
            return;
        }

        // Each call stops the previous scan and starts another with a new callback. scanListener is read on every event,
        // so a listener set later still gets results, and with no listener set the results are
        // dropped.
        stopScan();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {

                if (scanListener!=null){
                    scanListener.onScanResult(callbackType,result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                if (scanListener!=null){
                    scanListener.onScanFailed(errorCode);
                }
            }
        };
        bleAdapter.getBluetoothLeScanner().startScan(scanCallback);
    }

    public void stopScan() {  // 停止搜索
        // If Bluetooth is off or init never ran, the stop request is skipped.
        if (scanCallback != null && bleAdapter != null && isBluetoothEnable()) {
            bleAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        // Cleared even when no stop request was sent, so a following stopScan does nothing.
        scanCallback = null;
    }

    public boolean isBluetoothEnable() {
        // Queries the default adapter, not the bleAdapter field set by init.
        final BluetoothAdapter blAdapter = BluetoothAdapter.getDefaultAdapter();
        if (blAdapter.isEnabled()) {
            return true;
        } else {
            return false;
        }

    }

    /*扫描的接口监听*/
    public interface ScanListener {
        public void onScanResult(int callbackType, ScanResult result);
        public void onScanFailed(int errorCode);

    }



    /*对外提供对扫描到的消息进行监听的接口*/
    public void setScanListener(ScanListener scanListener) {
        // Passing null stops delivery of results without stopping the running scan.
        this.scanListener = scanListener;
    }
}
