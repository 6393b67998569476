/*
 * Prepares a template for printing, then hands it to CanPrintMainBlock on the main thread. It
 * first seeds the shared display multiple from the template's width and height. It then converts
 * the template to JSON and parses that into a TemplateModuleLocal. Finally it switches to
 * Dispatchers.Main, so the emptiness check, onStart and the printer check all run there.
 */
package com.android.jckdcs.util.print

import com.android.jckdcs.model.Template
import com.android.jckdcs.model.print.TemplateModuleLocal
import com.obvavo.watermelon.util.Log
import com.obvavo.watermelon.util.any2Json

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CanPrintTask(
    private val utils: PrintUtils,
    private val template: Template?,
    private val onStart: (() -> Unit)?,
    private val onCanPrint: (template: TemplateModuleLocal) -> Unit,
    private val onEnd: (() -> Unit)?

) {
    suspend fun run() {
        Log.d(
            utils.TAG,
            "tempDisplayMultiple: ${utils.tempDisplayMultiple}, displayMultiple: ${MultipleTranslateUtils.displayMultiple}"
        )
        // Initialise the display multiple from the template size while it is still 1
        if (utils.tempDisplayMultiple == 1f && template != null) {
            MultipleTranslateUtils.initDisplayMultiple(
                template.width.toFloat(),
                template.height.toFloat()
            )
            // Stored on the shared PrintUtils, so later runs skip this block unless the computed
            // multiple is itself 1.
            utils.tempDisplayMultiple = MultipleTranslateUtils.displayMultiple
            Log.d(
                utils.TAG,
                "tempDisplayMultiple: ${utils.tempDisplayMultiple}, displayMultiple: ${MultipleTranslateUtils.displayMultiple}"
            )
        }
        // No template gives an empty string, which parses to no template.
        val json: String = if (template == null) "" else any2Json(template)
        val mTemplateModule: TemplateModuleLocal? = TemplateModuleLocal.fromJson(json)
        withContext(Dispatchers.Main) {
            CanPrintMainBlock(utils, mTemplateModule, onStart, onCanPrint, onEnd).run()
        }
    }
}
