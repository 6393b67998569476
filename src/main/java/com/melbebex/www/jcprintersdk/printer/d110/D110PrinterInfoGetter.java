/*
 * Answers D110 device queries: each method sends one instruction through DataSend on the given
 * streams and turns the reply into a value with DataCheck, reporting failure as a negative number
 * or a negative-number string. The serial number and the Bluetooth address are found by locating
 * their success header in the reply, and printing history comes back as a map holding a status
 * code and a list. It also reports that history and RFID reads are supported.
 */
package com.melbebex.www.jcprintersdk.printer.d110;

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

public class D110PrinterInfoGetter extends D11PrinterInfoGetter {

    /**
     * originResolution is only passed on to D11PrinterInfoGetter.
     */
    public D110PrinterInfoGetter(int originResolution) {
        super(originResolution);
    }

    /**
     * 获取出厂序列号
     * @param os                    OutputStream 对象
     * @param is                    InputStream 对象
     * @param l                     Callback 回调
     * @return                      序列号字符串
     */
    @Override
    public String getPrinterSn(OutputStream os, InputStream is, Callback l) {
        byte[] snData = DataSend.printerSnGetterInstructionSend(os, is,
                Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD, 12, l, true);
        // parseContainHeadData gives null when the success header is missing, and that is reported
        // as "-1".
        snData = DataCheck.parseContainHeadData(snData, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        if (snData == null) return "-1";
        return DataCheck.checkPrinterSn(snData, 5);
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream os, InputStream is, Callback l, String sn)  {
        byte[] rfidData = DataSend.printerRFIDInfoGetterInstructionSend(os, is, l, true);
        return DataCheck.checkPrinterRfidParameter(rfidData);
    }

    /**
     * 获取打印历史
     * @param os                    OutputStream 对象
     * @param is                    InputStream 对象
     * @param l                     Callback 回调
     * @return                      历史纸张信息   resultMap.put("rfidHistoryMetresStatusCode",  0);
     *                                              resultMap.put("rfidHistoryMetres", data);   //当HistoryMetres >0,data系列属性有效
     */
    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream os, InputStream is, Callback l)  {
        ArrayList<PrintingHistoryData> data = new ArrayList<>();
        HashMap<String, Object> resultMap = new HashMap<>(2);
        // data starts as an empty list, so an empty reply, or one that parses to no entries, gives
        // status -1 with an empty list, while any entries give 0; the list is stored either way.
        byte[] statusData = DataSend.printerPrintingHistorySend(os,is,l, true);
        if (statusData.length > 0){
            data = DataCheck.printingHistoryData(statusData, l, false);
        }
        if (data.size() > 0) {
            resultMap.put("rfidHistoryMetresStatusCode", 0);
        }else {
            resultMap.put("rfidHistoryMetresStatusCode", -1);
        }
        resultMap.put("rfidHistoryMetres", data);
        return resultMap;
    }

    /**
     * Fixed true for this model, like the RFID flag below.
     */
    @Override
    public boolean isSupportGetPrinterHistory() {
        return true;
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return true;
    }


    /**
     * 获取蓝牙mac
     * @param os                        OutputStream 对象
     * @param is                        InputStream 对象
     * @param l                         Callback 回调
     * @return                          mac 字符串
     */
    @Override
    public String getPrinterBluetoothAddress(OutputStream os, InputStream is, Callback l) {
        byte[] macData = DataSend.getPrinterBluetoothAddress(os, is, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD, 13, l, false);
        // Checked in order: a not-supported reply gives "-3", then a busy reply "-2", then a
        // missing success header "-1"; a reply matching both of the first two gives "-3".
        if(DataCheck.isContainData(macData, Constant.PRINTER_NOT_SUPPORTED))return "-3";
        if(DataCheck.isContainData(macData, Constant.PRINTER_IS_BUSY))return "-2";
        macData = DataCheck.parseContainHeadData(macData, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);
        if (macData == null) return "-1";
        return DataCheck.checkPrinterMacAddress(macData);
    }

    /**
     * 查询纸张类型
     *
     * @param os  printer output to App input
     * @param is  App output to printer input
     * @param l   get label type callback
     * @return label type
     */
    @Override
    public int getLabelType(OutputStream os, InputStream is, Callback l) {
        // The label type is whatever int DataSend returns, with no further checking here.
        return DataSend.printerLabelGetterInstructionSend(os, is, Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8, l, false);

    }
}
