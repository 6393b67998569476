package com.melbebex.www.jcprintersdk.search;

import com.melbebex.www.jcprintersdk.bean.PrinterDevice;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 局域网打印机搜索
 * <p>
 * Broadcasts a search datagram on the local network about once a second until the given time has
 * passed or setStop is called. Every Wi-Fi printer that hears it answers with its device name
 * (the Bluetooth name) as text; each new name is added to the caller's list together with the
 * address the answer came from. The list is filled while the caller reads it, so additions are
 * made under the list's lock.
 */
public class SendUdpRunnable implements Runnable {
    private static final String TAG = "SendUdpRunnable";
    /**
     * 搜索端口
     */
    public static final int SEARCH_PORT = 3000;
    /**
     * 搜索请求内容
     */
    public static final String SEARCH_REQUEST = "JC_PRINTER_SEARCH";
    private static final int RECEIVE_TIMEOUT = 1000;

    private final long mSearchTime;
    private final List<PrinterDevice> mPrintDevices;
    private volatile boolean isStop = false;

    /**
     * @param searchTime   搜索时长(毫秒)
     * @param printDevices 搜索到的设备加入此列表
     */
    public SendUdpRunnable(long searchTime, List<PrinterDevice> printDevices) {
        mSearchTime = searchTime;
        mPrintDevices = printDevices;
    }

    /**
     * 停止搜索
     */
    public void setStop() {
        isStop = true;
    }

    @Override
    public void run() {
        long endTime = System.currentTimeMillis() + mSearchTime;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setSoTimeout(RECEIVE_TIMEOUT);
            byte[] request = SEARCH_REQUEST.getBytes(StandardCharsets.UTF_8);
            byte[] buffer = new byte[256];
            while (!isStop && System.currentTimeMillis() < endTime) {
                socket.send(new DatagramPacket(request, request.length,
                        InetAddress.getByName("255.255.255.255"), SEARCH_PORT));
                long roundEnd = Math.min(endTime, System.currentTimeMillis() + RECEIVE_TIMEOUT);
                while (!isStop && System.currentTimeMillis() < roundEnd) {
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(reply);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    String name = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8).trim();
                    if (!name.isEmpty()) {
                        addDevice(name, reply.getAddress().getHostAddress());
                    }
                }
            }
        } catch (IOException e) {
            LogFileUtils.w(TAG, "search failed " + e.getMessage());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private void addDevice(String name, String address) {
        synchronized (mPrintDevices) {
            for (PrinterDevice device : mPrintDevices) {
                if (device.getDeviceName().equals(name) && device.getDeviceAddress().equals(address)) {
                    return;
                }
            }
            mPrintDevices.add(new PrinterDevice(name, address));
        }
    }
}
