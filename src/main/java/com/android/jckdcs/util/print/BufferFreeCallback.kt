/*
 * Serves as a callback that pushes each non-null payload to PrintManager's buffer, paired with the
 * image-processing JSON held by PrintUtils, and counts the commit on that shared PrintUtils.
 */
package com.android.jckdcs.util.print

import com.blankj.utilcode.util.LogUtils

/**
 * 提交打印数据回调（SDK有可用缓存时调用）
 *
 * @param printUtils PrintUtils 实例
 */
internal class BufferFreeCallback(
    private val printUtils: PrintUtils
) : (String?) -> Unit {

    override fun invoke(data: String?) {
        // A null payload is skipped entirely, so commitDataCount only counts real commits.
        data?.let { content ->
            PrintManager.commitDataToBuffer(
                arrayListOf(content),
                arrayListOf(printUtils.printImageProcessingInfoJson)
            )
            LogUtils.e("发送打印数据-->数据:$content")

            printUtils.commitDataCount++
            LogUtils.e(
                "发送打印数据-->当前发送任务数:${printUtils.commitDataCount}, " +
                        "总任务数：${printUtils.mTotalTaskForSDK}, " +
                        "总份数：${printUtils.printImageProcessingInfo.printerImageProcessingInfo.printQuantity}"
            )
        }
    }
}
