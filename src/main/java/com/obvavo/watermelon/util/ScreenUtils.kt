/*
 * Converts between dp and pixels and reads screen, status bar and action bar measurements. Each
 * function takes a Context, defaulting to XUtils.context, and reads display metrics, resources or
 * theme attributes from it afresh on every call, so nothing is cached.
 */
package com.obvavo.watermelon.util

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager

/**
 * dp转px
 */
fun dip2px(dipValue: Float, context: Context = XUtils.context) =
    (dipValue * context.resources.displayMetrics.density + 0.5f).toInt()

/**
 * px转dp
 */
fun px2dip(pxValue: Float, context: Context = XUtils.context) =
    (pxValue / context.resources.displayMetrics.density + 0.5f).toInt()

private fun getDisplayMetrics(context: Context = XUtils.context) = context.resources.displayMetrics

/**
 * 获取屏幕宽度
 */
fun getScreenWidth(context: Context = XUtils.context) = getDisplayMetrics(context).widthPixels

/**
 * 获取屏幕高度
 */
fun getScreenHeight(context: Context = XUtils.context) = getDisplayMetrics(context).heightPixels

/**
 * 获取屏幕密度
 */
fun getScreenDensity(context: Context = XUtils.context) = getDisplayMetrics(context).density

/**
 * 获取dpi
 */
fun getScreenDensityDpi(context: Context = XUtils.context) = getDisplayMetrics(context).densityDpi

/**
 * 获取状态栏高度
 */
fun getStatusBarHeight(context: Context = XUtils.context): Int {
    // Looks up the platform's status_bar_height dimension by name. An identifier of 0 means it was
    // not found, and the function then returns 0.
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
}

/**
 * 获取actionBar高度
 */
fun getToolbarHeight(context: Context = XUtils.context): Int {
    // Resolves actionBarSize from the context's theme; a theme without that attribute yields 0.
    val tv = context.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
    val toolbarHeight = tv.getDimension(0, 0f)
    // The typed array must be recycled once read, so this is done before returning the value.
    tv.recycle()
    return toolbarHeight.toInt()
}

/**
 * 获取屏幕宽高
 */
fun getScreenSize(context: Context = XUtils.context): Point {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = windowManager.defaultDisplay
    val point: Point
    // Before API 13 the display's width and height getters are used; later versions fill the Point
    // through getSize.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
        point = Point(display.width, display.height)
    } else {
        point = Point()
        display.getSize(point)
    }
    return point
}
