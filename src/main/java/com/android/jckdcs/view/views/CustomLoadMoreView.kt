package com.android.jckdcs.view.views

import com.android.jckdcs.R
import com.chad.library.adapter.base.loadmore.LoadMoreView

/**
 * The footer of the paged lists: loading, load failed (tap to retry) and no more data.
 */
class CustomLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int {
        return R.layout.view_load_more
    }

    override fun getLoadingViewId(): Int {
        return R.id.load_more_loading_view
    }

    override fun getLoadFailViewId(): Int {
        return R.id.load_more_load_fail_view
    }

    override fun getLoadEndViewId(): Int {
        return R.id.load_more_load_end_view
    }
}
