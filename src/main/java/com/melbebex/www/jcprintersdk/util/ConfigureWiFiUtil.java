package com.melbebex.www.jcprintersdk.util;

import android.content.Context;

/**
 * WiFi配网工具类
 * <p>
 * Wraps the vendor's network-configuration library ("sclib"), which hands the router's name and
 * password to a printer over the air. That library is not part of this build: no session is ever
 * opened, getSclib() stays null and configDevice reports 4, the tool's own failure, which
 * JCPrinter.configurationWifi passes on unchanged. Configuring a printer's Wi-Fi over its
 * Bluetooth link (setBluetoothDistributionNetwork) does not go through here.
 */
public class ConfigureWiFiUtil {
    /**
     * 配网工具不可用
     */
    public static final int CONFIG_TOOL_UNAVAILABLE = 4;

    /**
     * 配网是否成功；JCPrinter 在每次配网前清除
     */
    public static volatile boolean isConfigurationSuccess = false;

    private static volatile ConfigureWiFiUtil sInstance;

    /**
     * The open configuration session of the vendor library, null while none is open.
     */
    private Object sclib;

    private ConfigureWiFiUtil() {
    }

    public static ConfigureWiFiUtil getInstance() {
        if (sInstance == null) {
            synchronized (ConfigureWiFiUtil.class) {
                if (sInstance == null) {
                    sInstance = new ConfigureWiFiUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 配网
     *
     * @param context  上下文
     * @param password 路由器密码
     * @param ssid     路由器名
     * @param deviceName 设备蓝牙名称
     * @return 0 成功，1 已发送待验证，其余为配网工具的错误码；此构建中始终为4
     */
    public int configDevice(Context context, String password, String ssid, String deviceName) {
        isConfigurationSuccess = false;
        return CONFIG_TOOL_UNAVAILABLE;
    }

    public Object getSclib() {
        return sclib;
    }

    /**
     * 结束配网会话
     */
    public void destroyLibScanNet() {
        sclib = null;
    }
}
