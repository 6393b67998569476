/*
 * UI refresh hooks; empty defaults let implementers override only needed ones.
 */
package com.android.jckdcs.util.callback

interface PrintSettingsProxyListener {
    fun onConnectedRefreshUI(deviceName: String) {

    }

    fun onStateOffRefreshUI() {

    }
}
