/*
 * Tells whether the Wi-Fi radio is switched on, using the WifiManager from the application context
 * and treating a missing service as off.
 */
package com.melbebex.www.jcprintersdk.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * WiFi状态工具类
 */
public class WifiSupport {

    /**
     * @return WiFi是否已打开；没有WiFi服务时为false
     */
    public static boolean isOpenWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }
}
