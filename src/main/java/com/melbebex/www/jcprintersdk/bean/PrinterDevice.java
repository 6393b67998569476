package com.melbebex.www.jcprintersdk.bean;

/**
 * 局域网内搜索到的打印机设备实体类
 * <p>
 * Filled by SendUdpRunnable from each printer's answer to the LAN search: the name the printer
 * reports and the address the answer came from, which openPrinterByAddress takes.
 */
public class PrinterDevice {

    /**
     * 设备名称(蓝牙名称)
     */
    private String deviceName = "";

    /**
     * 设备IP地址
     */
    private String deviceAddress = "";

    public PrinterDevice() {
    }

    public PrinterDevice(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    @Override
    public String toString() {
        return "PrinterDevice{" +
                "deviceName='" + deviceName + '\'' +
                ", deviceAddress='" + deviceAddress + '\'' +
                '}';
    }
}
