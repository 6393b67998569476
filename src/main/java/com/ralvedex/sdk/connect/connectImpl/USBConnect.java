/*
 * Connects to a USB device through Android's UsbManager and exposes it as a DeviceConnect. A
 * constructor picks a device from the attached list. connect() asks for permission through a
 * broadcast that mUsbReceiver handles, waits for the answer and opens the device. After that,
 * read() and write() move data by bulk transfers on interface 0, writing to endpoint 0 and by
 * default reading from endpoint 1. readDataToString() joins reads into text until a marker appears
 * or READTIMEOUT passes. The receiver and connect() share device and mPermissionRequestPending,
 * and write() sends nothing while des_dev or connection is null.
 */
package com.ralvedex.sdk.connect.connectImpl;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import com.ralvedex.sdk.connect.IConnect.DeviceConnect;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * @描述 :<p>
 * 处理USB过程（先打开USB，然后设置相关的参数）。
 * </p>
 */
public class USBConnect implements DeviceConnect {
    /**
     * Action of the permission broadcast; mUsbReceiver checks incoming intents against it.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private PendingIntent mPermissionIntent;
    /**
     * Set true when a permission request is sent and cleared by mUsbReceiver on any answer;
     * volatile so the wait loop in connect() sees the receiver's write.
     */
    private volatile boolean mPermissionRequestPending;
    public UsbManager mUsbManager;
    public UsbAccessory mAccessory; // USB配件
    private Context mActivity = null;

    private String mDecode_type = null;

    public static final int READTIMEOUT = 1000 * 90;
    protected int mTimeOut = 3000;
    protected int mTimeAfterRead = 100;
    protected int mTimeAfterWrite = 200;

    public static final int POS_SUCCESS = 1000;
    public static final int ERR_PROCESSING = 1001;
    /**
     * Largest single bulk transfer in write(); longer data is split into chunks of this size.
     */
    private static final int WRITEBYTEMAX = 1024 * 4;

    /**
     * Candidate chosen by a constructor or by connect(); the receiver replaces it with the device
     * named in a granted permission.
     */
    private UsbDevice device = null;
    /**
     * Device that permission was requested for and that connect() opens. It stays set after the
     * first connect(), so later calls skip the request.
     */
    private UsbDevice des_dev = null;
    private UsbDeviceConnection connection = null;
    /**
     * True until the first permission request is sent, so each instance sends at most one request.
     */
    private boolean request_flag = true;

    /**
     * Stops at the first device whose vendor id equals either constant. If none matches, device
     * ends as the last one listed, which connect() then rejects; an empty list leaves it null.
     */
    public USBConnect(Context w) {
        mActivity = w;
        mUsbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceMap = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceMap.values().iterator();
        while (deviceIterator.hasNext()) {
            device = deviceIterator.next();
            if (device.getVendorId() == 0x154f || device.getVendorId() == 0x03f0) {
                break;
            } else {
                continue;
            }
        }
    }

    /**
     * Same walk, matching both vendor and product id; with no match, device is the last one
     * listed. connect() still accepts only null or the two vendor ids it checks.
     */
    public USBConnect(Context w, int VID, int PID) {
        mActivity = w;
        mUsbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceMap = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceMap.values().iterator();
        while (deviceIterator.hasNext()) {
            device = deviceIterator.next();
            if (device.getVendorId() == VID && device.getProductId() == PID) {
                break;
            } else {
                continue;
            }
        }

    }

    @Override
    public void connect() throws IOException {
        // Continues only when no device was chosen or the device has one of the two vendor ids;
        // any other device ends the call here.
        if (device == null || device.getVendorId() == 0x154f || device.getVendorId() == 0x03f0) {
            ;
        } else {
            Log.i("Error", new String("no usb device found"));
            throw new IOException();
        }
        // Scans again only before the first permission request; with nothing attached, device
        // stays null and the call throws.
        if (device == null && request_flag && des_dev == null) {
            mUsbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceMap = mUsbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceMap.values().iterator();

            while (deviceIterator.hasNext()) {
                device = deviceIterator.next();
                if (device.getVendorId() == 0x154f || device.getVendorId() == 0x03f0) {
                    break;
                } else {
                    continue;
                }
            }
            if (device == null) {
                Log.i("Error", new String("no usb device found"));
                throw new IOException();
            }
        }

        // The receiver is registered on every call; the failure paths below and disconnect()
        // unregister it.
        mPermissionIntent = PendingIntent.getBroadcast(mActivity, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter permissionFilter = new IntentFilter(ACTION_USB_PERMISSION);
        mActivity.registerReceiver(mUsbReceiver, permissionFilter);
        // openDevice waits for the answer to the permission request, for at most READTIMEOUT. A
        // refusal leaves openDevice returning null.
        if (request_flag && device != null) {
            des_dev = device;
            mPermissionRequestPending = true;
            mUsbManager.requestPermission(des_dev, mPermissionIntent);
            request_flag = false;
        }

        // des_dev can be null here only when no request was ever made and device is null.
        if (des_dev == null) {
            Log.i("Error", new String("usbdevice is null"));
            mActivity.unregisterReceiver(mUsbReceiver);
            throw new IOException();
        }
        long permissionTimeOutAt = System.currentTimeMillis() + READTIMEOUT;
        // Ends when the receiver clears the pending flag, the manager reports permission, or 90 s
        // pass. On a later connect() the flag is already false, so there is no wait.
        while (mPermissionRequestPending && !mUsbManager.hasPermission(des_dev)
                && System.currentTimeMillis() < permissionTimeOutAt) {
            SystemClock.sleep(100);
        }
        connection = mUsbManager.openDevice(des_dev);

        if (connection == null) {
            Log.i("Error", new String("usb connection is null"));
            mActivity.unregisterReceiver(mUsbReceiver);
            throw new IOException();
        }
    }

    @Override
    public void readCleanBuffer() throws IOException {

    }

    /**
     * Registered by connect(). For the permission action it records the granted device and always
     * clears the pending flag.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {

                synchronized (this) {

                    // A refusal leaves device unchanged, and connect() still tries to open
                    // des_dev.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    }
                    mPermissionRequestPending = false;
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                UsbAccessory accessory = (UsbAccessory) intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                if (accessory != null) {
                    accessory.equals(mAccessory);
                }
            }
        }
    };

    @Override
    public void DecodeType(String type) {
        mDecode_type = type;
    }

    @Override
    public int read(byte[] data) throws IOException, SocketTimeoutException, InterruptedException {
        // Uses endpoint 1 of interface 0.
        return read(data, 1);
    }

    public int read(byte[] data, int ep) throws IOException, SocketTimeoutException, InterruptedException {
        int len = 0;
        // Returns 0 for null data, before any permission request, or when there is no connection
        // and ep is 1 or 2.
        if (data == null || des_dev == null || (connection == null && ep > 0 && ep < 3)) {
            return len;
        }
        UsbInterface usbInterface = des_dev.getInterface(0);
        UsbEndpoint usbEndpoint = usbInterface.getEndpoint(ep);
        // Passing true lets the interface be claimed even if a kernel driver holds it.
        connection.claimInterface(usbInterface, true);

        // Reads into a scratch array of data's length, so one call returns at most data.length
        // bytes.
        byte[] temp = new byte[data.length];

        if (ep == 1) {
            // bulkTransfer returns the byte count, or a negative value on failure or after
            // mTimeOut ms; both a negative value and 0 make this method return 0.
            len = connection.bulkTransfer(usbEndpoint, temp, data.length, mTimeOut);
        } else {
            // reads twice and keeps only the second result
            connection.bulkTransfer(usbEndpoint, temp, data.length, mTimeOut);
            len = connection.bulkTransfer(usbEndpoint, temp, data.length, mTimeOut);
        }

        if (len > 0) {
            System.arraycopy(temp, 0, data, 0, len);
            return len;
        } else {
            Log.i("read", new String("read fail"));
        }
        return 0;
    }

    @Override
    public int readDataToString(byte[] data, String str) throws IOException, SocketTimeoutException, InterruptedException {

        // Each pass asks read() for up to 10 KB from endpoint 1.
        byte[] readBuffer = new byte[1024 * 10];// 10KB
        int dataLen = data.length; // 接收数据的长度
        int readLen = 0; // 每次读取数据的长度 返回值
        int length = 0; // 接收特定信息的总长度
        int result = 0; // 最终读取到的数据长度
        int m = 0; // 当前读到的位置
        int n = 0; // 接收data
        String tempStr = new String();
        StringBuffer temp = new StringBuffer();

        long timeOutAt = System.currentTimeMillis() + USBConnect.READTIMEOUT;
        while (System.currentTimeMillis() < timeOutAt) {
            Arrays.fill(readBuffer, (byte) 0);
            readLen = read(readBuffer);
            if (readLen > 0) {
                tempStr = new String(readBuffer).substring(0, readLen);
                // All text received so far is kept, so a marker split across two transfers is
                // still found.
                temp.append(tempStr);
                tempStr = temp.toString();

                if (tempStr.indexOf(str) >= 0) {
                    break;
                } else {
                    SystemClock.sleep(200); // 200ms
                }
            }
        }

        length = str.length();
        m = tempStr.indexOf(str);
        Arrays.fill(readBuffer, (byte) 0);
        byte[] temp1 = tempStr.getBytes();

        // Same copy rule as the serial class: the match must end within data.length, otherwise
        // the result is 0.
        if (m >= 0 && (m + length) <= dataLen) {
            for (n = 0; n < m + length; n++) {
                data[n] = temp1[n];
            }
            result = m + length;
        }
        return result;
    }

    /**
     * Gives two lowercase hex digits per byte, e.g. {0x0A, 0xFF} gives "0aff"; null or empty input
     * gives null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking turns a negative byte such as -1 into 255 before formatting.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    @Override
    public void write(byte[] data) throws IOException, SocketTimeoutException, InterruptedException {

        Log.d("write", String.valueOf(bytesToHexString(data)));
        if (des_dev == null || connection == null || data == null) {
            return;
        }
        UsbInterface usbInterface = des_dev.getInterface(0);
        // Writes always go to endpoint 0 of interface 0.
        UsbEndpoint usbEp = usbInterface.getEndpoint(0);
        connection.claimInterface(usbInterface, true);

        byte[] dataTemp = new byte[data.length];

        Arrays.fill(dataTemp, (byte) 0);
        System.arraycopy(data, 0, dataTemp, 0, data.length);
        int pakTemp = dataTemp.length; // packet length
        // Example: 10000 bytes gives two full 4096-byte transfers followed by one of 1808 bytes.
        int circleTime = pakTemp / WRITEBYTEMAX; // 1024 * 4
        int k = 0;
        int left = pakTemp % WRITEBYTEMAX;
        // Data of exactly 4096 bytes or fewer goes out in one transfer; a negative result throws.
        if (pakTemp > WRITEBYTEMAX) {
            byte[] pak = new byte[WRITEBYTEMAX];
            Arrays.fill(pak, (byte) 0);
            for (k = 0; k < circleTime; k++) {
                System.arraycopy(dataTemp, 0 + k * WRITEBYTEMAX, pak, 0, WRITEBYTEMAX);

                if (connection.bulkTransfer(usbEp, pak, WRITEBYTEMAX, mTimeOut) < 0) {
                    throw new IOException();
                }

            }
            if (left != 0) {
                // The tail reuses pak, and only its first left bytes are sent, so stale bytes
                // after them never leave.
                for (int n = 0; n < left; n++) {
                    pak[n] = dataTemp[k * WRITEBYTEMAX + n];
                }
                if (connection.bulkTransfer(usbEp, pak, left, mTimeOut) < 0) {
                    throw new IOException();
                }
            }

        } else {
            if (connection.bulkTransfer(usbEp, dataTemp, data.length, this.mTimeOut) < 0) {
                throw new IOException();
            }

        }

    }

    @Override
    public void write(String data) throws IOException, SocketTimeoutException, InterruptedException {
        // An unset or empty encoding falls back to GBK, and the fallback is stored for later
        // calls.
        if (mDecode_type == null || mDecode_type.length() == 0) {
            mDecode_type = "GBK";
        }

        try {
            write(data.getBytes(mDecode_type));
        } catch (Exception e) {
            Log.i("Error", new String("USB write Io Error!"));
            throw new IOException();
        }
        // Sleeps one ms per five characters, at least 1 ms; a 23-character string sleeps 4 ms.
        int time = data.length() / 5;
        time = time != 0 ? time : 1;
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            // An interrupt during the pause is restored on the thread rather than thrown.
            Thread.currentThread().interrupt();
        }
        Log.i("write", data);
    }

    @Override
    public void disconnect() throws IOException {

        try {
            // Unregisters only when a connection exists; a connect() that registered the receiver
            // and then threw has already unregistered it.
            if (connection != null) {
                connection.close();
                connection = null;
                mActivity.unregisterReceiver(mUsbReceiver);
            }
        } catch (Exception e) {
            Log.i("Error", new String("usb disconnect Io Error!"));
            throw new IOException();
        }
    }

    @Override
    public void setTimeout(int timeout) throws IllegalArgumentException {
        if (timeout < 0) {
            throw new IllegalArgumentException();
        }
        // Used as the bulkTransfer timeout for both reads and writes.
        mTimeOut = timeout;
    }

    @Override
    public void setWaitTimeAfterRead(int timeout) throws IllegalArgumentException {
        if (timeout < 0) {
            throw new IllegalArgumentException();
        }
        mTimeAfterRead = timeout;
    }

    @Override
    public void setWaitTimeAfterWrite(int timeout) throws IllegalArgumentException {
        if (timeout < 0) {
            throw new IllegalArgumentException();
        }
        mTimeAfterWrite = timeout;
    }

}
