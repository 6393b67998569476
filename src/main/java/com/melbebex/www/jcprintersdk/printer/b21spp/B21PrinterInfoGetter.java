/*
 * Answers printer-information queries for one model by sending DataSend instructions over the
 * given streams and decoding the replies with DataCheck. Most String getters follow one sequence:
 * the reply is first checked for the not-supported marker ("-3"), then for the busy marker ("-2"),
 * and then the bytes after the expected success head are extracted, giving "-1" when that head is
 * missing. Integer results use the same -3, -2 and -1 codes. Several features depend on the
 * firmware version in JCPrinter.sPrinterInfo, so that value must be filled in before those calls.
 * Some queries return fixed values without any I/O, and some requests switch off the heartbeat
 * flag in HeartBeatConstant.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description getPrinterInfo接口实现类
 */
public class B21PrinterInfoGetter implements PrinterInfoGetter {


    public B21PrinterInfoGetter() {
    }

    /**
     * 获取打印机浓度
     */
    @Override
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The success head and length 8 describe the expected reply. The int from DataSend is
        // returned without any further check here.
        return DataSend.printerDensityGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8, callback, false);
    }

    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8, callback, false);
    }

    /**
     * 获取打印机自动关机时间
     */
    @Override
    public int getAutoShutDownTime(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // A busy query runs first and its -2 and -1 results are returned as they are. Only other
        // results lead to the actual shutdown-time request, whose reply DataCheck.checkPrinterInfo
        // decodes with selector 6.
        int data = DataSend.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (data == -2) {
            return -2;
        }

        if (data == -1) {
            return -1;
        }
        return DataCheck.checkPrinterInfo(6, DataSend.printerAutoShutDownTimeGetterInstructionSend(outputStream, inputStream,
                Constant.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD, 8, callback, false));
    }

    /**
     * 获取打印机软件版本
     */
    @Override
    public String getPrinterSoftWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] data = DataSend.printerSoftWareVersionGetterInstructionSend(outputStream,
                inputStream, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD, 9, callback, false);

        // Not-supported is checked before busy, so a reply that contains both markers yields "-3".
        if (DataCheck.isContainData(data, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }
        if (DataCheck.isContainData(data, Constant.PRINTER_IS_BUSY)) {
            return "-2";
        }

        // Only the bytes behind the success head are decoded. A reply without that head gives null
        // and then "-1".
        byte[] responseData = DataCheck.parseContainHeadData(data, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD);
        if (responseData == null) {
            return "-1";
        }
        return DataCheck.checkPrinterSoftWareVersion(responseData, false);

    }

    /**
     * 获取打印机电量
     */
    @Override
    public int getPrinterElectricity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The heartbeat flag is switched off before the request, and this method does not switch
        // it back on. The reply is decoded with selector 9.
        HeartBeatConstant.getInstance().setBeat(false);
        return DataCheck.checkPrinterInfo(9, DataSend.printerElectricityGetterInstructionSend(outputStream, inputStream,
                Constant.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD, 8, callback, false));
    }

    /**
     * 获取打印机序列号
     */
    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] pdata = DataSend.printerSnGetterInstructionSend(outputStream, inputStream,
                Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD, 12, callback, false);

        if (DataCheck.isContainData(pdata, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }
        if (DataCheck.isContainData(pdata, Constant.PRINTER_IS_BUSY)) {
            return "-2";
        }

        byte[] responseData = DataCheck.parseContainHeadData(pdata, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        if (responseData == null) {
            return "-1";
        }

        // The firmware version picks the decoding flag. For example, version 1.9 takes the true
        // branch, while 2.0 and above take false.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 2.0) {
            return DataCheck.checkPrinterSn(responseData, true);
        } else {
            return DataCheck.checkPrinterSn(responseData, false);
        }

    }

    @Override
    public boolean isSupportSetMaterial() {
        return false;
    }

    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] data = DataSend.printerHardWareVersionGetterInstructionSend(outputStream, inputStream,
                Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD, 9, callback, false);

        if (DataCheck.isContainData(data, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }
        if (DataCheck.isContainData(data, Constant.PRINTER_IS_BUSY)) {
            return "-2";
        }

        byte[] responseData = DataCheck.parseContainHeadData(data, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);
        if (responseData == null) {
            return "-1";
        }
        return DataCheck.checkPrinterHardWareVersion(responseData, false);

    }

    @Override
    public boolean isPrinterSupportrWriteRfid() {
        return false;
    }


    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String antennaParam) {
        // The reply goes straight to DataCheck, with no busy or not-supported check first.
        byte[] result = DataSend.printerRFIDInfoGetterInstructionSend(outputStream, inputStream, callback, false);

        return DataCheck.checkPrinterRfidParameter(result);
    }

    /**
     * 多天线参数实现
     */
    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream outputStream, InputStream inputStream, Callback callback, String antennaParam) {
        // Only one antenna is queried, so the list always holds exactly one entry: whatever map
        // getPrinterRfidParameter returned.
        List<HashMap<String, Object>> antennaList = new ArrayList<>();
        HashMap<String, Object> map = getPrinterRfidParameter(outputStream, inputStream, callback, antennaParam);
        antennaList.add(map);
        return antennaList;
    }

    @Override
    public int getPrintMode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Fixed mode 1, returned without contacting the printer.
        return 1;
    }

    @Override
    public int getPrinterLanguage(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Returns -3, the code other getters here use for not-supported, without any I/O.
        // getPrinterSpeed below does the same.
        return -3;
    }

    @Override
    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream os, InputStream is, Callback callback) {
        // The list starts empty, so every early return still stores a list under
        // "rfidHistoryMetres" next to its status code.
        ArrayList<PrintingHistoryData> list = new ArrayList<>();

        HashMap<String, Object> data = new HashMap<>(2);
        // Firmware below 1.19 returns status -3 without contacting the printer. This is the same
        // threshold that isSupportGetPrinterHistory checks.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 1.19) {
            data.put("rfidHistoryMetresStatusCode", -3);
            data.put("rfidHistoryMetres", list);
            return data;
        }

        byte[] historyParentReturn = DataSend.printerPrintingHistorySend(os, is, callback, false);

        // Here busy is checked before not-supported, the opposite order to the String getters, so
        // a reply containing both markers gives -2.
        if (DataCheck.isContainData(historyParentReturn, Constant.PRINTER_IS_BUSY)) {
            data.put("rfidHistoryMetresStatusCode", -2);
            data.put("rfidHistoryMetres", list);
            return data;
        }

        if (DataCheck.isContainData(historyParentReturn, Constant.PRINTER_NOT_SUPPORTED)) {
            data.put("rfidHistoryMetresStatusCode", -3);
            data.put("rfidHistoryMetres", list);
            return data;
        }

        // A non-empty reply is parsed into history entries with status 0. An empty reply gives
        // status -1 and an empty list.
        if (historyParentReturn.length > 0) {
            list = DataCheck.printingHistoryData(historyParentReturn, callback, false);
            data.put("rfidHistoryMetresStatusCode", 0);
        }else {
            data.put("rfidHistoryMetresStatusCode", -1);
        }

        data.put("rfidHistoryMetres", list);
        return data;
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        return JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() >= 1.19;
    }

    /**
     * 获取打印机成功RFID次数
     */
    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The heartbeat is off only while the request runs. If DataSend throws, the line that
        // turns it back on is skipped.
        HeartBeatConstant.getInstance().setBeat(false);
        byte[] res = DataSend.getPrinterRfidSuccessTimes(outputStream, inputStream, callback, false);
        HeartBeatConstant.getInstance().setBeat(true);
        return DataCheck.getPrinterRfidSuccessTimes(res);
    }


    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        // Same 1.19 version threshold as the history support check.
        return JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() >= 1.19;
    }


    @Override
    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback printCallback) {
        // Firmware below 1.27 returns -3 before any I/O.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 1.27) {
            return -3;
        }

        // Only a busy result of -2 ends early. Any other value, including -1, goes on to the Wi-Fi
        // request.
        int data = DataSend.queryPrinterIsBusyInstructionSend(outputStream, inputStream, printCallback, false);
        if (data == -2) {
            return -2;
        }

        // The 40-byte buffer is filled by the request but not read here, so the result is 0 when
        // the request succeeds and -1 when it fails or throws IOException.
        byte[] response = new byte[40];
        try {
            boolean ret = DataSend.repeatRequestAndTimeoutWithRefuseProcessingToWifi(outputStream, inputStream, false, response, Constant.GET_PRINTER_WIFI_IP, Constant.GET_PRINTER_WIFI_IP_RETURN_HEADER, printCallback, false);

            if (!ret) {
                return -1;
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public String getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] data = DataSend.getPrinterBluetoothAddress(outputStream, inputStream,
                Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD, 13, callback, false);

        if (DataCheck.isContainData(data, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }
        if (DataCheck.isContainData(data, Constant.PRINTER_IS_BUSY)) {
            return "-2";
        }

        byte[] responseData = DataCheck.parseContainHeadData(data, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);
        if (responseData == null) {
            return "-1";
        }
        return DataCheck.checkPrinterMacAddress(responseData);

    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback) {
        PrinterInfo printerInfo = new PrinterInfo();
        // Returns a new PrinterInfo marked -3, without contacting the printer.
        printerInfo.setIsSupportGetPrinterInfo(-3);
        return printerInfo;
    }

    @Override
    public int getAreaCode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Extraction and decoding are chained in one call. A reply without the area head passes
        // null to checkAreaCode, which then decides the result.
        return DataCheck.checkAreaCode(DataCheck.parseContainHeadData(DataSend.printerAreaGetterInstructionSend(outputStream,
                inputStream, Constant.GET_PRINTER_AREA_SUCCESS_HEAD, 9, callback, false), Constant.GET_PRINTER_AREA_SUCCESS_HEAD));
    }
}
