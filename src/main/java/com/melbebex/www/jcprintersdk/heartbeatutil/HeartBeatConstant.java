/*
 * Holds one process-wide, lazily created flag that turns heartbeat traffic on or off. It starts
 * enabled. HeartbeatThread reads it on every loop pass, and setBeat logs each change before
 * storing it.
 */
package com.melbebex.www.jcprintersdk.heartbeatutil;

import com.melbebex.www.jcprintersdk.util.LogFileUtils;

public class HeartBeatConstant {

    private static final String TAG = "HeartBeatConstant";

    private volatile boolean isBeat = true;

    private static HeartBeatConstant INSTANCE;

    public static synchronized HeartBeatConstant getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HeartBeatConstant();
        }
        return INSTANCE;
    }


    public void setBeat(boolean beat) {
        LogFileUtils.e(TAG, "SDK-功能测试-心跳是否打开："+(beat?"心跳开启":"心跳停止"));
        isBeat = beat;
    }

    public boolean isBeat() {
        return isBeat;
    }
}
