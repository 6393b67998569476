/*
 * Runs a keyword product search on a paged list, lets the user check results and print them, and
 * sends single products to a server wait list. No search runs until the keyboard search action
 * stores the keyword in code and calls doSearchAction. doSearchAction sets isReady and calls
 * initList, and the base class then passes its GetRequest and callback to performRequest.
 * performRequest adds the keyword, clears checks and disables tvPrint on every loaded page, then
 * hands the page to that callback. The checkbox and select-all handlers turn tvPrint back on when
 * items are checked.
 */
package com.android.jckdcs.view.activity.product

import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.jckdcs.R
import com.android.jckdcs.model.BasePageList
import com.android.jckdcs.model.Product
import com.android.jckdcs.model.print.PrintInfoBean
import com.android.jckdcs.net.JCNoTCallBack
import com.android.jckdcs.net.JCPageListCallBack
import com.android.jckdcs.util.print.PrintUtils
import com.android.jckdcs.view.adapter.ProductListAdapter
import com.android.jckdcs.view.base.BaseAdapter
import com.android.jckdcs.view.base.BaseListActivity
import com.android.jckdcs.view.views.CustomLoadMoreView
import com.jakewharton.rxbinding3.widget.textChanges
import com.obvavo.watermelon.expand.dismissAllowingStateLoss
import com.obvavo.watermelon.request.GetRequest
import com.obvavo.watermelon.request.PostRequest
import com.obvavo.watermelon.util.showToast

import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.activity_product_search_list.*

class ProductSearchActivity : BaseListActivity<Product, ProductListAdapter.ProductVH>() {

    // Assigned in getAdapter. init and initEvent read it, so getAdapter must have run before them
    // or the lateinit access throws.
    lateinit var mAdapter: ProductListAdapter

    // The latest request and callback given to performRequest, replaced on every call.
    lateinit var request: GetRequest
    lateinit var callback: GetListCallback<Product>
    // Keyword from the last accepted search action, sent as the "keywords" parameter. It stays
    // empty until the first search.
    var code = ""
    // Stays false until the first search, so any earlier performRequest call sends nothing and
    // never calls its callback.
    var isReady = false

    // Created in init from mActivity. The preview and print handlers use it.
    lateinit var mPrintUtils: PrintUtils

    // These views are looked up in initEvent, and the later !! accesses need that lookup to have
    // happened first.
    var llBottomOptions: LinearLayout? = null
    var tvPreview: TextView? = null
    var tvPrint: TextView? = null

    // Products the server accepted into the wait list, appended in addToWaitList on success.
    var waitList = arrayListOf<Product>()

    override fun init() {
        super.init()
        // Turns on the row checkboxes that ctv_check, select-all and print rely on.
        mAdapter.isSupportToCheck = true
        mPrintUtils = PrintUtils.create(mActivity)
    }

    override fun initEvent() {
        super.initEvent()
        llBottomOptions = findViewById(R.id.ll_bottom_options)
        tvPrint = findViewById(R.id.tvPrint)
        tvPreview = findViewById(R.id.tvPreview)
        // The bottom bar stays hidden until a search returns a non-empty page.
        llBottomOptions!!.visibility = View.GONE
        // Search key on the keyboard starts a search with the entered keyword
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the search action. Blank input only shows a toast and
                // leaves code and the list unchanged.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(etSearch.text.toString())) {
                        showToast(mActivity, getString(R.string.please_input_search_keyword))
                    } else {
                        code = etSearch.text.toString()
                        doSearchAction()
                    }
                    return true;
                }
                return false;
            }
        })

        // Each text change is mapped to whether the field is non-empty, so the clear icon shows
        // only while there is text to clear.
        etSearch
            .textChanges()
            .map {
                if (it.isNotEmpty()) {
                    return@map true
                }
                return@map false
            }
            .subscribe {
                if (it) {
                    ivClear.visibility = View.VISIBLE
                } else {
                    ivClear.visibility = View.GONE
                }
            }
            .addTo(compositeDisposable)

        ivClear.setOnClickListener { etSearch.text.clear() }
        // Works as a toggle: if every row is checked, all are unchecked and print is disabled,
        // otherwise all are checked and print is enabled.
        ctv_allcheck.setOnClickListener {
            if (mAdapter.isAllChecked()) {
                mAdapter.checkAll(false)
                ctv_allcheck.isChecked = false
                tvPrint!!.setTextColor(ContextCompat.getColor(mActivity, R.color.font_content_grey_cb))
                tvPrint!!.isEnabled = false
            } else {
                mAdapter.checkAll(true)
                ctv_allcheck.isChecked = true
                tvPrint!!.setTextColor(ContextCompat.getColor(mActivity, R.color.font_content_b))
                tvPrint!!.isEnabled = true
            }
        }

        tvPreview!!.setOnClickListener {
            // Previews the first checked product, or the first row when none is checked. For
            // example, with rows 3 and 5 checked it previews row 3. An empty list does nothing.
            if (mAdapter.data.isNotEmpty()) {
                val checkedItemList = mAdapter.getCheckedItemList()
                val product = if (checkedItemList.isNotEmpty()) {
                    checkedItemList[0]
                } else {
                    mAdapter.data[0]
                }
                mPrintUtils.printPreview(product)
            }
        }

        tvPrint!!.setOnClickListener {
            // isCanPrint takes three lambdas, which here show the loading dialog, dismiss it, and
            // build the print job from the value it supplies. All checked products go into one
            // job, with list.size passed twice, so three checked items give 3 and 3.
            mPrintUtils.isCanPrint(
                {
                    mLoadDialog.show()
                },
                {
                    mLoadDialog.dismissAllowingStateLoss()
                },
                {
                    val list = mAdapter.getCheckedItemList()
                    val printInfoBean = PrintInfoBean(
                        it,
                        list,
                        1,
                        list.size,
                        list.size,
                        0,
                        1,
                        0f,
                        0f
                    )
                    mPrintUtils.startPrint(printInfoBean)
                }
            )
        }


        mAdapter.setOnItemChildClickListener { _, v, position ->
            when (v.id) {
                R.id.item_content -> {
                    startActivity(
                        Intent(
                            mActivity,
                            ProductDetailActivity::class.java
                        ).apply {
                            putExtra(
                                "id",
                                mAdapter.data[position].store_goods_id
                            )
                        })
                }

                R.id.ctv_check -> {
                    // Flips this row's check, redraws, and syncs select-all. Print is then enabled
                    // only while at least one row is checked.
                    mAdapter.getItem(position)!!.isChecked = !mAdapter.getItem(position)!!.isChecked
                    mAdapter.refreshData()
                    ctv_allcheck.isChecked = mAdapter.isAllChecked()
                    if (mAdapter.getCheckedItemList().isNotEmpty()) {
                        tvPrint!!.setTextColor(ContextCompat.getColor(mActivity, R.color.font_content_b))
                        tvPrint!!.isEnabled = true
                    } else {
                        tvPrint!!.setTextColor(ContextCompat.getColor(mActivity, R.color.font_content_grey_cb))
                        tvPrint!!.isEnabled = false
                    }
                }

                R.id.cl_stay -> {

                    // Only rows with whether_to_print equal to 2 are sent. On success the row is
                    // set to 1 and redrawn, so a second tap sends nothing. On failure the row
                    // keeps 2.
                    if (mAdapter.data[position].whether_to_print == 2) {
                        addToWaitList(mAdapter.data[position]) {
                            mAdapter.data[position].whether_to_print = 1
                            mAdapter.notifyItemChanged(position)
                        }
                    }
                }

                R.id.cl_print -> {
                    mPrintUtils.isCanPrint(
                        {
                            mLoadDialog.show()
                        },
                        {
                            mLoadDialog.dismissAllowingStateLoss()
                        },
                        {
                            // Prints only this row, whatever the checkboxes hold, using the same
                            // three-step isCanPrint flow as the print button.
                            val list = arrayListOf(mAdapter.data[position])
                            val printInfoBean = PrintInfoBean(
                                it,
                                list,
                                1,
                                list.size,
                                list.size,
                                0,
                                1,
                                0f,
                                0f
                            )
                            mPrintUtils.startPrint(printInfoBean)
                        }
                    )
                }

                else -> {

                }
            }
        }
    }

    // Opens the gate for performRequest and asks the base class to load the list again with the
    // new keyword.
    internal fun doSearchAction() {
        isReady = true
        initList()
    }

    private fun addToWaitList(product: Product, onAddToWaitSuccess: () -> Unit) {
        // Posts store_goods_id with the loading dialog attached. Only a successful reply adds the
        // product to waitList and runs the caller's update; an error shows the server message.
        PostRequest().setUrl(" http://server.example:9980/client/waitprint/add")
            .addParameter(
                "store_goods_id",
                product.store_goods_id.toString()
            )
            .setLoading(mLoadDialog)
            .request(object : JCNoTCallBack() {
                override fun onNext(msg: String) {
                    waitList.add(product)
                    onAddToWaitSuccess()
                }

                override fun onError(code: String, msg: String) {
                    showToast(mActivity, msg)
                }
            })
    }

    override fun getAdapter(): BaseAdapter<Product, ProductListAdapter.ProductVH> {
        // Starts with an empty list, and search results arrive through the base callback. The
        // custom load-more view is attached before the adapter is returned.
        mAdapter = ProductListAdapter(R.layout.item_product_batch, arrayListOf())
        mAdapter.setLoadMoreView(CustomLoadMoreView())
        return mAdapter
    }

    override fun getUrl(): String {
        return " http://server.example:9980/client/goods/lists"
    }

    override fun getDecorationDrawable(): Drawable {
        return mActivity.getDrawable(R.drawable.shape_item_divider_transparent)!!
    }

    override fun getEmptyViewResourceId(): Int {
        return R.layout.view_empty_search
    }

    override fun getTitleText(): String {
        // The search screen shows no title text.
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_product_search_list
    }

    override fun performRequest(request: GetRequest, callback: GetListCallback<Product>) {
        this.request = request
        this.callback = callback
        // Before the first search the call returns without requesting, and the callback is never
        // notified.
        if (isReady) {
            request.addParameter("keywords", code)
                .request(object : JCPageListCallBack<Product>() {
                    override fun onNext(t: BasePageList<Product>) {
                        // A non-empty page unchecks every row, including rows from earlier pages,
                        // and shows select-all and the bottom bar. An empty page hides them only
                        // when index is 1, so otherwise they stay as they were.
                        if (t.list?.isNotEmpty() == true) {
                            ctv_allcheck.isChecked = false
                            mAdapter.checkAll(false)
                            ctv_allcheck.visibility = View.VISIBLE
                            llBottomOptions!!.visibility = View.VISIBLE
                        } else {
                            if (index == 1) {
                                ctv_allcheck.visibility = View.GONE
                                llBottomOptions!!.visibility = View.GONE
                            }
                        }
                        // Print is disabled after every page, which matches the checks just
                        // cleared, until the user checks something again.
                        tvPrint!!.setTextColor(ContextCompat.getColor(mActivity, R.color.font_content_grey_cb))
                        tvPrint!!.isEnabled = false
                        callback.let {
                            it.onSuccess(t)
                        }
                    }

                    // Errors go straight to the base callback without changing the select-all or
                    // bottom bar state.
                    override fun onError(code: String, msg: String) {
                        callback.let {
                            it.onError(code, msg)
                        }
                    }
                })
        }
    }
}
