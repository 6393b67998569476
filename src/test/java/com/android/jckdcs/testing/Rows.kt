package com.android.jckdcs.testing

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The row the list shows at [position], scrolled into view as the user would. */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    waitUntil { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}
