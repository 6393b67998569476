/*
 * Paged list screen built on a RecyclerView and a SwipeRefreshLayout. init wires the adapter,
 * layout manager and divider; initData loads page 1; initEvent adds pull-to-refresh, which reloads
 * page 1, and load-more, which fetches the next page. getData builds a GET request with page and
 * limit, and the subclass's performRequest sends it and reports to a GetListCallback. index,
 * mCurrentCounter and mTotalCounter are shared by all three flows and decide when paging stops.
 */
package com.android.jckdcs.view.base

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.jckdcs.R
import com.android.jckdcs.model.BasePageList
import com.android.jckdcs.view.adapter.decoration.CustomDecoration
import com.chad.library.adapter.base.BaseViewHolder
import com.obvavo.watermelon.request.GetRequest
import com.obvavo.watermelon.util.showToast
import com.obvavo.watermelon.view.TitleBar

abstract class BaseListActivity<T, K : BaseViewHolder> : BaseActivity() {

    /**
     * Set in init and used by initList and initEvent, so init must run before either of them.
     */
    private lateinit var mAdapter: BaseAdapter<T, K>
    /**
     * One-based page number, sent as "page".
     */
    var index = 1
    /**
     * Sent as "limit" and also used as the short-page threshold for load-more.
     */
    private var pageSize = 30
    var mCurrentCounter = 0
    var mTotalCounter = 0

    override fun init() {
        super.init()
        // The layout must contain tbTitle, recyclerView and swipeRefreshLayout.
        findViewById<TitleBar>(R.id.tbTitle).setText(getTitleText())
        mAdapter = getAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        val divider = getDividerItemDecoration()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = getLayoutManager()
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(divider)
    }

    override fun initData() {
        initList()
    }

    override fun initEvent() {
        // Turns off load-more while page 1 reloads, so a scroll cannot fetch while index is being
        // reset. Success and error both turn load-more back on and stop the spinner.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            onRefresh()
            mAdapter.setEnableLoadMore(false)
            index = 1
            getData(object : GetListCallback<T> {
                override fun onSuccess(t: BasePageList<T>) {
                    findViewById<RelativeLayout>(R.id.rl_net_error)?.visibility = View.GONE
                    mTotalCounter = t.total
                    mAdapter.setNewData(t.list)
                    mCurrentCounter = mAdapter.data.size
                    mAdapter.setEnableLoadMore(true)
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }

                override fun onError(code: String, msg: String) {
                    doError(code, msg)
                    mAdapter.setEnableLoadMore(true)
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }
            }, true)
        }
        // Turns off pull-to-refresh so the two flows cannot change index at the same time. Every
        // branch turns it back on.
        mAdapter.setOnLoadMoreListener({
            onLoadMore()
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
            // Example: a first page of 12 rows is below 30, so paging ends. With a total of 60, it
            // ends once 60 rows are loaded; with 45 loaded, page 3 is fetched.
            if (mCurrentCounter < pageSize) {
                mAdapter.loadMoreEnd(isLoadMoreEndGone())
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
            } else {
                if (mCurrentCounter >= mTotalCounter) {
                    mAdapter.loadMoreEnd(isLoadMoreEndGone())
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
                } else {
                    index++
                    getData(object : GetListCallback<T> {
                        override fun onSuccess(t: BasePageList<T>) {
                            mAdapter.addData(t.list)
                            mCurrentCounter = mAdapter.data.size
                            mAdapter.loadMoreComplete()
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
                        }

                        override fun onError(code: String, msg: String) {
                            // Steps index back so the next load-more retries the same page.
                            index--
                            mAdapter.loadMoreFail()
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
                            doError(code, msg)
                        }
                    }, false)
                }
            }
        }, findViewById<RecyclerView>(R.id.recyclerView))
    }

    abstract fun getAdapter(): BaseAdapter<T, K>

    protected open fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(mActivity)
    }

    protected open fun getDividerItemDecoration(): RecyclerView.ItemDecoration {
        val decoration = CustomDecoration(mActivity, DividerItemDecoration.VERTICAL)
        decoration.setDrawable(getDecorationDrawable())
        return decoration
    }

    protected open fun getDecorationDrawable(): Drawable {
        // Throws if the drawable resource cannot be loaded.
        return mActivity.getDrawable(R.drawable.shape_item_divider_line_default)!!
    }

    open fun getEmptyViewResourceId(): Int {
        return R.layout.view_empty
    }

    /**
     * First load. Shows the empty view when page 1 has no rows, and sets no refresh or load-more
     * state.
     */
    fun initList() {
        index = 1
        getData(object : GetListCallback<T> {
            override fun onSuccess(t: BasePageList<T>) {
                findViewById<RelativeLayout>(R.id.rl_net_error)?.visibility = View.GONE
                mTotalCounter = t.total
                mAdapter.setNewData(t.list)
                mCurrentCounter = mAdapter.data.size
                if (t.list.isEmpty()) {
                    mAdapter.setEmptyView(getEmptyViewResourceId(), findViewById<RecyclerView>(R.id.recyclerView))
                }
            }

            override fun onError(code: String, msg: String) {
                doError(code, msg)
            }
        }, true)
    }

    open fun onRefresh() {
    }

    open fun onLoadMore() {
    }

    /**
     * Only calls that pass isLoading true show mLoadDialog; initial load and refresh do, load-more
     * does not.
     */
    open fun getData(callback: GetListCallback<T>, isLoading: Boolean) {
        performRequest(
            GetRequest().setUrl(getUrl())
                .addParameter("page", index.toString())
                .addParameter("limit", pageSize.toString())
                .apply {
                    if (isLoading) {
                        setLoading(mLoadDialog)
                    }
                }, callback
        )
    }

    /**
     * Shows rl_net_error only when code is "-4" and hides it otherwise, and only if the layout has
     * that view. It always toasts msg.
     */
    fun doError(code: String, msg: String) {
        findViewById<RelativeLayout>(R.id.rl_net_error)?.let {
            if (code == "-4") {
                findViewById<RelativeLayout>(R.id.rl_net_error).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.rl_net_error).visibility = View.GONE
            }
        }
        showToast(mActivity, msg)
    }

    interface GetListCallback<T> {
        fun onSuccess(t: BasePageList<T>)
        fun onError(code: String, msg: String)
    }

    abstract fun getTitleText(): String
    abstract fun getUrl(): String
    /**
     * Must send the request and call onSuccess or onError on the callback, or the spinner and
     * paging state are never reset.
     */
    abstract fun performRequest(request: GetRequest, callback: GetListCallback<T>)

    /**
     * Passed to loadMoreEnd; default false.
     */
    open fun isLoadMoreEndGone(): Boolean {
        return false
    }
}
