/*
 * Shows or hides the soft keyboard for a view through the InputMethodManager taken from the view's
 * context; a null view or a missing manager makes either call return without doing anything.
 */
package com.obvavo.watermelon.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun openKeyboard(view: View?) {
    val manager: InputMethodManager = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
    manager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
    manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
}

fun closeKeyboard(view: View?) {
    val manager: InputMethodManager = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
    manager.hideSoftInputFromWindow(view?.windowToken, 0)
}
