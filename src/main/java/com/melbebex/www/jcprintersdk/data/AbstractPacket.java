package com.melbebex.www.jcprintersdk.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 通信数据包
 * <p>
 * A packet knows its bytes on the wire, can be read back from bytes or a stream, and can tell
 * whether another packet is the reply it waits for.
 */
public abstract class AbstractPacket {

    /**
     * @return 数据包的字节
     */
    public abstract byte[] toBytes();

    /**
     * @return 要发送的字节
     */
    public abstract byte[] write();

    /**
     * 写入输出流
     */
    public abstract void write(OutputStream outputStream) throws IOException;

    /**
     * 从字节数组中读出数据包
     *
     * @return 读到的位置
     */
    public abstract int read(byte[] byteBuffer);

    /**
     * 从输入流中读出数据包
     *
     * @return 读取的字节数
     */
    public abstract int read(InputStream is) throws IOException;

    /**
     * @return 是否需要等待应答
     */
    public abstract boolean hasResponse();

    /**
     * @return other是否为本数据包的应答
     */
    public abstract boolean isResponse(AbstractPacket other);
}
