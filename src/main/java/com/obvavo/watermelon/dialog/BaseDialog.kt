/*
 * Builds dialogs whose window size, gravity, dim level and flags are collected by a Builder.
 * Builder.create makes the dialog and writes the stored settings into its window attributes. It
 * also switches to an overlay window type when the context is neither an Activity nor a Fragment.
 * After creation, the reset methods change the window size again, and their Float forms take a
 * fraction of the screen. show and dismiss return without acting when the host Activity is already
 * destroyed.
 */
package com.obvavo.watermelon.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.project.watermelon.kotlin.R
import com.obvavo.watermelon.util.getScreenHeight
import com.obvavo.watermelon.util.getScreenWidth

/**
 * The constructor is private, so dialogs come from Builder.create, which sets the content view and
 * window attributes.
 */
class BaseDialog private constructor(private val mContext: Context, themeResId: Int) : Dialog(mContext, themeResId) {
    companion object {
        fun create(context: Context): Builder {
            return Builder(context)
        }
    }

    override fun show() {
        // A destroyed Activity can no longer host a window, so the call returns without showing
        // anything.
        if (mContext is Activity && mContext.isDestroyed) {
            return
        }
        if (mContext is Fragment) {
            if (mContext.isDetached) return
            if (mContext.isHidden) return
        }
        super.show()
    }

    fun show(tips: String) {
        if (mContext is Activity && mContext.isDestroyed) {
            return
        }
        if (mContext is Fragment) {
            if (mContext.isDetached) return
            if (mContext.isHidden) return
        }
        super.show()
    }

    /**
     * Returns without dismissing when the host Activity is destroyed, using the same guards as
     * show.
     */
    override fun dismiss() {
        if (mContext is Activity && mContext.isDestroyed) {
            return
        }
        if (mContext is Fragment) {
            if (mContext.isDetached) return
            if (mContext.isHidden) return
        }
        super.dismiss()
    }

    fun resetHeight(height: Int) {
        // Reads the current attributes, changes them and assigns them back, because the window
        // picks up the change through that assignment. If there is no window, nothing changes.
        val params = window?.attributes
        params?.height = height
        window?.attributes = params
    }

    fun resetWidth(width: Int) {
        val params = window?.attributes
        params?.width = width
        window?.attributes = params
    }

    fun resetSize(width: Int, height: Int) {
        val params = window?.attributes
        params?.width = width
        params?.height = height
        window?.attributes = params
    }

    /**
     * height is a fraction of the screen height: for example, 0.5f on a 1920-pixel screen gives
     * 960, and the result is truncated toward zero.
     */
    fun resetHeight(height: Float) {
        val params = window?.attributes
        params?.height = (height * getScreenHeight()).toInt()
        window?.attributes = params
    }

    fun resetWidth(width: Float) {
        val params = window?.attributes
        params?.width = (width * getScreenWidth()).toInt()
        window?.attributes = params
    }

    fun resetSize(width: Float, height: Float) {
        val params = window?.attributes
        params?.width = (width * getScreenWidth()).toInt()
        params?.height = (height * getScreenHeight()).toInt()
        window?.attributes = params
    }

    class Builder(private var mContext: Context) {
        /**
         * This is fixed when the Builder is made, so the window type chosen in create depends on
         * the context passed here.
         */
        private val mIsGlobalDialog: Boolean = !(mContext is Activity || mContext is Fragment)
        private var mLayoutId: Int? = null
        private var mFlag: Int? = null
        private var mCancelable = true
        /**
         * The default is 0.0f, so the area behind the dialog is not dimmed unless setDimAmount is
         * called.
         */
        private var mDimAmount = 0.0f
        private var mGravity = Gravity.CENTER
        private var mWidth = WindowManager.LayoutParams.WRAP_CONTENT
        private var mHeight = WindowManager.LayoutParams.WRAP_CONTENT
        fun setLayout(layoutId: Int): Builder {
            mLayoutId = layoutId
            return this
        }

        fun setFlag(flag: Int): Builder {
            mFlag = flag
            return this
        }

        fun setWidth(width: Int): Builder {
            mWidth = width
            return this
        }

        /**
         * The screen fraction is turned into pixels at once, so the stored width uses the screen
         * size at the time of this call.
         */
        fun setWidth(width: Float): Builder {
            mWidth = (width * getScreenWidth()).toInt()
            return this
        }

        fun setHeight(height: Int): Builder {
            mHeight = height
            return this
        }

        fun setHeight(height: Float): Builder {
            mHeight = (height * getScreenHeight()).toInt()
            return this
        }

        fun setGravity(gravity: Int): Builder {
            mGravity = gravity
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            mCancelable = cancelable
            return this
        }

        fun setDimAmount(dimAmount: Float): Builder {
            mDimAmount = dimAmount
            return this
        }

        /**
         * setLayout must be called first, because otherwise mLayoutId!! throws a
         * NullPointerException.
         */
        fun create(themeResId: Int = R.style.BaseDialog): BaseDialog {
            val dialog = BaseDialog(mContext, themeResId)
            dialog.setContentView(mLayoutId!!)
            dialog.setCancelable(mCancelable)
            val params = dialog.window?.attributes
            params?.dimAmount = mDimAmount
            dialog.window?.setGravity(mGravity)
            mFlag?.let { dialog.window?.addFlags(it) }
            params?.width = mWidth
            params?.height = mHeight
            dialog.window?.attributes = params
            if (mIsGlobalDialog) {
                // Dialogs without an Activity host need a system window type
                if (Build.VERSION.SDK_INT >= 26) dialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) else dialog.window?.setType(
                    WindowManager.LayoutParams.TYPE_TOAST
                )
            }
            return dialog
        }
    }
}
