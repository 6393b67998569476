/*
 * Runs a firmware upgrade and a few settings for this printer model over a pair of byte streams,
 * overriding the inherited setter. setUpdateFirmwareRequestSync checks its input and builds the
 * request instruction, then hands off to the inherited flow.
 * sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck checks the image CRC and exchanges CRC
 * commands with the printer. It then loops, sending data packets in answer to each reply, until
 * the printer reports completion or failure, or stops answering.
 * updateFirmwareRequestProcessingWithCRC turns each reply frame into continue, done or retry, and
 * the setting methods range-check their argument, returning -3 before sending anything.
 */
package com.melbebex.www.jcprintersdk.printer.d101;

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

/**
 * 打印机信息设置
 */

public class D101PrinterInfoSetter extends D11PrinterInfoSetter {

    /**
     * debug Tag
     */
    private static final String TAG = "D101PrinterInfoSetter";

    /**
     * A null image or a failed instruction build ends with abnormal code 4 and a heartbeat reset,
     * so the upgrade goes on only when both the data and the request instruction exist.
     */
    @Override
    protected void setUpdateFirmwareRequestSync(String productType, String moduleType,
                                                String version, byte[] allDataByte, String crc, OutputStream outputStream,
                                                InputStream inputStream, UpDateDeviceSoftWareCallback callback) {
        if (allDataByte == null) {
            callback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;   //参数检查
        }
        byte[] instructionBytes = DataGenerator.generateUpdateFirmwareInstruction(false, productType); //生成请求命令
        if (instructionBytes == null) {
            callback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;                                      //命令生成失败
        }

        setUpdateFirmwareRequestWithCyclicRedundancyCheck(crc, outputStream, inputStream, callback, allDataByte, instructionBytes);
    }
    /**
     * Runs the whole transfer on the calling thread and blocks in sleeps between reads.
     * receiveBytes is the one buffer for every reply, so each read overwrites the last frame.
     * DataSend.clearStream runs before each write so that a stale reply is not taken for the next
     * one. Each outcome branch below, including the caught exceptions, ends with setBeat(true).
     */
    @Override
    public void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String crc,
                                                                      OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback,
                                                                      byte[] allDataByte, byte[] receiveBytes) {
        int allLength = allDataByte.length;  //固件大小 单位：byte
        String crcAll = DataGenerator.generateCyclicRedundancyCheckValue(allDataByte);
        // The CRC computed over the whole image must match the caller's crc, ignoring case; a
        // mismatch ends with code 4 before any byte is written.
        if (!crc.equalsIgnoreCase(crcAll)) {
            callback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;                                      //crc校验失败
        }
        try {
            //清空流
            DataSend.clearStream(inputStream, receiveBytes);
            // Each of these waits polls available() up to 100 times with 50 ms sleeps, so a silent
            // printer gets about 5 seconds before the step fails with code 6.
            int countMax = 100;
            boolean isReceive = false;
            //读取打印机数据
            for (int count = 0; count < countMax; count++) {
                if (inputStream.available() > 0) {
                    isReceive = true;
                    break;
                }
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (isReceive) {
                // One read takes whatever bytes are buffered, up to receiveBytes.length.
                // isContainData only requires the reply to contain the expected frame, not to
                // start with it.
                inputStream.read(receiveBytes);      //读取打印机数据
                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u63a5\u6536\u6570\u636e:" + ByteUtil.toHexLog(receiveBytes));
                boolean isResponseRight = DataCheck.isContainData(
                        receiveBytes,
                        DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC));
                // If the first reply lacks the request-CRC frame, the upgrade stops with code 6
                // and nothing is written.
                if (isResponseRight) {
                    DataSend.clearStream(inputStream, receiveBytes);
                    //检查打印机crc校验结果
                    byte[] value = DataGenerator.generateCyclicRedundancyCheckSendInstruction(crc);
                    outputStream.write(value);
                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u53d1\u9001\u6570\u636e:" + ByteUtil.toHexLog(value));
                    //读取打印机数据
                    DataSend.clearStream(inputStream, receiveBytes);
                    isReceive = false;
                    for (int count = 0; count < countMax; count++) {
                        if (inputStream.available() > 0) {
                            isReceive = true;
                            break;
                        }
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isReceive) {
                        inputStream.read(receiveBytes);      //读取打印机数据
                        // isCrcAll writes the CRC instruction once more and, if a reply comes
                        // within about a second, reads it into receiveBytes. That buffer is what
                        // the first updateFirmwareRequestProcessingWithCRC call in the loop
                        // parses.
                        isCrcAll(receiveBytes, crc, outputStream, inputStream);
                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u63a5\u6536\u6570\u636e:" + ByteUtil.toHexLog(receiveBytes));
                        /*
                         * 请求更新
                         */
                        int result = 0;      //1 升级成功  2 已取消  3 失败  4 校验失败
                        // Each pass parses the last reply and answers it: 0 sends the next data
                        // packet, 1 sends the completion packet and checks the verdict, and
                        // anything else ends with result 3. The loop ends only through a break. A
                        // completion reply that matches neither verdict frame is therefore parsed
                        // again on the next pass.
                        while (true) {
                            // Cancellation is checked once per pass, so it takes effect between
                            // packets and not during a wait. It gives result 2, which triggers no
                            // callback, only the heartbeat reset.
                            if(isCancelUpdate){
                                result = 2;
                                break;
                            }
                            int processResult = updateFirmwareRequestProcessingWithCRC(receiveBytes, allLength, callback);
                            if (processResult == -1) {        //容错
                                // A reply that cannot be parsed gets up to 5 more reads, each
                                // waiting about a second through waitResponse. If none of them
                                // parses, processResult stays -1 and the final else sets result 3.
                                for (int faultCount = 0; faultCount < 5; faultCount++) {
                                    if (waitResponse(inputStream)) {
                                        inputStream.read(receiveBytes);      //读取打印机数据
                                        processResult = updateFirmwareRequestProcessingWithCRC(receiveBytes, allLength, callback);
                                        if (processResult != -1) break;
                                    }
                                }
                            }
                            if (processResult == 0) {  //升级中
                                // The packet is built from the current reply, the whole image and
                                // its length, with mode 0 here and 1 in the completion branch. The
                                // List<Byte> is unboxed into an array so it goes out in one write.
                                List<Byte> list = DataGenerator.generateSendInstructionWithCrc(receiveBytes, 0, allDataByte, allLength);
                                byte[] bytes = new byte[list.size()];
                                for (int i = 0; i < list.size(); i++) {
                                    bytes[i] = list.get(i);
                                }
                                DataSend.clearStream(inputStream, receiveBytes);
                                outputStream.write(bytes);
                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u53d1\u9001\u6570\u636e:" + ByteUtil.toHexLog(bytes));
                                //读取打印机数据
                                isReceive = false;
                                for (int count = 0; count < countMax; count++) {
                                    if (inputStream.available() > 0) {
                                        isReceive = true;
                                        break;
                                    }
                                    try {
                                        Thread.sleep(50L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A data packet that gets no reply within about 5 seconds ends the
                                // upgrade with result 3.
                                if (isReceive) {
                                    inputStream.read(receiveBytes);      //读取打印机数据
                                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u63a5\u6536\u6570\u636e:" + ByteUtil.toHexLog(receiveBytes));
                                } else {
                                    result = 3;
                                    break;
                                }
                            } else if (processResult == 1) {  //数据发送完成
                                List<Byte> list = DataGenerator.generateSendInstructionWithCrc(receiveBytes, 1, allDataByte, allLength);
                                byte[] bytes = new byte[list.size()];
                                for (int i = 0; i < list.size(); i++) {
                                    bytes[i] = list.get(i);
                                }
                                DataSend.clearStream(inputStream, receiveBytes);
                                outputStream.write(bytes);
                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u53d1\u9001\u5347\u7ea7\u5b8c\u6210\u6570\u636e:" + ByteUtil.toHexLog(bytes));
                                //读取打印机数据
                                isReceive = false;
                                for (int count = 0; count < countMax; count++) {
                                    if (inputStream.available() > 0) {
                                        isReceive = true;
                                        break;
                                    }
                                    try {
                                        Thread.sleep(50L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (isReceive) {
                                    inputStream.read(receiveBytes);      //读取打印机数据
                                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u63a5\u6536\u6570\u636e:" + ByteUtil.toHexLog(receiveBytes));
                                    // The verdict is matched by content. A success frame is
                                    // acknowledged with the confirm instruction before result 1,
                                    // and a fail frame gives result 4 with no acknowledgement.
                                    boolean successResponseRight = DataCheck.isContainData(
                                            receiveBytes,
                                            DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC));
                                    if (successResponseRight) {
                                        DataSend.clearStream(inputStream, receiveBytes);
                                        //发送校验成功命令
                                        byte[] value1 = DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC);
                                        outputStream.write(value1);
                                        result = 1;
                                        break;
                                    }
                                    boolean faultResponseRight = DataCheck.isContainData(
                                            receiveBytes,
                                            DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC));
                                    if (faultResponseRight) {
                                        result = 4;
                                        break;
                                    }
                                    //未收到明确结果则继续处理
                                } else {
                                    result = 3;
                                    break;
                                }
                            } else {
                                result = 3;
                                break;
                            }
                        }
                        // Result 1 calls onUpgradeSuccess, 2 only resets the heartbeat, 3 reports
                        // code 6, and any other value reports code 4.
                        if (result == 1) {
                            callback.onUpgradeSuccess();
                            HeartBeatConstant.getInstance().setBeat(true);
                        }else if(result == 2){
                            //升级被取消处理
                            HeartBeatConstant.getInstance().setBeat(true);
                        } else if (result == 3) {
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
        } catch (Exception e) {
            e.printStackTrace();
            callback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * 固件升级请求处理
     *
     * @param receiveData 回复的数据
     * @param allLength   总长度
     * @return 返回状态
     */
    @Override
    protected int updateFirmwareRequestProcessingWithCRC(byte[] receiveData, int allLength, UpDateDeviceSoftWareCallback callback) {
        // Finds the reply header with getByteIndexOf and checks the frame relative to it. There
        // are three header bytes and a two-byte counter at offsets 3 and 4. The first four bytes
        // of a CRC instruction built from offsets 2 to 6 must equal offsets 7 to 10, and fixed
        // bytes must sit at 11 and 12. A frame shorter than index + 13 bytes, or an index outside
        // the array, throws and is caught, so a truncated or malformed reply returns -1.
        int index = 0;
        byte[] prefix = {85, 85, -102};
        index = getByteIndexOf(receiveData, prefix);        //返回头索引
        try {
            byte[] needCheckData = new byte[5];
            byte a = receiveData[index + 2];
            byte b = receiveData[index + 3];
            byte c = receiveData[index + 4];
            byte d = receiveData[index + 5];
            byte e = receiveData[index + 6];
            needCheckData[0] = a;
            needCheckData[1] = b;
            needCheckData[2] = c;
            needCheckData[3] = d;
            needCheckData[4] = e;
            // checkedData needs at least four bytes, because offsets 7 to 10 are compared with its
            // elements 0 to 3.
            byte[] checkedData = DataGenerator.generateCyclicRedundancyCheckInstruction(needCheckData);
            PrintLog.info(TAG, "needCheckData", "result:" + ByteUtil.toHexLog(needCheckData));
            PrintLog.info(TAG, "checkedData", "result:" + ByteUtil.toHexLog(checkedData));
            if (receiveData[index] == 85 &&
                    receiveData[index + 1] == 85 &&
                    receiveData[index + 2] == -102 &&
                    receiveData[index + 11] == -86 &&
                    receiveData[index + 12] == -86 &&
                    receiveData[index + 7] == checkedData[0] &&
                    receiveData[index + 8] == checkedData[1] &&
                    receiveData[index + 9] == checkedData[2]){

                // Offset 10 is checked apart from the rest, but a mismatch there also returns -1.
                // The counter is read high byte first: bytes 1 and 44 give 256 × 1 + 44 = 300.
                if (receiveData[index + 10] == checkedData[3]) {// 应答帧分包序号头校验成功
                    //已发送包数
                    int alData = 256 * ByteUtil.byte2int(receiveData[index + 3]) + ByteUtil.byte2int(receiveData[index + 4]);
                    //总数据占比
                    double proportion = (double) (alData * 200) / allLength;

                    //当前升级进度
                    DecimalFormat df = new DecimalFormat("#.00");
                    String strCurrentProgress = df.format(proportion);
                    // proportion is a fraction of the image, and current is that fraction times
                    // 100, truncated. Counter 50 with a 20000-byte image gives 10000 / 20000 =
                    // 0.5, so current is 50.
                    int current = (int) (proportion * 100);

                    //进度变化时回调
                    if (mLastUpgradeProgress != current) {
                        // mLastUpgradeProgress lasts across calls, so progress is reported only
                        // when the whole percent changes, and a repeated reply for the same packet
                        // does not fire the callback again.
                        mLastUpgradeProgress = current;
                        callback.onUpgradeProgress(String.valueOf(mLastUpgradeProgress));
                    }
                    // Completion depends on the counter alone. With a 20000-byte image, counter 99
                    // gives 19800 and returns 0, while counter 100 gives 20000 and returns 1.
                    if (alData * 200 < allLength) {
                        PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:0");
                        return 0;             //进行中
                    } else {
                        PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:1");
                        return 1;   //传输完成
                    }
                } else {
                    PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:-1");
                    return -1;       //容错
                }
            } else {
                PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:-1");
                return -1;       //容错
            }

        } catch (Exception e) {
            PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:-1");
            return -1;       //容错
        }
    }

    /**
     * 固件升级校验
     *
     * @param receiveData 接收的数据
     * @param crc         校验码
     * @return 是否成功
     */
    private boolean isCrcAll(byte[] receiveData, String crc, OutputStream outputStream, InputStream inputStream) {
        // Sends the CRC instruction once, since retry < 1 allows a single attempt, waits about a
        // second and reads one reply into receiveData. It returns true only if that reply starts
        // with the three header bytes at offset 0. A timeout, a different start or any exception
        // gives false, and an exception is printed and swallowed.
        byte[] value = DataGenerator.generateCyclicRedundancyCheckSendInstruction(crc);
        int retry = 0;
        try {
            while (retry < 1) {
                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u53d1\u9001\u6570\u636e:" + ByteUtil.toHexLog(value));
                outputStream.write(value);
                if (waitResponse(inputStream)) {
                    inputStream.read(receiveData);      //读取打印机数据
                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-\u529f\u80fd\u6d4b\u8bd5-d11\u56fa\u4ef6\u5347\u7ea7-\u63a5\u6536\u6570\u636e:" + ByteUtil.toHexLog(receiveData));
                    if (receiveData[0] != 85 ||
                            receiveData[1] != 85 ||
                            receiveData[2] != -102) {
                        retry++;
                        continue;
                    } else {
                        return true;
                    }
                } else {
                    retry++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Together these two limits bound waitResponse to 100 polls 10 ms apart, about one second.
     */
    private static final int SLEEP_MSC = 10;
    private static final int TIMES_MAX = 100;
    /**
     * 处理串口数据
     *
     * @param inputStream 数据流
     * @return 是否收到
     * @throws IOException 异常错误
     */
    static boolean waitResponse(InputStream inputStream) throws IOException {
        //读取打印机数据
        for (int count = 0; count < TIMES_MAX; count++) {
            // Returns as soon as any byte is buffered and consumes nothing, so the caller's read
            // may still get only part of a frame.
            int available = inputStream.available();
            if (available > 0) return true;
            SystemClock.sleep(SLEEP_MSC);
        }
        return false;
    }


    @Override
    public int setPositioningCalibration(int type, OutputStream out, InputStream mInputStream, Callback callback) {

        // Only types 1 and 5 are sent; any other type returns -3 without touching the streams.
        if (type != 1 && type != 5) return -3;
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(type, out, mInputStream, callback, false);
    }


    /*
     * 设置打印机浓度
     * 范围-2 至 3
     */

    @Override
    public int setPrinterDensity(String productType, int type, OutputStream outputStream,
                                 InputStream inputStream, Callback callback) {
        // The range is inclusive: -2 and 3 are sent, while 4 or -3 returns -3 and nothing is
        // written.
        if (type < -2 || type > 3) return -3;
        return DataSend.printerDensitySetterInstructionSend(type, outputStream, inputStream, callback, true);
    }

    @Override
    public int setLabelType(int type, String productType, OutputStream outputStream,
                            InputStream inputStream, Callback callback) {

        // The same rule as calibration applies: only types 1 and 5 are sent, and any other type
        // returns -3.
        if (type != 1 && type != 5) return -3;
        return DataSend.printerLabelSetterInstructionSend(type, outputStream, inputStream, callback, true);
    }
}
