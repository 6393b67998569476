package com.melbebex.www.jcprintersdk.printer.tsc

import com.melbebex.www.jcprintersdk.callback.Callback
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback
import com.melbebex.www.jcprintersdk.data.DataCheckWithCommand
import com.melbebex.www.jcprintersdk.data.DataGeneratorWithCommand
import com.melbebex.www.jcprintersdk.data.DataSendWithCommand
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter
import java.io.InputStream
import java.io.OutputStream

/**
 * TSC 打印机 - 打印机信息类
 * @see PrinterInfoSetter 打印机信息-信息设置-接口
 */
class TSCPrinterInfoSetter : PrinterInfoSetter {
    /**
     * 设置打印机打印的浓度，范围0~15
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param printerDensityLevel 打印机浓度值
     * @param callBack 公共回调方法类
     * @return Int 0-设置成功、-1-设置失败、-3-参数异常
     */
    override fun setPrinterDensity(
        hardWareVersion: String?,
        printerDensityLevel: Int,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        // The range is inclusive, 0 to 15. Any value outside it returns -3 before a byte is
        // written.
        return if (printerDensityLevel <= 15 && printerDensityLevel >= 0) {
            // The set instruction is write-only, with no input stream passed. After a 30 ms pause
            // the density is read back, and only a readback equal to printerDensityLevel gives 0;
            // any other value gives -1. Thread.sleep blocks the calling thread and can throw
            // InterruptedException.
            @Suppress("MagicNumber")
            DataSendWithCommand.repeatRequestAndTimeout(
                outputStream,
                DataGeneratorWithCommand.generateSetPrinterDensityInstruction(
                    printerDensityLevel
                )
            )
            //延迟回去
            Thread.sleep(30)
            // A reply shorter than 2 bytes makes copyOf throw NegativeArraySizeException.
            val densityResponse = DataSendWithCommand.repeatRequestAndTimeout(
                outputStream,
                inputStream,
                DataGeneratorWithCommand.generateGetPrinterDensityInstruction()
            )
            if (printerDensityLevel == DataCheckWithCommand.checkPrinterDensity(
                    densityResponse.copyOf(densityResponse.size - 2)
                )
            ) 0 else -1
        } else {
            -3
        }
    }

    /**
     * 在指定设置下，指定合适的打印速度  范围1~4
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @param printerSpeedLevel 打印机打印速度
     * @return Int 0-设置成功、-1-设置失败、-3-参数异常
     */
    override fun setPrinterSpeed(
        printerSpeedLevel: Int,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        // The range is inclusive, 1 to 4. Input outside it returns -3 without sending anything.
        return if (printerSpeedLevel <= 4 && printerSpeedLevel >= 1) {
            // 下发给打印机的速度值比入参大 1
            @Suppress("MagicNumber")
            val setStateConsequence =
                printerSpeedLevel + (4 - 3)
            // Success is judged against the sent value, not the input. Level 1 sends and expects
            // 2, and level 4 sends and expects 5.
            DataSendWithCommand.repeatRequestAndTimeout(
                outputStream,
                DataGeneratorWithCommand.generateSetPrinterSpeedInstruction(
                    setStateConsequence
                )
            )
            //延迟回去
            Thread.sleep(30)
            val speedResponse = DataSendWithCommand.repeatRequestAndTimeout(
                outputStream,
                inputStream,
                DataGeneratorWithCommand.generateGetPrinterSpeedInstruction()
            )
            if (setStateConsequence == DataCheckWithCommand.checkPrinterSpeed(
                    speedResponse.copyOf(speedResponse.size - 2)
                )
            ) 0 else -1
        } else {
            -3
        }

    }

    /**
     * 配置标签检测类型
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @param labelType 标签类型
     * @return Int 0-设置成功、-1-设置失败
     */
    override fun setLabelType(
        labelType: Int,
        softwareVersion: String,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        // There is no range check here, so any labelType is sent. The result is 0 only if the
        // printer reports that same type back.
        DataSendWithCommand.repeatRequestAndTimeout(
            outputStream,
            DataGeneratorWithCommand.generateSetPrinterLabelTypeInstruction(
                labelType
            )
        )
        //延迟
        Thread.sleep(30)
        val labelTypeResponse = DataSendWithCommand.repeatRequestAndTimeout(
            outputStream,
            inputStream,
            DataGeneratorWithCommand.generateGetPrinterLabelTypeInstruction()
        )
        return if (labelType == DataCheckWithCommand.checkPrinterLabelType(
                labelTypeResponse.copyOf(labelTypeResponse.size - 2)
            )
        ) 0 else -1
    }

    /**
     * 设置标签耗材类型
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @param materialType 耗材类型
     * @return Int 固定返回 -3
     */
    override fun setLabelMaterial(
        materialType: Int,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        // All arguments are ignored and neither stream is touched.
        return -3

    }

    /**
     * 设置打印机模式
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @param printMode 打印模式 1~2
     * @return Int 0-已发送设置指令、-3-参数异常
     */
    override fun setPrintMode(
        printMode: Int,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        return if (printMode <= 2 && printMode >= 1) {
            // Nothing is read back, so 0 means only that the instruction was sent, not that the
            // printer applied the mode.
            DataSendWithCommand.repeatRequestAndTimeout(
                outputStream,
                DataGeneratorWithCommand.generateSetPrinterModeInstruction(
                    printMode
                )
            )
            0
        } else {
            -3
        }

    }

    /**
     * 设置打印机自动关机时间
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @param autoShutDownTimeLevel 自动关机时间
     * @return Int 固定返回 -3
     */
    override fun setPrinterAutoShutDownTime(
        autoShutDownTimeLevel: Int,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        // This returns a fixed -3 and does not send anything to the printer.
        return -3
    }

    /**
     * 定位校准
     *
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return Int 固定返回 -3
     */
    override fun setPositioningCalibration(
        labelType: Int, outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        return -3

    }

    /**
     * 设置打印机语言
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return Int 固定返回 -3
     */
    override fun setPrinterLanguage(
        printerLanguageType: Int,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        return -3

    }

    /**
     * 设置设备音量
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @param level 音量等级
     * @return Int 固定返回 -3
     */
    override fun setVolumeLevel(
        level: Int,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        return -3

    }


    /**
     *  发送打印机复位指令
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param callBack 公共回调方法类
     * @return Int 固定返回 -3
     */
    override fun setPrinterReset(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        // The reset is sent without reading a reply, and -3 is returned whether or not it reached
        // the printer.
        DataSendWithCommand.repeatRequestAndTimeout(
            outputStream, DataGeneratorWithCommand
                .generateSetPrinterResetInstruction()
        )
        return -3
    }

    /**
     * 不支持主控面板升级，直接回调升级异常
     * @param updateDeviceSoftWareVersion 更新设备软件版本
     * @param softWareVersion 打印机当前软件版本
     * @param hardWareVersion 打印机当前硬件版本
     * @param firmware 固件数据
     * @param checkValue 校验码
     * @param outputStream 输出流
     * @param inputStream 输入流
     * @param upDateDeviceSoftWareCallback 升级回调
     */
    override fun setMainControlPanelUpgrade(
        updateDeviceSoftWareVersion: String?,
        hardWareVersion: String?,
        softWareVersion: String?,
        firmware: ByteArray?,
        checkValue: String?,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        upDateDeviceSoftWareCallback: UpDateDeviceSoftWareCallback?
    ) {
        //NO_BUSINESS
        upDateDeviceSoftWareCallback!!.onUpdateAbnormal(2)
    }

    /**
     * 固件升级请求
     */
    override fun setUpdateFirmwareRequest(
        updateDeviceSoftWareVersion: String?,
        hardWareVersion: String?,
        softwareVersion: String?,
        firmware: ByteArray?,
        checkValue: String?,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        upDateDeviceSoftWareCallback: UpDateDeviceSoftWareCallback?
    ) {
        //NO_BUSINESS
    }

    /**
     * 取消主控面板升级
     */
    override fun cancelMainControlPanelUpgrade() {
        //NO_BUSINESS
    }

    /**
     * 取消固件升级请求
     */
    override fun cancelUpdateFirmwareRequest() {
        //NO_BUSINESS
    }

    /**
     * 蓝牙配网
     * @return Int 固定返回 -3
     */
    override fun setBluetoothDistributionNetwork(
        wifiName: String?,
        wifiPassWord: String?,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        callBack: Callback?
    ): Int {
        // The Wi-Fi name and password are ignored, and nothing is sent to the printer.
        return -3

    }
}
