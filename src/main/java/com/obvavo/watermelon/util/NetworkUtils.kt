/*
 * Tracks connectivity for the app: callers register OnNetChangeListener objects or lambdas, and
 * one system network callback passes availability changes on to all of them. The callback is
 * installed lazily on the first registration, through the isInitNetWorkListener lazy property, so
 * it is requested at most once per process, and unregistering never removes it. The listener list
 * is shared state, guarded by synchronizing on the list itself. Separately, isConnected, isWifi
 * and isMobile query the active network on demand.
 */
package com.obvavo.watermelon.util

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.core.content.ContextCompat

/**
 * Every access here locks on this list, and the callbacks iterate over a copy, so listeners can be
 * added or removed while others are being notified.
 */
private val listeners = ArrayList<OnNetChangeListener>()

/**
 * Resolved once from XUtils.context on first use. If it is null, the three queries report false
 * and no callback is requested.
 */
private val mConnectivityManager: ConnectivityManager? by lazy {
    ContextCompat.getSystemService(
        XUtils.context,
        ConnectivityManager::class.java
    )
}

/**
 * Reading this value runs initNetWorkListener the first time only; the Boolean itself is not
 * otherwise used.
 */
private val isInitNetWorkListener: Boolean by lazy{ initNetWorkListener() }

@SuppressLint("MissingPermission")
internal fun initNetWorkListener(): Boolean {
    mConnectivityManager?.requestNetwork(NetworkRequest.Builder().build(),
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                // The list is copied under the lock and notified outside it, so listener code
                // never runs while the lock is held.
                synchronized(listeners) { listeners.toList() }.forEach { it.onNetChange(true) }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                synchronized(listeners) { listeners.toList() }.forEach { it.onNetChange(false) }
            }
        })
    return true
}

/**
 * Wraps the lambda in a new listener object that is not returned, so a listener added this way
 * cannot later be passed to unRegisterNetWorkListener.
 */
fun registerNetWorkListener(listener: (Boolean) -> Unit) {
    registerNetWorkListener(object : OnNetChangeListener {
        override fun onNetChange(isNet: Boolean) {
            listener(isNet)
        }
    })
}

fun registerNetWorkListener(onNetChangeListener: OnNetChangeListener) {
    synchronized(listeners) { listeners.add(onNetChangeListener) }
    // Touching the lazy value installs the system callback on the first registration and does
    // nothing after that.
    isInitNetWorkListener
}

fun unRegisterNetWorkListener(onNetChangeListener: OnNetChangeListener) {
    synchronized(listeners) { listeners.remove(onNetChangeListener) }
}

/**
 * Return whether network is connected.
 *
 * Must hold
 * `<uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>`
 *
 * @return `true`: connected<br></br>`false`: disconnected
 */
@SuppressLint("MissingPermission")
fun isConnected(): Boolean {
    @SuppressLint("MissingPermission")
    val info = mConnectivityManager?.activeNetworkInfo
    // False when there is no manager or no active network.
    return info != null && info.isConnected
}

/**
 * Return whether using Wi-Fi.
 *
 * Must hold
 * `<uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>`
 *
 * @return `true`: yes<br></br>`false`: no
 */
@SuppressLint("MissingPermission")
fun isWifi(): Boolean {
    @SuppressLint("MissingPermission")
    val info = mConnectivityManager?.activeNetworkInfo
    return info != null && info.type == ConnectivityManager.TYPE_WIFI
}

/**
 * Return whether using mobile network.
 *
 * Must hold
 * `<uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>`
 *
 * @return `true`: yes<br></br>`false`: no
 */
@SuppressLint("MissingPermission")
fun isMobile(): Boolean {
    @SuppressLint("MissingPermission")
    val info = mConnectivityManager?.activeNetworkInfo
    return info != null && info.type == ConnectivityManager.TYPE_MOBILE
}
