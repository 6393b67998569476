/*
 * Callback that receives the position of an item to delete.
 */
package com.android.jcycgj.util.callback

interface OnDeleteItemListener {
    fun onDelete(position: Int)
}
