package com.melbebex.www.jcprintersdk.callback;

import java.util.HashMap;

/**
 * 打印过程回调
 */
public interface PrintCallback {

    /**
     * 打印进度
     *
     * @param progress 已打印份数
     */
    void onPrintProgress(int progress);

    /**
     * 打印进度（附带数据）
     */
    void onPrintProgress(int index, HashMap<String, Object> hashMap);

    /**
     * 页打印完成
     *
     * @param index 页码
     */
    void onPrintPageCompleted(int index);

    /**
     * 碳带使用长度
     */
    void onRibbonUsed(double ribbonUse);

    /**
     * 页码接收超时
     */
    void onPageNumberReceivingTimeout();

    /**
     * 打印错误
     *
     * @param errorCode 错误码
     */
    void onError(int errorCode);

    /**
     * 打印错误
     *
     * @param errCode 错误码
     * @param type    打印状态 2:暂停 3:结束
     */
    void onError(int errCode, int type);

    /**
     * 缓冲区可以接收新数据
     *
     * @param index  下一页序号
     * @param length 可接收的页数
     */
    void onBufferFree(int index, int length);

    /**
     * 打印进度
     *
     * @param index    页序号
     * @param progress 本页已打印份数
     */
    void onProgress(int index, int progress, HashMap<String, Object> hashmap);

    /**
     * 暂停结果
     */
    void onPause(boolean isSuccess);

    /**
     * 恢复结果
     */
    void onResume(boolean isSuccess);

    /**
     * 取消结果
     */
    void onConcelJob(boolean isSuccess);
}
