/*
 * Handles settings and firmware upgrades for the P1 printer. Several setters return -3 at once
 * without any I/O. The others check their arguments where the code does so and hand off to a
 * DataSend instruction sender, returning its result. An upgrade start resets the shared progress
 * and the static cancel flag, then starts an UpgradeThread. That thread checks its inputs, sends
 * the upgrade request, verifies the file CRC, does a CRC handshake and then loops: it parses each
 * printer reply, sends the next data or the end instruction, and reports through the callback.
 * Several exit paths call HeartBeatConstant.getInstance().setBeat(true).
 */
package com.melbebex.www.jcprintersdk.printer.p1;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

/**
 * P1打印机设置类
 */

public class P1PrinterInfoSetter implements PrinterInfoSetter {

    private static final double ALLOW_SET_TRANSPARENT_PAPER_SOFTWARE_VERSION = 1.11;
    
    /**
     * Tag passed to LogFileUtils for the hex dumps of upgrade traffic.
     */
    private static final String TAG = "P1PrinterInfoSetter";

    /**
     * 超时等待次数（每次50毫秒）
     */
    private static final int TIME_OUT = 100;

    /**
     * P1 自动关机时间等级，1-4
     */
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;

    /**
     * 打印密度，1-5 对应 1-5档
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;
    /**
     * With the minimum, sets the inclusive range setPrinterDensity accepts; a grade outside it
     * returns -3 before anything is written to the stream.
     */
    private static final int MAX_PRINT_DENSITY_LEVEL = 5;

    /**
     * P1标签纸材质
     */
    private static final int MIN_LABEL_TYPE = 1;
    private static final int MAX_LABEL_TYPE = 1;


    /**
     * 语言类型，1-2
     */
    private static final int MIN_LANGUAGE_TYPE = 1;
    private static final int MAX_LANGUAGE_TYPE = 2;

    /**
     * 是否终止固件升级
     */
    private static volatile boolean isCancelUpdate = false;

    /**
     * P1设置蓝牙配网
     *
     * @param ssid     wifi名称
     * @param password 密码
     * @return 返回结果
     */
    @Override
    public int setBluetoothDistributionNetwork(String ssid, String password, OutputStream outputStream, InputStream inputStream, Callback onReceiveCallback) {
        // Returns -3 without touching the streams or the callback; -3 is also what the density
        // setter returns for a grade out of range.
        return -3;
    }

    /**
     * P1 设置标签材质
     *
     * @param labeltype 材质
     * @return 返回结果
     */
    @Override
    public int setLabelMaterial(int labeltype, OutputStream outputStream, InputStream inputStream, Callback onReceiveCallback) {
        // Returns -3 with no I/O, like the other setters the P1 does not handle.
        return -3;
    }

    /**
     * P1设置打印密度
     *
     * @param grade 密度等级, 1-5
     * @return 返回结果，等级超出范围时返回-3
     */
    @Override
    public int setPrinterDensity(String deviceName, int grade, OutputStream outputStream, InputStream inputStream, Callback onReceiveCallback) {
        // The bounds are inclusive: grade 0 or 6 gives -3, and 1 to 5 goes on to DataSend.
        if (grade > MAX_PRINT_DENSITY_LEVEL || grade < MIN_PRINT_DENSITY_LEVEL)
            return -3;
        // The result is whatever DataSend returns for the density instruction.
        return DataSend.printerDensitySetterInstructionSend(grade, outputStream, inputStream, onReceiveCallback, false);
    }

    /**
     * P1 设置自动关机时间
     *
     * @param time 时间等级
     * @return 返回结果
     */
    @Override
    public int setPrinterAutoShutDownTime(int time, OutputStream outputStream, InputStream inputStream, Callback onReceiveCallback) {
        // Returns -3 with no I/O; the auto-shutdown level constants are not used on this path.
        return -3;
    }

    /**
     * P1 设置语言类型
     *
     * @param language 语言类型
     * @return 返回结果
     */
    @Override
    public int setPrinterLanguage(int language, OutputStream outputStream, InputStream inputStream, Callback onReceiveCallback) {
        // No range check is done here; the language value goes to DataSend unchanged.
        return DataSend.printerLanguageSetterInstructionSend(language, outputStream, inputStream, onReceiveCallback, false);
    }

    /**
     * P1 设置音量等级
     *
     * @param volume 音量等级
     * @return 返回结果
     */
    @Override
    public int setVolumeLevel(int volume, OutputStream outputStream, InputStream inputStream, Callback onReceiveCallback) {
        // Returns -3 with no I/O.
        return -3;
    }

    /**
     * P1 设置打印速度
     *
     * @param grade 速度等级
     * @return 返回结果
     */
    @Override
    public int setPrinterSpeed(int grade, OutputStream outputStream, InputStream inputStream, Callback onReceiveCallback) {
        // The speed grade is not checked here; DataSend gets it as passed.
        return DataSend.printerSpeedSetterInstructionSend(grade, outputStream, inputStream, onReceiveCallback, false);
    }

    /**
     * P1 重置打印机
     *
     * @return 返回结果
     */
    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback onReceiveCallback) {
        // Sends the reset instruction and returns DataSend's result.
        return DataSend.printerResetSetterInstructionSend(outputStream, inputStream, onReceiveCallback, false);
    }

    /**
     * P1 设置标签类型
     *
     * @param type 标签类型
     */
    @Override
    public int setLabelType(int type, String deviceName, OutputStream outputStream, InputStream inputStream, Callback onReceiveCallback) {
        // Only type and the streams reach DataSend; deviceName plays no part in the result.
        return DataSend.printerLabelSetterInstructionSend(type, outputStream, inputStream, onReceiveCallback, false);
    }

    /**
     * P1 标签纸定位校准
     *
     * @param type 类型
     */
    @Override
    public int setPositioningCalibration(int type, OutputStream outputStream, InputStream inputStream, Callback onReceiveCallback) {
        // Passes the calibration type straight to DataSend.
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(type, outputStream, inputStream, onReceiveCallback, false);
    }


    /**
     * P1 设置打印模式
     *
     * @param mode 模式
     * @return 模式为2时返回0，否则返回-3
     */
    @Override
    public int setPrintMode(int mode, OutputStream outputStream, InputStream inputStream, Callback onReceiveCallback) {
        // Only mode 2 succeeds, and it returns 0 without sending anything to the printer; any
        // other mode gives -3.
        if (mode == 2) return 0;
        return -3;
    }

    /**
     * P1 升级
     *
     * @param version       版本号
     * @param hardVersion   硬件版本，型号
     * @param softVersion   软件版本
     * @param binFileBuffer BIN文件字节数组
     */
    @Override
    public void setUpdateFirmwareRequest(String version, String hardVersion, String softVersion, byte[] binFileBuffer, String crc, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback onReceiveCallback) {
        // Resets the last reported percentage so this run reports its own progress. Because a
        // report fires only when the percentage changes, a first reply that works out to 0% is not
        // reported.
        mLastUpgradeProgress = 0;
        //handle the isCancelUpdate
        isCancelUpdate = false;
        // false marks a non-main-board upgrade; that flag selects both the request instruction and
        // the reply patterns checked later.
        UpgradeThread upgradeThread = new UpgradeThread(false, version, hardVersion, softVersion, binFileBuffer, crc, outputStream, inputStream, onReceiveCallback);
        // start returns at once; every outcome reaches the caller only through the callback,
        // invoked on the worker thread.
        upgradeThread.start();

    }

    /**
     * P1 终止升级
     */
    @Override
    public void cancelUpdateFirmwareRequest() {
        // The flag is static, so it stops an upgrade started from any instance. It is checked
        // before the request is sent and at the top of each transfer loop pass, so a wait already
        // in progress runs to its reply or timeout first.
        isCancelUpdate = true;
    }

    /**
     * P1 主控板升级
     *
     * @param version       版本号
     * @param hardVersion   硬件版本，型号
     * @param softVersion   软件版本
     * @param binFileBuffer BIN文件字节数组
     */
    @Override
    public void setMainControlPanelUpgrade(String version, String hardVersion, String softVersion, byte[] binFileBuffer, String recv, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback onReceiveCallback) {
        mLastUpgradeProgress = 0;
        //handle the isCancelUpdate
        isCancelUpdate = false;
        // true selects the main control board; otherwise the flow is the same as
        // setUpdateFirmwareRequest, with recv used as the CRC string.
        UpgradeThread upgradeThread = new UpgradeThread(true, version, hardVersion, softVersion, binFileBuffer, recv, outputStream, inputStream, onReceiveCallback);
        upgradeThread.start();
    }

    /**
     * P1 终止主控板升级
     */
    @Override
    public void cancelMainControlPanelUpgrade() {
        // Sets the same flag as cancelUpdateFirmwareRequest, so either cancel method stops either
        // kind of upgrade.
        isCancelUpdate = true;
    }

    /**
     * the thread of upgrade
     */
    class UpgradeThread extends Thread {
        /**
         * The constructor stores its arguments in these fields so that run can pass them unchanged
         * to the synchronous upgrade on this thread.
         */
        private final boolean mIsMainControlBoard;
        private final String mUpdateDeviceSoftWareVersion;
        private final String mHardWareVersion;
        private final String mSoftWareVersion;
        private final String mCheckValue;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private final UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;
        /**
         * Holds the caller's array itself, not a copy, so changes the caller makes before the
         * transfer reads it are seen by the upgrade.
         */
        private byte[] binFileBuffer;

        UpgradeThread(boolean isMainControlBoard, String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] binFileBuffer, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
            super();
            this.mIsMainControlBoard = isMainControlBoard;
            this.mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
            this.mHardWareVersion = hardWareVersion;
            this.mSoftWareVersion = softWareVersion;
            this.binFileBuffer = binFileBuffer;
            this.mCheckValue = checkValue;
            this.mOutputStream = outputStream;
            this.mInputStream = inputStream;
            this.mUpDateDeviceSoftWareCallback = upDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            // No Runnable was passed to super(), so this call does nothing; the work is done on
            // the next line.
            super.run();
            // The whole upgrade runs here and blocks this thread, including the 50 ms polling
            // sleeps.
            setUpdateFirmwareRequestSync(mIsMainControlBoard, mUpdateDeviceSoftWareVersion, mHardWareVersion, mSoftWareVersion, binFileBuffer, mCheckValue, mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }

    /**
     * setUpdateFirmwareRequestSync
     *
     * @param isMainControlBoard         Whether the software needs to be upgraded is the master control board
     * @param hardVersion                hardVersion 硬件版本号
     * @param cyclicRedundancyCheckValue cyclicRedundancyCheckValue 循环冗余校验码
     */
    private void setUpdateFirmwareRequestSync(boolean isMainControlBoard, String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] binFileBuffer, String cyclicRedundancyCheckValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback onReceiveCallback) {
        // A missing file is reported as code 4 before anything is sent; this path does not call
        // setBeat.
        if (binFileBuffer == null) {
            onReceiveCallback.onUpdateAbnormal(4);
            return;
        }

        // The request bytes depend on the board flag and the version string; if the generator
        // returns null, code 4 is reported and nothing is sent.
        byte[] updateFirmwareInstruction = DataGenerator.generateUpdateFirmwareInstruction(isMainControlBoard, updateDeviceSoftWareVersion);
        if (updateFirmwareInstruction == null) {
            onReceiveCallback.onUpdateAbnormal(4);
            return;
        }
        // A null or empty CRC string also ends with code 4; only a non-empty CRC goes on to the
        // request exchange.
        if (cyclicRedundancyCheckValue == null || cyclicRedundancyCheckValue.isEmpty()) {
            onReceiveCallback.onUpdateAbnormal(4);
        } else {
            setUpdateFirmwareRequestWithCyclicRedundancyCheck(isMainControlBoard, cyclicRedundancyCheckValue, outputStream, inputStream, onReceiveCallback, binFileBuffer, updateFirmwareInstruction);
        }
    }

    /**
     * setUpdateFirmwareRequestWithCyclicRedundancyCheck
     *
     * @param cyclicRedundancyCheckValue     String
     * @param useBoard                       是否为主控板
     * @param updateFirmwareInstructionBytes byte[]
     */
    private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(boolean useBoard, String cyclicRedundancyCheckValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback onReceiveCallback, byte[] binFileBuffer, byte[] updateFirmwareInstructionBytes) {
        // A cancel before the request only calls setBeat(true); the callback gets nothing.
        if (isCancelUpdate) {
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }

        // Sends the request and blocks until DataSend returns the printer's reply bytes.
        byte[] response = DataSend.updateDeviceSoftwareVersionInstructionSend(updateFirmwareInstructionBytes, outputStream, inputStream);

        // A reply matching status 0 for this board type goes on to the data transfer, and status 1
        // gives code 5. Any other reply, including one that matches neither, gives code 6.
        if (DataCheck.isContainData(response, DataGenerator.generateUpdateFirmwareInstructionCheck(0, useBoard))) {
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(cyclicRedundancyCheckValue, outputStream, inputStream, onReceiveCallback, binFileBuffer, response);
            return;
        }

        if (DataCheck.isContainData(response, DataGenerator.generateUpdateFirmwareInstructionCheck(1, useBoard))) {
            onReceiveCallback.onUpdateAbnormal(5);
            return;
        }

        onReceiveCallback.onUpdateAbnormal(6);
    }

    /**
     * last upgrade progress
     */
    private int mLastUpgradeProgress = 0;

    /**
     * sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck
     *
     * @param cyclicRedundancyCheckValue String
     * @param response                   byte[]
     */
    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String cyclicRedundancyCheckValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback onReceiveCallback, byte[] binFileBuffer, byte[] response) {
        // The full file length is the total used for both the progress percentage and the
        // end-of-transfer test.
        int binOffsetLength = binFileBuffer.length;
        String caculateBinFile = DataGenerator.generateCyclicRedundancyCheckValue(binFileBuffer);
        // The caller's CRC is compared, ignoring case, with one computed over the file; a mismatch
        // ends with code 4 before any further data is sent.
        if (!cyclicRedundancyCheckValue.equalsIgnoreCase(caculateBinFile)) {
            onReceiveCallback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        try {
            // Clears pending input so that the next available() check reflects only the printer's
            // next message.
            DataSend.clearStream(inputStream, response);

            int countTemp = 0;
            boolean isCmdSuccess = false;
            // Polls up to TIME_OUT times with 50 ms sleeps, about 5 seconds. It stops as soon as
            // any byte is available, not when a full frame has arrived.
            while (countTemp < TIME_OUT) {
                countTemp += 1;
                if (inputStream.available() > 0) {
                    isCmdSuccess = true;
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop goes on polling and the thread is not
                    // stopped.
                    e.printStackTrace();
                }
            }
            if (isCmdSuccess) {
                // Reads into the reply buffer from the request step, which is reused for the rest
                // of the transfer, so its length limits every read.
                inputStream.read(response);
                LogFileUtils.e(TAG, "SDK-P1固件升级—接收数据:" + ByteUtil.toHexLog(response));
                //判断是否进入更新模式Check if update mode is entered
                if (DataCheck.isContainData(response, DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC))) {
                    // Input is cleared only after the printer's reply contains the CRC request
                    // pattern.
                    DataSend.clearStream(inputStream, response);
                    // Builds the instruction that carries the expected CRC string to the printer.
                    byte[] enterRenewalMode = DataGenerator.generateCyclicRedundancyCheckSendInstruction(cyclicRedundancyCheckValue);
                    outputStream.write(enterRenewalMode);
                    LogFileUtils.e(TAG, "SDK-P1固件升级—发送数据:" + ByteUtil.toHexLog(enterRenewalMode));

                    //清除数据
                    DataSend.clearStream(inputStream, response);

                    //等待回复，如果超时，代表指令发送失败。
                    boolean isCmdSuccessSendData = false;
                    // Waits up to about 5 seconds for a reply to the CRC instruction; without one
                    // the upgrade ends with code 6.
                    int countTempSendData = 0;
                    while (countTempSendData < TIME_OUT) {
                        countTempSendData += 1;
                        if (inputStream.available() > 0) {
                            isCmdSuccessSendData = true;
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isCmdSuccessSendData) {
                        inputStream.read(response);
                        LogFileUtils.e(TAG, "SDK-P1固件升级-接收数据:" + ByteUtil.toHexLog(response));
                    } else {
                        onReceiveCallback.onUpdateAbnormal(6);
                        HeartBeatConstant.getInstance().setBeat(true);
                        return;
                    }

                    // The result codes are mapped to callbacks after the loop ends.
                    int processResult = 0/*固件升级处理结果 1 = 成功 2 = 终止 3 = 异常 4 = 升级失败*/;

                    //接下来循环判断
                    while (true) {
                        // Checked before each reply is processed; a cancel leaves the loop with
                        // result 2, which gets no callback.
                        if (isCancelUpdate) {
                            processResult = 2;
                            break;
                        }
                        // Parses the latest reply: 0 means send more data, 1 means send the end
                        // instruction, and -1 means an invalid frame.
                        int updateFirmwareRequestProcessingResult = updateFirmwareRequestProcessingWithCrc(response, binOffsetLength, onReceiveCallback);
                        if (updateFirmwareRequestProcessingResult == 0/*继续固件传输*/) {
                            // The next data instruction is built from the printer's last reply
                            // together with the file, so the reply decides what is sent next.
                            List<Byte> sendInstruction = DataGenerator.generateSendInstructionWithCrc(response, 0/*发送固件数据*/, binFileBuffer, binOffsetLength);
                            int instructionLen = sendInstruction.size();
                            byte[] bufferData = new byte[instructionLen];
                            // Copies the List<Byte> into a byte array for OutputStream.write.
                            for (int i = 0; i < instructionLen; i++) {
                                bufferData[i] = sendInstruction.get(i);
                            }
                            // Cleared before the write so that available() afterwards reflects
                            // only the reply to this chunk.
                            DataSend.clearStream(inputStream, response);
                            outputStream.write(bufferData);
                            LogFileUtils.e(TAG, "SDK-P1固件升级—发送数据:" + ByteUtil.toHexLog(bufferData));
                            int count = 0;
                            boolean isSuccess = false;
                            while (count < TIME_OUT) {
                                count += 1;
                                if (inputStream.available() > 0) {
                                    isSuccess = true;
                                    break;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (isSuccess) {
                                inputStream.read(response);
                                LogFileUtils.e(TAG, "SDK-P1固件升级—接收数据:" + ByteUtil.toHexLog(response));
                            } else {
                                // No reply within the timeout gives result 3, reported as code 6.
                                processResult = 3;
                                break;
                            }

                        } else if (updateFirmwareRequestProcessingResult == 1/*End of firmware transfer*/) {
                            // Type 1 builds the end-of-firmware instruction from the same reply
                            // and file.
                            List<Byte> sendInstruction = DataGenerator.generateSendInstructionWithCrc(response, 1/*发送固件结束指令*/, binFileBuffer, binOffsetLength);
                            int instructionLen = sendInstruction.size();
                            byte[] bufferData = new byte[instructionLen];
                            for (int i = 0; i < instructionLen; i++) {
                                bufferData[i] = sendInstruction.get(i);
                            }
                            DataSend.clearStream(inputStream, response);
                            // Unlike data chunks, the end instruction is written without a log
                            // line.
                            outputStream.write(bufferData);
                            boolean isSendDataSuccess = false;
                            int countSendData = 0;
                            while (countSendData < TIME_OUT) {
                                countSendData += 1;
                                if (inputStream.available() > 0) {
                                    isSendDataSuccess = true;
                                    break;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (isSendDataSuccess) {
                                inputStream.read(response);
                                // On the success pattern, the confirmation bytes are sent and the
                                // loop ends with success. On the failure pattern, the result is 4.
                                // If the reply matches neither, the loop runs again on this same
                                // reply.
                                if (DataCheck.isContainData(response, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                    DataSend.clearStream(inputStream, response);
                                    //更新升级成功，发送验证信号
                                    byte[] bufferDatas = DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC);
                                    outputStream.write(bufferDatas);
                                    processResult = 1;
                                    break;
                                } else if (DataCheck.isContainData(response, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                    processResult = 4;
                                    break;
                                }
                            } else {
                                processResult = 3;
                                break;
                            }
                        } else {
                            // An invalid frame (-1) ends the transfer with result 3.
                            processResult = 3;
                            break;
                        }
                    }

                    // Result 1 calls onUpgradeSuccess, 2 calls nothing, 3 gives code 6, and any
                    // other value, including 4, gives code 4.
                    if (processResult == 1) {
                        onReceiveCallback.onUpgradeSuccess();
                    } else if (processResult == 2) {
                        //终止
                    } else if (processResult == 3) {
                        onReceiveCallback.onUpdateAbnormal(6);
                    } else {
                        //升级失败
                        onReceiveCallback.onUpdateAbnormal(4);
                    }
                    // Called after each of the loop outcomes above, including cancellation.
                    HeartBeatConstant.getInstance().setBeat(true);
                } else {
                    // A first reply without the CRC request pattern ends with code 4, without
                    // calling setBeat.
                    onReceiveCallback.onUpdateAbnormal(4);
                }
            } else {
                onReceiveCallback.onUpdateAbnormal(6);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        } catch (IOException e) {
            // An IOException from available, read or write at any stage after the CRC check ends
            // with code 6 and setBeat(true).
            onReceiveCallback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * updateFirmwareRequestProcessingWithCrc
     *
     * @return 0继续传输，1传输结束，-1回复无效
     */
    private int updateFirmwareRequestProcessingWithCrc(byte[] response, int binOffsetLength, UpDateDeviceSoftWareCallback onReceiveCallback) {
        // Computes a check over reply bytes 2 to 6, which must equal bytes 7 to 10. The reply must
        // hold at least 13 bytes, because indexes up to 12 are read.
        byte[] cyclicRedundancyCheckInstruction = DataGenerator.generateCyclicRedundancyCheckInstruction(new byte[]{
                response[2],
                response[3],
                response[4],
                response[5],
                response[6]
        });

        // A valid frame starts with 0x55 0x55 and 0x9A and ends with 0xAA 0xAA at bytes 11 and 12,
        // and its check bytes must match.
        if (response[0] == (byte) 0x55 &&
                response[1] == (byte) 0x55 &&
                response[2] == (byte) 0x9A &&
                response[11] == (byte) 0xAA &&
                response[12] == (byte) 0xAA &&
                response[7] == cyclicRedundancyCheckInstruction[0] &&
                response[8] == cyclicRedundancyCheckInstruction[1] &&
                response[9] == cyclicRedundancyCheckInstruction[2] &&
                response[10] == cyclicRedundancyCheckInstruction[3]) {
            // 返回成功,检查进度,如果进度到了100%,返回1
            int sendLength = 200 * (ByteUtil.byte2int((response[3])) * 256 + ByteUtil.byte2int((response[4])));
            // The bytes sent are 200 times the reply's 16-bit count in bytes 3 and 4. For example,
            // bytes 0x01 and 0x2C give 300 × 200 = 60000, and for a 120000-byte file the percent
            // is 0.5.
            double percent = ((double) sendLength / (double) binOffsetLength);
            DecimalFormat df = new DecimalFormat("#.00");
            df.format(percent);
            // The cast truncates, so 0.999 gives 99. A count past the file end can go above 100:
            // count 601 on 120000 bytes gives 120200 bytes, or 100%.
            int percentInt = (int) (percent * 100);
            // Reports only when the whole-number percentage changes, so repeated replies at the
            // same level do not call the callback again.
            if (mLastUpgradeProgress != percentInt) {
                mLastUpgradeProgress = percentInt;
                onReceiveCallback.onUpgradeProgress(String.valueOf(percentInt));
            }
            // Fewer bytes than the file length means keep sending; equal or more means send the
            // end instruction.
            if (sendLength < binOffsetLength) return 0;
            return 1;
        }
        // Any frame that fails the header, trailer or check test returns -1, which the transfer
        // loop turns into code 6.
        return -1;
    }

}
