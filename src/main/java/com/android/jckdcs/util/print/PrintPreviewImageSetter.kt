/*
 * Passed to the print preview dialog, it sets the rendered preview bitmap on the given ImageView.
 */
package com.android.jckdcs.util.print

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

internal class PrintPreviewImageSetter(val preBitmap: Bitmap?) :
    (ImageView, View) -> Unit {
    override fun invoke(ivImage: ImageView, ivPreviewArea: View) {
        ivImage.setImageBitmap(preBitmap)
    }
}
