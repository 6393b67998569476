/*
 * View helpers that add a throttled click listener and a findViewById that remembers its results
 * for each view.
 */
package com.obvavo.watermelon.expand

import android.util.SparseArray
import android.view.View
import com.project.watermelon.kotlin.R
import com.obvavo.watermelon.listener.OnNoDoubleClickListener

fun View.setOnNotDoubleClickListener(outTime: Int = 300, onNoDoubleClickListener: (View) -> Unit) {
    this.setOnClickListener(object : OnNoDoubleClickListener(outTime) {
        override fun onNoDoubleClick(v: View) {
            onNoDoubleClickListener(v)
        }
    })
}

/**
 * The cache lives in the view's R.id.view_id tag, and an id that finds no view stores null, so it
 * is searched again on the next call.
 */
fun <T : View> View.findView(id: Int): T {
    var views: SparseArray<View?>? = this.getTag(R.id.view_id) as SparseArray<View?>?
    if (views == null) views = SparseArray()
    this.setTag(R.id.view_id, views)
    var view: View? = views[id]
    if (view == null) {
        view = findViewById(id)
        views.put(id, view)
    }
    return view as T
}
