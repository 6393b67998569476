/*
 * Bound Android service that owns the Bluetooth adapter, runs device discovery and opens a printer
 * link through PrintManager. Clients bind to get a BluetoothBinder. onCreate hands that binder to
 * BluetoothReceiver and registers the receiver for discovery, adapter-state, bond, ACL and a
 * custom connected broadcast. The binder's doConnect checks MyBluetoothManager, closes any
 * existing link and opens PrintManager on an IO thread. On success it saves the address, records
 * the device and notifies listeners through postAction and EventBus. disConnect and autoDisconnect
 * differ only in whether the saved address is cleared.
 */
package com.android.jckdcs.bluetooth

import android.Manifest
import android.app.Activity
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.android.jckdcs.util.DialogUtils
import com.android.jckdcs.util.interval.DeviceConnectInterval
import com.android.jckdcs.util.print.PrintManager
import com.obvavo.watermelon.rx.PermissionUtils
import com.obvavo.watermelon.rx.RequestUtils
import com.obvavo.watermelon.util._removeByPreferences
import com.obvavo.watermelon.util.getStringByPreferences
import com.obvavo.watermelon.util.putStringByPreferences
import com.obvavo.watermelon.util.showToast
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class BluetoothService : Service() {

    companion object {
        /**
         * Preferences key for the address of the last device that opened successfully. doConnect
         * writes it, autoConnect reads it, disConnect removes it, and autoDisconnect leaves it in
         * place.
         */
        val LAST_DEVICE_ADDRESS = "LAST_DEVICE_ADDRESS"
    }

    private val bluetoothBinder: BluetoothBinder = BluetoothBinder()
    private val mReceiver: BluetoothReceiver = BluetoothReceiver()

    /**
     * 已找到的蓝牙列表
     */
    private val mDevicesList: ArrayList<BluetoothDevice> = ArrayList<BluetoothDevice>()
    /**
     * Stays null when the phone has no Bluetooth; binder methods check it before use, except the
     * connect path, which dereferences it with !!.
     */
    var mBtAdapter: BluetoothAdapter? = null

    override fun onCreate() {
        Log.d("blueservice", "onCreate")
        super.onCreate()
        this.mBtAdapter = BluetoothAdapter.getDefaultAdapter()
        if (this.mBtAdapter == null)
            showToast(this, "该手机不支持蓝牙")
        // The receiver gets the binder before it is registered, so broadcasts arriving right after
        // registration can reach the binder's state.
        BluetoothReceiver.setBluetoothBinder(bluetoothBinder)
        // 注册广播接收器，接收并处理搜索结果
        val intent = IntentFilter(BluetoothDevice.ACTION_FOUND)
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        // A custom action string is listened for alongside the system Bluetooth actions.
        intent.addAction("broadcast_bluetooth_connected")
        registerReceiver(mReceiver, intent)
    }

    override fun onBind(intent: Intent?): IBinder {
        Log.d("blueservice", "onBind")
        return bluetoothBinder
    }

    override fun onRebind(intent: Intent?) {
        Log.d("blueservice", "onRebind")
        super.onRebind(intent)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Log.d("blueservice", "onUnbind")
        // Returning true makes the system call onRebind, instead of onBind, when clients bind
        // again after all have unbound.
        return true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("blueservice", "onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        Log.d("blueservice", "onDestroy")
        super.onDestroy()
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver)
        DeviceConnectInterval.dispose()
    }


    /**
     * Inner class, so binder calls reach the service's adapter, device list, postAction and
     * disconnect methods.
     */
    inner class BluetoothBinder : Binder() {

        /**
         * Plain list that postAction and starFound iterate; it has no synchronisation.
         */
        val connectListeners = arrayListOf<BluetoothListener>()


        val bluetoothDeviceList: ArrayList<BluetoothDevice>
            get() {
                // Returns the service's own list object, not a copy, so callers see later changes
                // and can modify it.
                return mDevicesList
            }

        /**
         * 设置蓝牙连接回调
         */
        fun addBluetoothConnectListener(connectListener: BluetoothListener?) {
            // Null and duplicate listeners are ignored, so each listener is notified at most once
            // per event.
            if (connectListener == null) return
            if (connectListeners.contains(connectListener)) {
                return
            }
            // A FragmentActivity listener is dropped automatically at ON_DESTROY, and its observer
            // removes itself. Any other listener stays until removeBluetoothConnectListener is
            // called.
            if (connectListener is FragmentActivity) {
                val lifecycle = connectListener.lifecycle
                lifecycle.addObserver(object : LifecycleObserver {
                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    fun onDestroy() {
                        Log.e("BluetoothBinder", "onDestroy")
                        connectListeners.remove(connectListener)
                        lifecycle.removeObserver(this)
                    }
                })
            }
            connectListeners.add(connectListener)
        }

        fun removeBluetoothConnectListener(connectListener: BluetoothListener) {
            connectListeners.remove(connectListener)
        }


        /**
        自动连接蓝牙
         */
        fun autoConnect(
            activity: Activity? = null, result: ((Int) -> Unit)? = null
        ) {
            Log.e("BluetoothService", "autoConnect")
            // Reports ERROR at once when the adapter is missing or switched off.
            if (mBtAdapter == null || !mBtAdapter!!.isEnabled) {
                result?.invoke(BluetoothEvent.ERROR)
                return
            }
            // Discovery is cancelled before connecting, as an ongoing scan slows Bluetooth
            // connections.
            if (mBtAdapter!!.isDiscovering) {
                mBtAdapter!!.cancelDiscovery()
            }

            val address = getStringByPreferences(LAST_DEVICE_ADDRESS)
            // With no saved address, for example after disConnect removed it, the caller gets
            // ERROR.
            if (TextUtils.isEmpty(address)) {
                result?.invoke(BluetoothEvent.ERROR)
            } else {
                val device: BluetoothDevice? = mBtAdapter!!.getRemoteDevice(address)
                // If no device is returned, the result callback is not invoked at all.
                if (device != null) {
                    doConnect(device, activity = activity, result = result)
                }
            }
        }

        /**
         * 搜索蓝牙
         */

        fun starFound(activity: AppCompatActivity) {
            if (mBtAdapter == null) {
                return
            }

            // With Bluetooth off, this only asks the user to enable it and ignores the answer;
            // discovery starts only on a later call once the adapter is on.
            if (!mBtAdapter!!.isEnabled) {
                RequestUtils.create(activity)
                    .setAction(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    .startForResult { resultCode: Int, data: Intent? -> }
                return
            }
            /**
             * 先取消正在进行的搜索
             */
            if (mBtAdapter!!.isDiscovering) {
                mBtAdapter!!.cancelDiscovery()
            }
            // Discovery results need location permission, so the scan starts only after both
            // location permissions are granted.
            PermissionUtils.create(activity)
                .request(
                    arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) { granted ->
                    if (granted) {
                        //开启搜索
                        mBtAdapter!!.startDiscovery()
                    } else {
                        showToast(activity, "请开启定位权限")
                        for (listener in connectListeners) {
                            // On refusal every listener gets code 17 with a null device, bypassing
                            // postAction's null-device filter.
                            listener.onBluetoothStateChange(17, null)
                        }
                    }
                }
        }

        /**
         * 连接蓝牙
         */
        fun doConnect(
            bluetooth: BluetoothDevice, activity: Activity?, result: (
                    (Int) -> Unit
            )? = null
        ) {
            // Records the target before the asynchronous connection check runs.
            MyBluetoothManager.default.attempToConnectDevice = bluetooth
            MyBluetoothManager.isConnected { isConnected ->
                // 现在连接的设备
                if (isConnected && MyBluetoothManager.default.bluetoothDevice?.address == bluetooth.address) {
                    // When the same address is already connected, CONNECT goes out on EventBus
                    // even if fitDevices later rejects the device.
                    EventBus.getDefault().post(BluetoothEvent(BluetoothEvent.CONNECT, bluetooth))
                }
                // Devices rejected by BluetoothUtil.fitDevices go no further, and the result
                // callback is never invoked for them.
                if (BluetoothUtil.fitDevices(bluetooth)) {
                    // An already connected device with the same address just reports CONNECT and
                    // is not reopened.
                    if (isConnected && MyBluetoothManager.default.bluetoothDevice != null && MyBluetoothManager.default.bluetoothDevice?.address == bluetooth.address) {
                        result?.invoke(BluetoothEvent.CONNECT)
                        return@isConnected
                    }
                    if (activity != null) {
                        DialogUtils.showProgressDialog(activity, "设备连接中")
                    }
                    // Closing first goes through disConnect, which posts DISCONNECT and removes
                    // the saved address. If this open fails, no address is saved for autoConnect.
                    closeConnect()
                    val single = Single.just(bluetooth)
                    // The device is looked up again by address, and PrintManager.open runs on an
                    // IO thread; its Boolean result is handled on the main thread.
                    single.map { device ->
                        val bd = mBtAdapter!!.getRemoteDevice(device.address)
                        PrintManager.open(bd.name, bd.address)
                    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ isOpen ->
                            if (isOpen) {
                                if (activity != null) {
                                    DialogUtils.dismissProgressDialog()
                                }
                                // The address is saved only after a successful open, so
                                // autoConnect retries the last device that actually worked.
                                putStringByPreferences(
                                    LAST_DEVICE_ADDRESS,
                                    bluetooth.address
                                )
                                MyBluetoothManager.default.bluetoothDevice = bluetooth
                                // Success is announced twice: to binder listeners via postAction
                                // and app-wide via EventBus.
                                postAction(BluetoothEvent.CONNECT, bluetooth)
                                EventBus.getDefault().post(BluetoothEvent(BluetoothEvent.CONNECT, bluetooth))
                                result?.invoke(BluetoothEvent.CONNECT)
                                Log.e("postAction", "CONNECT")
                            } else {
                                if (activity != null) {
                                    DialogUtils.dismissProgressDialog()
                                }

                                // Failures reach binder listeners only when the caller passed no
                                // callback; callers with a callback handle the error themselves.
                                if (result == null) {
                                    postAction(BluetoothEvent.ERROR, bluetooth)
                                }
                                result?.invoke(BluetoothEvent.ERROR)
                            }
                        }, { e ->
                            e.printStackTrace()
                            if (activity != null) {
                                DialogUtils.dismissProgressDialog()
                            }
                            if (result == null) {
                                postAction(BluetoothEvent.ERROR, bluetooth)
                            }
                            result?.invoke(BluetoothEvent.ERROR)
                        }).addTo(CompositeDisposable())
                }

            }

        }


        /**
         * 配对蓝牙
         */
        fun matchingDevice(bluetooth: BluetoothDevice, activity: AppCompatActivity) {
            // Bonding runs asynchronously; its outcome arrives as ACTION_BOND_STATE_CHANGED, which
            // onCreate registered for.
            val bd = mBtAdapter?.getRemoteDevice(bluetooth.address)
            bd?.createBond()
        }


        /**
         * 解除蓝牙配对
         */
        fun unpairDevice(bluetooth: BluetoothDevice) {
            val bd = mBtAdapter?.getRemoteDevice(bluetooth.address)
            try {
                val m =
                    BluetoothDevice::class.java.getMethod("removeBond")
                m.invoke(bd)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun autoCloseConnect() {
            autoDisconnect()
        }

        fun closeConnect() {
            disConnect()
        }

        /**
         * 取消搜索
         */
        fun cancelDiscovery() {
            if (mBtAdapter != null && mBtAdapter!!.isDiscovering) {
                mBtAdapter!!.cancelDiscovery()
            }
        }

    }

    /**
     * 带触发动作提示的关闭
     */
    fun disConnect() {
        // The printer is closed only if PrintManager reports a connection. The finally block runs
        // even when closing throws.
        try {
            if (PrintManager.isPrinterConnected()) {
                PrintManager.closed()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // DISCONNECT is posted before the device is cleared, because postAction skips
            // non-state actions whose device is null.
            postAction(BluetoothEvent.DISCONNECT, MyBluetoothManager.default.bluetoothDevice)
            MyBluetoothManager.default.bluetoothDevice = null
            // Removing the saved address means a later autoConnect reports ERROR instead of
            // reconnecting.
            _removeByPreferences(LAST_DEVICE_ADDRESS)
            EventBus.getDefault().post(BluetoothEvent(BluetoothEvent.DISCONNECT))
        }
    }


    /**
     * 用于自动关闭打印机，不清除上次连接的设备地址
     */
    fun autoDisconnect() {

        try {
            // Unlike disConnect, the saved address is kept, so autoConnect can reopen the same
            // printer later.
            MyBluetoothManager.isConnected { isConnected ->
                if (isConnected) {
                    PrintManager.closed()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Same order as in disConnect: notify with the current device, then clear it.
            postAction(BluetoothEvent.DISCONNECT, MyBluetoothManager.default.bluetoothDevice)
            MyBluetoothManager.default.bluetoothDevice = null
            EventBus.getDefault().post(BluetoothEvent(BluetoothEvent.DISCONNECT))

        }

    }


    /**
     * Adapter-state codes reach every listener even with a null device. Any other action is
     * delivered only with a non-null device; for example, DISCONNECT with no current device
     * reaches no listener.
     */
    fun postAction(action: Int, device: BluetoothDevice?) {
        when (action) {
            BluetoothEvent.STATE_OFF, BluetoothEvent.STATE_ON, BluetoothEvent.STATE_TURNING_ON, BluetoothEvent.STATE_TURNING_OFF ->
                for (listener in bluetoothBinder.connectListeners) {
                    listener.onBluetoothStateChange(action, device)
                }
            else ->
                for (listener in bluetoothBinder.connectListeners) {
                    if (device != null) {
                        listener.onBluetoothStateChange(action, device)
                    }
                }
        }
    }
}
