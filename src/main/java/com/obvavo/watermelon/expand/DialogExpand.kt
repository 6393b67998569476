/*
 * Shows or dismisses a Dialog only when the Activity found behind its context is not destroyed, so
 * calls that arrive after that screen is gone are skipped silently.
 */
package com.obvavo.watermelon.expand

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.Fragment

fun Dialog.showAllowingStateLoss() {
    val context = context.unwrapContext()
    val isDestroyed = ((context as? Activity)?.isDestroyed == true
            || ((context as? Fragment)?.isDetached == true || (context as? Fragment)?.isHidden
            == true))
    if (isDestroyed) return
    return show()
}

fun Dialog.dismissAllowingStateLoss() {
    val context = context.unwrapContext()
    val isDestroyed = ((context as? Activity)?.isDestroyed == true
            || ((context as? Fragment)?.isDetached == true || (context as? Fragment)?.isHidden
            == true))
    if (isDestroyed) return
    return dismiss()
}

/**
 * Peels ContextWrapper layers until an Activity appears, and stops early at a context that is not
 * a wrapper or has a null base, returning the last context reached.
 */
private fun Context.unwrapContext(): Context {
    var current = this
    while (current !is Activity && current is ContextWrapper) {
        current = current.baseContext ?: break
    }
    return current
}
