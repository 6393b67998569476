package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;

/**
 * B21 系列WiFi打印机工厂抽象类
 * <p>
 * Base of the B21 family models that can be reached over Bluetooth or Wi-Fi. Each subclass is
 * built with JCPrinter's connection type (0 Bluetooth, 1 Wi-Fi) and returns the Wi-Fi setter and
 * print task for 1 and the Bluetooth ones otherwise.
 */
public abstract class AbstractB21WiFiFactory extends AbstractFactory {

    /**
     * 连接类型：WiFi
     */
    protected static final int CONNECT_TYPE_WIFI = 1;
}
