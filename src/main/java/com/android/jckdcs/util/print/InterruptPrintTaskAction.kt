/*
 * Cancels the print job through PrintManager; on an exception it prints the stack trace and
 * returns Unit.
 */
package com.android.jckdcs.util.print

internal class InterruptPrintTaskAction {
    suspend fun run(): Any? {
        return try {
            PrintManager.cancelJob()
        } catch (e: Exception) {
            e.printStackTrace()
            Unit
        }
    }
}
