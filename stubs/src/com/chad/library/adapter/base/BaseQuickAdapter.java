/*
 * Small replacement for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), which
 * is not served: a RecyclerView adapter over a list of items and one row layout, with the members
 * the app calls (data, item and child clicks, paging with a load-more footer, an empty view).
 *
 * Rows: the holder class K is taken from the adapter's generic type (the first BaseViewHolder
 * subclass among the type arguments of its superclasses) and built with its (View) constructor,
 * or (adapter, View) for a Kotlin inner class. The app adds no headers, so data positions and
 * adapter positions are the same.
 *
 * Paging: after setOnLoadMoreListener, a footer row follows the data while load more is enabled
 * and the data is not empty. When that footer is shown and nothing is pending, the listener is
 * asked for more (posted, outside the layout pass); loadMoreComplete / loadMoreFail / loadMoreEnd
 * answer it. A tap on the footer after a failure asks again.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** View types of the two rows that are no data; data rows use 0 or their MultiItemEntity type. */
    private static final int TYPE_EMPTY = -1001;
    private static final int TYPE_LOAD_MORE = -1002;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private final int layoutResId;
    private List<T> data;

    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView loadMoreRecyclerView;
    private boolean loadMoreEnable;
    /** True from asking the listener until it answers. */
    private boolean loadMoreRequested;
    /** Changes whenever the data is replaced, so that a pending ask for an older list is dropped. */
    private int loadMoreGeneration;
    private LoadMoreView loadMoreView = new PlainLoadMoreView();

    /** Layout of the empty view, 0 when none was set. */
    private int emptyLayoutResId;

    private Class<?> holderClass;
    private Handler mainHandler;

    public BaseQuickAdapter(@LayoutRes int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data != null ? data : new ArrayList<T>();
    }

    /** Binds one data row. */
    protected abstract void convert(K helper, T item);

    // ---- data ----

    /** The adapter's list itself (not a copy). */
    public List<T> getData() {
        return data;
    }

    /** The item at this data position, or null outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /** Replaces the list (null means empty) and starts paging again. */
    public void setNewData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        loadMoreGeneration++;
        loadMoreRequested = false;
        loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyDataSetChanged();
    }

    public void addData(T item) {
        boolean wasEmpty = data.isEmpty();
        data.add(item);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(getHeaderLayoutCount() + data.size() - 1);
        }
    }

    public void addData(Collection<? extends T> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }
        boolean wasEmpty = data.isEmpty();
        int start = data.size();
        data.addAll(newData);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(getHeaderLayoutCount() + start, newData.size());
        }
    }

    /** Removes the item at this data position. */
    public void remove(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.remove(position);
        if (data.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(getHeaderLayoutCount() + position);
        }
    }

    /** Rows before the data; this adapter has none. */
    public int getHeaderLayoutCount() {
        return 0;
    }

    // ---- clicks ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    /** Called by BaseViewHolder for the views registered with addOnClickListener. */
    void dispatchChildClick(BaseViewHolder holder, View view) {
        int position = dataPositionOf(holder);
        if (onItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    private void dispatchItemClick(BaseViewHolder holder, View view) {
        int position = dataPositionOf(holder);
        if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemClickListener.onItemClick(this, view, position);
        }
    }

    private int dataPositionOf(BaseViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = holder.getLayoutPosition();
        }
        position -= getHeaderLayoutCount();
        return position >= 0 && position < data.size() ? position : RecyclerView.NO_POSITION;
    }

    // ---- paging ----

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        boolean before = isFooterShown();
        int footer = footerPosition();
        this.loadMoreListener = listener;
        this.loadMoreRecyclerView = recyclerView;
        this.loadMoreEnable = true;
        footerChanged(before, footer);
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    public void setEnableLoadMore(boolean enable) {
        boolean before = isFooterShown();
        int footer = footerPosition();
        loadMoreEnable = enable;
        if (!enable) {
            loadMoreGeneration++;
            loadMoreRequested = false;
            if (loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_LOADING) {
                loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
            }
        }
        footerChanged(before, footer);
    }

    /** This page has arrived; more is asked for when the footer shows again. */
    public void loadMoreComplete() {
        setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
    }

    /** This page failed; the footer shows the failure and a tap on it asks again. */
    public void loadMoreFail() {
        setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
    }

    /** Everything is loaded: the footer shows the end view, or goes away when {@code gone}. */
    public void loadMoreEnd(boolean gone) {
        boolean before = isFooterShown();
        int footer = footerPosition();
        loadMoreRequested = false;
        loadMoreView.setLoadMoreEndGone(gone);
        loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
        footerChanged(before, footer);
    }

    private void setLoadMoreStatus(int status) {
        boolean before = isFooterShown();
        int footer = footerPosition();
        loadMoreRequested = false;
        loadMoreView.setLoadMoreStatus(status);
        footerChanged(before, footer);
    }

    private boolean isFooterShown() {
        return loadMoreListener != null && loadMoreEnable && !data.isEmpty()
                && !(loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_END && loadMoreView.isLoadEndGone());
    }

    private int footerPosition() {
        return getHeaderLayoutCount() + data.size();
    }

    private void footerChanged(boolean before, int oldPosition) {
        boolean after = isFooterShown();
        if (before && after) {
            notifyItemChanged(oldPosition);
        } else if (before) {
            notifyItemRemoved(oldPosition);
        } else if (after) {
            notifyItemInserted(footerPosition());
        }
    }

    private void bindLoadMore(K holder) {
        if (loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_DEFAULT
                && loadMoreListener != null && !loadMoreRequested) {
            loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
            loadMoreRequested = true;
            final int generation = loadMoreGeneration;
            Runnable ask = () -> {
                if (generation == loadMoreGeneration && loadMoreRequested && loadMoreEnable
                        && loadMoreListener != null) {
                    loadMoreListener.onLoadMoreRequested();
                }
            };
            if (loadMoreRecyclerView != null) {
                loadMoreRecyclerView.post(ask);
            } else {
                mainHandler().post(ask);
            }
        }
        loadMoreView.convert(holder);
    }

    private void retryLoadMore() {
        if (loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
            setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        }
    }

    private Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    // ---- empty view ----

    /** Shows this layout (inflated for {@code viewGroup}, the list) in place of rows while the data is empty. */
    public void setEmptyView(@LayoutRes int layoutResId, ViewGroup viewGroup) {
        this.emptyLayoutResId = layoutResId;
        notifyDataSetChanged();
    }

    private boolean isEmptyShown() {
        return emptyLayoutResId != 0 && data.isEmpty();
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            return 1;
        }
        return getHeaderLayoutCount() + data.size() + (isFooterShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            return TYPE_EMPTY;
        }
        int dataPosition = position - getHeaderLayoutCount();
        if (dataPosition >= data.size()) {
            return TYPE_LOAD_MORE;
        }
        return getDefItemViewType(dataPosition);
    }

    /** View type of the data row at this data position. */
    int getDefItemViewType(int dataPosition) {
        return 0;
    }

    /** Row layout of this data view type. */
    int getItemLayoutId(int viewType) {
        return layoutResId;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        K holder;
        if (viewType == TYPE_EMPTY) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder = createHolder(container);
        } else if (viewType == TYPE_LOAD_MORE) {
            View footer = loadMoreView.createView(parent);
            footer.setOnClickListener(v -> retryLoadMore());
            holder = createHolder(footer);
        } else {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(getItemLayoutId(viewType), parent, false);
            holder = createHolder(row);
        }
        holder.adapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_EMPTY:
                bindEmpty((FrameLayout) holder.itemView);
                break;
            case TYPE_LOAD_MORE:
                bindLoadMore(holder);
                break;
            default:
                if (onItemClickListener != null) {
                    holder.itemView.setOnClickListener(v -> dispatchItemClick(holder, v));
                }
                convert(holder, data.get(position - getHeaderLayoutCount()));
                break;
        }
    }

    private void bindEmpty(FrameLayout container) {
        Object shown = container.getTag();
        if (shown instanceof Integer && (Integer) shown == emptyLayoutResId) {
            return;
        }
        container.removeAllViews();
        LayoutInflater.from(container.getContext()).inflate(emptyLayoutResId, container, true);
        container.setTag(emptyLayoutResId);
    }

    // ---- holder creation ----

    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        Class<?> type = holderClass();
        if (type == BaseViewHolder.class) {
            return (K) new BaseViewHolder(view);
        }
        try {
            if (type.isMemberClass() && !Modifier.isStatic(type.getModifiers())) {
                Class<?> outer = type.getDeclaringClass();
                if (!outer.isInstance(this)) {
                    throw new IllegalStateException(type.getName() + " is an inner class of "
                            + outer.getName() + ", not of " + getClass().getName());
                }
                Constructor<?> constructor = type.getDeclaredConstructor(outer, View.class);
                constructor.setAccessible(true);
                return (K) constructor.newInstance(this, view);
            }
            Constructor<?> constructor = type.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return (K) constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the row holder " + type.getName(), e);
        }
    }

    /** The holder class named by the adapter's generic type, BaseViewHolder if none is named. */
    private Class<?> holderClass() {
        if (holderClass != null) {
            return holderClass;
        }
        Class<?> found = BaseViewHolder.class;
        search:
        for (Class<?> c = getClass(); c != null && c != BaseQuickAdapter.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (!(superType instanceof ParameterizedType)) {
                continue;
            }
            for (Type argument : ((ParameterizedType) superType).getActualTypeArguments()) {
                Type raw = argument instanceof ParameterizedType
                        ? ((ParameterizedType) argument).getRawType() : argument;
                if (raw instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) raw)) {
                    found = (Class<?>) raw;
                    break search;
                }
            }
        }
        holderClass = found;
        return found;
    }

    /** The footer used until setLoadMoreView is called: three lines of text built in code. */
    private static final class PlainLoadMoreView extends LoadMoreView {
        private static final int LOADING_ID = View.generateViewId();
        private static final int FAIL_ID = View.generateViewId();
        private static final int END_ID = View.generateViewId();

        @Override
        public View createView(ViewGroup parent) {
            Context context = parent.getContext();
            FrameLayout footer = new FrameLayout(context);
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                    context.getResources().getDisplayMetrics());
            footer.addView(line(context, LOADING_ID, "加载中…", padding));
            footer.addView(line(context, FAIL_ID, "加载失败，点击重试", padding));
            footer.addView(line(context, END_ID, "没有更多了", padding));
            return footer;
        }

        private static TextView line(Context context, int id, String text, int padding) {
            TextView view = new TextView(context);
            view.setId(id);
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setPadding(padding, padding, padding, padding);
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        @Override
        public int getLayoutId() {
            return 0;
        }

        @Override
        protected int getLoadingViewId() {
            return LOADING_ID;
        }

        @Override
        protected int getLoadFailViewId() {
            return FAIL_ID;
        }

        @Override
        protected int getLoadEndViewId() {
            return END_ID;
        }
    }
}
