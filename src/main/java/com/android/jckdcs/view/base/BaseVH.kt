/*
 * RecyclerView holder with no-op setData hooks; only the one-argument overload is open.
 */
package com.android.jckdcs.view.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseVH<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open fun setData(t: T) {

    }

    fun setData(t: T, isShow: Boolean) {

    }
}
