/*
 * Reads B20 printer settings through B21C2BZXPrinterInfoGetter, overriding only the RFID query and
 * the print mode. getPrinterRfidParameters returns the inherited RFID map and then the RFID2 map,
 * scaling its two paper-length values by ten when RfidDefaultState is 0. getPrintMode reports
 * continuous paper without any printer exchange.
 */
package com.melbebex.www.jcprintersdk.printer.b20;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXPrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class B20PrinterInfoGetter extends B21C2BZXPrinterInfoGetter {

    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream os, InputStream is, Callback callback, String gwVersion) {
        List<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<String, Object> printerRfidParameter = getPrinterRfidParameter(os, is, callback, gwVersion);
        list.add(printerRfidParameter);
        HashMap<String, Object> printerRfidParameter2 = DataCheck.checkPrinterRfidParameter2(DataSend.printerRFID2InfoGetterInstructionSend(os, is, callback, false));
        // Example: with RfidDefaultState 0, RfidUsedPaperMetres 7 is stored as 70; with any other
        // state the map is returned as DataCheck built it.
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

    //    获取打印机打印方式
    @Override
    public int getPrintMode(OutputStream os, InputStream is, Callback callback) {
        //连续纸模式
        return 2;
    }
}
