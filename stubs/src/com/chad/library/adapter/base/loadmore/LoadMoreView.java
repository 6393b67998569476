/*
 * Small replacement for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), which
 * is not served: the footer row that a BaseQuickAdapter shows while it pages. A subclass names the
 * footer's layout and the three views in it (loading, load failed, nothing more); this class keeps
 * the paging status and shows the view that fits it.
 */
package com.chad.library.adapter.base.loadmore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {

    /** Nothing asked yet: the next time the footer is shown, more is asked for. */
    public static final int STATUS_DEFAULT = 1;
    /** More has been asked for and not answered yet. */
    public static final int STATUS_LOADING = 2;
    /** The last request failed; a tap on the footer asks again. */
    public static final int STATUS_FAIL = 3;
    /** Everything is loaded. */
    public static final int STATUS_END = 4;

    private int loadMoreStatus = STATUS_DEFAULT;
    private boolean loadMoreEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    /** Whether the footer disappears (true) or shows the end view (false) once all is loaded. */
    public final void setLoadMoreEndGone(boolean loadMoreEndGone) {
        this.loadMoreEndGone = loadMoreEndGone;
    }

    public final boolean isLoadEndGone() {
        return loadMoreEndGone;
    }

    /** Creates the footer's view for the list {@code parent}: by default, getLayoutId() inflated. */
    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    /** Shows the view of the current status in the footer and hides the other two. */
    public void convert(BaseViewHolder holder) {
        int status = loadMoreStatus;
        show(holder, getLoadingViewId(), status == STATUS_DEFAULT || status == STATUS_LOADING);
        show(holder, getLoadFailViewId(), status == STATUS_FAIL);
        show(holder, getLoadEndViewId(), status == STATUS_END && !loadMoreEndGone);
    }

    private static void show(BaseViewHolder holder, int viewId, boolean visible) {
        if (viewId == 0) {
            return;
        }
        View view = holder.itemView.findViewById(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The footer's layout. */
    @LayoutRes
    public abstract int getLayoutId();

    /** The view shown while more is being loaded. */
    @IdRes
    protected abstract int getLoadingViewId();

    /** The view shown when loading more failed. */
    @IdRes
    protected abstract int getLoadFailViewId();

    /** The view shown when everything is loaded (0 if the layout has none). */
    @IdRes
    protected abstract int getLoadEndViewId();
}
