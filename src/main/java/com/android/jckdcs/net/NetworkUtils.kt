/*
 * Tracks whether the device can reach the internet and passes each change on to registered
 * listeners. initNetWorkListener registers a ConnectivityManager callback once and seeds the
 * state. That callback, and callers reporting their own failures through notifyNetWorkError,
 * update the shared status, canUseInternet and errorMsg fields, then call notifyListener.
 * notifyListener derives the flag and message from status and posts them to every listener on the
 * main dispatcher. registerNetWorkListener runs initialisation on each call, and isInit keeps the
 * callback from being registered twice.
 */
package com.android.jckdcs.net

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.android.jckdcs.KdcsApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("unused", "MemberVisibilityCanBePrivate")
object NetworkUtils {
    /**
     * Fetched from the application context on first use. If it is null, initNetWorkListener skips
     * all registration but still returns true.
     */
    private val mConnectivityManager: ConnectivityManager? by lazy {
        ContextCompat.getSystemService(KdcsApplication.application, ConnectivityManager::class.java)
    }

    /**
     * Written on the main dispatcher or during init, but read from any thread through
     * connected2Internet and isConnected, hence the volatile flag.
     */
    @Volatile
    internal var canUseInternet = false
    /**
     * Set once the callback is registered and never cleared, including by
     * unRegisterNetworkCallback, so a later init call does not register again.
     */
    private var isInit = false
    internal var errorMsg = "app01272"
    internal var status: NetworkStatus = NetworkStatus.NETWORK_AVAILABLE
    private val networkCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {  // 添加网络回调,及时收到网络的连接变化
            // Leaves the state untouched; availability is only raised once onCapabilitiesChanged
            // reports a validated network.
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                // State changes are posted to the main dispatcher so they run in sequence with the
                // listener loop in notifyListener.
                GlobalScope.launch(Dispatchers.Main) {
                    status = NetworkStatus.NETWORK_ERROR
                    canUseInternet = false
                    notifyListener()
                }
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                GlobalScope.launch(Dispatchers.Main) {
                    val hasCapability =
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    // Acts only when validation differs from the current flag: false plus a newly
                    // VALIDATED network gives true, NETWORK_AVAILABLE and a notification. Once
                    // notifyNetWorkError has set OUT_OF_SERVICE, capability changes no longer
                    // override it.
                    if (hasCapability != canUseInternet) {
                        if (status != NetworkStatus.OUT_OF_SERVICE) {
                            canUseInternet = hasCapability
                            status =
                                if (canUseInternet) NetworkStatus.NETWORK_AVAILABLE else NetworkStatus.NETWORK_ERROR
                            notifyListener()
                        }
                    }
                }
            }
        }


    /**
     * 初始化网络状态监听器
     */
    fun initNetWorkListener(context: Context): Boolean {
        // Returns false only when both permissions are denied; holding either one is enough to
        // continue.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CHANGE_NETWORK_STATE
            ) == PackageManager.PERMISSION_DENIED
            && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_SETTINGS
            ) == PackageManager.PERMISSION_DENIED
        ) {
            return false
        }
        if (mConnectivityManager != null && !isInit) {
            // From Android O the callback follows the default network; earlier versions listen to
            // any network with the INTERNET capability.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mConnectivityManager!!.registerDefaultNetworkCallback(networkCallback)
            } else {
                val request = NetworkRequest.Builder().addCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET
                ).build()
                mConnectivityManager!!.registerNetworkCallback(request, networkCallback)
            }
            isInit = true
            // Seeds the state now rather than waiting for the first callback. On M and later a
            // validated active network is required. Below M, the connected state is used, and with
            // no connected network the previous flag is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val info = mConnectivityManager!!.getNetworkCapabilities(
                    mConnectivityManager!!.activeNetwork
                )
                canUseInternet =
                    info != null && info.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            } else {
                val networkInfo = mConnectivityManager!!.activeNetworkInfo
                if (networkInfo != null && networkInfo.isConnected) {
                    canUseInternet = mConnectivityManager!!.activeNetworkInfo.state ==
                            NetworkInfo.State.CONNECTED
                }
            }
            status =
                if (canUseInternet) NetworkStatus.NETWORK_AVAILABLE else NetworkStatus.NETWORK_ERROR
        }
        return true
    }

    /**
     * Changed by register, unregister and the lifecycle observer, and iterated on the main
     * dispatcher.
     */
    internal val listeners = ArrayList<OnNetChangeListener>()

    /**
     * 注册网络状态监听器
     */
    fun registerNetWorkListener(onNetChangeListener: OnNetChangeListener, context: Context) {
        initNetWorkListener(context)
        // Lifecycle owners are dropped automatically on ON_DESTROY. Registering the same listener
        // twice adds it twice, so it is notified twice per change, while each remove drops one
        // entry.
        if (onNetChangeListener is LifecycleOwner) {
            onNetChangeListener.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroyed() {
                    listeners.remove(onNetChangeListener)
                }
            })
        }
        listeners.add(onNetChangeListener)
    }

    /**
     * 解注册网络状态监听器
     */
    fun unRegisterNetWorkListener(onNetChangeListener: OnNetChangeListener) {
        listeners.remove(onNetChangeListener)
    }

    /**
     * 解注册网络回调
     */
    fun unRegisterNetworkCallback() {
        // unregisterNetworkCallback throws if the callback was never registered; that exception is
        // caught and printed here.
        try {
            mConnectivityManager?.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface OnNetChangeListener {
        /**
         * 网络状态变化
         */
        fun onNetChange(isNet: Boolean, msg: String? = "")
    }

    /**
     * status is the source of truth: the flag and message are rebuilt from it before the listeners
     * are called with the result.
     */
    internal fun notifyListener() {
        when (status) {
            NetworkStatus.OUT_OF_SERVICE -> {
                errorMsg = "app01273"
                canUseInternet = false
            }
            NetworkStatus.NETWORK_ERROR -> {
                errorMsg = "app01272"
                canUseInternet = false
            }//网络异常或中断
            NetworkStatus.NETWORK_AVAILABLE -> {
                canUseInternet = true
                errorMsg = ""
            }
            NetworkStatus.CONNECT_TIMEOUT -> {
                canUseInternet = false
                errorMsg = "app01270"
            }//访问服务超时

            else -> {
            }
        }
        GlobalScope.launch(Dispatchers.Main) {
            for (listener in listeners) {
                listener.onNetChange(canUseInternet, errorMsg)
            }
        }
    }


    /**
     * 通知网络错误
     * 目前网络错误分为网络超时（即访问服务超时[CONNECT_TIMEOUT]）和网络不可用[NETWORK_ERROR]
     * 如果网络可用性与当前不同，则保存状态 [status] 并调用 [notifyListener] 方法实现通知
     */
    fun notifyNetWorkError(status: NetworkStatus) {
        // Only a change in availability updates status and notifies. For example, NETWORK_ERROR
        // followed by CONNECT_TIMEOUT keeps usable false, so nothing is sent and status stays
        // NETWORK_ERROR, although errorMsg already holds the timeout code.
        var usable = canUseInternet
        when (status) {
            NetworkStatus.OUT_OF_SERVICE -> {
                usable = false
                errorMsg = "app01273"
            }
            NetworkStatus.NETWORK_ERROR, NetworkStatus.CONNECT_TIMEOUT -> {
                usable = false
                errorMsg = if (status == NetworkStatus.NETWORK_ERROR) {
                    "app01272"
                } else {
                    "app01270"
                }
            }
            NetworkStatus.NETWORK_AVAILABLE -> {
                usable = true
                errorMsg = ""
            }
            else -> {
            }
        }
        if (usable != canUseInternet) {
            this.status = status
            notifyListener()
        }
    }

    /**
     * Returns the same flag as isConnected.
     */
    fun connected2Internet(): Boolean = canUseInternet

    fun isConnected(): Boolean = canUseInternet

    fun getErrorMsg(): String = errorMsg

    /**
     * Reads the active network's legacy type and gives false when there is no manager or no active
     * network.
     */
    fun isWifi(): Boolean {
        val networkInfo = mConnectivityManager?.activeNetworkInfo
        return networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * Same check as isWifi, but for a mobile connection.
     */
    fun isMobile(): Boolean {
        val networkInfo = mConnectivityManager?.activeNetworkInfo
        return networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_MOBILE
    }

    enum class NetworkStatus {
        OUT_OF_SERVICE, NETWORK_ERROR, NETWORK_AVAILABLE, CONNECT_TIMEOUT
    }

}
