/*
 * Wraps Dialog with guarded show and dismiss, and with a builder for layout, size, gravity, dim,
 * cancelability and window flags. Callers chain setters on the Builder returned by
 * BaseDialog.create(context), then call Builder.create, which sets the layout and writes the
 * collected values into the window attributes. Int sizes are pixels and Float sizes are screen
 * fractions, both when building and in the reset methods.
 */
package com.android.jcycgj.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.WindowManager
import androidx.annotation.StyleRes
import androidx.fragment.app.Fragment
import com.android.jckdcs.R
import com.obvavo.watermelon.util.getScreenHeight
import com.obvavo.watermelon.util.getScreenWidth

class BaseDialog private constructor(private val mContext: Context, style: Int) : Dialog(
    mContext, style
) {
    /**
     * Skips the call when the host Activity is already destroyed, since showing a dialog on a
     * destroyed Activity fails with a window token error.
     */
    override fun show() {
        if (mContext !is Activity || !mContext.isDestroyed) {
            val host: Any = mContext
            if (host is Fragment) {
                if (host.isDetached || host.isHidden) {
                    return
                }
            }
            super.show()
        }
    }

    /**
     * Uses the same guard as show, so dismiss is ignored once the host Activity is destroyed.
     */
    override fun dismiss() {
        if (mContext !is Activity || !mContext.isDestroyed) {
            val host: Any = mContext
            if (host is Fragment) {
                if (host.isDetached || host.isHidden) {
                    return
                }
            }
            super.dismiss()
        }
    }

    /**
     * 重设高度；
     *
     * @param height 像素值
     */
    fun resetHeight(height: Int) {
        // Reads the current attributes; with no window the method does nothing.
        val params = this.window?.attributes
        if (params != null) {
            params.height = height
        }
        // Assigning the attributes back is what makes the window apply the new height.
        this.window?.attributes = params
    }

    /**
     * 重设宽度；
     *
     * @param width 像素值
     */
    fun resetWidth(width: Int) {
        val params = this.window?.attributes
        if (params != null) {
            params.width = width
        }
        this.window?.attributes = params
    }

    fun resetSize(width: Int, height: Int) {
        val params = this.window?.attributes
        if (params != null) {
            params.width = width
        }
        if (params != null) {
            params.height = height
        }
        this.window?.attributes = params
    }

    /**
     * 重设高度；
     *
     * @param height 屏幕比例
     */
    fun resetHeight(height: Float) {
        // Height is taken as a screen fraction: with a screen height of 1920 px, 0.5f gives 960
        // px, and toInt truncates any remainder.
        val params = this.window?.attributes
        if (params != null) {
            params.height = (getScreenHeight() * height).toInt()
        }
        this.window?.attributes = params
    }

    /**
     * 重设宽度；
     *
     * @param width 屏幕比例
     */
    fun resetWidth(width: Float) {
        val params = this.window?.attributes
        if (params != null) {
            params.width = (getScreenWidth() * width).toInt()
        }
        this.window?.attributes = params
    }

    /**
     * 重设大小；
     *
     * @param width 屏幕比例
     */
    fun resetSize(width: Float, height: Float) {
        // Each fraction is scaled on its own axis, so 0.8f by 0.5f on a 1080 by 1920 screen gives
        // 864 by 960 px.
        val params = this.window?.attributes
        if (params != null) {
            params.width = (getScreenWidth() * width).toInt()
        }
        if (params != null) {
            params.height = (getScreenHeight() * height).toInt()
        }
        this.window?.attributes = params
    }

    /**
     * Collects settings until create is called; the defaults are wrap-content size, centered
     * gravity, no dimming and cancelable.
     */
    class Builder constructor(private var mContext: Context) {
        private var mLayoutId: Int?
        private var mFlag: Int? = null
        private val mIsGlobalDialog: Boolean
        private var mWidth: Int = WindowManager.LayoutParams.WRAP_CONTENT
        private var mHeight: Int = WindowManager.LayoutParams.WRAP_CONTENT
        private var mGravity: Int = Gravity.CENTER
        private var mDimAmount: Float = 0f
        private var mCancelable: Boolean = true

        init {
            // True for a context that is neither an Activity nor a Fragment, for example an
            // application context.
            mIsGlobalDialog = mContext !is Activity && (mContext as Any) !is Fragment
            mLayoutId = null
        }

        fun setLayout(pLayoutId: Int): Builder {
            mLayoutId = pLayoutId
            return this
        }

        fun setFlag(pFlag: Int): Builder {
            mFlag = pFlag
            return this
        }

        /**
         * 参数为像素值
         */
        fun setWidth(pWidth: Int): Builder {
            mWidth = pWidth
            return this
        }

        /**
         * 参数为屏幕比例值
         */
        fun setWidth(pWidth: Float): Builder {
            // The fraction is converted to pixels at call time, so the screen size at that moment
            // is the one used.
            mWidth = (getScreenWidth() * pWidth).toInt()
            return this
        }

        /**
         * 参数为像素值
         */
        fun setHeight(pHeight: Int): Builder {
            mHeight = pHeight
            return this
        }

        /**
         * 参数为屏幕比例值
         */
        fun setHeight(pHeight: Float): Builder {
            mHeight = (getScreenHeight() * pHeight).toInt()
            return this
        }

        fun setGravity(pGravity: Int): Builder {
            mGravity = pGravity
            return this
        }

        fun setCancelable(pCancelable: Boolean): Builder {
            mCancelable = pCancelable
            return this
        }

        fun setDimAmount(pDimAmount: Float): Builder {
            mDimAmount = pDimAmount
            return this
        }

        fun create(@StyleRes style: Int = R.style.BaseDialog): BaseDialog {
            return BaseDialog(mContext, style).apply {
                // Throws NullPointerException from the !! when setLayout was never called.
                setContentView(mLayoutId!!)
                setCancelable(mCancelable)
                // dimAmount is written into the live attributes here and applied by the attributes
                // assignment below.
                window?.attributes?.dimAmount = mDimAmount
                window?.setGravity(mGravity)
                // Flags are added only when setFlag was called, and none are cleared.
                if (mFlag != null) {
                    window?.addFlags(mFlag!!)
                }
                val params = window?.attributes
                if (params != null) {
                    params.width = mWidth
                }
                if (params != null) {
                    params.height = mHeight
                }
                window?.attributes = params
                // A window not tied to an Activity needs an overlay type. API 26 and above require
                // TYPE_APPLICATION_OVERLAY, older versions use TYPE_SYSTEM_ALERT, and either type
                // needs the overlay permission to be granted.
                if (mIsGlobalDialog) {
                    if (Build.VERSION.SDK_INT >= 26) { //8.0新特性
                        window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                    } else {
                        window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                    }
                }
            }
        }
    }

    companion object {
        fun create(context: Context): Builder {
            return Builder(context)
        }
    }
}
