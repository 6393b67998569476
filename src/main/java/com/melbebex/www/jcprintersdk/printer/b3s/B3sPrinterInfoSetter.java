/*
 * Validates printer settings (density, label type, calibration, auto shut-down, language, print
 * mode) and either forwards them to DataSend or returns -3 without touching the streams. A
 * firmware upgrade is started by setUpdateFirmwareRequest, which resets the shared progress and
 * cancel state and runs setUpdateFirmwareRequestSync on an UpgradeThread. That method picks an
 * XOR-checked exchange for hardware below 2.00 and a CRC32-checked one otherwise. Both ask the
 * printer for permission, then loop on its packet requests, answering with data packets or a
 * completion frame until success, cancel, timeout or a bad frame. Results reach the caller only
 * through UpDateDeviceSoftWareCallback on the worker thread, and the CRC path pauses the heartbeat
 * while it runs.
 */
package com.melbebex.www.jcprintersdk.printer.b3s;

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
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.List;

/**
 * B3S打印机信息设置器
 *
 */
public class B3sPrinterInfoSetter implements PrinterInfoSetter {
    private static final String TAG = B3sPrinterInfoSetter.class.getSimpleName();
    /**
     * Number of 50 ms polling rounds each reply wait allows, so a wait gives up after about 100 ×
     * 50 ms = 5 seconds with nothing available on the input stream.
     */
    private static final int TIME_OUT = 100;

    /**
     * 设置打印密度允许的最小值
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;

    /**
     * 设置打印密度允许的最大值
     */
    private static final int MAX_PRINT_DENSITY_LEVEL = 5;

    /**
     * 设置休眠时间允许的最小值
     */
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;

    /**
     * 设置休眠时间允许的最大值
     */
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;

    /**
     * 最小的标签类型
     */
    protected static final int MIN_LABEL_TYPE = 1;

    /**
     * 最大的标签类型
     */
    protected static final int MAX_LABEL_TYPE = 5;

    /**
     * 不支持的标签类型
     */
    protected static final int NO_SUPPORT_LABEL_TYPE = 4;

    /**
     * 设置透明纸允许的最小软件版本号
     */
    private static final double ALLOW_SET_TRANSPARENT_PAPER_SOFTWARE_VERSION = 2.01;

    /**
     * 设置定位校准允许的最小软件版本号
     */
    private static final double ALLOW_SET_POSITIONING_CALIBRATION = 1.14;

    /**
     * 允许的最小的打印机支持的语言
     */
    private static final int MIN_LANGUAGE_TYPE = 1;

    /**
     * 允许的最大的打印机支持的语言
     */
    private static final int MAX_LANGUAGE_TYPE = 2;

    /**
     * Static, so one cancel flag is shared by every instance and every running upgrade. It is
     * cleared before the worker thread of each upgrade starts, so a cancel issued after that is
     * kept.
     */
    protected static volatile boolean isCancelUpdate = false;


    /**
     * 打印机升级上一次进度
     */
    protected int mLastUpgradeProgress;

    /**
     * Accepts densities 1 to 5 inclusive. A value of 0 or 6, for example, returns -3 without
     * sending anything, while a valid value returns whatever DataSend reports.
     */
    @Override
    public int setPrinterDensity(String type, int density, OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (density > MAX_PRINT_DENSITY_LEVEL || density < MIN_PRINT_DENSITY_LEVEL) {
            return -3;
        }
        return DataSend.printerDensitySetterInstructionSend(density, outputStream, inputStream, callback, false);
    }

    /**
     * Label types 1, 2, 3 and 5 pass and 4 is rejected, each rejection returning -3. Type 5 also
     * needs softWareVersion to parse to at least 2.01, so "2.00" gives -3 and "2.01" passes. The
     * version string is parsed only when type is 5, and a non-numeric one then throws
     * NumberFormatException from Double.parseDouble.
     */
    @Override
    public int setLabelType(int type, String softWareVersion, OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (type == NO_SUPPORT_LABEL_TYPE) {
            return -3;
        } else if (type > MAX_LABEL_TYPE) {
            return -3;
        } else if (type < MIN_LABEL_TYPE) {
            return -3;
        } else if (type == 5 && Double.parseDouble(softWareVersion) < ALLOW_SET_TRANSPARENT_PAPER_SOFTWARE_VERSION) {
            return -3;
        }
        return DataSend.printerLabelSetterInstructionSend(type, outputStream, inputStream, callback, false);
    }

    /**
     * The version check reads the static JCPrinter.sPrinterInfo rather than an argument, so that
     * shared info must already hold the connected printer's software version. Below 1.14 the call
     * returns -3 and sizeType is never sent.
     */
    @Override
    public int setPositioningCalibration(int sizeType, OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < ALLOW_SET_POSITIONING_CALIBRATION) {
            return -3;
        }
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(sizeType, outputStream, inputStream, callback, false);
    }

    /**
     * Only levels 1 to 4 pass; anything else returns -3 before DataSend is called.
     */
    @Override
    public int setPrinterAutoShutDownTime(int minTime, OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (minTime > MAX_AUTO_SHUT_DOWN_TIME_LEVEL || minTime < MIN_AUTO_SHUT_DOWN_TIME_LEVEL) {
            return -3;
        }
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(minTime, outputStream, inputStream, callback, false);
    }

    /**
     * Volume is never sent on this model; every call returns -3.
     */
    @Override
    public int setVolumeLevel(int volume, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    /**
     * Languages 1 and 2 are the only accepted values; others return -3 without writing to the
     * stream.
     */
    @Override
    public int setPrinterLanguage(int language, OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (language > MAX_LANGUAGE_TYPE || language < MIN_LANGUAGE_TYPE) {
            return -3;
        }
        return DataSend.printerLanguageSetterInstructionSend(language, outputStream, inputStream, callback, false);
    }

    /**
     * Reset has no argument to check, so the result is whatever DataSend returns for the reset
     * instruction.
     */
    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerResetSetterInstructionSend(outputStream, inputStream, callback, false);
    }

    /**
     * Inner, non-static thread that captures the upgrade arguments at construction and calls back
     * into the enclosing instance. A subclass that overrides setUpdateFirmwareRequestSync
     * therefore changes what the thread runs, and the thread updates that instance's
     * mLastUpgradeProgress.
     */
    class UpgradeThread extends Thread {
        private final String mUpdateDeviceSoftWareVersion;
        private final String mHardWareVersion;
        private final String mSoftWareVersion;
        /**
         * The array reference is stored as passed, so the thread sends from the same array the
         * caller handed in.
         */
        private byte[] mFirmware;
        private final String mCheckValue;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private final UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;

        UpgradeThread(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
            mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
            mHardWareVersion = hardWareVersion;
            mSoftWareVersion = softWareVersion;
            mFirmware = firmware;
            this.mCheckValue = checkValue;
            mOutputStream = outputStream;
            mInputStream = inputStream;
            mUpDateDeviceSoftWareCallback = upDateDeviceSoftWareCallback;
        }

        /**
         * Thread.run does nothing here because no Runnable was given. The real work is the
         * synchronous upgrade call that follows, and its end is known only through the callback.
         */
        @Override
        public void run() {
            super.run();
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mHardWareVersion, mSoftWareVersion, mFirmware, mCheckValue, mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }

    /**
     * Returns at once; the outcome arrives later on the new thread through the callback. Progress
     * and the static cancel flag are reset before start, so the thread begins from 0 and an
     * earlier cancel does not abort this run, but a cancel issued before this call is discarded.
     * Overlapping calls share mLastUpgradeProgress and the cancel flag.
     */
    @Override
    public void setUpdateFirmwareRequest(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        mLastUpgradeProgress = 0;
        isCancelUpdate = false;
        UpgradeThread upgradeThread = new UpgradeThread(updateDeviceSoftWareVersion, hardWareVersion, softWareVersion, firmware, checkValue, outputStream, inputStream, upDateDeviceSoftWareCallback);
        upgradeThread.start();

    }

    /**
     * Runs on the worker thread and decides the protocol. The hardware version is parsed as a
     * number: "1.50" takes the XOR path, while "2.00" or "2.1" take the CRC32 path, which also
     * requires a non-empty checkValue. A non-numeric hardware version throws from parseDouble and
     * ends the thread without a callback.
     */
    protected void setUpdateFirmwareRequestSync(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        if (firmware == null) {
            // Code 4 reports bad input found before any I/O: missing firmware here, and below a
            // missing instruction or an empty checkValue.
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            return;
        }

        //获取发送指令
        byte[] updateDeviceSoftWareVersionInstruction = DataGenerator.generateUpdateFirmwareInstruction(false, updateDeviceSoftWareVersion);

        //2、判断是否获取到指令数据
        if (updateDeviceSoftWareVersionInstruction == null) {
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            return;
        }
        if ((Double.parseDouble(hardWareVersion)) >= 2.00) {
            //通过CRC32校验升级
            //固件包CRC32校验值为空
            if (checkValue == null || checkValue.isEmpty()) {
                upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
                return;
            }
            setUpdateFirmwareRequestWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, upDateDeviceSoftWareCallback, firmware, updateDeviceSoftWareVersionInstruction);
        } else {
            //异或校验升级
            LogFileUtils.e(TAG, "SDK-功能测试-进入异或校验升级");
            setUpdateFirmwareRequestWithBlockCheckCharacter(outputStream, inputStream, upDateDeviceSoftWareCallback, firmware, updateDeviceSoftWareVersionInstruction);
        }
    }

    /**
     * XOR path. If the cancel flag is already set, the method returns without sending and without
     * any callback. Otherwise it sends the upgrade instruction and matches the reply against the
     * check patterns for 0 and 1. Pattern 0 (allowed) moves on to the packet exchange, pattern 1
     * (refused) reports 5, and any other reply reports 6. The heartbeat is left as it is on this
     * path.
     */
    private void setUpdateFirmwareRequestWithBlockCheckCharacter(OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback, byte[] firmware, byte[] updateDeviceSoftWareVersionInstruction) {
        //4、开始发送固件升级指令
        if (isCancelUpdate) {
            return;
        }
        //1.申请升级校验
        byte[] updateFirmwareInstructionCheck = DataSend.updateDeviceSoftwareVersionInstructionSend(updateDeviceSoftWareVersionInstruction, outputStream, inputStream);
        LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-接收数据:" + ByteUtil.toHexLog(updateFirmwareInstructionCheck));
        if (DataCheck.isContainData(updateFirmwareInstructionCheck, DataGenerator.generateUpdateFirmwareInstructionCheck(0, false))) {
            LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-进入允许更新固件");
            //允许更新固件
            sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(outputStream, inputStream, upDateDeviceSoftWareCallback, firmware, updateFirmwareInstructionCheck);
        } else if (DataCheck.isContainData(updateFirmwareInstructionCheck, DataGenerator.generateUpdateFirmwareInstructionCheck(1, false))) {
            //拒绝更新固件
            upDateDeviceSoftWareCallback.onUpdateAbnormal(5);
        } else {
            //数据交互异常
            upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
        }
    }

    /**
     * Packet exchange for the XOR path. The reply array from the permission request is reused as
     * the receive buffer for the rest of the upgrade, so its length caps every later read.
     * updateFirmWareResult holds the outcome: 1 success, 2 cancelled, 3 timeout or malformed
     * request, 4 packet count mismatch, and 0 keeps the loop going.
     */
    private void sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback, byte[] firmware, byte[] updateFirmwareInstructionCheck) {
        //发送固件数据
        byte[] bytes = updateFirmwareInstructionCheck;
        int firmwareLength = firmware.length;
        try {
            //清空输入流
            DataSend.clearStream(inputStream, bytes);
            int available;
            //等待接收数据
            boolean isReceive = false;
            //等待接收变量
            int num = TIME_OUT;
            //循环等待接受数据
            while (num-- > 0) {
                available = inputStream.available();
                if (available > 0) {
                    isReceive = true;
                    break;
                }
                try {
                    //7、每轮休眠50ms
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (isReceive) {
                //读取固件升级指令
                inputStream.read(bytes);
                LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-接收数据:" + ByteUtil.toHexLog(bytes));
                //升级发送结果标志位
                int updateFirmWareResult = 0;
                // The cancel flag is checked at the start of each pass, so a cancel takes effect
                // only between exchanges, after at most one 5 second wait. It leaves with 2 and no
                // callback.
                do {
                    if (isCancelUpdate) {
                        updateFirmWareResult = 2;
                        break;
                    }
                    // available is reused to hold the parse result. 0 means the printer asked for
                    // more data, 1 means it has reached the firmware length, and -1 means the
                    // frame failed its checks, which ends the loop with 3.
                    available = updateFirmwareRequestProcessingWithBBC(bytes, firmwareLength, upDateDeviceSoftWareCallback);
                    if (available == 0) {
                        //发送固件数据
                        List<Byte> printerDataSendInstruction = DataGenerator.generateSendInstructionWithBbc(bytes, 0, firmware, firmwareLength);
                        int size = printerDataSendInstruction.size();
                        byte[] sendInstruction = new byte[size];
                        for (int j = 0; j < size; j++) {
                            sendInstruction[j] = printerDataSendInstruction.get(j);
                        }
                        //清空输入流
                        DataSend.clearStream(inputStream, bytes);
                        //发送固件数据
                        outputStream.write(sendInstruction);
                        LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-发送固件数据:" + ByteUtil.toHexLog(sendInstruction));
                        isReceive = false;
                        //等待接收变量
                        num = TIME_OUT;
                        //循环等待接受数据
                        while (num-- > 0) {
                            available = inputStream.available();
                            if (available > 0) {
                                isReceive = true;
                                break;
                            }
                            try {
                                //7、每轮休眠50ms
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only a missing reply ends the loop here, with 3. A reply that arrives is
                        // parsed as the next request when the loop repeats.
                        if (isReceive) {
                            //读取固件升级指令
                            inputStream.read(bytes);
                            LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-接收数据:" + ByteUtil.toHexLog(bytes));
                        } else {
                            //未收到响应，上报升级失败
                            updateFirmWareResult = 3;
                        }
                    } else if (available == 1) {
                        //发送包数完成指令
                        List<Byte> printerDataSendCompleteInstruction = DataGenerator.generateSendInstructionWithBbc(bytes, 1, firmware, firmwareLength);
                        int size = printerDataSendCompleteInstruction.size();
                        byte[] sendCompleteInstruction = new byte[size];
                        for (int j = 0; j < size; j++) {
                            sendCompleteInstruction[j] = printerDataSendCompleteInstruction.get(j);
                        }
                        //清空输入流
                        DataSend.clearStream(inputStream, bytes);
                        outputStream.write(sendCompleteInstruction);
                        LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-数据完成指令:" + ByteUtil.toHexLog(sendCompleteInstruction));
                        isReceive = false;
                        //等待接收变量
                        num = TIME_OUT;
                        //循环等待接受数据
                        while (num-- > 0) {
                            available = inputStream.available();
                            if (available > 0) {
                                isReceive = true;
                                break;
                            }
                            try {
                                //每轮休眠50ms
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (isReceive) {
                            //读取
                            inputStream.read(bytes);
                            LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-数据完成返回:" + ByteUtil.toHexLog(bytes));
                            // A success pattern sets 1 and a failure pattern sets 4. A reply
                            // matching neither leaves the result at 0, so the loop runs again and
                            // parses that reply as a packet request.
                            if (DataCheck.isContainData(bytes, Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS)) {
                                //发送成功
                                updateFirmWareResult = 1;
                            } else if (DataCheck.isContainData(bytes, Constant.UPDATE_DATA_SEND_COMPLETE_FAIL)) {
                                //发送包数量不匹配
                                updateFirmWareResult = 4;
                            }
                        } else {
                            //未收到响应，上报升级失败
                            updateFirmWareResult = 3;
                        }
                    } else {
                        //打印机返回数据校验失败，上报升级失败
                        updateFirmWareResult = 3;
                    }
                } while (updateFirmWareResult != 1 && updateFirmWareResult != 3 && updateFirmWareResult != 4);

                // Maps the result to callbacks. 1 calls onUpgradeSuccess, 2 (cancel) calls
                // nothing, 3 reports 6, and 4 reports 4 through the not-3 branch. For example, a
                // packet count mismatch from the printer ends as onUpdateAbnormal(4).
                if (updateFirmWareResult == 1) {
                    //升级结果为成功
                    upDateDeviceSoftWareCallback.onUpgradeSuccess();
                } else if (updateFirmWareResult != 2) {
                    if (updateFirmWareResult != 3) {
                        //升级结果为无效值
                        upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
                    } else {
                        //升级结果为无响应，上报升级失败
                        upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                    }
                }
            } else {
                //未收到响应，上报升级失败
                upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
            }
        } catch (IOException e) {
            // An IOException from available, read or write at any step ends the upgrade with code
            // 6.
            e.printStackTrace();
            LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-数据异常:");
            upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
        }
    }

    /**
     * CRC path. The heartbeat is switched off before the permission request so heartbeat traffic
     * cannot interleave with the upgrade exchange. Each branch that ends the upgrade, here or in
     * sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck and including cancel, turns it back
     * on. Unlike the XOR path, there is no cancel check before the request.
     */
    protected void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback, byte[] firmware, byte[] updateDeviceSoftWareVersionInstruction) {
        //屏蔽打印机通信过程中心跳服务
        HeartBeatConstant.getInstance().setBeat(false);
        //1.申请升级校验
        byte[] updateFirmwareInstructionCheck = DataSend.updateDeviceSoftwareVersionInstructionSend(updateDeviceSoftWareVersionInstruction, outputStream, inputStream);
        if (DataCheck.isContainData(updateFirmwareInstructionCheck, DataGenerator.generateUpdateFirmwareInstructionCheck(0, false))) {
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, upDateDeviceSoftWareCallback, firmware, updateFirmwareInstructionCheck);
        } else if (DataCheck.isContainData(updateFirmwareInstructionCheck, DataGenerator.generateUpdateFirmwareInstructionCheck(1, false))) {
            // The printer refused, so 5 is reported and the heartbeat is restored because the
            // exchange ends here.
            upDateDeviceSoftWareCallback.onUpdateAbnormal(5);
            //打开心跳
            HeartBeatConstant.getInstance().setBeat(true);
        } else {
            upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
            //打开心跳
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * 发送固件升级包数据（CRC校验），并处理异常
     */
    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback, byte[] firmware, byte[] updateFirmwareInstructionCheck) {
        // The CRC computed over the whole firmware must equal checkValue, ignoring letter case.
        // Otherwise the upgrade stops with code 4 and the heartbeat is restored, even though the
        // printer has already granted permission.
        int firmwareLength = firmware.length;
        //固件包CRC32校验是否一致校验
        if (!checkValue.equalsIgnoreCase(DataGenerator.generateCyclicRedundancyCheckValue(firmware))) {
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            //打开心跳
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        // After the local CRC check, the code waits for the printer to ask for the CRC value,
        // sends the CRC frame built from checkValue, waits for the first packet request, and then
        // loops on requests. A missing or unexpected answer before the loop reports 6.
        try {
            //清空输入流
            DataSend.clearStream(inputStream, updateFirmwareInstructionCheck);
            int available;
            //等待接收数据
            boolean isReceive = false;
            //等待接收变量
            int num = TIME_OUT;
            //循环等待接受数据
            while (num-- > 0) {
                available = inputStream.available();
                if (available > 0) {
                    isReceive = true;
                    break;
                }
                try {
                    //7、每轮休眠50ms
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //判断接收结果
            if (isReceive) {
                //3、读取固件升级指令
                inputStream.read(updateFirmwareInstructionCheck);
                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试CRC-获取打印机数据:" + ByteUtil.toHexLog(updateFirmwareInstructionCheck));
                //判断是否包含打印机下位机请求包数指令
                if (DataCheck.isContainData(updateFirmwareInstructionCheck, DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC))) {
                    //清空输入流
                    DataSend.clearStream(inputStream, updateFirmwareInstructionCheck);
                    // Sent only when the printer's first reply matches the REQUEST_CRC frame; any
                    // other reply falls to the final else and reports 6.
                    byte[] cyclicRedundancyCheckSendInstruction = DataGenerator.generateCyclicRedundancyCheckSendInstruction(checkValue);
                    outputStream.write(cyclicRedundancyCheckSendInstruction);
                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试-发送固件包crc校验值帧指令:" + ByteUtil.toHexLog(cyclicRedundancyCheckSendInstruction));
                    //清空输入流
                    DataSend.clearStream(inputStream, updateFirmwareInstructionCheck);
                    isReceive = false;
                    //等待接收变量
                    num = TIME_OUT;
                    while (num-- > 0) {
                        available = inputStream.available();
                        if (available > 0) {
                            isReceive = true;
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isReceive) {
                        //读取固件升级包机器返回指令
                        inputStream.read(updateFirmwareInstructionCheck);
                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试-接收指令:" + ByteUtil.toHexLog(updateFirmwareInstructionCheck));
                        // crcCheckResult uses the same codes as the XOR loop: 1 success, 2
                        // cancelled, 3 timeout or malformed request, 4 count mismatch, and 0 to
                        // continue. errorCount only feeds the log and keeps growing across passes.
                        int crcCheckResult = 0;
                        int errorCount = 0;
                        // The cancel check at the top of each pass means a cancel lands between
                        // exchanges and ends the upgrade with no callback, though the heartbeat is
                        // still restored.
                        do {
                            if (isCancelUpdate) {
                                crcCheckResult = 2;
                                break;
                            }
                            //丢弃指令头0x55之前的无效字节
                            for (int i = 0; i <= updateFirmwareInstructionCheck.length - 1; i++) {
                                // Drops bytes before the first 0x55 by copying the rest into a
                                // new, shorter array. For example, a reply 00 00 55 55 9A ... in a
                                // 20-byte buffer becomes an 18-byte array starting at 55. That
                                // shorter array becomes the buffer for all later reads. If no 0x55
                                // is present, the buffer is left unchanged and the header check
                                // below fails.
                                if (updateFirmwareInstructionCheck[i] == (byte) 0x55) {
                                    try {
                                        ByteBuffer buffer = ByteBuffer.allocate(updateFirmwareInstructionCheck.length - i);
                                        buffer.put(updateFirmwareInstructionCheck, i, updateFirmwareInstructionCheck.length - i);
                                        updateFirmwareInstructionCheck = buffer.array();
                                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "校验结果：" + i + "    bytes:" + ByteUtil.toHexLog(updateFirmwareInstructionCheck));
                                    } catch (Exception ignored) {
                                    }
                                    break;
                                } else {
                                    errorCount++;
                                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "错误次数：" + errorCount + "    bytes:" + ByteUtil.toHexLog(updateFirmwareInstructionCheck));
                                }
                            }

                            // Same role as the XOR parser, but it expects a 13-byte frame checked
                            // with a CRC over bytes 2 to 6.
                            int processingResult = updateFirmwareRequestProcessingWithCRC(updateFirmwareInstructionCheck, firmwareLength, upDateDeviceSoftWareCallback);
                            PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "校验结果：" + processingResult + "    bytes:" + ByteUtil.toHexLog(updateFirmwareInstructionCheck));
                            if (processingResult == 0) {
                                //发送固件数据
                                List<Byte> printerDataSendInstruction = DataGenerator.generateSendInstructionWithCrc(updateFirmwareInstructionCheck, 0, firmware, firmwareLength);
                                int size = printerDataSendInstruction.size();
                                byte[] sendInstruction = new byte[size];
                                for (int j = 0; j < size; j++) {
                                    sendInstruction[j] = printerDataSendInstruction.get(j);
                                }
                                //5、清空缓存
                                DataSend.clearStream(inputStream, updateFirmwareInstructionCheck);
                                //发送固件数据
                                outputStream.write(sendInstruction);
                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试-发送数据:" + ByteUtil.toHexLog(sendInstruction));
                                isReceive = false;
                                //等待接收变量
                                num = TIME_OUT;
                                while (num-- > 0) {
                                    available = inputStream.available();
                                    if (available > 0) {
                                        isReceive = true;
                                        break;
                                    }
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (isReceive) {
                                    //读取固件升级包机器返回指令
                                    inputStream.read(updateFirmwareInstructionCheck);
                                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试-接收数据:" + ByteUtil.toHexLog(updateFirmwareInstructionCheck));
                                } else {
                                    //未收到响应，上报升级失败
                                    crcCheckResult = 3;
                                }

                            } else if (processingResult == 1) {
                                //发送包数完成指令
                                List<Byte> printerDataSendCompleteInstruction = DataGenerator.generateSendInstructionWithCrc(updateFirmwareInstructionCheck, 1, firmware, firmwareLength);
                                int size = printerDataSendCompleteInstruction.size();
                                byte[] sendCompleteInstruction = new byte[size];
                                for (int j = 0; j < size; j++) {
                                    sendCompleteInstruction[j] = printerDataSendCompleteInstruction.get(j);
                                }
                                //5、清空缓存
                                DataSend.clearStream(inputStream, updateFirmwareInstructionCheck);
                                outputStream.write(sendCompleteInstruction);
                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试-发送数据:" + ByteUtil.toHexLog(sendCompleteInstruction));
                                isReceive = false;
                                //等待接收变量
                                num = TIME_OUT;
                                //循环等待接受数据
                                while (num-- > 0) {
                                    available = inputStream.available();
                                    if (available > 0) {
                                        isReceive = true;
                                        break;
                                    }
                                    try {
                                        //每轮休眠50ms
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (isReceive) {
                                    //读取
                                    inputStream.read(updateFirmwareInstructionCheck);
                                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试-接收数据:" + ByteUtil.toHexLog(updateFirmwareInstructionCheck));
                                    // On success, a confirmation frame is written back before the
                                    // result is set to 1, and the loop ends with no further wait.
                                    // A failure pattern sets 4, and a reply matching neither
                                    // leaves 0, so the loop parses that reply as a request.
                                    if (DataCheck.isContainData(updateFirmwareInstructionCheck, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                        DataSend.clearStream(inputStream, updateFirmwareInstructionCheck);
                                        outputStream.write(DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC));
                                        //发送成功后，需要发送一次应答
                                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试-发送确认打印机接收完成数据:" + ByteUtil.toHexLog(DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC)));

                                        //升级发送成功，跳出循环判断结果
                                        crcCheckResult = 1;
                                    } else if (DataCheck.isContainData(updateFirmwareInstructionCheck, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                        //发送包数量不匹配
                                        crcCheckResult = 4;
                                    }
                                } else {
                                    //未收到响应，上报升级失败
                                    crcCheckResult = 3;
                                }
                            } else {
                                //打印机返回数据校验失败，上报升级失败
                                crcCheckResult = 3;
                            }
                        } while (crcCheckResult != 1 && crcCheckResult != 3 && crcCheckResult != 4);

                        // Unlike the XOR path, results 3 and 4 both report code 6 here. For
                        // example, a packet count mismatch ends as onUpdateAbnormal(6). Result 2
                        // (cancel) reports nothing, and every branch re-enables the heartbeat.
                        if (crcCheckResult != 1) {
                            if (crcCheckResult != 2) {
                                upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                            }
                            //打开心跳
                            HeartBeatConstant.getInstance().setBeat(true);
                        } else {
                            upDateDeviceSoftWareCallback.onUpgradeSuccess();
                            //打开心跳
                            HeartBeatConstant.getInstance().setBeat(true);
                        }
                    } else {
                        // No packet request arrived within about 5 seconds after the CRC frame was
                        // sent.
                        upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                        //打开心跳
                        HeartBeatConstant.getInstance().setBeat(true);
                    }
                } else {
                    // The printer's first reply did not match the REQUEST_CRC frame.
                    upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                    //打开心跳
                    HeartBeatConstant.getInstance().setBeat(true);
                }
            } else {
                // Nothing arrived within about 5 seconds after permission was granted.
                upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                //打开心跳
                HeartBeatConstant.getInstance().setBeat(true);
            }
        } catch (IOException e) {
            // An IOException anywhere in the exchange reports 6 and restores the heartbeat.
            e.printStackTrace();
            upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
            //打开心跳
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * 处理固件升级异或校验刷新，及打印机返回信息校验
     */
    private int updateFirmwareRequestProcessingWithBBC(byte[] originalInstructions, int firmwareSize, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {

        /*
        1. 判断下位机发送指令头是否正确
        2. 判断收发次数异或校验是否正确
        3. 判断指令尾是否正确
         */
        if (originalInstructions[0] == (byte) 0x55
                && originalInstructions[1] == (byte) 0x55
                && originalInstructions[2] == (byte) 0x9A
                && originalInstructions[8] == (byte) 0xAA
                && originalInstructions[9] == (byte) 0xAA
                && originalInstructions[7] == (originalInstructions[2] ^ originalInstructions[3] ^ originalInstructions[4] ^ originalInstructions[5] ^ originalInstructions[6])) {
            //获取升级进度
            int currentBytes = (ByteUtil.byte2int(originalInstructions[3]) * 256 + ByteUtil.byte2int(originalInstructions[4])) * 200;
            //格式化当前百分比
            double udpateProgress = (double) currentBytes / (double) firmwareSize;

            // Reached only for a frame with header 55 55 9A, AA AA at indexes 8 and 9, and byte 7
            // equal to the XOR of bytes 2 to 6. Bytes 3 and 4 are combined as high × 256 + low
            // through ByteUtil.byte2int and multiplied by 200 to give currentBytes. For example,
            // 01 2C gives 300 × 200 = 60000, which against 120000 firmware bytes gives 0.5.
            DecimalFormat df = new DecimalFormat("#.00");
            df.format(udpateProgress);
            // The ratio is truncated, not rounded, to a percentage: 0.5 gives 50 and 0.4999 gives
            // 49. When the requested position passes the firmware length, the value can exceed
            // 100.
            int progress = (int) (udpateProgress * 100);
            // Progress is reported only when the integer changes, so repeated requests for the
            // same position do not repeat callbacks. Because the field starts each upgrade at 0, a
            // first value of 0 is not reported.
            if (mLastUpgradeProgress != progress) {
                mLastUpgradeProgress = progress;
                upDateDeviceSoftWareCallback.onUpgradeProgress(String.valueOf(progress));
            }

            // A position still below the firmware length asks for another data packet (0), and
            // reaching or passing it asks for the completion frame (1). With 1000 firmware bytes,
            // a count of 5 gives 1000 and returns 1.
            if (currentBytes < firmwareSize) {
                //继续发送固件数据指令
                return 0;
            } else {
                //发送固件完成指令
                return 1;
            }
        }
        // -1 when the header, tail or XOR byte does not match; callers turn it into result 3.
        return -1;
    }

    /**
     * 处理固件升级CRC校验刷新，及打印机返回信息校验
     */
    private int updateFirmwareRequestProcessingWithCRC(byte[] originalInstructions, int firmwareSize, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        //重新校验一次
        byte[] receiveDataCrc = {originalInstructions[2], originalInstructions[3], originalInstructions[4], originalInstructions[5], originalInstructions[6]};
        // DataGenerator recomputes the CRC of bytes 2 to 6, and its first four bytes must equal
        // bytes 7 to 10 of the frame. The frame also needs 55 55 9A at the start and AA AA at
        // indexes 11 and 12, so it must be at least 13 bytes long.
        byte[] checkData = DataGenerator.generateCyclicRedundancyCheckInstruction(receiveDataCrc);
        /*
        1. 判断下位机发送指令头是否正确
        2. 判断收发次数CRC校验是否正确
        3. 判断指令尾是否正确
         */
        if (originalInstructions[0] == (byte) 0x55
                && originalInstructions[1] == (byte) 0x55
                && originalInstructions[2] == (byte) 0x9A
                && originalInstructions[11] == (byte) 0xAA
                && originalInstructions[12] == (byte) 0xAA
                && originalInstructions[7] == checkData[0]
                && originalInstructions[8] == checkData[1]
                && originalInstructions[9] == checkData[2]
                && originalInstructions[10] == checkData[3]) {
            //获取升级进度
            int currentBytes = (ByteUtil.byte2int(originalInstructions[3]) * 256 + ByteUtil.byte2int(originalInstructions[4])) * 200;
            //格式化当前百分比
            double udpateProgress = (double) currentBytes / (double) firmwareSize;

            // Progress is derived exactly as in the XOR parser: the count from bytes 3 and 4 times
            // 200, divided by the firmware length and truncated to a percentage.
            DecimalFormat df = new DecimalFormat("#.00");
            df.format(udpateProgress);
            int progress = (int) (udpateProgress * 100);
            if (mLastUpgradeProgress != progress) {
                mLastUpgradeProgress = progress;
                upDateDeviceSoftWareCallback.onUpgradeProgress(String.valueOf(progress));
            }

            // 0 asks the caller for another data packet and 1 for the completion frame, using the
            // same comparison as the XOR parser.
            if (currentBytes < firmwareSize) {
                //继续发送固件数据指令
                return 0;
            } else {
                //发送固件完成指令
                return 1;
            }
        }
        // -1 when any header, tail or CRC byte differs; the caller maps it to result 3, which is
        // reported as 6.
        return -1;
    }

    /**
     * Sets the static flag shared by all instances, so it cancels whichever upgrade is running.
     * The loops see it only between exchanges, so a wait already in progress, up to about 5
     * seconds, finishes first. A cancelled upgrade ends with no callback, and the flag stays set
     * until the next setUpdateFirmwareRequest clears it.
     */
    @Override
    public void cancelUpdateFirmwareRequest() {
        isCancelUpdate = true;
    }

    /**
     * Main control board upgrades are not supported here. The callback gets code 2 at once on the
     * caller's thread, and nothing is sent.
     */
    @Override
    public void setMainControlPanelUpgrade(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        upDateDeviceSoftWareCallback.onUpdateAbnormal(2);
        return;
    }

    /**
     * Nothing to cancel, because setMainControlPanelUpgrade never starts any work.
     */
    @Override
    public void cancelMainControlPanelUpgrade() {

    }

    /**
     * Bluetooth network setup is not offered for this model; every call returns -3.
     */
    @Override
    public int setBluetoothDistributionNetwork(String networkSSID, String password, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    /**
     * Print speed cannot be set on this model; every call returns -3.
     */
    @Override
    public int setPrinterSpeed(int gear, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    /**
     * Label material cannot be set on this model; every call returns -3.
     */
    @Override
    public int setLabelMaterial(int lableMaterial, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    /**
     * Mode 1 returns 0 without writing to the printer, and every other mode returns -3.
     */
    @Override
    public int setPrintMode(int printmodeType, OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (printmodeType == 1) {
            return 0;
        }
        return -3;
    }

}
