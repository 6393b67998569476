/*
 * Carries an app-defined Bluetooth status code and, optionally, the device it concerns.
 * BluetoothReceiver translates platform broadcasts into these codes for listeners, and on connect
 * it also posts an instance over EventBus.
 */
package com.android.jckdcs.bluetooth

import android.bluetooth.BluetoothDevice

class BluetoothEvent {
    val status: Int
    var bluetoothDevice: BluetoothDevice? = null

    /**
     * With this form bluetoothDevice stays null, so subscribers must allow for a missing device.
     */
    constructor(status: Int) {
        this.status = status
    }

    constructor(status: Int, device: BluetoothDevice) {
        this.status = status
        this.bluetoothDevice = device
    }

    companion object {
        const val DISCONNECT = 1    //断开
        const val CONNECT = 2   //连接

        // 蓝牙配对
        const val DISCOVERY_STARTED = 18    //开始搜索蓝牙设备
        const val DISCOVERY_FINISHED = 17   //结束搜索蓝牙设备
        const val FOUND = 16    //搜索到一个蓝牙设备

        // 绑定
        const val BOND_BONDED = 3   //结束绑定蓝牙设备
        const val BOND_BONDING = 5  //正在绑定蓝牙设备
        const val BOND_NONE = 4 //没有绑定蓝牙设备

        const val STATE_OFF = 6 //蓝牙关闭
        const val STATE_TURNING_OFF = 9 //正在关闭蓝牙
        const val STATE_ON = 7  //蓝牙开启
        const val STATE_TURNING_ON = 8  //正在开启蓝牙
        const val ERROR = 255   //错误

        const val COVER_DISCONNECT = 10 //盖子打开断开蓝牙
    }
}
