/*
 * Reads identity details from this printer model over the given streams, overriding the B3s
 * getter, and reports that setting the paper material is unsupported. Each query sends one
 * instruction through DataSend, then checks the reply with DataCheck. It tests first for the
 * not-supported marker and then, where checked, for busy, before stripping the expected success
 * head and parsing the rest. Results come back as strings: "-3" for not supported, "-2" for busy,
 * and "-1" when the success head is absent. getPrinterInformation stores the same codes in a
 * PrinterInfo flag instead.
 */
package com.melbebex.www.jcprintersdk.printer.b3s_zx;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.b3s.B3sPrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 臻下打印机信息获取器
 */
public class B3sZXPrinterInfoGetter extends B3sPrinterInfoGetter {

    /**
     * 是否支持设置标签纸材料
     *
     * @return false 不支持
     */
    @Override
    public boolean isSupportSetMaterial() {
        return false;
    }

    /**
     * 获取打印机序列号
     *
     * @param callback:状态回调
     * @return 序列号 打印机不支持获取返回"-3", 获取失败返回"-1"
     */
    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Below software version 2.0 nothing is sent, so 1.5 returns "-3". This reads the shared
        // static printer info, so that info must already hold the version.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 2.0) {
            return "-3";
        }
        byte[] response = DataSend.printerSnGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD, 12, callback, false);
        // This is checked on the raw reply, before the success head is stripped.
        if (DataCheck.isContainData(response, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }
        response = DataCheck.parseContainHeadData(response, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        return response == null ? "-1" : DataCheck.checkPrinterSn(response, false);
    }

    /**
     * 获取打印机硬件版本
     *
     * @param callback 状态回调
     * @return 硬件版本 获取失败返回"-1"
     */
    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Unlike the other queries, there is no not-supported or busy check here, so any failed
        // reply yields "-1".
        byte[] response = DataSend.printerHardWareVersionGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD, 9, callback, false);
        response = DataCheck.parseContainHeadData(response, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);
        return response == null ? "-1" : DataCheck.checkPrinterHardWareVersion(response, false);
    }

    /**
     * 获取打印机蓝牙Mac地址
     *
     * @param callback:状态回调
     * @return 蓝牙Mac地址 打印机不支持获取返回"-3", 打印机忙返回"-2", 获取失败返回"-1"
     */
    @Override
    public String getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Not-supported is tested before busy, so a reply holding both markers returns "-3".
        byte[] response = DataSend.getPrinterBluetoothAddress(outputStream, inputStream, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD, 13, callback, false);
        if (DataCheck.isContainData(response, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }
        if (DataCheck.isContainData(response, Constant.PRINTER_IS_BUSY)) {
            return "-2";
        }
        response = DataCheck.parseContainHeadData(response, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);
        return response == null ? "-1" : DataCheck.checkPrinterMacAddress(response);
    }

    /**
     * 获取设备信息
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param callback     状态回调
     * @return deviceInfo 打印机不支持获取时标记为-3, 打印机忙时标记为-2
     */
    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback) {
        PrinterInfo deviceInfo = new PrinterInfo();
        byte[] response = DataSend.getPrinterInformation(outputStream, inputStream, callback, false);
        // The early-return paths return a new, otherwise empty PrinterInfo carrying only the flag.
        // On success, the object from checkPrinterInformation replaces it.
        if (DataCheck.isContainData(response, Constant.PRINTER_NOT_SUPPORTED)) {
            deviceInfo.setIsSupportGetPrinterInfo(-3);
            return deviceInfo;
        }
        if (DataCheck.isContainData(response, Constant.PRINTER_IS_BUSY)) {
            deviceInfo.setIsSupportGetPrinterInfo(-2);
            return deviceInfo;
        }
        deviceInfo = DataCheck.checkPrinterInformation(response, false);
        return deviceInfo;
    }
}
