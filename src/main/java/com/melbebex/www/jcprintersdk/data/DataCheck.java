package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 打印机返回数据校验与解析
 * <p>
 * A frame is 0x55 0x55, command, length n, n data bytes, the XOR of command, length and data, then
 * 0xAA 0xAA. A reply buffer may hold several frames, stray bytes and trailing zeros, so every
 * check here searches the whole buffer. The parse methods take a frame only when it is whole and
 * its check byte matches; a cut or corrupted frame counts as no reply.
 */
public class DataCheck {

    private static final String TAG = "DataCheck";

    /**
     * 打印数据每块的行数，打印机每收完一块回一次行校验
     */
    private static final int CHECK_LINE_COUNT = 200;

    /**
     * 行校验状态：已收到
     */
    private static final int LINE_CHECK_RECEIVED = 1;

    /**
     * 行校验状态：需要重发该块
     */
    private static final int LINE_CHECK_RESEND = 3;

    /**
     * 等待行校验应答的时长（毫秒）
     */
    private static final long LINE_CHECK_TIME_OUT = 5000;

    /**
     * Whether a printer error met while waiting for a block check may still be reported through
     * the print callback. It is reported once, then this turns false until a task sets it again.
     */
    public static volatile boolean sAllowReportException = true;

    /**
     * 判断数据中是否包含指定的字节序列
     *
     * @param data 数据
     * @param sub  字节序列
     * @return 包含返回true
     */
    public static boolean isContainData(byte[] data, byte[] sub) {
        return indexOf(data, sub, 0) != -1;
    }

    /**
     * 判断数据中是否包含以指定头开始、长度至少为len的完整帧
     *
     * @param data 数据
     * @param head 帧头（帧头字节加命令字）
     * @param len  帧的最小总长度
     * @return 包含返回true
     */
    public static boolean isContainData(byte[] data, byte[] head, int len) {
        int start = findFrame(data, head, 0);
        while (start != -1) {
            if (frameLength(data, start) >= len) {
                return true;
            }
            start = findFrame(data, head, start + 1);
        }
        return false;
    }

    /**
     * 判断数据中是否包含以指定头开始、长度至少为len的完整帧
     */
    public static boolean isContainDataHead(byte[] data, byte[] head, int len) {
        return isContainData(data, head, len);
    }

    /**
     * 判断数据中是否包含以指定头开始的完整帧（数据长度可变）
     *
     * @param data 数据
     * @param head 帧头，或一个完整帧
     * @return 包含返回true
     */
    public static boolean isContainVariableData(byte[] data, byte[] head) {
        return findFrame(data, head, 0) != -1;
    }

    /**
     * 取出以指定头开始的完整帧中的数据部分
     *
     * @param data 数据
     * @param head 帧头（帧头字节加命令字）
     * @return 数据部分，没有这样的帧返回null
     */
    public static byte[] parseContainHeadData(byte[] data, byte[] head) {
        int start = findFrame(data, head, 0);
        if (start == -1) {
            return null;
        }
        return frameData(data, start);
    }

    /**
     * 解析参数查询的应答
     *
     * @param index 参数在{@link Constant#GET_PARAMETER_COMMAND_WORD}中的序号：0浓度，1速度，2纸张类型，5语言，
     *              6自动关机时间，9电量，13打印模式
     * @param data  应答数据
     * @return 参数值；打印机不支持返回-3，忙碌返回-2，没有应答返回-1
     */
    public static int checkPrinterInfo(int index, byte[] data) {
        if (index >= 0 && index < Constant.GET_PARAMETER_COMMAND_WORD.length) {
            byte[] head = {Constant.FRAME_HEADER, Constant.FRAME_HEADER, Constant.GET_PARAMETER_COMMAND_WORD[index]};
            byte[] value = parseContainHeadData(data, head);
            if (value != null && value.length > 0) {
                return toInt(value, 0, value.length);
            }
        }
        if (isContainData(data, Constant.PRINTER_NOT_SUPPORTED)) {
            return Constant.GET_NO_SUPPORT_INT;
        }
        if (isContainData(data, Constant.PRINTER_IS_BUSY)) {
            return Constant.PRINTER_BUSY;
        }
        return Constant.GET_FAIL_INT;
    }

    /**
     * 解析打印机型号
     *
     * @param data 型号应答的数据部分，高字节在前
     * @return 型号，数据为空返回-1
     */
    public static int checkPrinterType(byte[] data) {
        if (data == null || data.length == 0) {
            return -1;
        }
        return toInt(data, 0, data.length);
    }

    /**
     * 解析软件版本号
     *
     * @param data          版本应答的数据部分
     * @param isWholeNumber true：整个数据是以百分之一为单位的版本数；false：第一个字节为主版本，第二个字节为次版本
     * @return 版本号，如"3.05"，数据为空返回"-1"
     */
    public static String checkPrinterSoftWareVersion(byte[] data, boolean isWholeNumber) {
        return parseVersion(data, isWholeNumber);
    }

    /**
     * 从完整应答中解析软件版本号
     */
    public static String checkPrinterSoftWareVersion(byte[] response) {
        return parseVersion(parseContainHeadData(response, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD), false);
    }

    /**
     * 解析硬件版本号
     *
     * @see #checkPrinterSoftWareVersion(byte[], boolean)
     */
    public static String checkPrinterHardWareVersion(byte[] data, boolean isWholeNumber) {
        return parseVersion(data, isWholeNumber);
    }

    /**
     * 从完整应答中解析硬件版本号
     */
    public static String checkPrinterHardWareVersion(byte[] response) {
        return parseVersion(parseContainHeadData(response, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD), false);
    }

    /**
     * 解析序列号
     *
     * @param data  序列号应答的数据部分
     * @param isHex true：旧固件，每个字节为两位十六进制数字；false：数据为序列号文本
     * @return 序列号，数据为空返回"-1"
     */
    public static String checkPrinterSn(byte[] data, boolean isHex) {
        if (data == null || data.length == 0) {
            return Constant.GET_FAIL_STRING;
        }
        if (isHex) {
            return toHex(data, 0, data.length, "");
        }
        return toText(data, 0, data.length);
    }

    /**
     * 解析序列号：前textLength个字节为文本，其余字节为十六进制数字
     */
    public static String checkPrinterSn(byte[] data, int textLength) {
        if (data == null || data.length == 0) {
            return Constant.GET_FAIL_STRING;
        }
        int split = Math.min(Math.max(textLength, 0), data.length);
        return toText(data, 0, split) + toHex(data, split, data.length, "");
    }

    /**
     * 从完整应答中解析序列号
     */
    public static String checkPrinterSn(byte[] response) {
        return checkPrinterSn(parseContainHeadData(response, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD), false);
    }

    /**
     * 解析蓝牙地址
     *
     * @param data 地址应答的数据部分
     * @return 如"01:02:03:04:05:06"，数据为空返回"-1"
     */
    public static String checkPrinterMacAddress(byte[] data) {
        if (data == null || data.length == 0) {
            return Constant.GET_FAIL_STRING;
        }
        return toHex(data, 0, data.length, ":");
    }

    /**
     * 解析区域码
     *
     * @param data 区域应答的数据部分
     * @return 区域码，数据为空返回-1
     */
    public static int checkAreaCode(byte[] data) {
        if (data == null || data.length == 0) {
            return Constant.GET_FAIL_INT;
        }
        return toInt(data, 0, data.length);
    }

    /**
     * 解析打印机信息应答（{@link Constant#GET_PRINTER_INFORMATION_SUCCESS_HEAD}）
     * <p>
     * Data: software version (2 bytes), hardware version (2 bytes), print head width in dots (2
     * bytes), printing accuracy in dpi (2 bytes), head alignment offset (1 byte), RFID support
     * (1 byte) and RFID write support (1 byte). The versions are parsed as in
     * {@link #checkPrinterSoftWareVersion(byte[], boolean)}.
     *
     * @param response      完整应答
     * @param isWholeNumber 版本号格式
     * @return 打印机信息；解析成功时isSupportGetPrinterInfo为0，没有应答时为-1
     */
    public static PrinterInfo checkPrinterInformation(byte[] response, boolean isWholeNumber) {
        PrinterInfo printerInfo = new PrinterInfo();
        byte[] data = parseContainHeadData(response, Constant.GET_PRINTER_INFORMATION_SUCCESS_HEAD);
        if (data == null || data.length < 11) {
            printerInfo.setIsSupportGetPrinterInfo(Constant.GET_FAIL_INT);
            return printerInfo;
        }
        printerInfo.setPrinterSoftwareVersion(parseVersion(new byte[]{data[0], data[1]}, isWholeNumber));
        printerInfo.setPrinterHardwareVersion(parseVersion(new byte[]{data[2], data[3]}, isWholeNumber));
        printerInfo.setPrinterHeadWidth(toInt(data, 4, 6));
        printerInfo.setPrintingAccuracy(toInt(data, 6, 8));
        printerInfo.setPrintHeadAlignment(data[8]);
        printerInfo.setSupportRfid(data[9] == 1);
        printerInfo.setPrinterSupportrWriteRfid(data[10] == 1);
        printerInfo.setIsSupportGetPrinterInfo(Constant.GET_SUCCESS);
        return printerInfo;
    }

    /**
     * 解析RFID参数应答（{@link Constant#QUERY_RFID_SUCCESS_HEAD}）
     * <p>
     * Data: UUID, bar code and batch serial number, each as a length byte and the bytes (the UUID
     * as hex digits, the others as text), then the total and the used paper metres (2 bytes each)
     * and the consumable type (1 byte).
     *
     * @return RFID参数，RfidDefaultState：0成功，-1失败或非法，-2忙碌，-3不支持
     */
    public static HashMap<String, Object> checkPrinterRfidParameter(byte[] response) {
        return parseRfidParameter(response, Constant.QUERY_RFID_SUCCESS_HEAD, Constant.ILLEGAL_RFID_PARAMETER);
    }

    /**
     * 解析第二组RFID参数应答（{@link Constant#QUERY_RFID2_SUCCESS_HEAD}），格式同{@link #checkPrinterRfidParameter(byte[])}
     */
    public static HashMap<String, Object> checkPrinterRfidParameter2(byte[] response) {
        return parseRfidParameter(response, Constant.QUERY_RFID2_SUCCESS_HEAD, Constant.ILLEGAL_RFID2_PARAMETER);
    }

    /**
     * 解析RFID读取次数应答（{@link Constant#GET_PRINTER_RFID_SUCCESS_TIMES_HEADER}）
     * <p>
     * Data: total reads (2 bytes), then successful reads (2 bytes).
     */
    public static HashMap<String, Object> getPrinterRfidSuccessTimes(byte[] response) {
        HashMap<String, Object> result = new HashMap<>(3);
        int state = Constant.GET_FAIL_INT;
        int total = Constant.GET_FAIL_INT;
        int success = Constant.GET_FAIL_INT;
        byte[] data = parseContainHeadData(response, Constant.GET_PRINTER_RFID_SUCCESS_TIMES_HEADER);
        if (data != null && data.length >= 4) {
            state = Constant.GET_SUCCESS;
            total = toInt(data, 0, 2);
            success = toInt(data, 2, 4);
        } else if (isContainData(response, Constant.PRINTER_NOT_SUPPORTED)) {
            state = Constant.GET_NO_SUPPORT_INT;
        } else if (isContainData(response, Constant.PRINTER_IS_BUSY)) {
            state = Constant.PRINTER_BUSY;
        }
        result.put(Constant.RFID_DEFAULT_STATE, state);
        result.put(Constant.RFID_READ_TOTAL_NUMBER, total);
        result.put(Constant.RFID_READ_SUCCESS_NUMBER, success);
        return result;
    }

    /**
     * 解析打印历史记录
     * <p>
     * The history reply is the run of {@link Constant#GET_HISTORY_PRINTING_SINGLE_PRINT_DATA_ACQUISITION_HEADER}
     * frames that DataSend collects. Each frame's data is a list of records: the UUID as a length
     * byte and the bytes, then the used metres (2 bytes).
     *
     * @param response    收到的全部历史数据
     * @param callback    回调
     * @param hasPageByte true：每帧数据以页码字节开头
     * @return 历史记录
     */
    public static ArrayList<PrintingHistoryData> printingHistoryData(byte[] response, Callback callback, boolean hasPageByte) {
        ArrayList<PrintingHistoryData> list = new ArrayList<>();
        int start = findFrame(response, Constant.GET_HISTORY_PRINTING_SINGLE_PRINT_DATA_ACQUISITION_HEADER, 0);
        while (start != -1) {
            byte[] data = frameData(response, start);
            int i = hasPageByte ? 1 : 0;
            while (i < data.length) {
                int uuidLength = data[i] & 0xff;
                if (uuidLength == 0 || i + 1 + uuidLength + 2 > data.length) {
                    break;
                }
                String uuid = toHex(data, i + 1, i + 1 + uuidLength, "");
                int metres = toInt(data, i + 1 + uuidLength, i + 3 + uuidLength);
                list.add(new PrintingHistoryData(uuid, metres));
                i += 3 + uuidLength;
            }
            start = findFrame(response, Constant.GET_HISTORY_PRINTING_SINGLE_PRINT_DATA_ACQUISITION_HEADER, start + frameLength(response, start));
        }
        return list;
    }

    /**
     * 解析心跳应答中的高级参数（{@link Constant#GET_PRINTER_ADVANCED_PARAMETERS_SUCCESS_HEAD}），并回调变化了的状态
     * <p>
     * Data: cover state, power level, paper state, then, where the printer sends it, the RFID read
     * state. Each value is reported only when it differs from the last one seen.
     *
     * @param printerType 打印机型号
     * @param index       帧在数据中的位置
     * @param data        心跳应答
     * @param callback    状态回调
     */
    public static void parsePrinterAdvancedData(int printerType, int index, byte[] data, Callback callback) {
        if (!isFrameAt(data, index) || data[index + 2] != Constant.GET_PRINTER_ADVANCED_PARAMETERS_SUCCESS_HEAD[2]) {
            return;
        }
        reportAdvancedData(frameData(data, index), callback);
    }

    /**
     * 回调高级参数中变化了的状态
     */
    static void reportAdvancedData(byte[] value, Callback callback) {
        if (callback == null || value.length < 3) {
            return;
        }
        int cover = value[0] & 0xff;
        int power = value[1] & 0xff;
        int paper = value[2] & 0xff;
        if (cover != Constant.lastClosingState) {
            Constant.lastClosingState = cover;
            callback.onCoverStatus(cover);
        }
        if (power != Constant.lastPowerLevel) {
            Constant.lastPowerLevel = power;
            callback.onElectricityChange(power);
        }
        if (paper != Constant.lastPaperState) {
            Constant.lastPaperState = paper;
            callback.onPaperStatus(paper);
        }
        if (value.length > 3) {
            int rfid = value[3] & 0xff;
            if (rfid != Constant.lastRfidReadState) {
                Constant.lastRfidReadState = rfid;
                callback.onRfidReadStatus(rfid);
            }
        }
    }

    /**
     * 结束页打印
     *
     * @param count 最多发送次数
     * @return 0成功，-3不支持，其余为错误码；打印机报错时抛出{@link JCPrinter.PrinterException}
     */
    public static int checkEndPage(int count, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        return DataSend.printPageEndInstructionSend(count, outputStream, inputStream, callback);
    }

    /**
     * 结束打印任务
     *
     * @param count 最多发送次数
     * @return 0成功，-3不支持，其余为错误码；打印机报错时抛出{@link JCPrinter.PrinterException}
     */
    public static int checkEndJob(int count, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        return DataSend.printEndInstructionSend(count, outputStream, inputStream, callback);
    }

    /**
     * 页数据发送完成后等待打印机的确认
     *
     * @param type        1：结束页，2：结束任务
     * @param isCancelJob 任务已取消时不再等待
     * @return 打印机确认返回true
     */
    public static boolean checkResponseData(int type, OutputStream outputStream, InputStream inputStream, PrintCallback callback, boolean isCancelJob) {
        return checkResponseData(15, type, outputStream, inputStream, callback, isCancelJob);
    }

    static boolean checkResponseData(int count, int type, OutputStream outputStream, InputStream inputStream, PrintCallback callback, boolean isCancelJob) {
        if (isCancelJob) {
            return false;
        }
        try {
            int result;
            if (type == 2) {
                result = DataSend.printEndInstructionSend(count, outputStream, inputStream, callback);
            } else {
                result = DataSend.printPageEndInstructionSend(count, outputStream, inputStream, callback);
            }
            return result == 0;
        } catch (JCPrinter.PrinterException e) {
            if (callback != null) {
                callback.onError(e.errorCode);
            }
            return false;
        }
    }

    /**
     * 一块（200行）打印数据发送后，等待打印机的行校验应答
     * <p>
     * The printer answers each block it has received whole with
     * {@link Constant#QUERY_PRINTER_CHECK_LINE_HEAD}: the number of rows of the page received so far
     * (2 bytes) and a state, 1 received, 3 resend the block.
     *
     * @param index       块序号，从1开始
     * @param isCancelJob 任务已取消时不再等待
     * @return 打印机收到该块返回true；打印机报错时抛出{@link JCPrinter.PrinterException}
     */
    public static boolean printCheckData200(OutputStream outputStream, InputStream inputStream, int index, boolean isCancelJob) {
        if (isCancelJob) {
            return false;
        }
        try {
            return waitLineCheck(inputStream, index * CHECK_LINE_COUNT, Constant.QUERY_PRINTER_CHECK_LINE_HEAD,
                    Constant.PRINTER_STATUS_ERROR_HEAD) == LINE_CHECK_RECEIVED;
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(Constant.ErrorCode.COMMUNICATION_EXCEPTION);
        }
    }

    /**
     * 同{@link #printCheckData200(OutputStream, InputStream, int, boolean)}，打印机报错时通过回调上报而不抛出
     */
    public static boolean printCheckData200(OutputStream outputStream, InputStream inputStream, PrintCallback callback, int index, boolean isCancelJob) {
        try {
            return printCheckData200(outputStream, inputStream, index, isCancelJob);
        } catch (JCPrinter.PrinterException e) {
            if (sAllowReportException && callback != null) {
                sAllowReportException = false;
                callback.onError(e.errorCode);
            }
            return false;
        }
    }

    /**
     * 一块打印数据发送后等待行校验应答，打印机可要求重发
     *
     * @param height      到这一块为止应收到的行数
     * @param isCancelJob 任务已取消时不再等待
     * @return 1已收到，3需要重发该块，0没有应答；打印机报错时抛出{@link JCPrinter.PrinterException}
     */
    public static int printCheckDataDataResend(OutputStream outputStream, InputStream inputStream, int height, boolean isCancelJob) {
        if (isCancelJob) {
            return 0;
        }
        try {
            return waitLineCheck(inputStream, height, Constant.QUERY_PRINTER_CHECK_LINE_HEAD, Constant.PRINTER_STATUS_ERROR_HEAD);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(Constant.ErrorCode.COMMUNICATION_EXCEPTION);
        }
    }

    /**
     * 读取输入流直到收到行数不少于rows的行校验应答，或打印机报错，或超时
     *
     * @param lineCheckHead 行校验应答头
     * @param errorHead     错误帧头
     * @return 行校验状态，超时返回0
     */
    static int waitLineCheck(InputStream inputStream, int rows, byte[] lineCheckHead, byte[] errorHead) throws IOException {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < LINE_CHECK_TIME_OUT) {
            if (inputStream.available() <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
                continue;
            }
            int len = inputStream.read(buffer);
            if (len <= 0) {
                continue;
            }
            received.write(buffer, 0, len);
            byte[] data = received.toByteArray();
            int errorCode = DataProcess.parseException(data, errorHead);
            if (errorCode != 0) {
                throw new JCPrinter.PrinterException(errorCode);
            }
            int frame = findFrame(data, lineCheckHead, 0);
            while (frame != -1) {
                byte[] value = frameData(data, frame);
                int state = value[2] & 0xff;
                if (state == LINE_CHECK_RESEND || (toInt(value, 0, 2) >= rows && state == LINE_CHECK_RECEIVED)) {
                    return state;
                }
                frame = findFrame(data, lineCheckHead, frame + 1);
            }
        }
        PrintLog.info(TAG, "waitLineCheck", "no line check for rows " + rows);
        return 0;
    }

    private static HashMap<String, Object> parseRfidParameter(byte[] response, byte[] head, byte[] illegal) {
        HashMap<String, Object> result = new HashMap<>(7);
        String uuid = "";
        String barCode = "";
        String serialNumber = "";
        int allMetres = Constant.GET_FAIL_INT;
        int usedMetres = Constant.GET_FAIL_INT;
        int type = Constant.GET_FAIL_INT;
        int state = Constant.GET_FAIL_INT;
        byte[] data = parseContainHeadData(response, head);
        if (data != null && !isContainData(response, illegal)) {
            int i = 0;
            String[] texts = new String[3];
            boolean whole = true;
            for (int k = 0; k < texts.length; k++) {
                if (i >= data.length || i + 1 + (data[i] & 0xff) > data.length) {
                    whole = false;
                    break;
                }
                int length = data[i] & 0xff;
                texts[k] = k == 0 ? toHex(data, i + 1, i + 1 + length, "") : toText(data, i + 1, i + 1 + length);
                i += 1 + length;
            }
            if (whole && i + 5 <= data.length) {
                uuid = texts[0];
                barCode = texts[1];
                serialNumber = texts[2];
                allMetres = toInt(data, i, i + 2);
                usedMetres = toInt(data, i + 2, i + 4);
                type = data[i + 4] & 0xff;
                state = Constant.GET_SUCCESS;
            }
        } else if (isContainData(response, Constant.PRINTER_NOT_SUPPORTED)) {
            state = Constant.GET_NO_SUPPORT_INT;
        } else if (isContainData(response, Constant.PRINTER_IS_BUSY)) {
            state = Constant.PRINTER_BUSY;
        }
        result.put(Constant.RFID_UUID, uuid);
        result.put(Constant.RFID_BARCODE, barCode);
        result.put(Constant.RFID_BATCH_SERIAL_NUMBER, serialNumber);
        result.put(Constant.RFID_ALL_PAPER_METRES, allMetres);
        result.put(Constant.RFID_USED_PAPER_METRES, usedMetres);
        result.put(Constant.RFID_CONSUMABLES_TYPE, type);
        result.put(Constant.RFID_DEFAULT_STATE, state);
        return result;
    }

    private static String parseVersion(byte[] data, boolean isWholeNumber) {
        if (data == null || data.length == 0) {
            return Constant.GET_FAIL_STRING;
        }
        int major;
        int minor;
        if (isWholeNumber || data.length == 1) {
            int value = toInt(data, 0, data.length);
            major = value / 100;
            minor = value % 100;
        } else {
            major = data[0] & 0xff;
            minor = data[1] & 0xff;
        }
        return major + "." + (minor < 10 ? "0" : "") + minor;
    }

    /**
     * 查找字节序列的位置
     *
     * @return 位置，没有返回-1
     */
    static int indexOf(byte[] data, byte[] sub, int from) {
        if (data == null || sub == null || sub.length == 0) {
            return -1;
        }
        for (int i = Math.max(from, 0); i + sub.length <= data.length; i++) {
            int j = 0;
            while (j < sub.length && data[i + j] == sub[j]) {
                j++;
            }
            if (j == sub.length) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 查找以指定头开始的完整帧
     *
     * @param head 帧头字节加命令字，或更长的前缀，或一个完整帧
     * @return 帧起始位置，没有返回-1
     */
    static int findFrame(byte[] data, byte[] head, int from) {
        int start = indexOf(data, head, from);
        while (start != -1) {
            if (isFrameAt(data, start)) {
                return start;
            }
            start = indexOf(data, head, start + 1);
        }
        return -1;
    }

    /**
     * 判断指定位置是否为一个完整的帧：长度字节所指的位置上有正确的校验字节和帧尾0xAA 0xAA（帧头由调用者匹配）
     */
    static boolean isFrameAt(byte[] data, int start) {
        if (data == null || start < 0 || start + 7 > data.length) {
            return false;
        }
        int length = data[start + 3] & 0xff;
        int check = start + 4 + length;
        if (check + 2 >= data.length) {
            return false;
        }
        byte xor = 0;
        for (int i = start + 2; i < check; i++) {
            xor ^= data[i];
        }
        return xor == data[check] && data[check + 1] == Constant.FRAME_END && data[check + 2] == Constant.FRAME_END;
    }

    /**
     * 帧的总长度
     */
    static int frameLength(byte[] data, int start) {
        return 7 + (data[start + 3] & 0xff);
    }

    /**
     * 帧的数据部分
     */
    static byte[] frameData(byte[] data, int start) {
        int length = data[start + 3] & 0xff;
        byte[] value = new byte[length];
        System.arraycopy(data, start + 4, value, 0, length);
        return value;
    }

    /**
     * 大端无符号整数
     */
    static int toInt(byte[] data, int from, int to) {
        int value = 0;
        for (int i = from; i < to; i++) {
            value = (value << 8) | (data[i] & 0xff);
        }
        return value;
    }

    private static String toHex(byte[] data, int from, int to, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (i > from) {
                builder.append(separator);
            }
            builder.append(String.format("%02X", data[i] & 0xff));
        }
        return builder.toString();
    }

    private static String toText(byte[] data, int from, int to) {
        int end = to;
        while (end > from && data[end - 1] == 0) {
            end--;
        }
        return new String(data, from, end - from, StandardCharsets.US_ASCII).trim();
    }
}
