/*
 * Answers queries to a FUST printer by sending instructions through DataSend on the given streams
 * and turning the replies into values with DataCheck. String replies are first matched against
 * their expected success head with DataCheck.parseContainHeadData, and a null match becomes "-1".
 * Many methods branch on version numbers already stored in the shared static
 * JCPrinter.sPrinterInfo, which they read but never fetch, so those fields must be set first.
 * Unsupported features return fixed codes, mostly -3, without touching the streams.
 */
package com.melbebex.www.jcprintersdk.printer.fust;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * FUST 打印机参数信息获取
 */
public class FustPrinterInfoGetter implements PrinterInfoGetter {


    /**
     * Log tag used only by the hardware-version logging below.
     */
    private static final String TAG = "D11PrinterInfoGetter";



    /**
     * 从打印机获取打印浓度数据
     *
     * @param outputStream 需要数据
     * @param inputStream  打印机返回数据
     * @param callback     回调结果
     * @return int 浓度值
     */
    @Override
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerDensityGetterInstructionSend(outputStream, inputStream,
                Constant.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8, callback, false);
    }

    /**
     * 从打印机获取打印速度数据
     *
     * @param outputStream 需要数据
     * @param inputStream  打印机返回数据
     * @param callback     回调结果
     * @return int 速度值
     */
    @Override
    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerSpeedGetterInstructionSend(outputStream, inputStream,
                Constant.GET_PRINTER_SPEED_SUCCESS_HEAD, 8, callback, false);
    }

    /**
     * 从打印机获取打印标签类型
     *
     * @param outputStream 需要数据
     * @param inputStream  打印机返回数据
     * @param callback     回调结果
     * @return int 标签类型，硬件版本低于2.0时固定返回1
     */
    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Below hardware version 2.0 no instruction is sent and the label type is fixed at 1, so
        // 1.9 gives 1 while 2.0 queries the printer; the final else runs only for a value that
        // compares false both ways, as NaN does.
        if (JCPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() < 2.0) {
            //主动标记一下心跳
            HeartBeatConstant.getInstance().setBeat(true);
            // The heartbeat flag is set even though no exchange with the printer took place on
            // this path.
            return 1;
        } else if (JCPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() >= 2.0) {
            return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream,
                    Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8, callback, false);
        } else {
            HeartBeatConstant.getInstance().setBeat(true);
            return -1;
        }
    }

    /**
     * 从打印机获取自动关机时间
     *
     * @param outputStream 需要数据
     * @param inputStream  打印机返回数据
     * @param callback     回调结果
     * @return int 自动关机时间
     */
    @Override
    public int getAutoShutDownTime(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The raw result of the send is passed through DataCheck.checkPrinterInfo before it is
        // returned.
        return DataCheck.checkPrinterInfo(6,
                DataSend.printerAutoShutDownTimeGetterInstructionSend(outputStream,
                        inputStream, Constant.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD,
                        8, callback, true));
    }

    /**
     * 获取打印机软件版本号
     *
     * @param outPut   发送数据
     * @param inPut    返回数据
     * @param callback 回调函数
     * @return String  软件版本号
     */
    @Override
    public String getPrinterSoftWareVersion(OutputStream outPut, InputStream inPut, Callback callback) {
        // The reply must carry the software-version success head; parsing against that head
        // happens in the next step.
        byte[] returnDate = DataSend.printerSoftWareVersionGetterInstructionSend(outPut,
                inPut, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD,
                9, callback, true);
        byte[] checkData = DataCheck.parseContainHeadData(returnDate,
                Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD);
        if (checkData == null) {
            // "-1" is returned when the reply does not match the success head, for example on a
            // missing or malformed reply.
            return "-1";
        }
        return DataCheck.checkPrinterSoftWareVersion(checkData, true);
    }

    /**
     * 获取打印机电池电量
     *
     * @param outputStream 需要数据
     * @param inputStream  打印机返回数据
     * @param callback     回调结果
     * @return int 打印机当前电量
     */
    @Override
    public int getPrinterElectricity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Same send-then-check pattern as the auto-shutdown query, with the electricity
        // instruction and its own success head.
        return DataCheck.checkPrinterInfo(9,
                DataSend.printerElectricityGetterInstructionSend(outputStream, inputStream,
                        Constant.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD,
                        8, callback, false));
    }

    /**
     * 获取打印机序列号
     *
     * @param outPut   发送数据
     * @param inPut    返回数据
     * @param callback 回调函数
     * @return String 序列号
     */
    @Override
    public String getPrinterSn(OutputStream outPut, InputStream inPut, Callback callback) {
        //序列号,软件版本2.0支持
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 2.0) {
            // Checked before any I/O, so firmware such as 1.5 gets "-3" and nothing is written to
            // the stream.
            return "-3";
        }
        byte[] returnDate = DataSend.printerSnGetterInstructionSend(outPut, inPut,
                Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD,
                12, callback, true);
        byte[] checkData = DataCheck.parseContainHeadData(returnDate,
                Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        if (checkData == null) {
            return "-1";
        }
        // The boolean passed to the serial parser switches at software version 8.0: 7.9 parses
        // with true, 8.0 and above with false.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 8.0) {
            return DataCheck.checkPrinterSn(checkData, true);
        }
        return DataCheck.checkPrinterSn(checkData, false);
    }

    /**
     * 获取打印机硬件版本号
     *
     * @param outputStream 需要数据
     * @param inputStream  打印机返回数据
     * @param callback     回调结果
     * @return String 硬件版本号
     */
    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        LogFileUtils.d(TAG, "SDK-功能测试-硬件版本号获取-进入D11获取打印机参数信息子类");
        // Requests the hardware version; the send result and its parsed form are both written to
        // the log for diagnosis.
        byte[] returnDate = DataSend.printerHardWareVersionGetterInstructionSend(outputStream,
                inputStream, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD,
                9, callback, true);
        LogFileUtils.d(TAG, "SDK-功能测试-硬件版本号获取-D11子类发送指令后返回的数据:"+ByteUtil.toHexLog(returnDate));
        byte[] checkData = DataCheck.parseContainHeadData(returnDate,
                Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);
        LogFileUtils.d(TAG, "SDK-功能测试-硬件版本号获取-D11子类返回数据后解析后返回的数据"+ByteUtil.toHexLog(returnDate));
        if (checkData == null) {
            // A reply that does not match the hardware-version head yields "-1" rather than a
            // version string.
            return "-1";
        }
        return DataCheck.checkPrinterHardWareVersion(checkData, true);
    }

    /**
     * 获取打印机当前RFID剩余纸张信息
     *
     * @param outputStream    需要数据
     * @param inputStream     打印机返回数据
     * @param callback        回调结果
     * @param SoftwareVersion 软件版本号
     * @return HashMap RFID信息
     */
    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String SoftwareVersion) {
        // Capacity 7 matches the seven keys filled on the unsupported path.
        HashMap<String, Object> rfidData = new HashMap<>(7);
        // Double.parseDouble throws on a null or non-numeric version string; "3.0" or higher
        // triggers a real RFID query, while "2.9" gets the placeholder map.
        if (Double.parseDouble(SoftwareVersion) >= 3.0) {
            return DataCheck.checkPrinterRfidParameter(DataSend.printerRFIDInfoGetterInstructionSend(outputStream, inputStream, callback, true));
        } else {
            // Placeholders: empty strings for the text fields and -3 for every numeric field, so
            // callers can read each key without a null check.
            rfidData.put("RfidUuid", "");
            rfidData.put("RfidBarCode", "");
            rfidData.put("RfidBatchSerialNumber", "");
            rfidData.put("RfidAllPaperMetres", -3);
            rfidData.put("RfidUsedPaperMetres", -3);
            rfidData.put("RfidConsumablesType", -3);
            rfidData.put("RfidDefaultState", -3);
            return rfidData;
        }
    }

    /**
     * 获取打印机当前RFID剩余纸张信息列表
     *
     * @param outputStream    需要数据
     * @param inputStream     打印机返回数据
     * @param callback        回调结果
     * @param SoftwareVersion 软件版本号
     * @return List RFID信息列表
     */
    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream outputStream, InputStream inputStream, Callback callback, String SoftwareVersion) {
        // The list always holds exactly one map, the result of the single-reading query.
        List<HashMap<String, Object>> rfidData = new ArrayList<>();
        rfidData.add(getPrinterRfidParameter(outputStream, inputStream, callback, SoftwareVersion));
        return rfidData;
    }

    /**
     * Fixed false; RFID writing is not offered through this getter.
     */
    @Override
    public boolean isPrinterSupportrWriteRfid() {
        return false;
    }

    /**
     * Fixed false; material setting is not offered through this getter.
     */
    @Override
    public boolean isSupportSetMaterial() {
        return false;
    }

    /**
     * 从打印机获取使用记录
     *
     * @param outputStream 需要数据
     * @param inputStream  打印机返回数据
     * @param callback     回调结果
     * @return HashMap 使用记录
     */
    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Starts empty so the version-gated path and a failed read both return an empty list
        // rather than null.
        List<PrintingHistoryData> printingHistoryData = new ArrayList<>();
        HashMap<String, Object> stringObjectHashMap = new HashMap<>(2);
        // Same 3.27 threshold as isSupportGetPrinterHistory, checked directly here before any
        // instruction is sent.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 3.27) {
            stringObjectHashMap.put("rfidHistoryMetresStatusCode", -3);
            stringObjectHashMap.put("rfidHistoryMetres", printingHistoryData);
            return stringObjectHashMap;
        }
        byte[] data = DataSend.printerPrintingHistorySend(outputStream, inputStream, callback, true);
        // Only a non-empty reply is parsed; otherwise the empty list remains.
        if (data.length > 0) {
            printingHistoryData = DataCheck.printingHistoryData(data, callback, false);
        }
        // Status 0 means at least one history entry was parsed and -1 means none, so a printer
        // with no records also reports -1.
        if (printingHistoryData.size() > 0) {
            stringObjectHashMap.put("rfidHistoryMetresStatusCode", 0);
        } else {
            stringObjectHashMap.put("rfidHistoryMetresStatusCode", -1);
        }
        stringObjectHashMap.put("rfidHistoryMetres", printingHistoryData);
        return stringObjectHashMap;
    }

    /**
     * 获取打印机RFID读取成功次数
     *
     * @param outputStream 需要数据
     * @param inputStream  打印机返回数据
     * @param callback     回调结果
     * @return HashMap 读取次数信息
     */
    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Follows the version ranges of isSupportGetPrinterSuccessRfid; outside them, state -3 and
        // both counts -1 are returned without I/O.
        if (isSupportGetPrinterSuccessRfid()) {
            return DataCheck.getPrinterRfidSuccessTimes(DataSend.getPrinterRfidSuccessTimes(outputStream, inputStream, callback, false));
        } else {
            HashMap<String, Object> stringObjectHashMap = new HashMap<>(3);
            stringObjectHashMap.put("RfidDefaultState", -3);
            stringObjectHashMap.put("RfidReadTotalNumber", -1);
            stringObjectHashMap.put("RfidReadSuccessNumber", -1);
            return stringObjectHashMap;
        }
    }

    /**
     * 是否允许获取打印机使用记录
     *
     * @return boolean
     */
    @Override
    public boolean isSupportGetPrinterHistory() {
        //软件版本3.27及以上支持获取打印记录
        return JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() >= 3.27;
    }

    /**
     * 是否支持获取RFID读取成功次数
     *
     * @return boolean
     */
    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        double printerSoftwareVersionNumber = JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber();
        // Supported for 3.29 to below 3.62, and from 3.64 on: 3.28 and 3.62 to 3.63 give false,
        // while 3.30 and 3.64 give true.
        return (printerSoftwareVersionNumber >= 3.29 && printerSoftwareVersionNumber < 3.62) || printerSoftwareVersionNumber >= 3.64;
    }

    /**
     * The not-supported and busy markers are tested before the success head, so those replies
     * return "-3" or "-2" instead of falling through to "-1".
     */
    @Override
    public String getPrinterBluetoothAddress(OutputStream outPut, InputStream inPut, Callback callback) {
        byte[] returnDate = DataSend.getPrinterBluetoothAddress(outPut, inPut,
                Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD,
                13, callback, false);
        if (DataCheck.isContainData(returnDate, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }
        if (DataCheck.isContainData(returnDate, Constant.PRINTER_IS_BUSY)) {
            return "-2";
        }
        byte[] checkData = DataCheck.parseContainHeadData(returnDate,
                Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);
        if (checkData == null) {
            return "-1";
        }
        return DataCheck.checkPrinterMacAddress(checkData);
    }

    /**
     * 返回缓存的打印机信息
     */
    @Override
    public PrinterInfo getPrinterInformation(OutputStream outPut, InputStream inPut, Callback callback) {
        //标记不支持获取打印机信息
        JCPrinter.sPrinterInfo.setIsSupportGetPrinterInfo(-3);
       // No instruction is sent; the shared cached object is returned after its support flag is
       // set to -3, which every other holder of sPrinterInfo will also see.
       return JCPrinter.sPrinterInfo;
    }

    /**
     * 获取打印机区域码
     */
    @Override
    public int getAreaCode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The head-parse result goes straight to checkAreaCode, so a null from a mismatched reply
        // is passed on for checkAreaCode to handle.
        return DataCheck.checkAreaCode(DataCheck.parseContainHeadData(DataSend.printerAreaGetterInstructionSend(outputStream,
                inputStream, Constant.GET_PRINTER_AREA_SUCCESS_HEAD,
                9, callback , true), Constant.GET_PRINTER_AREA_SUCCESS_HEAD));
    }

    /**
     * 固定返回1
     */
    @Override
    public int getPrintMode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // No I/O; the streams and callback are ignored.
        return 1;
    }

    /**
     * 不支持，返回-3
     */
    @Override
    public int getPrinterLanguage(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The streams and callback are ignored.
        return -3;
    }

    /**
     * 不支持，返回-3
     */
    @Override
    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The streams and callback are ignored.
        return -3;
    }

}
