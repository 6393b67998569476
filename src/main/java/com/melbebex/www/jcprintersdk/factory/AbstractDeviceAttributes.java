package com.melbebex.www.jcprintersdk.factory;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 连接方式抽象类
 * <p>
 * One connection to a printer (Bluetooth SPP or Wi-Fi socket). JCPrinter and the heartbeat only
 * see this class: they open it with createSocket, talk through its two streams and close it with
 * closeSocket.
 */
public abstract class AbstractDeviceAttributes {

    /**
     * @return 是否连接成功
     */
    public abstract boolean createSocket();

    /**
     * @return 输入流，未连接时为null
     */
    public abstract InputStream getInputStream();

    /**
     * @return 输出流，未连接时为null
     */
    public abstract OutputStream getOutputStream();

    /**
     * @return 连接是否存在且两个流都可用
     */
    public abstract boolean hasSocket();

    /**
     * @return 连接所用的通信方式(蓝牙/WiFi)是否已打开
     */
    public abstract boolean isEnabled(Context context);

    /**
     * 断开连接
     */
    public abstract void closeSocket();
}
