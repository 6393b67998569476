/*
 * Answers printer queries for the B32 model by sending each request over the given output stream
 * and reading the reply from the paired input stream through DataSend, then handing the raw reply
 * bytes to DataCheck for parsing. The class holds no fields of its own. It reads only the static
 * JCPrinter.sPrinterInfo and JCPrinter.sPrinterType, so some results depend on what those hold at
 * call time. String getters report failure as numeric strings: "-3" when the reply carries the
 * not-supported marker, "-2" when it carries the busy marker, and "-1" when the expected success
 * head is not found.
 */
package com.melbebex.www.jcprintersdk.printer.b32;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stateless implementation, so one instance can serve any number of connections, provided each
 * call gets its own matching stream pair.
 */
public class B32PrinterInfoGetter implements PrinterInfoGetter {

    @Override
    public int getPrinterDensity(OutputStream os, InputStream is,
                                 Callback callback) {

        // Density, speed and label type pass DataSend's integer result straight back, with no
        // DataCheck step, unlike the getters below.
        return DataSend.printerDensityGetterInstructionSend(os, is,
                Constant.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8, callback, false);
    }

    @Override
    public int getPrinterSpeed(OutputStream os, InputStream is,
                               Callback callback) {

        return DataSend.printerSpeedGetterInstructionSend(os, is,
                Constant.GET_PRINTER_SPEED_SUCCESS_HEAD, 8, callback, false);
    }

    @Override
    public int getLabelType(OutputStream os, InputStream is, Callback callback) {

        return DataSend.printerLabelGetterInstructionSend(os, is,
                Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8, callback,
                false);
    }

    @Override
    public int getPrintMode(OutputStream os, InputStream is, Callback callback) {

        // The DataSend result is filtered through checkPrinterInfo, with a selector number that
        // differs per query; the same helper serves the language, shutdown and electricity
        // getters.
        return DataCheck.checkPrinterInfo(13, DataSend.getPrinterPrintMode(os, is,
                Constant.GET_PRINTER_PRINT_MODE_SUCCESS_HEAD, 8, callback,
                false));
    }

    @Override
    public int getPrinterLanguage(OutputStream os, InputStream is,
                                  Callback callback) {

        return DataCheck
                .checkPrinterInfo(5,DataSend.printerLanguageGetterInstructionSend(os, is,
                    Constant.GET_PRINTER_LANGUAGE_SUCCESS_HEAD, 8, callback,
                    false));
    }

    @Override
    public int getAutoShutDownTime(OutputStream os, InputStream is,
                                   Callback callback) {

        return DataCheck.checkPrinterInfo(6,

                DataSend.printerAutoShutDownTimeGetterInstructionSend(os, is,
                        Constant.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD, 8, callback,
                        false));
    }

    @Override
    public String getPrinterSoftWareVersion(OutputStream os, InputStream is,
                                            Callback callback) {

        byte[] receiveBack = DataSend.printerSoftWareVersionGetterInstructionSend(os, is,
                Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD, 9, callback,
                false);

        // The not-supported marker is checked first, so such a reply yields "-3" before any head
        // parsing is attempted.
        if (DataCheck.isContainData(receiveBack, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }

        // A null result means the success head was not found in the reply, which is reported as
        // "-1".
        byte[] useData = DataCheck.parseContainHeadData(receiveBack,
                Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD);
        if (null == useData) {
            return "-1";
        }

        return DataCheck.checkPrinterSoftWareVersion(useData, false);
    }

    @Override
    public int getPrinterElectricity(OutputStream os, InputStream is,
                                     Callback callback) {


        return DataCheck.checkPrinterInfo(9,

                DataSend.printerElectricityGetterInstructionSend(os, is,
                        Constant.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD, 8, callback,
                        false));
    }

    @Override
    public String getPrinterSn(OutputStream os, InputStream is,
                               Callback callback) {

        byte[] receiveBack = DataSend.printerSnGetterInstructionSend(os, is,
                Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD, 12, callback,
                false);

        if (DataCheck.isContainData(receiveBack, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }

        byte[] useData = DataCheck.parseContainHeadData(receiveBack,
                Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);

        if (null == useData) {

            return "-1";
        }

        // The serial number is decoded in one of two ways depending on the software version number
        // held in the shared JCPrinter.sPrinterInfo; for example, a stored version of 0 selects
        // the true branch, and 1 or higher selects false.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 1) {
            return DataCheck.checkPrinterSn(useData, true);
        }

        return DataCheck.checkPrinterSn(useData, false);
    }

    @Override
    public String getPrinterHardWareVersion(OutputStream os, InputStream is,
                                            Callback callback) {

        byte[] receiveBack = DataSend.printerHardWareVersionGetterInstructionSend(os, is,
                Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD, 9, callback,
                false);

        // Unlike the software-version getter, there is no not-supported check here, so any reply
        // lacking the success head, including a not-supported one, comes back as "-1".
        byte[] useData = DataCheck.parseContainHeadData(receiveBack,
                Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);

        if (null == useData) {

            return "-1";
        }

        return DataCheck.checkPrinterHardWareVersion(useData, false);
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream os,
                                                           InputStream is, Callback callback, String printerSn) {

        byte[] receiveBack = DataSend.printerRFIDInfoGetterInstructionSend(os, is,
                callback, true);
        // The parsed map's keys decide which adjustments below apply; a missing key simply skips
        // its adjustment.
        HashMap<String, Object> dateMap = DataCheck.checkPrinterRfidParameter(receiveBack);

        if (dateMap.containsKey("RfidDefaultState")) {
            // In default state the paper lengths are reported in units of ten
            if ((int) dateMap.get("RfidDefaultState") == 0) {
                if (dateMap.containsKey("RfidAllPaperMetres")) {
                    // The casts require Integer values in the map. For example, a stored value of
                    // 35 becomes 350.
                    dateMap.put("RfidAllPaperMetres",
                            (int) dateMap.get("RfidAllPaperMetres") * 10);
                }
                if (dateMap.containsKey("RfidUsedPaperMetres")) {
                    dateMap.put("RfidUsedPaperMetres",
                            (int) dateMap.get("RfidUsedPaperMetres") * 10);
                }
            }
        }
        return dateMap;
    }

    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream os, InputStream is, Callback callback,
                                                                  String printerSn) {
        // Wraps the single RFID result so callers of the list form always get exactly one map.
        List<HashMap<String, Object>> rfidList = new ArrayList<>();
        rfidList.add(getPrinterRfidParameter(os, is, callback, printerSn));
        return rfidList;
    }

    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream os, InputStream is, Callback callback) {

        // Starting from an empty list means an empty reply still yields a valid map with an empty
        // history.
        ArrayList<PrintingHistoryData> printingHistoryData = new ArrayList<>();

        HashMap<String, Object> dataMap = new HashMap<>(2);

        byte[] historyData = DataSend.printerPrintingHistorySend(os, is, callback, true);

        // A zero-length reply skips parsing entirely.
        if (historyData.length > 0) {
            printingHistoryData = DataCheck.printingHistoryData(historyData, callback, true);
        }

        // Status 0 means at least one history record was parsed, and -1 means none, whether the
        // reply was empty or parsing produced no entries.
        if (printingHistoryData.size() > 0) {
            dataMap.put("rfidHistoryMetresStatusCode", 0);
        } else {
            dataMap.put("rfidHistoryMetresStatusCode", -1);
        }

        // The list is stored even when empty, so callers can always read this key.
        dataMap.put("rfidHistoryMetres", printingHistoryData);

        return dataMap;
    }

    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream os, InputStream is, Callback callback) {

        byte[] successTimeBack = DataSend.getPrinterRfidSuccessTimes(os, is, callback,
                false);

        // The raw reply goes to DataCheck unchecked; all interpretation, including error markers,
        // is left to that helper.
        return DataCheck.getPrinterRfidSuccessTimes(successTimeBack);
    }

    @Override
    public boolean isPrinterSupportrWriteRfid() {

        // The decision rests only on the shared static printer type, not on a query to the device,
        // so it is only as current as JCPrinter.sPrinterType.
        return 2050 == JCPrinter.sPrinterType
                || 2052 == JCPrinter.sPrinterType;
    }

    @Override
    public String getPrinterBluetoothAddress(OutputStream os, InputStream is, Callback callback) {

        byte[] macAddressData = DataSend.getPrinterBluetoothAddress(os, is,
                Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD, 13, callback,
                false);

        // The order matters: a reply containing both markers reports "-3", not "-2".
        if (DataCheck.isContainData(macAddressData, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }

        if (DataCheck.isContainData(macAddressData, Constant.PRINTER_IS_BUSY)) {
            return "-2";
        }

        byte[] useData = DataCheck.parseContainHeadData(macAddressData,
                Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);

        if (null == useData) {
            return "-1";
        }

        return DataCheck.checkPrinterMacAddress(useData);
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream os, InputStream is, Callback callback) {

        // This object is returned only on the two error paths; on success, checkPrinterInformation
        // builds and returns its own PrinterInfo.
        PrinterInfo info = new PrinterInfo();

        byte[] receiveBack = DataSend.getPrinterInformation(os, is, callback, false);

        if (DataCheck.isContainData(receiveBack,
                Constant.PRINTER_NOT_SUPPORTED)) {
            // The error code is carried in the isSupportGetPrinterInfo field rather than by a
            // return value.
            info.setIsSupportGetPrinterInfo(-3);
            return info;
        }

        if (DataCheck.isContainData(receiveBack,
                Constant.PRINTER_IS_BUSY)) {
            info.setIsSupportGetPrinterInfo(-2);
            return info;
        }

        return DataCheck.checkPrinterInformation(receiveBack, false);
    }

    @Override
    public int getAreaCode(OutputStream os, InputStream is, Callback callback) {

        byte[] receiveBack = DataSend.printerAreaGetterInstructionSend(os, is,
                Constant.GET_PRINTER_AREA_SUCCESS_HEAD, 9, callback, true);

        // No marker checks are made here, and a null useData is passed straight to checkAreaCode,
        // which decides the result for a missing head.
        byte[] useData = DataCheck.parseContainHeadData(receiveBack,
                Constant.GET_PRINTER_AREA_SUCCESS_HEAD);

        return DataCheck.checkAreaCode(useData);
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        // Fixed capability flags for this model; none of them contacts the printer.
        return true;
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        return true;
    }

    @Override
    public boolean isSupportSetMaterial() {
        return true;
    }

    @Override
    public int getPrinterNetworkState(OutputStream os, InputStream is, Callback callback) {
        // Always reports -3, the same code the other getters use for a not-supported reply,
        // without sending anything to the printer.
        return -3;
    }
}
