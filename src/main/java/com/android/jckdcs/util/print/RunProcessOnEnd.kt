/*
 * Shuts down the SDK job on a background dispatcher, ending it when endJob is true and cancelling
 * it otherwise. It then uploads the record, reports finish and resets counters on the caller's
 * context.
 */
package com.android.jckdcs.util.print

import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 执行结束/取消打印后的处理（协程方式）
 *
 * @param endJob true表示正常结束，false表示取消
 * @param message 结束消息
 */
internal suspend fun PrintUtils.runProcessOnEnd(endJob: Boolean, message: String) {
    LogUtils.e("processOnEnd-->开始响应${if (endJob) "结束" else "取消"}===>$message")
    val startTime = System.currentTimeMillis()

    withContext(Dispatchers.Default) {
        // A failure from endJob or cancelJob is only printed, so the finish handling below still
        // runs.
        try {
            if (endJob) {
                PrintManager.endJob()
            } else {
                PrintManager.cancelJob()
            }
            LogUtils.e("endJob-->打印结束")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    handleUploadPrintRecord(false, "")
    listener?.onPrintFinish("")
    printStatus = PrintUtils.PrintStatus.PRINT_FINISH

    LogUtils.e("onProgress-->响应取消，上传打印记录")

    // 清除最后一次打印标志
    lastSendCount = curPrintIndex
    clearLastCount()

    LogUtils.e("processOnEnd-->${if (!endJob) "取消" else "结束"}完成, 耗时：${System.currentTimeMillis() - startTime}")
}
