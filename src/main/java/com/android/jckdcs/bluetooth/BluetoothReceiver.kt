/*
 * Turns system Bluetooth broadcasts into BluetoothEvent codes and passes them to the listeners
 * held by BluetoothService's binder. All state lives in the companion, so every receiver instance
 * shares it. Until setBluetoothBinder runs, the listener list is empty and nothing is notified.
 * Scan results are filtered by device type, device class and name, with repeat addresses dropped.
 * The adapter turning on starts the binder's auto-connect, and losing the current device's link
 * starts its auto-close.
 */
package com.android.jckdcs.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import org.greenrobot.eventbus.EventBus

/**
 * 接收系统蓝牙广播
 */
class BluetoothReceiver : BroadcastReceiver() {
    companion object {
        private var bluetoothBinder: BluetoothService.BluetoothBinder? = null
        private var mDevicesList: ArrayList<BluetoothDevice> = arrayListOf()
        /**
         * Runs alongside mDevicesList to reject repeat addresses. It is not shared with the binder
         * and is reset only when a scan starts or the adapter turns off.
         */
        private val mDeviceAddressList: ArrayList<String> = arrayListOf() //存放地址数据
        private var connectListeners: ArrayList<BluetoothListener> = arrayListOf()
        /**
         * The lists are shared by reference, so listeners added to the binder later are notified
         * here without another call, and the devices found here are the binder's device list.
         */
        internal fun setBluetoothBinder(mBluetoothBinder: BluetoothService.BluetoothBinder) {
            bluetoothBinder = mBluetoothBinder
            //同一个对象，相同的方法，修改完后，另一个自动变了
            connectListeners = mBluetoothBinder.connectListeners
            mDevicesList = mBluetoothBinder.bluetoothDeviceList
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts without an action are ignored.
        val action: String = intent.action ?: return
        Log.d("Bluetooth", action)
        // This may be null, as adapter state and scan broadcasts carry no device.
        val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
        when (action) {
            BluetoothAdapter.ACTION_STATE_CHANGED -> { //蓝牙开关监听
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    BluetoothAdapter.STATE_OFF -> {
                        // Turning off drops the current device and empties both found lists, so
                        // the next scan starts clean.
                        MyBluetoothManager.default.bluetoothDevice = null
                        mDeviceAddressList.clear()
                        mDevicesList.clear()
                        postAction(BluetoothEvent.STATE_OFF, device)
                    }
                    BluetoothAdapter.STATE_TURNING_ON -> {
                        postAction(BluetoothEvent.STATE_TURNING_ON, device)
                    }
                    BluetoothAdapter.STATE_ON -> {
                        postAction(BluetoothEvent.STATE_ON, device)
                        // Listeners hear STATE_ON before auto-connect begins.
                        bluetoothBinder?.autoConnect()
                    }
                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        postAction(BluetoothEvent.STATE_TURNING_OFF, device)
                    }
                    else -> {
                    }
                }
            }
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> { //自动断开蓝牙连接
                if (device != null && MyBluetoothManager.default.bluetoothDevice != null) {
                    // Only a disconnect of the device MyBluetoothManager holds triggers
                    // autoCloseConnect; other devices disconnecting are ignored.
                    if (MyBluetoothManager.default.bluetoothDevice!!.address == device.address) bluetoothBinder?.autoCloseConnect()
                }
            }
            BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {  //开始扫描蓝牙
                // After setBluetoothBinder this is the same object as the binder's list, so the
                // binder's list is emptied too.
                mDeviceAddressList.clear()
                mDevicesList.clear()
                postAction(BluetoothEvent.DISCOVERY_STARTED, device)
            }
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {  //停止扫描蓝牙
                postAction(BluetoothEvent.DISCOVERY_FINISHED, device)
            }
            BluetoothDevice.ACTION_FOUND -> {  //扫到一个
                // Devices that are neither classic nor dual-mode are skipped.
                if (device!!.type == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                    val bluetoothClass = device.bluetoothClass
                    // Devices with no class, or with a class other than 1664, land in the empty
                    // branch and are skipped.
                    if (bluetoothClass == null || bluetoothClass.deviceClass != 1664) {
                    } else {
                        LogUtils.d("设备名称" + device.name)
                        //广播的自定义设备名称过滤掉不相关的蓝牙，
                        if (BluetoothUtil.fitDevices(device)) if (!mDeviceAddressList.contains(device.address)) {
                            mDeviceAddressList.add(device.address)
                            mDevicesList.add(device)
                            postAction(BluetoothEvent.FOUND, device)
                        }
                    }
                }
            }
            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> { //绑定状态
                // A null device matches no branch, so nothing is posted.
                when (device?.bondState) {
                    BluetoothDevice.BOND_NONE -> postAction(BluetoothEvent.BOND_NONE, device)
                    BluetoothDevice.BOND_BONDING -> postAction(BluetoothEvent.BOND_BONDING, device)
                    BluetoothDevice.BOND_BONDED -> postAction(BluetoothEvent.BOND_BONDED, device)
                }
            }
            "broadcast_bluetooth_connected" -> { //蓝牙连接成功，
                // This is a custom action string, not a platform one, and it is acted on only
                // while attempToConnectDevice is set.
                if (MyBluetoothManager.default.attempToConnectDevice != null) {//是配对时点击连接的情况
                    postAction(BluetoothEvent.CONNECT, device)
                    // The same CONNECT goes to listeners through postAction and to EventBus
                    // subscribers as an event carrying the device.
                    val blueEvent = BluetoothEvent(BluetoothEvent.CONNECT, device!!)
                    EventBus.getDefault().post(blueEvent)
                }
            }
        }
    }

    /**
     * Adapter state events and the end of a scan reach listeners even with a null device. Every
     * other event is dropped when the device is null.
     */
    private fun postAction(action: Int, bluetoothDevice: BluetoothDevice?) {
        when (action) {
            BluetoothEvent.STATE_OFF, BluetoothEvent.STATE_ON, BluetoothEvent.STATE_TURNING_OFF, BluetoothEvent.STATE_TURNING_ON, BluetoothEvent.DISCOVERY_FINISHED
            -> for (item in connectListeners) item.onBluetoothStateChange(action, bluetoothDevice)
            else -> for (item in connectListeners) {
                if (bluetoothDevice != null) item.onBluetoothStateChange(action, bluetoothDevice)
            }
        }
    }
}
