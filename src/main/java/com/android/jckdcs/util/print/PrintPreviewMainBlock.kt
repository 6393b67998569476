/*
 * Called on the main thread by PrintPreviewTask for a non-empty template. It requests preview JSON
 * for the product and template and delivers the result to PrintPreviewCallback.
 */
package com.android.jckdcs.util.print

import com.android.jckdcs.model.Product
import com.android.jckdcs.model.print.TemplateModuleLocal

internal class PrintPreviewMainBlock(
    private val utils: PrintUtils,
    private val mTemplateModule: TemplateModuleLocal?,
    private val product: Product
) {
    fun run() {
        ImageSdkJsonUtils.getPrintReviewJson(
            utils.context, mTemplateModule!!, product,
            mTemplateModule.priceDisplay, 1, PrintPreviewCallback(utils, mTemplateModule)
        )
    }
}
