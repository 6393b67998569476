/*
 * Callback with one method for handling a single click.
 */
package com.android.jckdcs.util.callback

interface OnSingleClickListener {
    //处理点击事件
    fun onClickSingle()
}
