/*
 * Turns a Boolean printer check into callbacks: on true the template goes to onCanPrint, and onEnd
 * runs afterwards in either case.
 */
package com.android.jckdcs.util.print

import com.android.jckdcs.model.print.TemplateModuleLocal

internal class CanPrintCallback(
    private val onCanPrint: (template: TemplateModuleLocal) -> Unit,
    private val mTemplateModule: TemplateModuleLocal?,
    private val onEnd: (() -> Unit)?
) : (Boolean) -> Unit {
    override fun invoke(canPrint: Boolean) {
        if (canPrint) {
            onCanPrint.invoke(mTemplateModule!!)
        }
        onEnd?.invoke()
    }
}
