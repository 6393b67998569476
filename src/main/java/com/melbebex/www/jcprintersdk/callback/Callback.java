package com.melbebex.www.jcprintersdk.callback;

/**
 * 打印机连接与状态回调
 * <p>
 * JCPrinter reports connect and disconnect through it, and the heartbeat and the reply checks in
 * DataCheck/DataProcess report the printer's power, cover, paper, RFID and idle changes.
 */
public interface Callback {

    /**
     * 连接成功
     *
     * @param deviceAddress 设备地址
     * @param connectType   连接类型 0:蓝牙 1:WiFi
     */
    void onConnectSuccess(String deviceAddress, int connectType);

    /**
     * 断开连接
     */
    void onDisConnect();

    /**
     * 电量变化
     *
     * @param powerLevel 电量等级
     */
    void onElectricityChange(int powerLevel);

    /**
     * 盒盖状态变化
     *
     * @param coverStatus 盒盖状态
     */
    void onCoverStatus(int coverStatus);

    /**
     * 纸张状态变化
     *
     * @param paperStatus 纸张状态
     */
    void onPaperStatus(int paperStatus);

    /**
     * RFID读取状态变化
     *
     * @param rfidReadStatus RFID读取状态
     */
    void onRfidReadStatus(int rfidReadStatus);

    /**
     * 打印机空闲
     *
     * @param freeState 0为空闲
     */
    void onPrinterIsFree(int freeState);

    /**
     * 心跳断开
     */
    void onHeartDisConnect();

    /**
     * 固件异常（纠错中心）
     */
    void onFirmErrors();
}
