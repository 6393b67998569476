/*
 * Converts bitmaps to JPEG byte streams and Base64 text and back, scales them by a factor, by a
 * target byte size or to exact dimensions, and downloads one from a URL off the main thread. The
 * byte-size scaling repeatedly applies the factor scaling, and the URL loader hands its result to
 * a callback on the Main dispatcher.
 */
package com.obvavo.watermelon.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Base64

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Bitmap转换输出流  **/
fun getOutputStreamByBitmap(bitmap: Bitmap, quality: Int = 100): ByteArrayOutputStream {
    val baos = ByteArrayOutputStream()
    // A compress failure is swallowed, so the caller gets an empty or partial stream instead of an
    // exception.
    try {
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
    } catch (e:Exception){
    }
    return baos
}

/** Bitmap转换输入流  **/
fun getInputStreamByBitmap(bitmap: Bitmap, quality: Int = 100): ByteArrayInputStream {
    val baos = getOutputStreamByBitmap(bitmap, quality)
    return ByteArrayInputStream(baos.toByteArray())
}

/** 获得缩放后的图片  **/
fun getScaleBitmap(bitmap: Bitmap, scale: Float): Bitmap {
    val matrix = Matrix()
    matrix.setScale(scale, scale)
    // The matrix over the full source rectangle yields about width*scale by height*scale with
    // filtering; for example 1000x800 at 0.9 gives 900x720.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * 找寻合适的缩放尺寸  size为预期大小（以b为单位）
 */
fun getScaleBitmap(bitmap: Bitmap, size: Int): Bitmap {
    // byteCount is the in-memory pixel size, not the JPEG size; each step shrinks both sides by
    // 0.9, about 0.81 of the bytes, and recurses until byteCount is at most size. For example
    // 4,000,000 bytes with size 3,000,000 takes two steps: about 3,240,000, then about 2,624,400.
    return if (bitmap.byteCount > size) {
        getScaleBitmap(getScaleBitmap(bitmap, 0.9F), size)
    } else {
        bitmap
    }
}

/** 指定宽、高的缩放 **/
fun getScaleBitmap(bitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap{
    return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
}

/** Bitmap转换Base64字符串 **/
fun bitmap2Base64(bitmap: Bitmap, quality: Int = 100): String {
    val baos = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
    return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
}

/** Base64字符串转换Bitmap **/
fun base642Bitmap(base64: String): Bitmap {
    val array = Base64.decode(base64, Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(array, 0, array.size)
}

/** url转换Bitmap **/
@JvmOverloads
fun writeUrl2Bitmap(path:String, isStart: Boolean = true, listener: ((Bitmap?) -> Unit)): Job {
    // With isStart false the job is created lazily and does nothing until the caller starts or
    // joins it.
    val coroutineStart = if(isStart){ CoroutineStart.DEFAULT }else{ CoroutineStart.LAZY }
    return GlobalScope.launch(context = Dispatchers.Main, start = coroutineStart) {
        // Connecting and decoding run on Dispatchers.Default; any exception, such as a malformed
        // URL or a failed connection, becomes null, which the listener then receives on the Main
        // dispatcher.
        val bitmap = withContext(Dispatchers.Default){
            try {
                // 创建url
                val url = URL(path)
                // 打开连接
                val conn = url.openConnection() as HttpURLConnection
                // 设置允许输入
                conn.doInput = true
                conn.connect()
                try {
                    conn.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    // The connection is disconnected even when decoding throws, after use has
                    // closed the input stream.
                    conn.disconnect()
                }
            } catch(e:Exception){
                null
            }
        }
        listener(bitmap)
    }
}
