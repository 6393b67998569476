/*
 * Sets B21 printer options and runs its firmware upgrade over a pair of streams. Each setter
 * checks its value locally and returns -3 when the value is out of range or the option is not
 * supported on this model. Otherwise it hands the value to a DataSend helper and returns that
 * helper's result. A firmware upgrade starts a background UpgradeThread, which sends the update
 * instruction and checks the firmware CRC against the caller's value. It then answers the
 * printer's address requests with data chunks until the end of the firmware, reporting progress.
 * The static volatile cancel flag is checked between steps, and each outcome sets the
 * HeartBeatConstant beat flag to true.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * B21 打印信息设置类
 */
public class B21PrinterInfoSetter implements PrinterInfoSetter {

    /**
     * Log tag passed to every LogFileUtils call in this class.
     */
    private static final String TAG = "B21PrinterInfoSetter";

    /**
     * 打印机最低打印浓度级别
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = -2;

    /**
     * 打印机最大打印浓度级别
     */
    private static final int MAX_PRINT_DENSITY_LEVEL = 5;

    /**
     * 不支持的标签类型
     */
    private static final int NO_SUPPORT_LABEL_TYPE = 4;

    /**
     * 打印机最小标签类型
     */
    private static final int MIN_LABEL_TYPE = 1;

    /**
     * 打印机最大标签类型
     */
    private static final int MAX_LABEL_TYPE = 5;

    /**
     * 打印机最小自动关机等级
     */
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;
    /**
     * 打印机最大自动关机等级
     */
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;

    /**
     * 打印机是否已经取消更新固件
     */
    private static volatile boolean isCancelUpdate = false;

    /**
     * 上次回调的升级进度
     */
    private int mLastUpgradeProgress;
    /**
     * 等待打印机响应的最大轮询次数
     */
    private static final int TIME_OUT = 100;

    /**
     * Accepts density levels from -2 through 5 inclusive. Anything else returns -3 before any
     * bytes are written; otherwise the DataSend result is returned unchanged. The name argument is
     * not consulted.
     */
    @Override
    public int setPrinterDensity(String name, int density, OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, Callback callback) {

        if (density > MAX_PRINT_DENSITY_LEVEL || density < MIN_PRINT_DENSITY_LEVEL) {
            return -3;
        } else {
            return DataSend.printerDensitySetterInstructionSend(density, mPrinterOutputStream, mPrinterInputStream, callback, false);
        }
    }

    /**
     * Valid label types are 1, 2, 3 and 5. The two bound checks enforce the range 1 to 5, and type
     * 4 is rejected on its own. Each rejection returns -3 without touching the streams.
     */
    @Override
    public int setLabelType(int labelType, String name, OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, Callback callback) {
        if (labelType == NO_SUPPORT_LABEL_TYPE) {
            return -3;
        } else if (labelType > MAX_LABEL_TYPE) {
            return -3;
        } else if (labelType < MIN_LABEL_TYPE) {
            return -3;
        } else {
            return DataSend.printerLabelSetterInstructionSend(labelType, mPrinterOutputStream, mPrinterInputStream, callback, false);
        }

    }

    /**
     * Sends the reset instruction with no local checks and passes DataSend's result through.
     */
    @Override
    public int setPrinterReset(OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, Callback callback) {
        return DataSend.printerResetSetterInstructionSend(mPrinterOutputStream, mPrinterInputStream, callback, false);
    }

    /**
     * Label material cannot be set on this model: the streams are never used and -3 is always
     * returned.
     */
    @Override
    public int setLabelMaterial(int labelMaterial, OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, Callback callback) {
        return -3;
    }

    /**
     * Only print mode 1 is accepted, and it returns 0 without sending anything to the printer;
     * every other mode returns -3.
     */
    @Override
    public int setPrintMode(int printMode, OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, Callback callback) {
        if (printMode == 1) {
            return 0;
        } else {
            return -3;
        }
    }

    /**
     * Language selection is not supported here: the result is always -3 and nothing is sent.
     */
    @Override
    public int setPrinterLanguage(int language, OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, Callback callback) {
        return -3;
    }

    /**
     * Speed cannot be set on this model: the result is always -3 and nothing is sent.
     */
    @Override
    public int setPrinterSpeed(int speed, OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, Callback callback) {
        return -3;
    }

    /**
     * The auto shutdown level must be 1 to 4 inclusive. For example, 0 or 5 returns -3, while 3 is
     * forwarded to DataSend.
     */
    @Override
    public int setPrinterAutoShutDownTime(int time, OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, Callback callback) {
        if (time > MAX_AUTO_SHUT_DOWN_TIME_LEVEL || time < MIN_AUTO_SHUT_DOWN_TIME_LEVEL) {
            return -3;
        } else {
            return DataSend.printerAutoShutDownTimeSetterInstructionSend(time, mPrinterOutputStream, mPrinterInputStream, callback, false);
        }
    }

    /**
     * The calibration type is forwarded without a local range check, so the outcome depends
     * entirely on DataSend and the printer's reply.
     */
    @Override
    public int setPositioningCalibration(int type, OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, Callback callback) {
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(type, mPrinterOutputStream, mPrinterInputStream, callback, false);
    }

    /**
     * Volume cannot be set on this model: the result is always -3.
     */
    @Override
    public int setVolumeLevel(int volumeLevel, OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, Callback callback) {
        return -3;
    }

    /**
     * Gated on the software version read from the static JCPrinter.sPrinterInfo rather than from
     * the streams. For example, version 1.26 returns -3, while 1.27 sends the SSID and password.
     */
    @Override
    public int setBluetoothDistributionNetwork(String ssid, String password, OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, Callback callback) {
        //软件版本不低于1.27支持蓝牙配网
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() >= 1.27) {
            return DataSend.printerSetterWifiNameAndWifiPasswordSend(mPrinterOutputStream, mPrinterInputStream, ssid, password, callback, false);
        } else {
            return -3;
        }
    }

    /**
     * Returns at once; the upgrade runs on a new UpgradeThread and its outcome arrives only
     * through the callback. Progress and the shared cancel flag are reset first, so a cancel left
     * over from an earlier upgrade does not stop this one. The first progress value different from
     * 0 is then reported.
     */
    @Override
    public void setUpdateFirmwareRequest(String updateDeviceSoftWareVersion, String hardWareVersion, String softwareVersion, byte[] firmware, String mCheckValue, OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, UpDateDeviceSoftWareCallback callback) {
        mLastUpgradeProgress = 0;
        //打印机没有取消更新固件
        isCancelUpdate = false;
        // The thread captures every argument, so the firmware array and the streams are used later
        // from the worker thread, not the caller's.
        new UpgradeThread(updateDeviceSoftWareVersion, hardWareVersion, softwareVersion, firmware, mCheckValue, mPrinterOutputStream, mPrinterInputStream, callback).start();
    }

    /**
     * 发送固件升级数据
     *
     * @param updateDeviceSoftWareVersion 必传 更新到的软件版本号
     * @param firmware                    必传 固件数据
     * @param mCheckValue                 必传 固件校验值
     * @param mPrinterOutputStream        必传 蓝牙打印机输出流（发送内容）
     * @param mPrinterInputStream         必传 蓝牙输入流（接受内容）
     * @param callback                    必传 SDK内部固件升级进度回调
     */
    private void setUpdateFirmwareRequestSync(String updateDeviceSoftWareVersion, String hardWareVersion, String softwareVersion, byte[] firmware, String mCheckValue, OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, UpDateDeviceSoftWareCallback callback) {
        //固件数据必须有效
        if (firmware != null) {
            //生成更新打印机软件指令集
            byte[] data = DataGenerator.generateUpdateFirmwareInstruction(false, updateDeviceSoftWareVersion);
            //指令集必须有效才能使用
            if (data != null) {
                // Both the firmware and the generated instruction are non-null on this path; the
                // handshake continues in the next method.
                setUpdateFirmwareRequestWithCyclicRedundancyCheck(mCheckValue, mPrinterOutputStream, mPrinterInputStream, callback, firmware, data);
            } else {
                // Sets the beat flag to true before reporting code 4. The same pairing appears on
                // every outcome branch of the upgrade path.
                HeartBeatConstant.getInstance().setBeat(true);
                callback.onUpdateAbnormal(4);
            }
        } else {
            // Null firmware ends the upgrade before anything is written to the printer.
            HeartBeatConstant.getInstance().setBeat(true);
            callback.onUpdateAbnormal(4);
        }
    }

    /**
     * 固件校验
     *
     * @param mCheckValue          CRC校验值
     * @param mPrinterOutputStream 数据发送流
     * @param mPrinterInputStream  数据接受流
     * @param callback             升级回调
     * @param firmware             固件
     * @param data                 数据 发送的是必须有效
     */
    private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String mCheckValue, OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, UpDateDeviceSoftWareCallback callback, byte[] firmware, byte[] data) {
        //是否取消更新固件
        if (isCancelUpdate) {
            // A cancel requested before the handshake ends here with no callback at all; only the
            // beat flag is set.
            HeartBeatConstant.getInstance().setBeat(true);
        } else {
            // Sends the update instruction and collects whatever reply DataSend returns. The reply
            // is then matched against three patterns in order.
            byte[] rev = DataSend.updateDeviceSoftwareVersionInstructionSend(data, mPrinterOutputStream, mPrinterInputStream);
            // A reply containing the check pattern built with 0 is the only one that goes on to
            // the CRC check and data transfer.
            if (DataCheck.isContainData(rev, DataGenerator.generateUpdateFirmwareInstructionCheck(0, false))) {
                sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(mCheckValue, mPrinterOutputStream, mPrinterInputStream, callback, firmware);
            } else if (DataCheck.isContainData(rev, DataGenerator.generateUpdateFirmwareInstructionCheck(1, false))) {
                // The pattern built with 1 and the busy reply both end the upgrade with code 5.
                HeartBeatConstant.getInstance().setBeat(true);
                callback.onUpdateAbnormal(5);
            } else if (DataCheck.isContainData(rev, Constant.PRINTER_IS_BUSY)) {
                //打印机忙碌
                HeartBeatConstant.getInstance().setBeat(true);
                callback.onUpdateAbnormal(5);
            } else {
                // A reply matching none of the three patterns is logged as a communication timeout
                // and reported with code 6.
                LogFileUtils.e(TAG, "SDK-功能测试-升级测试-打印机通讯超时");
                HeartBeatConstant.getInstance().setBeat(true);
                callback.onUpdateAbnormal(6);
            }
        }
    }

    /**
     * 发送更新数据
     *
     * @param mCheckValue          CRC校验值
     * @param mPrinterOutputStream 数据发送流
     * @param mPrinterInputStream  数据接受流
     * @param callback             升级回调
     * @param firmware             固件
     */
    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String mCheckValue, OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, UpDateDeviceSoftWareCallback callback, byte[] firmware) {

        // Captured once, so the progress and end-of-firmware checks compare against the full
        // length.
        int firmwareSize = firmware.length;

        //进行CRC校验
        String rssValue = DataGenerator.generateCyclicRedundancyCheckValue(firmware);
        // The caller's check value is compared, ignoring case, with the CRC computed locally over
        // the whole firmware. mCheckValue must be non-null here. A mismatch reports code 4 without
        // reading from or writing to the printer.
        if (mCheckValue.equalsIgnoreCase(rssValue)) {
            //CRC校验成功
            try {
                // The 20-byte default is replaced whenever data arrived, because available() was
                // positive at the break.
                byte[] result = new byte[20];
                boolean isReceiveData = false;
                int size = 0;
                // Polls available() up to 100 times with 50 ms sleeps, giving the printer about 5
                // seconds to speak before the outer timeout branch reports code 6.
                for (int i = 0; i < TIME_OUT; i++) {
                    if (mPrinterInputStream.available() > 0) {
                        size = mPrinterInputStream.available();
                        isReceiveData = true;
                        break;
                    } else {
                        // An interrupt only cuts one sleep short: polling continues and still
                        // stops after 100 attempts.
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (isReceiveData) {
                    if (size > 0) {
                        result = new byte[size];
                    }
                    // The printer's first message must contain the CRC request pattern; otherwise
                    // the attempt ends with code 6.
                    mPrinterInputStream.read(result);
                    LogFileUtils.i(TAG, "SDK-功能测试-升级测试-发送升级数据通讯-接受打印机数据:" + ByteUtil.toHexLog(result));
                    //打印机请求校验值
                    if (DataCheck.isContainData(result, DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC))) {
                        //0 发送中 1 完成 2 取消 3 通讯异常 4 固件校验失败
                        int stage = 0;

                        //清空输入流保证理论只有一条消息
                        DataSend.clearStream(mPrinterInputStream, result);

                        //发送校验值
                        mPrinterOutputStream.write(DataGenerator.generateCyclicRedundancyCheckSendInstruction(mCheckValue));
                        //清空输入流保证理论只有一条消息
                        DataSend.clearStream(mPrinterInputStream, result);
                        // A second wait with the same 100 by 50 ms budget, for the reply to the
                        // check value. That reply is parsed as the first address request in the
                        // loop below.
                        boolean isNewDataReceive = false;
                        int newDataSize = 0;
                        for (int i = 0; i < TIME_OUT; i++) {
                            if (mPrinterInputStream.available() > 0) {
                                newDataSize = mPrinterInputStream.available();
                                isNewDataReceive = true;
                                break;
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (isNewDataReceive) {
                            if (newDataSize > 0) {
                                result = new byte[newDataSize];
                            }
                            mPrinterInputStream.read(result);
                            LogFileUtils.i(TAG, "SDK-功能测试-升级测试-发送升级数据通讯-接受打印机数据:" + ByteUtil.toHexLog(result));
                            //发送更新数据集 直到固件更新结束
                            while (true) {
                                // Cancellation is checked once per round trip, so it takes effect
                                // only between chunks. Stage 2 ends without any callback.
                                if (isCancelUpdate) {
                                    stage = 2;
                                    break;
                                }
                                // Parses the latest printer message. 0 means more firmware is
                                // requested; 1 means the requested address is at or past the end;
                                // -1 means the frame failed validation.
                                int mUpdateFirmwareRequestProcessingWithCrcResult = updateFirmwareRequestProcessingWithCrc(result, firmwareSize, callback);
                                if (mUpdateFirmwareRequestProcessingWithCrcResult == 1) {
                                    //请求地址已到固件末尾
                                    List<Byte> sendCrcDataList = DataGenerator.generateSendInstructionWithCrc(result, 1, firmware, firmwareSize);

                                    // Copies the generated List<Byte> into a plain array for the
                                    // stream write. The flag 1 is passed only on this
                                    // end-of-firmware branch.
                                    byte[] sendCrcData = new byte[sendCrcDataList.size()];
                                    for (int i = 0; i < sendCrcData.length; i++) {
                                        sendCrcData[i] = sendCrcDataList.get(i);
                                    }
                                    //清空输入流保证理论只有一条消息
                                    DataSend.clearStream(mPrinterInputStream, result);
                                    // The input was cleared just before this write, so the next
                                    // bytes read belong to the reply to this chunk.
                                    mPrinterOutputStream.write(sendCrcData);
                                    boolean isUpdateFirmwareNewDataReceive = false;
                                    for (int i = 0; i < TIME_OUT; i++) {
                                        if (mPrinterInputStream.available() > 0) {
                                            isUpdateFirmwareNewDataReceive = true;
                                            break;
                                        } else {
                                            try {
                                                Thread.sleep(50);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // After the last chunk, the success pattern sends the
                                    // confirmation and exits with stage 1, and the fail pattern
                                    // exits with stage 4. Any other reply leaves the stage
                                    // unchanged, and the loop goes round again, parsing that reply
                                    // as a new request.
                                    if (isUpdateFirmwareNewDataReceive) {
                                        result = readAvailable(mPrinterInputStream);
                                        LogFileUtils.i(TAG, "SDK-功能测试-升级测试-发送升级数据通讯-接受打印机数据:" + ByteUtil.toHexLog(result));
                                        if (DataCheck.isContainData(result, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                            stage = 1;
                                            //清空输入流保证理论只有一条消息
                                            DataSend.clearStream(mPrinterInputStream, result);
                                            //发送确认
                                            mPrinterOutputStream.write(DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC));
                                            break;
                                        } else if (DataCheck.isContainData(result, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                            stage = 4;
                                            break;
                                        }
                                    } else {
                                        // No reply within about 5 seconds after the final chunk
                                        // counts as a communication failure.
                                        stage = 3;
                                        break;
                                    }
                                } else if (mUpdateFirmwareRequestProcessingWithCrcResult == -1) {
                                    // An invalid frame stops the transfer as a communication
                                    // failure.
                                    stage = 3;
                                    break;
                                } else {
                                    //继续发送升级数据
                                    List<Byte> sendDataList = DataGenerator.generateSendInstructionWithCrc(result, 0, firmware, firmwareSize);
                                    // Same List to array conversion as on the end branch, with
                                    // flag 0 for a regular chunk.
                                    byte[] sendData = new byte[sendDataList.size()];
                                    for (int i = 0; i < sendData.length; i++) {
                                        sendData[i] = sendDataList.get(i);
                                    }
                                    //清空输入流保证理论只有一条消息
                                    DataSend.clearStream(mPrinterInputStream, result);
                                    mPrinterOutputStream.write(sendData);
                                    LogFileUtils.i(TAG, "SDK-功能测试-升级测试-发送升级数据通讯-发送数据:" + ByteUtil.toHexLog(sendData));
                                    boolean isUpdateFirmwareNewDataReceive = false;
                                    for (int i = 0; i < TIME_OUT; i++) {
                                        if (mPrinterInputStream.available() > 0) {
                                            isUpdateFirmwareNewDataReceive = true;
                                            break;
                                        } else {
                                            try {
                                                Thread.sleep(50);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    if (isUpdateFirmwareNewDataReceive) {
                                        // Each later read takes the bytes then available, and
                                        // result holds exactly the bytes read.
                                        result = readAvailable(mPrinterInputStream);
                                    } else {
                                        // A printer that stays silent after a regular chunk ends
                                        // the loop with stage 3.
                                        stage = 3;
                                        break;
                                    }
                                }
                            }

                            // Maps the loop's exit stage to the callback: 3 gives code 6, 2 gives
                            // nothing, and 1 gives onUpgradeSuccess. The remaining value, 4, falls
                            // into default and reports code 4. Each branch sets the beat flag.
                            switch (stage) {
                                case 3:
                                    LogFileUtils.e(TAG, "SDK-功能测试-升级测试-发送升级数据通讯异常是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                                    callback.onUpdateAbnormal(6);
                                    HeartBeatConstant.getInstance().setBeat(true);
                                    break;
                                case 2:
                                    //终止并退出
                                    HeartBeatConstant.getInstance().setBeat(true);
                                    break;
                                case 1:
                                    //完成发送
                                    HeartBeatConstant.getInstance().setBeat(true);
                                    callback.onUpgradeSuccess();
                                    break;
                                default:
                                    LogFileUtils.e(TAG, "SDK-功能测试-升级测试-固件校验失败是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                                    callback.onUpdateAbnormal(4);
                                    HeartBeatConstant.getInstance().setBeat(true);
                                    break;
                            }
                        } else {
                            // The reply to the check value never arrived within the polling
                            // budget.
                            LogFileUtils.e(TAG, "SDK-功能测试-升级测试-发送升级数据通讯-未接受到打印机数据是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                            HeartBeatConstant.getInstance().setBeat(true);
                            callback.onUpdateAbnormal(6);
                        }
                    } else {
                        // The first message arrived but did not contain the CRC request pattern.
                        LogFileUtils.e(TAG, "SDK-功能测试-升级测试-打印机crc校验失败是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                        callback.onUpdateAbnormal(6);
                        HeartBeatConstant.getInstance().setBeat(true);
                    }
                } else {
                    // Nothing arrived during the first wait.
                    LogFileUtils.e(TAG, "SDK-功能测试-升级测试-发送升级数据通讯-未接受到打印机超时退出数据是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                    HeartBeatConstant.getInstance().setBeat(true);
                    callback.onUpdateAbnormal(6);
                }
            } catch (IOException e) {
                // An IOException from any write, read or available() call aborts the whole
                // transfer with code 6; the cancel flag is not consulted.
                e.printStackTrace();
                LogFileUtils.e(TAG, "SDK-功能测试-升级测试-发送升级数据通讯-异常退出是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                HeartBeatConstant.getInstance().setBeat(true);
                callback.onUpdateAbnormal(6);
            }
        } else {
            LogFileUtils.e(TAG, "SDK-功能测试-升级测试-本地检测crc校验失败是否心跳：" + HeartBeatConstant.getInstance().isBeat());
            callback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * 下位机接受到数据 需要计算发送的下一条值
     *
     * @param data         收到的数据
     * @param firmwareSize 固件大小
     * @param callback     升级回调
     * @return 1 更新完成 0 继续更新 -1 更新异常
     */
    private int updateFirmwareRequestProcessingWithCrc(byte[] data, int firmwareSize, UpDateDeviceSoftWareCallback callback) {
        // A frame needs at least 13 bytes because indices 0 to 12 are read. Anything shorter,
        // including an empty array from readAvailable, is treated as invalid.
        if (data.length < 13) {
            return -1;
        }
        // Bytes 2 to 6 form the CRC input, and bytes 7 to 10 must equal the first four bytes of
        // the generated CRC.
        byte[] rssData = new byte[5];
        for (int index = 0; index < 5; index++) {
            rssData[index] = data[index + 2];
        }
        byte[] crcValue = DataGenerator.generateCyclicRedundancyCheckInstruction(rssData);

        // The fixed markers at indices 0, 1, 2, 11 and 12 and the CRC match must all hold; any
        // mismatch returns -1.
        if (data[0] == (byte) 0x55 && data[1] == (byte) 0x55 && data[2] == (byte) 0x9A
                && data[11] == (byte) 0xAA && data[12] == (byte) 0xAA && data[7] == crcValue[0]
                && data[8] == crcValue[1] && data[9] == crcValue[2] && data[10] == crcValue[3]) {

            // Bytes 3 and 4 are combined high then low and multiplied by 200 to give the requested
            // offset. For example, 0x01 and 0x02 give (1*256+2)*200 = 51600.
            int startAddress = (ByteUtil.byte2int(data[3]) * 256 + ByteUtil.byte2int(data[4])) * 200;
            double updateLength = startAddress;
            double allLength = firmwareSize;

            // With offset 51600 in a 100000-byte firmware the ratio is 0.516, which is truncated
            // to progress 51.
            double result = updateLength / allLength;
            DecimalFormat df = new DecimalFormat("#.00");
            df.format(result);

            int index = (int) (result * 100);
            // Progress is reported only when the integer percentage changes, so repeated requests
            // in the same range produce one callback. Because the field starts at 0, a first
            // request at offset 0 produces none.
            if (mLastUpgradeProgress != index) {
                mLastUpgradeProgress = index;
                callback.onUpgradeProgress(String.valueOf(index));
            }

            // An offset equal to the size also counts as finished. With size 51600 and offset
            // 51600 the result is 1, and the reported progress is 100.
            if (startAddress < firmwareSize) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Reads once into a buffer sized by available() and trims it to the count actually read. A
     * count of -1 at end of stream yields an empty array through Math.max.
     */
    private static byte[] readAvailable(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[inputStream.available()];
        int count = inputStream.read(buffer);
        return count == buffer.length ? buffer : Arrays.copyOf(buffer, Math.max(count, 0));
    }

    @Override
    public void cancelUpdateFirmwareRequest() {
        // Only sets the shared volatile flag; nothing is interrupted. The worker sees it before
        // the handshake or at the top of the next transfer round, and because the flag is static
        // it affects an upgrade started by any instance.
        isCancelUpdate = true;
    }

    @Override
    public void setMainControlPanelUpgrade(String printerType, String updateMCUSoftWareVersion, String softwareVersion, byte[] firmware, String mCheckValue, OutputStream mPrinterOutputStream, InputStream mPrinterInputStream, UpDateDeviceSoftWareCallback callback) {
        // Main control panel upgrade is rejected immediately on the caller's thread with code 2;
        // the streams and firmware are not used.
        callback.onUpdateAbnormal(2);
    }

    /**
     * Nothing to cancel, since setMainControlPanelUpgrade never starts any work.
     */
    @Override
    public void cancelMainControlPanelUpgrade() {

    }


    /**
     * A non-static inner thread, so run can call the outer instance's private upgrade method and
     * share its progress field. It holds every argument of setUpdateFirmwareRequest until run
     * executes.
     */
    class UpgradeThread extends Thread {
        private final String mUpdateDeviceSoftWareVersion;
        private final String mSoftwareVersion;
        private final String mHardWareVersion;
        private byte[] firmware;
        private final String mCheckValue;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private final UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;

        UpgradeThread(String updateDeviceSoftWareVersion, String hardWareVersion, String softwareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
            mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
            mSoftwareVersion = softwareVersion;
            mHardWareVersion = hardWareVersion;
            this.firmware = firmware;
            mCheckValue = checkValue;
            mOutputStream = outputStream;
            mInputStream = inputStream;
            mUpDateDeviceSoftWareCallback = upDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            super.run();
            // The whole blocking exchange, including every polling sleep, happens on this thread.
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mHardWareVersion, mSoftwareVersion, firmware, mCheckValue, mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }
}
