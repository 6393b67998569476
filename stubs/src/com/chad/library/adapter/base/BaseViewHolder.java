/*
 * Small replacement for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), which
 * is not served: the row holder of a BaseQuickAdapter. Only addOnClickListener is offered, the one
 * member the app's holders call.
 */
package com.chad.library.adapter.base;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    /** The adapter that created this holder; set by BaseQuickAdapter.onCreateViewHolder. */
    BaseQuickAdapter<?, ?> adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    /**
     * Makes each child view with one of these ids report its clicks to the adapter's
     * OnItemChildClickListener as (adapter, clicked view, position of this row in the data).
     * Ids missing from the row are skipped. Returns this holder, so calls can be chained.
     */
    public BaseViewHolder addOnClickListener(@IdRes int... viewIds) {
        for (int id : viewIds) {
            View child = itemView.findViewById(id);
            if (child == null) {
                continue;
            }
            if (!child.isClickable()) {
                child.setClickable(true);
            }
            child.setOnClickListener(v -> {
                if (adapter != null) {
                    adapter.dispatchChildClick(this, v);
                }
            });
        }
        return this;
    }
}
