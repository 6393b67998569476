/*
 * Opens and closes an RFCOMM Bluetooth connection to one printer by MAC address and exposes its
 * streams. The constructor resolves the device, createSocket closes any earlier link before
 * connecting, and hasSocket reports whether the socket and both streams are live. The device and
 * socket are static, so every instance shares them, while the streams belong to each instance.
 * closeSocket clears the socket and both streams.
 */
package com.melbebex.www.jcprintersdk.factory.connecttype;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;
import com.melbebex.www.jcprintersdk.log.PrintConnLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothDeviceAttributes extends AbstractDeviceAttributes {
    private static final String TAG = "BluetoothDeviceAttribut";
    /**
     * Static: building another instance replaces the device that every instance's later
     * createSocket call connects to.
     */
    private static BluetoothDevice mBluetoothDevice;
    private static BluetoothSocket mBluetoothSocket;
    private OutputStream mOutputStream;
    private InputStream mInputStream;


    public BluetoothDeviceAttributes(String mac) {
        PrintConnLog.info(TAG, "createSocket", "开始连接mac：" + " " + "  传入的mac：" + mac);
        // getRemoteDevice throws IllegalArgumentException for a malformed address; no connection
        // is made until createSocket.
        mBluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    private static UUID getUuid() {
        return UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    /**
     *
     * @return 是否连接成功
     */
    @Override
    public boolean createSocket() {
        long start = System.currentTimeMillis();
        // Clearing first means a failed attempt leaves both streams null, which the result check
        // at the end relies on.
        closeSocket();
        try {
            PrintConnLog.info(TAG, "createSocket", "开始连接mac：" + mBluetoothDevice.getName() + "   mac：" + mBluetoothDevice.getAddress() + "   线程Id："+Thread.currentThread().getId());
            PrintConnLog.info(TAG, "createSocket", "开始连接时间戳：" + start);
            // An insecure socket needs no authenticated pairing; connect() below blocks until the
            // link is up or throws.
            mBluetoothSocket = mBluetoothDevice.createInsecureRfcommSocketToServiceRecord(getUuid());
            Thread.sleep(200);
            mBluetoothSocket.connect();
            if (!mBluetoothSocket.isConnected()) {
                return false;
            }
            PrintConnLog.info(TAG, "createSocket", "连接成功耗时" + (System.currentTimeMillis() - start));
            mOutputStream = mBluetoothSocket.getOutputStream();
            mInputStream = mBluetoothSocket.getInputStream();

        } catch (Exception e) {
            try {
                PrintConnLog.info(TAG, "createSocket", "连接失败" + e.getMessage());
                mBluetoothSocket.close();
                mBluetoothSocket = null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Success is judged by the streams, not the socket, so any exception thrown before they
        // are assigned gives false.
        boolean isSuccess = mOutputStream != null && mInputStream != null;
        PrintConnLog.info(TAG, "createSocket", "连接成功总耗时：" + (System.currentTimeMillis() - start) + "   结果isSuccess：" + isSuccess);
        return isSuccess;
    }

    @Override
    public InputStream getInputStream() {
        return mInputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return mOutputStream;
    }


    @Override
    public boolean hasSocket() {
        return mBluetoothSocket != null && mBluetoothSocket.isConnected() && mOutputStream != null && mInputStream != null;
    }

    @Override
    public boolean isEnabled(Context context) {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    @Override
    public void closeSocket() {
        PrintConnLog.info(TAG, "closeSocket", "断开连接");
        try {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
            if (mInputStream != null) {
                mInputStream.close();
            }
            if (mBluetoothSocket != null) {
                mBluetoothSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally so a failing close still leaves the closed state, which hasSocket
            // reports as false.
            mOutputStream = null;
            mInputStream = null;
            mBluetoothSocket = null;
        }
    }

}
