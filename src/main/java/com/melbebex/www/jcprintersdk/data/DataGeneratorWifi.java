/*
 * Builds firmware-upgrade frames for the WiFi link by having DataGenerator build the plain frame
 * and then swapping in the WiFi frame head; the CRC value helpers simply hand off to
 * DataGenerator.
 */
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.Constant;

import java.util.List;

/**
 * 生成WiFi通信的指令：同{@link DataGenerator}，帧头换成WiFi帧头
 */
public class DataGeneratorWifi {

    public static byte[] generateUpdateFirmwareInstruction(String info) {
        // Uses the XOR check; a null result for empty info is passed on rather than wrapped.
        byte[] instruction = DataGenerator.generateUpdateFirmwareInstruction(false, info);
        return instruction == null ? null : InstructionSetWiFi.getInstance().toWiFi(instruction);
    }

    public static byte[] generateUpdateFirmwareInstructionCheck(int type) {
        return InstructionSetWiFi.getInstance().toWiFi(DataGenerator.generateUpdateFirmwareInstructionCheck(type, false));
    }

    public static List<Byte> generateSendInstructionWithCrc(byte[] request, int type, byte[] firmware, int firmwareLength) {
        List<Byte> frame = DataGenerator.generateSendInstructionWithCrc(request, type, firmware, firmwareLength);
        // The list is changed in place at indexes 0 and 1, the two plain head bytes. The CRC
        // covers only the bytes after the head, so it stays valid.
        frame.set(0, Constant.FRAME_HEADER_WIFI);
        frame.set(1, Constant.FRAME_HEADER_TAIL_WIFI);
        return frame;
    }

    public static byte[] generateCyclicRedundancyCheck(byte[] prefix) {
        return InstructionSetWiFi.getInstance().toWiFi(DataGenerator.generateCyclicRedundancyCheck(prefix));
    }

    public static byte[] generateCyclicRedundancyCheckInstruction(byte[] data) {
        return DataGenerator.generateCyclicRedundancyCheckInstruction(data);
    }

    public static String generateCyclicRedundancyCheckValue(byte[] data) {
        return DataGenerator.generateCyclicRedundancyCheckValue(data);
    }

    public static byte[] generateCyclicRedundancyCheckSendInstruction(String checkValue) {
        return InstructionSetWiFi.getInstance().toWiFi(DataGenerator.generateCyclicRedundancyCheckSendInstruction(checkValue));
    }
}
