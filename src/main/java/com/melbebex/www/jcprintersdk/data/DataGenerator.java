package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.Constant;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * 生成发给打印机的指令
 * <p>
 * Plain frames are 0x55 0x55, command, length, data, XOR check, 0xAA 0xAA (see {@link Constant}).
 * Firmware upgrade frames put a two-byte packet number between the command and the length, as in
 * {@link Constant#UPDATE_DATA_SEND_COMPLETE_SUCCESS}, and end with either one XOR byte or, on the
 * CRC path, the four CRC32 bytes of everything after the frame head:
 * <ul>
 * <li>0x95 upgrade request (data: the text naming the firmware), answered by 0x96 with 0x01 allow
 * or 0x00 refuse;</li>
 * <li>0x9A the printer's request for a packet (packet number), answered by 0x9B with that packet
 * of {@link #UPDATE_PACKET_SIZE} firmware bytes, or by 0x9C once the firmware is all sent, which
 * the printer answers with 0x9D;</li>
 * <li>0x90 the printer's request for the firmware CRC32, answered by 0x91 with the four bytes.</li>
 * </ul>
 */
public class DataGenerator {

    /**
     * 参数查询指令的命令字，数据为参数类型，应答命令字为0x40加参数类型
     */
    private static final byte GET_PRINTER_INFO = 0x40;

    /**
     * 发送打印总张数指令的命令字，应答为{@link Constant#RECEIVED_PRINT_QUANTITY}
     */
    private static final byte SEND_PRINT_QUANTITY = 0x15;

    /**
     * 打印机状态错误帧的命令字，同{@link Constant#PRINTER_STATUS_ERROR_HEAD}
     */
    private static final byte PRINTER_STATUS_ERROR = (byte) 0xDB;

    private static final byte UPDATE_REQUEST = (byte) 0x95;
    private static final byte UPDATE_REQUEST_RESULT = (byte) 0x96;
    private static final byte UPDATE_PACKET = (byte) 0x9B;
    private static final byte UPDATE_PACKET_COMPLETE = (byte) 0x9C;
    private static final byte UPDATE_CRC_VALUE = (byte) 0x91;

    /**
     * 固件升级每包的字节数
     */
    public static final int UPDATE_PACKET_SIZE = 200;

    /**
     * 生成参数查询指令
     *
     * @param type 参数类型：1浓度，2速度，3纸张类型，6语言，7自动关机时间，8型号，9软件版本，10电量，11序列号，
     *             12硬件版本，13蓝牙地址，14打印模式，15区域
     * @return 指令
     */
    public static byte[] generateGetPrinterInfoType(int type) {
        return generateFrame(GET_PRINTER_INFO, new byte[]{(byte) type});
    }

    /**
     * 生成发送打印总张数的指令
     *
     * @param quantity 张数，0~65535
     */
    public static byte[] generateSendPrintQuantity(int quantity) {
        return generateFrame(SEND_PRINT_QUANTITY, new byte[]{(byte) (quantity / 256), (byte) (quantity % 256)});
    }

    /**
     * 生成打印机状态错误帧
     *
     * @param errorNumber 错误号，如0x02缺纸
     */
    public static byte[] generateAbnormalResponse(int errorNumber) {
        return generateFrame(PRINTER_STATUS_ERROR, new byte[]{(byte) errorNumber});
    }

    /**
     * 生成一个普通帧
     */
    static byte[] generateFrame(byte command, byte[] data) {
        byte[] frame = new byte[data.length + 7];
        frame[0] = Constant.FRAME_HEADER;
        frame[1] = Constant.FRAME_HEADER;
        frame[2] = command;
        frame[3] = (byte) data.length;
        byte check = (byte) (command ^ data.length);
        for (int i = 0; i < data.length; i++) {
            frame[4 + i] = data[i];
            check ^= data[i];
        }
        frame[4 + data.length] = check;
        frame[5 + data.length] = Constant.FRAME_END;
        frame[6 + data.length] = Constant.FRAME_END;
        return frame;
    }

    /**
     * 生成固件升级请求指令
     *
     * @param isCyclicRedundancyCheck true用CRC32校验，false用异或校验
     * @param info                    固件名称或版本
     * @return 指令，info为空返回null
     */
    public static byte[] generateUpdateFirmwareInstruction(boolean isCyclicRedundancyCheck, String info) {
        if (info == null || info.isEmpty()) {
            return null;
        }
        return toArray(generateUpdateFrame(UPDATE_REQUEST, 0, info.getBytes(StandardCharsets.UTF_8), isCyclicRedundancyCheck));
    }

    /**
     * 生成固件升级请求指令（异或校验）
     */
    public static byte[] generateUpdateFirmwareInstruction(String info) {
        return generateUpdateFirmwareInstruction(false, info);
    }

    /**
     * 生成打印机对升级请求的应答
     *
     * @param type                    0允许，1拒绝
     * @param isCyclicRedundancyCheck true用CRC32校验，false用异或校验
     */
    public static byte[] generateUpdateFirmwareInstructionCheck(int type, boolean isCyclicRedundancyCheck) {
        byte result = (byte) (type == 0 ? 0x01 : 0x00);
        return toArray(generateUpdateFrame(UPDATE_REQUEST_RESULT, 0, new byte[]{result}, isCyclicRedundancyCheck));
    }

    /**
     * 生成打印机对升级请求的应答（异或校验）
     */
    public static byte[] generateUpdateFirmwareInstructionCheck(int type) {
        return generateUpdateFirmwareInstructionCheck(type, false);
    }

    /**
     * 按打印机的包请求生成固件数据帧或发送完成帧（异或校验）
     *
     * @param request        打印机的包请求（0x9A帧，包号在第3、4字节）
     * @param type           0数据帧，1发送完成帧
     * @param firmware       固件
     * @param firmwareLength 固件长度
     */
    public static List<Byte> generateSendInstructionWithBbc(byte[] request, int type, byte[] firmware, int firmwareLength) {
        return generateSendInstruction(request, type, firmware, firmwareLength, false);
    }

    /**
     * @see #generateSendInstructionWithBbc(byte[], int, byte[], int)
     */
    public static List<Byte> generateSendInstructionWithBBC(byte[] request, int type, byte[] firmware, int firmwareLength) {
        return generateSendInstruction(request, type, firmware, firmwareLength, false);
    }

    /**
     * 按打印机的包请求生成固件数据帧或发送完成帧（CRC32校验）
     *
     * @see #generateSendInstructionWithBbc(byte[], int, byte[], int)
     */
    public static List<Byte> generateSendInstructionWithCrc(byte[] request, int type, byte[] firmware, int firmwareLength) {
        return generateSendInstruction(request, type, firmware, firmwareLength, true);
    }

    /**
     * @see #generateSendInstructionWithCrc(byte[], int, byte[], int)
     */
    public static List<Byte> generateSendInstructionWithCRC(byte[] request, int type, byte[] firmware, int firmwareLength) {
        return generateSendInstruction(request, type, firmware, firmwareLength, true);
    }

    private static List<Byte> generateSendInstruction(byte[] request, int type, byte[] firmware, int firmwareLength, boolean isCyclicRedundancyCheck) {
        int packet = ((request[3] & 0xff) << 8) | (request[4] & 0xff);
        if (type == 1) {
            return generateUpdateFrame(UPDATE_PACKET_COMPLETE, packet, new byte[]{0x01}, isCyclicRedundancyCheck);
        }
        int from = Math.min(packet * UPDATE_PACKET_SIZE, firmwareLength);
        int to = Math.min(from + UPDATE_PACKET_SIZE, firmwareLength);
        byte[] data = new byte[to - from];
        System.arraycopy(firmware, from, data, 0, data.length);
        return generateUpdateFrame(UPDATE_PACKET, packet, data, isCyclicRedundancyCheck);
    }

    private static List<Byte> generateUpdateFrame(byte command, int packet, byte[] data, boolean isCyclicRedundancyCheck) {
        byte[] body = new byte[data.length + 4];
        body[0] = command;
        body[1] = (byte) (packet / 256);
        body[2] = (byte) (packet % 256);
        body[3] = (byte) data.length;
        System.arraycopy(data, 0, body, 4, data.length);
        List<Byte> frame = new ArrayList<>();
        frame.add(Constant.FRAME_HEADER);
        frame.add(Constant.FRAME_HEADER);
        for (byte b : body) {
            frame.add(b);
        }
        if (isCyclicRedundancyCheck) {
            for (byte b : generateCyclicRedundancyCheckInstruction(body)) {
                frame.add(b);
            }
        } else {
            byte check = 0;
            for (byte b : body) {
                check ^= b;
            }
            frame.add(check);
        }
        frame.add(Constant.FRAME_END);
        frame.add(Constant.FRAME_END);
        return frame;
    }

    /**
     * 计算CRC32校验字节
     *
     * @param data 数据
     * @return 4个字节，高字节在前
     */
    public static byte[] generateCyclicRedundancyCheckInstruction(byte[] data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data, 0, data.length);
        long value = crc32.getValue();
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * 计算固件的CRC32校验值
     *
     * @return 8位十六进制字符串
     */
    public static String generateCyclicRedundancyCheckValue(byte[] data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data, 0, data.length);
        return String.format("%08X", crc32.getValue());
    }

    /**
     * 给升级帧的前缀（帧头、命令字、包号、长度、数据，如{@link Constant#REQUEST_CRC}）补上CRC32校验字节和帧尾
     */
    public static byte[] generateCyclicRedundancyCheck(byte[] prefix) {
        byte[] body = new byte[prefix.length - 2];
        System.arraycopy(prefix, 2, body, 0, body.length);
        byte[] check = generateCyclicRedundancyCheckInstruction(body);
        byte[] frame = new byte[prefix.length + check.length + 2];
        System.arraycopy(prefix, 0, frame, 0, prefix.length);
        System.arraycopy(check, 0, frame, prefix.length, check.length);
        frame[frame.length - 2] = Constant.FRAME_END;
        frame[frame.length - 1] = Constant.FRAME_END;
        return frame;
    }

    /**
     * 生成发送固件CRC32校验值的指令
     *
     * @param checkValue 8位十六进制校验值
     */
    public static byte[] generateCyclicRedundancyCheckSendInstruction(String checkValue) {
        long value = Long.parseLong(checkValue.trim(), 16);
        byte[] data = {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
        return toArray(generateUpdateFrame(UPDATE_CRC_VALUE, 0, data, true));
    }

    private static byte[] toArray(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }
}
