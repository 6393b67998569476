/*
 * Activity base that places each subclass layout inside a shared frame, offers optional
 * double-press Back handling, and builds title bars. onCreate installs an inflation factory routed
 * through setXmlCreate, then calls super and records mActivity. It then calls setArgument,
 * inflates activity_quick_base and adds the subclass layout to its content frame. Finally it calls
 * init, initData and initEvent in that order. Each title-bar helper hides the action bar, builds a
 * TitleBar and adds it to the title frame; the immersion variants also make the status bar
 * transparent.
 */
package com.obvavo.watermelon.base.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.LayoutInflaterCompat
import com.project.watermelon.kotlin.R
import com.obvavo.watermelon.expand.getViewById
import com.obvavo.watermelon.util.hideActionBar
import com.obvavo.watermelon.util.setStatusBarColor
import com.obvavo.watermelon.util.setSuspendStatusBar
import com.obvavo.watermelon.view.TitleBar

abstract class BaseQuickActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; the title-bar helpers' default arguments read it, so calling them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: AppCompatActivity

    /**
     * When false, Back goes straight to the default handling and the listener is never called.
     */
    var mIsDoubleClickExit = false
        set(isDoubleClickExit) {
            field = isDoubleClickExit
        }
    /**
     * Window in milliseconds within which a second Back press counts as a double press.
     */
    var mTimeOut: Long = 2000

    /**
     * The default passes creation to AppCompat's delegate, which keeps its widget substitution.
     * Override it to supply other views. Returning null lets the inflater create the view itself.
     */
    open fun setXmlCreate(parent: View?, name: String?, context: Context, attrs: AttributeSet): View? {
        val delegate = delegate
        return delegate.createView(parent, name, context, attrs)
    }

    /**
     * Receives 1 for a first press and 2 for a press within mTimeOut of it; the default does
     * nothing.
     */
    var mOnDoubleClickExitListener = { exitType: Int -> }

    /**
     * Time of the last type-1 press. Starting at 0 makes the first press always exceed the window.
     */
    private var mExitTime: Long = 0L

    /**
     * 延迟初始化View.
     */
    private val mContentView by lazy { getViewById(getLayoutId()) }

    /**
     * javaClass resolves on the instance, so this is the concrete subclass's name.
     */
    val mSimpleName: String = this.javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        // Installed before super.onCreate so it is in place before AppCompat tries to set its own
        // factory; an inflater accepts only one.
        LayoutInflaterCompat.setFactory2(LayoutInflater.from(this), object : LayoutInflater.Factory2 {

            override fun onCreateView(
                parent: View?, name: String?, context: Context, attrs: AttributeSet
            ): View? {
                return setXmlCreate(parent, name, context, attrs)
            }

            override fun onCreateView(
                name: String?, context: Context, attrs: AttributeSet
            ): View? {
                // Calls without a parent are left to the inflater's default creation.
                return null
            }
        })
        super.onCreate(savedInstanceState)
        mActivity = this
        // Runs before any layout work, so values it stores are ready for getLayoutId and init.
        setArgument()
        setContentView(R.layout.activity_quick_base)
        // Reading mContentView here inflates getLayoutId for the first time, after setArgument.
        findViewById<FrameLayout>(R.id.fl_quick_content).addView(mContentView)
        // These run after the content view is attached, so they can look up its views.
        init()
        initData()
        initEvent()
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun setArgument() {}
    abstract fun init()
    open fun initData() {}
    open fun initEvent() {}

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监控返回键
            if (!mIsDoubleClickExit) {
                return super.onKeyDown(keyCode, event)
            }
            // With mTimeOut 2000, a press at 10000 (mExitTime 0) gives type 1 and is consumed. A
            // press at 11500 is only 1500 later, so it gives type 2 and reaches super. A press at
            // 13000 starts over with type 1.
            if ((System.currentTimeMillis() - mExitTime) > mTimeOut) {
                mOnDoubleClickExitListener.invoke(1)
                // Only type-1 presses reset this, so the window is measured from the press that
                // opened it.
                mExitTime = System.currentTimeMillis()
                return true
            } else {
                mOnDoubleClickExitListener.invoke(2)
            }
        }
        // The Back event reaches super in every case but type 1, whatever the listener did.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 设置标题栏.
     */
    fun setTitleBarWithColor(
        color: Int, textView: TextView = AppCompatTextView(mActivity),
        leftTextView: TextView = AppCompatTextView(mActivity),
        leftImageView: ImageView = AppCompatImageView(mActivity),
        rightTextView: TextView = AppCompatTextView(mActivity),
        rightImageView: ImageView = AppCompatImageView(mActivity)
    ): TitleBar {
        // Each default argument builds a new AppCompat view from mActivity, so callers pass only
        // the views they want to configure.
        hideActionBar(this)
        // Passes false where the immersion variants pass true.
        val titleBar = TitleBar(
            this, false, textView,
            leftTextView, leftImageView, rightTextView, rightImageView
        )
        titleBar.setBackgroundColor(color)
        // Each call adds another bar to fl_quick_title; calling twice stacks two bars.
        findViewById<FrameLayout>(R.id.fl_quick_title).addView(titleBar)
        return titleBar
    }

    /**
     * 设置标题栏.
     */
    fun setTitleBarWithBackground(
        background: Int, textView: TextView = AppCompatTextView(mActivity),
        leftTextView: TextView = AppCompatTextView(mActivity),
        leftImageView: ImageView = AppCompatImageView(mActivity),
        rightTextView: TextView = AppCompatTextView(mActivity),
        rightImageView: ImageView = AppCompatImageView(mActivity)
    ): TitleBar {
        hideActionBar(this)
        val titleBar = TitleBar(
            this, false, textView,
            leftTextView, leftImageView, rightTextView, rightImageView
        )
        // Here the first argument is a drawable resource id, whereas setTitleBarWithColor takes a
        // color value.
        titleBar.setBackgroundResource(background)
        findViewById<FrameLayout>(R.id.fl_quick_title).addView(titleBar)
        return titleBar
    }

    /**
     * 设置沉浸式标题栏.
     */
    fun setImmersionTitleBarWithColor(
        color: Int, textView: TextView = AppCompatTextView(mActivity),
        leftTextView: TextView = AppCompatTextView(mActivity),
        leftImageView: ImageView = AppCompatImageView(mActivity),
        rightTextView: TextView = AppCompatTextView(mActivity),
        rightImageView: ImageView = AppCompatImageView(mActivity)
    ): TitleBar {
        hideActionBar(this)
        setSuspendStatusBar(this)
        // The status bar is made transparent after setSuspendStatusBar, before the TitleBar is
        // built with true.
        setStatusBarColor(this, Color.TRANSPARENT)
        val titleBar = TitleBar(
            this, true, textView,
            leftTextView, leftImageView, rightTextView, rightImageView
        )
        titleBar.setBackgroundColor(color)
        findViewById<FrameLayout>(R.id.fl_quick_title).addView(titleBar)
        return titleBar
    }

    /**
     * 设置沉浸式标题栏.
     */
    fun setImmersionTitleBarWithBackground(
        background: Int, textView: TextView = AppCompatTextView(mActivity),
        leftTextView: TextView = AppCompatTextView(mActivity),
        leftImageView: ImageView = AppCompatImageView(mActivity),
        rightTextView: TextView = AppCompatTextView(mActivity),
        rightImageView: ImageView = AppCompatImageView(mActivity)
    ): TitleBar {
        hideActionBar(this)
        setSuspendStatusBar(this)
        setStatusBarColor(this, Color.TRANSPARENT)
        val titleBar = TitleBar(
            this, true, textView,
            leftTextView, leftImageView, rightTextView, rightImageView
        )
        // Takes a resource id like setTitleBarWithBackground, but after the status-bar changes
        // above.
        titleBar.setBackgroundResource(background)
        findViewById<FrameLayout>(R.id.fl_quick_title).addView(titleBar)
        return titleBar
    }
}
