/*
 * Checks and sends D11 printer settings, and runs firmware upgrades over a pair of streams. Most
 * setters test their argument against fixed bounds, some also against hardware or software
 * versions read from JCPrinter.sPrinterInfo. They then either hand the value to a DataSend helper
 * or return -3 without sending. A firmware upgrade starts from setUpdateFirmwareRequest on a new
 * UpgradeThread and passes the special-firmware group rule and the input checks in update. It then
 * runs one of two chunked transfer loops: an XOR block-check path for hardware below 2.0 and a CRC
 * path otherwise. Both loops share the static isCancelUpdate flag and the mLastUpgradeProgress
 * field, and their outcome branches report through the callback and call setBeat(true) on
 * HeartBeatConstant.
 */
package com.melbebex.www.jcprintersdk.printer.d11;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;

/**
 * @class describe D11型号打印机参数设置
 */
public class D11PrinterInfoSetter implements PrinterInfoSetter {
    /**
     * Tag passed to PrintLog.info by the CRC transfer and by the CRC frame check.
     */
    private static final String TAG = "D11PrinterInfoSetter";

    /**
     * Hardware threshold used by setLabelType: below 2.0, type 5 is rejected with -3 and type 1 is
     * answered with 0 without sending anything.
     */
    public static final double D11_D61_ADD_LABEL_HARDWARE_VERSION = 2.0;
    public static final String D11_START_HARDWARE_VERSION = "1";
    /**
     * Minimum software version number for setPositioningCalibration; older printers get -3 before
     * the calibration type is even looked at.
     */
    public static final double D11_SUPPORT_POSITIONING_CALIBRATION_VERSION = 4.0;
    /**
     * Software thresholds used by setLabelType for type 5, compared against the version string
     * parsed with Double.parseDouble.
     */
    private static final double D61_ADD_LABEL_SOFTWARE_VERSION_START = 1;
    private static final double D61_ADD_LABEL_SOFTWARE_VERSION = 1.1;
    private static final double D11_ADD_LABEL_SOFTWARE_VERSION_START = 2;
    private static final double D11_ADD_LABEL_SOFTWARE_VERSION = 2.1;
    /**
     * Static and volatile, so a cancel from any thread reaches the worker thread. It is read
     * before the first upgrade instruction and at the top of each transfer-loop pass, and
     * setUpdateFirmwareRequest clears it.
     */
    public static volatile boolean isCancelUpdate = false;
    /**
     * Last percentage sent to onUpgradeProgress; a value is reported only when it differs from
     * this one, so repeated frames with the same count do not repeat the callback.
     */
    public int mLastUpgradeProgress;

    /**
     * 标签尺寸最小值
     */
    public static final int MIN_LABEL_TYPE = 1;
    /**
     * 标签尺寸最大值
     */
    public static final int MAX_LABEL_TYPE = 5;

    /**
     * Density bounds are 1 to 3 for software below 3. From software 3 the lower bound becomes
     * RFID_PRINTER_MIN_PRINT_DENSITY_LEVEL, giving -2 to 3.
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;
    /**
     * 打印浓度最大等级
     */
    protected static final int MAX_PRINT_DENSITY_LEVEL = 3;
    /**
     * Speed is accepted only from 1 to 3 inclusive.
     */
    private static final int MIN_PRINT_SPEED_LEVEL = 1;
    private static final int MAX_PRINT_SPEED_LEVEL = 3;
    protected static final int RFID_PRINTER_MIN_PRINT_DENSITY_LEVEL = -2;
    /**
     * Auto shut-down levels accepted are 1 to 4 inclusive.
     */
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;

    /**
     * Versions compared as exact strings by setUpdateFirmwareRequestSync, so "3.280" would not
     * match "3.28".
     */
    private static final String SPECIAL_FIRMWARE_328 = "3.28";
    private static final String SPECIAL_FIRMWARE_329 = "3.29";
    private static final String SPECIAL_FIRMWARE_362 = "3.62";
    private static final String SPECIAL_FIRMWARE_363 = "3.63";
    private static final String SPECIAL_FIRMWARE_364 = "3.64";
    /**
     * Number of available() polls before a reply counts as missing; with a 50 ms sleep per poll
     * the wait lasts about 5 seconds.
     */
    protected static final int TIME_OUT = 100;

    /**
     * Filled once in the static block below and afterwards only read.
     */
    private static final HashSet<String> SPECIAL_FIRMWARE_32 = new HashSet<>();
    private static final HashSet<String> SPECIAL_FIRMWARE_36 = new HashSet<>();

    static {
        SPECIAL_FIRMWARE_32.add(SPECIAL_FIRMWARE_328);
        SPECIAL_FIRMWARE_32.add(SPECIAL_FIRMWARE_329);
        SPECIAL_FIRMWARE_36.add(SPECIAL_FIRMWARE_362);
        SPECIAL_FIRMWARE_36.add(SPECIAL_FIRMWARE_363);
        SPECIAL_FIRMWARE_36.add(SPECIAL_FIRMWARE_364);
    }

    public D11PrinterInfoSetter() {
    }


    /**
     * 打印浓度大小设置
     *
     * @param level        设置浓度等级
     * @param outputStream 蓝牙连接OutputStream对象
     * @param inputStream  蓝牙连接InputStream对象
     * @param callback     设置打印浓度回调函数(回调函数中返回是否设置打印浓度成功)
     * @return 是否发送成功(返回值为0代表发送成功，其它失败，具体错误数值请看JCErrorConstant)
     */
    @Override
    public int setPrinterDensity(String softwareVersion, int level, OutputStream outputStream, InputStream inputStream, Callback callback) {
        int i;
        // The upper bound is tested first, so a level above 3 returns -3 without parsing
        // softwareVersion. Otherwise softwareVersion must be numeric, or Double.parseDouble
        // throws.
        if (level > MAX_PRINT_DENSITY_LEVEL) {
            i = -3;
        } else {
            // Example: version "3.1" with level -1 is sent, while version "2.5" with level -1
            // falls to the next branch and returns -3.
            if (Double.parseDouble(softwareVersion) >= 3) {
                if (level < RFID_PRINTER_MIN_PRINT_DENSITY_LEVEL) {
                    i = -3;
                } else {
                    i = DataSend.printerDensitySetterInstructionSend(level, outputStream, inputStream, callback, true);
                }
            } else if (level < MIN_PRINT_DENSITY_LEVEL) {
                i = -3;
            } else {
                i = DataSend.printerDensitySetterInstructionSend(level, outputStream, inputStream, callback, true);
            }
        }
        return i;
    }

    /**
     * 打印速度大小设置
     *
     * @param level        设置打印等级
     * @param outputStream 蓝牙连接OutputStream对象
     * @param inputStream  蓝牙连接InputStream对象
     * @param callback     设置打印速度回调函数(回调函数中返回是否设置打印速度成功)
     * @return 是否发送成功(返回值为0代表发送成功，其它失败，具体错误数值请看JCErrorConstant)
     */
    @Override
    public int setPrinterSpeed(int level, OutputStream outputStream, InputStream inputStream, Callback callback) {
        int result;
        // Both bounds are inclusive: 0 or 4 returns -3 and nothing is written to the stream.
        if (level > MAX_PRINT_SPEED_LEVEL
                || level < MIN_PRINT_SPEED_LEVEL) {
            result = -3;
        } else {
            result = DataSend.printerSpeedSetterInstructionSend(level, outputStream, inputStream,
                    callback, true);
        }
        return result;
    }

    /**
     * 标签尺寸设置
     *
     * @param type         设置标签尺寸类型
     * @param outputStream 蓝牙连接OutputStream对象
     * @param inputStream  蓝牙连接InputStream对象
     * @param callback     设置标签尺寸回调函数(回调函数中返回是否设置标签尺寸成功)
     * @return 是否发送成功(返回值为0代表发送成功，其它失败，具体错误数值请看JCErrorConstant)
     */
    @Override
    public int setLabelType(int type, String name, OutputStream outputStream, InputStream inputStream, Callback callback) {
        int i;
        // MIN_LABEL_TYPE and MAX_LABEL_TYPE act as the only two accepted values, not as a range,
        // so types 2 to 4 return -3.
        if (type != MIN_LABEL_TYPE && type != MAX_LABEL_TYPE) {
            i = -3;
        } else {
            if (type == MAX_LABEL_TYPE) {
                // Type 5 needs hardware 2.0 or newer. Older hardware gets -3 but still calls
                // setBeat(true), as the other type 5 branches do.
                if (JCPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() < D11_D61_ADD_LABEL_HARDWARE_VERSION) {
                    HeartBeatConstant.getInstance().setBeat(true);
                    i = -3;
                } else if (Double.parseDouble(JCPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D61_ADD_LABEL_SOFTWARE_VERSION_START
                        && Double.parseDouble(JCPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D61_ADD_LABEL_SOFTWARE_VERSION) {
                    // DataSend's result is returned as it is, so a send failure passes through
                    // unchanged.
                    int result = DataSend.printerLabelSetterInstructionSend(type, outputStream, inputStream, callback, true);
                    HeartBeatConstant.getInstance().setBeat(true);
                    i = result;
                } else if (Double.parseDouble(JCPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D11_ADD_LABEL_SOFTWARE_VERSION_START
                        && Double.parseDouble(JCPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D11_ADD_LABEL_SOFTWARE_VERSION) {
                    int result = DataSend.printerLabelSetterInstructionSend(type, outputStream, inputStream, callback, true);
                    HeartBeatConstant.getInstance().setBeat(true);
                    i = result;
                } else {
                    HeartBeatConstant.getInstance().setBeat(true);
                    i = -3;
                }
            } else if (type == MIN_LABEL_TYPE) {
                // On hardware below 2.0, type 1 reports success with 0 without sending a command,
                // and the callback is not invoked from here.
                if (JCPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() < D11_D61_ADD_LABEL_HARDWARE_VERSION) {
                    HeartBeatConstant.getInstance().setBeat(true);
                    i = 0;
                } else if (JCPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() >= D11_D61_ADD_LABEL_HARDWARE_VERSION) {
                    int result = DataSend.printerLabelSetterInstructionSend(type, outputStream, inputStream, callback, true);
                    HeartBeatConstant.getInstance().setBeat(true);
                    i = result;
                } else {
                    i = DataSend.printerLabelSetterInstructionSend(type, outputStream, inputStream, callback, true);
                }
            } else {
                i = DataSend.printerLabelSetterInstructionSend(type, outputStream, inputStream, callback, true);
            }
        }
        return i;
    }

    /**
     * 自动关机时间设置
     *
     * @param autoShutDownTime 自动关机时间
     * @param outputStream     蓝牙连接OutputStream对象
     * @param inputStream      蓝牙连接InputStream对象
     * @param callback         设置自动关机时间回调函数(回调函数中返回是否自动关机时间设置成功)
     * @return 是否发送成功(返回值为0代表发送成功，其它失败，具体错误数值请看JCErrorConstant)
     */
    @Override
    public int setPrinterAutoShutDownTime(int autoShutDownTime, OutputStream outputStream, InputStream inputStream, Callback callback) {
        int i;
        // Range 1 to 4 inclusive; out-of-range values return -3 before any stream is used.
        if (autoShutDownTime > MAX_AUTO_SHUT_DOWN_TIME_LEVEL) {
            i = -3;
        } else if (autoShutDownTime < MIN_AUTO_SHUT_DOWN_TIME_LEVEL) {
            i = -3;
        } else {
            i = DataSend.printerAutoShutDownTimeSetterInstructionSend(autoShutDownTime, outputStream, inputStream, callback, true);
        }
        return i;
    }

    /**
     * 打印机清除定位信息重启
     *
     * @param outputStream 蓝牙连接OutputStream对象
     * @param inputStream  蓝牙连接InputStream对象
     * @param callback     打印机重置回调函数(回调函数中返回打印信息清除是否成功)
     * @return 是否发送成功(返回值为0代表发送成功，其它失败，具体错误数值请看JCErrorConstant)
     */
    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // No argument check: the reset command is always sent, and DataSend's code is returned as
        // it is.
        return DataSend.printerResetSetterInstructionSend(outputStream, inputStream, callback, false);
    }

    /**
     * 打印机定位校正
     *
     * @param calibrationType 定位标签类型
     * @param outputStream    蓝牙连接OutputStream对象
     * @param inputStream     蓝牙连接InputStream对象
     * @param callback        定位校正回调函数(回调函数中返回定位校正是否成功)
     * @return 是否发送成功(返回值为0代表发送成功，其它失败，具体错误数值请看JCErrorConstant)
     * 说明：支持软件版本号4.0之后版本
     */
    @Override
    public int setPositioningCalibration(int calibrationType, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Uses the numeric software version from JCPrinter.sPrinterInfo; below 4.0 the call
        // returns -3 whatever the type.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < D11_SUPPORT_POSITIONING_CALIBRATION_VERSION) {
            return -3;
        } else if (calibrationType != MIN_LABEL_TYPE && calibrationType != MAX_LABEL_TYPE) {
            return -3;
        } else {
            // Only types 1 and 5 reach the send, the same two values setLabelType accepts.
            return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(calibrationType, outputStream, inputStream, callback, false);
        }
    }

    /**
     * 更新设备固件请求
     *
     * @param updateDeviceSoftWareVersion 打印机指定固件版本
     * @param hardware                    打印机硬件版本
     * @param softwareVersion             打印机当前版本
     * @param firmware                    固件信息
     * @param cyclicRedundancyCheckCode   字节校验码
     * @param outputStream                打印Socket执行对象outputStream
     * @param inputStream                 打印Socket执行对象inputStream
     * @param callback                    升级状态回调
     */
    @Override
    public void setUpdateFirmwareRequest(String updateDeviceSoftWareVersion, String hardware, String softwareVersion,
                                         byte[] firmware, String cyclicRedundancyCheckCode,
                                         OutputStream outputStream, InputStream inputStream,
                                         UpDateDeviceSoftWareCallback callback) {
        // Reset so progress comparisons start from 0; a first frame reporting a count of 0 gives
        // progress 0 and so no onUpgradeProgress call.
        mLastUpgradeProgress = 0;
        // The cancel flag is cleared before every upgrade, so a cancel from an earlier run does
        // not stop this one.
        isCancelUpdate = false;
        // The transfer runs on a new thread and this method returns at once. Results, errors
        // included, arrive only through the callback on that thread.
        new UpgradeThread(updateDeviceSoftWareVersion, hardware, softwareVersion, firmware, cyclicRedundancyCheckCode,
                outputStream, inputStream, callback).start();
    }

    /**
     * Called from UpgradeThread.run on the enclosing instance, so a subclass override of this
     * method also replaces what the thread runs.
     */
    protected void setUpdateFirmwareRequestSync(String updateDeviceSoftWareVersion, String hardware, String softwareVersion, byte[] firmware, String cyclicRedundancyCheckCode, OutputStream outputStream, InputStream inputStream,
                                                UpDateDeviceSoftWareCallback callback) {
        // 特殊固件只能在同一组特殊固件之间升级
        if (SPECIAL_FIRMWARE_32.contains(softwareVersion) && SPECIAL_FIRMWARE_32.contains(updateDeviceSoftWareVersion)) {
            // Cases: "3.28" to "3.29" upgrades here, and "3.62" to "3.64" upgrades in the next
            // branch. "3.28" to "3.63", or "3.10" to "3.62", hits the mixed check and fails with
            // onUpdateAbnormal(2). Two versions outside both groups go to update.
            update(updateDeviceSoftWareVersion, hardware, softwareVersion, firmware, cyclicRedundancyCheckCode, outputStream, inputStream, callback);
        } else if (SPECIAL_FIRMWARE_36.contains(softwareVersion) && SPECIAL_FIRMWARE_36.contains(updateDeviceSoftWareVersion)) {
            update(updateDeviceSoftWareVersion, hardware, softwareVersion, firmware, cyclicRedundancyCheckCode, outputStream, inputStream, callback);
        } else if (SPECIAL_FIRMWARE_32.contains(softwareVersion) || SPECIAL_FIRMWARE_36.contains(softwareVersion)
                || SPECIAL_FIRMWARE_32.contains(updateDeviceSoftWareVersion) || SPECIAL_FIRMWARE_36.contains(updateDeviceSoftWareVersion)) {
            // Rejects any move into, out of or across the special groups before firmware or
            // streams are touched.
            HeartBeatConstant.getInstance().setBeat(true);
            callback.onUpdateAbnormal(2);
        } else {
            update(updateDeviceSoftWareVersion, hardware, softwareVersion, firmware, cyclicRedundancyCheckCode, outputStream, inputStream, callback);
        }
    }

    protected void update(String updateDeviceSoftWareVersion, String hardware, String softwareVersion, byte[] firmware,
                          String cyclicRedundancyCheckCode, OutputStream outputStream, InputStream inputStream,
                          UpDateDeviceSoftWareCallback callback) {
        // Input checks come first: a null firmware array, or a null upgrade instruction from
        // DataGenerator, ends with onUpdateAbnormal(4) and no stream I/O.
        if (firmware == null) {
            callback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
        } else {
            byte[] updateFirmwareMessage = DataGenerator.generateUpdateFirmwareInstruction(false, updateDeviceSoftWareVersion);
            if (updateFirmwareMessage == null) {
                callback.onUpdateAbnormal(4);
                HeartBeatConstant.getInstance().setBeat(true);
            } else {
                // The hardware string selects the transfer. 2.0 or above takes the CRC path and
                // needs a non-empty check code; anything lower takes the block-check path and
                // ignores the code. A non-numeric string makes Double.parseDouble throw on the
                // worker thread.
                if (Double.parseDouble(hardware) >= 2.0) {
                    if (cyclicRedundancyCheckCode == null || cyclicRedundancyCheckCode.isEmpty()) {
                        callback.onUpdateAbnormal(4);
                        HeartBeatConstant.getInstance().setBeat(true);
                    } else {
                        setUpdateFirmwareRequestWithCyclicRedundancyCheck(cyclicRedundancyCheckCode, outputStream, inputStream, callback, firmware, updateFirmwareMessage);
                    }
                } else {
                    setUpdateFirmwareRequestWithBlockCheckCharacter(outputStream, inputStream, callback, firmware, updateFirmwareMessage);
                }
            }
        }
    }

    private void setUpdateFirmwareRequestWithBlockCheckCharacter(OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback, byte[] firmware, byte[] updateFirmwareMessage) {
        // A cancel before the first instruction ends quietly: no callback is made, only
        // setBeat(true).
        if (isCancelUpdate) {
            HeartBeatConstant.getInstance().setBeat(true);
        } else {
            // DataSend sends the upgrade instruction and returns the printer's answer. A match
            // with check pattern 0 continues, pattern 1 fails with code 5, and anything else fails
            // with code 6.
            byte[] receiveMessage = DataSend.updateDeviceSoftwareVersionInstructionSend(updateFirmwareMessage, outputStream, inputStream);
            if (DataCheck.isContainData(receiveMessage, DataGenerator.generateUpdateFirmwareInstructionCheck(0, false))) {
                // The answer buffer is passed on and reused as the receive buffer for the whole
                // transfer, so its length bounds every later read.
                sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(outputStream, inputStream, callback, firmware, receiveMessage);

            } else if (DataCheck.isContainData(receiveMessage, DataGenerator.generateUpdateFirmwareInstructionCheck(1, false))) {
                callback.onUpdateAbnormal(5);
                HeartBeatConstant.getInstance().setBeat(true);
            } else {
                callback.onUpdateAbnormal(6);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        }
    }

    private void sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback, byte[] firmware, byte[] receiveMessage) {
        // Firmware length in bytes, compared with the byte count the printer reports to choose
        // between another chunk and the closing packet.
        int allLength = firmware.length;
        try {
            // Stale input is cleared before waiting for the printer's first progress frame.
            DataSend.clearStream(inputStream, receiveMessage);
            boolean isReceived = false;
            // Polls available() up to TIME_OUT times with 50 ms sleeps, about 5 seconds, instead
            // of blocking in read. No data in that time ends with onUpdateAbnormal(6).
            for (int i = 0; i < TIME_OUT; i++) {
                if (inputStream.available() > 0) {
                    isReceived = true;
                    break;
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isReceived) {
                // One read into the reused buffer takes the first progress frame, which is parsed
                // at the top of the loop.
                inputStream.read(receiveMessage);
                // States in this loop: 0 means more chunks to send, 1 means all bytes were
                // reported or the upgrade was confirmed, 2 means cancelled, 3 means timeout or bad
                // frame, and 4 means the printer reported failure. The loop stops on 1, 3 and 4,
                // and on 2 by break.
                int diffResult = -1;
                do {
                    // Cancel is seen only here, between exchanges, so a chunk already written
                    // still has its reply awaited first.
                    if (isCancelUpdate) {
                        //取消升级
                        diffResult = 2;
                        break;
                    }
                    // Parses the frame just read and may report progress. It returns 0 while the
                    // reported count is below the firmware length, 1 once it reaches it, and -1
                    // when the frame does not validate.
                    diffResult = updateFirmwareRequestProcessingWithBBC(receiveMessage, allLength, callback);
                    if (diffResult == 0) {
                        // Flag 0 builds the next chunk from the printer's reply; the List<Byte> is
                        // unboxed into a byte array for the write.
                        List<Byte> tempByteLs = DataGenerator.generateSendInstructionWithBbc(receiveMessage, 0, firmware, allLength);
                        byte[] sendData = new byte[tempByteLs.size()];
                        for (int i = 0; i < sendData.length; i++) {
                            sendData[i] = tempByteLs.get(i);
                        }
                        // Input is cleared before the write so the next read sees only the answer
                        // to this chunk.
                        DataSend.clearStream(inputStream, receiveMessage);
                        outputStream.write(sendData);
                        isReceived = false;
                        // Same 5 second wait; silence after a chunk ends the loop with 3, which is
                        // reported as code 6.
                        for (int i = 0; i < TIME_OUT; i++) {
                            if (inputStream.available() > 0) {
                                isReceived = true;
                                break;
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (isReceived) {
                            inputStream.read(receiveMessage);
                        } else {
                            diffResult = 3;
                            break;
                        }
                    } else if (diffResult == 1) {
                        // Flag 1 builds the closing packet once the printer reports that it has
                        // all the bytes.
                        List<Byte> tempByteLs = DataGenerator.generateSendInstructionWithBbc(receiveMessage, 1, firmware, allLength);
                        byte[] sendData = new byte[tempByteLs.size()];
                        for (int i = 0; i < sendData.length; i++) {
                            sendData[i] = tempByteLs.get(i);
                        }
                        DataSend.clearStream(inputStream, receiveMessage);
                        outputStream.write(sendData);
                        isReceived = false;
                        for (int i = 0; i < TIME_OUT; i++) {
                            if (inputStream.available() > 0) {
                                isReceived = true;
                                break;
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (isReceived) {
                            inputStream.read(receiveMessage);
                            //升级成功
                            if (DataCheck.isContainData(receiveMessage, Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS)) {
                                // Example: with 1000 firmware bytes, a frame counting 5 gives 5 ×
                                // 200 = 1000, so the processor returns 1 and this packet is sent.
                                // The success pattern in the answer then sets 1 and the loop
                                // finishes.
                                diffResult = 1;
                            } else if (DataCheck.isContainData(receiveMessage, Constant.UPDATE_DATA_SEND_COMPLETE_FAIL)) {
                                diffResult = 4;
                            } else {
                                // 未知应答，继续处理收到的数据
                                diffResult = 0;
                            }
                        } else {
                            diffResult = 3;
                            break;
                        }
                    } else {
                        //其他
                        diffResult = 3;
                    }
                } while (diffResult != 1 && diffResult != 3 && diffResult != 4);

                // Outcomes on this path: 1 calls onUpgradeSuccess, 2 (cancel) makes no callback,
                // and both 3 and 4 report onUpdateAbnormal(6).
                if (diffResult == 1) {
                    callback.onUpgradeSuccess();
                    HeartBeatConstant.getInstance().setBeat(true);
                } else if (diffResult == 2) {
                    HeartBeatConstant.getInstance().setBeat(true);
                } else {
                    callback.onUpdateAbnormal(6);
                    HeartBeatConstant.getInstance().setBeat(true);
                }
            } else {
                callback.onUpdateAbnormal(6);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        } catch (IOException e) {
            // A stream error anywhere in the transfer is reported as code 6 after the stack trace
            // is printed.
            e.printStackTrace();
            callback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }


    /**
     * CRC counterpart of the block-check starter, with the same quiet cancel and the same code 5
     * and code 6 outcomes.
     */
    public void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String cyclicRedundancyCheckCode, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback, byte[] firmware, byte[] updateFirmwareMessage) {
        if (isCancelUpdate) {
            //取消升级
            HeartBeatConstant.getInstance().setBeat(true);
        } else {
            byte[] receiveMessage = DataSend.updateDeviceSoftwareVersionInstructionSend(updateFirmwareMessage, outputStream, inputStream);
            if (DataCheck.isContainData(receiveMessage, DataGenerator.generateUpdateFirmwareInstructionCheck(0, false))) {
                // setBeat(false) is called only here, just before the CRC transfer; every outcome
                // branch of that transfer sets it back to true.
                HeartBeatConstant.getInstance().setBeat(false);
                sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(cyclicRedundancyCheckCode, outputStream, inputStream, callback, firmware, receiveMessage);
            } else if (DataCheck.isContainData(receiveMessage, DataGenerator.generateUpdateFirmwareInstructionCheck(1, false))) {
                callback.onUpdateAbnormal(5);
                HeartBeatConstant.getInstance().setBeat(true);
            } else {
                callback.onUpdateAbnormal(6);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        }
    }

    /**
     * Verifies the firmware against the supplied code and answers the printer's CRC request. It
     * then runs the same chunk loop as the block-check path, using 13-byte CRC frames and sending
     * a confirmation after success.
     */
    protected void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String cyclicRedundancyCheckCode, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback, byte[] firmware, byte[] receiveMessage) {
        int allLength = firmware.length;
        // The CRC of the whole firmware is computed locally and compared case-insensitively with
        // the supplied code. A mismatch ends with code 4 before any stream I/O.
        String cyclicRedundancyCheckValue = DataGenerator.generateCyclicRedundancyCheckValue(firmware);
        if (!cyclicRedundancyCheckCode.equalsIgnoreCase(cyclicRedundancyCheckValue)) {
            callback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }

        try {
            DataSend.clearStream(inputStream, receiveMessage);
            boolean isReceived = false;
            for (int i = 0; i < TIME_OUT; i++) {
                if (inputStream.available() > 0) {
                    isReceived = true;
                    break;
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isReceived) {
                inputStream.read(receiveMessage);
                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(receiveMessage));
                // The printer must first ask for the CRC. The answer to the CRC sent back is read
                // into the same buffer and becomes the first frame the loop parses. Any other
                // first frame, or silence after the CRC is sent, ends with code 6.
                if (DataCheck.isContainData(receiveMessage, DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC))) {
                    DataSend.clearStream(inputStream, receiveMessage);
                    // The instruction carries the caller's code, which the check above has already
                    // matched against the firmware.
                    byte[] sendData = DataGenerator.generateCyclicRedundancyCheckSendInstruction(cyclicRedundancyCheckCode);
                    outputStream.write(sendData);
                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-发送数据:" + ByteUtil.toHexLog(sendData));
                    DataSend.clearStream(inputStream, receiveMessage);

                    isReceived = false;
                    for (int i = 0; i < TIME_OUT; i++) {
                        if (inputStream.available() > 0) {
                            isReceived = true;
                            break;
                        } else {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (isReceived) {
                        inputStream.read(receiveMessage);
                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(receiveMessage));
                    } else {
                        callback.onUpdateAbnormal(6);
                        HeartBeatConstant.getInstance().setBeat(true);
                        return;
                    }
                } else {
                    callback.onUpdateAbnormal(6);
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                }

                // Same states as the block-check loop; frames are validated by
                // updateFirmwareRequestProcessingWithCRC.
                int diffResult = -1;
                do {
                    if (isCancelUpdate) {
                        //取消升级
                        diffResult = 2;
                        break;
                    }
                    diffResult = updateFirmwareRequestProcessingWithCRC(receiveMessage, allLength, callback);
                    if (diffResult == 0) {
                        // Flag 0 builds the next chunk with its CRC bytes from the printer's last
                        // frame.
                        List<Byte> tempByteLs = DataGenerator.generateSendInstructionWithCrc(receiveMessage, 0, firmware, allLength);
                        byte[] sendData = new byte[tempByteLs.size()];
                        for (int i = 0; i < sendData.length; i++) {
                            sendData[i] = tempByteLs.get(i);
                        }
                        DataSend.clearStream(inputStream, receiveMessage);
                        outputStream.write(sendData);
                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-发送数据:" + ByteUtil.toHexLog(sendData));
                        isReceived = false;
                        for (int i = 0; i < TIME_OUT; i++) {
                            if (inputStream.available() > 0) {
                                isReceived = true;
                                break;
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (isReceived) {
                            inputStream.read(receiveMessage);
                            PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(receiveMessage));
                        } else {
                            diffResult = 3;
                            break;
                        }
                    } else if (diffResult == 1) {
                        // Flag 1 builds the closing packet after the printer reports that it has
                        // all the bytes.
                        List<Byte> tempByteLs = DataGenerator.generateSendInstructionWithCrc(receiveMessage, 1, firmware, allLength);
                        byte[] sendData = new byte[tempByteLs.size()];
                        for (int i = 0; i < sendData.length; i++) {
                            sendData[i] = tempByteLs.get(i);
                        }
                        DataSend.clearStream(inputStream, receiveMessage);
                        outputStream.write(sendData);
                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-发送升级完成数据:" + ByteUtil.toHexLog(sendData));
                        isReceived = false;
                        for (int i = 0; i < TIME_OUT; i++) {
                            if (inputStream.available() > 0) {
                                isReceived = true;
                                break;
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (isReceived) {
                            inputStream.read(receiveMessage);
                            PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(receiveMessage));
                            //升级成功
                            if (DataCheck.isContainData(receiveMessage, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                //发送确认接收成功
                                DataSend.clearStream(inputStream, receiveMessage);
                                // The confirmation is written and the loop ends with 1 without
                                // awaiting any reply to it.
                                byte[] sendData2 = DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC);
                                outputStream.write(sendData2);
                                diffResult = 1;
                            } else if (DataCheck.isContainData(receiveMessage, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                diffResult = 4;
                            } else {
                                // 未知应答，继续处理收到的数据
                                diffResult = 0;
                            }
                        } else {
                            diffResult = 3;
                            break;
                        }
                    } else {
                        //其他
                        diffResult = 3;
                    }
                } while (diffResult != 1 && diffResult != 3 && diffResult != 4);

                // Unlike the block-check path, a printer-reported failure (4) is passed on as code
                // 4, while timeouts and bad frames (3) give code 6.
                if (diffResult == 1) {
                    callback.onUpgradeSuccess();
                    HeartBeatConstant.getInstance().setBeat(true);
                } else if (diffResult == 2) {
                    HeartBeatConstant.getInstance().setBeat(true);
                } else if (diffResult == 3) {
                    callback.onUpdateAbnormal(6);
                    HeartBeatConstant.getInstance().setBeat(true);
                } else {
                    callback.onUpdateAbnormal(4);
                    HeartBeatConstant.getInstance().setBeat(true);
                }
            } else {
                callback.onUpdateAbnormal(6);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * Validates a 10-byte progress frame: fixed bytes at indices 0 to 2 and 8 to 9, and a check
     * byte at index 7 equal to the XOR of indices 2 to 6. Reaching indices 8 and 9 needs a buffer
     * of at least 10 bytes.
     */
    private int updateFirmwareRequestProcessingWithBBC(byte[] data, int allLength, UpDateDeviceSoftWareCallback callback) {
        int diffResult = -1;
        if (data[0] == 85 && data[1] == 85
                && data[2] == -102
                && data[8] == -86 && data[9] == -86
                && (int) data[7] == (int) (data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6])) {
            //指令正确
            int thisPackageHasSentLength = (ByteUtil.byte2int(data[3]) * 256 + ByteUtil.byte2int(data[4])) * 200;
            // The sent count is index 3 times 256 plus index 4, each read through
            // ByteUtil.byte2int, times 200. Bytes 0 and 12 give 12 × 200 = 2400; with 10000
            // firmware bytes, 2400 / 10000 = 0.24 gives progress 24, and 2400 < 10000 returns 0
            // for another chunk.
            double percentValue = ((double) thisPackageHasSentLength / (double) allLength);
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            String percentValueStr = decimalFormat.format(percentValue);
            // The cast truncates toward zero, so 0.249 gives 24; the callback receives the number
            // as a string.
            int progress = (int) (percentValue * 100);
            if (mLastUpgradeProgress != progress) {
                mLastUpgradeProgress = progress;
                callback.onUpgradeProgress(String.valueOf(progress));
            }
            if (thisPackageHasSentLength < allLength) {
                diffResult = 0;
            } else {
                diffResult = 1;
            }
        }
        // Returns -1 for a frame that fails validation, and the caller then ends the transfer with
        // 3.
        return diffResult;
    }

    /**
     * Same logic for 13-byte CRC frames: fixed bytes at indices 0 to 2 and 11 to 12, and indices 7
     * to 10 equal to the four bytes DataGenerator builds from indices 2 to 6.
     */
    protected int updateFirmwareRequestProcessingWithCRC(byte[] data, int allLength, UpDateDeviceSoftWareCallback callback) {
        int diffResult = -1;
        // Indices 2 to 6 are copied before validation, so the buffer needs at least 7 bytes even
        // for a frame that then fails, and 13 for one whose header matches.
        byte[] dataContentBytes = new byte[]{data[2], data[3], data[4], data[5], data[6]};
        byte[] cyclicRedundancyCheckBytes = DataGenerator.generateCyclicRedundancyCheckInstruction(dataContentBytes);
        if (data[0] == 85 && data[1] == 85
                && data[2] == -102
                && data[11] == -86 && data[12] == -86
                && data[7] == cyclicRedundancyCheckBytes[0]
                && data[8] == cyclicRedundancyCheckBytes[1]
                && data[9] == cyclicRedundancyCheckBytes[2]
                && data[10] == cyclicRedundancyCheckBytes[3]) {
            //指令正确
            int thisPackageHasSentLength = (ByteUtil.byte2int(data[3]) * 256 + ByteUtil.byte2int(data[4])) * 200;
            // Example: 5000 firmware bytes and a count of 25 give 5000 / 5000 = 1.0, progress 100
            // and result 1, so the caller sends the closing packet.
            double percentValue = ((double) thisPackageHasSentLength / (double) allLength);
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            String percentValueStr = decimalFormat.format(percentValue);
            int progress = (int) (percentValue * 100);
            if (mLastUpgradeProgress != progress) {
                mLastUpgradeProgress = progress;
                callback.onUpgradeProgress(String.valueOf(progress));
            }
            if (thisPackageHasSentLength < allLength) {
                diffResult = 0;
                PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:" + diffResult);
            } else {
                diffResult = 1;
                PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:" + diffResult);
            }
        } else {
            PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:" + diffResult);
        }
        return diffResult;
    }

    /**
     * 取消固件升级请求
     */
    @Override
    public void cancelUpdateFirmwareRequest() {
        // Only sets the flag. A running transfer stops at its next check, after any pending reply,
        // and no callback reports the cancel.
        isCancelUpdate = true;
    }

    /**
     * 控制面板升级请求
     *
     * @param updateDeviceSoftWareVersion 需要升级的版本
     * @param hardware                    打印机硬件版本
     * @param softwareVersion             打印机当前版本
     * @param firmware                    固件信息
     * @param cyclicRedundancyCheckCode   字节校验码
     * @param outputStream                打印Socket执行对象outputStream
     * @param inputStream                 打印Socket执行对象inputStream
     * @param callback                    升级控制面板回调
     */
    @Override
    public void setMainControlPanelUpgrade(String updateDeviceSoftWareVersion, String hardware, String softwareVersion, byte[] firmware, String cyclicRedundancyCheckCode, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback) {
        // Reports code 2 at once on the calling thread; no data is sent and no thread is started.
        callback.onUpdateAbnormal(2);

    }

    /**
     * 取消控制面板升级请求
     */
    @Override
    public void cancelMainControlPanelUpgrade() {
    }

    /**
     * This setter and the volume, material and network setters below return -3 without touching
     * the streams or the callback.
     */
    @Override
    public int setPrinterLanguage(int languageType, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    @Override
    public int setVolumeLevel(int volumeLevel, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    @Override
    public int setLabelMaterial(int labelMaterialType, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    @Override
    public int setPrintMode(int printMode, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Mode 1 is answered with 0 without sending anything; any other mode returns -3.
        if (printMode==1){
            return 0;
        }
        return -3;
    }

    @Override
    public int setBluetoothDistributionNetwork(String wifiSSID, String wifiPWD, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    /**
     * Finds the first index at which targetByte occurs in sourceByte, or returns -1 for null or
     * empty arrays or no match. Example: source {1, 2, 3, 2, 3} with target {2, 3} gives 1.
     */
    public int getByteIndexOf(byte[] sourceByte, byte[] targetByte){
        if (sourceByte != null && targetByte != null && sourceByte.length != 0 && targetByte.length != 0){
            int dataLength = sourceByte.length;
            for (int i=0; i < dataLength; i++){
                // The length test keeps sourceByte[i + j] inside the array; start positions too
                // close to the end are skipped.
                if (sourceByte[i] == targetByte[0] && ((targetByte.length + i) <= dataLength)){
                    int j = 1;
                    for (; j < targetByte.length; j ++){
                        if (sourceByte[i + j] != targetByte[j]){
                            break;
                        }
                    }
                    // j reaches the target length only when no byte differed. For a one-byte
                    // target the inner loop does not run, so the first equal byte matches.
                    if (j == targetByte.length){
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 升级固件请求-同步线程
     */
    class UpgradeThread extends Thread {

        /**
         * Fields carry the upgrade arguments to run; the firmware field refers to the caller's own
         * array, not to a copy.
         */
        private final String mUpdateDeviceSoftWareVersion;
        private final String mHardWareVersion;
        private final String mSoftWareVersion;
        private final byte[] firmware;
        private final String mCheckValue;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private final UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;

        UpgradeThread(String updateDeviceSoftWareVersion,
                      String mHardWareVersion,
                      String mSoftWareVersion,
                      byte[] firmware,
                      String mCheckValue,
                      OutputStream mOutputStream,
                      InputStream mInputStream,
                      UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback) {

            this.mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
            this.mHardWareVersion = mHardWareVersion;
            this.mSoftWareVersion = mSoftWareVersion;
            this.firmware = firmware;
            this.mCheckValue = mCheckValue;
            this.mOutputStream = mOutputStream;
            this.mInputStream = mInputStream;
            this.mUpDateDeviceSoftWareCallback = mUpDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            // The thread was built without a Runnable, so super.run() does nothing. The work is
            // the synchronous upgrade on the enclosing instance, whose mLastUpgradeProgress it
            // updates.
            super.run();
            setUpdateFirmwareRequestSync(
                    mUpdateDeviceSoftWareVersion,
                    mHardWareVersion,
                    mSoftWareVersion,
                    firmware,
                    mCheckValue,
                    mOutputStream,
                    mInputStream,
                    mUpDateDeviceSoftWareCallback);
        }
    }
}
