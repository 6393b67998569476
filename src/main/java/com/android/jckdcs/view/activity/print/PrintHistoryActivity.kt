/*
 * Shows a paged list of previously printed products and lets the user reprint a single row.
 * BaseListActivity drives the list: it takes the adapter from getAdapter and the address from
 * getUrl, and it hands each request to performRequest, which forwards the page or the error to the
 * supplied callback. A tap on a row's print icon goes through PrintUtils, and when the upload
 * finishes the list is reloaded with initList. mAdapter is lateinit, so getAdapter must run before
 * initEvent or setting up the listener throws.
 */
package com.android.jckdcs.view.activity.print

import com.android.jckdcs.R
import com.android.jckdcs.model.BasePageList
import com.android.jckdcs.model.Product
import com.android.jckdcs.model.print.PrintInfoBean
import com.android.jckdcs.net.JCPageListCallBack
import com.android.jckdcs.util.print.PrintUtils
import com.android.jckdcs.view.adapter.HotPrintListAdapter
import com.android.jckdcs.view.base.BaseAdapter
import com.android.jckdcs.view.base.BaseListActivity
import com.obvavo.watermelon.expand.dismissAllowingStateLoss
import com.obvavo.watermelon.request.GetRequest
import kotlinx.android.synthetic.main.activity_print_history.*

class PrintHistoryActivity : BaseListActivity<Product, HotPrintListAdapter.HotPrintVH>() {

    // The same instance is returned to the base list, and the click handler uses its data to look
    // up the tapped row by position.
    lateinit var mAdapter: HotPrintListAdapter

    // Created in init from the activity and used only by the reprint flow.
    lateinit var mPrintUtils: PrintUtils

    override fun init() {
        super.init()
        mPrintUtils = PrintUtils.create(mActivity)
        // Zeroes the start and end padding but keeps the top and bottom padding, so rows span the
        // full width of the list.
        recyclerView.setPaddingRelative(0,
            recyclerView.paddingTop,
            0,
            recyclerView.paddingBottom)
    }

    //控件点击事件
    override fun initEvent() {
        super.initEvent()
        // Child clicks are dispatched by view id, and only the print icon is handled, so taps on
        // other child views do nothing.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when(view.id){
                R.id.iv_print->{
                    // The first two lambdas show and dismiss the loading dialog, and the third
                    // receives a value that becomes the first PrintInfoBean argument.
                    mPrintUtils.isCanPrint(
                        { mLoadDialog.show() },
                        { mLoadDialog.dismissAllowingStateLoss() },
                        {
                            // Wraps only the tapped row, so the job carries exactly one product
                            // and productList.size below is 1.
                            val productList: MutableList<Product> = arrayListOf(mAdapter.data[position])

                            val print = PrintInfoBean(it,
                                productList,
                                1,
                                1,
                                productList.size,
                                0,
                                1,
                                0f,
                                0f)
                            // When the upload completes, the list is requested again through
                            // initList so the screen reflects the new state.
                            mPrintUtils.startUploadPrintHistoryPrint(print) {
                                initList()
                            }
                        })
                }

            }
        }
    }

    override fun getAdapter(): BaseAdapter<Product, HotPrintListAdapter.HotPrintVH> {
        // Starts with an empty list, and the same object is kept in mAdapter for the click
        // handler.
        mAdapter = HotPrintListAdapter(arrayListOf())
        return mAdapter
    }

    override fun performRequest(request: GetRequest,
        callback: GetListCallback<Product>) {
        // Adapts the network callback to the base list's callback: onNext passes the whole
        // BasePageList page on, and onError passes the code and message on unchanged.
        request.request(object : JCPageListCallBack<Product>() {
            override fun onNext(t: BasePageList<Product>) {
                callback.onSuccess(t)
            }

            override fun onError(code: String, msg: String) {
                callback.onError(code, msg)
            }
        })
    }

    override fun getTitleText(): String {
        return getString(R.string.print_history)
    }

    override fun getEmptyViewResourceId(): Int {
        return R.layout.view_empty_history
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_print_history
    }

    override fun getUrl(): String {
        return " http://shop.example:9980/client/statistics/lists"
    }
}
