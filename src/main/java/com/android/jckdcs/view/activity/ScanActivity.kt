/*
 * Handles one decoded barcode at a time in one of three modes chosen by intent extras: return the
 * code to the caller and close, look the goods up and print them at once, or look them up and add
 * them to the wait-print list. isOperating is set when a lookup starts. Every callback shown
 * clears it and calls reStartScan, so decodes that arrive in between are dropped. Direct printing
 * needs mDefaultTemplate, which initData requests through PrintUtils.isCanPrint. Deferred restarts
 * go through compositeDisposable, which onDestroy disposes.
 */
package com.android.jckdcs.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import com.android.jckdcs.R
import com.android.jckdcs.model.Product
import com.android.jckdcs.model.print.PrintInfoBean
import com.android.jckdcs.model.print.TemplateModuleLocal
import com.android.jckdcs.net.JCCallBack
import com.android.jckdcs.net.JCNoTCallBack
import com.android.jckdcs.util.RxUtils
import com.android.jckdcs.util.print.PrintUtils
import com.android.jcycgj.ui.base.BaseScanActivity
import com.google.zxing.Result
import com.obvavo.watermelon.dialog.BaseDialog
import com.obvavo.watermelon.expand.dismissAllowingStateLoss
import com.obvavo.watermelon.request.PostRequest
import com.obvavo.watermelon.util.showToast
import io.reactivex.disposables.CompositeDisposable

/**
 * 扫码界面
 */
class ScanActivity : BaseScanActivity() {

    override fun getLayoutId() = R.layout.activity_scan

    companion object {
        val TAG = "ScanActivity"

        /**
         * createIntent returns a bare intent so callers can add the mode extras read in initData.
         * actionStart launches with no extras, which means return mode.
         */
        fun createIntent(context: Context) = Intent(context, ScanActivity::class.java)
        fun actionStart(context: Context) {
            context.startActivity(Intent(context, ScanActivity::class.java))
        }
    }

    /**
     * 扫码操作完成后是否关闭页面，false和加入队列
     */
    var isFinishedAfterScan: Boolean? = true

    /**
     * Read from the intent in initData and consulted only when isFinishedAfterScan is false.
     */
    var isAddToWaitList: Boolean? = false

    /**
     * Guards handleDecode: it is true from the start of a lookup until a callback or delayed task
     * resets it and restarts scanning.
     */
    var isOperating = false

    /**
     * Set asynchronously by the isCanPrint callback. print checks isInitialized because a scan can
     * complete before the template arrives, or when it never does.
     */
    lateinit var mDefaultTemplate: TemplateModuleLocal

    lateinit var mPrintUtils: PrintUtils

    /**
     * Collects the RxUtils.delay work of the wait-list path. It is created in onCreate and
     * disposed in onDestroy.
     */
    lateinit var compositeDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        compositeDisposable = CompositeDisposable()
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable?.apply {
            dispose()
        }
    }

    override fun initView() {
        hideStatusBar()
    }

    override fun initData() {
        // The defaults match the field initialisers, so missing extras mean return-and-close mode.
        isFinishedAfterScan = intent?.getBooleanExtra("isFinishedAfterScan", true)
        isAddToWaitList = intent?.getBooleanExtra("isAddToWaitList", false)
        //title
        val title = intent?.getStringExtra("title")
        findViewById<TextView>(R.id.tv_title).text = title
        mPrintUtils = PrintUtils.create(this)
        //如果是直接打印，则获取模板
        if (!isFinishedAfterScan!! && !isAddToWaitList!!) {
            // Runs only in direct-print mode. The lambdas show the loading dialog, dismiss it, and
            // store the delivered template.
            mPrintUtils.isCanPrint({
                mLoadDialog.show()
            }, {
                mLoadDialog.dismissAllowingStateLoss()
            }, { bean ->
                mDefaultTemplate = bean
            })
        }
    }

    /**
     * Built on first use and not cancelable. It is shared by the template load and the wait-list
     * add request.
     */
    val mLoadDialog: BaseDialog by lazy {
        BaseDialog.create(this@ScanActivity).setLayout(R.layout.dialog_loading).setCancelable(false).create()
    }

    override fun initEvent() {
        // Toggles the torch by inverting the state that isOn reports.
        findViewById<ImageButton>(R.id.ivCameraScanLight).setOnClickListener {
            switchLight(!isOn())
        }
        findViewById<ImageButton>(R.id.ivReturn).setOnClickListener {
            finish()
        }
    }


    /**
     * 处理扫码结果
     * @param result 扫码结果
     */
    override fun handleDecode(result: Result, barcode: Bitmap) {
        // While a lookup or print is running, decodes are ignored entirely, with no beep and no
        // restart.
        if (!isOperating) {
            inactivityTimer.onActivity()
            playBeepSoundAndVibrate()
            var code = result.text
            // An empty result toasts and restarts scanning without entering any mode.
            if (code == "") {
                showToast(this, R.string.scan_failed)
                reStartScan()
                return
            }
            // Return mode: the caller gets the code under RESULT_QRCODE_STRING with RESULT_OK.
            if (isFinishedAfterScan!!) {
                //直接关闭
                val intent = Intent()
                intent.putExtra("RESULT_QRCODE_STRING", code)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                // Wait-list mode is checked first, so direct printing happens only when both flags
                // are false.
                if (isAddToWaitList!!) {
                    //加入等待打印表
                    addToWaitPrintList(code)
                } else {
                    //立即打印
                    print(code)
                }
            }
        }
    }

    /**
     * 打印逻辑
     */
    fun print(goodsBarCode: String) {
        isOperating = true
        PostRequest().setUrl(" http://api.example:9980/client/goods/detail")
                .addParameter("goods_bar_code", goodsBarCode)
                .request(object : JCCallBack<Product>() {
                    override fun onNext(t: Product) {
                        // Without a loaded template, the scan is dropped with no toast and
                        // scanning resumes.
                        if (!::mDefaultTemplate.isInitialized) {
                            isOperating = false
                            reStartScan()
                            return
                        }
                        val list = arrayListOf<Product>(t)
                        val bean = PrintInfoBean(mDefaultTemplate, list, 1, list.size, list.size, 0, 1, 0f, 0f)
                        // The listener is attached before startPrint, so its reset and restart are
                        // in place when printing finishes. A non-empty errorMessage is toasted,
                        // and an empty one shows nothing.
                        mPrintUtils.setOnFinishListener(object : PrintUtils.PrintFinishListener {
                            override fun onFinish(errorMessage: String) {
                                isOperating = false
                                reStartScan()
                                //有错误展示
                                errorMessage.apply {
                                    if (this.isNotEmpty()) {
                                        showToast(this@ScanActivity, errorMessage)
                                    }
                                }
                            }

                        }).startPrint(bean)
                    }

                    // A lookup failure restarts scanning immediately, without the delay used in
                    // the wait-list path.
                    override fun onError(code: String, msg: String) {
                        showToast(this@ScanActivity, msg)
                        isOperating = false
                        reStartScan()
                    }
                })
    }

    /**
     * 加入到待打印
     */
    fun addToWaitPrintList(code: String) {
        // Runs two chained requests: a barcode lookup for store_goods_id, then the wait-print add.
        // Only the second one shows mLoadDialog.
        isOperating = true
        //根据二维码获得store_goods_id
        PostRequest().setUrl(" http://api.example:9980/client/goods/detail")
                .addParameter("goods_bar_code", code)
                .request(object : JCCallBack<Product>() {
                    override fun onNext(t: Product) {
                        PostRequest().setUrl(" http://api.example:9980/client/waitprint/add")
                                .addParameter("store_goods_id", t.store_goods_id.toString())
                                .setLoading(mLoadDialog)
                                .request(object : JCNoTCallBack() {
                                    override fun onNext(msg: String) {
                                        showToast(this@ScanActivity, msg)
                                        // RESULT_OK without data marks that something was added,
                                        // and the activity stays open for further scans.
                                        setResult(Activity.RESULT_OK)
                                        // The reset and restart wait for RxUtils.delay, so scans
                                        // stay blocked until it fires.
                                        RxUtils.delay(compositeDisposable) {
                                            isOperating = false
                                            reStartScan()
                                        }
                                    }

                                    override fun onError(code: String, msg: String) {
                                        showToast(this@ScanActivity, msg)
                                        RxUtils.delay(compositeDisposable) {
                                            isOperating = false
                                            reStartScan()
                                        }
                                    }
                                })
                    }

                    // A failed lookup also goes through the delayed restart, and the add request
                    // is never sent.
                    override fun onError(code: String, msg: String) {
                        showToast(this@ScanActivity, msg)
                        RxUtils.delay(compositeDisposable) {
                            isOperating = false
                            reStartScan()
                        }
                    }
                })


    }
}
