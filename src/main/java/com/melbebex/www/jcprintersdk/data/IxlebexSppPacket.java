/*
 * Builds and parses frames made of two 0x55 bytes, a command byte, a one-byte length, the payload,
 * an XOR check byte and two 0xAA bytes. To send, the command constructor fills the fields and
 * toBytes serializes them once; the result is cached in bytes and reused by both write methods. To
 * receive, read(byte[],int) scans for a valid frame and passes its bytes to fromBytes, which
 * splits them into the fields. readFromInputStream repeats that scan over one drain of a stream
 * and collects frames until one fails to parse. A packet is filled by read only once, because
 * isInit blocks any later read.
 */
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * @see AbstractPacket
 */
public class IxlebexSppPacket extends AbstractPacket {
    private static final byte FRAME_HEAD = 0x55;
    private static final byte FRAME_TAIL = (byte)0xAA;

    /**
     * Set once read has parsed a frame into this packet; after that read returns 0 at once, so
     * each instance holds at most one received frame.
     */
    boolean isInit = false;

    protected byte[] frameHead = new byte[]{FRAME_HEAD,FRAME_HEAD};

    protected byte [] cmdWord = new byte[]{0};
    protected byte[] dataLength = new byte[]{0};
    protected byte[] data = new byte[1];
    /**
     * Check byte, built by toBytes by XOR-ing the command, length and payload into it, starting
     * from 0.
     */
    protected byte[] check = new byte[]{0};
    protected byte[] frameTail = new byte[] {FRAME_TAIL,FRAME_TAIL};
    /**
     * Command bytes that count as a reply to this packet; when empty, hasResponse is false and
     * isResponse never matches.
     */
    public byte[] responseCmd = new byte[0];

    public IxlebexSppPacket(byte CMD, byte[] data){
        cmdWord[0] = CMD;
        setData(data);
    }

    /**
     * Serialized frame, set by toBytes or fromBytes; once it is non-null, toBytes returns it
     * unchanged even if the command or data change later.
     */
    public byte[] bytes = null;

    public IxlebexSppPacket() {}

    @Override
    public byte[] toBytes() {
        if(bytes != null) return bytes;

        ByteBuffer byteBuffer = ByteBuffer.allocate(
                frameHead.length
                + cmdWord.length
                +dataLength.length
                + data.length
                + this.check.length
                + frameTail.length);
        byteBuffer.put(frameHead);
        byteBuffer.put(cmdWord);
        byteBuffer.put(dataLength);
        byteBuffer.put(data);

        // calculate checksum
        this.check[0] ^= cmdWord[0];
        this.check[0] ^= dataLength[0];
        for (byte b : data) this.check[0] ^= b;

        // Example: command 0x01 with payload {0x10, 0x20} has length 0x02 and check
        // 0x01^0x02^0x10^0x20 = 0x33, giving the frame 55 55 01 02 10 20 33 AA AA.
        byteBuffer.put(this.check);
        byteBuffer.put(frameTail);
        return bytes = byteBuffer.array();
    }

    @Override
    public byte[] write(){
        return toBytes();
    }

    /**
     * Scans for one frame starting at offset; returns the index just past the frame, or 0 if none was found.
     */
    public int read(byte[] byteBuffer,int offset){
        if (offset<0||byteBuffer==null){
            PrintLog.error(IxlebexSppPacket.class.getSimpleName(), "read", "offset < 0 || byteBuffer == null");
            return 0;
        }
        if(isInit) return 0;

        // Every start position is tried, so stray bytes before a frame are skipped; a candidate
        // that runs past the array end throws ArrayIndexOutOfBoundsException, which is swallowed
        // so the scan moves to the next start.
        for (int start = offset; start< byteBuffer.length; start++){
            int i = start;
            try {
                byte head = byteBuffer[i++];
                if (head == FRAME_HEAD && byteBuffer[i++] == FRAME_HEAD) {
                    byte cmd = byteBuffer[i++];
                    // The length is read unsigned (0 to 255), and the check is recomputed the same
                    // way toBytes builds it.
                    int plen = byteBuffer[i++] & 0xFF;
                    byte chk = (byte) (cmd ^ plen);
                    for (int j = 0; j < plen; i++, j++)
                        chk ^= byteBuffer[i];
                    // Here i points at the check byte; the frame is accepted only if the check and
                    // both tail bytes match, which leaves i just past the frame.
                    if (chk == byteBuffer[i++] && byteBuffer[i++] == FRAME_TAIL && byteBuffer[i++] == FRAME_TAIL) {
                        byte[] datas = new byte[i - start];
                        for (int j = 0; j < datas.length; j++)
                            datas[j] = byteBuffer[start + j];
                        this.fromBytes(datas);
                        this.isInit = true;
                        this.cmdWord = new byte[]{cmd};
                        // Equals i; for the example frame found at offset 3 this returns 3 + 9 =
                        // 12.
                        return start + datas.length;
                    }
                }
            }catch (ArrayIndexOutOfBoundsException e) {}
        }
        return 0;
    }

    @Override
    public int read(byte[] byteBuffer){
        return read(byteBuffer,0);
    }

    @Override
    public int hashCode() {
        // The command byte is the hash, so packets with the same command hash alike.
        return cmdWord[0];
    }

    @Override
    public boolean hasResponse() {
        return responseCmd.length > 0;
    }

    @Override
    public boolean isResponse(AbstractPacket other) {
        if(!(other instanceof IxlebexSppPacket)) return false;
        // Matches when the other packet's command byte equals any of this packet's expected reply
        // commands.
        for (byte b:responseCmd) if(b==((IxlebexSppPacket) other).cmdWord[0]){
            PrintLog.debug(IxlebexSppPacket.class.getSimpleName(), "isResponse", "true");
            return true;
        }
        return false;
    }

    /**
     * Splits a whole frame by position, without checking head, tail or check byte. The payload
     * size comes from the length byte through ByteUtil, and a buffer shorter than the fields need
     * makes ByteBuffer.get throw BufferUnderflowException.
     */
    public void fromBytes(byte[] byteBuffer) {
        if (byteBuffer.length == 0) {
            throw new IllegalArgumentException("bytes cannot be empty");
        } else {
            ByteBuffer b = ByteBuffer.allocate(byteBuffer.length);
            b.put(byteBuffer);

            ((Buffer) b).rewind();
            b.get(this.frameHead)
                    .get(this.cmdWord)
                    .get(this.dataLength);

            this.data = new byte[ByteUtil.byteArray2Int(this.dataLength)];

            b.get(this.data)
                    .get(this.check)
                    .get(this.frameTail);
            this.bytes = byteBuffer;
        }
    }

    public byte getCommandWord(){
        return this.cmdWord[0];
    }

    @Override
    public String toString() {
        return " command " + ByteUtil.toHexLog(cmdWord);
    }

    @Override
    public void write(OutputStream outputStream) throws IOException {
        outputStream.write(toBytes());
    }

    @Override
    public int read(InputStream is) throws IOException {
        int av;
        // Returns -2 when nothing is waiting. Otherwise it parses everything available as one
        // frame and returns the available count, even if fewer bytes were read; parse errors are
        // printed, not thrown.
        if((av=is.available())==0){
            return -2;
        }else {
            byte[] bytes=new byte[av];
            int n = is.read(bytes);
            if (n < av) bytes = Arrays.copyOf(bytes, Math.max(n, 0));
            try {
                fromBytes(bytes);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return av;
        }
    }

    public void setData(byte[] data) {
        this.data = data;
        // The length is one byte, so a payload over 255 bytes keeps only the low eight bits of its
        // length (300 becomes 44).
        this.dataLength[0] = (byte) data.length;
    }

    /**@see IxlebexSppPacket#setData(byte[]) */
    public byte[] getData(){
        return this.data;
    }

    /**
     * Reads what is available now and collects frames one after another; at the first point where
     * no further frame is found it returns what it has, and an IOException gives an empty array.
     */
    public static IxlebexSppPacket[] readFromInputStream(InputStream is){
        ArrayList<IxlebexSppPacket> packets = new ArrayList<>();
        try {
            int av = is.available();
            byte[] bytes = new byte[av];
            int read = is.read(bytes);
            if (read != av) {
                byte[] bytes_trimmed = new byte[read];
                System.arraycopy(bytes,0,bytes_trimmed,0,read);
                bytes = bytes_trimmed;
            }
            PrintLog.debug(IxlebexSppPacket.class.getSimpleName(), "readFromInputStream", "read: " + ByteUtil.toHexLog(bytes));

            IxlebexSppPacket packet = new IxlebexSppPacket();
            for (int offset =0;offset >= 0&&offset<bytes.length;){
                // read returns the index just past the parsed frame
                offset = packet.read(bytes,offset);
                // When no frame remains from offset, read returns 0 and leaves isInit false, which
                // ends the loop.
                if(packet.isInit){
                    packets.add(packet);
                    packet = new IxlebexSppPacket();
                }else {
                    return packets.toArray(new IxlebexSppPacket[0]);
                }
            }
        } catch (IOException e) {
            return new IxlebexSppPacket[0];
        }

        return packets.toArray(new IxlebexSppPacket[0]);
    }
}
