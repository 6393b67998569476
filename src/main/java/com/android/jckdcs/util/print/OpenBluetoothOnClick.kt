/*
 * Single-click listener that opens BluetoothActivity from the given context with the extra
 * isAutoFinished set to true. PrinterConnectedCallback uses it as the dialog's connect action.
 */
package com.android.jckdcs.util.print

import android.content.Context
import android.content.Intent

import com.android.jckdcs.util.callback.OnSingleClickListener
import com.android.jckdcs.view.activity.bluetooth.BluetoothActivity

class OpenBluetoothOnClick(private val context: Context) :
    OnSingleClickListener {
    override fun onClickSingle() {
        val intent = Intent(
            context,
            BluetoothActivity::class.java
        )
        intent.putExtra("isAutoFinished", true)
        context.startActivity(intent)
    }
}
