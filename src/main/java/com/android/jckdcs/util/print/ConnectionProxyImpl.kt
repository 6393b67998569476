/*
 * Logs each connection callback and forwards only some of them to an optional settings listener. A
 * connection passes the device name on for a UI refresh. Close, disconnect and state-off all send
 * the same state-off refresh. The remaining callbacks only log, and with no listener assigned
 * every callback only logs.
 */
package com.android.jckdcs.util.print

import com.android.jckdcs.model.print.PDeviceInfo
import com.android.jckdcs.util.callback.ConnectionProxyListener
import com.android.jckdcs.util.callback.PrintSettingsProxyListener
import com.blankj.utilcode.util.LogUtils

class ConnectionProxyImpl : ConnectionProxyListener {

    var printSettingsProxyListener: PrintSettingsProxyListener? = null


    override fun onConnectSuccess(address: String, type: Int) {
        LogUtils.d("onConnectSuccess()")
    }

    override fun onCoverStatus(state: Int) {
        LogUtils.d("onCoverStatus()")
    }

    override fun onConnected(pDeviceInfo: PDeviceInfo, connectType: Int) {
        LogUtils.d("onConnected()")
        printSettingsProxyListener?.onConnectedRefreshUI(pDeviceInfo.deviceName)
    }

    override fun onClose(deviceName: String) {
        LogUtils.d("onClose()")
        clearConnect()
    }

    override fun onDisConnect(deviceName: String) {
        LogUtils.d("onDisConnect()")
        clearConnect()
    }

    override fun onStateOn() {
        LogUtils.d("onStateOn()")
    }

    override fun onStateOff() {
        LogUtils.d("onStateOff()")
        clearConnect()
    }

    /**
     * Shared by onClose, onDisConnect and onStateOff, so all three reset the UI the same way.
     */
    private fun clearConnect() {
        printSettingsProxyListener?.onStateOffRefreshUI()
    }

}
