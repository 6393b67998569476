/*
 * Receives true when a network becomes available and false when one is lost.
 */
package com.obvavo.watermelon.util

interface OnNetChangeListener {
    fun onNetChange(isNet: Boolean)
}
