/*
 * Holds the one currently connected printer and passes connection events on to registered
 * listeners. setConnectDevice caches the device, notifies a snapshot of the listeners and stores a
 * default print density in preferences. updateConnectDeviceInfoIfNecessary can then replace the
 * cached device with a stored configuration matched by name, keeping the fields tied to the live
 * connection. updatePrintRecordInfo copies the name and versions into a private record. The
 * listener list is guarded by locking on the list itself, and getPrintMode and getDeviceNameByCode
 * only read or derive values.
 */
package com.android.jckdcs.util.print

import android.util.Log
import com.android.jckdcs.model.print.PDeviceInfo
import com.android.jckdcs.util.callback.ConnectionProxyListener
import com.blankj.utilcode.util.LogUtils
import com.melbebex.www.jcprintersdk.util.ConfigurationDevice
import com.obvavo.watermelon.util.any2Json
import com.obvavo.watermelon.util.getArrayByPreferences
import com.obvavo.watermelon.util.json2Any
import com.obvavo.watermelon.util.putStringByPreferences

/**
 * connect device proxy manager
 */
object ConnectionProxyManager {
    /**
     * Null until setConnectDevice runs. Until then getPrintMode returns 1 and the update functions
     * fall back to empty strings.
     */
    var connectedDevice: PDeviceInfo? = null
    private val connectionProxyListeners = arrayListOf<ConnectionProxyListener>()
    private var printRecordRequireInfo: PrintRecordRequireInfo = PrintRecordRequireInfo()


    @Synchronized
    fun addConnectionProxyListener(listener: ConnectionProxyListener) {
        synchronized(connectionProxyListeners) {
            // Duplicates are ignored, so a listener registered twice is notified once per event.
            if (!connectionProxyListeners.contains(listener)) {
                connectionProxyListeners.add(listener)
            }
        }
    }

    @Synchronized
    fun removeConnectionProxyListener(listener: ConnectionProxyListener) {
        synchronized(connectionProxyListeners) {
            if (connectionProxyListeners.contains(listener)) {
                connectionProxyListeners.remove(listener)
            }
        }
    }

    fun getPrintMode(): Int {
        return connectedDevice?.getPrintMode() ?: 1
    }


    fun setConnectDevice(pDeviceInfo: PDeviceInfo, connectType: Int) {
        LogUtils.e("RFIDConnectionProxy", "connect device : deviceInfo = ${any2Json(pDeviceInfo)}")
        // Cache connect device
        this.connectedDevice = pDeviceInfo
        // Copies the listeners to an array under the lock, so callbacks run outside it and a
        // listener can remove itself without disturbing the loop.
        synchronized(connectionProxyListeners) {
            connectionProxyListeners.toTypedArray()
        }.forEach {
            // A listener that throws is logged and skipped, so later listeners still receive
            // onConnected.
            try {
                it.onConnected(pDeviceInfo, connectType)
            } catch (t: Throwable) {
                Log.e("ConnectionProxyManager", "ConnectionProxyManager", t)
            }
        }
        // 连接成功之后 默认浓度5
        putStringByPreferences("print_density", if (connectedDevice != null && connectedDevice!!.solubility_set_default > 0) "" + connectedDevice!!.solubility_set_default else "5")
    }


    fun updateConnectDeviceInfoIfNecessary() {
        val devices = getArrayByPreferences("devices_prop_sp", ConfigurationDevice.DeviceInfo::class.java)
        // With no connected device, this matches only a stored entry whose name is empty.
        val findDevice = devices.find { it.name == (connectedDevice?.name ?: "") }
        if (findDevice != null) {
            LogUtils.e("RFIDConnectionProxy", "update device : findDevice = ${any2Json(findDevice)}")
            // Round-trips the stored configuration through JSON to build a PDeviceInfo, so fields
            // with matching names carry over.
            val newDevice = json2Any(any2Json(findDevice), PDeviceInfo::class.java)!!
            // These values come from the current connection rather than the stored configuration.
            newDevice.deviceName = connectedDevice?.deviceName ?: ""
            newDevice.address = connectedDevice?.address ?: ""
            newDevice.hardwareVersion = connectedDevice?.hardwareVersion ?: ""
            newDevice.softwareVersion = connectedDevice?.softwareVersion ?: ""
            newDevice.vOffset = connectedDevice?.vOffset ?: 0.0f
            newDevice.hOffset = connectedDevice?.hOffset ?: 0.0f
            // The cached device is replaced only while one is connected.
            if (connectedDevice != null) {
                LogUtils.e("RFIDConnectionProxy", "update device : findDevice = ${any2Json(newDevice)}")
                connectedDevice = newDevice
            }
        }
    }


    fun getDeviceNameByCode(code: Int): String {
        // Splits the code into a head (high byte) and a child (low byte). For example, 770 gives
        // head 3 and child 2, which yields "B21-L2W". Any other head, or a child of 0, returns an
        // empty string. An unknown child such as 7 yields just "B21".
        val deviceHeadCode = code / 256
        val deviceChildCode = code % 256
        return if (deviceHeadCode == 3 && deviceChildCode != 0) {
            getDeviceHeadName(deviceHeadCode) + getDeviceChildName(deviceChildCode)
        } else {
            ""
        }
    }

    fun updatePrintRecordInfo() {
        // Only the name and the versions are refreshed here. Address and RFID fields are left as
        // they are.
        printRecordRequireInfo.deviceName = connectedDevice?.deviceName ?: ""
        printRecordRequireInfo.hardwareVersion = connectedDevice?.hardwareVersion ?: ""
        printRecordRequireInfo.softwareVersion = connectedDevice?.softwareVersion ?: ""
    }

    private fun getDeviceChildName(code: Int): String {
        return when (code) {
            1 -> "-L2B"
            2 -> "-L2W"
            3 -> "-C2B"
            4 -> "-C2W"
            5 -> "-C3B"
            6 -> "-C3W"
            else -> ""
        }
    }

    private fun getDeviceHeadName(code: Int): String {
        return when (code) {
            3 -> "B21"
            else -> ""
        }
    }

    /**
     * Connect type
     */
    interface ConnectType {
        companion object {
            /**
             * Bluetooth
             */
            val bluetooth = 0

            /**
             * Wifi
             */
            val Wifi = 1
        }
    }


    /**
     * Within this object, only the name and version fields are ever written, by
     * updatePrintRecordInfo. The rest keep their defaults.
     */
    class PrintRecordRequireInfo {
        var deviceName = ""
        var softwareVersion = ""
        var hardwareVersion = ""
        var address = ""
        var rfidSerialNumber: String = ""
        var isSupportRfid = false
        var rfidType = 0
    }
}
