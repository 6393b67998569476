/*
 * Callback pair for a dialog's confirm and cancel choices.
 */
package com.android.jckdcs.util.callback

/**
 * 回调接口
 */
interface OnDialogListener {
    fun onSure()
    fun onCancel()
}
