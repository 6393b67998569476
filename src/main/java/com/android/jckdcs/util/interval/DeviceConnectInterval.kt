/*
 * Polls the printer connection every ten seconds on the io scheduler and hands each result to a
 * callback on the main thread. Only one poll runs at a time, since starting one disposes the
 * previous. The first check comes ten seconds after start.
 */
package com.android.jckdcs.util.interval

import com.android.jckdcs.bluetooth.MyBluetoothManager
import com.android.jckdcs.util.print.PrintManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object DeviceConnectInterval {
    private var disposable: Disposable? = null
    /**
     * Volatile so a change from another thread is seen by the io-thread poll.
     */
    @Volatile
    var isCanCheck = true

    fun connectInterval(printerConnectedListener: (Boolean) -> Unit) {
        dispose()
        disposable = Observable.interval(10, TimeUnit.SECONDS, Schedulers.io())
                .map {
                    // Reports false when no Bluetooth device is known or isCanCheck is off,
                    // without asking PrintManager.
                    var printerIsConnected = false
                    val bluetoothDevice = MyBluetoothManager.default.bluetoothDevice
                    if (bluetoothDevice != null) {
                        if (isCanCheck) {
                            printerIsConnected = PrintManager.isPrinterConnected()
                        }
                    }
                    printerIsConnected
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    printerConnectedListener.invoke(it)
                }
    }

    fun dispose() {
        disposable.let {
            if (it != null && !it.isDisposed) {
                it.dispose()
            }
        }
    }

}
