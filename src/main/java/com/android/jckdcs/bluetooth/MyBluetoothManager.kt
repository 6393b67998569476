/*
 * Holds the app-wide Bluetooth printer state in one lazily created instance: the device being
 * tried, the connected device, and the selected device model, which is read from preferences as
 * JSON and saved back when it changes. isConnected queries the printer on an IO thread. Back on
 * the main thread, a failed check clears the stored device and posts a disconnect event, and then
 * the optional listener gets the result.
 */
package com.android.jckdcs.bluetooth

import android.bluetooth.BluetoothDevice
import com.alibaba.fastjson.JSON
import com.android.jckdcs.dao.DevicesModule
import com.android.jckdcs.util.print.PrintManager
import com.obvavo.watermelon.util.getStringByPreferences
import com.obvavo.watermelon.util.putAnyByPreferences
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class MyBluetoothManager private constructor() {

    var attempToConnectDevice: BluetoothDevice? = null

    var bluetoothDevice: BluetoothDevice? = null


    var blueType: DevicesModule? = JSON.parseObject(
        getStringByPreferences(KEY_TYPE),
        DevicesModule::class.java
    )
        set(value) {
            // The value is assigned and saved only when the model name differs. A model with the
            // same name but other fields keeps the old object, and setting null while already null
            // does nothing.
            if (field?.name != value?.name) {
                field = value
                putAnyByPreferences(KEY_TYPE,value)
            }
        }

    companion object {

        const val KEY_TYPE = "bluetoothDevice_type"

        /**
         * SYNCHRONIZED lazy creates exactly one instance even when first accessed from several
         * threads.
         */
        val default by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MyBluetoothManager()
        }


        /**
         * 查询是否链接
         */
        fun isConnected(listener: ((Boolean) -> Unit)? = null) {
            // With no stored device, the printer is not queried and the listener gets false
            // straight away.
            if (default.bluetoothDevice != null) {
                Observable.just("")
                    .map {
                        PrintManager.isPrinterConnected()
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if (!it) {
                            // Clearing the device here means later calls answer false without
                            // querying the printer until a device is stored again.
                            default.bluetoothDevice = null
                            EventBus.getDefault().post(
                                BluetoothEvent(BluetoothEvent.DISCONNECT)
                            )
                        }
                        listener?.invoke(it)
                    }
                    .addTo(CompositeDisposable())

            } else {
                listener?.invoke(false)
            }

        }

    }



}
