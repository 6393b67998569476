/*
 * Applies settings to a printer over a pair of byte streams and runs firmware upgrades on a
 * background thread. Each setting method clamps a level into a fixed range and passes it to
 * DataSend, which writes the command and returns whether it succeeded. setUpdateFirmwareRequest
 * starts an UpgradeThread. That thread parses the firmware file, asks the printer to accept an
 * upgrade, picks a CRC or an XOR check path by hardware version, and streams blocks as the printer
 * requests them. Both paths share the progress field and the static cancel flag, and they report
 * results only through the callback.
 */
package com.melbebex.www.jcprintersdk.printer.d61;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.FirmwareFileParsingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

/**
 * The last reported percent is stored on the instance, but the cancel flag is static, so a cancel
 * call on any instance stops an upgrade running on any other. Starting an upgrade resets both
 * before the thread is created.
 */
public class D61PrinterInfoSetter implements PrinterInfoSetter {
    /**
     * 打印机打印速度的最小级别
     */
    private static final int MIN_PRINT_SPEED_LEVEL = 1;

    /**
     * 打印机打印速度的最大级别
     */
    private static final int MAX_PRINT_SPEED_LEVEL = 3;

    /**
     * 打印机打印浓度的最小级别
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;

    /**
     * 打印机打印浓度的最大级别
     */
    private static final int MAX_PRINT_DENSITY_LEVEL = 3;

    /**
     * 允许设置透明纸最低的固件版本
     */
    private static final double ALLOW_SET_TRANSPARENT_PAPER_SOFTWARE_VERSION = 1.1;

    /**
     * 标签纸张的最小形式
     */
    private static final int MIN_LABEL_TYPE = 1;

    /**
     * 标签纸张的最大形式
     */
    private static final int MAX_LABEL_TYPE = 5;

    /**
     * 上一次升级进度
     */
    private int mLastUpgradeProgress;

    /**
     * 打印机自动关机时间间隔的最小级别
     */
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;

    /**
     * 打印机自动关机时间间隔的最大级别
     */
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;

    /**
     * 超时时间为5s
     */
    private static final int TIME_OUT = 100;

    /**
     * 取消升级
     */
    private static boolean isCancelUpdate;

    /**
     * Out-of-range levels are moved to the nearest bound rather than rejected, so 7 is sent as 3
     * and 0 or a negative value is sent as 1.
     */
    @Override
    public boolean setPrinterDensity(int printerDensityLevel, OutputStream os, InputStream is, Callback callback) {
        if(printerDensityLevel>MAX_PRINT_DENSITY_LEVEL){
            printerDensityLevel = MAX_PRINT_DENSITY_LEVEL;
        }
        if(printerDensityLevel<MIN_PRINT_DENSITY_LEVEL){
            printerDensityLevel = MIN_PRINT_DENSITY_LEVEL;
        }
        // The trailing true is passed unchanged to DataSend, and the boolean DataSend returns is
        // this method's result.
        return DataSend.printerDensitySetterInstructionSend(printerDensityLevel, os, is, callback, true);
    }

    /**
     * The speed is clamped to 1 through 3 in the same way as the density before DataSend writes
     * it.
     */
    @Override
    public boolean setPrinterSpeed(int printerSpeedLevel, OutputStream os, InputStream is, Callback callback) {
        if(printerSpeedLevel>MAX_PRINT_SPEED_LEVEL){
            printerSpeedLevel = MAX_PRINT_SPEED_LEVEL;
        }
        if(printerSpeedLevel<MIN_PRINT_SPEED_LEVEL){
            printerSpeedLevel = MIN_PRINT_SPEED_LEVEL;
        }
        return DataSend.printerSpeedSetterInstructionSend(printerSpeedLevel, os, is, callback, true);
    }

    /**
     * Nothing is written, and false is returned for any language value.
     */
    @Override
    public boolean setPrinterLanguage(int language, OutputStream os, InputStream is, Callback callback) {
        return false;
    }

    /**
     * Returns 0 when DataSend reports success, -1 when DataSend reports failure, and -2 when the
     * type is refused before anything is written.
     */
    @Override
    public int setLabelType(int labelType, String softWareVersion, OutputStream os, InputStream is, Callback callback) {
        /**判断该标签纸张的类型是否为正确的类型**/
        if (labelType != 1 && labelType != 5) {
            // Only types 1 and 5 pass, even though the class bounds span 1 to 5; for example, 3
            // returns -2 with no I/O.
            return -2;
        }
        /**判断该版本是否允许设置透明纸**/
        if (labelType == 5 && Double.parseDouble(softWareVersion) < ALLOW_SET_TRANSPARENT_PAPER_SOFTWARE_VERSION) {
            // The version string is parsed only when the type is 5, because && stops early. A
            // version such as "1.0" is below 1.1 and yields -2. A string that cannot be parsed as
            // a double throws NumberFormatException out of this method.
            return -2;
        }
        return DataSend.printerLabelSetterInstructionSend(labelType, os, is, callback, true) ? 0 : -1;
    }

    /**
     * Like the language setter, this returns false without writing to the stream.
     */
    @Override
    public boolean setPrintMode(int mode, OutputStream os, InputStream is, Callback callback) {
        return false;
    }

    @Override
    public boolean setPrinterAutoShutDownTime(int level, OutputStream os, InputStream is, Callback callback) {
        // The shutdown level is clamped to 1 through 4, so 9 is sent as 4 and 0 as 1.
        if(level>MAX_AUTO_SHUT_DOWN_TIME_LEVEL){
            level = MAX_AUTO_SHUT_DOWN_TIME_LEVEL;
        }
        if(level<MIN_AUTO_SHUT_DOWN_TIME_LEVEL){
            level = MIN_AUTO_SHUT_DOWN_TIME_LEVEL;
        }
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(level, os, is, callback, true);
    }

    /**
     * There is no argument to check, so the result is whatever DataSend returns for the reset
     * command.
     */
    @Override
    public boolean setPrinterReset(OutputStream os, InputStream is, Callback callback) {
        return DataSend.printerResetSetterInstructionSend(os, is, callback, true);
    }

    /**
     * Returns at once; every result arrives later on the callback from the new thread, so the
     * upgrade is not finished when this method returns.
     */
    @Override
    public void setUpdateFirmwareRequest(String updateDeviceSoftWareVersion, String hardWareVersion, String path, String checkValue, OutputStream os, InputStream is, UpDateDeviceSoftWareCallback UpDateDeviceSoftWareCallback) {
        // Resetting to 0 means the first progress frame with a non-zero percent is reported, even
        // if an earlier upgrade ended at that same percent.
        mLastUpgradeProgress = 0;
        /**初始化取消升级为false**/
        isCancelUpdate = false;
        // The thread keeps references to the streams and callback and passes them to
        // setUpdateFirmwareRequestSync when it runs.
        UpgradeThread upgradeThread = new UpgradeThread(updateDeviceSoftWareVersion, hardWareVersion, path, checkValue, os, is, UpDateDeviceSoftWareCallback);
        upgradeThread.start();
    }

    /**
     * 同步执行升级请求
     * 参数1 升级软件版本号数据
     * 参数2 硬件版本号
     * 参数3 固件文件路径
     * 参数4 校验值
     * 参数5 输出流
     * 参数6 输入流
     * 参数7 更新固件数据回调
     **/
    private void setUpdateFirmwareRequestSync(String updateDeviceSoftWareVersion, String hardWareVersion, String path, String checkValue, OutputStream os, InputStream is, UpDateDeviceSoftWareCallback UpDateDeviceSoftWareCallback) {
        byte[] updateFirmwareData;
        // The checks here fail without contacting the printer. A null parse result gives code 1
        // and a null upgrade request gives code 2, both before any byte is written.
        updateFirmwareData = FirmwareFileParsingUtil.FileParsing(path);
        if (updateFirmwareData == null) {
            UpDateDeviceSoftWareCallback.onUpdateAbnormal(1);
            return;
        }
        byte[] updateFirmwareInstruction;
        /**生成更新数据的请求**/
        updateFirmwareInstruction = DataGenerator.generateUpdateFirmwareInstruction(updateDeviceSoftWareVersion);
        if (updateFirmwareInstruction == null) {
            UpDateDeviceSoftWareCallback.onUpdateAbnormal(2);
            return;
        }
        /**硬件版本以VERSION_2开头的设备使用CRC校验**/
        if (hardWareVersion.startsWith(Constant.VERSION_2)) {
            // On the CRC path, a null or empty check value stops with code 5 before the upgrade
            // request is sent, because the CRC path compares the firmware against this value
            // later.
            if (checkValue == null || checkValue.isEmpty()) {
                UpDateDeviceSoftWareCallback.onUpdateAbnormal(5);
                return;
            }
            // The CRC path needs the caller's check value; the other path takes none and relies on
            // an XOR byte in each frame.
            setUpdateFirmwareRequestWithCyclicRedundancyCheck(checkValue, os, is, UpDateDeviceSoftWareCallback, updateFirmwareData, updateFirmwareInstruction);
        } else {
            // Every hardware version that does not start with Constant.VERSION_2 takes this path;
            // a null hardware version throws NullPointerException at startsWith above instead.
            setUpdateFirmwareRequestWithBlockCheckCharacter(os, is, UpDateDeviceSoftWareCallback, updateFirmwareData, updateFirmwareInstruction);
        }
    }

    /**
     * 使用BBC方式进行校验
     * 参数1 输出流
     * 参数2 输入流
     * 参数3 更新固件数据回调
     * 参数4 更新固件数据缓存
     * 参数5 更新固件请求
     **/
    private void setUpdateFirmwareRequestWithBlockCheckCharacter(OutputStream os, InputStream is, UpDateDeviceSoftWareCallback UpDateDeviceSoftWareCallback, byte[] updateFirmwareData, byte[] updateFirmwareInstruction) {
        /**判断是否取消升级**/
        if (isCancelUpdate) {
            // A cancel that arrives before the upgrade request is written is reported as code 8,
            // unlike code 7, which is used once blocks are flowing.
            UpDateDeviceSoftWareCallback.onUpdateAbnormal(8);
            return;
        }
        /** 在获取更新固件的返回值之后根据返回值判断下一步操作**/
        byte[] receiveData = DataSend.updateDeviceSoftwareVersionInstructionSend(updateFirmwareInstruction, os, is);
        /**判断固件操作是否允许**/
        if (DataCheck.isContainData(receiveData, DataGenerator.generateUpdateFirmwareInstructionCheck(0))) {
            // The reply is matched first against the pattern built with argument 0. Only on that
            // match does block transfer begin, and the reply buffer is reused for later reads.
            sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(os, is, UpDateDeviceSoftWareCallback, updateFirmwareData, receiveData);
        } else if (DataCheck.isContainData(receiveData, DataGenerator.generateUpdateFirmwareInstructionCheck(1))) {
            // A reply matching the pattern built with argument 1 gives code 3; any other reply
            // gives code 4.
            UpDateDeviceSoftWareCallback.onUpdateAbnormal(3);
        } else {
            UpDateDeviceSoftWareCallback.onUpdateAbnormal(4);
        }
    }

    /**
     * 发送数据块，循环读取操作标志位的值，直到操作成功或失败
     * 参数1 输出流
     * 参数2 输入流
     * 参数3 更新固件数据回调
     * 参数4 更新固件数据缓存
     * 参数5 更新固件请求的返回数据
     **/
    private void sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(OutputStream os, InputStream is, UpDateDeviceSoftWareCallback UpDateDeviceSoftWareCallback, byte[] updateFirmwareData, byte[] receiveData) {
        /**初始化文件的总长度**/
        int totalLength = updateFirmwareData.length;
        // This flag is set when the printer starts sending after the accepted request; if it stays
        // false, the method reports code 4 and never writes a block.
        boolean ishaveData = false;
        /**1:发送完成 2:取消升级 3:发送失败或无效指令 4:升级失败**/
        int updateDateResult = 0;
        // The loop's result is kept in updateDateResult and turned into a single outcome callback
        // after the loop, apart from the progress reports made while parsing.
        try {
            /**在发送请求之前先清空缓存**/
            receiveData = DataSend.clearCatch(is, receiveData);
            /**等待返回收到的数据**/
            for (int num = 0; num < TIME_OUT; num++) {
                /**判断在超时时间内是否返回数据**/
                if (is.available() > 0) {
                    // Polling available() up to 100 times with 50 ms sleeps gives a wait of about
                    // 5 seconds. An interrupt only prints its trace, and polling continues.
                    ishaveData = true;
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (ishaveData) {
                // This first frame from the printer is the block request that the loop parses
                // first.
                is.read(receiveData);
                // Each pass parses the latest frame: 0 means more data is wanted, 1 means the
                // final block is due, and -1 means the frame is malformed. The loop exits only
                // through a break, and each break sets updateDateResult.
                while (true) {
                    /**根据接收到的数据判断是否已经操作成功或取消升级**/
                    if (isCancelUpdate) {
                        updateDateResult = 2;
                        break;
                    } else {
                        /**判断接收到的数据为发送更新数据块的请求（为0）**/
                        int dataProcessingWithCrcResult = updateFirmwareRequestProcessingWithBBC(receiveData, totalLength, UpDateDeviceSoftWareCallback);
                        // Cancel is checked at the top of each pass, so it takes effect only
                        // between frames, never during a 5 second wait.
                        if (dataProcessingWithCrcResult == 0) {
                            /**根据完整数据生成发送数据**/
                            List<Byte> requestDate = DataGenerator.generateSendInstructionWithBBC(receiveData, 0, updateFirmwareData, totalLength);
                            // The generated List<Byte> is unboxed into an array because
                            // OutputStream.write takes a byte[].
                            byte[] arr = new byte[requestDate.size()];
                            for (int i = 0; i < arr.length; i++) {
                                arr[i] = requestDate.get(i);
                            }
                            /**在发送请求之前先清空缓存**/
                            receiveData = DataSend.clearCatch(is, receiveData);
                            /**发送数据的请求**/
                            os.write(arr);
                            /**循环判断在时间内是否返回数据**/
                            boolean isAgainUpdata = false;
                            // This is the same 5 second poll as before; a silent printer ends the
                            // loop with result 3, which is reported as code 4.
                            for (int num = 0; num < TIME_OUT; num++) {
                                if (is.available() > 0) {
                                    isAgainUpdata = true;
                                    break;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The answer is read into receiveData and parsed on the next pass as
                            // the next block request.
                            if (isAgainUpdata) {
                                /** 在获取更新固件的返回值之后根据返回值判断下一步操作**/
                                is.read(receiveData);
                            } else {
                                updateDateResult = 3;
                                break;
                            }
                        } else if (dataProcessingWithCrcResult == 1) {
                            /**根据完整数据生成发送数据**/
                            List<Byte> requestDate = DataGenerator.generateSendInstructionWithBBC(receiveData, 1, updateFirmwareData, totalLength);
                            // The final block is generated with argument 1 instead of 0, and its
                            // reply is matched against completion markers rather than only parsed
                            // as a request.
                            byte[] arr = new byte[requestDate.size()];
                            for (int i = 0; i < arr.length; i++) {
                                arr[i] = requestDate.get(i);
                            }
                            receiveData = DataSend.clearCatch(is, receiveData);
                            /**发送数据的请求**/
                            os.write(arr);
                            /**循环判断在时间内是否返回数据**/
                            boolean isAgainUpdata = false;
                            for (int num = 0; num < TIME_OUT; num++) {
                                if (is.available() > 0) {
                                    isAgainUpdata = true;
                                    break;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (isAgainUpdata) {
                                is.read(receiveData);
                                // A success or failure marker ends the loop. A reply matching
                                // neither keeps the loop running and is parsed as a block request
                                // on the next pass, where a malformed frame becomes result 3.
                                if (DataCheck.isContainData(receiveData, Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS)) {
                                    updateDateResult = 1;
                                    break;
                                } else if (DataCheck.isContainData(receiveData, Constant.UPDATE_DATA_SEND_COMPLETE_FAIL)) {
                                    updateDateResult = 4;
                                    break;
                                }
                            } else {
                                updateDateResult = 3;
                                break;
                            }
                        } else {
                            // A frame that fails the fixed-byte or XOR checks ends the transfer at
                            // once; it is not retried.
                            updateDateResult = 3;
                            break;
                        }
                    }
                }
                // Results map to callbacks as follows: 1 to onUpgradeSuccess, 2 to code 7, 3 to
                // code 4 and 4 to code 5.
                if (updateDateResult == 1) {
                    /**发送完成回调升级成功**/
                    UpDateDeviceSoftWareCallback.onUpgradeSuccess();
                } else if (updateDateResult == 2) {
                    /**发送取消回调取消成功**/
                    UpDateDeviceSoftWareCallback.onUpdateAbnormal(7);
                } else if (updateDateResult == 3) {
                    /**回调发送失败或无效指令**/
                    UpDateDeviceSoftWareCallback.onUpdateAbnormal(4);
                } else if (updateDateResult == 4) {
                    /**回调升级失败**/
                    UpDateDeviceSoftWareCallback.onUpdateAbnormal(5);
                }
            } else {
                // This branch runs when nothing arrives within about 5 seconds after the accepted
                // request.
                UpDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            }
        } catch (IOException e) {
            // An IOException is printed and reported as code 4, the same as a failed send.
            e.printStackTrace();
            UpDateDeviceSoftWareCallback.onUpdateAbnormal(4);
        }
    }

    /**
     * 整个数据块操作返回的数据是否符合条件
     * 参数1 接受数据
     * 参数2 升级软件总长度
     * 参数3 更新固件数据回调
     **/
    private int updateFirmwareRequestProcessingWithBBC(byte[] receiveData, int totalLength, UpDateDeviceSoftWareCallback UpDateDeviceSoftWareCallback) {
        // A frame is read by index as ten bytes: fixed bytes at 0 to 2, payload at 3 to 6, a check
        // byte at 7 and fixed bytes at 8 and 9. Any mismatch returns -1 before progress is
        // touched.
        if (receiveData[0] != (byte) 0x55 || receiveData[1] != (byte) 0x55 || receiveData[2] != (byte) 0x9A || receiveData[8] != (byte) 0xAA || receiveData[9] != (byte) 0xAA) {
            return -1;
        }
        // The check byte must equal the XOR of bytes 2 through 6; for example, bytes 9A 00 05 00
        // 00 need byte 7 to be 9F.
        if (receiveData[7] != (byte) (receiveData[2] ^ receiveData[3] ^ receiveData[4] ^ receiveData[5] ^ receiveData[6])) {
            return -1;
        }
        /**查看已发送的数据进度百分比**/
        int currentTotalLength = (ByteUtil.byte2int(receiveData[3]) * 256 + ByteUtil.byte2int(receiveData[4])) * 200;
        // Bytes 3 and 4 form a big-endian counter that is multiplied by 200. With 0x01 0x02 and a
        // 100000 byte file, that gives 258*200 = 51600, a progress of 0.516 and a percent of 51.
        double progress = (currentTotalLength * 1.00) / (totalLength * 1.00);
        DecimalFormat df = new DecimalFormat("#.00");
        df.format(progress);
        // The cast truncates rather than rounds, so a progress of 0.516 becomes 51 and not 52.
        int percent = (int) (progress * 100);

        // Only a change in percent is reported, so repeated frames at the same percent produce a
        // single progress callback.
        if (mLastUpgradeProgress != percent) {
            mLastUpgradeProgress = percent;
            UpDateDeviceSoftWareCallback.onUpgradeProgress(String.valueOf(percent));
        }
        // Once the counted bytes reach or pass the file length, 1 is returned and the caller sends
        // the final block.
        if (currentTotalLength < totalLength) {
            return 0;
        }
        return 1;
    }

    /**
     * 使用CRC方式进行校验
     * 参数1 CRC校验值
     * 参数2 输出流
     * 参数3 输入流
     * 参数4 更新固件数据回调
     * 参数5 更新固件数据缓存
     * 参数6 更新固件请求
     **/
    private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String checkValue, OutputStream os, InputStream is, UpDateDeviceSoftWareCallback UpDateDeviceSoftWareCallback, byte[] updateFirmwareData, byte[] updateFirmwareInstruction) {
        byte[] receiveData;
        /**判断是否取消升级**/
        if (isCancelUpdate) {
            // This uses the same pre-request cancel check and code 8 as the XOR path.
            UpDateDeviceSoftWareCallback.onUpdateAbnormal(8);
            return;
        }
        /** 在获取更新固件的返回值之后根据返回值判断下一步操作**/
        /**发送获取更新固件的数据**/
        receiveData = DataSend.updateDeviceSoftwareVersionInstructionSend(updateFirmwareInstruction, os, is);
        /**判断固件操作是否允许**/
        if (DataCheck.isContainData(receiveData, DataGenerator.generateUpdateFirmwareInstructionCheck(0))) {
            // Acceptance and rejection are handled as in the XOR path, with codes 3 and 4 for the
            // replies that are not an accept.
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(checkValue, os, is, UpDateDeviceSoftWareCallback, updateFirmwareData, receiveData);
        } else if (DataCheck.isContainData(receiveData, DataGenerator.generateUpdateFirmwareInstructionCheck(1))) {
            UpDateDeviceSoftWareCallback.onUpdateAbnormal(3);
        } else {
            UpDateDeviceSoftWareCallback.onUpdateAbnormal(4);
        }
    }

    /**
     * 发送数据块，循环读取操作标志位的值，直到操作成功或失败
     * 参数1 CRC校验值
     * 参数2 输出流
     * 参数3 输入流
     * 参数4 更新固件数据回调
     * 参数5 更新固件数据缓存
     * 参数6 更新固件请求的返回数据
     **/
    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String checkValue, OutputStream os, InputStream is, UpDateDeviceSoftWareCallback UpDateDeviceSoftWareCallback, byte[] updateFirmwareData, byte[] receiveData) {
        /**初始化文件的总长度**/
        int totalLength = updateFirmwareData.length;
        // One flag is reused for each wait below. It is reset to false before every poll, so an
        // earlier success is not carried over.
        boolean isAlwaysYes = false;
        /**1:发送完成 2:取消升级 3:发送失败或无效指令 4:升级失败**/
        int updateDateResult = 0;
        /**CRC进行校验判断**/
        if (!checkValue.equalsIgnoreCase(DataGenerator.generateCyclicRedundancyCheckValue(updateFirmwareData))) {
            // The caller's value is compared, ignoring case, with the CRC that DataGenerator
            // computes over the whole firmware. This happens after the printer has accepted the
            // upgrade but before the CRC is sent; a mismatch gives code 9 with no block written.
            UpDateDeviceSoftWareCallback.onUpdateAbnormal(9);
            return;
        }
        try {
            /**发送更新数据的请求注意清空缓存**/
            receiveData = DataSend.clearCatch(is, receiveData);
            /** 在获取更新固件的返回值之后根据返回值判断下一步操作**/
            /**循环等待返回收到的数据**/
            for (int num = 0; num < TIME_OUT; num++) {
                // This polls for about 5 seconds, as in the XOR path.
                if (is.available() > 0) {
                    isAlwaysYes = true;
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (isAlwaysYes) {
                // This first frame must be the printer's CRC request; otherwise code 4 follows and
                // the CRC is never sent.
                is.read(receiveData);
                /**判断是否收到请求CRC校验值的指令**/
                if (DataCheck.isContainData(receiveData, DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC))) {
                    // The check value is sent as its own instruction before any block, and the
                    // reply to it becomes the first frame the loop parses.
                    receiveData = DataSend.clearCatch(is, receiveData);
                    /**发送CRC校验值的请求**/
                    os.write(DataGenerator.generateCyclicRedundancyCheckSendInstruction(checkValue));
                    receiveData = DataSend.clearCatch(is, receiveData);
                    /**循环等待返回收到的数据**/
                    isAlwaysYes = false;
                    for (int num = 0; num < TIME_OUT; num++) {
                        if (is.available() > 0) {
                            isAlwaysYes = true;
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isAlwaysYes) {
                        // From here the loop matches the XOR path, except that frames are parsed
                        // by the CRC parser and blocks are built by
                        // generateSendInstructionWithCRC.
                        is.read(receiveData);
                        /**循环发送数据块，循环读取操作标志位的值，直到操作成功或失败**/
                        while (true) {
                            /**根据接收到的数据判断是否已经操作成功或取消升级**/
                            if (isCancelUpdate) {
                                updateDateResult = 2;
                                break;
                            } else {
                                /**判断接收到的数据为发送更新数据块的请求（为0）**/
                                int dataProcessingWithCrcResult = updateFirmwareRequestProcessingWithCRC(receiveData, totalLength, UpDateDeviceSoftWareCallback);
                                // 0 asks for another block, 1 asks for the final one, and -1 means
                                // a malformed frame, which ends the loop with result 3.
                                if (dataProcessingWithCrcResult == 0) {
                                    /**根据完整数据生成发送数据**/
                                    List<Byte> requestDate = DataGenerator.generateSendInstructionWithCRC(receiveData, 0, updateFirmwareData, totalLength);
                                    byte[] arr = new byte[requestDate.size()];
                                    for (int i = 0; i < arr.length; i++) {
                                        arr[i] = requestDate.get(i);
                                    }
                                    /**发送数据的请求**/
                                    receiveData = DataSend.clearCatch(is, receiveData);
                                    os.write(arr);
                                    /**循环等待返回收到的数据**/
                                    isAlwaysYes = false;
                                    for (int num = 0; num < TIME_OUT; num++) {
                                        if (is.available() > 0) {
                                            isAlwaysYes = true;
                                            break;
                                        }
                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // A reply within about 5 seconds becomes the frame parsed on
                                    // the next pass; silence gives result 3.
                                    if (isAlwaysYes) {
                                        /** 在获取更新固件的返回值之后根据返回值判断下一步操作**/
                                        is.read(receiveData);
                                    } else {
                                        updateDateResult = 3;
                                        break;
                                    }
                                } else if (dataProcessingWithCrcResult == 1) {
                                    /**根据完整数据生成发送数据**/
                                    List<Byte> requestDate = DataGenerator.generateSendInstructionWithCRC(receiveData, 1, updateFirmwareData, totalLength);
                                    // The final block uses argument 1, as in the XOR path.
                                    byte[] arr = new byte[requestDate.size()];
                                    for (int i = 0; i < arr.length; i++) {
                                        arr[i] = requestDate.get(i);
                                    }
                                    /**发送数据的请求**/
                                    receiveData = DataSend.clearCatch(is, receiveData);
                                    os.write(arr);
                                    /**循环等待返回收到的数据**/
                                    isAlwaysYes = false;
                                    for (int num = 0; num < TIME_OUT; num++) {
                                        if (is.available() > 0) {
                                            isAlwaysYes = true;
                                            break;
                                        }
                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (isAlwaysYes) {
                                        is.read(receiveData);
                                        // On the success marker, a confirmation instruction is
                                        // written back before success is reported. The failure
                                        // marker gives result 4 without any reply, and a reply
                                        // matching neither is parsed again on the next pass.
                                        if (DataCheck.isContainData(receiveData, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                            receiveData = DataSend.clearCatch(is, receiveData);
                                            /**发送确认接收数据成功的指令**/
                                            os.write(DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC));
                                            updateDateResult = 1;
                                            break;
                                        } else if (DataCheck.isContainData(receiveData, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                            updateDateResult = 4;
                                            break;
                                        }
                                    } else {
                                        updateDateResult = 3;
                                        break;
                                    }
                                } else {
                                    updateDateResult = 3;
                                    break;
                                }
                            }
                        }
                        // Results map as in the XOR path: 1 to success, 2 to code 7, 3 to code 4
                        // and 4 to code 5.
                        if (updateDateResult == 1) {
                            /**发送完成回调升级成功**/
                            UpDateDeviceSoftWareCallback.onUpgradeSuccess();
                        }else if (updateDateResult == 2) {
                            /**发送取消回调取消成功**/
                            UpDateDeviceSoftWareCallback.onUpdateAbnormal(7);
                        } else if (updateDateResult == 3) {
                            /**回调发送失败或无效指令**/
                            UpDateDeviceSoftWareCallback.onUpdateAbnormal(4);
                        } else if (updateDateResult == 4) {
                            /**回调升级失败**/
                            UpDateDeviceSoftWareCallback.onUpdateAbnormal(5);
                        }
                    } else {
                        // This branch runs when nothing answers the CRC instruction within about 5
                        // seconds.
                        UpDateDeviceSoftWareCallback.onUpdateAbnormal(4);
                    }
                } else {
                    // This branch runs when the first frame was not the CRC request.
                    UpDateDeviceSoftWareCallback.onUpdateAbnormal(4);
                }
            } else {
                // This branch runs when no frame at all arrived after the accepted request.
                UpDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            }
        } catch (IOException e) {
            // As in the XOR path, an IOException is printed and reported as code 4.
            e.printStackTrace();
            UpDateDeviceSoftWareCallback.onUpdateAbnormal(4);
        }
    }

    /**
     * 使用CRC方式判断整个数据块操作返回的数据是否符合条件
     * 参数1 接受数据
     * 参数2 升级软件总长度
     * 参数3 更新固件数据回调
     **/
    private int updateFirmwareRequestProcessingWithCRC(byte[] receiveData, int totalLength, UpDateDeviceSoftWareCallback UpDateDeviceSoftWareCallback) {
        // The expected check bytes are computed from bytes 2 through 6, and only the first four
        // bytes of the result are compared below.
        byte[] receiveDateCrc = DataGenerator.generateCyclicRedundancyCheckInstruction(new byte[]{receiveData[2], receiveData[3], receiveData[4], receiveData[5], receiveData[6]});
        // A CRC frame is read as thirteen bytes: fixed bytes at 0 to 2, payload at 3 to 6, four
        // check bytes at 7 to 10 and fixed bytes at 11 and 12.
        if (receiveData[0] != (byte) 0x55 || receiveData[1] != (byte) 0x55 || receiveData[2] != (byte) 0x9A || receiveData[11] != (byte) 0xAA || receiveData[12] != (byte) 0xAA) {
            return -1;
        }
        if (receiveData[7] != receiveDateCrc[0] || receiveData[8] != receiveDateCrc[1] || receiveData[9] != receiveDateCrc[2] || receiveData[10] != receiveDateCrc[3]) {
            return -1;
        }
        /**查看已发送的数据进度百分比**/
        int currentTotalLength = (ByteUtil.byte2int(receiveData[3]) * 256 + ByteUtil.byte2int(receiveData[4])) * 200;
        // Progress uses the same counter-times-200 formula as the XOR parser, so 0x00 0x0A against
        // a 4000 byte file gives 2000, a progress of 0.5 and 50 percent.
        double progress = (currentTotalLength * 1.00) / (totalLength * 1.00);
        DecimalFormat df = new DecimalFormat("#.00");
        df.format(progress);
        int percent = (int) (progress * 100);

        // This shares mLastUpgradeProgress with the XOR parser and reports only changes.
        if (mLastUpgradeProgress != percent) {
            mLastUpgradeProgress = percent;
            UpDateDeviceSoftWareCallback.onUpgradeProgress(String.valueOf(percent));
        }
        // Returns 0 while the counted bytes are fewer than the file length, and 1 once the count
        // reaches it.
        if (currentTotalLength < totalLength) {
            return 0;
        }
        return 1;
    }

    @Override
    public void cancelUpdateFirmwareRequest() {
        // Only the static flag is set. A running upgrade sees it at its next check, which is
        // either before the upgrade request (code 8) or at the top of the next block pass (code
        // 7). No stream is closed.
        isCancelUpdate = true;
    }

    /**
     * 升级模块
     */
    public class UpgradeThread extends Thread {
        /**
         * 更新固件数据
         */
        private String mUpdateDeviceSoftWareVersion;
        /**
         * 硬件版本
         */
        private String mHardWareVersion;
        /**
         * 升级文件路径
         */
        private String mPath;
        /**
         * 校验值
         */
        private String mCheckValue;
        /**
         * 输出流
         */
        private OutputStream mOutputStream;
        /**
         * 输入流
         */
        private InputStream mInputStream;
        /**
         * 固件升级回调
         */
        private UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;

        /**
         * Only references are stored; the streams and callback are used later from run on the new
         * thread.
         */
        public UpgradeThread(final String updateDeviceSoftWareVersion, final String hardWareVersion, final String path, final String checkValue, OutputStream os, InputStream is, UpDateDeviceSoftWareCallback UpDateDeviceSoftWareCallback) {
            mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
            mHardWareVersion = hardWareVersion;
            mPath = path;
            mCheckValue = checkValue;
            mOutputStream = os;
            mInputStream = is;
            mUpDateDeviceSoftWareCallback = UpDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            // This thread is built without a Runnable, so super.run() does nothing. The work is
            // the synchronous upgrade call, run on this thread.
            super.run();
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mHardWareVersion, mPath, mCheckValue, mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }
}
