package com.android.jckdcs.util.print

import com.android.jckdcs.model.Product
import com.android.jckdcs.model.Template
import com.android.jckdcs.model.print.TemplateModuleLocal
import com.blankj.utilcode.util.LogUtils
import com.obvavo.watermelon.util.any2Json

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PrintPreviewTask(
    private val utils: PrintUtils,
    private val template: Template?,
    private val product: Product
) {
    /**
     * Unlike CanPrintTask, the emptiness check runs before the switch to the main thread, and
     * there are no start or end callbacks.
     */
    suspend fun run() {
        LogUtils.e("tempDisplayMultiple: ${utils.tempDisplayMultiple}, displayMultiple: ${MultipleTranslateUtils.displayMultiple}")
        // Initialise the display multiple from the template size while it is still 1
        if (utils.tempDisplayMultiple == 1f) {
            // Throws if template is null on this first pass.
            MultipleTranslateUtils.initDisplayMultiple(
                template!!.width.toFloat(),
                template.height.toFloat()
            )
            // A computed multiple of exactly 1 makes the next call initialise again.
            utils.tempDisplayMultiple = MultipleTranslateUtils.displayMultiple
            LogUtils.e("tempDisplayMultiple: ${utils.tempDisplayMultiple}, displayMultiple: ${MultipleTranslateUtils.displayMultiple}")
        }
        // A null serialisation falls back to an empty string before parsing.
        val json: String = any2Json(template) ?: ""
        val mTemplateModule: TemplateModuleLocal? = TemplateModuleLocal.fromJson(json)
        if (utils.isTemplateNotEmpty(utils.context, mTemplateModule)) {
            withContext(Dispatchers.Main) {
                PrintPreviewMainBlock(utils, mTemplateModule, product).run()
            }
        }
    }
}
