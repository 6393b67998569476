/*
 * Pushes curPrintIndex to the dialog against the productList size, shows the printing state unless
 * paused, and calls processOnEnd once curPrintIndex reaches mTotalPrintCount.
 */
package com.android.jckdcs.util.print

import com.android.jckdcs.util.DialogUtils

/**
 * 进度更新
 */
internal fun PrintUtils.onProgressUpdate() {
    val realCount = productList.size

    // 更新打印进度
    DialogUtils.updatePrintInfo(curPrintIndex, realCount)

    if (curPrintIndex < mTotalPrintCount && !isPausing) {
        DialogUtils.updatePrinterState(DialogUtils.printStatePrinting)
    }

    if (curPrintIndex >= mTotalPrintCount) {
        // 打印结束
        DialogUtils.updatePrinterState(DialogUtils.printStateEnd)
        processOnEnd()
    }
}
