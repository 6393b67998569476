/*
 * Helpers that change an Activity's action bar, status bar colour and layout under the system bars
 * through its window.
 */
package com.obvavo.watermelon.util

import android.app.Activity
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

/**
 * 隐藏ActionBar
 */
fun hideActionBar(activity: Activity) {
    (activity as? AppCompatActivity)?.supportActionBar?.hide()
    // Also hides a platform ActionBar, for activities not built on AppCompat.
    activity.actionBar?.hide()
}

/**
 * 设置状态栏颜色
 */
fun setStatusBarColor(activity: Activity, color: Int) {
    // statusBarColor takes effect only while the window draws the system bar backgrounds, so that
    // flag is added first.
    activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    activity.window.statusBarColor = color
}

/**
 * 内容延伸到状态栏下
 */
fun setSuspendStatusBar(activity: Activity) {
    // The flags are assigned, not combined, so any visibility flags set earlier are cleared.
    activity.window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
}

/**
 * 内容延伸到状态栏和导航栏下
 */
fun setSuspendSystemBar(activity: Activity) {
    activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
}
