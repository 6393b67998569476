/*
 * Carries printer traffic over a Bluetooth RFCOMM socket using the serial port profile. connect()
 * opens the socket to the given address and keeps its two streams, read and write methods use
 * those streams, and disconnect() closes the socket and clears all three references. read() polls
 * available() until data arrives or its timeout passes, readDataToString() repeats read() until a
 * terminator string appears, and string writes are encoded with a settable charset that falls back
 * to GBK.
 */
package com.ralvedex.sdk.connect.connectImpl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.util.Log;

import com.ralvedex.sdk.connect.IConnect.DeviceConnect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 *
 * @描述：<p>
 *            处理蓝牙连接过程（SPP串口协议，先连接，然后读写数据）。
 *            </p>
 */
public class BluetoothConnect implements DeviceConnect {
    /**
     * Standard Bluetooth Serial Port Profile UUID, used for the RFCOMM socket.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * 90 s, the overall limit of readDataToString; each read() inside it still waits at most
     * mTimeOut.
     */
    public static final int READTIMEOUT = 1000 * 90;
    /**
     * 4096 bytes, the largest piece passed to the output stream in one call.
     */
    public static final int WRITEBYTEMAX = 1024 * 4;

    private final BluetoothAdapter mAdapter;
    private final String mAddress;
    /**
     * The socket and both streams are set together by connect() and cleared together by
     * disconnect(); reading tests only mInputStream and writing only mOutputStream.
     */
    private BluetoothSocket mSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    /**
     * Charset name for write(String); null or empty means GBK, which write(String) then stores
     * here.
     */
    private String mDecode_type = null;

    /**
     * Milliseconds slept after each read() that found data, so every chunk in readDataToString's
     * loop costs at least this long.
     */
    protected int mTimeAfterRead = 100;
    protected int mTimeAfterWrite = 200;
    /**
     * Milliseconds read() waits for a first byte before returning 0.
     */
    protected int mTimeOut = 3000;

    /**
     * @param adapter 蓝牙适配器
     * @param address 打印机蓝牙地址
     */
    public BluetoothConnect(BluetoothAdapter adapter, String address) {
        mAdapter = adapter;
        mAddress = address;
    }

    @Override
    public void DecodeType(String type) {
        mDecode_type = type;
    }

    @Override
    public void connect() throws IOException {
        if (mAdapter == null || mAddress == null) {
            // A missing adapter or address fails before any socket is created.
            throw new IOException();
        }
        try {
            BluetoothDevice device = mAdapter.getRemoteDevice(mAddress);
            // Finds the channel through an SDP lookup of the SPP UUID; the insecure variant does
            // not require an authenticated link key.
            mSocket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            mSocket.connect();
            mInputStream = mSocket.getInputStream();
            mOutputStream = mSocket.getOutputStream();
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            Log.i("Error", "bluetooth connect Io Error!");
            // A half-opened socket is closed and the fields cleared before rethrowing, so a failed
            // connect leaves the object as if never connected; if closing fails, disconnect's own
            // IOException is thrown instead.
            disconnect();
            throw new IOException(e);
        }
    }

    @Override
    public void disconnect() throws IOException {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (Exception e) {
            Log.i("Error", "bluetooth disconnect Io Error!");
            throw new IOException();
        } finally {
            // Cleared so a second disconnect() does nothing, and read() and write() then return
            // without touching the socket.
            mSocket = null;
            mInputStream = null;
            mOutputStream = null;
        }
    }

    @Override
    public void readCleanBuffer() throws IOException {
        if (mInputStream == null) {
            return;
        }
        byte[] skip = new byte[1024];
        // Drains only what has already arrived; bytes still in flight once available() reaches 0
        // are left for the next read.
        while (mInputStream.available() > 0) {
            // Asks for no more than available() reports, so the call does not block; a
            // non-positive result ends the loop.
            if (mInputStream.read(skip, 0, Math.min(skip.length, mInputStream.available())) <= 0) {
                break;
            }
        }
    }

    /**
     * Waits up to the timeout (3000 ms by default) for data, then reads what has arrived, at most
     * data.length bytes.
     */
    @Override
    public int read(byte[] data) throws IOException {
        if (mInputStream == null || data == null) {
            return 0;
        }
        // With the default 3000 ms and a 10 ms poll, about 300 checks pass before 0 is returned.
        long timeOutAt = System.currentTimeMillis() + mTimeOut;
        while (mInputStream.available() <= 0) {
            if (timeOutAt < System.currentTimeMillis()) {
                return 0;
            }
            SystemClock.sleep(10);
        }
        // Takes at most what available() reports, so a reply larger than data, or one arriving in
        // pieces, needs further calls.
        int len = mInputStream.read(data, 0, Math.min(data.length, mInputStream.available()));
        SystemClock.sleep(mTimeAfterRead);
        // Math.max keeps an end-of-stream -1 from reaching the caller as a negative count.
        return Math.max(len, 0);
    }

    /**
     * Reads until str has been received, for at most 90 s, and copies everything up to and
     * including it into data when it fits.
     */
    @Override
    public int readDataToString(byte[] data, String str) throws IOException {
        // 10 KB per chunk whatever data's size; data.length is checked only once the terminator
        // has been found.
        byte[] readBuffer = new byte[1024 * 10];
        StringBuilder received = new StringBuilder();
        long timeOutAt = System.currentTimeMillis() + READTIMEOUT;
        while (System.currentTimeMillis() < timeOutAt) {
            Arrays.fill(readBuffer, (byte) 0);
            int readLen = read(readBuffer);
            if (readLen > 0) {
                // Chunks are decoded with the platform default charset and joined, so a terminator
                // split across two reads is still found.
                received.append(new String(readBuffer, 0, readLen));
                if (received.indexOf(str) >= 0) {
                    break;
                }
            } else if (mInputStream == null) {
                // A null stream means disconnect() ran, so the loop stops instead of spinning
                // until the 90 s limit; a 0 from a live connection just tries again.
                break;
            }
        }
        // Everything after the first terminator is dropped: "0x0001\r\nOK" with str "\r\n" gives m
        // = 6 and copies the 8 bytes "0x0001\r\n".
        int m = received.indexOf(str);
        if (m < 0) {
            return 0;
        }
        // Re-encoded with the default charset, so the returned count is in bytes of that encoding,
        // not characters.
        byte[] bytes = received.substring(0, m + str.length()).getBytes();
        if (bytes.length > data.length) {
            // A reply longer than data is reported as 0, the same as no reply at all.
            return 0;
        }
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        return bytes.length;
    }

    @Override
    public void setTimeout(int timeout) throws IllegalArgumentException {
        // Zero is accepted; only negative values are rejected.
        if (timeout < 0) {
            throw new IllegalArgumentException();
        }
        // With 0, read() returns 0 after about one 10 ms poll when nothing is waiting.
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

    @Override
    public void write(String data) throws IOException {
        if (mDecode_type == null || mDecode_type.length() == 0) {
            // The default is stored, so later string writes keep using GBK until DecodeType
            // changes it.
            mDecode_type = "GBK";
        }
        // getBytes throws UnsupportedEncodingException, an IOException, for an unknown charset
        // name.
        write(data.getBytes(mDecode_type));
        // Each string write then pauses mTimeAfterWrite ms, 200 by default.
        SystemClock.sleep(mTimeAfterWrite);
    }

    /**
     * Writes in pieces of at most 4096 bytes.
     */
    @Override
    public void write(byte[] data) throws IOException {
        if (data == null) {
            // A null array is ignored, while a missing connection throws.
            return;
        }
        if (mOutputStream == null) {
            throw new IOException("not connected");
        }
        // 10000 bytes go out as pieces of 4096, 4096 and 1808.
        for (int offset = 0; offset < data.length; offset += WRITEBYTEMAX) {
            mOutputStream.write(data, offset, Math.min(WRITEBYTEMAX, data.length - offset));
        }
        // Pushes any buffered bytes to the socket before returning.
        mOutputStream.flush();
    }
}
