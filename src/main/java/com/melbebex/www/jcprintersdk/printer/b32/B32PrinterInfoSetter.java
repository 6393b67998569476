/*
 * Checks B32 printer setting values and passes them to DataSend, and runs a firmware upgrade on a
 * background thread. Each setter returns -3 without sending anything when a value is out of range
 * or the setting is not supported. An upgrade runs in this order: setUpdateFirmwareRequest, then
 * UpgradeThread.run, then setUpdateFirmwareRequestSync, which sends a start instruction. An
 * accepting reply leads to a CRC handshake and a data loop in which each printer reply decides the
 * next chunk sent. Progress and outcome reach the UpDateDeviceSoftWareCallback, and each handled
 * outcome sets the HeartBeatConstant beat back to true. The static isCancelUpdate flag, set by
 * cancelUpdateFirmwareRequest, is polled before the start instruction and before each chunk.
 */
package com.melbebex.www.jcprintersdk.printer.b32;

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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

/**
 * B32 打印机信息设置者。
 */
public class B32PrinterInfoSetter implements PrinterInfoSetter {

    private static final String TAG = "B32PrinterInfoSetter";
    /**
     * Inclusive range 1..15 enforced by setPrinterDensity; for example 0 or 16 returns -3 before
     * anything is written.
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;
    private static final int MAX_PRINT_DENSITY_LEVEL = 15;
    /**
     * Inclusive range 1..4 enforced by setPrinterAutoShutDownTime.
     */
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;
    /**
     * Label types 1..5 are accepted except NO_SUPPORT_LABEL_TYPE, so only 1, 2, 3 and 5 reach the
     * printer.
     */
    private static final int MAX_LABEL_TYPE = 5;
    private static final int MIN_LABEL_TYPE = 1;
    private static final int NO_SUPPORT_LABEL_TYPE = 4;
    /**
     * Number of 50 ms polls each reply wait makes, so a wait gives up after about 5 seconds.
     */
    private static final int TIME_OUT = 100;
    /**
     * Static and volatile, so a cancel from any instance or thread is seen by the running upgrade
     * loop on its next check.
     */
    private static volatile boolean isCancelUpdate = false;
    /**
     * Last percentage passed to onUpgradeProgress; used to skip repeated reports of the same
     * value, and reset to 0 when each upgrade starts.
     */
    private int mLastUpgradeProgress;

    @Override
    public int setPrinterDensity(String printerVersionNumber, int densityLevel, OutputStream os, InputStream is, Callback callback) {
        if (densityLevel > MAX_PRINT_DENSITY_LEVEL || densityLevel < MIN_PRINT_DENSITY_LEVEL) {
            return -3;
        }
        return DataSend.printerDensitySetterInstructionSend(densityLevel, os, is, callback, false);
    }

    @Override
    public int setLabelType(int labelType, String printerVersionNumber, OutputStream os, InputStream is, Callback callback) {
        // Three separate branches that all return -3: the unsupported type 4, anything above 5 and
        // anything below 1.
        if (labelType == NO_SUPPORT_LABEL_TYPE) {
            return -3;
        } else if (labelType > MAX_LABEL_TYPE) {
            return -3;
        } else if (labelType < MIN_LABEL_TYPE) {
            return -3;
        }
        return DataSend.printerLabelSetterInstructionSend(labelType, os, is, callback, false);
    }

    @Override
    public int setPositioningCalibration(int calibration, OutputStream os, InputStream is, Callback callback) {
        // No range check here; the calibration value goes straight to DataSend.
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(calibration, os, is, callback, false);
    }

    @Override
    public int setPrinterAutoShutDownTime(int shutDownLevel, OutputStream os, InputStream is, Callback callback) {
        if (shutDownLevel > MAX_AUTO_SHUT_DOWN_TIME_LEVEL || shutDownLevel < MIN_AUTO_SHUT_DOWN_TIME_LEVEL) {
            return -3;
        }
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(shutDownLevel, os, is, callback, false);
    }

    @Override
    public int setPrinterReset(OutputStream os, InputStream is, Callback callback) {
        return DataSend.printerResetSetterInstructionSend(os, is, callback, false);
    }

    @Override
    public int setPrintMode(int printDensityLevel, OutputStream os, InputStream is, Callback callback) {
        return DataSend.setPrintMode(printDensityLevel, os, is, callback);
    }

    @Override
    public int setPrinterLanguage(int languageLevel, OutputStream os, InputStream is, Callback callback) {
        return DataSend.printerLanguageSetterInstructionSend(languageLevel, os, is, callback, false);
    }

    @Override
    public int setLabelMaterial(int labelMaterial, OutputStream os, InputStream is, Callback callback) {
        return DataSend.setLabelMaterial(labelMaterial, os, is, callback, false);
    }

    @Override
    public int setVolumeLevel(int volume, OutputStream os, InputStream is, Callback callback) {
        // Volume cannot be set on this model, so this always returns -3 and writes nothing to the
        // stream.
        return -3;
    }

    @Override
    public int setBluetoothDistributionNetwork(String printerName, String printerPwd, OutputStream os, InputStream is, Callback callback) {
        // Only a printer whose software version in JCPrinter.sPrinterInfo is 1.27 or later gets
        // the name and password instruction; older ones return -3.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() >= 1.27) {
            return DataSend.printerSetterWifiNameAndWifiPasswordSend(os, is, printerName, printerPwd, callback, false);
        } else {
            return -3;
        }
    }

    @Override
    public void setUpdateFirmwareRequest(String printerSoftwareVersionNumber, String printerHardwareVersionNumber, String deviceModel, byte[] firmware, String checkValue, OutputStream os, InputStream is, UpDateDeviceSoftWareCallback callback) {
        // Reset so that, in a new upgrade, any first progress value other than 0 is reported.
        mLastUpgradeProgress = 0;
        // The cancel flag is static, so it is shared by every instance. It is cleared here,
        // before the upgrade thread starts, so a cancel issued after this call is kept.
        isCancelUpdate = false;
        // Returns at once; all results arrive later through callback on the new thread.
        new UpgradeThread(printerSoftwareVersionNumber, firmware, checkValue, os, is, callback).start();
    }

    /**
     * Holds the arguments of one upgrade request and runs the blocking exchange off the caller's
     * thread. As an inner class it shares mLastUpgradeProgress with the outer instance.
     */
    class UpgradeThread extends Thread {
        private byte[] firmware;
        private final OutputStream mOutputStream;
        private final String mCheckValue;
        private final InputStream mInputStream;
        private final String mUpdateDeviceSoftWareVersion;
        private final UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;

        UpgradeThread(String updateDeviceSoftWareVersion, byte[] firmware, String checkValue, OutputStream os, InputStream is,
                      UpDateDeviceSoftWareCallback callback) {
            super();
            this.mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
            this.firmware = firmware;
            this.mCheckValue = checkValue;
            this.mOutputStream = os;
            this.mInputStream = is;
            this.mUpDateDeviceSoftWareCallback = callback;
        }

        @Override
        public void run() {
            super.run();
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, firmware, mCheckValue, mOutputStream, mInputStream,
                    mUpDateDeviceSoftWareCallback);
        }
    }

    private void setUpdateFirmwareRequestSync(String deviceSoftWareVersion, byte[] firmware, String checkValue, OutputStream os, InputStream is,
                                              UpDateDeviceSoftWareCallback callback) {
        byte[] dataInstruction;

        // A null firmware array ends with abnormal code 4, and no bytes are written.
        if (firmware == null) {
            HeartBeatConstant.getInstance().setBeat(true);
            callback.onUpdateAbnormal(4);
            return;
        }

        dataInstruction = DataGenerator.generateUpdateFirmwareInstruction(false, deviceSoftWareVersion);
        setUpdateFirmwareRequestWithCyclicRedundancyCheck(checkValue, os, is, callback, firmware, dataInstruction);
    }

    private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String checkValue, OutputStream os, InputStream is,
                                                                   UpDateDeviceSoftWareCallback callback, byte[] firmware, byte[] dataInstruction) {
        // A cancel issued before the start instruction is sent ends here with no callback.
        if (isCancelUpdate) {
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        // The reply is tested against the accept pattern (0), then the reject pattern (1), then
        // the busy constant; only acceptance continues to the CRC and data exchange.
        byte[] returnBytes = DataSend.updateDeviceSoftwareVersionInstructionSend(dataInstruction, os, is);
        if (DataCheck.isContainData(returnBytes, DataGenerator.generateUpdateFirmwareInstructionCheck(0, false))) {
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(checkValue, os, is, callback, firmware);
        } else if (DataCheck.isContainData(returnBytes, DataGenerator.generateUpdateFirmwareInstructionCheck(1, false))) {
            HeartBeatConstant.getInstance().setBeat(true);
            // Rejection and busy both report code 5; any other reply reports 6.
            callback.onUpdateAbnormal(5);
        } else if (DataCheck.isContainData(returnBytes, Constant.PRINTER_IS_BUSY)) {
            HeartBeatConstant.getInstance().setBeat(true);
            callback.onUpdateAbnormal(5);
        } else {
            HeartBeatConstant.getInstance().setBeat(true);
            callback.onUpdateAbnormal(6);
        }
    }

    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String checkValue, OutputStream os, InputStream is,
                                                                       UpDateDeviceSoftWareCallback callback, byte[] firmware) {
        // 1: 成功, 2: 取消, 3: 超时或应答错误, 4: 升级失败
        int result = 0;
        byte[] returnBytes;
        int controlNumber = 0;// 等待次数，用来控制超时
        boolean isReady = false;
        int size = 0;
        int firmwareLength = firmware.length;
        // CRC over the whole firmware, compared without regard to case with the caller's
        // checkValue before anything is sent; a mismatch reports code 4.
        String crcValueRecieve = DataGenerator.generateCyclicRedundancyCheckValue(firmware);
        // 判断收到的CRC值是否跟CRC校验值一样
        if (!checkValue.equalsIgnoreCase(crcValueRecieve)) {
            callback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        try {
            // 循环判断接收到的返回指令，并做相应的操作
            returnBytes = new byte[20];
            // First wait: polls every 50 ms, up to TIME_OUT times, for the printer's CRC request.
            // The available() count is kept so the read buffer fits what has arrived.
            while (controlNumber < TIME_OUT) {
                if (is.available() > 0) {
                    isReady = true;
                    size = is.available();
                    break;
                }
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                controlNumber++;
            }
            if (isReady) {
                if (size > 0) {
                    returnBytes = new byte[size];
                }
                // One read of at most size bytes; the reply must contain the request-CRC pattern
                // to continue, otherwise code 6 is reported.
                is.read(returnBytes);
                if (DataCheck.isContainData(returnBytes, DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC))) {
                    // Input is cleared before and after sending the CRC value, so the next wait
                    // sees only the printer's answer to it.
                    DataSend.clearStream(is, returnBytes);
                    os.write(DataGenerator.generateCyclicRedundancyCheckSendInstruction(checkValue));
                    DataSend.clearStream(is, returnBytes);
                    controlNumber = 0;
                    isReady = false;
                    size = 0;
                    while (controlNumber < TIME_OUT) {
                        if (is.available() > 0) {
                            isReady = true;
                            size = is.available();
                            break;
                        }
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        controlNumber++;
                    }
                    if (isReady) {
                        if (size > 0) {
                            returnBytes = new byte[size];
                        }
                        // This reply is the printer's first chunk request and is the input to the
                        // first pass of the loop below.
                        is.read(returnBytes);
                        // Each pass checks the latest reply, sends the chunk it asks for and waits
                        // for the next reply. The loop ends only through a break that also sets
                        // result.
                        while (true) {
                            if (isCancelUpdate) {
                                result = 2;
                                break;
                            }
                            // 0 means more chunks follow, 1 means the final chunk is due, and -1
                            // means a malformed reply.
                            int checkupdateFirmwareRequestProcessingWithCrc = updateFirmwareRequestProcessingWithCrc(returnBytes, firmwareLength, callback);
                            if (checkupdateFirmwareRequestProcessingWithCrc == 0) {
                                // Mode 0 builds a regular chunk frame from the reply and the
                                // firmware; the List<Byte> is copied into a byte array for the
                                // stream.
                                List<Byte> generateSendInstructionWithCrc = DataGenerator.generateSendInstructionWithCrc(returnBytes, 0, firmware, firmwareLength);
                                size = generateSendInstructionWithCrc.size();
                                byte[] bytes = new byte[size];
                                for (int i = 0; i < size; i++) {
                                    bytes[i] = generateSendInstructionWithCrc.get(i).byteValue();
                                }
                                controlNumber = 0;
                                isReady = false;
                                DataSend.clearStream(is, returnBytes);
                                os.write(bytes);
                                // Waits for the printer's next request; no reply within about 5
                                // seconds ends the loop with result 3.
                                while (controlNumber < TIME_OUT) {
                                    if (is.available() > 0) {
                                        isReady = true;
                                        break;
                                    }
                                    try {
                                        Thread.sleep(50L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    controlNumber++;
                                }
                                if (isReady) {
                                    // Reads only what is available at that moment. A frame that
                                    // has only partly arrived, shorter than 13 bytes, fails the
                                    // check on the next pass and ends with result 3.
                                    returnBytes = new byte[is.available()];
                                    is.read(returnBytes);
                                } else {
                                    result = 3;
                                    break;
                                }
                            } else if (checkupdateFirmwareRequestProcessingWithCrc == 1) {
                                // Mode 1 builds the final chunk, after which the printer is
                                // expected to answer with a completion success or failure pattern.
                                List<Byte> generateSendInstructionWithCrc = DataGenerator.generateSendInstructionWithCrc(returnBytes, 1, firmware, firmwareLength);
                                size = generateSendInstructionWithCrc.size();
                                byte[] bytes = new byte[size];
                                for (int i = 0; i < size; i++) {
                                    bytes[i] = generateSendInstructionWithCrc.get(i).byteValue();
                                }
                                controlNumber = 0;
                                isReady = false;

                                DataSend.clearStream(is, returnBytes);
                                os.write(bytes);
                                while (controlNumber < TIME_OUT) {
                                    if (is.available() > 0) {
                                        isReady = true;
                                        break;
                                    }
                                    try {
                                        Thread.sleep(50L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    controlNumber++;
                                }
                                // A reply that matches neither completion pattern leaves the loop
                                // running, and it is checked on the next pass as a chunk request.
                                if (isReady) {
                                    returnBytes = new byte[is.available()];
                                    is.read(returnBytes);
                                    // 判断是否成功接收完毕数据
                                    if (DataCheck.isContainData(returnBytes, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                        DataSend.clearStream(is, returnBytes);
                                        // Sends the acknowledgement before the success callback
                                        // below.
                                        os.write(DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC));
                                        result = 1;
                                        break;
                                    } else if (DataCheck.isContainData(returnBytes, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                        // The printer's completion-failure pattern reports
                                        // abnormal code 4.
                                        result = 4;
                                        break;
                                    }
                                } else {
                                    result = 3;
                                    break;
                                }
                            } else {
                                // A malformed reply (-1) ends the loop with result 3.
                                result = 3;
                                break;
                            }
                        }
                        // Maps result to the callback: 1 gives onUpgradeSuccess, 4 gives abnormal
                        // 4, 3 gives abnormal 6, and 2 (cancel) gives no callback. The beat is
                        // reset in each case.
                        switch (result) {
                            case 4:
                                callback.onUpdateAbnormal(4);
                                HeartBeatConstant.getInstance().setBeat(true);
                                break;
                            case 1:
                                HeartBeatConstant.getInstance().setBeat(true);
                                callback.onUpgradeSuccess();
                                break;
                            case 3:
                                callback.onUpdateAbnormal(6);
                                HeartBeatConstant.getInstance().setBeat(true);
                                break;
                            case 2:
                                HeartBeatConstant.getInstance().setBeat(true);
                                break;
                        }
                    } else {
                        // No reply to the CRC value reports 6, as do a reply without the CRC
                        // request and no reply at all to the first wait.
                        HeartBeatConstant.getInstance().setBeat(true);
                        callback.onUpdateAbnormal(6);
                    }
                } else {
                    callback.onUpdateAbnormal(6);
                    HeartBeatConstant.getInstance().setBeat(true);
                }
            } else {
                HeartBeatConstant.getInstance().setBeat(true);
                callback.onUpdateAbnormal(6);
            }
        } catch (IOException e) {
            // A stream failure anywhere in the exchange also reports code 6.
            e.printStackTrace();
            HeartBeatConstant.getInstance().setBeat(true);
            callback.onUpdateAbnormal(6);
        }
    }

    private int updateFirmwareRequestProcessingWithCrc(byte[] returnBytes, int firmwareLength, UpDateDeviceSoftWareCallback callback) {
        // The CRC is computed over reply bytes 2..6 and must equal bytes 7..10. The frame must
        // also start with 85,85, carry -102 in byte 2 and end with -86,-86 in bytes 11..12. Any
        // mismatch returns -1, and a reply shorter than 13 bytes also returns -1.
        if (returnBytes.length < 13) {
            return -1;
        }
        byte[] crcInstruction = DataGenerator.generateCyclicRedundancyCheckInstruction(
                new byte[]{returnBytes[2], returnBytes[3], returnBytes[4], returnBytes[5], returnBytes[6]});
        // 判断是否传输正确
        if (returnBytes[0] == 85 && returnBytes[1] == 85
                && returnBytes[2] == -102
                && returnBytes[11] == -86 && returnBytes[12] == -86
                && returnBytes[7] == crcInstruction[0]
                && returnBytes[8] == crcInstruction[1]
                && returnBytes[9] == crcInstruction[2]
                && returnBytes[10] == crcInstruction[3]) {
            // 计算并回调升级进度
            int cutNumber = ByteUtil.byte2int(returnBytes[3]) * 256 + ByteUtil.byte2int(returnBytes[4]);
            // Bytes 3 and 4 give a 16-bit count (byte 3 high), which is multiplied by 200 and
            // compared with firmwareLength. For example, a count of 10 gives 2000.
            cutNumber *= 200;
            // With 2000 and a 40000-byte firmware, progress is 0.05.
            double progress = (double) cutNumber / (double) firmwareLength;
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            decimalFormat.format(progress);
            // Truncates to a whole percent: 0.05 gives 5, and 0.057 also gives 5.
            int updateProgress = (int) (progress * 100.0);
            // Reports only when the percentage changes, so several requests within the same
            // percent produce one callback.
            if (mLastUpgradeProgress != updateProgress) {
                mLastUpgradeProgress = updateProgress;
                callback.onUpgradeProgress(String.valueOf(updateProgress));
            }

            // While the scaled count is below firmwareLength more chunks follow (0); at or past it
            // the final chunk is due (1).
            if (cutNumber < firmwareLength) {
                return 0;
            }
            return 1;
        }
        return -1;
    }

    @Override
    public void cancelUpdateFirmwareRequest() {
        // Only sets the shared flag. The upgrade thread sees it before the start instruction or at
        // the top of its next loop pass, then ends with no callback.
        isCancelUpdate = true;
    }

    @Override
    public void setMainControlPanelUpgrade(String deviceSoftwareVersion, String printerHardwareVersionNumber, String physicalDeviceName, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream,
                                           UpDateDeviceSoftWareCallback callback) {
        // The main control panel upgrade is not supported here; it reports abnormal code 2 at
        // once, on the caller's thread.
        callback.onUpdateAbnormal(2);
    }

    /**
     * Nothing to cancel, since setMainControlPanelUpgrade never starts any work.
     */
    @Override
    public void cancelMainControlPanelUpgrade() {
    }

    @Override
    public int setPrinterSpeed(int printerSpeed, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Print speed cannot be set on this model; always returns -3.
        return -3;
    }

}
