/*
 * Reads settings and identity values from a printer by sending one query per method over the given
 * streams and decoding the reply. Each method calls the matching DataSend query with its success
 * header, a per-query number and a flag. Every query except electricity then passes the reply to
 * DataProcess.electricityChangeProcess with the callback, and all of them decode the reply with
 * DataCheck. Language is not queried at all.
 */
package com.melbebex.www.jcprintersdk.printer.d61;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;

public class D61PrinterInfoGetter implements PrinterInfoGetter {

    @Override
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The first argument to checkPrinterInfo picks the decoded value: 0 here, 1 for speed, 2
        // for label type, 6 for auto shutdown and 9 for electricity.
        byte[] buffer = DataSend.printerDensityGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8, callback, true);
        DataProcess.electricityChangeProcess(buffer, callback);
        return DataCheck.checkPrinterInfo(0, buffer);
    }

    @Override
    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] buffer = DataSend.printerSpeedGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SPEED_SUCCESS_HEAD, 8, callback, true);
        DataProcess.electricityChangeProcess(buffer, callback);
        return DataCheck.checkPrinterInfo(1, buffer);
    }

    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] buffer = DataSend.printerLabelGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8, callback, true);
        DataProcess.electricityChangeProcess(buffer, callback);
        return DataCheck.checkPrinterInfo(2, buffer);
    }

    @Override
    public int getAutoShutDownTime(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] buffer = DataSend.printerAutoShutDownTimeGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD, 8, callback, true);
        DataProcess.electricityChangeProcess(buffer, callback);
        return DataCheck.checkPrinterInfo(6, buffer);
    }

    @Override
    public String getPrinterSoftWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] buffer = DataSend.printerSoftWareVersionGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD, 9, callback, true);
        DataProcess.electricityChangeProcess(buffer, callback);
        return DataCheck.checkPrinterSoftWareVersion(buffer);
    }

    @Override
    public int getPrinterElectricity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Unlike the other queries, this one passes false as its last argument and skips
        // electricityChangeProcess, so the reply is only decoded.
        byte[] buffer = DataSend.printerElectricityGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD, 8, callback, false);
        return DataCheck.checkPrinterInfo(9, buffer);
    }

    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The serial number query passes 12, where the version queries pass 9 and the numeric ones
        // pass 8; the string is decoded by checkPrinterSn.
        byte[] buffer = DataSend.printerSnGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD, 12, callback, true);
        DataProcess.electricityChangeProcess(buffer, callback);
        return DataCheck.checkPrinterSn(buffer);
    }

    @Override
    public int getPrinterLanguage(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Returns -1 without writing to or reading from either stream.
        return -1;
    }

    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] buffer = DataSend.printerHardWareVersionGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD, 9, callback, true);
        DataProcess.electricityChangeProcess(buffer, callback);
        return DataCheck.checkPrinterHardWareVersion(buffer);
    }

}
