/*
 * Reacts to a printer error by flagging PrintUtils as abnormal, then branching on status: 2 pauses
 * the job while keeping it alive, and 3 ends it by uploading the record, clearing counters and
 * reporting finish to the listener.
 */
package com.android.jckdcs.util.print

import com.blankj.utilcode.util.LogUtils

/**
 * 处理打印错误/异常
 *
 * @param status 打印状态
 * @param errorCode 错误码
 * @param showMsg 错误提示
 * @param showPauseMsg 暂停提示
 */
internal fun PrintUtils.handlePrintError(
    status: Int,
    errorCode: Int,
    showMsg: String,
    showPauseMsg: String
) {
    isAbnormal = true

    // Any other status leaves only isAbnormal set.
    when (status) {
        2 -> {
            // 进行中的异常，进入暂停处理
            isPausing = true
            LogUtils.e("PrintProxyUtils", "未中断打印流程的打印异常：$errorCode, msg: $showMsg")
            message = showMsg
            processOnPause(true, showMsg, showPauseMsg)
        }
        3 -> {
            // 结束
            LogUtils.e("processOnCancel-->开始响应取消")
            isPausing = false
            message = "打印已停止"

            handleUploadPrintRecord(true, showMsg)
            clearLastCount()
            listener?.onPrintFinish(showMsg)
            printStatus = PrintUtils.PrintStatus.PRINT_FINISH
        }
    }
}
