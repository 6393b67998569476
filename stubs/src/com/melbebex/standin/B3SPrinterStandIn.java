/*
 * Stand-in for the B3S label printer, a device: it plays the printer's side of the Bluetooth link
 * in runs and tests.
 *
 * It answers the frames that the printer SDK (com.melbebex.www.jcprintersdk) sends on its B3S path,
 * in the form the SDK's own code writes and reads them: 0x55 0x55, command, length, data, the XOR
 * of command, length and data, 0xAA 0xAA. It keeps what it was sent: for each printed page, the
 * rows of dots (see Page), so a run can check what was printed.
 *
 * Frames answered (request -> reply):
 *   C1 connect (also the B3S heartbeat, sent with a leading 0x03) -> C2 01 (CONNECTED)
 *   40 query n -> 0x40+n with the value: 1 density, 3 label type, 6 language, 7 auto shut-down,
 *      8 printer type (2 bytes, 256 = B3S), 9 software version (major, minor), 10 power level,
 *      11 serial number (5 bytes), 12 hardware version, 13 Bluetooth address (6 bytes),
 *      14 print mode, 15 area (2 bytes); other n -> 00 (not supported)
 *   DC 03 printer information -> DE (versions, head width, accuracy, alignment, RFID flags)
 *   21 density / 23 label type / 26 language / 27 auto shut-down / 28 reset / 8E calibration
 *      -> 31 / 33 / 36 / 37 / 38 / 8F with 01 accepted (00 refused for a value out of range)
 *   C3 idle query -> C4 01
 *   01 start job -> 02 01;  03 start page -> 04 01 (or, once, the error frame DB 01 n)
 *   13 page size (rows, or width and height) -> 14 01 01 (14 02 01 00 for the longer V3 forms)
 *   84 blank rows, 83 rows as dot positions, 85 rows as bitmap: no reply, except the line check
 *      D3 03 (rows received, 2 bytes) 01 each time 200 rows, or the whole page, have arrived
 *   E3 end page -> E4 01 (the page is kept);  F3 end job -> F4 01;  DA cancel -> D0 01
 *   A3 status -> B3 04 (pages printed, 2 bytes) 00 00
 *   anything else -> 00 01 01 (PRINTER_NOT_SUPPORTED); a frame with a bad check byte gets no reply.
 *
 * Joining it to the SDK: the SDK writes a request and then polls available() for the reply
 * (DataSend.waitResponse, with android.os.SystemClock.sleep between polls), so the replies should be
 * there when the SDK's write returns. inputStream()/outputStream() are such a pair (the socket's two
 * streams); answeringStream(replies) answers each write into another stream; receive()/answer()
 * give the replies as bytes; pump()/startPump() answer from another thread, for real-time links.
 */
package com.melbebex.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class B3SPrinterStandIn {

    private static final int HEAD = 0x55;
    private static final int TAIL = 0xAA;
    /** Rows per block after which the printer sends its line check. */
    private static final int BLOCK_ROWS = 200;
    /** Power level it reports (0x4A). */
    private static final int POWER_LEVEL = 4;

    /** One printed page: its rows of dots, 1 bit per dot, most significant bit first, 1 = black. */
    public static final class Page {
        private final int declaredHeight;
        private int declaredWidth;
        private int widthBytes;
        private final Map<Integer, byte[]> rows = new TreeMap<>();

        Page(int declaredHeight) {
            this.declaredHeight = declaredHeight;
        }

        /** Rows announced by the page size frame. */
        public int height() {
            return declaredHeight;
        }

        /** Width in dots: the width announced, else the widest row received (a multiple of 8). */
        public int width() {
            return declaredWidth > 0 ? declaredWidth : widthBytes * 8;
        }

        /** Row y as packed bits (width() rounded up to whole bytes); all zero for a blank row. */
        public byte[] row(int y) {
            byte[] out = new byte[(width() + 7) / 8];
            byte[] row = rows.get(y);
            if (row != null) {
                System.arraycopy(row, 0, out, 0, Math.min(row.length, out.length));
            }
            return out;
        }

        public boolean isBlack(int x, int y) {
            byte[] row = rows.get(y);
            return row != null && x >= 0 && x / 8 < row.length && (row[x / 8] & (0x80 >> (x % 8))) != 0;
        }

        /** Number of black dots on the page. */
        public int blackDots() {
            int count = 0;
            for (byte[] row : rows.values()) {
                for (byte b : row) {
                    count += Integer.bitCount(b & 0xff);
                }
            }
            return count;
        }

        void setRow(int y, byte[] bits) {
            rows.put(y, bits);
            widthBytes = Math.max(widthBytes, bits.length);
        }
    }

    private final byte[] macAddress;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final List<Page> pages = new ArrayList<>();
    private Page currentPage;
    private int density = 3;
    private int labelType = 1;
    private int language = 1;
    private int autoShutDown = 2;
    private int connects;
    private int failNextPage;

    /** A B3S with Bluetooth address 00:00:00:00:00:01. */
    public B3SPrinterStandIn() {
        this("00:00:00:00:00:01");
    }

    /** @param macAddress the Bluetooth address it reports, as "AA:BB:CC:DD:EE:FF" */
    public B3SPrinterStandIn(String macAddress) {
        String[] parts = macAddress.split(":");
        this.macAddress = new byte[6];
        for (int i = 0; i < 6 && i < parts.length; i++) {
            this.macAddress[i] = (byte) Integer.parseInt(parts[i], 16);
        }
    }

    /** Pages printed whole so far (end page answered). */
    public synchronized List<Page> pages() {
        return Collections.unmodifiableList(new ArrayList<>(pages));
    }

    public synchronized int density() {
        return density;
    }

    public synchronized int labelType() {
        return labelType;
    }

    /** Connect frames answered, the heartbeat's included. */
    public synchronized int connects() {
        return connects;
    }

    /**
     * The next page start is answered with the printer error frame DB 01 n instead of 04 01, once.
     * n is the printer's error number (2 no paper, 1 cover open, ...); an SDK error code such as
     * 0x0200 is taken as its high byte.
     */
    public synchronized void failNextPageWith(int code) {
        failNextPage = code > 0xFF ? code >> 8 : code;
    }

    /**
     * Takes bytes the SDK wrote, in any cut, and returns the printer's replies to the frames they
     * complete (empty when none).
     */
    public synchronized byte[] receive(byte[] data, int offset, int length) {
        pending.write(data, offset, length);
        byte[] buffer = pending.toByteArray();
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        int i = 0;
        while (i < buffer.length) {
            if ((buffer[i] & 0xff) != HEAD || i + 1 >= buffer.length || (buffer[i + 1] & 0xff) != HEAD) {
                if ((buffer[i] & 0xff) == HEAD && i + 1 >= buffer.length) {
                    break;
                }
                i++;
                continue;
            }
            if (i + 4 > buffer.length) {
                break;
            }
            int end = i + 7 + (buffer[i + 3] & 0xff);
            if (end > buffer.length) {
                break;
            }
            byte[] frame = new byte[end - i];
            System.arraycopy(buffer, i, frame, 0, frame.length);
            if (isWhole(frame)) {
                byte[] reply = answer(frame);
                replies.write(reply, 0, reply.length);
                i = end;
            } else {
                i++;
            }
        }
        pending.reset();
        pending.write(buffer, i, buffer.length - i);
        return replies.toByteArray();
    }

    /** The printer's reply to one whole frame (empty when it sends none). */
    public synchronized byte[] answer(byte[] frame) {
        if (!isWhole(frame)) {
            return new byte[0];
        }
        int command = frame[2] & 0xff;
        byte[] data = new byte[frame[3] & 0xff];
        System.arraycopy(frame, 4, data, 0, data.length);
        int value = data.length > 0 ? data[0] & 0xff : 0;
        switch (command) {
            case 0xC1:
                connects++;
                return frame(0xC2, 0x01);
            case 0x40:
                return query(value);
            case 0xDC:
                if (value == 0x03) {
                    return frame(0xDE, 4, 10, 4, 5, 576 >> 8, 576 & 0xff, 0, 203, 0, 0, 0);
                }
                return notSupported();
            case 0x21:
                if (value < 1 || value > 5) {
                    return frame(0x31, 0x00);
                }
                density = value;
                return frame(0x31, 0x01);
            case 0x23:
                if (value < 1 || value > 5) {
                    return frame(0x33, 0x00);
                }
                labelType = value;
                return frame(0x33, 0x01);
            case 0x26:
                language = value;
                return frame(0x36, 0x01);
            case 0x27:
                autoShutDown = value;
                return frame(0x37, 0x01);
            case 0x28:
                return frame(0x38, 0x01);
            case 0x8E:
                return frame(0x8F, 0x01);
            case 0xC3:
                return frame(0xC4, 0x01);
            case 0x01:
                return frame(0x02, 0x01);
            case 0x03:
                if (failNextPage != 0) {
                    int error = failNextPage;
                    failNextPage = 0;
                    currentPage = null;
                    return frame(0xDB, error);
                }
                currentPage = new Page(0);
                return frame(0x04, 0x01);
            case 0x13:
                return pageSize(data);
            case 0x83:
            case 0x84:
            case 0x85:
                return rows(command, data);
            case 0xE3:
                if (currentPage != null) {
                    pages.add(currentPage);
                    currentPage = null;
                }
                return frame(0xE4, 0x01);
            case 0xF3:
                return frame(0xF4, 0x01);
            case 0xDA:
                currentPage = null;
                return frame(0xD0, 0x01);
            case 0xA3:
                return frame(0xB3, pages.size() >> 8, pages.size() & 0xff, 0, 0);
            default:
                return notSupported();
        }
    }

    private byte[] query(int type) {
        switch (type) {
            case 1:
                return frame(0x41, density);
            case 3:
                return frame(0x43, labelType);
            case 6:
                return frame(0x46, language);
            case 7:
                return frame(0x47, autoShutDown);
            case 8:
                return frame(0x48, 0x01, 0x00);
            case 9:
                return frame(0x49, 4, 10);
            case 10:
                return frame(0x4A, POWER_LEVEL);
            case 11:
                return frame(0x4B, 0x20, 0x24, 0x00, 0x00, 0x01);
            case 12:
                return frame(0x4C, 4, 5);
            case 13:
                int[] mac = new int[6];
                for (int i = 0; i < 6; i++) {
                    mac[i] = macAddress[i] & 0xff;
                }
                return frame(0x4D, mac);
            case 14:
                return frame(0x4E, 0x01);
            case 15:
                return frame(0x4F, 0x00, 0x01);
            default:
                return notSupported();
        }
    }

    private byte[] pageSize(byte[] data) {
        Page page = currentPage != null ? currentPage : new Page(0);
        if (data.length == 2) {
            page = new Page(((data[0] & 0xff) << 8) | (data[1] & 0xff));
        } else if (data.length >= 4) {
            page = new Page(((data[2] & 0xff) << 8) | (data[3] & 0xff));
            page.declaredWidth = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
        }
        currentPage = page;
        if (data.length > 4) {
            return frame(0x14, 0x01, 0x00);
        }
        return frame(0x14, 0x01);
    }

    private byte[] rows(int command, byte[] data) {
        if (currentPage == null || data.length < 3) {
            return new byte[0];
        }
        int row = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
        int repeat;
        byte[] bits;
        if (command == 0x84) {
            repeat = data[2] & 0xff;
            bits = null;
        } else {
            if (data.length < 6) {
                return new byte[0];
            }
            repeat = data[5] & 0xff;
            if (command == 0x85) {
                bits = new byte[data.length - 6];
                System.arraycopy(data, 6, bits, 0, bits.length);
            } else {
                int maxX = -1;
                for (int i = 6; i + 1 < data.length; i += 2) {
                    maxX = Math.max(maxX, ((data[i] & 0xff) << 8) | (data[i + 1] & 0xff));
                }
                bits = new byte[maxX / 8 + 1];
                for (int i = 6; i + 1 < data.length; i += 2) {
                    int x = ((data[i] & 0xff) << 8) | (data[i + 1] & 0xff);
                    bits[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        for (int y = row; y < row + repeat; y++) {
            if (bits != null) {
                currentPage.setRow(y, bits.clone());
            }
        }
        int end = row + repeat;
        if (end % BLOCK_ROWS == 0 || end == currentPage.height()) {
            return frame(0xD3, end >> 8, end & 0xff, 0x01);
        }
        return new byte[0];
    }

    private static byte[] notSupported() {
        return frame(0x00, 0x01);
    }

    /** A frame with the given command and data bytes. */
    static byte[] frame(int command, int... data) {
        byte[] frame = new byte[data.length + 7];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) HEAD;
        frame[2] = (byte) command;
        frame[3] = (byte) data.length;
        int check = command ^ data.length;
        for (int i = 0; i < data.length; i++) {
            frame[4 + i] = (byte) data[i];
            check ^= data[i];
        }
        frame[4 + data.length] = (byte) check;
        frame[5 + data.length] = (byte) TAIL;
        frame[6 + data.length] = (byte) TAIL;
        return frame;
    }

    private static boolean isWhole(byte[] frame) {
        if (frame.length < 7 || (frame[0] & 0xff) != HEAD || (frame[1] & 0xff) != HEAD) {
            return false;
        }
        int length = frame[3] & 0xff;
        if (frame.length != length + 7) {
            return false;
        }
        byte check = 0;
        for (int i = 2; i < 4 + length; i++) {
            check ^= frame[i];
        }
        return check == frame[4 + length] && (frame[5 + length] & 0xff) == TAIL && (frame[6 + length] & 0xff) == TAIL;
    }

    // ---- ways to join it to the SDK's streams ----

    private final Object readLock = new Object();
    private final ByteArrayOutputStream toSdk = new ByteArrayOutputStream();
    private int toSdkRead;
    private boolean closed;

    /**
     * What the SDK reads from the printer: the replies, there at once when the SDK's write returns.
     * read() waits for data; available() does not.
     */
    public InputStream inputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                synchronized (readLock) {
                    while (toSdk.size() - toSdkRead == 0) {
                        if (closed) {
                            return -1;
                        }
                        try {
                            readLock.wait();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw new IOException(e);
                        }
                    }
                    byte[] all = toSdk.toByteArray();
                    int n = Math.min(len, all.length - toSdkRead);
                    System.arraycopy(all, toSdkRead, b, off, n);
                    toSdkRead += n;
                    if (toSdkRead == all.length) {
                        toSdk.reset();
                        toSdkRead = 0;
                    }
                    return n;
                }
            }

            @Override
            public int available() {
                synchronized (readLock) {
                    return toSdk.size() - toSdkRead;
                }
            }

            @Override
            public void close() {
                closeStreams();
            }
        };
    }

    /** What the SDK writes to the printer: each write is answered before it returns, into inputStream(). */
    public OutputStream outputStream() {
        return answeringStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (readLock) {
                    toSdk.write(b, off, len);
                    readLock.notifyAll();
                }
            }
        });
    }

    /** Ends inputStream(): a waiting read returns -1, as when the link drops. */
    public void closeStreams() {
        synchronized (readLock) {
            closed = true;
            readLock.notifyAll();
        }
    }

    /**
     * An output stream for the SDK that answers each write before it returns, writing the replies
     * to replies (for example the feeding end of the socket's input stream). It is a
     * PipedOutputStream so that a socket that only takes one (Robolectric's) can use it; it is not
     * connected to any pipe itself.
     */
    public PipedOutputStream answeringStream(final OutputStream replies) {
        return new PipedOutputStream() {
            private volatile boolean streamClosed;

            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (streamClosed) {
                    throw new IOException("closed");
                }
                byte[] reply = receive(b, off, len);
                if (reply.length > 0) {
                    replies.write(reply);
                    replies.flush();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
                streamClosed = true;
            }
        };
    }

    /**
     * Reads what the SDK writes from fromSdk and answers into toSdk until the stream fails or the
     * thread is interrupted. It polls available() every millisecond rather than waiting in read(),
     * since a pipe's reader may only be woken a second after an unflushed write.
     */
    public void pump(InputStream fromSdk, OutputStream toSdk) {
        byte[] buffer = new byte[1024];
        try {
            while (!Thread.currentThread().isInterrupted()) {
                int available = fromSdk.available();
                if (available <= 0) {
                    Thread.sleep(1);
                    continue;
                }
                int n = fromSdk.read(buffer, 0, Math.min(available, buffer.length));
                if (n == -1) {
                    break;
                }
                byte[] reply = receive(buffer, 0, n);
                if (reply.length > 0) {
                    toSdk.write(reply);
                    toSdk.flush();
                }
            }
        } catch (IOException e) {
            // the link is closed
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** pump() on a daemon thread. */
    public Thread startPump(final InputStream fromSdk, final OutputStream toSdk) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                pump(fromSdk, toSdk);
            }
        }, "B3SPrinterStandIn");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
