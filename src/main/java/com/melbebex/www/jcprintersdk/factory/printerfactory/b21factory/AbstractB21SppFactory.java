package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;

/**
 * B21 系列蓝牙(SPP)打印机工厂抽象类
 * <p>
 * Base of the B21 family models that are reached over Bluetooth only. JCPrinter's factory switch
 * returns null for these type codes when the connection is Wi-Fi. The protocol field is inherited
 * from AbstractFactory and set by each subclass's constructor.
 */
public abstract class AbstractB21SppFactory extends AbstractFactory {
}
