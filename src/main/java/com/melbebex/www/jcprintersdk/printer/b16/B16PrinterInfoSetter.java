/*
 * Handles setting commands for the B16 printer and its firmware upgrade: label type and print
 * density are range-checked before anything is sent. An upgrade starts in
 * setUpdateFirmwareRequest, which resets the shared progress and cancel state and starts an
 * UpgradeThread. That thread runs setUpdateFirmwareRequestSync, which builds the update
 * instruction and passes it, with the firmware and its CRC, to the parent's CRC upgrade routine.
 * sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck runs the CRC handshake and the packet
 * loop, parsing printer replies through updateFirmwareRequestProcessingWithCRC, and re-enables the
 * heartbeat on each exit path shown.
 */
package com.melbebex.www.jcprintersdk.printer.b16;

import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

public class B16PrinterInfoSetter extends D11PrinterInfoSetter {

    /**
     * Log tag used by every PrintLog call in this class.
     */
    private static final String TAG = "B16PrinterInfoSetter";
    /**
     * 最大浓度等级
     */
    private static final int MAX_PRINT_DENSITY_LEVEL = 3;
    /**
     * 最小浓度等级
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = -2;

    /**
     * Only label types 1 and 5 are accepted; any other value returns -3 without writing to the
     * printer. bluetoothModel is not consulted.
     */
    @Override
    public int setLabelType(int type, String bluetoothModel, OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (type != 1 && type != 5) {
            return -3;
        }
        return DataSend.printerLabelSetterInstructionSend(type, outputStream, inputStream, callback, true);
    }

    /**
     * Accepts levels -2 to 3 inclusive: for example, level 4 or -3 returns -3 with nothing sent,
     * while level -2 goes to the printer.
     */
    @Override
    public int setPrinterDensity(String bluetoothModel, int level, OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (level > MAX_PRINT_DENSITY_LEVEL || level < MIN_PRINT_DENSITY_LEVEL) {
            return -3;
        }
        return DataSend.printerDensitySetterInstructionSend(level, outputStream, inputStream, callback, true);
    }

    /**
     * Returns at once; all results arrive through the callback on the new thread.
     */
    @Override
    public void setUpdateFirmwareRequest(final String updateVersion, final String softWareVersion, final String hardWareVersion, final byte[] firmware, final String checkValue, final OutputStream outputStream, final InputStream inputStream, final UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        // Progress is reset so the de-duplication in updateFirmwareRequestProcessingWithCRC starts
        // fresh. A first reply showing 0% is therefore not reported, but 1% is.
        mLastUpgradeProgress = 0;
        // Clears any cancel request left from an earlier run, which would otherwise end this
        // upgrade on the first loop pass.
        isCancelUpdate = false;
        // The constructor takes hardware before software, which is the reverse of this method's
        // parameter order.
        new UpgradeThread(updateVersion, hardWareVersion, softWareVersion, firmware, checkValue, outputStream, inputStream, upDateDeviceSoftWareCallback).start();
    }

    /**
     * Carries the upgrade arguments onto a worker thread so the blocking stream waits and sleeps
     * do not run on the caller's thread.
     */
    class UpgradeThread extends Thread {
        private final String mHardWareVersion;
        private final String mSoftWareVersion;
        private final String mCheckValue;
        private final String mUpdateDeviceSoftWareVersion;
        private final byte[] firmware;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private final UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;

        UpgradeThread(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback updateDeviceSoftWareCallback) {
            mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
            mHardWareVersion = hardWareVersion;
            mSoftWareVersion = softWareVersion;
            this.firmware = firmware;
            mCheckValue = checkValue;
            mOutputStream = outputStream;
            mInputStream = inputStream;
            mUpDateDeviceSoftWareCallback = updateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            super.run();
            // Progress, success and failure callbacks are therefore invoked on this worker thread.
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mHardWareVersion, mSoftWareVersion, firmware, mCheckValue, mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }

    /**
     * Uses the same 1-or-5 filter as setLabelType, but passes false as the last flag to DataSend,
     * where setLabelType passes true.
     */
    @Override
    public int setPositioningCalibration(int type, OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (type != 1 && type != 5) {
            return -3;
        }
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(type, outputStream, inputStream, callback, false);
    }

    /**
     * A null firmware or a null update instruction reports code 4 and restarts the heartbeat
     * without touching the streams.
     */
    @Override
    protected void setUpdateFirmwareRequestSync(final String updateDeviceSoftWareVersion, final String hardWareVersion, final String softWareVersion, final byte[] firmware, final String checkValue, final OutputStream outputStream, final InputStream inputStream, final UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        if (firmware == null) {
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        byte[] updateInstruction = DataGenerator.generateUpdateFirmwareInstruction(false, updateDeviceSoftWareVersion);
        if (updateInstruction == null) {
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        setUpdateFirmwareRequestWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, upDateDeviceSoftWareCallback, firmware, updateInstruction);
    }

    /**
     * Checks the firmware CRC against checkValue, waits for the printer's request, and sends a
     * start command that carries checkValue. It then loops: each reply is parsed into a received
     * count, the next chunk (mode 0) or the completion packet (mode 1) is sent, and the loop waits
     * for the next reply. updateInstruction is reused as the receive buffer throughout.
     */
    @Override
    public void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String checkValue, OutputStream mOutputStream, InputStream mInputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback, byte[] paramsCode, byte[] updateInstruction) {
        boolean isSend;
        // The firmware byte count is the denominator for progress and the threshold for switching
        // from chunk packets to the completion packet.
        int length = paramsCode.length;
        String codeCheckValue = DataGenerator.generateCyclicRedundancyCheckValue(paramsCode);
        // Loop outcome: 0 keeps going, 1 means success, 2 cancelled, 3 no reply or an unparsable
        // reply, 4 the printer reported failure.
        int dataCompletedResult = 0;
        // The comparison ignores case, so hex strings that differ only in letter case still match.
        // On a mismatch nothing is written and code 4 is reported.
        if (!checkValue.equalsIgnoreCase(codeCheckValue)) {
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        try {
            // Called before each wait so that only bytes arriving after this step are taken as the
            // printer's answer.
            DataSend.clearStream(mInputStream, updateInstruction);

            isSend = false;
            // Polls up to 100 times at 50 ms intervals (about 5 s) for any byte. An interrupt is
            // only printed, and polling carries on.
            for (int i = 0; i < 100; i++) {
                if (mInputStream.available() > 0) {
                    isSend = true;
                    break;
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            //数据大于0 说明打印机有数据上传
            if (isSend) {
                // read returns only what is available now, up to the buffer length, so bytes past
                // that count keep their earlier contents.
                mInputStream.read(updateInstruction);
                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(updateInstruction));
                byte[] requestUpgradePack = DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC);
                // The upgrade continues only if the reply contains the request packet. Otherwise
                // code 6 is reported.
                boolean isRequestUpgrade = DataCheck.isContainData(updateInstruction, requestUpgradePack);
                if (isRequestUpgrade) {
                    DataSend.clearStream(mInputStream, updateInstruction);
                    byte[] startCommand = DataGenerator.generateCyclicRedundancyCheckSendInstruction(checkValue);
                    mOutputStream.write(startCommand);
                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-发送数据:" + ByteUtil.toHexLog(startCommand));
                    DataSend.clearStream(mInputStream, updateInstruction);
                    int dataSize = 0;
                    // A second wait of about 5 s for the printer to answer the start command. If
                    // no byte comes, code 6 is reported.
                    for (int i = 0; i < 100; i++) {
                        if (mInputStream.available() > 0) {
                            dataSize = 1;
                            break;
                        } else {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (dataSize != 0) {
                        mInputStream.read(updateInstruction);
                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(updateInstruction));
                        // If the reply does not begin with 55 55 9A, isCrcAll may read up to five
                        // further replies into the same buffer, looking for one that does.
                        isCrcAll(updateInstruction, checkValue, mOutputStream, mInputStream);
                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(updateInstruction));
                    } else {
                        upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                        HeartBeatConstant.getInstance().setBeat(true);
                        return;
                    }

                } else {
                    upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                }
            } else {
                upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }

            //该循环为数据传输
            int dataResult;
            do {
                // Cancellation is checked only at the top of each pass, so a cancel takes effect
                // after the current packet's acknowledgement wait. It ends with no callback, only
                // the heartbeat.
                if (isCancelUpdate) {
                    dataCompletedResult = 2;
                    break;
                }
                // A result of -1 means no valid frame was found. Up to five more replies are read,
                // each after a wait of up to 1 s, until one parses.
                dataResult = updateFirmwareRequestProcessingWithCRC(updateInstruction, length, upDateDeviceSoftWareCallback);
                if(dataResult == -1){
                    for(int i = 0; i < 5; i++){
                        if (waitResponse(mInputStream)) {
                            mInputStream.read(updateInstruction);
                            dataResult = updateFirmwareRequestProcessingWithCRC(updateInstruction, length, upDateDeviceSoftWareCallback);
                            if(dataResult != -1){
                                break;
                            }
                        }
                    }
                }
                switch (dataResult) {
                    case 0:
                        // Mode 0 builds the next firmware chunk from the printer's reply and the
                        // firmware bytes. The returned list is unboxed into an array for the
                        // write.
                        List<Byte> byteList = DataGenerator.generateSendInstructionWithCrc(updateInstruction, 0, paramsCode, length);
                        int size = byteList.size();
                        byte[] sendInstruction = new byte[size];
                        for (int i = 0; i < size; i++) {
                            sendInstruction[i] = byteList.get(i);
                        }
                        DataSend.clearStream(mInputStream, updateInstruction);
                        mOutputStream.write(sendInstruction);
                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-发送数据:" + ByteUtil.toHexLog(sendInstruction));
                        // Waits about 5 s for the acknowledgement. If none arrives, the result is
                        // 3. A reply that does arrive is parsed on the next pass.
                        boolean isAcknowledgementSend = false;
                        for (int i = 0; i < 100; i++) {
                            if (mInputStream.available() > 0) {
                                isAcknowledgementSend = true;
                                break;
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (isAcknowledgementSend) {
                            mInputStream.read(updateInstruction);
                            PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(updateInstruction));
                        } else {
                            dataCompletedResult = 3;
                        }
                        break;
                    case 1:
                        // Mode 1 is chosen once the reported received count reaches the firmware
                        // length, and it sends the completion packet.
                        List<Byte> byteList2 = DataGenerator.generateSendInstructionWithCrc(updateInstruction, 1, paramsCode, length);
                        int length2 = byteList2.size();
                        byte[] sendInstruction2 = new byte[length2];
                        for (int i = 0; i < length2; i++) {
                            sendInstruction2[i] = byteList2.get(i);
                        }
                        DataSend.clearStream(mInputStream, updateInstruction);
                        mOutputStream.write(sendInstruction2);
                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-发送升级完成数据:" + ByteUtil.toHexLog(sendInstruction2));
                        boolean isAcknowledgementSend2 = false;
                        for (int i = 0; i < 100; i++) {
                            if (mInputStream.available() > 0) {
                                isAcknowledgementSend2 = true;
                                break;
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (isAcknowledgementSend2) {
                            mInputStream.read(updateInstruction);
                            PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(updateInstruction));
                            // If the reply holds the success packet, a confirmation is written and
                            // the result is 1. If it holds the fail packet, the result is 4. If it
                            // holds neither, the result stays 0 and the loop parses this reply
                            // again.
                            byte[] updateDataSendCompleteSuccessPack = DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC);
                            boolean isUpdateDataSendCompleteSuccess = DataCheck.isContainData(updateInstruction, updateDataSendCompleteSuccessPack);
                            if (isUpdateDataSendCompleteSuccess) {
                                DataSend.clearStream(mInputStream, updateInstruction);
                                byte[] confirmReceiveDataSuccessCommand = DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC);
                                mOutputStream.write(confirmReceiveDataSuccessCommand);
                                dataCompletedResult = 1;
                            } else {
                                byte[] updateDataSendCompleteFailPack = DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC);
                                boolean uPdateDataSendCompleteFail = DataCheck.isContainData(updateInstruction, updateDataSendCompleteFailPack);
                                if (uPdateDataSendCompleteFail) {
                                    dataCompletedResult = 4;
                                }
                            }
                        } else {
                            dataCompletedResult = 3;
                        }
                        break;
                    // Reached only when the result is still -1 after the retries, which ends the
                    // loop as a failure with code 6.
                    default:
                        dataCompletedResult = 3;
                        break;
                }
            } while (dataCompletedResult != 1 && dataCompletedResult != 3 && dataCompletedResult != 4);

            // Maps the outcome to callbacks: 1 reports success, 2 (cancelled) reports nothing, 3
            // reports code 6, and 4 reports code 4.
            switch (dataCompletedResult) {
                case 1:
                    upDateDeviceSoftWareCallback.onUpgradeSuccess();
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                case 2:
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                case 3:
                    upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                default:
                    upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        } catch (Exception e) {
            e.printStackTrace();
            upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }


    /**
     * Finds the 55 55 9A header. The frame is valid when the CRC of the five bytes at offsets
     * +2..+6 equals +7..+10 and +11,+12 are AA AA. The received count is the 16-bit value at +3,+4
     * (high byte first) times 200. It returns 0 while more data is due, 1 once the count reaches
     * length, and -1 otherwise. Any exception, such as an index past the buffer end, also gives
     * -1.
     */
    @Override
    protected int updateFirmwareRequestProcessingWithCRC(byte[] needCheckData, int length, UpDateDeviceSoftWareCallback updateDeviceSoftWareCallback) {
        int headerIndex = getByteIndexOf(needCheckData, new byte[]{(byte) 0x55, (byte) 0x55, (byte) 0x9A});
        try {
            byte[] result = new byte[5];
            result[0] = needCheckData[headerIndex + 2];
            result[1] = needCheckData[headerIndex + 3];
            result[2] = needCheckData[headerIndex + 4];
            result[3] = needCheckData[headerIndex + 5];
            result[4] = needCheckData[headerIndex + 6];
            byte[] checkedData = DataGenerator.generateCyclicRedundancyCheckInstruction(result);
            PrintLog.info(TAG, "needCheckData", "result:" + ByteUtil.toHexLog(result));
            PrintLog.info(TAG, "checkedData", "result:" + ByteUtil.toHexLog(checkedData));
            if (needCheckData[headerIndex] == (byte) 0x55 && needCheckData[headerIndex + 1] == (byte) 0x55
                    && needCheckData[headerIndex + 2] == (byte) 0x9A && needCheckData[headerIndex + 11] == (byte) 0xAA && needCheckData[headerIndex + 12] == (byte) 0xAA
                    && needCheckData[headerIndex + 7] == checkedData[0]
                    && needCheckData[headerIndex + 8] == checkedData[1]
                    && needCheckData[headerIndex + 9] == checkedData[2]
                    && needCheckData[headerIndex + 10] == checkedData[3]) {
                // Example: +3=0x01 and +4=0x2C give 300, which times 200 is 60000 bytes received.
                int receivedLength = (ByteUtil.byte2int(needCheckData[headerIndex + 3]) * 256 + ByteUtil.byte2int(needCheckData[headerIndex + 4]));
                receivedLength = receivedLength * 200;
                // Continuing the example with a 120000-byte firmware: 60000 / 120000 = 0.5, giving
                // progress 50 and return value 0.
                double percentage = receivedLength * 1.0 / length;
                DecimalFormat decimalFormat = new DecimalFormat("#.00");
                decimalFormat.format(percentage);
                // The cast truncates rather than rounds, so 0.999 reports 99.
                int upgradeProgress = (int) (percentage * 100);
                //避免相同进度重复回调
                if (mLastUpgradeProgress != upgradeProgress) {
                    mLastUpgradeProgress = upgradeProgress;
                    // The listener gets progress as a decimal string, and only when the value
                    // changes.
                    updateDeviceSoftWareCallback.onUpgradeProgress(String.valueOf(mLastUpgradeProgress));
                }
                //固件数据未发送完成
                if (receivedLength < length) {
                    PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:" + 0);
                    return 0;
                } else {
                    PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:" + 1);
                    return 1;
                }
            }
        } catch (Exception e) {
        }
        PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:" + -1);
        return -1;
    }

    /**
     * Unlike updateFirmwareRequestProcessingWithCRC, this requires the header to start at index 0.
     * It returns true at once if so. Otherwise it tries up to five replies, waiting up to 1 s for
     * each, and returns false after five misses or on the first exception.
     */
    private boolean isCrcAll(byte[] updateInstruction, String checkValue, OutputStream mOutputStream, InputStream mInputStream) {
        if (updateInstruction[0] == (byte) 0x55
                && updateInstruction[1] == (byte) 0x55
                && updateInstruction[2] == (byte) 0x9A) {
            return true;
        } else {
            for (int i = 0; i < 5; i++) {
                try {
                    if(waitResponse(mInputStream)){
                        mInputStream.read(updateInstruction);
                        PrintLog.info(TAG, "isCrcAll", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(updateInstruction));
                        if (updateInstruction[0] != (byte) 0x55
                                || updateInstruction[1] != (byte) 0x55
                                || updateInstruction[2] != (byte) 0x9A) {
                            continue;
                        }
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        return false;
    }

    /**
     * 等待打印机的响应
     */
    static boolean waitResponse(InputStream is) throws IOException {
        // 最多1000ms  10ms刷新一次
        for(int i = 0; i < 100; i++){
            // isOutTime is true when bytes are waiting, and that ends the wait with true.
            boolean isOutTime = is.available() > 0;
            if(isOutTime){
                return true;
            }
            // SystemClock.sleep does not throw on interrupt, so this wait cannot be cut short that
            // way.
            SystemClock.sleep(10);
        }
        // About 1 s (100 × 10 ms) without any byte.
        return false;
    }
}
