/*
 * Called on the main thread by CanPrintTask. A non-empty template fires onStart, then a printer
 * connection check whose result CanPrintCallback handles. An empty template triggers no callbacks
 * at all.
 */
package com.android.jckdcs.util.print

import com.android.jckdcs.model.print.TemplateModuleLocal

internal class CanPrintMainBlock(
    private val utils: PrintUtils,
    private val mTemplateModule: TemplateModuleLocal?,
    private val onStart: (() -> Unit)?,
    private val onCanPrint: (template: TemplateModuleLocal) -> Unit,
    private val onEnd: (() -> Unit)?
) {
    fun run() {
        if (utils.isTemplateNotEmpty(utils.context, mTemplateModule)) {
            onStart?.invoke()
            utils.isPrinterConnected(utils.context, CanPrintCallback(onCanPrint, mTemplateModule, onEnd))
        }
    }
}
