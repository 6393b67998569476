/*
 * Callback that receives a changed number as an Int.
 */
package com.android.jcycgj.util.callback

interface OnNumChangeListener {
    fun onNumChangeListener(num:Int)
}
