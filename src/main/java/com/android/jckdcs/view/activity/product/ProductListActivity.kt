/*
 * Shows a paged product list from the server and lets the user print one item, add an item to the
 * wait-to-print list, open its details, scan, or search. The base list activity drives loading
 * through getUrl, getAdapter and performRequest. waitCount is shared by two paths: each page
 * response overwrites it with the server's count, and each successful add increments it locally.
 * mAdapter is assigned only inside getAdapter, so getAdapter must run before the item listener in
 * initEvent is set up.
 */
package com.android.jckdcs.view.activity.product

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.jckdcs.R
import com.android.jckdcs.model.BasePageList
import com.android.jckdcs.model.Product
import com.android.jckdcs.model.print.PrintInfoBean
import com.android.jckdcs.net.JCNoTCallBack
import com.android.jckdcs.net.JCPageListCallBack
import com.android.jckdcs.util.print.PrintUtils
import com.android.jckdcs.view.activity.ScanActivity
import com.android.jckdcs.view.adapter.ProductListAdapter
import com.android.jckdcs.view.adapter.decoration.ProductListDecoration
import com.android.jckdcs.view.base.BaseAdapter
import com.android.jckdcs.view.base.BaseListActivity
import com.android.jckdcs.view.views.CustomLoadMoreView
import com.jakewharton.rxbinding3.view.clicks
import com.obvavo.watermelon.expand.dismissAllowingStateLoss
import com.obvavo.watermelon.request.GetRequest
import com.obvavo.watermelon.request.PostRequest
import com.obvavo.watermelon.rx.RequestUtils
import com.obvavo.watermelon.util.showToast
import com.obvavo.watermelon.view.TitleBar

import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_product_list.*

class ProductListActivity : BaseListActivity<Product, ProductListAdapter.ProductVH>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_product_list
    }

    // Number shown on the wait-to-print label. Each page response replaces it, and addToWaitList
    // adds one after a successful request.
    var waitCount = 0
    override fun getTitleText(): String {
        return getString(R.string.product_list)
    }

    override fun getUrl(): String {
        return " http://api.example:9980/client/goods/lists"
    }

    override fun init() {
        super<BaseListActivity>.init()
        tbTitle.setRightIcon(R.mipmap.ic_search)
        // The print branch of the item click listener reads mPrintUtils, so it has to be created
        // here before any item can be tapped.
        mPrintUtils = PrintUtils.create(mActivity)
    }

    override fun initEvent() {
        super<BaseListActivity>.initEvent()
        // throttleFirst passes only the first click in each one-second window, so a double tap
        // opens the scanner once.
        tv_scan.clicks().throttleFirst(1, TimeUnit.SECONDS).subscribe {
            RequestUtils.create(mActivity)
                    .setClass(ScanActivity::class.java)
                    .putExtra("title", "扫一扫")
                    .putExtra("isFinishedAfterScan", false)
                    .putExtra("isAddToWaitList", true)
                    .startForResult { resultCode, _ ->
                        if (resultCode == Activity.RESULT_OK) {
                            // On RESULT_OK this calls initList, and the reload sets waitCount
                            // again from the response in performRequest.
                            initList()
                        }
                    }
        }.addTo(compositeDisposable)
        tbTitle.setRightClickListener {
            openActivity(ProductSearchActivity::class.java)
        }
        tv_wait_to_print_list.clicks().throttleFirst(1, TimeUnit.SECONDS).subscribe {
            RequestUtils.create(mActivity)
                    .setClass(ProductWaitPrintListActivity::class.java)
                    .startForResult { resultCode, _ ->
                        if (resultCode == Activity.RESULT_OK) {
                            initList()
                        }
                    }
        }.addTo(compositeDisposable)
        // The position given by the adapter indexes mAdapter.data directly, so the three branches
        // below act on the item that was tapped.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.cl_print -> {
                    // isCanPrint takes three lambdas. The first shows the loading dialog, the
                    // second dismisses it, and the third receives a template code and starts the
                    // print.
                    mPrintUtils.isCanPrint({
                        mLoadDialog.show()
                    }, {
                        mLoadDialog.dismissAllowingStateLoss()
                    }, { templateCode ->
                        //打印
                        val goods = arrayListOf(mAdapter.data[position])
                        // goods always holds exactly one product, so every argument built from
                        // goods.size is 1 here.
                        val printInfoBean = PrintInfoBean(templateCode, goods, 1, goods.size, goods.size, 0, 1, 0f, 0f)
                        mPrintUtils.startPrint(printInfoBean)
                    })
                }
                R.id.cl_stay -> {
                    // A request is sent only when whether_to_print is 2. On success the flag
                    // becomes 1, so tapping the same row again sends nothing.
                    if (mAdapter.data[position].whether_to_print == 2) {
                        addToWaitList(mAdapter.data[position]) {
                            mAdapter.data[position].whether_to_print = 1
                            mAdapter.notifyItemChanged(position)
                        }
                    }
                }
                R.id.item_content -> {
                    startActivity(Intent(mActivity, ProductDetailActivity::class.java)
                            .apply {
                                putExtra("id", mAdapter.data[position].store_goods_id)
                            })
                }
            }
        }
    }

    lateinit var mPrintUtils: PrintUtils

    // Posts the item's store_goods_id. On success it increments waitCount, runs the caller's
    // callback, and rewrites the label. On error it only shows the server's message, leaving the
    // count and the item unchanged.
    private fun addToWaitList(data: Product, onAddToWaitSuccess: () -> Unit) {
        PostRequest().setUrl(" http://api.example:9980/client/waitprint/add")
                .run {
                    addParameter("store_goods_id", data.store_goods_id.toString())
                    setLoading(mLoadDialog)
                    request(object : JCNoTCallBack() {
                        override fun onNext(t: String) {
                            waitCount++
                            onAddToWaitSuccess()
                            // With waitCount at 3, the label reads the wait_to_print_list string
                            // followed by "(3条)".
                            findViewById<TextView>(R.id.tv_wait_to_print_list).text = "${getString(R.string.wait_to_print_list)}(${waitCount}条)"
                        }

                        override fun onError(code: String, msg: String) {
                            showToast(mActivity, msg)
                        }


                    })
                }
    }

    lateinit var mAdapter: ProductListAdapter
    // Each call builds a fresh adapter and stores it in mAdapter, replacing any earlier one.
    override fun getAdapter(): BaseAdapter<Product, ProductListAdapter.ProductVH> {
        return ProductListAdapter(R.layout.item_product, arrayListOf()).apply {
            setLoadMoreView(CustomLoadMoreView())
        }.also {
            mAdapter = it
        }
    }

    // Wraps the base callback so the page response also updates waitCount and the label before the
    // page is handed on. Errors are forwarded unchanged.
    override fun performRequest(request: GetRequest, callback: GetListCallback<Product>) {
        request.request(object : JCPageListCallBack<Product>() {
            override fun onNext(t: BasePageList<Product>) {
                waitCount = t.waitPrintCount
                // The count is shown only when it is positive. A count of 0 leaves the plain label
                // with no parentheses.
                if (waitCount > 0) {
                    findViewById<TextView>(R.id.tv_wait_to_print_list).text = "${getString(R.string.wait_to_print_list)}(${waitCount}条)"
                } else {
                    findViewById<TextView>(R.id.tv_wait_to_print_list).text = "${getString(R.string.wait_to_print_list)}"
                }
                callback.onSuccess(t)
            }

            override fun onError(code: String, msg: String) {
                callback.onError(code, msg)
            }


        })
    }

    override fun getDividerItemDecoration(): RecyclerView.ItemDecoration {
        return ProductListDecoration(mActivity, ProductListDecoration.VERTICAL).apply {
            setDrawable(getDecorationDrawable())
        }
    }

    override fun getDecorationDrawable(): Drawable {
        // The !! throws if getDrawable returns null for this resource.
        return mActivity.getDrawable(R.drawable.shape_item_divider_transparent)!!
    }

}
