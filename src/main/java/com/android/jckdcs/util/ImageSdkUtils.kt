/*
 * Turns an ImageParam's raw pixel data into a Bitmap, and returns null when the param or its data
 * is null.
 */
package com.android.jckdcs.util

import android.graphics.Bitmap
import com.jingchen.jcimagesdk.ImageParam

object ImageSdkUtils {

    fun getImageObjectFromRGBA(param: ImageParam?): Bitmap? {
        if (param == null) return null
        if (param.data == null) return null
        return BitmapUtils.bitmapFromRgba(
            param.width, param.height, param.data, param.channels
        )
    }

}
