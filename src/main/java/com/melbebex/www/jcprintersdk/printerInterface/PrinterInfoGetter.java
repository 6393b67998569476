package com.melbebex.www.jcprintersdk.printerInterface;

import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.callback.Callback;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Every getter is given the connection's output and input streams together with a callback, like
 * PrinterInfoSetter. Int-valued getters return the value read, -1 when it could not be read, -2
 * when the printer is busy and -3 when the printer does not support the query; the String-valued
 * ones return the same codes as text.
 */
public interface PrinterInfoGetter {
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback callback);

    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback);

    public int getPrinterLanguage(OutputStream outputStream, InputStream inputStream, Callback callback);

    public int getAutoShutDownTime(OutputStream outputStream, InputStream inputStream, Callback callback);

    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback callback);

    public String getPrinterSoftWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback);

    public int getPrinterElectricity(OutputStream outputStream, InputStream inputStream, Callback callback);

    public int getPrintMode(OutputStream outputStream, InputStream inputStream, Callback callback);

    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback callback);

    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback);

    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback);

    /**
     * The map holds RfidUuid, RfidBarCode, RfidBatchSerialNumber, RfidAllPaperMetres,
     * RfidUsedPaperMetres, RfidConsumablesType and RfidDefaultState.
     */
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String methodName);

    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream outputStream, InputStream inputStream, Callback callback, String methodName);

    /**
     * The map holds RfidDefaultState, RfidReadTotalNumber and RfidReadSuccessNumber.
     */
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback callback);

    /**
     * The map holds rfidHistoryMetresStatusCode and rfidHistoryMetres, a list of
     * PrintingHistoryData.
     */
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback);

    public String getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback);

    public boolean isSupportGetPrinterHistory();

    public boolean isSupportGetPrinterSuccessRfid();

    public boolean isSupportSetMaterial();

    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback);

    public int getAreaCode(OutputStream outputStream, InputStream inputStream, Callback callback);

    public boolean isPrinterSupportrWriteRfid();
}
