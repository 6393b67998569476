/*
 * Click listener that drops any click arriving within outTime milliseconds of the last accepted
 * one.
 */
package com.obvavo.watermelon.listener

import android.view.View

/**
 * View 防止重复点击监听
 */
abstract class OnNoDoubleClickListener(private val outTime: Int = 1000) : View.OnClickListener {
    private var lastTime: Long = 0
    override fun onClick(v: View?) {
        val current = System.currentTimeMillis()
        // Ignored clicks leave lastTime unchanged: with outTime 1000, a click at 1500 is accepted,
        // 2200 is dropped (700) and 2600 is accepted (1100).
        if (current - this.lastTime > this.outTime) {
            this.lastTime = current
            onNoDoubleClick(v ?: return)
        }
    }

    abstract fun onNoDoubleClick(v: View)
}
