/*
 * Applies printer settings and runs a CRC-checked firmware transfer over a pair of WiFi streams.
 * Most setters first send a busy query through DataSendWiFi and pass back its -2 or -1 result.
 * They then range-check the argument, returning -3 when it is unsupported or out of bounds, and
 * finally map the send result to 0 or -1. The firmware path runs in UpgradeThread:
 * setUpdateFirmwareRequestSync parses the file and builds the request,
 * setUpdateFirmwareRequestWithCyclicRedundancyCheck sends it and sorts the reply, and
 * sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck does the CRC handshake and the chunk loop.
 * Each step of that chain, and cancelUpdateFirmwareRequest, sets the shared HeartBeatConstant beat
 * flag back to true when it finishes, and a static cancel flag is polled along the way.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataCheckWiFi;
import com.melbebex.www.jcprintersdk.data.DataGeneratorWifi;
import com.melbebex.www.jcprintersdk.data.DataSendWiFi;
import com.melbebex.www.jcprintersdk.data.InstructionSetWiFi;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.FirmwareFileParsingUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 设备信息设置类-B21系列-WiFi
 */
public class B21WiFiPrinterInfoSetter implements PrinterInfoSetter {
    private static final String TAG = "B21WiFiPrinterInfoSette";
    /**
     * Number of 50 ms polls made while waiting for device bytes, so each wait lasts about 5
     * seconds before it is treated as a timeout.
     */
    private static final int TIME_OUT = 100;
    /**
     * Static and volatile, so a cancel issued on any instance from another thread is seen by an
     * upgrade running on the worker thread. It is cleared at the start of each synchronous
     * upgrade.
     */
    private static volatile boolean isCancelUpdate;
    /**
     * Last percentage passed to onUpgradeProgress. A repeated value is not reported again, so
     * several chunks within the same percent produce one callback.
     */
    private int mLastUpgradeProgress;
    /**
     * Accepted density levels run from -2 to 5 inclusive.
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = -2;
    private static final int MAX_PRINT_DENSITY_LEVEL = 5;
    /**
     * Accepted label types run from 1 to 5, except NO_SUPPORT_LABEL_TYPE.
     */
    private static final int MAX_LABEL_TYPE = 5;
    private static final int MIN_LABEL_TYPE = 1;
    /**
     * Accepted auto-shutdown levels run from 1 to 4 inclusive.
     */
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;
    /**
     * Label type 4 is refused by setLabelType before any busy query is sent, although it lies
     * inside the 1..5 range.
     */
    private static final int NO_SUPPORT_LABEL_TYPE = 4;

    /**
     * Rejects type 4 without device traffic. Any other type first triggers a busy query, so an
     * out-of-range value such as 7 still costs one round trip before -3 is returned.
     */
    @Override
    public int setLabelType(int printerType, String deviceName, OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (printerType == NO_SUPPORT_LABEL_TYPE) {
            return -3;
        }
        int result = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (result == -2) {
            return -2;
        }
        if (result == -1) {
            return -1;
        }
        if (printerType > MAX_LABEL_TYPE || printerType < MIN_LABEL_TYPE) {
            return -3;
        }
        return DataSendWiFi.printerLabelSetterInstructionSend(printerType, outputStream, inputStream, callback, false) ? 0 : -1;
    }

    @Override
    public int setPrintMode(int printDirection, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Only direction 1 is accepted, and it succeeds without sending anything to the device.
        if (printDirection != 1) {
            return -3;
        }
        return 0;
    }

    @Override
    public int setPrinterLanguage(int printerLanguage, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // This printer reports the language setting as unsupported with -3.
        return -3;
    }

    @Override
    public int setPositioningCalibration(int positioningCalibration, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // No range check is made on the calibration value here; it goes to the device as given
        // once the busy query succeeds.
        int result = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (result == -2) {
            return -2;
        }
        if (result == -1) {
            return -1;
        }
        return DataSendWiFi.printerLabelPositioningCalibrationSetterInstructionSend(positioningCalibration, outputStream, inputStream) ? 0 : -1;
    }

    @Override
    public int setPrinterDensity(String printModel, int printDensity, OutputStream outputStream, InputStream inputStream, Callback callback) {
        int result = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (result == -2) {
            return -2;
        }
        if (result == -1) {
            return -1;
        }
        // The range check comes after the busy query, so a value like 6 returns -3 only after the
        // device has answered.
        if (printDensity > MAX_PRINT_DENSITY_LEVEL || printDensity < MIN_PRINT_DENSITY_LEVEL) {
            return -3;
        }
        return DataSendWiFi.printerDensitySetterInstructionSend(printDensity, outputStream, inputStream, callback, false) ? 0 : -1;
    }

    @Override
    public int setPrinterSpeed(int printSpeed, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Speed, material, volume and network provisioning are all reported as unsupported with -3
        // on this model.
        return -3;
    }

    @Override
    public int setLabelMaterial(int labelMaterial, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    @Override
    public int setVolumeLevel(int volumeLevel, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    @Override
    public int setBluetoothDistributionNetwork(String wiFiName, String wiFiPassWord, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    @Override
    public int setPrinterAutoShutDownTime(int type, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // A level outside 1..4 is rejected with -3 after the busy query.
        int result = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (result == -2) {
            return -2;
        }
        if (result == -1) {
            return -1;
        }
        if (type > MAX_AUTO_SHUT_DOWN_TIME_LEVEL || type < MIN_AUTO_SHUT_DOWN_TIME_LEVEL) {
            return -3;
        }
       return DataSendWiFi.printerAutoShutDownTimeSetterInstructionSend(type, outputStream, inputStream, callback,false) ? 0 : -1;
    }

    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The reset instruction is sent only when the busy query returns neither -2 nor -1.
        int result = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (result == -2) {
            return -2;
        }
        if (result == -1) {
            return -1;
        }
        return DataSendWiFi.printerResetSetterInstructionSend(outputStream, inputStream, callback, false) ? 0 : -1;
    }

    /**
     * 设备升级请求(增加循环冗余校验)
     *
     * @param crc             循环冗余校验值
     * @param path            升级包路径
     * @param outputStream    输出流
     * @param inputStream     输入流
     * @param upDateDeviceSoftWareCallback 回调
     */
    @Override
    public void setUpdateFirmwareRequest(String crc, String path, String info, byte[] handleBytes, String moduleNumber, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        // Reports abnormal code 2 at once and restores the heartbeat flag, without touching the
        // streams or starting a transfer.
        upDateDeviceSoftWareCallback.onUpdateAbnormal(2);
        HeartBeatConstant.getInstance().setBeat(true);
    }

    /**
     * 设备升级请求-同步(增加循环冗余校验)
     *
     * @param path                        升级包路径
     * @param outputStream                输出流
     * @param inputStream                 输入流
     * @param upDateDeviceSoftWareCallback 回调
     */
    private void setUpdateFirmwareRequestSync(String info, String path, String crc, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        // Cleared first so that a cancel left over from an earlier upgrade does not abort this
        // one.
        isCancelUpdate = false;
        /*1.解析固件文件*/
        byte[] firmwareData = FirmwareFileParsingUtil.FileParsing(path);
        /*2.固件为空*/
        if (firmwareData == null) {
            /*2.1 回调，错误原因为数据已损坏*/
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            // A file that cannot be parsed ends the upgrade with code 4 before anything is sent.
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        /*3.生成初始升级指令*/
        byte[] updateFirmwareInstruction = DataGeneratorWifi.generateUpdateFirmwareInstruction(info);
        if (updateFirmwareInstruction == null) {
            /*3.1 生成指令失败，请稍后重试*/
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            // If the request instruction cannot be built from info, the result is also code 4.
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        // The parsed firmware bytes and the request instruction are handed on. The reply buffer
        // returned by the next send becomes the receive buffer for the rest of the transfer.
        setUpdateFirmwareRequestWithCyclicRedundancyCheck(crc, outputStream, inputStream, upDateDeviceSoftWareCallback, firmwareData, updateFirmwareInstruction);
    }

    /**
     * 设备升级请求（增加循环冗余校验）
     *
     * @param crc                         循环冗余校验值
     * @param outputStream                输出流
     * @param inputStream                 输入流
     * @param upDateDeviceSoftWareCallback 回调
     * @param firmwareData                固件数据
     * @param updateFirmwareInstruction   更新固件指令
     */
    private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String crc, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback, byte[] firmwareData, byte[] updateFirmwareInstruction) {
        // The cancel flag is checked once before the request goes out. A cancel here gives code 5.
        if (isCancelUpdate) {
            /*5.1 升级已取消*/
            upDateDeviceSoftWareCallback.onUpdateAbnormal(5);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        /*6.返回的数据*/
        byte[] updateDeviceSoftWareVersionReceiveData = DataSendWiFi.updateDeviceSoftwareVersionInstructionSend(updateFirmwareInstruction, outputStream, inputStream);
        /*7.进行校验是否为预期数据*/
        if (DataCheckWiFi.isContainData(updateDeviceSoftWareVersionReceiveData, DataGeneratorWifi.generateUpdateFirmwareInstructionCheck(0))) {
            /*8.校验结果正确的数据处理*/
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(crc, outputStream, inputStream, upDateDeviceSoftWareCallback, firmwareData, updateDeviceSoftWareVersionReceiveData);
        } else {

            /*10.1 判断flag值*/
            if (DataCheckWiFi.isContainData(updateDeviceSoftWareVersionReceiveData, DataGeneratorWifi.generateUpdateFirmwareInstructionCheck(1))) {

                /*12.1 升级固件失败*/
                upDateDeviceSoftWareCallback.onUpdateAbnormal(5);
                // A reply containing the flag-1 pattern means the device refused the upgrade,
                // reported as code 5.
                HeartBeatConstant.getInstance().setBeat(true);
            } else if (DataCheckWiFi.isContainData(updateDeviceSoftWareVersionReceiveData, InstructionSetWiFi.getInstance().getPrinterIsBusy())) {
                /*11.3 设备正忙，请稍后重试*/
                upDateDeviceSoftWareCallback.onUpdateAbnormal(5);
                // A busy reply is also reported as code 5, so the caller cannot tell busy from
                // refused by the code alone.
                HeartBeatConstant.getInstance().setBeat(true);
            } else {
                /*11.4 通讯错误，请检查通讯连接*/
                upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                // Any other reply, including an empty one, counts as a communication error with
                // code 6.
                HeartBeatConstant.getInstance().setBeat(true);
            }
        }
    }

    /**
     * 设备升级请求（增加循环冗余校验)
     *
     * @param crc                         循环冗余校验值
     * @param outputStream                输出流
     * @param inputStream                 输入流
     * @param upDateDeviceSoftWareCallback 回调
     * @param firmwareData                固件数据
     * @param updateDeviceSoftWareVersionReceiveData 接收数据缓冲区
     */
    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String crc, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback, byte[] firmwareData, byte[] updateDeviceSoftWareVersionReceiveData) {
        /*1.固件大小*/
        int firmwareDataLength = firmwareData.length;
        /*2.计算校验和*/
        String crcReceiveData = DataGeneratorWifi.generateCyclicRedundancyCheckValue(firmwareData);
        /*3.对比错误*/
        if (!crc.equalsIgnoreCase(crcReceiveData)) {
            /*3.1 升级固件失败，错误原因为Data Corrupted*/
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            // The CRC from the caller is compared case-insensitively with the one computed over
            // the parsed firmware. A mismatch gives code 4 before any handshake bytes are written.
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        // Every stream call in this block can throw IOException. All of them fall into the catch
        // below and end with code 6.
        try {
            /*4.校验无误，清空缓存*/
            DataSendWiFi.clearCatchStream(inputStream, updateDeviceSoftWareVersionReceiveData);
            /*5.发送时间限制*/
            boolean isHaveData = false;
            // Up to 100 polls of available() with 50 ms sleeps. An interrupt during a sleep is
            // printed and the polling simply continues.
            for (int i = 0; i < TIME_OUT; i++) {
                if (inputStream.available() > 0) {
                    isHaveData = true;
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!isHaveData) {
                /*5.1 超时未获取到请求内容*/
                LogFileUtils.e(TAG, "SDK-功能测试-升级测试-发送升级数据通讯未接受到数据是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                // No bytes within about 5 seconds after the request was accepted means a
                // communication timeout, code 6.
                upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            // A single read fills at most the length of the reused reply buffer. That buffer size
            // therefore bounds every device frame read in this method.
            inputStream.read(updateDeviceSoftWareVersionReceiveData);
            /*6.校验请求命令是否正确*/
            if (DataCheckWiFi.isContainData(updateDeviceSoftWareVersionReceiveData, DataGeneratorWifi.generateCyclicRedundancyCheck(InstructionSetWiFi.getInstance().requestCrc()))) {
                /*7.清空缓存*/
                DataSendWiFi.clearCatchStream(inputStream, updateDeviceSoftWareVersionReceiveData);

                /*8.发送实际的校验和*/
                byte[] generateCyclicRedundancyCheckSendInstruction = DataGeneratorWifi.generateCyclicRedundancyCheckSendInstruction(crc);
                // Sent only after the device has asked for the CRC. The stream is cleared before
                // and after the write so that the next read holds only the device's answer.
                outputStream.write(generateCyclicRedundancyCheckSendInstruction);
                /*9.清空缓存，方便后续的数据接收*/
                DataSendWiFi.clearCatchStream(inputStream, updateDeviceSoftWareVersionReceiveData);

                /*10.发送时间限制*/
                boolean isExistenceData = false;
                // Same 5-second wait, this time for the device's first chunk request after
                // receiving the CRC.
                for (int i = 0; i < TIME_OUT; i++) {
                    if (inputStream.available() > 0) {
                        isExistenceData = true;
                        break;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!isExistenceData) {
                    /*10.1 设备通讯超时，未收到返回数据*/
                    upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                }
                /*11.保存返回结果存入数组*/
                inputStream.read(updateDeviceSoftWareVersionReceiveData);
                /*12.流程依次执行处理，是否升级成功*/
                int upgradeResult = 0;
                // Each pass parses the latest device frame. Result 0 sends the next chunk and
                // reads the next request, 1 sends the final frame and reads the verdict, and -1
                // ends with 3. The loop leaves through the cancel check or through the break
                // below.
                while (true) {
                    // The cancel flag is checked between chunks, so a cancel takes effect only
                    // after any wait in progress (up to about 5 seconds) has finished.
                    if (isCancelUpdate) {
                        /*12.1 升级取消*/
                        upgradeResult = 2;
                        break;
                    }
                    int updateProcessResult = updateFirmwareRequestProcessingWithCrc(updateDeviceSoftWareVersionReceiveData, firmwareDataLength, upDateDeviceSoftWareCallback);
                    if (updateProcessResult == 0) {
                        /*13.继续发送升级数据*/
                        List<Byte> updateDeviceSoftWareDataInstruction0 = DataGeneratorWifi.generateSendInstructionWithCrc(updateDeviceSoftWareVersionReceiveData, 0, firmwareData, firmwareDataLength);
                        int updateDeviceSoftWareDataInstruction0Size = updateDeviceSoftWareDataInstruction0.size();
                        byte[] updateDeviceSoftWareDataInstruction0Bytes = new byte[updateDeviceSoftWareDataInstruction0Size];
                        for (int i = 0; i < updateDeviceSoftWareDataInstruction0Size; i++) {
                            updateDeviceSoftWareDataInstruction0Bytes[i] = updateDeviceSoftWareDataInstruction0.get(i);
                        }

                        /*14.进行数据发送*/
                        DataSendWiFi.clearCatchStream(inputStream, updateDeviceSoftWareVersionReceiveData);
                        outputStream.write(updateDeviceSoftWareDataInstruction0Bytes);

                        /*16.发送时间限制*/
                        boolean isSendUpdateDataExistence = false;
                        for (int i = 0; i < TIME_OUT; i++) {
                            if (inputStream.available() > 0) {
                                isSendUpdateDataExistence = true;
                                break;
                            }
                            //休眠
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // On timeout the result becomes 3 and the loop ends. On success the new
                        // frame is read and the loop restarts without reaching the break check.
                        if (!isSendUpdateDataExistence) {
                            /*16.1 设备通讯超时，未收到返回数据*/
                            upgradeResult = 3;
                        } else {
                            inputStream.read(updateDeviceSoftWareVersionReceiveData);
                            continue;
                        }
                    } else if (updateProcessResult == 1) {
                        /*19.发送升级数据完成*/
                        List<Byte> updateDeviceSoftWareDataInstruction1 = DataGeneratorWifi.generateSendInstructionWithCrc(updateDeviceSoftWareVersionReceiveData, 1, firmwareData, firmwareDataLength);
                        int updateDeviceSoftWareDataInstruction1Size = updateDeviceSoftWareDataInstruction1.size();
                        byte[] updateDeviceSoftWareDataInstruction1Bytes = new byte[updateDeviceSoftWareDataInstruction1Size];
                        for (int i = 0; i < updateDeviceSoftWareDataInstruction1Size; i++) {
                            updateDeviceSoftWareDataInstruction1Bytes[i] = updateDeviceSoftWareDataInstruction1.get(i);
                        }

                        /*20.进行数据发送*/
                        DataSendWiFi.clearCatchStream(inputStream, updateDeviceSoftWareVersionReceiveData);
                        outputStream.write(updateDeviceSoftWareDataInstruction1Bytes);

                        /*21.等待升级校验码*/
                        /*22.发送时间限制*/
                        boolean isTimeOut = false;
                        for (int i = 0; i < TIME_OUT; i++) {
                            if (inputStream.available() > 0) {
                                isTimeOut = true;
                                break;
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Despite its name, isTimeOut is true when data did arrive. False means
                        // the final verdict never came, result 3.
                        if (!isTimeOut) {
                            /*22.1 设备通讯超时，未收到返回数据*/
                            upgradeResult = 3;
                        } else {
                            /*23.校验升级结果*/
                            inputStream.read(updateDeviceSoftWareVersionReceiveData);

                            // On the success pattern the stream is cleared and a confirmation
                            // frame is written back before the result is set to 1.
                            if (DataCheckWiFi.isContainData(updateDeviceSoftWareVersionReceiveData, DataGeneratorWifi.generateCyclicRedundancyCheck(InstructionSetWiFi.getInstance().updateDataSendCompleteSuccessCrc()))) {
                                DataSendWiFi.clearCatchStream(inputStream, updateDeviceSoftWareVersionReceiveData);
                                /*24.发送升级情况确认收到*/
                                byte[] updateResultInstruction = DataGeneratorWifi.generateCyclicRedundancyCheck(InstructionSetWiFi.getInstance().confirmReceiveDataSuccessCrc());
                                outputStream.write(updateResultInstruction);

                                /*25.升级成功*/
                                upgradeResult = 1;
                            } else if (DataCheckWiFi.isContainData(updateDeviceSoftWareVersionReceiveData, DataGeneratorWifi.generateCyclicRedundancyCheck(InstructionSetWiFi.getInstance().updateDataSendCompleteFailCrc()))) {
                                /*25.升级失败*/
                                upgradeResult = 4;
                            }
                        }
                    } else {
                        /*18.错误码处理*/
                        upgradeResult = 3;
                    }
                    // Results 1, 3 and 4 end the loop. Result 0 keeps going, and 2 has already
                    // broken out at the cancel check.
                    if (upgradeResult == 1 || upgradeResult == 3 || upgradeResult == 4) {
                        break;
                    }
                }
                /*升级结果处理*/
                switch (upgradeResult) {
                    // Success calls onUpgradeSuccess. A cancel (2) only restores the heartbeat and
                    // sends no callback. A timeout or bad frame (3) maps to code 6, and anything
                    // else, in practice a device-reported failure (4), maps to code 4.
                    case 1:
                        upDateDeviceSoftWareCallback.onUpgradeSuccess();
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                    case 2:
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                    case 3:
                        upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                    default:
                        LogFileUtils.e(TAG, "SDK-功能测试-升级测试-数据校验失败是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                        /*25.1 升级固件失败，请稍后重试*/
                        upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                }
            } else {
                /*5.2.2 请求命令校验失败*/
                upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
        } catch (IOException e) {
            /*12.异常情况*/
            e.printStackTrace();
            // The heartbeat state is logged before being set back, which records whether it was
            // still off when the stream failed.
            LogFileUtils.e(TAG, "SDK-功能测试-升级测试-发送升级数据通讯-异常退出是否心跳：" + HeartBeatConstant.getInstance().isBeat());
            /*12.1 通讯错误，请检查通讯连接*/
            upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * 设备升级请求处理（增加循环冗余校验）服务通知较验和处理
     *
     * @param crcReceiveDataBytes 服务通知数据
     * @param upDateDeviceSoftWareCallback 升级回调
     * @return 0 未传输完成，1 传输完成，-1 数据不正确
     */
    private int updateFirmwareRequestProcessingWithCrc(byte[] crcReceiveDataBytes, int firmwareDataLength, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        // Reads indices 0 to 12, so the frame must be at least 13 bytes. Bytes 2 to 6 are fed to
        // the check generator, and its first four output bytes must equal bytes 7 to 10.
        byte[] crcData = new byte[]{crcReceiveDataBytes[2], crcReceiveDataBytes[3], crcReceiveDataBytes[4], crcReceiveDataBytes[5], crcReceiveDataBytes[6]};
        byte[] generateCyclicRedundancyCheckInstruction = DataGeneratorWifi.generateCyclicRedundancyCheckInstruction(crcData);
        int checkPositionZero = (int) crcReceiveDataBytes[0];
        int checkPositionOne = (int) crcReceiveDataBytes[1];
        int checkPositionTwo = (int) crcReceiveDataBytes[2];
        int checkPositionEleven = (int) crcReceiveDataBytes[11];
        int checkPositionTwelve = (int) crcReceiveDataBytes[12];
        int checkPositionSeven = (int) crcReceiveDataBytes[7];
        int checkPositionSeven2 = (int) generateCyclicRedundancyCheckInstruction[0];
        int checkPositionEight = (int) crcReceiveDataBytes[8];
        int checkPositionEight2 = (int) generateCyclicRedundancyCheckInstruction[1];
        int checkPositionNine = (int) crcReceiveDataBytes[9];
        int checkPositionNine2 = (int) generateCyclicRedundancyCheckInstruction[2];
        int checkPositionTen = (int) crcReceiveDataBytes[10];
        int checkPositionTen2 = (int) generateCyclicRedundancyCheckInstruction[3];
        // The casts to byte matter because Java bytes are signed. crcReceiveDataBytes[2] widens to
        // -102 for 0x9A, which matches (byte) 0x9A but would never equal the int 0x9A (154).
        if (checkPositionZero == 0x57 && checkPositionOne == 0x46 && checkPositionTwo == (byte) 0x9A &&
                checkPositionEleven == (byte) 0xAA && checkPositionTwelve == (byte) 0xAA &&
                checkPositionSeven == checkPositionSeven2 && checkPositionEight == checkPositionEight2 &&
                checkPositionNine == checkPositionNine2 && checkPositionTen == checkPositionTen2) {
            int positionNeeds = 256;
            /*3.计算当前进度*/
            int currentSendingPosition = (ByteUtil.byte2int(crcReceiveDataBytes[3]) * positionNeeds + ByteUtil.byte2int(crcReceiveDataBytes[4])) * 200;
            /*3.1 当前进度值*/
            double result = (double) currentSendingPosition / firmwareDataLength;
            DecimalFormat df = new DecimalFormat("#.00");
            df.format(result);
            // The fraction is truncated to a whole percent. With 51600 of 103200 bytes, 0.5
            // becomes 50, and 0.4999 would become 49.
            int progress = (int) (result * 100);
            if (mLastUpgradeProgress != progress) {
                mLastUpgradeProgress = progress;
                upDateDeviceSoftWareCallback.onUpgradeProgress(String.valueOf(progress));
            }
            /*3.2 进度判定*/
            if (currentSendingPosition < firmwareDataLength) {
                /*3.2.1  还未传输完成*/
                return 0;
            }
            /*3.2.2  传输完成*/
            return 1;
        } else {
            /*3.3 数据不正确*/
            return -1;
        }
    }

    /**
     * 取消设备升级请求
     */
    @Override
    public void cancelUpdateFirmwareRequest() {
        // Only sets the shared flag and restores the heartbeat. A running transfer notices the
        // flag at its next check, not immediately.
        isCancelUpdate = true;
        HeartBeatConstant.getInstance().setBeat(true);
    }

    /**
     * 主控版升级接口
     *
     * @param crc                         crc
     * @param path                        固件文件路径
     * @param sourceVersion               原固件版本
     * @param handleBytes                 原固件二进制数据
     * @param moduleNumber                模块编号
     * @param outputStream
     * @param inputStream
     * @param upDateDeviceSoftWareCallback 返回升级结果接口
     */
    @Override
    public void setMainControlPanelUpgrade(String crc, String path, String sourceVersion, byte[] handleBytes, String moduleNumber, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        // Always reports abnormal code 2 without using the streams or changing the heartbeat.
        upDateDeviceSoftWareCallback.onUpdateAbnormal(2);
    }

    /**
     * 主控版取消升级
     */
    @Override
    public void cancelMainControlPanelUpgrade() {
    }

    /**
     * A non-static inner thread, so it can call the outer instance's private sync method and
     * update that instance's progress field.
     */
    class UpgradeThread extends Thread {
        /**
         * All arguments are captured once at construction and passed unchanged to the synchronous
         * upgrade when the thread runs.
         */
        private final String mUpdateDeviceSoftWareVersion;
        private final String mPath;
        private final String mCheckValue;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private final UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;

        UpgradeThread(String mUpdateDeviceSoftWareVersion, String path, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
            this.mUpdateDeviceSoftWareVersion = mUpdateDeviceSoftWareVersion;
            this.mPath = path;
            this.mCheckValue = checkValue;
            this.mOutputStream = outputStream;
            this.mInputStream = inputStream;
            this.mUpDateDeviceSoftWareCallback = upDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            super.run();
            // Runs the whole blocking upgrade on this thread. The version string becomes the info
            // argument and checkValue becomes the crc argument.
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mPath, mCheckValue, mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }
}
