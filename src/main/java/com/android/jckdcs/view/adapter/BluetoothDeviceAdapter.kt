/*
 * Binds Bluetooth devices to list rows that show the device name and a state label.
 * BaseQuickAdapter calls convert for each row, and convert hands the device to the view holder.
 * The holder turns the status from BlueDevice.transferBlueStatus into the state text and shows or
 * hides the delete control. It also registers that control as a child click, so taps on it reach
 * the adapter's child click listener.
 */
package com.android.jckdcs.view.adapter

import android.bluetooth.BluetoothDevice
import android.view.View
import com.android.jckdcs.R
import com.android.jckdcs.bluetooth.BlueDevice
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_bluetooth_device.view.*

class BluetoothDeviceAdapter(data: ArrayList<BluetoothDevice>) :
    BaseQuickAdapter<BluetoothDevice, BluetoothDeviceAdapter.BluetoothVH>(R.layout.item_bluetooth_device, data) {

    override fun convert(helper: BluetoothVH?, bluetoothDevice: BluetoothDevice?) {
        // Both arguments are forced non-null, so a null holder or device throws here.
        helper!!.let {
            it.setData(bluetoothDevice!!)
        }
    }

    fun refreshData() {
        // Redraws every row after the caller has changed the backing list. There is no per-item
        // diff.
        notifyDataSetChanged()
    }

    inner class BluetoothVH(itemView: View) : BaseViewHolder(itemView) {
        fun setData(blueDevice: BluetoothDevice) {
            itemView.tv_blue_name.text = blueDevice.name
            BlueDevice.transferBlueStatus(blueDevice) {
                // A status other than these three leaves the recycled row's previous state text
                // and delete visibility in place.
                when (it) {
                    BlueDevice.UNBOND -> {
                        itemView.tv_blue_delete.visibility = View.GONE
                        itemView.tv_blue_state.setText(R.string.default_device_state)
                    }
                    BlueDevice.BONDED -> {
                        itemView.tv_blue_delete.visibility = View.VISIBLE
                        itemView.tv_blue_state.setText(R.string.bonded)
                    }
                    BlueDevice.CONNECTED -> {
                        itemView.tv_blue_delete.visibility = View.VISIBLE
                        itemView.tv_blue_state.setText(R.string.connected)
                    }
                }
            }
            addOnClickListener(R.id.tv_blue_delete)
        }
    }
}
