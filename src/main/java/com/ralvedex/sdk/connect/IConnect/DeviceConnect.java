package com.ralvedex.sdk.connect.IConnect;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * One link to a barcode printer (Bluetooth, serial port or USB). The command sets write their
 * instructions through it and read the printer's replies from it.
 */
public interface DeviceConnect {

    /**
     * 设置字符串写入时使用的编码
     */
    void DecodeType(String type);

    void connect() throws IOException;

    void disconnect() throws IOException;

    /**
     * 清除接收缓冲区中尚未读取的数据
     */
    void readCleanBuffer() throws IOException;

    /**
     * @return 读到的字节数，超时为0
     */
    int read(byte[] data) throws IOException, SocketTimeoutException, InterruptedException;

    /**
     * Reads until str has been received and copies everything up to and including it into data.
     *
     * @return 复制的字节数，未收到为0
     */
    int readDataToString(byte[] data, String str) throws IOException, SocketTimeoutException, InterruptedException;

    void setTimeout(int timeout) throws IllegalArgumentException;

    void setWaitTimeAfterRead(int timeout) throws IllegalArgumentException;

    void setWaitTimeAfterWrite(int timeout) throws IllegalArgumentException;

    void write(String data) throws IOException, SocketTimeoutException, InterruptedException;

    void write(byte[] data) throws IOException, SocketTimeoutException, InterruptedException;
}
