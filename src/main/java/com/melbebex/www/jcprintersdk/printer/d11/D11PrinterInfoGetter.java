/*
 * Reads D11 printer settings and status by sending query commands and parsing replies that begin
 * with a given success header. Several getters first check the software or hardware version cached
 * in JCPrinter.sPrinterInfo and return fixed codes for versions that lack a feature. By
 * convention, "-3" or -3 means not supported, -1 means no usable reply and -2 means busy. Some
 * values (print mode, language, network state, RFID writing, material setting) are fixed answers
 * and involve no device exchange. The protocol number given to the constructor picks how version
 * replies are decoded.
 */
package com.melbebex.www.jcprintersdk.printer.d11;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * D11打印机
 * 获取打印机参数信息
 */
public class D11PrinterInfoGetter implements PrinterInfoGetter {
    protected static final String TAG = "D11PrinterInfoGetter";

    public D11PrinterInfoGetter(int ptl) {
        this.protocol = ptl;
    }

    /**
     * Protocol number from the constructor; the version parsers get the flag protocol != 2.
     */
    int protocol;

    /**
     * 获取打印浓度
     *
     * @return 打印浓度
     */
    @Override
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback) {
        // The literal length argument (8 here) is passed with the success header to the shared
        // send helper, as in the other queries below.
        return DataSend.printerDensityGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8, allowNoPrinterCallback, false);
    }

    /**
     * 获取打印速度
     *
     * @return 打印速度
     */
    @Override
    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback) {
        return DataSend.printerSpeedGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SPEED_SUCCESS_HEAD, 8, allowNoPrinterCallback, false);
    }


    /**
     * 获取标签类型
     * 硬件版本号2.0以前的打印机开启心跳后默认返回1
     *
     * @return 标签类型
     */
    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback) {
        // Below hardware version 2.0 no query is sent: the heartbeat flag is switched on and type
        // 1 is reported.
        if (JCPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() < 2.0) {
            HeartBeatConstant.getInstance().setBeat(true);
            return 1;
        } else if (JCPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() >= 2.0) {
            return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8, allowNoPrinterCallback, false);
        } else {
            // Only reached when the version is NaN, since both comparisons above are false for
            // NaN.
            HeartBeatConstant.getInstance().setBeat(true);
            return -1;
        }
    }


    /**
     * 获取打印机自动关机时间
     *
     * @return 自动关机时间
     */
    @Override
    public int getAutoShutDownTime(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback) {
        byte[] receiveData = DataSend.printerAutoShutDownTimeGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD, 8, allowNoPrinterCallback, true);
        // The reply is read through DataCheck.checkPrinterInfo with 6 as its first argument.
        return DataCheck.checkPrinterInfo(6, receiveData);
    }


    /**
     * 获取打印机软件版本
     *
     * @return 软件版本号，解析失败返回"-1"
     */
    @Override
    public String getPrinterSoftWareVersion(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback) {
        byte[] receiveData = DataSend.printerSoftWareVersionGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD, 9, allowNoPrinterCallback, true);
        final byte[] returnData = DataCheck.parseContainHeadData(receiveData, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD);
        if (returnData == null) {
            return "-1";
        }
        // Returns the string "-1", not a number, when no header-prefixed block is found in the
        // reply.
        return DataCheck.checkPrinterSoftWareVersion(returnData, protocol != 2);
    }

    /**
     * 获取打印机电量
     *
     * @return 电量，未收到数据返回-1
     */
    @Override
    public int getPrinterElectricity(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback) {
        byte[] receiveData = DataSend.printerElectricityGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD, 8, allowNoPrinterCallback, false);
        // A reply equal to 20 zero bytes counts as no data received and gives -1 before any
        // parsing.
        if (Arrays.equals(receiveData, new byte[20])) {
            return -1;
        }
        return DataCheck.checkPrinterInfo(9, receiveData);
    }

    /**
     * 获取打印机MAC地址(软件版本9.0以下不支持)
     *
     * @return MAC地址
     */
    @Override
    public String getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback) {
        JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber();
        try {
            // The software version is asked of the printer again here, not taken from the cached
            // printer info, so this method makes two exchanges.
            byte[] versionReceiveData = DataSend.printerSoftWareVersionGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD, 9, allowNoPrinterCallback, true);
            final byte[] versionData = DataCheck.parseContainHeadData(versionReceiveData, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD);
            if (versionData == null) {
                return "-1";
            }
            // Versions below 9.0 report "-3" without asking for the address; for example, a parsed
            // "8.5" stops here.
            if (Float.parseFloat(DataCheck.checkPrinterSoftWareVersion(versionData, protocol != 2)) < 9.0) {
                return "-3";
            }
            byte[] receiveData = DataSend.getPrinterBluetoothAddress(outputStream, inputStream, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD, 13, allowNoPrinterCallback, false);
            // The not-supported marker is checked before the busy marker, so a reply holding both
            // returns "-3".
            if (DataCheck.isContainData(receiveData, Constant.PRINTER_NOT_SUPPORTED)) {
                return "-3";
            }
            if (DataCheck.isContainData(receiveData, Constant.PRINTER_IS_BUSY)) {
                return "-2";
            }
            final byte[] returnData = DataCheck.parseContainHeadData(receiveData, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);
            if (returnData == null) {
                return "-1";
            }
            return DataCheck.checkPrinterMacAddress(returnData);
        } catch (Exception e) {
            return "-3";
        }
    }

    /**
     * 获取打印机SN码
     *
     * @return 打印机SN码，软件版本2.0以下返回"-3"
     */
    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback) {
        // Uses the cached software version: below 2.0 no command is sent.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 2.0) {
            return "-3";
        } else {
            byte[] receiveData = DataSend.printerSnGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD, 12, allowNoPrinterCallback, true);
            final byte[] returnData = DataCheck.parseContainHeadData(receiveData, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
            if (returnData == null) {
                return "-1";
            }
            // The version decides the flag passed to checkPrinterSn: true below 8.0, false from
            // 8.0 up.
            if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 8.0) {
                return DataCheck.checkPrinterSn(returnData,true);
            } else {
                return DataCheck.checkPrinterSn(returnData,false);
            }
        }
    }

    /**
     * 获取打印机所在区域
     *
     * @return 打印机所在区域
     */
    @Override
    public int getAreaCode(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback) {
        byte[] receiveData = DataSend.printerAreaGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_AREA_SUCCESS_HEAD, 9, allowNoPrinterCallback, true);
        byte[] returnData = DataCheck.parseContainHeadData(receiveData, Constant.GET_PRINTER_AREA_SUCCESS_HEAD);
        // returnData is passed to checkAreaCode as is; no null test is made here, unlike the other
        // getters.
        return DataCheck.checkAreaCode(returnData);
    }

    /**
     * 获取打印机工作模式
     *
     * @return 打印机工作模式
     */
    @Override
    public int getPrintMode(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback) {
        // Fixed mode 1, reported without asking the printer.
        return 0x01;
    }

    /**
     * 获取打印语言
     *
     * @return 打印语言
     */
    @Override
    public int getPrinterLanguage(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback) {
        // Fixed "not supported" code; nothing is sent to the printer.
        return -3;
    }

    /**
     * 获取打印机网络信息状态
     *
     * @return 打印机网络信息状态
     */
    @Override
    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback) {
        return -3;
    }

    /**
     * 判断打印机是否支持RFID写入功能
     */
    @Override
    public boolean isPrinterSupportrWriteRfid() {
        return false;
    }

    /**
     * 获取打印机信息
     */
    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Marks the shared printer info as not supporting the full info query and returns that
        // same static object without any device exchange.
        JCPrinter.sPrinterInfo.setIsSupportGetPrinterInfo(-3);
        return JCPrinter.sPrinterInfo;
    }

    /**
     * 是否支持设置材质
     */
    @Override
    public boolean isSupportSetMaterial() {
        return false;
    }

    /**
     * 获取打印机硬件版本
     *
     * @return 硬件版本号，解析失败返回"-1"
     */
    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback) {
        LogFileUtils.d(TAG, "SDK-功能测试-硬件版本号获取-进入D11获取打印机参数信息子类");

        byte[] receiveData = DataSend.printerHardWareVersionGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD, 9, allowNoPrinterCallback, true);
        LogFileUtils.d(TAG,"SDK-功能测试-硬件版本号获取-D11子类发送指令后返回的数据:"+ByteUtil.toHexLog(receiveData));
        final byte[] returnData = DataCheck.parseContainHeadData(receiveData, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);
        LogFileUtils.d(TAG,"SDK-功能测试-硬件版本号获取-D11子类返回数据后解析后返回的数据"+ByteUtil.toHexLog(receiveData));

        if (returnData == null) {
            return "-1";
        }
        // The hex logs above show the raw reply; a missing header block gives "-1" before version
        // decoding.
        return DataCheck.checkPrinterHardWareVersion(returnData, protocol != 2);
    }

    /**
     * 获取打印机RFID参数(版本3.0以下不支持)
     */
    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback, String bluetoothSoftWareVersion) {
        // Capacity 7 matches the seven keys of the fallback map below.
        HashMap<String, Object> rfidParameter = new HashMap<>(7);
        // The version string comes from the caller; a non-numeric one makes parseDouble throw
        // NumberFormatException.
        if (Double.parseDouble(bluetoothSoftWareVersion) >= 3.0) {
            byte[] receiveData = DataSend.printerRFIDInfoGetterInstructionSend(outputStream, inputStream, allowNoPrinterCallback, true);
            rfidParameter = DataCheck.checkPrinterRfidParameter(receiveData);
            return rfidParameter;
        } else {
            // Below version 3.0 the same seven keys are filled with placeholders: empty strings
            // for identifiers and -3 for numeric fields.
            rfidParameter.put("RfidUuid", "");
            rfidParameter.put("RfidBarCode", "");
            rfidParameter.put("RfidBatchSerialNumber", "");
            rfidParameter.put("RfidAllPaperMetres", -3);
            rfidParameter.put("RfidUsedPaperMetres", -3);
            rfidParameter.put("RfidConsumablesType", -3);
            rfidParameter.put("RfidDefaultState", -3);
        }
        return rfidParameter;
    }

    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback, String bluetoothSoftWareVersion) {
        List<HashMap<String, Object>> rfidParameters = new ArrayList<>();
        HashMap<String, Object> rfidParameter = getPrinterRfidParameter(outputStream, inputStream, allowNoPrinterCallback, bluetoothSoftWareVersion);
        rfidParameters.add(rfidParameter);
        return rfidParameters;
    }

    /**
     * 获取打印机打印历史数据(RFID耗材)
     */
    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback) {
        ArrayList<PrintingHistoryData> printingHistoryDataList = new ArrayList<>();
        HashMap<String, Object> historyData = new HashMap<>(2);
        // Below cached software version 3.27 the status code is -3 and the history list is empty;
        // no command is sent.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 3.27 ){
            historyData.put("rfidHistoryMetresStatusCode", -3);
            historyData.put("rfidHistoryMetres", printingHistoryDataList);
            return historyData;
        } else {
            byte[] allData = DataSend.printerPrintingHistorySend(outputStream, inputStream, allowNoPrinterCallback, true);
            // An empty reply is not parsed and leaves the list empty.
            if (allData.length > 0) {
                printingHistoryDataList = DataCheck.printingHistoryData(allData, allowNoPrinterCallback, false);
            }
            // Status 0 when at least one history entry was parsed, otherwise -1; the list is
            // stored either way.
            if (printingHistoryDataList.size() > 0) {
                historyData.put("rfidHistoryMetresStatusCode", 0);
            } else {
                historyData.put("rfidHistoryMetresStatusCode", -1);
            }
            historyData.put("rfidHistoryMetres", printingHistoryDataList);
            return historyData;
        }
    }

    /**
     * 判断打印机是否支持获取RFID历史数据功能(判断下位机版本)
     */
    @Override
    public boolean isSupportGetPrinterHistory() {
        // Uses the same 3.27 threshold as getPrintingHistory.
        return JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() >= 3.27;
    }

    /**
     * 打印成功后RFID读取次数
     */
    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback allowNoPrinterCallback) {
        // On versions that lack this query, a default map is returned with RfidDefaultState -3 and
        // both read counts -1.
        if (isSupportGetPrinterSuccessRfid()) {
            byte[] readTimes = DataSend.getPrinterRfidSuccessTimes(outputStream, inputStream, allowNoPrinterCallback, false);
            return DataCheck.getPrinterRfidSuccessTimes(readTimes);
        } else {
            HashMap<String, Object> printerRfidSuccessTimesData = new HashMap<>(3);
            printerRfidSuccessTimesData.put("RfidDefaultState", -3);
            printerRfidSuccessTimesData.put("RfidReadTotalNumber", -1);
            printerRfidSuccessTimesData.put("RfidReadSuccessNumber", -1);
            return printerRfidSuccessTimesData;
        }
    }

    /**
     * 判断打印机是否支持获取打印机打印完成后RFID读取次数
     */
    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        double bluetoothSoftWareVersion = JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber();

        // && binds tighter than ||, so the supported ranges are [3.29, 3.62) and [3.64, ∞). For
        // example, 3.61 and 3.64 are supported, but 3.62, 3.63 and 3.28 are not.
        if (bluetoothSoftWareVersion >= 3.29 && bluetoothSoftWareVersion < 3.62 || bluetoothSoftWareVersion >= 3.64) {
            return true;
        } else {
            return false;
        }
    }
}
