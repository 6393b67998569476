/*
 * Builds the WiFi forms of the protocol frames: each getter copies a Constant array and overwrites
 * its first two bytes with the current WiFi head. The second head byte lives in the shared static
 * Constant.FRAME_HEADER_TAIL_WIFI. Frames built after that value changes carry the new byte, and
 * frames built earlier keep the old one. Apart from the singleton reference, the class holds no
 * state.
 */
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.Constant;

/**
 * WiFi通信的指令集
 * <p>
 * Over WiFi the frames are those of {@link Constant} with the two head bytes replaced by
 * {@link Constant#FRAME_HEADER_WIFI} and {@link Constant#FRAME_HEADER_TAIL_WIFI}; command, length,
 * data, check byte and tail stay as they are.
 */
public class InstructionSetWiFi {

    /**
     * WiFi帧头第二个字节的初始值
     */
    private static final byte DEFAULT_HEADER_TAIL = 0x46;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile InstructionSetWiFi sInstance;

    private InstructionSetWiFi() {
    }

    public static InstructionSetWiFi getInstance() {
        if (sInstance == null) {
            synchronized (InstructionSetWiFi.class) {
                if (sInstance == null) {
                    sInstance = new InstructionSetWiFi();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化WIFI帧头的最后一个字节，新的连接从初始帧头开始
     */
    public void setIpEnd() {
        // Resets the shared head byte, which affects every frame built afterwards by any caller.
        Constant.FRAME_HEADER_TAIL_WIFI = DEFAULT_HEADER_TAIL;
    }

    /**
     * 把蓝牙帧（或帧头）换成WiFi帧头
     */
    public byte[] toWiFi(byte[] frame) {
        // Cloning leaves the shared Constant arrays unchanged; the input needs at least two bytes
        // or the writes below throw.
        byte[] wifi = frame.clone();
        wifi[0] = Constant.FRAME_HEADER_WIFI;
        wifi[1] = Constant.FRAME_HEADER_TAIL_WIFI;
        return wifi;
    }

    /**
     * 连接指令（不带蓝牙连接指令前面的0x03）
     */
    public byte[] connect() {
        // The result is one byte shorter than CONNECT because the copy starts at index 1.
        byte[] frame = new byte[Constant.CONNECT.length - 1];
        System.arraycopy(Constant.CONNECT, 1, frame, 0, frame.length);
        return toWiFi(frame);
    }

    public byte[] connected() {
        return toWiFi(Constant.CONNECTED);
    }

    public byte[] disconnect() {
        return toWiFi(Constant.DISCONNECT);
    }

    public byte[] getPrinterFree() {
        return toWiFi(Constant.PRINTER_FREE);
    }

    public byte[] getPrinterFreeResultSuccess() {
        return toWiFi(Constant.PRINTER_FREE_RESULT_SUCCESS);
    }

    public byte[] getPrinterIsFree() {
        return toWiFi(Constant.PRINTER_IS_FREE);
    }

    public byte[] getPrinterIsBusy() {
        return toWiFi(Constant.PRINTER_IS_BUSY);
    }

    public byte[] getPrinterTypeSuccessHead() {
        return toWiFi(Constant.GET_PRINTER_TYPE_SUCCESS_HEAD);
    }

    public byte[] getPrinterAdvancedParameters() {
        return toWiFi(Constant.GET_PRINTER_ADVANCED_PARAMETERS);
    }

    public byte[] getPrinterStatusErrorHead() {
        return toWiFi(Constant.PRINTER_STATUS_ERROR_HEAD);
    }

    public byte[] getPrinterCheckLineHead() {
        return toWiFi(Constant.QUERY_PRINTER_CHECK_LINE_HEAD);
    }

    public byte[] requestCrc() {
        return toWiFi(Constant.REQUEST_CRC);
    }

    public byte[] updateDataSendCompleteSuccessCrc() {
        return toWiFi(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC);
    }

    public byte[] updateDataSendCompleteFailCrc() {
        return toWiFi(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC);
    }

    public byte[] confirmReceiveDataSuccessCrc() {
        return toWiFi(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC);
    }
}
