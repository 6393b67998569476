/*
 * Queries a D101 printer for serial number, RFID parameters, print history, Bluetooth address and
 * label type, building on the D11 getter and declaring RFID and history support. Each method sends
 * one instruction through DataSend and passes the reply to DataCheck for parsing. The history
 * query wraps the parsed records and a status code in a map. The address query maps not-supported
 * and busy replies to "-3" and "-2" before parsing.
 */
package com.melbebex.www.jcprintersdk.printer.d101;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * D101信息获取器
 */
public class D101PrinterInfoGetter extends D11PrinterInfoGetter {

    public D101PrinterInfoGetter(int printerType) {
        super(printerType);
    }

    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // This sends with the flag true, unlike the address query, and a reply lacking the success
        // head gives "-1".
        byte[] response = DataCheck.parseContainHeadData(DataSend.printerSnGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD, 12, callback, true), Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        return response == null ? "-1" : DataCheck.checkPrinterSn(response, 5);
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String bluetoothAddress) {
        // The map comes straight from DataCheck, with no status check on the reply here.
        return DataCheck.checkPrinterRfidParameter(DataSend.printerRFIDInfoGetterInstructionSend(outputStream, inputStream, callback, true));
    }


    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Because the list starts empty, an empty reply reports status -1 with an empty list.
        ArrayList<PrintingHistoryData> printingHistoryDataList = new ArrayList<>();
        HashMap<String, Object> configData = new HashMap<>(2);
        byte[] response = DataSend.printerPrintingHistorySend(outputStream, inputStream, callback, true);
        if (response.length > 0) {
            printingHistoryDataList = DataCheck.printingHistoryData(response, callback, false);
        }
        // Status 0 means at least one record was parsed, and -1 means none was. The list is stored
        // under its key in both cases, so the key is always present.
        if (printingHistoryDataList.size() > 0) {
            configData.put("rfidHistoryMetresStatusCode", 0);
        } else {
            configData.put("rfidHistoryMetresStatusCode", -1);
        }
        configData.put("rfidHistoryMetres", printingHistoryDataList);
        return configData;
    }

    /**
     * 获取打印机蓝牙Mac地址
     *
     * @param callback:状态回调
     * @return 蓝牙Mac地址 打印机不支持获取返回"-3", 打印机忙返回"-2", 获取失败返回"-1"
     */
    @Override
    public String getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] response = DataSend.getPrinterBluetoothAddress(outputStream, inputStream, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD, 13, callback, false);
        // Not-supported is checked before busy, and both checks run before the success head is
        // stripped.
        if (DataCheck.isContainData(response, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }
        if (DataCheck.isContainData(response, Constant.PRINTER_IS_BUSY)) {
            return "-2";
        }
        final byte[] data = DataCheck.parseContainHeadData(response, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);
        return data == null ? "-1" : DataCheck.checkPrinterMacAddress(data);
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return true;
    }

    /**
     * 是否支持获取打印历史
     *
     * @return true 支持
     */
    @Override
    public boolean isSupportGetPrinterHistory() {
        return true;
    }

    /**
     * 获取打印机标签类型
     *
     * @param callback 状态回调
     * @return 标签类型
     */
    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The DataSend result is returned unchanged as the label type.
        return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8, callback, false);
    }
}
