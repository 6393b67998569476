/*
 * Implements the printer-information queries for the P1 model. Each query method sends one
 * instruction through DataSend over the given output and input streams, passing a success-header
 * constant, an expected reply length, the callback and a boolean flag, then hands the raw reply
 * bytes to DataCheck for parsing. String results fall back to "-1" when no reply carrying the
 * expected header is found, and the Bluetooth-address and printer-information queries first check
 * the reply for not-supported and busy markers, mapped to -3 and -2. Some capability and setting
 * queries return fixed answers without any I/O. The serial-number query reads the software version
 * from the shared JCPrinter.sPrinterInfo, so that field must hold the version before getPrinterSn
 * runs.
 */
package com.melbebex.www.jcprintersdk.printer.p1;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 打印机信息获取接口实现类
 */
public class P1PrinterInfoGetter implements PrinterInfoGetter {

    /**
     * 查询打印机开机浓度信息
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param callback
     * @return int
     */
    @Override
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        //P1正常返回int型
        int defaultPrintDensity = DataSend.printerDensityGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8, callback, false);
        // DataSend already turns the density reply into an int here, so no DataCheck step follows;
        // the speed and label-type queries below work the same way with their own header
        // constants.
        return defaultPrintDensity;
    }

    /**
     * 查询打印机开机速度信息
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @return int
     */
    @Override
    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback callback) {
        //P1正常返回int型
        return DataSend.printerSpeedGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SPEED_SUCCESS_HEAD, 8, callback, false);
    }

    /**
     * 查询打印机标签类型
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param callback
     * @return int
     */
    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8, callback, false);
    }

    /**
     * 查询打印机语言
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param callback
     * @return int
     */
    @Override
    public int getPrinterLanguage(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Unlike density, speed and label type, the language query returns raw bytes.
        // DataCheck.checkPrinterInfo turns them into an int using the selector 5. The electricity
        // query uses the same helper with 9.
        byte[] printerLanguageGetterInstructionSendSuccessByte = DataSend.printerLanguageGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_LANGUAGE_SUCCESS_HEAD, 8, callback, false);
        return DataCheck.checkPrinterInfo(5, printerLanguageGetterInstructionSendSuccessByte);
    }

    /**
     * 查询打印机软件版本号
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @return String
     */
    @Override
    public String getPrinterSoftWareVersion(OutputStream outputStream, InputStream inputStream,Callback callback) {
        // parseContainHeadData looks for the software-version header in the reply and yields null
        // when it is absent. The hardware-version query uses the same pattern with its own header.
        byte[] printerSoftWareVersionGetterInstructionSendSuccessByte = DataCheck.parseContainHeadData(DataSend.printerSoftWareVersionGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD, 9, callback, false), Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD);
        if (printerSoftWareVersionGetterInstructionSendSuccessByte == null) {
            // The failure code is returned as the string "-1" because this method returns a
            // String, not an int.
            return "-1";
        }
        return DataCheck.checkPrinterSoftWareVersion(printerSoftWareVersionGetterInstructionSendSuccessByte, false);
    }

    /**
     * 查询打印机电量信息
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param callback
     * @return int
     */
    @Override
    public int getPrinterElectricity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] printerElectricityGetterInstructionSendSuccessByte = DataSend.printerElectricityGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD, 8, callback, false);
        return DataCheck.checkPrinterInfo(9, printerElectricityGetterInstructionSendSuccessByte);
    }

    /**
     * 查询打印机序列号信息
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param callback
     * @return String
     */
    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The serial-number reply is requested with an expected length of 12, compared with 9 for
        // the version queries.
        byte[] printerSnGetterInstructionSendSuccessByte = DataCheck.parseContainHeadData(DataSend.printerSnGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD, 12, callback, false), Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        if (printerSnGetterInstructionSendSuccessByte == null) {
            return "-1";
        }
        // The parse mode depends on the cached software version. For example, 1.5 is below 2.0, so
        // true is passed, while 2.0 or higher passes false. The version must already be stored in
        // JCPrinter.sPrinterInfo, or the wrong branch may be taken.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 2.0) {
            return DataCheck.checkPrinterSn(printerSnGetterInstructionSendSuccessByte, true);
        }
        return DataCheck.checkPrinterSn(printerSnGetterInstructionSendSuccessByte, false);
    }

    /**
     * 获取硬件版本号
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param callback
     * @return String
     */
    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] printerHardWareVersionGetterInstructionSendSuccessByte = DataCheck.parseContainHeadData(DataSend.printerHardWareVersionGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD, 9, callback, false), Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);
        if (printerHardWareVersionGetterInstructionSendSuccessByte == null) {
            return "-1";
        }
        return DataCheck.checkPrinterHardWareVersion(printerHardWareVersionGetterInstructionSendSuccessByte, false);
    }

    /**
     * 读取打印机RFID（读取第一个头的数据）
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param callback
     * @param printerSoftWareVersion 打印机软件版本
     * @return HashMap<String, Object>
     */
    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String printerSoftWareVersion) {
        // The capacity of 7 matches the seven keys filled in the placeholder branch. In the read
        // branch, this map is replaced by the one DataCheck returns.
        HashMap<String, Object> printerRfidHashMap = new HashMap<>(7);
        // The version string is compared as a number. "1.0" parses to 1.0, which is below 1.01, so
        // the placeholder map is returned. "1.1" parses to 1.1 and takes the RFID read. A
        // non-numeric string makes Double.parseDouble throw NumberFormatException.
        if (Double.parseDouble(printerSoftWareVersion) >= 1.01) {
            // This read passes true as its final flag, as getAreaCode does; every other query in
            // this class passes false.
            byte[] printerRfidInfoGetterInstructionSendSuccessByte = DataSend.printerRFIDInfoGetterInstructionSend(outputStream, inputStream, callback, true);
            printerRfidHashMap = DataCheck.checkPrinterRfidParameter(printerRfidInfoGetterInstructionSendSuccessByte);
            Object rfidAllPaperMetres = printerRfidHashMap.get("RfidAllPaperMetres");
            Object rfidUsedPaperMetres = printerRfidHashMap.get("RfidUsedPaperMetres");
            //值为int且非负时乘以10得到实际长度
            if (rfidAllPaperMetres instanceof Integer && (int)rfidAllPaperMetres >= 0) {
                // Only a non-negative Integer is rescaled, so negative status codes from DataCheck
                // pass through unchanged. A raw value of 25, for example, is stored as 250.
                printerRfidHashMap.put("RfidAllPaperMetres", (int)rfidAllPaperMetres * 10);
            }
            if (rfidAllPaperMetres instanceof Integer && (int)rfidUsedPaperMetres >= 0) {
                printerRfidHashMap.put("RfidUsedPaperMetres", (int)rfidUsedPaperMetres * 10);
            }
        } else {
            // On firmware below 1.01, text fields are set to empty strings and numeric fields to
            // -3. This is the same -3 that getPrinterInformation and getPrinterBluetoothAddress
            // use when the reply carries the not-supported marker.
            printerRfidHashMap.put("RfidUuid", "");
            printerRfidHashMap.put("RfidBarCode", "");
            printerRfidHashMap.put("RfidBatchSerialNumber", "");
            printerRfidHashMap.put("RfidAllPaperMetres", -3);
            printerRfidHashMap.put("RfidUsedPaperMetres", -3);
            printerRfidHashMap.put("RfidConsumablesType", -3);
            printerRfidHashMap.put("RfidDefaultState", -3);
        }
        return printerRfidHashMap;
    }


    /**
     * 读取打印机RFID列表
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param callback
     * @param printerSoftWareVersion 打印机软件版本
     * @return List<HashMap<String, Object>>
     */
    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream outputStream, InputStream inputStream, Callback callback, String printerSoftWareVersion) {
        // This model exposes a single RFID reading, so the list always holds exactly one map,
        // produced by getPrinterRfidParameter with the same version rules.
        List<HashMap<String, Object>> list = new ArrayList<>();
        //只有一个 直接调用就行
        list.add(getPrinterRfidParameter(outputStream,inputStream,callback,printerSoftWareVersion));
        return list;
    }


    /**
     * 读取打印历史记录
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param callback
     * @return HashMap<String, Object>
     */
    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {
        ArrayList<PrintingHistoryData> rfidHistoryConsumablesDataArrayList = new ArrayList<>();
        // The capacity of 2 matches the two keys stored below: the status code and the record
        // list.
        HashMap<String, Object> rfidHistoryMetresHashMap = new HashMap<>(2);
        byte[] rfidHistoryMetresByte = DataSend.printerPrintingHistorySend(outputStream, inputStream, callback, false);
        // When the reply is empty, parsing is skipped and the list stays empty, which leads to
        // status code -1 below.
        if (rfidHistoryMetresByte.length > 0) {
            rfidHistoryConsumablesDataArrayList = DataCheck.printingHistoryData(rfidHistoryMetresByte, callback, true);
        }
        // The status is 0 when at least one history record was parsed and -1 otherwise. The list
        // is stored under "rfidHistoryMetres" in both cases, so callers always find that key.
        if (rfidHistoryConsumablesDataArrayList.size() > 0) {
            rfidHistoryMetresHashMap.put("rfidHistoryMetresStatusCode", 0);
        } else {
            rfidHistoryMetresHashMap.put("rfidHistoryMetresStatusCode", -1);
        }
        rfidHistoryMetresHashMap.put("rfidHistoryMetres", rfidHistoryConsumablesDataArrayList);
        return rfidHistoryMetresHashMap;
    }

    /**
     * 查询打印机RFID读取成功次数
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param callback
     * @return HashMap<String, Object>
     */
    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The raw reply is passed straight to DataCheck, which builds the returned map; no marker
        // or header check happens here.
        byte[] rawRfidSuccessTimes = DataSend.getPrinterRfidSuccessTimes(outputStream, inputStream, callback, false);
        return DataCheck.getPrinterRfidSuccessTimes(rawRfidSuccessTimes);
    }


    /**
     * 获取打印机蓝牙MAC地址
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param callback
     * @return String
     */
    @Override
    public String getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] printerBluetoothAddressGetterInstructionSendSuccessByte = DataSend.getPrinterBluetoothAddress(outputStream, inputStream, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD, 13, callback, false);
        // The not-supported check runs first, then the busy check, both on the raw reply before
        // header parsing. A reply carrying either marker therefore never reaches the "-1"
        // missing-header path.
        if (DataCheck.isContainData(printerBluetoothAddressGetterInstructionSendSuccessByte, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-3";
        }
        if (DataCheck.isContainData(printerBluetoothAddressGetterInstructionSendSuccessByte, Constant.PRINTER_IS_BUSY)) {
            return "-2";
        }
        // The address reply was requested with an expected length of 13. A null from
        // parseContainHeadData means the success header was not found.
        byte[] parseContainHeadData = DataCheck.parseContainHeadData(printerBluetoothAddressGetterInstructionSendSuccessByte, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);
        if (parseContainHeadData == null) {
            return "-1";
        }
        return DataCheck.checkPrinterMacAddress(parseContainHeadData);
    }

    /**
     * 是否支持设置打印材料参数
     *
     * @return boolean
     */
    @Override
    public boolean isSupportSetMaterial() {
        // The capability flags in this class are fixed answers that never contact the printer.
        // Material setting and RFID writing report false; history and RFID success counts report
        // true.
        return false;
    }

    /**
     * 是否支持读取打印机历史纸张长度数据
     *
     * @return boolean
     */
    @Override
    public boolean isSupportGetPrinterHistory() {
        return true;
    }

    /**
     * 是否支持读取打印机RFID读取成功次数
     *
     * @return boolean
     */
    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return true;
    }

    /**
     * 获取打印机信息
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param callback
     * @return PrinterInfo
     */
    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback) {
        PrinterInfo printerInfo = new PrinterInfo();
        byte[] printerInfoByte = DataSend.getPrinterInformation(outputStream, inputStream, callback, false);
        // In the not-supported and busy cases, the returned PrinterInfo is a fresh instance whose
        // only field set here is the support code (-3 or -2).
        if (DataCheck.isContainData(printerInfoByte, Constant.PRINTER_NOT_SUPPORTED)) {
            printerInfo.setIsSupportGetPrinterInfo(-3);
            return printerInfo;
        }
        if (DataCheck.isContainData(printerInfoByte, Constant.PRINTER_IS_BUSY)) {
            printerInfo.setIsSupportGetPrinterInfo(-2);
            return printerInfo;
        }
        // Otherwise DataCheck builds its own PrinterInfo from the reply, and the local instance
        // created above is discarded.
        return DataCheck.checkPrinterInformation(printerInfoByte, false);
    }

    /**
     * 是否支持写入RFID
     *
     * @return boolean
     */
    @Override
    public boolean isPrinterSupportrWriteRfid() {
        return false;
    }

    /**
     * 获取打印机的区域代码
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param callback
     * @return int
     */
    @Override
    public int getAreaCode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The header-stripped area reply goes to checkAreaCode without a null check, unlike the
        // version and serial queries.
        byte[] parseContainHeadData = DataCheck.parseContainHeadData(DataSend.printerAreaGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_AREA_SUCCESS_HEAD, 9, callback, true), Constant.GET_PRINTER_AREA_SUCCESS_HEAD);
        return DataCheck.checkAreaCode(parseContainHeadData);
    }

    /**
     * 查询打印机自动关机时间
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @return int
     */
    @Override
    public int getAutoShutDownTime(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The auto-shutdown time is reported as -3 without sending any instruction.
        return -3;
    }

    /**
     * 获取打印机打印模式
     *
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return int
     */
    @Override
    public int getPrintMode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The print mode is a fixed value of 2; the streams and callback are not used.
        return 2;
    }

    /**
     * The network state is reported as -3 without any I/O, the same fixed answer as the
     * auto-shutdown query.
     */
    @Override
    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }
}
