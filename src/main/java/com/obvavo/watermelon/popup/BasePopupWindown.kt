/*
 * Wraps PopupWindow behind a builder. Builder setters store width, height, background, focus,
 * touch and outside-touch values and return the same builder, so calls can be chained. create()
 * then inflates the stored layout id into the content view and copies every stored value onto a
 * new window. The defaults are wrap-content size, a transparent background, focusable and
 * touchable set to true, and outside touch set to false.
 */
package com.obvavo.watermelon.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.annotation.IdRes

import com.obvavo.watermelon.expand.findView
import com.obvavo.watermelon.expand.getViewById
import com.obvavo.watermelon.util.getScreenHeight
import com.obvavo.watermelon.util.getScreenWidth

/**
 * <pre>
 *     desc   : 封装popupWindown,可使用建造者模式进行创建,默认支持外部点击关闭并不会背景加深
 * </pre>
 */

class BasePopupWindown private constructor() : PopupWindow() {

    /**
     * Delegates to the content view's findView extension, with the caller choosing T. It works
     * only after create() has set the content view.
     */
    fun <T : View?> findView(@IdRes id: Int): T = contentView.findView(id)

    companion object {
        fun create(context: Context) = Builder(context)
    }

    class Builder(private val mContext: Context) {
        var mLayoutId: Int? = null
        var mWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        var mHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        var mBackgroundDrawable: Drawable = ColorDrawable(Color.TRANSPARENT)
        var mIsFocusable: Boolean = true
        var mIsOutsideTouchable = false
        var mIsTouchable = true

        fun setLayout(pLayout: Int): Builder = also {
            mLayoutId = pLayout
        }

        /**
         * 宽度
         */
        fun setWidth(pWidth: Int): Builder = also {
            mWidth = pWidth
        }

        /**
         * 比例
         */
        fun setWidth(pWidth: Float): Builder = also {
            // The float is a fraction of the screen width, truncated by toInt. For example, 0.8 on
            // a 1080 px screen gives 864.
            mWidth = (getScreenWidth() * pWidth).toInt()
        }

        /**
         * 高度
         */
        fun setHeight(pHeight: Int): Builder = also {
            mHeight = pHeight
        }

        /**
         * 比例
         */
        fun setHeight(pHeight: Float): Builder = also {
            // The same fraction rule applies to screen height. For example, 0.5 on 1920 px gives
            // 960.
            mHeight = (getScreenHeight() * pHeight).toInt()
        }

        /**
         * 设置背景
         */
        fun setBackgroundDrawable(pBackgroundDrawable: Drawable): Builder = also {
            mBackgroundDrawable = pBackgroundDrawable
        }

        /**
         * 设置是否获取焦点
         */
        fun IsFocusable(pIsFocusable: Boolean): Builder = also {
            mIsFocusable = pIsFocusable
        }

        /**
         * 设置是否可点击
         */
        fun IsTouchable(pIsTouchable: Boolean): Builder = also {
            mIsTouchable = pIsTouchable
        }

        /**
         * 设置点击外部是否可消失
         */
        fun IsOutsideTouchable(pIsOutsideTouchable: Boolean): Builder = also {
            mIsOutsideTouchable = pIsOutsideTouchable
        }

        fun create(): BasePopupWindown = BasePopupWindown().also {
            // The !! throws a NullPointerException if setLayout was never called, so setLayout
            // must come before create.
            it.contentView = mContext.getViewById(mLayoutId!!)
            it.height = mHeight
            it.width = mWidth
            it.setBackgroundDrawable(mBackgroundDrawable)
            it.isFocusable = mIsFocusable
            it.isTouchable = mIsTouchable
            it.isOutsideTouchable = mIsOutsideTouchable
        }
    }
}
