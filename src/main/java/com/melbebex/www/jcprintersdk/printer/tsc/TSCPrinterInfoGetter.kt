package com.melbebex.www.jcprintersdk.printer.tsc

import com.melbebex.www.jcprintersdk.bean.PrinterInfo
import com.melbebex.www.jcprintersdk.callback.Callback
import com.melbebex.www.jcprintersdk.data.DataCheckWithCommand
import com.melbebex.www.jcprintersdk.data.DataGeneratorWithCommand
import com.melbebex.www.jcprintersdk.data.DataSendWithCommand
import com.melbebex.www.jcprintersdk.printer.JCPrinter
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter
import java.io.InputStream
import java.io.OutputStream

/**
 * TSC 打印机 - 打印机信息类
 * @see PrinterInfoGetter 打印机信息-信息获取-接口
 */
class TSCPrinterInfoGetter : PrinterInfoGetter {
    /**
     * 获取当前打印机浓度
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return Int 打印机浓度
     */
    override fun getPrinterDensity(
        outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?
    ): Int {
        // Each query blocks until repeatRequestAndTimeout returns the reply bytes. The reply must
        // be at least 2 bytes long, because copyOf with a negative size throws
        // NegativeArraySizeException.
        val densityResponse = DataSendWithCommand.repeatRequestAndTimeout(
            outputStream,
            inputStream,
            DataGeneratorWithCommand.generateGetPrinterDensityInstruction()
        )
        // 去掉应答末尾的 2 个字节后再解析
        return DataCheckWithCommand.checkPrinterDensity(
            densityResponse.copyOf(densityResponse.size - 2)
        )
    }

    /**
     * 获取当前打印机速度
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return Int 打印机速度
     */
    override fun getPrinterSpeed(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        val speedResponse = DataSendWithCommand.repeatRequestAndTimeout(
            outputStream,
            inputStream,
            DataGeneratorWithCommand.generateGetPrinterSpeedInstruction()
        )
        // The last 2 reply bytes are dropped here too. The value returned is the raw speed the
        // printer reports, which is one above the level given to setPrinterSpeed; level 3 reads
        // back as 4.
        return DataCheckWithCommand.checkPrinterSpeed(
            speedResponse.copyOf(speedResponse.size - 2)
        )
    }

    /**
     * 获取当前标签类型
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     */
    override fun getLabelType(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        // The parsed label type is what setLabelType compares against the value it sent, so both
        // must use the same parsing.
        val labelTypeResponse = DataSendWithCommand.repeatRequestAndTimeout(
            outputStream,
            inputStream,
            DataGeneratorWithCommand.generateGetPrinterLabelTypeInstruction()
        )
        return DataCheckWithCommand.checkPrinterLabelType(
            labelTypeResponse.copyOf(labelTypeResponse.size - 2)
        )
    }

    /**
     * 获取模式
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return Int 打印机模式
     */
    override fun getPrintMode(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        val modeResponse = DataSendWithCommand.repeatRequestAndTimeout(
            outputStream,
            inputStream,
            DataGeneratorWithCommand.generateGetPrinterModeInstruction()
        )
        return DataCheckWithCommand.checkPrinterLabelType(
            modeResponse.copyOf(modeResponse.size - 2)
        )
    }

    /**
     * 获取RFID通信参数
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return HashMap<String, Any> RFID通信参数
     */
    override fun getPrinterRfidParameter(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?,
        printerHardwareVersionL: String?
    ): HashMap<String, Any> {
        // Capacity 7 matches the seven keys below. String fields stay empty and numeric fields
        // hold -3. No stream is read or written.
        val rfidHashMap = HashMap<String, Any>(7)
        rfidHashMap["RfidUuid"] = ""
        rfidHashMap["RfidBarCode"] = ""
        rfidHashMap["RfidBatchSerialNumber"] = ""
        rfidHashMap["RfidAllPaperMetres"] = -3

        rfidHashMap["RfidUsedPaperMetres"] = -3
        rfidHashMap["RfidConsumablesType"] = -3
        rfidHashMap["RfidDefaultState"] = -3
        return rfidHashMap
    }

    /**
     * 获取RFID通信参数
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @param printerHardwareVersion 打印机硬件信息
     * @return List<HashMap<String, Any>> 未实现，调用时抛出 NotImplementedError
     */
    override fun getPrinterRfidParameters(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?,
        printerHardwareVersion: String?
    ): List<HashMap<String, Any>> {
        TODO("Not yet implemented")
    }

    /**
     * 获取打印历史
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return HashMap<String, Any> 打印机打印历史
     */
    override fun getPrintingHistory(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): HashMap<String, Any> {
        // Callers get an empty history list with status code -3, so the list value is never null.
        val hashMap = HashMap<String, Any>(2)
        val rfidData1History = ArrayList<Any>()
        hashMap["rfidHistoryMetresStatusCode"] = -3
        hashMap["rfidHistoryMetres"] = rfidData1History
        return hashMap
    }

    /**
     * 获取设备信息
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return PrinterInfo 打印机基本信息
     */
    override fun getPrinterInformation(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): PrinterInfo {
        // This changes the shared JCPrinter.sPrinterInfo and returns that same instance, so every
        // holder of it sees the -3 flag. No request is sent to the printer.
        JCPrinter.sPrinterInfo.setIsSupportGetPrinterInfo(-3)
        return JCPrinter.sPrinterInfo
    }


    /**
     * 获取设备信息，标签rfid 读写测试成功次数
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return HashMap<String, Any> 打印机标签rfid读写信息
     */
    override fun getPrinterRfidSuccessTimes(
        outputStream: OutputStream,
        inputStream: InputStream,
        callBack: Callback
    ): HashMap<String, Any> {
        // All three counters carry the same -3 marker, and nothing is read from the printer.
        val rfidHashMap = HashMap<String, Any>(3)
        rfidHashMap["RfidDefaultState"] = -3
        rfidHashMap["RfidReadTotalNumber"] = -3
        rfidHashMap["RfidReadSuccessNumber"] = -3
        return rfidHashMap
    }

    /**
     * 获取打印机区域码
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return Int 打印机区域码
     */
    override fun getAreaCode(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        // Unlike the other queries that do not reach the printer, this returns 0 rather than -3.
        return 0x00
    }

    /**
     * 获取打印机自动关机设置时间
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return Int 打印机自动关机设置时间
     */
    override fun getAutoShutDownTime(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        return -3
    }

    /**
     * 获取打印设备的蓝牙MAC地址
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return String 打印设备的蓝牙MAC地址
     */
    override fun getPrinterBluetoothAddress(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): String {
        // This is -3 as text, so the String getters carry the same marker as the Int getters.
        return "-3"

    }

    /**
     * 获取打印设备的当前电量
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return Int 打印机当前电量
     */
    override fun getPrinterElectricity(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        return -3
    }

    /**
     * 获取打印设备的硬件版本
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return String 打印机获取打印设备的硬件版本
     */
    override fun getPrinterHardWareVersion(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): String {
        // This is the same text marker as the other String getters, not a real version string.
        return "-3"

    }

    /**
     * 获取打印机语言
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return Int 打印机语言
     */
    override fun getPrinterLanguage(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        return -3
    }


    /**
     * 获取打印设备的网络状态
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return Int 网络状态
     */
    override fun getPrinterNetworkState(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        return -3
    }

    /**
     * 获取打印设备的硬件序号-SN
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return String 打印机SN
     */
    override fun getPrinterSn(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): String {
        return "-3"
    }

    /**
     * 获取打印设备的固件版本号
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return String 获取打印设备的固件版本号
     */
    override fun getPrinterSoftWareVersion(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): String {
        return "-3"
    }


    /**
     *  获取标签上是否支持设置耗材类型
     * @return Boolean true 支持，false 不支持
     */
    override fun isSupportSetMaterial(): Boolean {
        // This agrees with setLabelMaterial in TSCPrinterInfoSetter, which always returns -3.
        return false
    }

    /**
     *  打印机是否支持写RFID
     * @return Boolean true 支持，false 不支持
     */
    override fun isPrinterSupportrWriteRfid(): Boolean {
        // This agrees with getPrinterRfidParameter, which returns only placeholder values.
        return false
    }

    /**
     *  该打印机是否支持获取打印历史
     * @return Boolean true 支持，false 不支持
     */
    override fun isSupportGetPrinterHistory(): Boolean {
        // This agrees with getPrintingHistory, which returns only status -3 and an empty list.
        return false
    }

    /**
     *  该打印机是否支持获取标签RFID读写次数
     * @return Boolean true 支持，false 不支持
     */
    override fun isSupportGetPrinterSuccessRfid(): Boolean {
        // This agrees with getPrinterRfidSuccessTimes, which returns -3 for every counter.
        return false
    }
}
