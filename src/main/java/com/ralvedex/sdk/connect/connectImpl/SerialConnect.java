/*
 * Wraps a serial port as a DeviceConnect. connect() opens the port at the given baud rate, and
 * write() sends bytes in chunks of at most WRITEBYTEMAX. read() hands the blocking port read to a
 * ReadInput thread and polls that thread every 500 ms until mTimeOut passes. readDataToString()
 * calls read() repeatedly, joining the pieces into text until a marker appears or READTIMEOUT
 * elapses. The caller and the reader thread share mSerialport, which stays null until connect()
 * succeeds; while it is null, read() returns 0 and write() sends nothing.
 */
package com.ralvedex.sdk.connect.connectImpl;

import android.os.SystemClock;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.ralvedex.sdk.connect.IConnect.DeviceConnect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * 
 * @描述：<p>
 *            处理串口过程（先打开串口，然后设置相关的参数）。
 *            </p>
 */
public class SerialConnect implements DeviceConnect {
    /**
     * Null before connect() and after disconnect(); read(), write() and the reader thread each
     * test it before use.
     */
    public SerialPort mSerialport;
    private File device;
    private int baudrate;
    protected InputStream mInputStream = null;// 输入流
    private String mDecode_type = null;
    private final static long WriteTimeOut = 1000 * 90;// 90s for timeout
    /**
     * The reader thread sets this while it runs. If it is still true when read() is called and no
     * earlier reader is kept, no new reader starts, len stays 0 and read() returns 0.
     */
    private boolean ThreadFlg = false;
    /** Reader left running by a timed-out read(); the next read() waits on it. */
    private ReadInput mPendingRead = null;

    protected int mTimeAfterRead = 100;
    /**
     * Pause in ms that write(String) takes after sending its bytes.
     */
    protected int mTimeAfterWrite = 200;
    /**
     * How long read() polls the reader thread, in ms; the default 3000 allows about six 500 ms
     * polls.
     */
    protected int mTimeOut = 3000;
    /**
     * Overall limit in ms (90 s) for the loop in readDataToString().
     */
    public static final int READTIMEOUT = 1000 * 90;
    /**
     * Size of the reader thread's buffer, so one read() returns at most 4096 bytes.
     */
    public static final int READBYTEMAX = 1024 * 4;
    /**
     * Largest single write to the port's output stream; longer data is split into chunks of this
     * size.
     */
    public static final int WRITEBYTEMAX = 1024 * 4;

    /**
     * 
     * @param d 外设
     * @param br 波特率
     */
    public SerialConnect(File d, int br) {
        // Only stores the device file and baud rate; nothing is opened until connect().
        device = d;
        baudrate = br;
    }

    @Override
    public void DecodeType(String type) {
        mDecode_type = type;
    }

    @Override
    public void connect() throws IOException {
        // Open the serial port
        try {
            mSerialport = new SerialPort(device, baudrate, 0);
        } catch (IOException e) {
            // IOException and SecurityException from opening are both logged and rethrown as a
            // bare IOException, so callers see one failure type without the cause.
            e.printStackTrace();
            throw new IOException();
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new IOException();
        }

        if (mSerialport == null) {
            throw new IOException();
        }
    }

    @Override
    public void disconnect() throws IOException {
        try {
            // A second call finds the field null and does nothing.
            if (mSerialport != null) {
                mSerialport.close();
                mSerialport = null;
            }
        } catch (Exception e) {
            Log.i("Error", new String("com disconnect Io Error!"));
            throw new IOException();
        }

    }

    @Override
    public void readCleanBuffer() throws IOException {
    }

    @Override
    public int read(byte[] data) throws IOException, SocketTimeoutException, InterruptedException {

        int len = 0;
        // Reuses the reader that a timed-out call left behind if it is still running or already
        // holds data; otherwise creates a fresh thread that has not started yet.
        ReadInput mReadInput = (mPendingRead != null && (mPendingRead.isAlive() || mPendingRead.isread()))
                ? mPendingRead : new ReadInput();
        if (mSerialport != null && data != null) {
            // Cleared here; it is set again only if this call also times out.
            mPendingRead = null;
            byte[] temp = new byte[READBYTEMAX];
            // A kept reader has already started, so it is polled but not started again. A fresh
            // one starts only if no reader thread has ThreadFlg set.
            boolean fresh = mReadInput.getState() == Thread.State.NEW;
            if (!fresh || !ThreadFlg) {
                if (fresh) {
                    mReadInput.start();
                }

                // With mTimeOut 3000 the loop checks isread() about every 500 ms and gives up once
                // 3 s have passed, so the real wait can run over by up to one sleep.
                long timeOutAt = System.currentTimeMillis() + mTimeOut;
                while (true) {
                    if (mReadInput.isread()) {
                        break;
                    }
                    SystemClock.sleep(500); // 500ms

                    if (timeOutAt < System.currentTimeMillis())
                        break;
                }
                if (mReadInput.isread()) {
                    len = mReadInput.getlen();
                    temp = mReadInput.gettemp();
                } else {
                    // On timeout the reader is kept, so the next call waits on the same thread
                    // instead of starting another one.
                    mPendingRead = mReadInput;
                    return 0;
                }

            }
            // Also reached when no reader was started and len is still 0; interrupting a thread
            // that has finished or never started has no effect.
            mReadInput.interrupt();
            Log.d("Read len = ", len + "");
            // Copies only the first len bytes of the reader's 4096-byte buffer, so data must be at
            // least len long.
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    data[i] = temp[i];
                }
                return len;
            }
            return 0;
        }
        return 0;

    }

    @Override
    public int readDataToString(byte[] data, String str) throws IOException, SocketTimeoutException, InterruptedException {

        // Each pass reads into a zeroed 10 KB buffer, although read() fills at most 4096 bytes of
        // it.
        byte[] readBuffer = new byte[1024 * 10];// 10KB
        int dataLen = data.length; // 接收数据的长度
        int readLen = 0; // 每次读取数据的长度 返回值
        int length = 0; // 接收特定信息的总长度
        int result = 0; // 最终读取到的数据长度
        int m = 0; // 当前读到的位置
        int n = 0; // 接收data
        String tempStr = new String();
        StringBuffer temp = new StringBuffer();

        long timeOutAt = System.currentTimeMillis() + SerialConnect.READTIMEOUT;
        // A read() that returns 0 is retried at once, and read() itself has already waited up to
        // mTimeOut.
        while (System.currentTimeMillis() < timeOutAt) {
            Arrays.fill(readBuffer, (byte) 0);
            readLen = read(readBuffer);
            if (readLen > 0) {
                tempStr = new String(readBuffer).substring(0, readLen);
                // All text received so far is kept in temp, so a marker split across two reads is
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
        // Re-encodes the joined text with the platform default charset; the copy below takes the
        // first m + length bytes of it.
        byte[] temp1 = tempStr.getBytes();

        // Copies when the match ends within data.length. With "abcOK" and str "OK", m is 3 and
        // data needs at least 5 bytes; the call then returns 5. No match within 90 s gives m = -1
        // and a result of 0.
        if (m >= 0 && (m + length) <= dataLen) {
            for (n = 0; n < m + length; n++) {
                data[n] = temp1[n];
            }
            result = m + length;
        }
        return result;
    }

    @Override
    public void setTimeout(int timeout) throws IllegalArgumentException {
        // Zero is accepted; with mTimeOut 0, read() still sleeps 500 ms once before giving up.
        if (timeout < 0) {
            throw new IllegalArgumentException();
        }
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
        // write(String) sleeps this many ms after each send.
        mTimeAfterWrite = timeout;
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
            Thread.sleep(mTimeAfterWrite);
        } catch (Exception e) {
            Log.i("Error", new String("COM write Io Error!"));
            throw new IOException();
        }
    }

    // 写数据 encapsulation
    @Override
    public void write(byte[] data) throws IOException, SocketTimeoutException, InterruptedException {
        if (data != null && mSerialport != null) {
            long timeoutAt = System.currentTimeMillis();
            byte dataTemp[] = new byte[data.length];
            Arrays.fill(dataTemp, (byte) 0);
            System.arraycopy(data, 0, dataTemp, 0, data.length);
            int pakTemp = dataTemp.length; // packet length
            // Example: 10000 bytes gives circleTime 2 and left 1808, so two 4096-byte writes are
            // followed by one of 1808 bytes.
            int circleTime = pakTemp / WRITEBYTEMAX; // 4096
            int j = 0;
            int left = pakTemp % WRITEBYTEMAX;

            // Data of exactly 4096 bytes or fewer goes out in a single write.
            if (pakTemp > WRITEBYTEMAX) {
                byte[] pak = new byte[WRITEBYTEMAX];
                Arrays.fill(pak, (byte) 0);
                for (j = 0; j < circleTime; j++) {
                    System.arraycopy(dataTemp, 0 + j * WRITEBYTEMAX, pak, 0, WRITEBYTEMAX);
                    try {
                        mSerialport.getOutputStream().write(pak);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new IOException();
                    }
                }

                if (left != 0) // remaining bytes of data still to write
                {
                    byte[] pak1 = new byte[left];
                    Arrays.fill(pak1, (byte) 0);
                    for (int n = 0; n < left; n++) {
                        // After the loop j equals circleTime, so this index starts at the first
                        // byte after the last full chunk.
                        pak1[n] = dataTemp[j * WRITEBYTEMAX + n];
                    }
                    try {
                        mSerialport.getOutputStream().write(pak1);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new IOException();
                    }
                }
            } else {
                try {
                    mSerialport.getOutputStream().write(dataTemp);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new IOException();
                }
            }
        }
    }

    /**
     * 
     * @描述：读取串口线程
     */
    private class ReadInput extends Thread {
        private byte temp[] = new byte[READBYTEMAX];
        private volatile boolean isread = false;
        private volatile int len = 0;

        @Override
        public void run() {
            super.run();
            ThreadFlg = true;
            // keeps reading until some data has arrived, or the port fails or is closed
            while (len <= 0) {
                // Reads the shared field once per pass, so a disconnect() between the null check
                // and the read cannot leave a null here.
                SerialPort port = mSerialport;
                if (port == null) {
                    break;
                }
                try {
                    // A count of 0 or less keeps the loop going; only a positive count, an
                    // IOException or a cleared port ends it.
                    len = port.getInputStream().read(temp);
                    if (len > 0) {
                        Log.d("ReadInput len = ", len + "");
                    }

                } catch (IOException e) {
                    isread = false;
                    e.printStackTrace();
                    break;
                }
            }
            // Set last so that len and temp are complete before read() sees true.
            isread = len > 0;
            ThreadFlg = false;
        }

        public boolean isread() {
            return isread;
        }

        public int getlen() {
            return len;
        }

        /**
         * Returns the thread's own buffer, not a copy; read() copies out of it.
         */
        public byte[] gettemp() {
            return temp;
        }
    }
}
