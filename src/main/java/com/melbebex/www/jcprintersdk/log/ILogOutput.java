package com.melbebex.www.jcprintersdk.log;

/**
 * 日志接口。
 *
 * 保存业务日志时，会调用该接口，日志框架中现有通过Logcat与保存日志文件方式。
 *
 */
public interface ILogOutput {

    /**
     * 输出日志
     *
     * @param level 级别 DEBUG、INFO、ERROR
     * @param content 日志内容
     */
    public void print(String level, String content) throws IllegalArgumentException;
}
