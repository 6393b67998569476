package com.android.jckdcs.util.print

import com.android.jckdcs.model.print.TemplateModuleLocal

/**
 * 开始打印任务
 *
 * @param printTemplate 打印模板
 */
private fun PrintUtils.startPrintTask(printTemplate: TemplateModuleLocal) {
    // isOne is true only when the current status is PRINT_CANCELING.
    print(
        printTemplate = printTemplate,
        printParam = mPrintParam,
        isOne = printStatus == PrintUtils.PrintStatus.PRINT_CANCELING,
        printStatusListener = printStatusListener
    )
}
