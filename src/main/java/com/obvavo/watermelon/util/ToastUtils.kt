/*
 * Shows a toast for literal text or a string resource id; the default duration 0 is
 * Toast.LENGTH_SHORT.
 */
package com.obvavo.watermelon.util

import android.content.Context
import android.widget.Toast

@JvmOverloads
fun showToast(context: Context, msg: String, duration: Int = 0) {
    Toast.makeText(context, "", duration).apply {
        setText(msg)
    }.show()
}


@JvmOverloads
fun showToast(context: Context, msg: Int, duration: Int = 0) {
    Toast.makeText(context, "", duration).apply {
        // An unknown resource id makes getString throw Resources.NotFoundException.
        setText(context.getString(msg))
    }.show()
}
