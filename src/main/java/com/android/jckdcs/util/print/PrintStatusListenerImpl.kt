/*
 * Mirrors each print lifecycle event onto the shared PrintUtils: it sets printStatus, passes that
 * status's ordinal to the optional callback, and updates taskStatus. Pause and finish also forward
 * their message to finishListener.
 */
package com.android.jckdcs.util.print

/**
 * 打印状态监听器实现
 *
 * @param printUtils PrintUtils 实例
 */
internal class PrintStatusListenerImpl(
    private val printUtils: PrintUtils
) : PrintUtils.PrintStatusListener {

    override fun onPrintStart() {
        printUtils.printStatus = PrintUtils.PrintStatus.PRINT_START
        printUtils.callback?.invoke(PrintUtils.PrintStatus.PRINT_START.ordinal)
        printUtils.taskStatus = PrintUtils.TaskStatus.TASK_STARTED
    }

    override fun onPrintPause(msg: String) {
        printUtils.printStatus = PrintUtils.PrintStatus.PRINT_PAUSE
        printUtils.callback?.invoke(PrintUtils.PrintStatus.PRINT_PAUSE.ordinal)
        // A pause still counts as a started task, so taskStatus stays TASK_STARTED rather than
        // moving to finish.
        printUtils.taskStatus = PrintUtils.TaskStatus.TASK_STARTED
        printUtils.finishListener?.onFinish(msg)
    }

    override fun onPrintCanceling() {
        printUtils.printStatus = PrintUtils.PrintStatus.PRINT_CANCELING
        printUtils.callback?.invoke(PrintUtils.PrintStatus.PRINT_CANCELING.ordinal)
        // Canceling already marks the task finished even though printStatus is only
        // PRINT_CANCELING.
        printUtils.taskStatus = PrintUtils.TaskStatus.TASK_FINISH
    }

    override fun onPrintFinish(msg: String) {
        printUtils.printStatus = PrintUtils.PrintStatus.PRINT_FINISH
        printUtils.callback?.invoke(PrintUtils.PrintStatus.PRINT_FINISH.ordinal)
        printUtils.taskStatus = PrintUtils.TaskStatus.TASK_FINISH
        printUtils.finishListener?.onFinish(msg)
    }
}
