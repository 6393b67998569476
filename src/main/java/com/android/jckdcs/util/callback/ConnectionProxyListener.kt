/*
 * Callbacks for printer connection events: connect, disconnect, close, Bluetooth on and off, cover
 * state and connect success.
 */
package com.android.jckdcs.util.callback

import com.android.jckdcs.model.print.PDeviceInfo

interface ConnectionProxyListener {

    fun onClose(deviceName: String)

    fun onConnected(pDeviceInfo: PDeviceInfo, connectType: Int)

    fun onDisConnect(deviceName: String)

    fun onStateOff()

    fun onStateOn()

    fun onCoverStatus(state: Int)

    fun onConnectSuccess(address: String, type: Int)
}
