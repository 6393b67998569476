/*
 * Answers device queries for the B3S by sending one instruction per query over the given streams
 * and decoding the reply through DataCheck. Where a reply is checked, the not-supported marker is
 * tested first and returns "-3". Some queries then test the busy marker, which returns "-2". Next
 * the expected success head is stripped, and a reply without it yields "-1". Several queries first
 * read a version held in JCPrinter.sPrinterInfo and return "-3" below a threshold without any I/O.
 * RFID, history, network and speed queries return fixed placeholder values.
 */
package com.melbebex.www.jcprintersdk.printer.b3s;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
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

public class B3sPrinterInfoGetter implements PrinterInfoGetter {
    @Override
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Returns the value from DataSend unchanged, with no decoding in this class; getLabelType
        // works the same way.
        return DataSend.printerDensityGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_DENSITY_SUCCESS_HEAD,
                8, callback, false);
    }

    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD,
                8, callback, false);
    }

    @Override
    public int getPrinterLanguage(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The raw reply goes to DataCheck.checkPrinterInfo with first argument 5. Auto shutdown
        // and electricity use the same routine with 6 and 9.
        byte[] data = DataSend.printerLanguageGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_LANGUAGE_SUCCESS_HEAD,
                8, callback, false);
        return DataCheck.checkPrinterInfo(5, data);
    }

    @Override
    public int getAutoShutDownTime(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] data = DataSend.printerAutoShutDownTimeGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD,
                8, callback, false);
        return DataCheck.checkPrinterInfo(6, data);
    }

    @Override
    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Returns -3 without touching the streams.
        return -3;
    }

    @Override
    public String getPrinterSoftWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] data = DataSend.printerSoftWareVersionGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD,
                9, callback, false);
        // Checked on the raw reply, so only replies without the marker reach head parsing.
        if (DataCheck.isContainData(data, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }
        data = DataCheck.parseContainHeadData(data, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD);
        if (data == null) {
            return "-1";
        }
        return DataCheck.checkPrinterSoftWareVersion(data, false);
    }

    @Override
    public int getPrinterElectricity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] data = DataSend.printerElectricityGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD,
                8, callback, false);
        return DataCheck.checkPrinterInfo(9, data);
    }

    @Override
    public int getPrintMode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Fixed mode 1, with no instruction sent.
        return 1;
    }

    @Override
    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Reads the version already stored in the shared printer info, so it reflects whatever was
        // recorded before this call. Below 2.0 nothing is sent.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 2.0) {
            return "-3";
        }
        byte[] data = DataSend.printerSnGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD,
                12, callback, false);
        if (DataCheck.isContainData(data, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }
        data = DataCheck.parseContainHeadData(data, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        if (data == null) {
            return "-1";
        }
        // Versions from 2.0 up to below 5.0 decode with true, and 5.0 and above with false. For
        // example, 4.5 takes the true branch and 5.0 the false one.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 5.0) {
            return DataCheck.checkPrinterSn(data, true);
        }
        return DataCheck.checkPrinterSn(data, false);
    }

    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] data = DataSend.printerHardWareVersionGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD,
                9, callback, false);
        data = DataCheck.parseContainHeadData(data, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);
        if (data == null) {
            return "-1";
        }
        return DataCheck.checkPrinterHardWareVersion(data, false);
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String methodName) {
        // Capacity 7 matches the seven keys. Strings default to empty and numbers to -3, so
        // callers get every key although nothing is read from the device.
        HashMap<String, Object> contentAndStateHashMap = new HashMap<>(7);
        contentAndStateHashMap.put("RfidUuid", "");
        contentAndStateHashMap.put("RfidBarCode", "");
        contentAndStateHashMap.put("RfidBatchSerialNumber", "");
        contentAndStateHashMap.put("RfidAllPaperMetres", -3);
        contentAndStateHashMap.put("RfidUsedPaperMetres", -3);
        contentAndStateHashMap.put("RfidConsumablesType", -3);
        contentAndStateHashMap.put("RfidDefaultState", -3);
        return contentAndStateHashMap;
    }

    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream outputStream, InputStream inputStream, Callback callback, String methodName) {
        // Wraps the single placeholder map in a one-element list.
        List<HashMap<String, Object>> rfidParameter = new ArrayList<>();
        HashMap<String, Object> contentAndStateHashMap = getPrinterRfidParameter(outputStream, inputStream, callback, methodName);
        rfidParameter.add(contentAndStateHashMap);
        return rfidParameter;
    }

    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback callback) {
        HashMap<String, Object> printStateAndTimesMap = new HashMap<>(3);
        printStateAndTimesMap.put("RfidDefaultState", -3);
        printStateAndTimesMap.put("RfidReadTotalNumber", -3);
        printStateAndTimesMap.put("RfidReadSuccessNumber", -3);
        return printStateAndTimesMap;
    }

    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The history list stays empty and its status is -3.
        ArrayList<String> count = new ArrayList<>();
        HashMap<String, Object> contentAndStateHashMap = new HashMap<>(2);
        contentAndStateHashMap.put("rfidHistoryMetresStatusCode", -3);
        contentAndStateHashMap.put("rfidHistoryMetres", count);
        return contentAndStateHashMap;
    }

    @Override
    public String getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // This gate reads the hardware version, unlike the other version checks, which read the
        // software version. Below 4.01 it returns "-3" with no I/O.
        if (JCPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() < 4.01) {
            return "-3";
        }
        byte[] data = DataSend.getPrinterBluetoothAddress(outputStream, inputStream, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD,
                13, callback, false);
        if (DataCheck.isContainData(data, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }
        // A busy reply returns "-2"; this is checked after not-supported and before head parsing.
        if (DataCheck.isContainData(data, Constant.PRINTER_IS_BUSY)) {
            return "-2";
        }
        data = DataCheck.parseContainHeadData(data, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);
        if (data == null) {
            return "-1";
        }
        return DataCheck.checkPrinterMacAddress(data);
    }

    /**
     * Capability flags: history, RFID success counts, material setting and RFID writing all report
     * false.
     */
    @Override
    public boolean isSupportGetPrinterHistory() {
        return false;
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return false;
    }

    @Override
    public boolean isSupportSetMaterial() {
        return false;
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Below 4.01 a fresh PrinterInfo is returned with only the support flag set, to -3.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 4.01) {
            PrinterInfo printerInfo = new PrinterInfo();
            printerInfo.setIsSupportGetPrinterInfo(-3);
            return printerInfo;
        }
        PrinterInfo printerInfo = new PrinterInfo();
        byte[] data = DataSend.getPrinterInformation(outputStream, inputStream, callback, false);
        if (DataCheck.isContainData(data, Constant.PRINTER_NOT_SUPPORTED)) {
            printerInfo.setIsSupportGetPrinterInfo(-3);
            return printerInfo;
        }
        if (DataCheck.isContainData(data, Constant.PRINTER_IS_BUSY)) {
            printerInfo.setIsSupportGetPrinterInfo(-2);
            return printerInfo;
        }
        // The whole reply goes to DataCheck, which builds the PrinterInfo; no head is stripped
        // here.
        return DataCheck.checkPrinterInformation(data, false);
    }

    @Override
    public int getAreaCode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The only query here that passes true as the last DataSend argument. The stripped data
        // goes straight to checkAreaCode.
        byte[] data = DataSend.printerAreaGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_AREA_SUCCESS_HEAD,
                9, callback, true);
        data = DataCheck.parseContainHeadData(data, Constant.GET_PRINTER_AREA_SUCCESS_HEAD);
        return DataCheck.checkAreaCode(data);
    }

    @Override
    public boolean isPrinterSupportrWriteRfid() {
        return false;
    }
}
