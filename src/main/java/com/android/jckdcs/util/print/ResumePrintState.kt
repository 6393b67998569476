package com.android.jckdcs.util.print

import com.android.jckdcs.util.DialogUtils

/**
 * 恢复打印状态
 *
 * @param isPause 为 true 时更新为打印中状态
 */
internal fun resumePrintState(isPause: Boolean) {
    // When false, the dialog keeps its current state.
    if (isPause) {
        DialogUtils.updatePrinterState(DialogUtils.printStatePrinting)
    }
}
