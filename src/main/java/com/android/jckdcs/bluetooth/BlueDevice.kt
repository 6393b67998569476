/*
 * Holds a device's name, address and one of three status codes, and maps a system BluetoothDevice
 * onto those codes. transferBlueStatus answers through a callback because the connected check goes
 * through MyBluetoothManager.isConnected.
 */
package com.android.jckdcs.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.android.jckdcs.util.print.PrintManager

class BlueDevice(
    var name: String = "",
    var address: String = "",
    var status: Int = 0
) {
    companion object {
        //未配对
        val UNBOND: Int = 1

        //已配对未连接
        val BONDED: Int = 2

        //已配对已连接
        val CONNECTED: Int = 3

        /**
         * Unbonded and bonding devices both report UNBOND. A bonded device reports CONNECTED only
         * if a connection exists and its name equals PrintManager.printName, so any other bonded
         * device reports BONDED.
         */
        fun transferBlueStatus(bluetoothDevice: BluetoothDevice, listener: (Int) -> Unit) {
            when (bluetoothDevice.bondState) {
                BluetoothDevice.BOND_NONE -> listener(UNBOND)
                BluetoothDevice.BOND_BONDING -> listener(UNBOND)
                BluetoothDevice.BOND_BONDED -> MyBluetoothManager.isConnected {
                    listener(if (it && PrintManager.printName == bluetoothDevice.name) CONNECTED else BONDED) }
                else -> listener(UNBOND)
            }
        }

        /**
         * A blank name triggers a second lookup by address on the default adapter; any exception,
         * such as from a null name, yields "".
         */
        fun getNameSafe(bluetoothDevice: BluetoothDevice): String = try {
            if (bluetoothDevice.name.isBlank()) {
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothDevice.address)?.name ?: ""
            } else bluetoothDevice.name
        } catch (e: Exception) {
            ""
        }
    }
}
