/*
 * Queries B18 printer settings by reusing B16PrinterInfoGetter and changing three answers. RFID
 * data comes back as two maps: the inherited single-query result, followed by a second map read
 * with the RFID2 instruction. The label-type query passes its own reply header and value to
 * DataSend. The print mode is fixed at continuous paper without asking the printer.
 */
package com.melbebex.www.jcprintersdk.printer.b18;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b16.B16PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * B18机型查询打印机参数实现类
 */

public class B18PrinterInfoGetter extends B16PrinterInfoGetter {
    private static final String TAG = "B18PrinterInfoGetter";


    /**
     * printerAddress is passed straight to B16PrinterInfoGetter.
     */
    public B18PrinterInfoGetter(int printerAddress) {
        super(printerAddress);
    }

    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream os, InputStream is, Callback callback, String gwVersion) {
        // List order is fixed: index 0 holds the first RFID query result, index 1 the RFID2
        // result.
        List<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<String, Object> printerRfidParameter = getPrinterRfidParameter(os, is, callback, gwVersion);
        list.add(printerRfidParameter);
        HashMap<String, Object> printerRfidParameter2 = DataCheck.checkPrinterRfidParameter2(DataSend.printerRFID2InfoGetterInstructionSend(os, is, callback, false));
        // Only when RfidDefaultState is 0 are both length fields scaled by ten, e.g. 15 becomes
        // 150; a missing key is not added, and other states keep the raw values.
        if (printerRfidParameter2.containsKey("RfidDefaultState") && (int) (printerRfidParameter2.get("RfidDefaultState")) == 0) {
            if (printerRfidParameter2.containsKey("RfidAllPaperMetres")) {
                printerRfidParameter2.put("RfidAllPaperMetres", ((int) printerRfidParameter2.get("RfidAllPaperMetres")) * 10);
            }
            if (printerRfidParameter2.containsKey("RfidUsedPaperMetres")) {
                printerRfidParameter2.put("RfidUsedPaperMetres", ((int) printerRfidParameter2.get("RfidUsedPaperMetres")) * 10);
            }
        }
        list.add(printerRfidParameter2);
        return list;
    }

    //    查询标签类型
    @Override
    public int getLabelType(OutputStream os, InputStream is, Callback callback) {
        // Returns whatever DataSend parses from the reply that matches
        // GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD.
        return DataSend.printerLabelGetterInstructionSend(os, is, Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8, callback, false);
    }

    //    获取打印机打印方式
    @Override
    public int getPrintMode(OutputStream os, InputStream is, Callback callback) {
        //连续纸模式
        return 2;
    }
}
