/*
 * Runs one label print job through the printer SDK. startPrint turns a PrintInfoBean's template
 * offsets and page range into mPrintParam. print stores the template and sets up the progress
 * dialog through initView, then startPrintData clears the per-job counters and doPrint builds the
 * image-processing JSON before startJob hands control to the SDK. SDK callbacks ask for each next
 * page through genNextPageData, count labels in curPrintIndex, and send pause, error and
 * disconnect paths into handleUploadPrintRecord, which posts each newly printed product range
 * once. The counters and the volatile wait2Start flag are shared between SDK callbacks and
 * main-thread coroutines.
 */
package com.android.jckdcs.util.print

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.text.TextUtils
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.android.jckdcs.R
import com.android.jckdcs.bluetooth.MyBluetoothManager
import com.android.jckdcs.model.PrintNum
import com.android.jckdcs.model.Product
import com.android.jckdcs.model.Template
import com.android.jckdcs.model.print.PrintImageProcessingInfo
import com.android.jckdcs.model.print.PrintInfoBean
import com.android.jckdcs.model.print.PrintParam
import com.android.jckdcs.model.print.TemplateModuleLocal
import com.android.jckdcs.net.JCNoTCallBack
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.util.DialogUtils
import com.android.jckdcs.util.StringUtil
import com.android.jckdcs.util.TypeData
import com.blankj.utilcode.util.LogUtils
import com.obvavo.watermelon.expand.dismissAllowingStateLoss
import com.obvavo.watermelon.request.PostRequest
import com.obvavo.watermelon.util.Log
import com.obvavo.watermelon.util.any2Json
import com.obvavo.watermelon.util.safeLet
import com.obvavo.watermelon.util.showToast
import io.reactivex.disposables.CompositeDisposable
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 打印任务管理
 */
class PrintUtils private constructor(internal val context: Context) {

    /**
     * The constructor is private, so create is the only way to obtain an instance, and each call
     * yields a fresh one with its own counters and dialog.
     */
    companion object {
        fun create(context: Context): PrintUtils {
            return PrintUtils(context)
        }
    }

    internal val TAG = "PrintUtils"

    // 每一次打印任务的基本参数
    internal var mPrintParam = PrintParam()

    /**
     * Set only by startUploadPrintHistoryPrint and invoked after every successful record upload,
     * so it stays attached for later uploads made by this instance.
     */
    private var onUploadPrintHistorySuccess: (() -> Unit?)? = null
    private var mPrintTemplate: TemplateModuleLocal? = null
    private var mPrintInfo: PrintInfoBean? = null

    /**
     * Gates interruptPrintByConnect and processOnPause; once set to PRINT_CANCELING or
     * PRINT_FINISH, pause handling is ignored.
     */
    var printStatus = PrintStatus.PRINT_FINISH
    /**
     * canPrint reports true only while this is TASK_FINISH; closeDialog is the shown place that
     * sets it back.
     */
    @Volatile
    internal var taskStatus = TaskStatus.TASK_FINISH

    /**
     * Receives a PrintStatus ordinal rather than the enum; startPrint sends PRINT_START.ordinal,
     * which is 0.
     */
    internal var callback: ((Int) -> Unit?)? = null
    internal var listener: PrintStatusListener? = null
    internal var finishListener: PrintFinishListener? = null

    fun setOnFinishListener(listener: PrintFinishListener): PrintUtils {
        this.finishListener = listener
        return this
    }

    // 待打印的产品信息
    internal var productList: ArrayList<Product> = ArrayList()
    // 当前打印产品信息用来上传到服务器
    private var printNumList: ArrayList<PrintNum> = ArrayList()

    internal val printImageProcessingInfo = PrintImageProcessingInfo()
    /**
     * Filled by doPrint from printImageProcessingInfo right before the job starts, so it reflects
     * that job's size, rotation and offsets.
     */
    internal var printImageProcessingInfoJson = ""

    var compositeDisposable: CompositeDisposable? = null

    // 打印进度对话框
    var printProgressDialog: Dialog? = null

    /**
     * Holds the latest end or error text, set by paperError, interruptPrintTask and the dialog's
     * stop button.
     */
    internal var message = ""
    // 总共要打印多少份标签
    internal var mTotalPrintCount = 0

    // 总共要打印多少页
    private var mTotalPageCount = 0

    // 一般就是1 每一页的打印份数
    private var mTotalPartCount = 0

    // 总共有多少个任务提交给SDK
    internal var mTotalTaskForSDK = 0

    // 上一次提交给SDK的个数
    internal var lastSendCount = 0


    // 已经打印的份数
    internal var curPrintIndex = 0

    // 等待开始打印，此时忽略SDK上一次任务的onPause、onProgress等回调
    @Volatile
    private var wait2Start = false

    // 打印的卡纸长度记录
    private var printCardPaperLength = 0.0

    // 当前显示缩放倍数
    internal var tempDisplayMultiple = MultipleTranslateUtils.displayMultiple


    /**
     * Index into productList of the next page to render; resetLastParam zeroes it, and
     * genNextPageData stops producing data once it reaches mTotalTaskForSDK.
     */
    var commitDataCount = 0
    // 当前打印的数据索引，每次开始打印时清空
    private var curPrintDataIndex = 0

    // 上次上传记录时的打印索引
    private var lastSendRecordIndex = 0

    internal val printStatusListener = PrintStatusListenerImpl(this)

    /**
     * Set by the SDK's onPause and cleared on onResume, on interruption and by resetLastParam.
     */
    var isPausing = false

    // 打印是否异常
    var isAbnormal: Boolean = false

    /**
     * The ordinals are what callback receives, so reordering these constants changes the numbers
     * callers see (PRINT_START 0 through PRINT_FINISH 4).
     */
    enum class PrintStatus {
        PRINT_START, PRINT_PRINTING, PRINT_PAUSE, PRINT_CANCELING, PRINT_FINISH
    }

    interface PrintFinishListener {
        /**
         * 传入打印结束的提示信息
         */
        fun onFinish(errorMessage: String)
    }

    interface PrintStatusListener {
        fun onPrintStart()
        fun onPrintCanceling()
        fun onPrintPause(msg: String)
        fun onPrintFinish(msg: String)
    }

    enum class TaskStatus {
        TASK_WAITING, TASK_STARTED, TASK_FINISH
    }

    /**
     * 开始打印
     * @param printInfoBean printInfoBean
     * @param listener  打印状态回调
     */
    fun startPrint(printInfoBean: PrintInfoBean, listener: ((Int) -> Unit?)? = null) {
        // printTemplate is dereferenced with !!, so a bean without a template throws before any
        // printing state changes, although callback has already been told PRINT_START.
        mPrintInfo = printInfoBean
        this.callback = listener
        listener?.invoke(PrintStatus.PRINT_START.ordinal)
        printInfoBean.priceDisplay = printInfoBean.printTemplate!!.priceDisplay
        // 打印浓度固定为3
        printInfoBean.printDensity = 3
        LogUtils.i("打印浓度printDensity:${printInfoBean.printDensity}")
        // The offsets are crossed over: hOffset takes the template's vertical offset and vOffset
        // its horizontal one.
        printInfoBean.hOffset = printInfoBean.printTemplate!!.printVerticalOffset
        // Exact float comparison, so only a template of exactly 46 by 24 gets the shift; for
        // example a horizontal offset of 1.0 gives vOffset 0.2 there and 1.0 for any other size.
        if (printInfoBean.printTemplate!!.width == 46f && printInfoBean.printTemplate!!.height == 24f) {
            printInfoBean.vOffset = printInfoBean.printTemplate!!.printHorizontalOffset + -0.80f
        } else {
            printInfoBean.vOffset = printInfoBean.printTemplate!!.printHorizontalOffset
        }
        setPrintInfo(printInfoBean)
        // The job itself is started in a main-thread coroutine, so startPrint returns before
        // startPrintTask runs.
        safeLet(context, printInfoBean.printTemplate) { _, printTemplate ->
            GlobalScope.launch(Dispatchers.Main) {
                startPrintTask(printTemplate)
            }
        }
    }

    private fun setPrintInfo(printInfoBean: PrintInfoBean) {
        mPrintTemplate = printInfoBean.printTemplate
        // The bean's list is cast, not copied, so it must really be an ArrayList (otherwise
        // ClassCastException) and later changes to it are seen by this class.
        productList = printInfoBean.productList as ArrayList<Product>
        mPrintParam.pageStart = printInfoBean.pageStart
        mPrintParam.pageEnd = printInfoBean.pageEnd
        mPrintParam.partCount = printInfoBean.printCount
        // The page range is inclusive: pageStart 1 and pageEnd 3 give pageNum 3.
        mPrintParam.pageNum = printInfoBean.pageEnd - printInfoBean.pageStart + 1
        mPrintParam.density = printInfoBean.printDensity
        mPrintParam.hOffset = printInfoBean.hOffset
        mPrintParam.vOffset = printInfoBean.vOffset
    }

    /**
     * 开始打印，打印记录上传成功后回调
     * @param printInfoBean
     * @param onUploadPrintHistorySuccess  服务器打印记录成功后回调
     */
    fun startUploadPrintHistoryPrint(printInfoBean: PrintInfoBean, onUploadPrintHistorySuccess: () -> Unit) {
        // The hook is stored before startPrint so it is in place for any upload the job triggers.
        this.onUploadPrintHistorySuccess = onUploadPrintHistorySuccess
        startPrint(printInfoBean)
    }

    /**
     *
     * @param isCanceling  为true时不立即打印，等待开始
     */
    fun print(printTemplate: TemplateModuleLocal, mPrintParam: PrintParam, isCanceling: Boolean = false, listener: PrintStatusListener? = null) {
        // With isCanceling true no job is started here: the dialog is closed, the state shows
        // preparing, and wait2Start makes SDK callbacks still arriving from the previous job be
        // ignored.
        this.listener = listener
        this.listener?.onPrintStart()
        printStatus = PrintStatus.PRINT_START
        initView(printTemplate, mPrintParam)
        if (isCanceling) {
            // printProgressDialog is non-null at this point because initView has just created it
            // if it was missing.
            if (context is Activity && !context.isDestroyed) printProgressDialog!!.dismiss()
            DialogUtils.updatePrinterState(DialogUtils.printStatusPrepare)
            DialogUtils.updatePrintInfo(0, productList.size)
            wait2Start = true
            return
        } else {
            startPrintData()
        }
    }

    /**
     * 初始化打印进度对话框
     */
    fun initView(printTemplate: TemplateModuleLocal, printParam: PrintParam) {
        // The dialog is built only once per instance, so later calls reuse it and its click
        // listener, which reads this instance's current flags.
        mPrintTemplate = printTemplate
        mPrintParam = printParam
        if (printProgressDialog == null) {
            printProgressDialog = DialogUtils.createPrintProgressDialog(context,
                    context.resources.getString(R.string.sure),
                    context.resources.getString(R.string.cancel_print),
                    object : DialogUtils.OnPrintDialogClickListener {
                        override fun onCancelAndEndClick() {
                            // While waiting to start, stopping just closes the dialog and reports
                            // canceling; during a running job it only marks the job abnormal and
                            // sets the message, without calling into the SDK here.
                            if (wait2Start) {
                                wait2Start = false
                                if ((context as? Activity)?.isDestroyed == false)
                                    printProgressDialog?.dismiss()
                                listener?.onPrintCanceling()
                                printStatus = PrintStatus.PRINT_CANCELING
                            } else {
                                if (!isPausing) isPausing = false
                                isAbnormal = true
                                message = "打印已经停止"
                            }
                        }
                    })
        }
    }

    /**
     * 所有打印任务入口
     */
    private fun startPrintData() {
        // resetLastParam runs before doPrint so commit, record and abnormal state from an earlier
        // job do not leak into this one.
        printStatus = PrintStatus.PRINT_START
        resetLastParam()
        doPrint()
    }

    /**
     * 打印任务开始
     */
    private fun doPrint() {
        // All mPrintTemplate reads use !!, so print or initView must have stored a template first.
        printImageProcessingInfo.printerImageProcessingInfo.width = mPrintTemplate!!.width
        printImageProcessingInfo.printerImageProcessingInfo.height = mPrintTemplate!!.height
        printImageProcessingInfo.printerImageProcessingInfo.orientation = mPrintTemplate!!.rotate
        //提交给SDK的总任务数就是: 页码总数目 * 打印份数
        mTotalTaskForSDK = mPrintParam.partCount * mPrintParam.pageNum
        printImageProcessingInfo.printerImageProcessingInfo.horizontalOffset = mPrintParam.hOffset
        printImageProcessingInfo.printerImageProcessingInfo.verticalOffset = mPrintParam.vOffset
        // Serialized after the offsets are set so the JSON carries them.
        printImageProcessingInfoJson = any2Json(printImageProcessingInfo)
        sendPrintCommand()
    }

    // 超出范围的纸张类型按1处理
    private fun transPaperType(paperType: Int): Int {
        // For example 0 and 7 both become 1, while 3 stays 3.
        return if (paperType <= 0 || paperType > 6) 1 else paperType
    }

    /**
     * 发送打印指令
     */
    private fun sendPrintCommand() {
        LogUtils.d("print-> PrintParam: $mPrintParam")
        // The label total and page total both come from pageNum and the part count is fixed at 1,
        // so with partCount 2 and pageNum 3 the SDK is told 3 prints while mTotalTaskForSDK is 6.
        mTotalPrintCount = mPrintParam.pageNum
        mTotalPageCount = mPrintParam.pageNum
        mTotalPartCount = 1
        // Only place the printed counter is zeroed; resetLastParam leaves it alone.
        curPrintIndex = 0
        // The !! requires initView to have run when context is an Activity, and a destroyed
        // Activity skips showing it.
        if (context is Activity && !context.isDestroyed) printProgressDialog!!.show()
        DialogUtils.updatePrinterState(DialogUtils.printStateStart)
        DialogUtils.updatePrintInfo(curPrintIndex, productList.size)
        LogUtils.i("当前打印索引:curPrintIndex=$curPrintIndex,任务总数:mTotalPrintCount:$mTotalPrintCount,页码总数:mTotalPageCount:$mTotalPageCount,份数总数mTotalPartCount:$mTotalPartCount")
        LogUtils.e("sendPrintCommand: printImageProcessingInfoJson = $printImageProcessingInfoJson")
        LogUtils.e("startJob--> density = ${mPrintParam.density}, paperType=${transPaperType(mPrintTemplate!!.paperType)}, consumableType=${mPrintTemplate!!.consumableType}")
        startJob()
    }

    private fun startJob() {
        // The total quantity is set before startJob so the SDK knows the job size when the job
        // starts.
        PrintManager.setTotalQuantityOfPrints(mTotalPrintCount)
        PrintManager.startJob(mPrintParam.density, transPaperType(mPrintTemplate!!.paperType), PrintManager.getPrinterMode(), object : PrintManager.SimplePrintCallBack() {
            override fun onProgress(pageIndex: Int, partIndex: Int, params: HashMap<String, Any>) {
                // The counter advances before the wait2Start check, so stale callbacks from an
                // earlier job still count.
                curPrintIndex++
                LogUtils.e("onProgress-->pageIndex=$pageIndex , partIndex=$partIndex , curPrintIndex=$curPrintIndex")
                if (wait2Start) {
                    LogUtils.e("SDK响应了上一次的打印进度回调")
                    return
                }
                // SDK callbacks are moved to the main thread before they touch the dialog or
                // listeners.
                GlobalScope.launch(Dispatchers.Main) {
                    onProgressUpdate()
                }
            }

            override fun onResume(result: Boolean) {
                if (wait2Start) {
                    LogUtils.e("SDK响应了上一次的继续打印")
                    return
                }
                LogUtils.e("SDK响应了继续打印, result：$result")
                isPausing = false
                GlobalScope.launch(Dispatchers.Main) {
                    resumePrintState(result)
                }
            }

            override fun onBufferFree(pageIndex: Int, bufferSize: Int) {
                // Every free-buffer notice asks for one more page, whatever the index or size, and
                // BufferFreeCallback receives the JSON, or null once all tasks are committed.
                genNextPageData(BufferFreeCallback(this@PrintUtils))
            }

            // Handled on the calling thread: the record upload runs first, which also dismisses
            // the dialog and toasts the error, then finishListener gets the same message and the
            // state becomes finished.
            override fun paperError(errorCode: Int, printState: Int) {
                LogUtils.i("paperError-->errorCode=$errorCode, PrintState=$printState")
                isAbnormal = true
                handleUploadPrintRecord(true, PrintManager.getPrintErrorMessage(errorCode))
                message = PrintManager.getPrintErrorMessage(errorCode)
                finishListener?.onFinish(message)
                printStatus = PrintStatus.PRINT_FINISH
            }

            override fun onPause(result: Boolean) {
                if (wait2Start) {
                    LogUtils.e("SDK响应了上一次的暂停打印")
                    return
                }
                LogUtils.e("SDK响应了暂停打印, reuslt: $result")
                isPausing = true
            }

            override fun printError(errorCode: Int, errorMessage: String, tipMessage: String, status: Int) {
                // Error details go to handlePrintError on the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    handlePrintError(status, errorCode, errorMessage, tipMessage)
                }
            }

            override fun onRibbonUsed(length: Double) {
                printCardPaperLength += length
            }

            override fun onConcelJob(result: Boolean) {

            }
        })
    }

    /**
     * 打印中连接中断
     */
    fun interruptPrintByConnect() {
        // Ignored when no job is active, so a disconnect after finishing or during cancel does
        // nothing.
        if (printStatus != PrintStatus.PRINT_FINISH && printStatus != PrintStatus.PRINT_CANCELING) {
            interruptPrintTask("连接断开", "蓝牙连接")
        }
    }

    /**
     * 中断打印任务
     */
    fun interruptPrintTask(errorMsg: String, tipMsg: String, showDialog: Boolean = true) {
        // Order matters: the state becomes PRINT_CANCELING first, then the interrupt action runs
        // and finishes before records are uploaded and the state becomes PRINT_FINISH.
        GlobalScope.launch(Dispatchers.Main) {
            isPausing = false
            LogUtils.e("因连接问题中断打印流程")
            DialogUtils.updatePrinterState(DialogUtils.printStateErrorEnd, errorMsg, tipMsg)
            listener?.onPrintCanceling()
            printStatus = PrintStatus.PRINT_CANCELING
            // Runs on the Default dispatcher while this main-thread coroutine suspends, keeping
            // the UI responsive until the action returns.
            withContext(Dispatchers.Default) {
                InterruptPrintTaskAction().run()
            }
            isAbnormal = true
            handleUploadPrintRecord(true, errorMsg)
            message = errorMsg
            clearLastCount()
            listener?.onPrintFinish(errorMsg)
            printStatus = PrintStatus.PRINT_FINISH
        }
    }

    /**
     * 获取SDK需要的下一页的打印数据
     */
    private fun genNextPageData(onPrintDataJson: (String?) -> Unit) {
        // Three outcomes: past the task total the callback gets null to mark the end; otherwise
        // the product at commitDataCount is rendered asynchronously; with an empty list or an
        // index beyond the list no JSON is produced in this call.
        if (commitDataCount < mTotalTaskForSDK) {
            if (productList.isNotEmpty()) {
                if (productList.size > commitDataCount) {
                    val product: Product = productList[commitDataCount]
                    ImageSdkJsonUtils.getPrintJson(context, mPrintTemplate!!, product, mPrintTemplate!!.priceDisplay, GenNextPageDataCallback(onPrintDataJson))
                }
                LogUtils.e("nextPageInfo --> curPrintDataIndex:$curPrintDataIndex,commitDataCount:$commitDataCount, mTotalPartCount:$mTotalPartCount, mTotalTaskForSDK:$mTotalTaskForSDK")
            }
        } else {
            onPrintDataJson(null)
        }
    }

    /**
     * Does nothing once the job is canceling or finished; an abnormal pause also uploads the
     * printed records and shows the pause state with the error and tip.
     */
    internal fun processOnPause(isAbnormal: Boolean, errorMsg: String = "", tipMsg: String = "") {
        if (printStatus != PrintStatus.PRINT_CANCELING && printStatus != PrintStatus.PRINT_FINISH) {
            listener?.onPrintPause(errorMsg)
            printStatus = PrintStatus.PRINT_PAUSE
            if (isAbnormal) {
                this.isAbnormal = true
                handleUploadPrintRecord(true, errorMsg)
                DialogUtils.updatePrinterState(DialogUtils.printStatePause, errorMsg, tipMsg)
            }
        }
    }

    /**
     * Always hops to the main thread, so it can be called from SDK callback threads.
     */
    internal fun processOnEnd(endJob: Boolean = true, message: String = "") {
        GlobalScope.launch(Dispatchers.Main) {
            runProcessOnEnd(endJob, message)
        }
    }

    /**
     * 处理数据上传服务端
     */
    internal fun handleUploadPrintRecord(isAbnormal: Boolean, message: String) {
        LogUtils.d("打印记录开始上传1:isAbnormal:$isAbnormal,lastSendRecordIndex$lastSendRecordIndex,curPrintIndex$curPrintIndex，message:$message")
        // Dismissing the dialog and toasting happen on every call, even when there is nothing new
        // to upload.
        if (context is Activity && !context.isDestroyed) printProgressDialog?.dismiss()
        if (message.isNotEmpty()) showToast(context, message)
        // Returns when nothing new has printed since the last upload, so repeated error paths in
        // one job do not post twice.
        if (lastSendRecordIndex == curPrintIndex) {
            return
        }
        val fromIndex = lastSendRecordIndex
        // The index moves forward before the request; if the request fails, the added entries stay
        // in printNumList and go out with the next upload.
        lastSendRecordIndex = curPrintIndex
        // Products from the last recorded index until curPrintIndex are each reported with print_num 1. Upload is skipped
        // when curPrintIndex exceeds productList.size, since those indexes would fall outside the
        // list.
        if (productList.isNotEmpty() && curPrintIndex <= productList.size) {
            if (curPrintIndex > 0) {
                // For example lastSendRecordIndex 2 and curPrintIndex 5 add products 2, 3 and 4;
                // entries that already exist by PrintNum equality are not added again.
                for (i in IntRange(fromIndex, curPrintIndex - 1)) {
                    val product = productList[i]
                    val productState = PrintNum(product)
                    productState.print_num = 1
                    if (!printNumList.contains(productState)) {
                        printNumList.add(productState)
                    }
                }
            }
            LogUtils.d("打印记录开始上传2:isAbnormal:$isAbnormal,lastSendRecordIndex$lastSendRecordIndex,curPrintIndex$curPrintIndex，message:$message")
            // The whole pending list is sent, including entries left over from earlier failed
            // uploads.
            val printTemplate = any2Json(printNumList)
            PostRequest()
                    .setUrl(" http://api.example:9980/client/operateprint/add")
                    .addParameter("printList", printTemplate)
                    .request(object : JCNoTCallBack() {
                        override fun onNext(msg: String) {
                            // 上传成功后清除之前保存的产品信息
                            printNumList.clear()
                            LogUtils.d("打印记录上传成功curPrintIndex$curPrintIndex")
                            onUploadPrintHistorySuccess?.invoke()
                        }

                        override fun onError(code: String, msg: String) {
                            // On failure only a log entry is written; the hook is not called.
                            Log.e(TAG, "打印记录上传失败 msg==$msg")
                        }
                    })
        }
    }

    fun closeDialog() {
        // Uses the state-loss tolerant dismiss and only when showing; it also marks the task
        // finished so canPrint turns true.
        printProgressDialog?.let {
            if (it.isShowing) {
                it.dismissAllowingStateLoss()
            }
        }
        taskStatus = TaskStatus.TASK_FINISH
    }

    private fun getPrintStatusDisplay(status: PrintStatus): String {
        return when (status) {
            PrintStatus.PRINT_START -> "打印开始"
            PrintStatus.PRINT_PRINTING -> "正在打印"
            PrintStatus.PRINT_PAUSE -> "打印暂停"
            PrintStatus.PRINT_CANCELING -> "正在取消打印"
            PrintStatus.PRINT_FINISH -> "打印结束"
        }
    }

    /**
     * Returns an empty string for a zero price or an empty type, and a non-numeric type makes
     * toInt throw.
     */
    fun formatPrice(type: String, price: Double): String {
        var priceShow = ""
        if (StringUtil.isNotEmpty(price, true) && 0.0 != price) {
            if (!TextUtils.isEmpty(type)) {
                when (type.toInt()) {
                    0 -> {
                        priceShow = price.toString() + ""
                        // Type 0 trims trailing fraction zeros and then a bare dot: 12.50 becomes
                        // 12.5, and 100.0 becomes 100 because only zeros at the end of the text
                        // are matched.
                        if (priceShow.indexOf(".") > 0) {
                            priceShow = priceShow.replace("0+?$".toRegex(), "")
                            priceShow = priceShow.replace("[.]$".toRegex(), "")
                        }
                    }
                    // Type 1 keeps one decimal (12.56 becomes 12.6); any other number keeps two.
                    1 -> priceShow = DecimalFormat("0.0").format(price).toString()
                    else -> priceShow = DecimalFormat("0.00").format(price).toString()
                }
            }
        }
        return priceShow
    }

    /**
     * *本地打印异常检查
     * @param context 上下文
     * @param templateModuleLocal 打印模板
     * @return 是否可以打印
     */
    fun isTemplateNotEmpty(context: Context, templateModuleLocal: TemplateModuleLocal?): Boolean {
        // A null template shows a one-button notice dialog and returns false.
        if (null != templateModuleLocal) return true
        else {
            DialogUtils.createOneBtnDialog(context, "无可用模板", context.getString(R.string.alter_no_template)) {}
            return false
        }
    }

    /**
     * The answer arrives asynchronously through PrinterConnectedCallback, not as a return value.
     */
    internal fun isPrinterConnected(context: Context, listener: (Boolean) -> Unit) {
        MyBluetoothManager.isConnected(PrinterConnectedCallback(listener, context))
    }

    /**
     * 检查是否可以打印，可以时回调 onCanPrint
     */
    fun isCanPrint(onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null,
                   onCanPrint: (TemplateModuleLocal) -> Unit) {
        // The default template is read on the calling thread and the check runs on the IO
        // dispatcher; a new MainScope is made on every call.
        val template: Template? = AppUtils.getDefaultTemplate()
        MainScope().launch {
            withContext(Dispatchers.IO) {
                CanPrintTask(this@PrintUtils, template, onStart, onCanPrint, onEnd).run()
            }
        }
    }

    fun printPreview(product: Product) {
        // Same threading as isCanPrint: template read here, preview task run on the IO dispatcher.
        val template: Template? = AppUtils.getDefaultTemplate()
        MainScope().launch {
            withContext(Dispatchers.IO) {
                PrintPreviewTask(this@PrintUtils, template, product).run()
            }
        }
    }

    fun setMarginViewStatus(isConnected: Boolean = false, ivPreview: ImageView, vPreview: View, templateModuleLocal: TemplateModuleLocal) {
        // When no printer is connected the margin overlay is just hidden.
        if (isConnected) reSetPreView(templateModuleLocal, ivPreview, vPreview)
        else vPreview.visibility = View.GONE
    }

    private fun reSetPreView(printTemplate: TemplateModuleLocal?, ivPreview: ImageView, vPreview: View) {
        if (printTemplate == null) return
        // Without a connected device or a positive width setting no layout is done.
        val printerMaxWidth = ConnectionProxyManager.connectedDevice?.width_set_end?.toInt() ?: 0
        if (printerMaxWidth <= 0) return

        // For a rotation of 90 or 270 the template height lies along the print direction, so
        // height is compared with the printer width.
        val printDirectionWidth = if (printTemplate.rotate == 90 || printTemplate.rotate == 270) {
            printTemplate.height
        } else {
            printTemplate.width
        }
        //模板在打印方向上的宽度
        val printDirectionWidthInt = printDirectionWidth.toInt()
        // View pixels per template unit as a Float, for example 400 px over width 40 gives 10.
        val rate = ivPreview.width / printTemplate.width
        // Alignments other than left and right, including a null device, fall through to center.
        when (ConnectionProxyManager.connectedDevice?.print_align) {
            TypeData.PRINTER_ALIGN_TYPE_LEFT -> {
                leftPrint(printTemplate, ivPreview, vPreview, printerMaxWidth, printDirectionWidthInt, rate)
            }
            TypeData.PRINTER_ALIGN_TYPE_RIGHT -> {
                rightPrint(printTemplate, ivPreview, vPreview, printerMaxWidth, printDirectionWidthInt, rate)
            }
            else -> {
                centerPrint(printTemplate, ivPreview, vPreview, printerMaxWidth, printDirectionWidthInt, rate)
            }
        }
    }

    private fun centerPrint(printTemplate: TemplateModuleLocal, ivPreview: ImageView, vPreview: View, printerMaxWidth: Int, printDirectionWidthInt: Int, rate: Float) {
        val diff = printDirectionWidthInt - printerMaxWidth
    }

    private fun leftPrint(printTemplate: TemplateModuleLocal, ivPreview: ImageView, vPreview: View, printerMaxWidth: Int, printDirectionWidthInt: Int, rate: Float) {
    }

    private fun rightPrint(printTemplate: TemplateModuleLocal, ivPreview: ImageView, vPreview: View, printerMaxWidth: Int, printDirectionWidthInt: Int, rate: Float) {
    }

    //设置预览图的Margin参数
    private fun setPreViewLayoutParams(printTemplate: TemplateModuleLocal?, ivPreview: ImageView, vPreview: View, left: Int, right: Int, top: Int, bottom: Int) {
        if (printTemplate == null || left + right + top + bottom <= 0) return
        val lp = vPreview.layoutParams as ViewGroup.MarginLayoutParams
        var nLeft = left
        var nRight = right
        var nTop = top
        var nBottom = bottom
        if (printTemplate.rotate == 90) {
            nLeft = bottom
            nTop = left
            nRight = top
            nBottom = right
        } else if (printTemplate.rotate == 180) {
            nLeft = right
            nRight = left
            nTop = bottom
            nBottom = top
        } else if (printTemplate.rotate == 270) {
            nLeft = top
            nTop = right
            nRight = bottom
            nBottom = left
        }

        val width = ivPreview.width - nLeft - nRight
        val height = ivPreview.height - nTop - nBottom
        lp.width = width
        lp.height = height
        lp.leftMargin = ivPreview.left + nLeft
        lp.topMargin = ivPreview.top + nTop
        vPreview.layoutParams = lp
        vPreview.visibility = View.VISIBLE
    }

    /**
     * 获取图片在ImageView中的展示宽高
     *
     * @param imageView imageView控件
     * @return 宽(width)和高(height)，没有图片时返回null
     */
    private fun getImgDisplaySize(imageView: ImageView): Size? {
        imageView.drawable ?: return null
        val displayBounds: Rect = imageView.drawable.bounds
        val imgRawWidth = displayBounds.width()
        val imgRawHeight = displayBounds.height()
        val matrix: Matrix = imageView.imageMatrix // 图片矩阵信息
        val values = FloatArray(10)
        matrix.getValues(values) //获取图片x,y轴缩放比例
        val widthSize = values[0]//X 轴缩放比例
        val heightSize = values[4]//Y 轴缩放比例
        //图片实际展示宽高
        val realWidth = (imgRawWidth * widthSize).toInt()
        val realHeight = (imgRawHeight * heightSize).toInt()
        Log.d(TAG, "real width ==" + realWidth + ";" + "real height ==" + realHeight)
        imageView.isDrawingCacheEnabled = false
        return Size(realWidth, realHeight)
    }

    private fun resetLastParam() {
        // Clearing wait2Start here lets callbacks of the new job update progress again.
        wait2Start = false
        isPausing = false
        mPrintParam = mPrintParam
        commitDataCount = 0
        lastSendRecordIndex = 0
        isAbnormal = false
        curPrintDataIndex = 0
        clearLastCount()
    }

    internal fun clearLastCount() {
        lastSendCount = 0
    }

    /**
     * True only when taskStatus is TASK_FINISH, so a job marked waiting or started blocks new
     * prints.
     */
    fun canPrint(): Boolean = taskStatus == TaskStatus.TASK_FINISH

    class PrintStatusWatcher(val mPrintUtils: PrintUtils)
}
