package com.android.jckdcs.bluetooth

import android.bluetooth.BluetoothDevice

/**
 * State on/off events may pass a null device. Every other event delivered here carries one.
 */
interface BluetoothListener {
    /**
     * @param state 蓝牙状态
     * @param device 蓝牙设备
     */
    fun onBluetoothStateChange(state: Int, device: BluetoothDevice?)
}
