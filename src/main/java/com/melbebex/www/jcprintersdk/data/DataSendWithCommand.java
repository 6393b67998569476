/*
 * Exchanges raw command bytes with a command-language printer over plain streams. One overload
 * only writes, the other writes and then collects a reply line ending in CR LF, and
 * getPrinterState sends the status query and reports only whether any reply came. Null streams and
 * I/O failures never throw; they produce an empty line or false.
 */
package com.melbebex.www.jcprintersdk.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 指令型打印机（TSC）的数据交换
 */
public class DataSendWithCommand {

    /**
     * 查询打印机状态（ESC ! ?），打印机以一个状态字节应答
     */
    private static final byte[] QUERY_STATUS = {0x1B, 0x21, 0x3F};

    /**
     * 没有应答时返回的空行
     */
    private static final byte[] EMPTY_LINE = {'\r', '\n'};

    /**
     * Upper bound on the polling rounds; each idle round sleeps 10 ms, so a silent printer gets
     * about 500 ms.
     */
    private static final int WAIT_COUNT = 50;

    /**
     * 发送一条指令，不等待应答
     */
    public static void repeatRequestAndTimeout(OutputStream outputStream, byte[] instruction) {
        if (outputStream == null) {
            return;
        }
        try {
            DataSend.writeData(outputStream, instruction);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送一条指令，读取以回车换行结束的一行应答
     *
     * @return 应答（含行尾），没有应答返回一个空行
     */
    public static byte[] repeatRequestAndTimeout(OutputStream outputStream, InputStream inputStream, byte[] instruction) {
        if (outputStream == null || inputStream == null) {
            // A clone is returned so that a caller changing the array cannot alter the shared
            // EMPTY_LINE.
            return EMPTY_LINE.clone();
        }
        try {
            DataSend.clearStream(inputStream, new byte[64]);
            DataSend.writeData(outputStream, instruction);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[64];
            // Rounds that read data count too, so a reply that arrives in many small pieces can
            // use up all rounds before CR LF arrives.
            for (int i = 0; i < WAIT_COUNT; i++) {
                if (inputStream.available() > 0) {
                    int len = inputStream.read(buffer);
                    if (len > 0) {
                        reply.write(buffer, 0, len);
                    }
                    byte[] data = reply.toByteArray();
                    // Only a reply whose last two bytes are CR LF is returned; anything read
                    // before the rounds run out is discarded in favour of the empty line.
                    if (data.length >= 2 && data[data.length - 2] == '\r' && data[data.length - 1] == '\n') {
                        return data;
                    }
                } else {
                    Thread.sleep(10);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread can still see the interruption.
            Thread.currentThread().interrupt();
        }
        return EMPTY_LINE.clone();
    }

    /**
     * 查询打印机状态
     *
     * @return 打印机有应答返回true
     */
    public static boolean getPrinterState(OutputStream outputStream, InputStream inputStream) {
        if (outputStream == null || inputStream == null) {
            return false;
        }
        try {
            DataSend.clearStream(inputStream, new byte[64]);
            DataSend.writeData(outputStream, QUERY_STATUS);
            // The status byte itself is left unread in the input stream; only its arrival is
            // reported.
            return DataSend.waitResponse(inputStream);
        } catch (IOException e) {
            return false;
        }
    }
}
