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
     * Like CanPrintTask, the emptiness check and its dialog run on the main thread; there are no
     * start or end callbacks.
     */
    suspend fun run() {
        LogUtils.e("tempDisplayMultiple: ${utils.tempDisplayMultiple}, displayMultiple: ${MultipleTranslateUtils.displayMultiple}")
        // Initialise the display multiple from the template size while it is still 1
        if (utils.tempDisplayMultiple == 1f && template != null) {
            MultipleTranslateUtils.initDisplayMultiple(
                template.width.toFloat(),
                template.height.toFloat()
            )
            // A computed multiple of exactly 1 makes the next call initialise again.
            utils.tempDisplayMultiple = MultipleTranslateUtils.displayMultiple
            LogUtils.e("tempDisplayMultiple: ${utils.tempDisplayMultiple}, displayMultiple: ${MultipleTranslateUtils.displayMultiple}")
        }
        // No template gives an empty string, which parses to no template.
        val json: String = if (template == null) "" else any2Json(template)
        val mTemplateModule: TemplateModuleLocal? = TemplateModuleLocal.fromJson(json)
        withContext(Dispatchers.Main) {
            if (utils.isTemplateNotEmpty(utils.context, mTemplateModule)) {
                PrintPreviewMainBlock(utils, mTemplateModule, product).run()
            }
        }
    }
}
