/*
 * Shows a list of products with their print counts, fetched once from a paged statistics endpoint
 * and handed to a PrintNumChartAdapter. init builds the adapter over an empty list and attaches
 * it, a divider decoration and a linear layout manager to the RecyclerView, then calls initChart.
 * The request callback takes the first item's print_num, rounds it up to a scale ceiling and
 * passes that to the adapter with setMax, then swaps in the fetched list. An empty page shows an
 * empty view instead.
 */
package com.android.jckdcs.view.activity

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.jckdcs.R
import com.android.jckdcs.model.BasePageList
import com.android.jckdcs.model.Product
import com.android.jckdcs.net.JCPageListCallBack
import com.android.jckdcs.view.adapter.PrintNumChartAdapter
import com.android.jckdcs.view.adapter.decoration.CustomDecoration
import com.android.jckdcs.view.base.BaseActivity
import com.obvavo.watermelon.request.GetRequest
import com.obvavo.watermelon.util.showToast
import com.obvavo.watermelon.view.TitleBar

/**
 * 当月打印量
 */
class ChartActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_chart

    lateinit var mAdapter: PrintNumChartAdapter

    override fun init() {
        super.init()
        val data: ArrayList<Product> = arrayListOf()
        findViewById<TitleBar>(R.id.tbTitle).setText(getString(R.string.statistics_month))
        mAdapter = PrintNumChartAdapter(data)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // The divider drawable is force-unwrapped, so a null result from getDrawable throws here.
        var mItemDecoration = CustomDecoration(mActivity, DividerItemDecoration.VERTICAL)
        val drawable = getDrawable(R.drawable.shape_item_divider_line)
        mItemDecoration.setDrawable(drawable!!)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(mItemDecoration)
        initChart()
    }

    private fun initChart() {
        // Only the first page of up to 30 rows is requested, and mLoadDialog is passed as its
        // loading dialog.
        GetRequest()
                .setUrl(" http://api.example:9980/client/statistics/lists")
                .addParameter("limit", "30")
                .addParameter("page", "1")
                .setLoading(mLoadDialog)
                .request(object : JCPageListCallBack<Product>() {
                    override fun onNext(t: BasePageList<Product>) {
                        if (t.list.isNotEmpty()) {
                            // Only the first item's print_num sets the scale; later items are not
                            // compared.
                            val maxPrintNum = t.list[0].print_num
                            // Rounds up to the next of 100, 500, 1000, 5000 or 10000. For example,
                            // 730 falls in 500..999 and gives 1000, while 120 gives 500 and a
                            // negative count gives 100.
                            when {
                                maxPrintNum < 100 -> {
                                    mAdapter.setMax(100)
                                }
                                maxPrintNum in 100..499 -> {
                                    mAdapter.setMax(500)
                                }
                                maxPrintNum in 500..999 -> {
                                    mAdapter.setMax(1000)
                                }
                                maxPrintNum in 1000..4999 -> {
                                    mAdapter.setMax(5000)
                                }
                                maxPrintNum in 5000..9999 -> {
                                    mAdapter.setMax(10000)
                                }
                                else -> {
                                    // From 10000 up, the ceiling is the count itself, so 12345
                                    // stays 12345.
                                    mAdapter.setMax(maxPrintNum)
                                }
                            }
                            // setMax runs before setNewData, so the rows are bound with the new
                            // ceiling already in place.
                            mAdapter.setNewData(t.list)
                        } else {
                            // With no data the adapter shows the empty layout in place of rows,
                            // and setMax is not called.
                            mAdapter.setEmptyView(R.layout.view_empty_history, findViewById(R.id.recyclerView))
                        }
                    }

                    // A failed request only toasts the message, and the list stays empty.
                    override fun onError(code: String, msg: String) {
                        showToast(mActivity, msg)
                    }
                })
    }
}
