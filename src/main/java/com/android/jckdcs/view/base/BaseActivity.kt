/*
 * Base screen that ties network listening, subscriptions, title bar setup, permissions and
 * navigation helpers to the activity lifecycle. setArgument registers this activity for network
 * changes, and onDestroy disposes every subscription collected in compositeDisposable and
 * unregisters the listener. The title bar comes from one of two paths: setXmlCreate builds it when
 * the layout inflates a TitleBar, or addTitleBar builds it in code. Both paths read the
 * overridable hooks for text size, color and back click. Throttled click handlers are added to
 * compositeDisposable, so they stop when the activity is destroyed.
 */
package com.android.jckdcs.view.base

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.android.jckdcs.R
import com.android.jckdcs.net.NetworkUtils
import com.android.jckdcs.util.RxUtils
import com.android.jckdcs.view.activity.WebActivity
import com.obvavo.watermelon.base.ui.BaseQuickActivity
import com.obvavo.watermelon.dialog.BaseDialog
import com.obvavo.watermelon.rx.PermissionUtils
import com.obvavo.watermelon.util.hideActionBar
import com.obvavo.watermelon.util.setStatusBarColor
import com.obvavo.watermelon.util.setSuspendStatusBar
import com.obvavo.watermelon.util.setSuspendSystemBar
import com.obvavo.watermelon.util.showToast
import com.obvavo.watermelon.view.TitleBar
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : BaseQuickActivity(), NetworkUtils.OnNetChangeListener {

    /**
     * Holds click subscriptions from viewThrottleClicks. After onDestroy disposes it, RxJava
     * disposes anything added to it straight away.
     */
    val compositeDisposable = CompositeDisposable()

    interface PermissionCallback {
        fun onGrant()
        fun onDeny()
    }

    /**
     * Built on first access against mActivity and set non-cancelable. BaseListActivity.getData
     * uses it as the loading indicator for requests.
     */
    val mLoadDialog by lazy {
        BaseDialog.create(mActivity).setLayout(R.layout.dialog_loading).setCancelable(false).create()
    }

    /**
     * Assigned only by setXmlCreate or addTitleBar. Reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTitleBar: TitleBar

    override fun setArgument() {
        NetworkUtils.registerNetWorkListener(this, this)
    }

    /**
     * Empty by default; subclasses override it to react to connectivity changes.
     */
    override fun onNetChange(isNet: Boolean, msg: String?) {

    }

    /**
     * Subscriptions are disposed and the listener removed before super.onDestroy.
     */
    override fun onDestroy() {
        compositeDisposable.dispose()
        NetworkUtils.unRegisterNetWorkListener(this)
        super.onDestroy()
    }

    /**
     * The default handler calls onBackPressed. The return type is nullable, so an override may
     * return null.
     */
    open fun getLeftClickListener(): View.OnClickListener? {
        return View.OnClickListener {
            onBackPressed()
        }
    }

    open fun getTitleBarTextSize(): Float {
        return 18f
    }

    open fun getTitleBarTextColor(): Int {
        return Color.parseColor("#FFFFFF")
    }

    /**
     * Called for each inflated view name. A match on TitleBar's fully qualified class name hides
     * the action bar, sets the status bar color to 0 (fully transparent ARGB) and returns a
     * TitleBar styled by the hooks. Any other name falls through to super.
     */
    override fun setXmlCreate(parent: View?, name: String?, context: Context, attrs: AttributeSet): View? {
        if (name == TitleBar::class.java.getName()) {
            hideActionBar(this)
            setStatusBarColor(this, 0)
            setSuspendSystemBar(this)
            mTitleBar = TitleBar(context, attrs).apply {
                setTextSize(getTitleBarTextSize())
                setTextColor(getTitleBarTextColor())
                setLeftClickListener(getLeftClickListener())
            }
            return mTitleBar
        }
        return super.setXmlCreate(parent, name, context, attrs)
    }

    /**
     * 通用 Activity 初始化
     */
    override fun init() {
        // Every subclass that calls super.init gets the hidden action bar and the transparent,
        // suspended status bar.
        hideStatusBar()
    }

    open fun getLeftIcon(): Int {
        return R.drawable.ic_back
    }

    /**
     * 添加统一的 TitleBar，默认为返回按钮
     */
    fun addTitleBar(str: String) {
        // Replaces any TitleBar made during inflation. Unlike that path, it also sets the text,
        // the bg_title background and the getLeftIcon icon.
        mTitleBar = setImmersionTitleBarWithBackground(R.drawable.bg_title).apply {
            setText(str)
            setTextSize(getTitleBarTextSize())
            setTextColor(getTitleBarTextColor())
            setLeftIcon(getLeftIcon())
            setLeftClickListener(getLeftClickListener())
        }
    }

    fun addTitleBar(resId: Int) {
        addTitleBar(getString(resId))
    }

    /**
     * 设置状态栏样式
     */
    fun hideStatusBar() {
        hideActionBar(this)
        setSuspendStatusBar(this)
        setStatusBarColor(this, 0)
    }

    /**
     * 开启扫描
     */
    protected fun startScan() {
        // Asks for CAMERA. If it is granted, startScanActivity runs; otherwise a toast asks for
        // the permission.
        PermissionUtils.create(this).apply {
            request(Manifest.permission.CAMERA) {
                if (it) {
                    startScanActivity()
                } else {
                    showToast(mActivity, "请获取相机权限")
                }
            }
        }
    }

    /**
     * 开启扫描页面
     */
    open fun startScanActivity() {

    }

    /**
     * The single boolean result from request chooses whether onGrant or onDeny runs.
     */
    fun requestPermission(vararg permissions: String, callback: PermissionCallback) {
        PermissionUtils.create(this).apply {
            request(*permissions) {
                if (it) {
                    callback.onGrant()
                } else {
                    callback.onDeny()
                }
            }
        }
    }

    /**
     * 隐藏 SoftKeyBoard
     * */
    fun hideSoftInput(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        // HIDE_NOT_ALWAYS leaves the keyboard shown if the user forced it open explicitly.
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun <T> openActivity(desClass: Class<T>) {
        // Starts the target with no extras.
        startActivity(Intent(mActivity, desClass))
    }

    /**
     * 限制连续点击
     */
    fun viewThrottleClicks(view: View, subscribe: () -> Unit) {
        // Registers the throttled subscription in compositeDisposable, so it ends with the
        // activity.
        RxUtils.viewThrottleClicks(view, compositeDisposable) {
            subscribe.invoke()
        }
    }

    //打开Web页面
    fun goToWebViewActivity(title: String, url: String) {
        // Passes the title and url under the keys "title" and "url".
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("url", url)
        startActivity(intent)
    }
}
