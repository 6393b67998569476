package com.melbebex.www.jcprintersdk.printer.fust;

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
import java.util.HashSet;
import java.util.List;

/**
 * Settings and firmware upgrade for this printer family. Setters return -3 for rejected values
 * before any I/O. Upgrades run on their own thread, report through UpDateDeviceSoftWareCallback,
 * and call setBeat(true) on their exits.
 */
public class FustPrinterInfoSetter implements PrinterInfoSetter {
    private static final String TAG = "D11PrinterInfoSetter";

    /**
     * Lowest printer printing density level
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;
    /**
     * The highest printing density level of printer printing
     */
    protected static final int MAX_PRINT_DENSITY_LEVEL = 3;
    /**
     * The minimum printing density level of RFID printer printing
     */
    protected static final int RFID_PRINTER_MIN_PRINT_DENSITY_LEVEL = -2;
    /**
     * Lowest printing speed level
     */
    private static final int MIN_PRINT_SPEED_LEVEL = 1;
    /**
     * The highest printing speed level
     */
    private static final int MAX_PRINT_SPEED_LEVEL = 3;
    /**
     * Lowest energy saving time level
     */
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;
    /**
     * The highest energy-saving time level
     */
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;
    /**
     * Minimum type identification of label
     */
    public static final int MIN_LABEL_TYPE = 1;
    /**
     * The maximum type identification of labels
     */
    public static final int MAX_LABEL_TYPE = 5;
    /**
     * D11/D61i Starting hardware version number of label type
     */
    public static final String D11_START_HARDWARE_VERSION = "1";
    /**
     * D11/Minimum hardware version of D61i label type
     */
    public static final double D11_D61_ADD_LABEL_HARDWARE_VERSION = 2.0;
    /************** Label type settings in D11 (start) ****************/
    /**
     * The minimum software version of D11 printer
     */
    private static final double D11_ADD_LABEL_SOFTWARE_VERSION_START = 2.0;
    /**
     * D11 printer's minimum software version to support label type adjustment
     */
    private static final double D11_ADD_LABEL_SOFTWARE_VERSION = 2.1;
    /************** Label type settings in D11 (end) **************/

    /************** Label type settings in D61i (start) ****************/
    /**
     * The minimum software version of D61i printer
     */
    private static final double D61_ADD_LABEL_SOFTWARE_VERSION_START = 1.0;
    /**
     * The minimum software version of the D61i printer supporting label type adjustment
     */
    private static final double D61_ADD_LABEL_SOFTWARE_VERSION = 1.1;
    /************** Label type settings in D61i (end) **************/

    private static final HashSet<String> SPECIAL_FIRMWARE_32 = new HashSet<>();
    /**
     * An upgrade touching these versions is allowed only between members of the same set; see
     * setUpdateFirmwareRequestSync.
     */
    private static final HashSet<String> SPECIAL_FIRMWARE_36 = new HashSet<>();
    private static final String SPECIAL_FIRMWARE_328 = "3.28";
    private static final String SPECIAL_FIRMWARE_329 = "3.29";
    private static final String SPECIAL_FIRMWARE_362 = "3.62";
    private static final String SPECIAL_FIRMWARE_363 = "3.63";
    private static final String SPECIAL_FIRMWARE_364 = "3.64";
    /**
     * This is the number of 50 ms availability polls per wait, about 5 seconds in all.
     */
    private static final int TIME_OUT = 100;

    static {
        SPECIAL_FIRMWARE_32.add(SPECIAL_FIRMWARE_328);
        SPECIAL_FIRMWARE_32.add(SPECIAL_FIRMWARE_329);
        SPECIAL_FIRMWARE_36.add(SPECIAL_FIRMWARE_362);
        SPECIAL_FIRMWARE_36.add(SPECIAL_FIRMWARE_363);
        SPECIAL_FIRMWARE_36.add(SPECIAL_FIRMWARE_364);
    }

    /**
     * Upgrade progress record
     */
    public int mLastUpgradeProgress;

    /**
     * The flag of upgrade stop instruction received
     */
    public static volatile boolean isCancelUpdate = false;

    /**
     * Set printing density
     *
     * @param softWareVersionNumber Software version number
     * @param printDensityLevel     Printing density level
     * @param outputStream          OutputStream
     * @param inputStream           InputStream
     * @param callback              Callback
     * @return Non negative number (including zero) represents successful setting, negative number represents failed setting, and the specific reasons are shown in the return value table
     */
    @Override
    public int setPrinterDensity(String softWareVersionNumber, int printDensityLevel, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The upper bound is checked before the version is parsed, so a level above 3 returns -3
        // even when the version string would not parse.
        if (printDensityLevel > MAX_PRINT_DENSITY_LEVEL) {
            return -3;
        }
        // Software version 3.0 and above accepts levels -2 to 3; lower versions accept 1 to 3.
        // Example: "2.9" with level 0 returns -3, while "3.0" with level 0 is sent.
        if (Double.parseDouble(softWareVersionNumber) >= 3.0) {
            if (printDensityLevel < RFID_PRINTER_MIN_PRINT_DENSITY_LEVEL) {
                return -3;
            }
        } else {
            if (printDensityLevel < MIN_PRINT_DENSITY_LEVEL) {
                return -3;
            }
        }

        return DataSend.printerDensitySetterInstructionSend(printDensityLevel, outputStream, inputStream, callback, true);
    }

    /**
     * Set print speed
     *
     * @param printSpeedLevel Print speed level
     * @param outputStream    OutputStream
     * @param inputStream     InputStream
     * @param callback        Callback
     * @return Non negative number (including zero) represents successful setting, negative number represents failed setting, and the specific reasons are shown in the return value table
     */
    @Override
    public int setPrinterSpeed(int printSpeedLevel, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The accepted range is 1 to 3 inclusive.
        if (printSpeedLevel > MAX_PRINT_SPEED_LEVEL || printSpeedLevel < MIN_PRINT_SPEED_LEVEL) {
            return -3;
        }

        return DataSend.printerSpeedSetterInstructionSend(printSpeedLevel, outputStream, inputStream, callback, true);
    }

    /**
     * Set label type
     *
     * @param labelType    Label type
     * @param outputStream OutputStream
     * @param inputStream  InputStream
     * @param callback     Callback
     * @return Non negative number (including zero) represents successful setting, negative number represents failed setting, and the specific reasons are shown in the return value table
     */
    @Override
    public int setLabelType(int labelType, String softWareVersionNumber, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Only types 1 and 5 are accepted, and 2 to 4 return -3. The version data below comes from
        // JCPrinter.sPrinterInfo, not from the softWareVersionNumber argument.
        if (labelType != MIN_LABEL_TYPE && labelType != MAX_LABEL_TYPE) {
            return -3;
        } else if (labelType == MAX_LABEL_TYPE) {
            //D11Model, additional label type judgment
            if (JCPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() >= D11_D61_ADD_LABEL_HARDWARE_VERSION) {
                // Versions are compared as doubles, so "1.10" equals 1.1. With hardware 2.0 or
                // above, any software version from 1.1 up, such as "2.0", sends type 5; anything
                // lower ends at -3 below.
                if (Double.parseDouble(JCPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D61_ADD_LABEL_SOFTWARE_VERSION_START) {
                    if (Double.parseDouble(JCPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D61_ADD_LABEL_SOFTWARE_VERSION) {
                        int status = DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream, callback, true);
                        HeartBeatConstant.getInstance().setBeat(true);
                        return status;
                    }
                } else if (Double.parseDouble(JCPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D11_ADD_LABEL_SOFTWARE_VERSION_START) {
                    if (Double.parseDouble(JCPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D11_ADD_LABEL_SOFTWARE_VERSION) {
                        int status = DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream, callback, true);
                        HeartBeatConstant.getInstance().setBeat(true);
                        return status;
                    }
                }
            }
            // Every exit from the type-5 branch sets the heartbeat flag, including refusals.
            HeartBeatConstant.getInstance().setBeat(true);
            return -3;
        } else if (labelType == MIN_LABEL_TYPE) {
            //Old equipment
            if (JCPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() < D11_D61_ADD_LABEL_HARDWARE_VERSION) {
                HeartBeatConstant.getInstance().setBeat(true);
                return 0;
            } else if (JCPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() >= D11_D61_ADD_LABEL_HARDWARE_VERSION) {
                int status = DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream, callback, true);
                HeartBeatConstant.getInstance().setBeat(true);
                return status;
            }
        }
        return DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream, callback, true);
    }

    /**
     * Set energy saving time
     *
     * @param autoShutDownTimeLevel Power saving time level
     * @param outputStream          OutputStream
     * @param inputStream           InputStream
     * @param callback              Callback
     * @return Non negative number (including zero) represents successful setting, negative number represents failed setting, and the specific reasons are shown in the return value table
     */
    @Override
    public int setPrinterAutoShutDownTime(int autoShutDownTimeLevel, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The accepted range is 1 to 4 inclusive. Both bounds return -3 before anything is sent.
        if (autoShutDownTimeLevel > MAX_AUTO_SHUT_DOWN_TIME_LEVEL) {
            return -3;
        }
        if (autoShutDownTimeLevel < MIN_AUTO_SHUT_DOWN_TIME_LEVEL) {
            return -3;
        }

        return DataSend.printerAutoShutDownTimeSetterInstructionSend(autoShutDownTimeLevel, outputStream, inputStream, callback, true);
    }

    /**
     * Set device reset
     * @param outputStream      OutputStream
     * @param inputStream       InputStream
     * @param callback          Callback
     * @return Non negative number (including zero) represents successful setting, negative number represents failed setting, and the specific reasons are shown in the return value table
     */
    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerResetSetterInstructionSend(outputStream, inputStream, callback, false);
    }

    /**
     * Apply for upgrading equipment firmware
     *
     * @param printerSoftwareVersion Software version to upgrade to
     * @param printerFirmwareVersion Printer hardware version
     * @param printerSoftwareName    Current printer software version
     * @param printerFirmware        Printer firmware
     * @param printerCheckValue      Checksum (non null for hardware 2.0 and above)
     * @param outputStream           OutputStream
     * @param inputStream            InputStream
     * @param callback               Callback
     */
    @Override
    public void setUpdateFirmwareRequest(String printerSoftwareVersion, String printerFirmwareVersion, String printerSoftwareName, byte[] printerFirmware, String printerCheckValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback) {
        // The progress record is reset before the thread starts, so the first progress reply is
        // compared against 0 and not against a previous run's value.
        mLastUpgradeProgress = 0;
        // Before upgrading, remove the upgrade stop instruction received mark
        isCancelUpdate = false;
        // The call returns at once. All results arrive through the callback on the new thread.
        UpgradeThread upgradeThread = new UpgradeThread(printerSoftwareVersion, printerFirmwareVersion, printerSoftwareName, printerFirmware, printerCheckValue, outputStream, inputStream, callback);
        upgradeThread.start();
    }

    /**
     * Equipment upgrade (synchronous)
     */
    protected void setUpdateFirmwareRequestSync(String printerSoftwareVersion, String printerFirmwareVersion, String printerSoftwareName, byte[] printerFirmware, String printerCheckValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback) {
        // An upgrade within a special set needs both the current and the target version in that
        // same set. If only one of them is in a set, or each is in a different set, the request is
        // refused with code 2. Example: "3.28" to "3.29" proceeds, while "3.28" to "3.63" or
        // "3.10" to "3.62" is refused. Versions in neither set take the normal path. The mixed
        // check must stay after the two same-set checks.
        if (SPECIAL_FIRMWARE_32.contains(printerSoftwareName) && SPECIAL_FIRMWARE_32.contains(printerSoftwareVersion)) {
            update(printerSoftwareVersion, printerFirmwareVersion, printerSoftwareName, printerFirmware, printerCheckValue, outputStream, inputStream, callback);
        } else if (SPECIAL_FIRMWARE_36.contains(printerSoftwareName) && SPECIAL_FIRMWARE_36.contains(printerSoftwareVersion)) {
            update(printerSoftwareVersion, printerFirmwareVersion, printerSoftwareName, printerFirmware, printerCheckValue, outputStream, inputStream, callback);
        } else if (SPECIAL_FIRMWARE_32.contains(printerSoftwareName) || SPECIAL_FIRMWARE_36.contains(printerSoftwareName) || SPECIAL_FIRMWARE_32.contains(printerSoftwareVersion) || SPECIAL_FIRMWARE_36.contains(printerSoftwareVersion)) {
            HeartBeatConstant.getInstance().setBeat(true);
            callback.onUpdateAbnormal(2);
        } else {
            update(printerSoftwareVersion, printerFirmwareVersion, printerSoftwareName, printerFirmware, printerCheckValue, outputStream, inputStream, callback);
        }
    }

    /**
     * Equipment upgrade (synchronized)
     *
     * @param printerSoftwareVersion Software version to upgrade to
     * @param printerFirmwareVersion Printer hardware version
     * @param printerSoftwareName    Current printer software version
     * @param printerFirmware        Printer firmware
     * @param printerCheckValue      Checksum (non null for hardware 2.0 and above)
     * @param outputStream           OutputStream
     * @param inputStream            InputStream
     * @param callback               Callback
     */
    protected void update(String printerSoftwareVersion, String printerFirmwareVersion, String printerSoftwareName, byte[] printerFirmware, String printerCheckValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback) {
        // Checks run in this order: missing image, then a null instruction, then a missing check
        // value. Each one ends with code 4 before any bytes are sent.
        if (printerFirmware == null) {
            callback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        byte[] updateDeviceSoftWareDateBytes = DataGenerator.generateUpdateFirmwareInstruction(false, printerSoftwareVersion);
        if (updateDeviceSoftWareDateBytes == null) {
            callback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }

        // The hardware version picks the check scheme. "2.0" and above use the CRC exchange and
        // need a non-empty check value; "1.5", for example, uses the check-character exchange. A
        // non-numeric string makes parseDouble throw NumberFormatException.
        if (Double.parseDouble(printerFirmwareVersion) >= 2.0) {
            if (printerCheckValue == null || printerCheckValue.isEmpty()) {
                callback.onUpdateAbnormal(4);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            setUpdateFirmwareRequestWithCyclicRedundancyCheck(printerCheckValue, outputStream, inputStream, callback, printerFirmware, updateDeviceSoftWareDateBytes);
        } else {
            setUpdateFirmwareRequestWithBlockCheckCharacter(outputStream, inputStream, callback, printerFirmware, updateDeviceSoftWareDateBytes);
        }
    }

    /**
     * Equipment upgrade (BBC verification)
     *
     * @param outputStream                    OutputStream
     * @param inputStream                     InputStream
     * @param callback                        Callback
     * @param printerFirmware                 Firmware
     * @param updateDeviceSoftWareDateBytes   Upgrade instruction to send
     */
    private void setUpdateFirmwareRequestWithBlockCheckCharacter(OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback, byte[] printerFirmware, byte[] updateDeviceSoftWareDateBytes) {
        // A cancel raised before this point stops the upgrade before the instruction is sent, with
        // no callback.
        if (isCancelUpdate) {
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        byte[] updateDeviceSoftWareDateCallBackBytes = DataSend.updateDeviceSoftwareVersionInstructionSend(updateDeviceSoftWareDateBytes, outputStream, inputStream);
        // A reply that contains check frame 0 lets the transfer start. A reply with frame 1 ends
        // with code 5, and anything else ends with code 6.
        if (DataCheck.isContainData(updateDeviceSoftWareDateCallBackBytes, DataGenerator.generateUpdateFirmwareInstructionCheck(0, false))) {
            sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(outputStream, inputStream, callback, printerFirmware, updateDeviceSoftWareDateCallBackBytes);
        } else if (DataCheck.isContainData(updateDeviceSoftWareDateCallBackBytes, DataGenerator.generateUpdateFirmwareInstructionCheck(1, false))) {
            callback.onUpdateAbnormal(5);
            HeartBeatConstant.getInstance().setBeat(true);
        } else {
            callback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * Send upgrade file (BBC verification), device replies 55 55 9A 00 00 00 00 00 AA AA
     *
     * @param outputStream                  OutputStream
     * @param inputStream                   InputStream
     * @param callback                      Callback
     * @param printerFirmware               Firmware
     * @param updateDeviceSoftWareDateBytes The byte array returned from the previously sent upgrade instruction, reused as receive buffer
     */
    private void sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback, byte[] printerFirmware, byte[] updateDeviceSoftWareDateBytes) {
        // The reply buffer from the upgrade instruction is reused for every read, so its length
        // bounds each frame. It must have at least 10 bytes for the frame check.
        byte[] receiverBytes = updateDeviceSoftWareDateBytes;
        int printerFirmwareLength = printerFirmware.length;
        try {
            int time = TIME_OUT;
            DataSend.clearStream(inputStream, receiverBytes);

            boolean haveData = false;
            // TIME_OUT polls run 50 ms apart, so each wait gives the device about 5 seconds (100 ×
            // 50 ms) to start replying. An interrupt only skips one sleep and does not end the
            // wait.
            for (int i = 0; i < time; i++) {
                if (inputStream.available() > 0) {
                    haveData = true;
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (haveData) {
                readFrame(inputStream, receiverBytes, 10);

                // 1 -- success, 2 -- cancelled, 3 -- failed, 4 -- device reported failure
                int type = 0;
                // Each round first honours a cancel and then classifies the last reply. A continue
                // jumps to the loop condition, so another round runs on the new buffer contents
                // after mode 0, or after mode 1 when the reply matches neither end frame. Types 1,
                // 3 and 4 end the loop through the condition; type 2 leaves by break.
                do {
                    if (isCancelUpdate) {
                        type = 2;
                        break;
                    }
                    int compareType = updateFirmwareRequestProcessingWithBBC(receiverBytes, printerFirmwareLength, callback);

                    if (compareType == 0) {
                        // Mode 0 builds the next data segment from the last reply and the image.
                        List<Byte> sendBytes = DataGenerator.generateSendInstructionWithBbc(receiverBytes, 0, printerFirmware, printerFirmwareLength);
                        // The List<Byte> is unboxed into an array so the frame is written in one
                        // call.
                        byte[] sendBytesArr = new byte[sendBytes.size()];
                        for (int i = 0; i < sendBytesArr.length; i++) {
                            sendBytesArr[i] = sendBytes.get(i);
                        }

                        haveData = false;
                        DataSend.clearStream(inputStream, receiverBytes);
                        outputStream.write(sendBytesArr);
                        for (int i = 0; i < time; i++) {
                            if (inputStream.available() > 0) {
                                haveData = true;
                                break;
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (haveData) {
                            readFrame(inputStream, receiverBytes, 10);
                            continue;
                        }

                    } else if (compareType == 1) {
                        // Mode 1 is sent once the device has acknowledged the whole image.
                        List<Byte> sendBytes = DataGenerator.generateSendInstructionWithBbc(receiverBytes, 1, printerFirmware, printerFirmwareLength);
                        byte[] sendBytesArr = new byte[sendBytes.size()];
                        for (int i = 0; i < sendBytesArr.length; i++) {
                            sendBytesArr[i] = sendBytes.get(i);
                        }

                        haveData = false;
                        DataSend.clearStream(inputStream, receiverBytes);
                        outputStream.write(sendBytesArr);
                        for (int i = 0; i < time; i++) {
                            if (inputStream.available() > 0) {
                                haveData = true;
                                break;
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // After the completion send, a success frame gives 1 and a failure frame
                        // gives 4. Any other reply is examined again in the next round.
                        if (haveData) {
                            inputStream.read(receiverBytes);
                            if (DataCheck.isContainData(receiverBytes, Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS)) {
                                type = 1;
                            } else if (DataCheck.isContainData(receiverBytes, Constant.UPDATE_DATA_SEND_COMPLETE_FAIL)) {
                                type = 4;
                            }
                            continue;
                        }
                    }
                    // This is reached when the reply was invalid (-1) or when no byte arrived
                    // within the wait after a send. Both end as a failure.
                    type = 3;
                } while (type != 1 && type != 3 && type != 4);

                // A cancel (2) ends without any callback. A device-reported failure (4) falls to
                // default and is reported as code 6 in this path.
                switch (type) {
                    //Upgrade successfully
                    case 1:
                        callback.onUpgradeSuccess();
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                    case 3:
                        callback.onUpdateAbnormal(6);
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                    case 2:
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                    default:
                        callback.onUpdateAbnormal(6);
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                }
            } else {
                // No reply within the first wait fails with code 6.
                callback.onUpdateAbnormal(6);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        } catch (IOException e) {
            // An I/O error anywhere in the exchange ends with code 6.
            e.printStackTrace();
            callback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * Upgrade equipment firmware (CRC verification)
     *
     * @param printerCheckValue             CRC
     * @param outputStream                  OutputStream
     * @param inputStream                   InputStream
     * @param callback                      Callback
     * @param printerFirmware               Firmware
     * @param updateDeviceSoftWareDateBytes Upgrade instruction to send
     */
    @SuppressWarnings("WeakerAccess")
    public void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String printerCheckValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback, byte[] printerFirmware, byte[] updateDeviceSoftWareDateBytes) {
        // A cancel raised before this point stops the upgrade before the instruction is sent, with
        // no callback.
        if (isCancelUpdate) {
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }

        byte[] updateDeviceSoftWareDateCallBackBytes = DataSend.updateDeviceSoftwareVersionInstructionSend(updateDeviceSoftWareDateBytes, outputStream, inputStream);
        if (DataCheck.isContainData(updateDeviceSoftWareDateCallBackBytes, DataGenerator.generateUpdateFirmwareInstructionCheck(0, false))) {
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(printerCheckValue, outputStream, inputStream, callback, printerFirmware, updateDeviceSoftWareDateCallBackBytes);
        } else if (DataCheck.isContainData(updateDeviceSoftWareDateCallBackBytes, DataGenerator.generateUpdateFirmwareInstructionCheck(1, false))) {
            callback.onUpdateAbnormal(5);
            HeartBeatConstant.getInstance().setBeat(true);
        } else {
            callback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * Send upgrade file (CRC verification)
     *
     * @param printerCheckValue             Check value
     * @param outputStream                  OutputStream
     * @param inputStream                   InputStream
     * @param callback                      Callback
     * @param printerFirmware               Firmware
     * @param updateDeviceSoftWareDateBytes The byte array returned from the upgrade instruction, reused as receive buffer
     */
    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String printerCheckValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback, byte[] printerFirmware, byte[] updateDeviceSoftWareDateBytes) {
        // The reply buffer is reused for every read here too, and it needs at least 13 bytes for
        // the CRC frame check.
        byte[] receiverBytes = updateDeviceSoftWareDateBytes;
        int printerFirmwareLength = printerFirmware.length;
        // The check value computed from the image is compared with the supplied value, ignoring
        // case, before any firmware data is sent. A mismatch ends with code 4.
        String hexPrinterFirmwareCheckValue = DataGenerator.generateCyclicRedundancyCheckValue(printerFirmware);

        if (!printerCheckValue.equalsIgnoreCase(hexPrinterFirmwareCheckValue)) {
            callback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }

        try {
            int time = TIME_OUT;
            DataSend.clearStream(inputStream, receiverBytes);

            boolean haveData = false;
            for (int i = 0; i < time; i++) {
                if (inputStream.available() > 0) {
                    haveData = true;
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (haveData) {
                inputStream.read(receiverBytes);
                LogFileUtils.e(TAG, "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u63a5\u6536\u6570\u636e:" + ByteUtil.toHexLog(receiverBytes));
                // The device must first ask for the check value. Any other first reply ends with
                // code 6 below.
                if (DataCheck.isContainData(receiverBytes, DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC))) {
                    DataSend.clearStream(inputStream, receiverBytes);
                    // The check value is sent here. The device's answer to it is the first status
                    // frame handled by the loop.
                    byte[] sendData = DataGenerator.generateCyclicRedundancyCheckSendInstruction(printerCheckValue);
                    outputStream.write(sendData);
                    LogFileUtils.e(TAG, "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u53d1\u9001\u6570\u636e:" + ByteUtil.toHexLog(sendData));
                    DataSend.clearStream(inputStream, receiverBytes);

                    haveData = false;
                    for (int i = 0; i < time; i++) {
                        if (inputStream.available() > 0) {
                            haveData = true;
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (haveData) {
                        readFrame(inputStream, receiverBytes, 13);
                        LogFileUtils.e(TAG, "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u63a5\u6536\u6570\u636e:" + ByteUtil.toHexLog(receiverBytes));
                        // 1 -- success, 2 -- cancelled, 3 -- failed, 4 -- device reported failure
                        int type = 0;
                        do {
                            if (isCancelUpdate) {
                                type = 2;
                                break;
                            }
                            int compareType = updateFirmwareRequestProcessingWithCRC(receiverBytes, printerFirmwareLength, callback);
                            //Send the next data segment according to the status information
                            if (compareType == 0) {
                                List<Byte> sendBytes = DataGenerator.generateSendInstructionWithCrc(receiverBytes, 0, printerFirmware, printerFirmwareLength);
                                byte[] sendBytesArr = new byte[sendBytes.size()];
                                for (int i = 0; i < sendBytesArr.length; i++) {
                                    sendBytesArr[i] = sendBytes.get(i);
                                }
                                haveData = false;
                                DataSend.clearStream(inputStream, receiverBytes);
                                outputStream.write(sendBytesArr);
                                LogFileUtils.e(TAG, "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u53d1\u9001\u6570\u636e:" + ByteUtil.toHexLog(sendBytesArr));
                                for (int i = 0; i < time; i++) {
                                    if (inputStream.available() > 0) {
                                        haveData = true;
                                        break;
                                    }
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (haveData) {
                                    readFrame(inputStream, receiverBytes, 13);
                                    LogFileUtils.e(TAG, "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u63a5\u6536\u6570\u636e:" + ByteUtil.toHexLog(receiverBytes));
                                    continue;
                                }
                            } else if (compareType == 1) {
                                List<Byte> sendBytes = DataGenerator.generateSendInstructionWithCrc(receiverBytes, 1, printerFirmware, printerFirmwareLength);
                                byte[] sendBytesArr = new byte[sendBytes.size()];
                                for (int i = 0; i < sendBytesArr.length; i++) {
                                    sendBytesArr[i] = sendBytes.get(i);
                                }
                                haveData = false;
                                DataSend.clearStream(inputStream, receiverBytes);
                                outputStream.write(sendBytesArr);
                                LogFileUtils.e(TAG, "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u53d1\u9001\u5347\u7ea7\u5b8c\u6210\u6570\u636e:" + ByteUtil.toHexLog(sendBytesArr));
                                for (int i = 0; i < time; i++) {
                                    if (inputStream.available() > 0) {
                                        haveData = true;
                                        break;
                                    }
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (haveData) {
                                    inputStream.read(receiverBytes);
                                    LogFileUtils.e(TAG, "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u63a5\u6536\u6570\u636e:" + ByteUtil.toHexLog(receiverBytes));
                                    // The confirmation frame is written before the loop ends, so
                                    // it always precedes onUpgradeSuccess.
                                    if (DataCheck.isContainData(receiverBytes, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                        DataSend.clearStream(inputStream, receiverBytes);
                                        byte[] confirmData = DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC);
                                        outputStream.write(confirmData);
                                        type = 1;
                                    } else if (DataCheck.isContainData(receiverBytes, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                        type = 4;
                                    }
                                    continue;
                                }
                            }
                            type = 3;
                        } while (type != 1 && type != 3 && type != 4);
                        switch (type) {
                            //Upgrade successfully
                            case 1:
                                callback.onUpgradeSuccess();
                                HeartBeatConstant.getInstance().setBeat(true);
                                break;
                            case 3:
                                callback.onUpdateAbnormal(6);
                                HeartBeatConstant.getInstance().setBeat(true);
                                break;
                            case 2:
                                HeartBeatConstant.getInstance().setBeat(true);
                                break;
                            // In this path a device-reported failure (4) is passed on as code 4,
                            // while the check-character path reports it as 6.
                            default:
                                callback.onUpdateAbnormal(4);
                                HeartBeatConstant.getInstance().setBeat(true);
                                break;
                        }
                    } else {
                        callback.onUpdateAbnormal(6);
                        HeartBeatConstant.getInstance().setBeat(true);
                    }
                } else {
                    callback.onUpdateAbnormal(6);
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
        }
    }


    /**
     * Reads into the buffer until at least frameLength bytes arrived, waiting up to TIME_OUT polls
     */
    private static void readFrame(InputStream inputStream, byte[] buffer, int frameLength) throws IOException {
        int total = inputStream.read(buffer);
        for (int i = 0; i < TIME_OUT && total >= 0 && total < frameLength; i++) {
            if (inputStream.available() > 0) {
                int count = inputStream.read(buffer, total, buffer.length - total);
                if (count < 0) {
                    break;
                }
                total += count;
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Process upgrade command responses (BBC verification) for process segments
     *
     * @param receiverBytes       Receive data byte array
     * @param printerFirmwareSize Firmware size
     * @param callback            Callback
     * @return Comparison type (0 -- continue sending data segments, 1 -- completed, -1 -- invalid reply)
     */
    private int updateFirmwareRequestProcessingWithBBC(byte[] receiverBytes, int printerFirmwareSize, UpDateDeviceSoftWareCallback callback) {
        int type = -1;
        //Xor check over the command byte and status information
        int bbc = receiverBytes[2] ^ receiverBytes[3] ^ receiverBytes[4] ^ receiverBytes[5] ^ receiverBytes[6];

        //Reply frame: 55 55 9A .. .. .. .. BBC AA AA
        if (receiverBytes[0] == 85 && receiverBytes[1] == 85
                && receiverBytes[2] == -102 && receiverBytes[8] == -86
                && receiverBytes[9] == -86 && receiverBytes[7] == bbc) {
            // Bytes 3 and 4 form a big-endian count of 200-byte blocks the device has accepted.
            // Example: 0x01 0x2C is 300 blocks, so successLength is 60000. With a 120000-byte
            // image that gives type 0 and 50 percent.
            int successLength = (ByteUtil.byte2int(receiverBytes[3]) * 256 + ByteUtil.byte2int(receiverBytes[4])) * 200;
            // Once the acknowledged length reaches or passes the image size, the next send uses
            // completion mode 1. An empty firmware array has length 0, so any valid reply counts
            // as complete at once.
            type = successLength < printerFirmwareSize ? 0 : 1;
            double progress = (double) successLength / (double) printerFirmwareSize;
            DecimalFormat fnum = new DecimalFormat("#.00");
            fnum.format(progress);
            // The cast truncates. Example: 59800 of 120000 bytes is 0.4983, which is reported as
            // 49.
            int lastProgress = (int) (progress * 100);
            // Only changes are reported. The field starts at 0 for each request, so a first reply
            // at 0 percent raises no progress callback.
            if (mLastUpgradeProgress != lastProgress) {
                mLastUpgradeProgress = lastProgress;
                callback.onUpgradeProgress(String.valueOf(lastProgress));
            }
        }
        return type;
    }

    /**
     * Process upgrade command responses (CRC verification) for process segments
     *
     * @param receiverBytes       Receive data byte array
     * @param printerFirmwareSize Firmware effective file size
     * @param callback            Callback
     * @return Comparison type (0 -- continue sending, 1 -- completed, -1 -- invalid reply)
     */
    private int updateFirmwareRequestProcessingWithCRC(byte[] receiverBytes, int printerFirmwareSize, UpDateDeviceSoftWareCallback callback) {
        int type = -1;
        /*Command byte and status information*/
        byte[] statusInformation = new byte[]{receiverBytes[2], receiverBytes[3], receiverBytes[4], receiverBytes[5], receiverBytes[6]};
        //Generate status information check
        byte[] statusInformationCheckBytes = DataGenerator.generateCyclicRedundancyCheckInstruction(statusInformation);
        //Reply frame: 55 55 9A .. .. .. .. CRC(4) AA AA
        if (receiverBytes[0] == 85 && receiverBytes[1] == 85
                && receiverBytes[2] == -102 && receiverBytes[11] == -86
                && receiverBytes[12] == -86 && receiverBytes[7] == statusInformationCheckBytes[0] && receiverBytes[8] == statusInformationCheckBytes[1]
                && receiverBytes[9] == statusInformationCheckBytes[2] && receiverBytes[10] == statusInformationCheckBytes[3]) {
            // The block arithmetic matches the check-character path. Example: 0x00 0x0A is 10
            // blocks, so successLength is 2000 bytes.
            int successLength = (ByteUtil.byte2int(receiverBytes[3]) * 256 + ByteUtil.byte2int(receiverBytes[4])) * 200;
            type = successLength < printerFirmwareSize ? 0 : 1;
            double progress = (double) successLength / (double) printerFirmwareSize;
            DecimalFormat fnum = new DecimalFormat("#.00");
            fnum.format(progress);
            int lastProgress = (int) (progress * 100);
            if (mLastUpgradeProgress != lastProgress) {
                mLastUpgradeProgress = lastProgress;
                callback.onUpgradeProgress(String.valueOf(lastProgress));
            }
        }
        return type;
    }


    /**
     * Cancel upgrade of equipment firmware
     */
    @Override
    public void cancelUpdateFirmwareRequest() {
        // The flag is static, so this cancels whichever instance is upgrading. It is read only
        // before the instruction and between rounds, so a wait already running can last about 5
        // seconds more. A cancel issued before setUpdateFirmwareRequest is cleared by that
        // call.
        isCancelUpdate = true;
    }

    /**
     * Main control panel upgrade, not supported by this printer
     *
     * @param printerSoftwareVersion Software version to upgrade to
     * @param printerFirmwareVersion Printer hardware version
     * @param printerSoftwareName    Current printer software version
     * @param printerFirmware        Printer firmware
     * @param printerCheckValue      Checksum
     * @param outputStream           OutputStream
     * @param inputStream            InputStream
     * @param callback               Callback
     */
    @Override
    public void setMainControlPanelUpgrade(String printerSoftwareVersion, String printerFirmwareVersion, String printerSoftwareName, byte[] printerFirmware, String printerCheckValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback) {

        // This always reports code 2, and unlike the other upgrade exits it does not call setBeat.
        callback.onUpdateAbnormal(2);
    }

    /**
     * Stop upgrading the main control panel
     */
    @Override
    public void cancelMainControlPanelUpgrade() {
    }

    /**
     * Setting the printer language
     *
     * @param language     Printer language
     * @param outputStream OutputStream
     * @param inputStream  InputStream
     * @param callback     Callback
     * @return Non negative number (including zero) represents successful setting, negative number represents failed setting, and the specific reasons are shown in the return value table
     */
    @Override
    public int setPrinterLanguage(int language, OutputStream outputStream, InputStream inputStream, Callback callback) {

        // This always returns -3, with no I/O.
        return -3;
    }


    /**
     * Set printing mode
     *
     * @param printMode    Label printing mode, only mode 1 is accepted
     * @param outputStream OutputStream
     * @param inputStream  InputStream
     * @param callback     Callback
     * @return Non negative number (including zero) represents successful setting, negative number represents failed setting, and the specific reasons are shown in the return value table
     */
    @Override
    public int setPrintMode(int printMode, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Mode 1 returns 0 without talking to the printer, and every other mode returns -3.
        if (printMode == 1) {
            return 0;
        } else {
            return -3;
        }
    }


    /**
     * Set image positioning calibration mode
     *
     * @param calibrationMode Image positioning calibration mode
     * @param outputStream    OutputStream
     * @param inputStream     InputStream
     * @param callback        Callback
     * @return Non negative number (including zero) represents successful setting, negative number represents failed setting, and the specific reasons are shown in the return value table
     */
    @Override
    public int setPositioningCalibration(int calibrationMode, OutputStream outputStream, InputStream inputStream, Callback callback) {

        // This always returns -3, with no I/O.
        return -3;
    }


    /**
     * Set label material
     *
     * @param labelMaterial Label material
     * @param outputStream  OutputStream
     * @param inputStream   InputStream
     * @param callback      Callback
     * @return Non negative number (including zero) represents successful setting, negative number represents failed setting, and the specific reasons are shown in the return value table
     */
    @Override
    public int setLabelMaterial(int labelMaterial, OutputStream outputStream, InputStream inputStream, Callback callback) {

        // This always returns -3, with no I/O.
        return -3;
    }

    /**
     * Set up Bluetooth network configuration
     *
     * @param wifiName     wiFi name
     * @param wifiPass     wiFi password
     * @param outputStream OutputStream
     * @param inputStream  InputStream
     * @param callback     Callback
     * @return Non negative number (including zero) represents successful setting, negative number represents failed setting, and the specific reasons are shown in the return value table
     */
    @Override
    public int setBluetoothDistributionNetwork(String wifiName, String wifiPass, OutputStream outputStream, InputStream inputStream, Callback callback) {

        // This always returns -3, with no I/O.
        return -3;
    }


    /**
     * Setting the volume
     *
     * @param volume       Volume level
     * @param outputStream OutputStream
     * @param inputStream  InputStream
     * @param callback     Callback
     * @return Non negative number (including zero) represents successful setting, negative number represents failed setting, and the specific reasons are shown in the return value table
     */
    @Override
    public int setVolumeLevel(int volume, OutputStream outputStream, InputStream inputStream, Callback callback) {

        // This always returns -3, with no I/O.
        return -3;
    }


    /**
     * As an inner class it runs the enclosing instance's upgrade and writes that instance's
     * mLastUpgradeProgress.
     */
    class UpgradeThread extends Thread {
        private final String mUpdateDeviceSoftWareVersion;
        private final String mHardWareVersion;
        private final String mSoftWareVersion;
        private final byte[] firmware;
        private final String mCheckValue;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private final UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;

        UpgradeThread(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
            mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
            mHardWareVersion = hardWareVersion;
            mSoftWareVersion = softWareVersion;
            this.firmware = firmware;
            mCheckValue = checkValue;
            mOutputStream = outputStream;
            mInputStream = inputStream;
            mUpDateDeviceSoftWareCallback = upDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            // With no Runnable given, Thread.run does nothing here.
            super.run();

            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mHardWareVersion, mSoftWareVersion, firmware, mCheckValue, mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }

}
