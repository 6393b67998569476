/*
 * Handles a printer connection check. When connected, it reports true to the listener. Otherwise
 * it shows a one-button dialog saying the printer is not connected, whose connect button opens the
 * Bluetooth screen, and then reports false.
 */
package com.android.jckdcs.util.print

import android.content.Context

import com.android.jckdcs.util.DialogUtils
import com.android.jckdcs.util.callback.OnSingleClickListener

internal class PrinterConnectedCallback(
    private val listener: (result: Boolean) -> Unit,
    private val context: Context
) :
    (Boolean) -> Unit {
    override fun invoke(isConnected: Boolean) {
        if (isConnected) {
            listener.invoke(true)
        } else {
            DialogUtils.createOneBtnDialog(
                context,
                "提示",
                "打印机未连接",
                "连接",
                OpenBluetoothOnClick(context)
            )
            listener.invoke(false)
        }
    }
}
