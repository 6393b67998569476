/*
 * Answers the printer's information queries for this model. Each query sends a command through
 * DataSend and parses the reply with DataCheck. If no reply with the expected head comes back, the
 * string queries return "-1". The Bluetooth address query also returns "-3" when the printer does
 * not support it and "-2" when it is busy. The feature flags turn off RFID writing and turn on the
 * queries for printed RFID data and printing history.
 */
package com.melbebex.www.jcprintersdk.printer.b16;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class B16PrinterInfoGetter extends D11PrinterInfoGetter {

    protected static final String TAG = "B16PrinterInfoGetter";

    public B16PrinterInfoGetter(int printerType) {
        super(printerType);
    }

    @Override
    public boolean isPrinterSupportrWriteRfid() {
        return false;
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return true;
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        return true;
    }

    @Override
    public String getPrinterSoftWareVersion(OutputStream outputStream,InputStream inputStream, Callback callback) {
        byte[] receive = DataSend.printerSoftWareVersionGetterInstructionSend(outputStream,inputStream,
                Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD, 9, callback, true);
        // parseContainHeadData gives null when the reply lacks the expected head, which leads to
        // the "-1" result.
        receive = DataCheck.parseContainHeadData(receive, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD);
        // 没获取到
        if (receive == null) {
            return "-1";
        }
        return DataCheck.checkPrinterSoftWareVersion(receive, false);
    }

    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerLabelGetterInstructionSend(outputStream,inputStream,
                Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8, callback, false);
    }


    @Override
    public String getPrinterSn(OutputStream outputStream,InputStream inputStream, Callback callback) {
        byte[] receive = DataSend.printerSnGetterInstructionSend(outputStream,inputStream,
                Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD, 12, callback, true);
        receive = DataCheck.parseContainHeadData(receive, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        // 没获取到
        if (receive == null) {
            return "-1";
        }
        // The serial number is parsed one way when the stored software version is below 1.0 and
        // another way from 1.0 up. So getPrinterSoftWareVersion should have run first.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 1.0) {
            return DataCheck.checkPrinterSn(receive, true);
        } else {
            return DataCheck.checkPrinterSn(receive, false);
        }
    }

    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream,InputStream inputStream, Callback callback) {
        byte[] receive = DataSend.printerHardWareVersionGetterInstructionSend(outputStream,inputStream,
                Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD, 9, callback, true);
        receive = DataCheck.parseContainHeadData(receive, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);
        // 没获取到
        if (receive == null) {
            return "-1";
        }
        return DataCheck.checkPrinterHardWareVersion(receive, false);
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream,Callback callback, String ver) {
        byte[] receive = DataSend.printerRFIDInfoGetterInstructionSend(outputStream,inputStream,callback, true);
        // The raw reply goes straight to DataCheck without a head check.
        return DataCheck.checkPrinterRfidParameter(receive);
    }

    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {
        ArrayList<PrintingHistoryData> history = new ArrayList<>();
        HashMap<String, Object> printingHistoryData = new HashMap<>(2);
        byte[] data = DataSend.printerPrintingHistorySend(outputStream,inputStream,callback, true);
        // The reply is parsed only if it has bytes; otherwise the history stays an empty list.
        if (data.length > 0) {
            history = DataCheck.printingHistoryData(data, callback, false);
        }
        // The status code is 0 when at least one record was parsed and -1 otherwise. The list is
        // stored either way, so callers always find the key.
        if (history.size() > 0) {
            printingHistoryData.put("rfidHistoryMetresStatusCode", 0);
        } else {
            printingHistoryData.put("rfidHistoryMetresStatusCode", -1);
        }
        printingHistoryData.put("rfidHistoryMetres", history);
        return printingHistoryData;
    }

    @Override
    public String getPrinterBluetoothAddress(OutputStream outputStream,InputStream inputStream,Callback callback) {
        byte[] data = DataSend.getPrinterBluetoothAddress(outputStream,inputStream,
                Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD, 13, callback, false);
        // The not-supported check runs before the busy check, and both run before the success head
        // is looked for.
        if (DataCheck.isContainData(data, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }
        if (DataCheck.isContainData(data, Constant.PRINTER_IS_BUSY)) {
            return "-2";
        }
        data = DataCheck.parseContainHeadData(data, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);
        // 没获取到
        if (data == null) {
            return "-1";
        }
        return DataCheck.checkPrinterMacAddress(data);
    }
}
