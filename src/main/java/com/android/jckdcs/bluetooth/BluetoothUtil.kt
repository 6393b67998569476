/*
 * Helpers over the adapter and device names. They read whether the adapter is on, switch it on or
 * off, check whether a name marks a B3S device, and pull a prefix or update type out of a name.
 * Name parsing tries "-" before "_".
 */
package com.android.jckdcs.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.text.TextUtils

/**
 * 蓝牙相关工具类
 */
object BluetoothUtil {

    /**
     * 获取蓝牙状态
     *
     * @return true为开启
     */
    fun getBluetoothState(adapter: BluetoothAdapter): Boolean {
        val state = adapter.state
        // Turning on counts as on, so true may come back before the adapter is usable.
        return state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON
    }

    /**
     * 强制开启或关闭蓝牙
     *
     * @param bEnable 设置值
     */
    fun setBlueToothStatus(bEnable: Boolean, bluetoothAdapter: BluetoothAdapter) {
        // The result of enable or disable is discarded; the change shows up later as an adapter
        // state broadcast.
        if (bEnable) bluetoothAdapter.enable() else bluetoothAdapter.disable()
    }

    /**
     * 判断设备是否符合条件
     */
    fun fitDevices(device: BluetoothDevice): Boolean {
        return nameMatchesModel(device, "B3S")
    }

    /**
     * 根据蓝牙设备配置的名称判断这个蓝牙属于那个设备
     */
    fun nameMatchesModel(device: BluetoothDevice, model: String): Boolean {
        // Null or empty names never match. For example, "B3S-12" and "B3S_ab" match with model
        // "B3S", but "B3S12" does not.
        return if (!TextUtils.isEmpty(device.name) && (device.name.startsWith("$model-") || device.name.startsWith(
                "${model}_"
            ))
        ) {
            true
        } else {
            false
        }
    }

    /**
     * 从蓝牙名中分析出设备的厂商编号
     */
    fun fitBlueNameToType(device: BluetoothDevice): String {
        // Returns the text before the first "-", or failing that before the first "_". For
        // example, "B3S-12_x" and "B3S_ab" both give "B3S", and a name with neither separator
        // gives "".
        return if (!TextUtils.isEmpty(device.name)) if (device.name.contains("-")) device.name.split(
            "-"
        )[0] else if (device.name.contains("_")) device.name.split("_")[0] else "" else ""
    }

    /**
     * 根据蓝牙名字判断是否是符合条件的蓝牙
     */
    fun fitDevicesByName(device: BluetoothDevice, choose: String): Boolean {
        // An empty prefix never matches, even when choose is empty.
        return !TextUtils.isEmpty(fitBlueNameToType(device)) && fitBlueNameToType(device) == choose
    }

    /**
     * 获取设备更新的类型
     */
    fun getDeviceType(name: String): String {
        // Unlike fitBlueNameToType, this cuts at the last separator: "B3S-A-12" gives "B3S-A", and
        // a name with neither "-" nor "_" is returned unchanged.
        var name = name
        if (name.contains("-")) {
            name =
                name.substring(0, (name.lastIndexOf("-")))
        } else if (name.contains("_")) {
            name =
                name.substring(0, (name.lastIndexOf("_")))
        }
        return name
    }


    /**
     * This does the same lookup as BlueDevice.getNameSafe: a blank name falls back to the adapter,
     * and any exception gives "".
     */
    fun getNameSafe(device: BluetoothDevice): String = try {
        if (device.name.isBlank()) {
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.address)?.name ?: ""
        } else device.name
    } catch (e: Exception) {
        ""
    }

}
