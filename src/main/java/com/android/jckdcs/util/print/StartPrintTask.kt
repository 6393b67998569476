package com.android.jckdcs.util.print

import com.android.jckdcs.model.print.TemplateModuleLocal

/**
 * 开始打印任务
 *
 * @param printTemplate 打印模板
 */
internal fun PrintUtils.startPrintTask(printTemplate: TemplateModuleLocal) {
    // isCanceling is true only when the current status is PRINT_CANCELING.
    print(
        printTemplate = printTemplate,
        mPrintParam = mPrintParam,
        isCanceling = printStatus == PrintUtils.PrintStatus.PRINT_CANCELING,
        listener = printStatusListener
    )
}
