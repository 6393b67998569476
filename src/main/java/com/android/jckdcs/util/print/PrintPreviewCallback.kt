/*
 * Receives the preview JSON from ImageSdkJsonUtils and renders it with the image SDK into RGBA
 * data. It converts that data to a Bitmap and shows it in a print preview dialog. The render uses
 * the shared display multiple and the template's paccuracy.
 */
package com.android.jckdcs.util.print

import android.graphics.Bitmap

import com.android.jckdcs.model.print.TemplateModuleLocal
import com.android.jckdcs.util.DialogUtils
import com.android.jckdcs.util.ImageSdkUtils
import com.jingchen.jcimagesdk.ImageParam
import com.jingchen.jcimagesdk.JcImageSdkApi

internal class PrintPreviewCallback(
    private val utils: PrintUtils,
    private val mTemplateModule: TemplateModuleLocal
) : (String) -> Unit {
    override fun invoke(json: String) {
        val param: ImageParam = JcImageSdkApi.generatePrintPreviewImage(
            json, utils.tempDisplayMultiple, mTemplateModule.paccuracy, 0
        )
        val preBitmap: Bitmap? = ImageSdkUtils.getImageObjectFromRGBA(param)
        // A failed conversion shows no dialog.
        if (preBitmap == null) {
            return
        }
        DialogUtils.createPrintPreviewDialog(
            utils.context,
            PrintPreviewImageSetter(preBitmap),
            PreviewTemplateSelectClick(utils)
        )
    }
}
