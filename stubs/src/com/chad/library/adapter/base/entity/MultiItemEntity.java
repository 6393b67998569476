/*
 * Small replacement for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), which
 * is not served: the item of a BaseMultiItemQuickAdapter, which names its own view type.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    /** The view type of this item; BaseMultiItemQuickAdapter picks the row layout by it. */
    int getItemType();
}
