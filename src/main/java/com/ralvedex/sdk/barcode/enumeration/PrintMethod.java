package com.ralvedex.sdk.barcode.enumeration;

/**
 * 打印方式，按打印机存储的取值排列：0 热敏，1 热转印
 */
public enum PrintMethod {
    DirectThermal,
    ThermalTransfer
}
