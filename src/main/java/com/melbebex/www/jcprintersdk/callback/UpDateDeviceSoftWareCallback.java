package com.melbebex.www.jcprintersdk.callback;

/**
 * 固件升级回调
 */
public interface UpDateDeviceSoftWareCallback {

    /**
     * 升级进度
     *
     * @param progress 百分比
     */
    void onUpgradeProgress(String progress);

    /**
     * 升级异常
     *
     * @param code 1:固件文件解析异常 2:版本格式异常 3:拒绝升级 4:通讯异常 5:数据发送失败 6:连接断开 ...
     */
    void onUpdateAbnormal(int code);

    /**
     * 升级成功
     */
    void onUpgradeSuccess();
}
