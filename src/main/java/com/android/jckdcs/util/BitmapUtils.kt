/*
 * Converts between bitmaps and other forms: a PNG-encoded Base64 string, and a packed array of 3
 * or 4 bytes per pixel turned into an ARGB_8888 bitmap.
 */
package com.android.jckdcs.util

import android.graphics.Bitmap
import android.util.Base64

import java.io.ByteArrayOutputStream

import kotlin.jvm.JvmStatic

object BitmapUtils {
    /**
     * Bitmap转String
     */
    @JvmStatic
    @JvmOverloads
    fun bitmap2Base64(bitmap: Bitmap, quality: Int = 100) : String{
        val baos = ByteArrayOutputStream()

        /**
         * 压缩只对保存有效果bitmap还是原来的大小
         */
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos)

        // 转换为字节数组
        val byteArray = baos.toByteArray()
        // 转换为字符串
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }

    fun bitmapFromRgba(width: Int, height: Int, bytes: ByteArray, channelSize: Int): Bitmap? {
        if (channelSize == 3 || channelSize == 4) {
            // One pixel per channelSize bytes, and leftover bytes are ignored; setPixels needs at
            // least width*height pixels here.
            val pixels = IntArray(bytes.size / channelSize)
            if (channelSize == 4) {
                var j = 0

                for (i in pixels.indices) {
                    // Byte 0 goes to bits 0-7, byte 1 to bits 8-15, byte 2 to bits 16-23 and byte
                    // 3 to the top 8 bits.
                    pixels[i] =
                        bytes[j++].toInt() and 255 or (bytes[j++].toInt() and 255 shl 8) or ((bytes[j++]
                            .toInt() and 255 shl 16) or ((bytes[j++].toInt() and 255 shl 24)))
                }
            } else {
                var j = 0

                for (i in pixels.indices) {
                    // The top byte is forced to 0xFF; for example, bytes 10, 20, 30 give
                    // 0xFF1E140A.
                    pixels[i] = -0x1000000 or (bytes[j++].toInt() and 255) or ((bytes[j++].toInt() and 255 shl 8)) or ((bytes[j++].toInt() and 255 shl 16))
                }
            }

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        }
        // Any other channel count returns null.
        return null
    }
}
