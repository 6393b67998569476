/*
 * Base for printer factories that hand out a settings object, an information getter and a print
 * task, plus a protocol number read back through getProProtocolVersion.
 */
package com.melbebex.www.jcprintersdk.factory;

import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * 打印工厂抽象类
 *
 */
public abstract class AbstractFactory {

    /**
     * Public and never assigned here, so it holds 0 until a caller or subclass sets it.
     */
    public int protocol;

    public int getProProtocolVersion() {
        return this.protocol;
    }


    /***
     *
     * @return 通用设置类
     */
    public abstract PrinterInfoSetter getPrinterSetter();

    /***
     *
     * @return 通用获取类
     */
    public abstract PrinterInfoGetter getPrinterGetter();

    /***
     *
     * @return 打印任务
     */
    public abstract PrintTask getPrintTask();

}
