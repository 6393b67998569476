/*
 * Stand-in for android_serialport_api.SerialPort, a vendor library (with native code) that can't
 * be had. Only the members the code calls exist. It finds no serial printer: opening a port always
 * fails.
 */
package android_serialport_api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * @throws IOException always: no serial port library, so no port can be opened
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        throw new IOException("no serial port " + device);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
    }
}
