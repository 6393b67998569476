/*
 * Queries a B21C2B-ZX printer over a pair of streams for density, speed, label type, printing
 * history, device information, serial number and RFID data, overriding the B21C2B getter. Each
 * query hands the streams and callback to a DataSend request method. The raw reply then goes to a
 * DataCheck parser, in some methods after a check for the busy and not-supported markers. Where
 * this class maps replies itself, -3 marks not supported, -2 busy and -1 an empty or unparseable
 * reply. RFID support and write ability are read from the shared static JCPrinter.sPrinterInfo
 * rather than queried.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b.B21C2BPrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * B21C打印机信息获取器
 * @see B21C2BPrinterInfoGetter
 */
public class B21C2BZXPrinterInfoGetter extends B21C2BPrinterInfoGetter {
    /**
     * Density, speed and label type each pass their success head and the same length argument to
     * DataSend and return its integer unchanged.
     */
    @Override
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerDensityGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8, callback, false);
    }

    @Override
    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerSpeedGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SPEED_SUCCESS_HEAD, 8, callback, false);
    }

    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8, callback, false);
    }

    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The list starts empty, so every return path puts a non-null list under
        // rfidHistoryMetres.
        ArrayList<PrintingHistoryData> printingHistoryDataList = new ArrayList<>();
        HashMap<String, Object> stringObjectHashMap = new HashMap<>(2);
        byte[] readBytes = DataSend.printerPrintingHistorySend(outputStream, inputStream, callback, false);
        // Busy is tested before not-supported, so a reply holding both markers yields -2;
        // getPrinterInformation tests them in the reverse order.
        if (DataCheck.isContainData(readBytes,Constant.PRINTER_IS_BUSY)) {
            stringObjectHashMap.put("rfidHistoryMetresStatusCode", -2);
            stringObjectHashMap.put("rfidHistoryMetres", printingHistoryDataList);
            return stringObjectHashMap;
        } else if (DataCheck.isContainData(readBytes,Constant.PRINTER_NOT_SUPPORTED)) {
            stringObjectHashMap.put("rfidHistoryMetresStatusCode", -3);
            stringObjectHashMap.put("rfidHistoryMetres", printingHistoryDataList);
            return stringObjectHashMap;
        }
        // A non-empty reply without either marker is parsed with status 0, while an empty reply
        // keeps the empty list and reports -1.
        if (readBytes.length > 0) {
            printingHistoryDataList = DataCheck.printingHistoryData(readBytes, callback, false);
            stringObjectHashMap.put("rfidHistoryMetresStatusCode", 0);
        } else {
            stringObjectHashMap.put("rfidHistoryMetresStatusCode", -1);
        }
        stringObjectHashMap.put("rfidHistoryMetres", printingHistoryDataList);
        return stringObjectHashMap;
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // This object only carries the status on the error paths; on success the parser's returned
        // PrinterInfo is used instead.
        PrinterInfo printerInfo = new PrinterInfo();
        byte[] readBytes = DataSend.getPrinterInformation(outputStream, inputStream, callback, false);
        if (DataCheck.isContainData(readBytes, Constant.PRINTER_NOT_SUPPORTED)) {  // 不支持命令
            printerInfo.setIsSupportGetPrinterInfo(-3);
            return printerInfo;
        } else if (DataCheck.isContainData(readBytes, Constant.PRINTER_IS_BUSY)) {  // 打印机正在其他操作
            printerInfo.setIsSupportGetPrinterInfo(-2);
            return printerInfo;
        }
        return DataCheck.checkPrinterInformation(readBytes, false);
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String address) {
        // Without RFID support in the cached info no command is sent, and all seven keys get empty
        // strings for text fields and -3 for numeric ones.
        if (!JCPrinter.sPrinterInfo.isSupportRfid()) {
            HashMap<String, Object> stringObjectHashMap = new HashMap<>(7);
            stringObjectHashMap.put("RfidUuid", "");
            stringObjectHashMap.put("RfidBarCode", "");
            stringObjectHashMap.put("RfidBatchSerialNumber", "");

            stringObjectHashMap.put("RfidAllPaperMetres", -3);
            stringObjectHashMap.put("RfidUsedPaperMetres", -3);
            stringObjectHashMap.put("RfidConsumablesType", -3);
            stringObjectHashMap.put("RfidDefaultState", -3);
            return stringObjectHashMap;
        }
        byte[] readBytes = DataSend.printerRFIDInfoGetterInstructionSend(outputStream, inputStream, callback, false);
        return DataCheck.checkPrinterRfidParameter(readBytes);
    }

    @Override
    public boolean isPrinterSupportrWriteRfid() {
        return JCPrinter.sPrinterInfo.isPrinterSupportrWriteRfid();
    }

    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The serial number query passes 12 as the length argument where the other getters pass 8.
        byte[] readBytes = DataSend.printerSnGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD, 12, callback, false);
        if (DataCheck.isContainData(readBytes, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        } else if (DataCheck.isContainData(readBytes, Constant.PRINTER_IS_BUSY)) {
            return "-2";
        }
        byte[] headData = DataCheck.parseContainHeadData(readBytes, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        // If the success head is not found in the reply the caller gets "-1"; otherwise the
        // extracted data is decoded into the serial string.
        if (headData == null) {
            return "-1";
        }
        return DataCheck.checkPrinterSn(headData, false);
    }

    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The heartbeat flag is cleared only for the send and set again before parsing.
        HeartBeatConstant.getInstance().setBeat(false);
        byte[] readBytes = DataSend.getPrinterRfidSuccessTimes(outputStream, inputStream, callback, false);
        HeartBeatConstant.getInstance().setBeat(true);
        return DataCheck.getPrinterRfidSuccessTimes(readBytes);
    }

    @Override
    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Network state reports -3, not supported, with no printer I/O.
        return -3;
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        return true;
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return true;
    }
}
