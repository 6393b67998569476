/*
 * Wraps one printer SDK instance (JCAPI) in a process-wide singleton and forwards connection, job
 * control, status queries and firmware upgrade calls to it. getInstance must run before anything
 * else, because until then api is null and every forwarding method falls back to null, false, -1,
 * 1 or an empty string. printName and softwareState are shared mutable state: open and closed
 * change printName, and the SDK's firmware-error callback changes softwareState. The code-to-text
 * helpers turn SDK numeric codes into Chinese messages, and SimplePrintCallBack uses them to sort
 * print errors into paper problems and all other failures for its subclasses.
 */
package com.android.jckdcs.util.print

import android.app.Application
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.melbebex.www.jcprintersdk.JCAPI
import com.melbebex.www.jcprintersdk.callback.Callback
import com.melbebex.www.jcprintersdk.callback.PrintCallback
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback
import com.melbebex.www.jcprintersdk.util.BarCodeUtil
import java.util.HashMap

object PrintManager {
    /**
     * Paper gap type codes 1 to 5; nothing in this object reads them, so callers pass them on to
     * the SDK themselves.
     */
    const val GAP_GAP = 1

    const val GAP_BLACK = 2

    const val GAP_NONE = 3

    const val GAP_HOLD = 4

    const val GAP_TRANSPARENT = 5

    //耗材类型----热敏
    const val CONSUMABLE_THERMAL = 1

    //耗材类型----合成
    const val CONSUMABLE_SYNTHETIC = 2

    //耗材类型----卡纸
    const val CARD_PAPER = 6

    //黑标高度
    var BLACK_HEIGHT = 5
    /**
     * Stays null until getInstance assigns it; each method below uses safe calls, so calling them
     * before initialization does not throw.
     */
    private var api: JCAPI? = null

    /**软件状态，初始状态为0*/
    var softwareState = 0

    //连接打印机成功的广播
    const val CONNECT_SUCCESS = "jc.bluetooth.device.action.CONNECTED_SUCCESS"

    //打印机连接名称
    var printName = ""

    fun getPrinterName() = printName

    /**
     * Gives -1 when the SDK has not been initialized.
     */
    fun getPrinterType() = api?.printerType ?: -1

    /**
     * Falls back to 1, not -1, when api is null.
     */
    fun getPrinterMode() = api?.printerMode ?: 1

    /**
     * Connected only when isConnection returns exactly 0; with a null api the comparison is null
     * == 0, so the result is false.
     */
    fun isPrinterConnected() = api?.isConnection() == 0

    /**
     * 打印机软件初始化
     */
    fun getInstance(application: Application) {
        //软件初始化SDK
        api = JCAPI.getInstance(object : Callback {
            override fun onDisConnect() {

            }

            override fun onConnectSuccess(deviceAddress: String?, connectType: Int) {

            }

            override fun onPaperStatus(paperStatus: Int) {

            }

            override fun onCoverStatus(coverStatus: Int) {

            }

            override fun onElectricityChange(powerLevel: Int) {

            }

            override fun onRfidReadStatus(rfidReadStatus: Int) {

            }

            override fun onPrinterIsFree(freeState: Int) {

            }

            // Marks a firmware error by setting softwareState to 1; nothing in this object sets it
            // back to 0.
            override fun onFirmErrors() {
                softwareState = 1
            }

            /**
             * 打印机心跳断开回调
             */
            override fun onHeartDisConnect() {

            }

        })
    }

    /**
     * The name is stored before the connection attempt, so it is kept even when the open fails.
     * Success means openPrinterByAddress returned 0; a null api makes the comparison false.
     */
    fun open(name: String, address: String): Boolean {
        printName = name
        return api?.openPrinterByAddress(null, address, 0) == 0
    }

    /**
     * Clears the stored name before closing, so getPrinterName returns an empty string even when
     * api is null and close is skipped.
     */
    fun closed() {
        printName = ""
        api?.close()
    }

    /**
     * 暂停任务
     */
    fun pauseJob() = api?.pausePrint()

    /**
     * 恢复任务
     */
    fun resumeJob() = api?.resumePrint()

    /**
     * 提前设置打印数量
     */
    fun setTotalQuantityOfPrints(count: Int) = api?.setTotalQuantityOfPrints(count)

    /**
     * 提交数据到缓冲区
     * @param printDataList 打印数据
     * @param printerInfoList 打印参数
     */
    fun commitDataToBuffer(printDataList: List<String>, printerInfoList: List<String>) =
        commitData(printDataList, printerInfoList)

    /**
     * 开始打印
     * @param callback 回调监听
     */
    fun startJob(density: Int, paperType: Int, printMode: Int, callback: PrintCallback) =
        api?.startJob(density, paperType, printMode, callback)

    /**
     * 开始一页打印
     */
    fun startPage() = api?.startPage()

    /**
     * 撤销打印任务
     */
    fun cancelJob() = api?.cancelJob()

    /**
     * 获取文件内容放大倍数
     */
    fun getMultiple() = api?.multiple

    /**
     * 批量提交数据
     */
    fun commitData(printDataList: List<String>, printerInfoList: List<String>) =
        api?.commitData(printDataList, printerInfoList)

    /**
     * 结束任务
     */
    fun endJob() = api?.endJob()

    /**
     * 按条码类型格式化条码内容
     */
    fun barcodeContentFormat(type: Int, content: String): String =
        BarCodeUtil.barcodeContentFormat(type, content)

    /**
     * 获取设备软件固件版本
     */
    fun getSoftwareVersion() = api?.printerSoftWareVersion ?: ""

    /**
     * 获取设备硬件版本号
     */
    fun getHardWareVersion() = api?.printerHardWareVersion ?: ""

    /**
     * 获取打印浓度
     */
    fun getPrintDensity() = api?.printerDensity ?: -1

    /**
     * 获取打印速度
     */
    fun getPrintSpeed() = api?.printerSpeed ?: -1

    /**
     * 获取自动关机时间
     */
    fun getAutoShutDownTime() = api?.autoShutDownTime ?: -1

    /**
     * 获取标签纸张类型
     */
    fun getLabelType() = api?.labelType ?: -1

    /**
     * 取消打印
     */
    fun cancelPrint() = api?.cancelJob() ?: false

    /**
     * 取消升级
     */
    fun cancelUpdate() = api?.cancelFirmwareRequest()

    /**
     * 升级固件
     * @param newVersion 版本号
     * @param filePath 	固件本地路径
     * @param crc 	固件CRC信息
     * @param listener 	升级异常时传入错误信息，升级成功时传入null
     * @param update 升级进度回调
     */
    fun update(
        newVersion: String,
        filePath: String,
        crc: String,
        listener: (String?) -> Unit,
        update: (String?) -> Unit
    ) = api?.setUpdateFirmwareRequest(newVersion, filePath, crc, object :
        UpDateDeviceSoftWareCallback {
        // Passes the SDK's progress string straight to the caller's update lambda.
        override fun onUpgradeProgress(progress: String?) {
            update(progress)
        }

        // Turns the SDK failure state into text for listener. States 1 to 9 have their own
        // messages; for example, state 9 gives the CRC-check-failure text, and any other state
        // gives the unknown-error text.
        override fun onUpdateAbnormal(state: Int) {
            Log.e("onUpdateAbnormal", "-------------------" + state);
            listener(
                when (state) {
                    1 -> "固件文件解析异常"
                    2 -> "固件版本格式解析异常"
                    3 -> "拒绝固件升级请求"
                    4 -> "通讯异常"
                    5 -> "数据发送失败"
                    6 -> "打印机连接断开"
                    7 -> "手动停止"
                    8 -> "不支持"
                    9 -> "CRC值校验失败"
                    else -> "未知错误"
                }
            )
        }

        // On success listener receives null, so a caller tells success from failure by checking
        // for null rather than by the message.
        override fun onUpgradeSuccess() {
            Log.e("onUpgradeSuccess", "-------------------");
            listener(null)
        }

    })

    /**
     * onError错误码说明
     * @param errorCode onError对应的错误码
     */
    fun getPrintErrorMessage(errorCode: Int): String {
        // Maps error codes 1 to 34 to messages. Any other value, including the -1 that
        // onPageNumberReceivingTimeout reports, gives the unrecognized-code text.
        return when (errorCode) {
            1 -> "盒盖打开"
            2 -> "缺纸"
            3 -> "电量不足"
            4 -> "电池异常"
            5 -> "手动停止（按键）"
            6 -> "数据错误"
            7 -> "温度过高"
            8 -> "出纸异常"
            9 -> "打印机忙碌"
            10 -> "没有检测到打印头"
            11 -> "环境温度过低"
            12 -> "打印头未锁紧"
            13 -> "未检测到碳带"
            14 -> "不匹配的碳带"
            15 -> "用完的碳带 "
            16 -> "不支持的纸张类型"
            17 -> "纸张类型设置失败"
            18 -> "打印模式设置失败"
            19 -> "设置浓度失败"
            20 -> "写入rfid失败"
            21 -> "边距设置失败 "
            22 -> "通讯异常"
            23 -> "打印机连接断开"
            24 -> "画板参数错误"
            25 -> "旋转角度错误"
            26 -> "json参数错误"
            27 -> "出纸异常（B3S）"
            28 -> "检查纸张类型"
            29 -> "RFID标签未进行写入操作"
            30 -> "不支持浓度设置"
            31 -> "不支持的打印模式"
            32 -> "标签材质设置失败"
            33 -> "不支持的标签材质设置"
            34 -> "不支持RFID写入"
            else -> "不识别的状态码"
        }
    }

    /**
     * 打印状态码说明
     * @param statusCode onError对应的打印状态
     */
    fun getPrintStatusMessage(statusCode: Int): String {
        // Only states 2 (paused) and 3 (finished) have messages, so every other state falls to the
        // unrecognized-code text.
        return when (statusCode) {
            2 -> "打印暂停"
            3 -> "打印结束"
            else -> "不识别的状态码"
        }
    }

    /**
     * 打印监听类
     */
    abstract class SimplePrintCallBack : PrintCallback {

        /**
         * 页码接收超时
         */
        override fun onPageNumberReceivingTimeout() {
            LogUtils.e("PrintManager", "onPageNumberReceivingTimeout")
            // Reports the timeout through printError with code -1, an empty tip and status 3, the
            // value getPrintStatusMessage treats as finished.
            printError(-1, "再试一次，如失败，请重启打印机和此应用", "", 3)
        }

        /**
         * The one-argument overload only prints a blank line; the real error handling is in the
         * two-argument overload below.
         */
        override fun onError(errorCode: Int) {
            println()
        }

        /**
         * 打印错误
         * @param errorCode  错误码，见getPrintErrorMessage
         * @param printState 打印状态，见getPrintStatusMessage
         */
        override fun onError(errorCode: Int, printState: Int) {

            LogUtils.e("onError回调-->errorCode=$errorCode, errMsg: " + getPrintErrorMessage(errorCode) + ", PrintState=" + printState + ", StateMsg=" + getPrintStatusMessage(printState))
            // Codes 8 and 2 are the paper faults in getPrintErrorMessage (paper-output error and
            // out of paper), so they go to paperError with the print state. For example,
            // onError(2, 3) becomes paperError(2, 3). Every other code goes to printError, with
            // its message passed as both the message and the tip.
            when (errorCode) {
                8 -> {
                    paperError(8, printState)
                }
                2 -> {
                    paperError(2, printState)
                }
                else -> {
                    LogUtils.e("onErrorAAA回调-->p1=$printState")
                    printError(errorCode, getPrintErrorMessage(errorCode), getPrintErrorMessage(errorCode), printState)
                }
            }

        }

        /**
         * 打印进度
         */
        override fun onPrintProgress(copies: Int) {

        }

        /**
         * 打印进度（附带数据）
         */
        override fun onPrintProgress(progress: Int, extra: HashMap<String, Any>) {

        }

        override fun onPrintPageCompleted(pageIndex: Int) {

        }

        /**
         * 报错
         */
        abstract fun printError(errorCoe: Int, errorMessage: String, tipMessage: String, status: Int)

        /**
         * 纸张错误（缺纸或出纸异常）
         */
        abstract fun paperError(errorCode: Int, printState: Int)
    }
}
