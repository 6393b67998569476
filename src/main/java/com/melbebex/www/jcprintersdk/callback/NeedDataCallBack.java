package com.melbebex.www.jcprintersdk.callback;

import com.melbebex.www.jcprintersdk.printer.PagePrintTask;

import java.util.ArrayList;

/**
 * 拉取模式（V3协议）下，打印任务向打印队列请求数据的回调
 */
public interface NeedDataCallBack {

    /**
     * 打印任务可以接收下一页数据
     */
    void need();

    /**
     * 页面发送失败，交回打印队列重新排队
     *
     * @param pages 发送失败的页面
     */
    void onError(ArrayList<PagePrintTask> pages);
}
