/*
 * Opens a TCP socket to the printer's address on port 9100 and exposes the socket's two streams.
 * closeSocket releases the streams and clears the fields, so hasSocket and the stream getters
 * reflect whichever of createSocket or closeSocket ran last. A connection attempt blocks the
 * calling thread for up to the 5-second connect timeout.
 */
package com.melbebex.www.jcprintersdk.factory.connecttype;

import android.content.Context;

import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;
import com.melbebex.www.jcprintersdk.log.PrintConnLog;
import com.melbebex.www.jcprintersdk.util.WifiSupport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Wi-Fi connection to a printer: a TCP socket to the printer's IP address. Like
 * BluetoothDeviceAttributes, success means both streams were obtained.
 */
public class WiFiDeviceAttributes extends AbstractDeviceAttributes {
    private static final String TAG = "WiFiDeviceAttributes";
    /**
     * 打印机WiFi通信端口
     */
    public static final int PORT = 9100;
    /**
     * 连接超时时间(毫秒)
     */
    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * A host name or IP literal, resolved when createSocket builds the InetSocketAddress.
     */
    private final String mAddress;
    private Socket mSocket;
    private OutputStream mOutputStream;
    private InputStream mInputStream;

    public WiFiDeviceAttributes(String address) {
        mAddress = address;
    }

    public Socket getSocket() {
        return mSocket;
    }

    /**
     * @return 是否连接成功
     */
    @Override
    public boolean createSocket() {
        long start = System.currentTimeMillis();
        PrintConnLog.info(TAG, "createSocket", "开始连接地址：" + mAddress + ":" + PORT);
        try {
            mSocket = new Socket();
            // Blocks until the socket opens or CONNECT_TIMEOUT expires, in which case a
            // SocketTimeoutException is thrown.
            mSocket.connect(new InetSocketAddress(mAddress, PORT), CONNECT_TIMEOUT);
            mOutputStream = mSocket.getOutputStream();
            mInputStream = mSocket.getInputStream();
        } catch (Exception e) {
            PrintConnLog.info(TAG, "createSocket", "连接失败" + e.getMessage());
            // Any exception, including an unresolvable address, goes through closeSocket, which
            // leaves both stream fields null and so makes the result false.
            closeSocket();
        }
        boolean isSuccess = mOutputStream != null && mInputStream != null;
        PrintConnLog.info(TAG, "createSocket", "连接总耗时：" + (System.currentTimeMillis() - start) + "   结果isSuccess：" + isSuccess);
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
        // isConnected stays true after a socket has been closed, so isClosed must be checked as
        // well.
        return mSocket != null && mSocket.isConnected() && !mSocket.isClosed() && mOutputStream != null && mInputStream != null;
    }

    @Override
    public boolean isEnabled(Context context) {
        return WifiSupport.isOpenWifi(context);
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
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The fields are cleared even if a close throws, so hasSocket() is false afterwards.
            mOutputStream = null;
            mInputStream = null;
            mSocket = null;
        }
    }
}
