/*
 * Queries a B21C2B printer for settings, history, device information and RFID data. Most methods
 * send one instruction over the given streams and return the parsed reply. Some send with a fixed
 * argument of 8 and a final flag of false. History and device-information replies are first
 * checked for busy or not-supported markers. Network state is reported as unsupported. RFID
 * queries are skipped when the shared JCPrinter.sPrinterInfo says RFID is not supported.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class B21C2BPrinterInfoGetter extends B21PrinterInfoGetter {

    /**
     * 获取打印机浓度
     */
    @Override
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Returns the parsed density straight from DataSend, with no local checks.
        return DataSend.printerDensityGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_DENSITY_SUCCESS_HEAD,
                8, callback, false);
    }

    /**
     * 获取打印机速度
     */
    @Override
    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerSpeedGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SPEED_SUCCESS_HEAD,
                8, callback, false);
    }

    /**
     * 获取标签类型
     */
    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD,
                8, callback, false);
    }

    /**
     * 获取打印记录
     */
    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {
        //打印记录
        ArrayList<PrintingHistoryData> printingHistoryData = new ArrayList<>();

        // Capacity 2 matches the two keys every path stores: the status code and the history list.
        HashMap<String, Object> printingHistory = new HashMap<>(2);
        // The raw reply is scanned for marker bytes before it is parsed. Busy is tested first, so
        // a reply containing both markers reports -2.
        byte[] value = DataSend.printerPrintingHistorySend(outputStream,
                inputStream, callback, false);
        //-2 打印机占用，-3 打印机不支持
        if (DataCheck.isContainData(value, Constant.PRINTER_IS_BUSY)) {
            // Even on failure the list key is filled with an empty list, so callers can always
            // read both keys.
            printingHistory.put("rfidHistoryMetresStatusCode", -2);
            printingHistory.put("rfidHistoryMetres", printingHistoryData);
            return printingHistory;
        } else if (DataCheck.isContainData(value, Constant.PRINTER_NOT_SUPPORTED)) {
            printingHistory.put("rfidHistoryMetresStatusCode", -3);
            printingHistory.put("rfidHistoryMetres", printingHistoryData);
            return printingHistory;
        }
        // An empty reply that has neither marker gives status -1 and an empty list. A non-empty
        // reply is parsed into history entries with status 0.
        if (value.length > 0) {
            printingHistoryData = DataCheck.printingHistoryData(value, callback, false);
            printingHistory.put("rfidHistoryMetresStatusCode", 0);
        } else {
            printingHistory.put("rfidHistoryMetresStatusCode", -1);
        }
        // Stored after the branch so the success path holds the parsed list and the -1 path holds
        // the empty one.
        printingHistory.put("rfidHistoryMetres", printingHistoryData);
        return printingHistory;
    }

    /**
     * SDK是否支持获取打印机历史记录
     * true-是，false-否
     */
    @Override
    public boolean isSupportGetPrinterHistory() {
        return true;
    }

    /**
     * SDK是否支持获取打印机Rfid参数
     * true-是，false-否
     */
    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return true;
    }

    @Override
    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Always -3, the not-supported code used elsewhere in this class; nothing is sent to the
        // printer.
        return -3;
    }

    /**
     * 获取打印机信息
     */
    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The fresh PrinterInfo is only returned when the reply signals an error, with only its
        // support flag set.
        PrinterInfo printerInfo = new PrinterInfo();
        // Not-supported is checked before busy here, the reverse of getPrintingHistory.
        byte[] data = DataSend.getPrinterInformation(outputStream,
                inputStream, callback, false);
        //-3 打印机不支持，-2 打印机占用
        if (DataCheck.isContainData(data, Constant.PRINTER_NOT_SUPPORTED)) {
            printerInfo.setIsSupportGetPrinterInfo(-3);
            return printerInfo;
        } else if (DataCheck.isContainData(data, Constant.PRINTER_IS_BUSY)) {
            printerInfo.setIsSupportGetPrinterInfo(-2);
            return printerInfo;
        }
        // A reply with no error marker is parsed into a new PrinterInfo by DataCheck.
        return DataCheck.checkPrinterInformation(data, false);
    }

    /**
     * 获取设备的Rfid参数  RfidUuid，RfidBarCode，RfidBatchSerialNumber
     */
    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream,
                                                          Callback callback, String printerType) {
        // This depends on JCPrinter.sPrinterInfo being filled before the call.
        if (!JCPrinter.sPrinterInfo.isSupportRfid()) {
            // The seven placeholder entries mirror the keys of a parsed result. Text fields are
            // empty and numeric fields are -3, so callers can tell an unsupported device from a
            // real reading.
            HashMap<String, Object> rfid = new HashMap<>(7);
            rfid.put("RfidUuid", "");
            rfid.put("RfidBarCode", "");
            rfid.put("RfidBatchSerialNumber", "");
            rfid.put("RfidAllPaperMetres", -3);
            rfid.put("RfidUsedPaperMetres", -3);
            rfid.put("RfidConsumablesType", -3);
            rfid.put("RfidDefaultState", -3);
            return rfid;
        }
        // Reached only when RFID is supported; the raw bytes are parsed into the result map.
        byte[] bytes = DataSend.printerRFIDInfoGetterInstructionSend(outputStream,
                inputStream, callback, false);
        return DataCheck.checkPrinterRfidParameter(bytes);
    }

    /**
     * 打印机是否支持写入RFID
     * true-是，false-否
     */
    @Override
    public boolean isPrinterSupportrWriteRfid() {
        // Answers from the cached printer info rather than asking the printer.
        return JCPrinter.sPrinterInfo.isPrinterSupportrWriteRfid();
    }
}
