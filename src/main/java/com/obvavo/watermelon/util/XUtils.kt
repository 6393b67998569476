package com.obvavo.watermelon.util

import android.content.Context

/**
 * Holds the application context for the base library's utilities; BaseQuickApplication sets it first.
 */
object XUtils {

    private lateinit var mContext: Context

    val context: Context
        get() = mContext

    fun setContext(context: Context) {
        mContext = context.applicationContext ?: context
    }
}
