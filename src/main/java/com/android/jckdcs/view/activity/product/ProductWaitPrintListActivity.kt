/*
 * Shows a paged list of products waiting to be printed. The user can check items, preview one,
 * print the checked ones or a single row, delete entries and open a product's details.
 * BaseListActivity loads pages through getUrl, getAdapter and performRequest. Each page result
 * checks every item and syncs the all-check box with the Print and Preview buttons. Printing goes
 * through PrintUtils.isCanPrint, then builds a PrintInfoBean, uploads the print history and
 * reloads the list with initList; a deletion also reloads the list on success.
 */
package com.android.jckdcs.view.activity.product

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CheckedTextView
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
import com.android.jckdcs.view.adapter.ProductListAdapter.ProductVH
import com.android.jckdcs.view.base.BaseAdapter
import com.android.jckdcs.view.base.BaseListActivity
import com.android.jckdcs.view.views.CustomLoadMoreView
import com.obvavo.watermelon.expand.dismissAllowingStateLoss
import com.obvavo.watermelon.request.GetRequest
import com.obvavo.watermelon.request.PostRequest
import com.obvavo.watermelon.util.showToast

class ProductWaitPrintListActivity : BaseListActivity<Product, ProductVH>() {

    /**
     * Assigned only in getAdapter; init reads it right after super.init(), so it relies on the
     * adapter having been created by then.
     */
    lateinit var mAdapter: ProductListAdapter
    /**
     * Bound in initEvent; the later non-null assertions on this and tvPreview assume initEvent ran
     * before any click or list result arrives.
     */
    var tvPrint: TextView? = null
    var tvPreview: TextView? = null
    lateinit var mPrintUtils: PrintUtils
    override fun init() {
        super.init()
        mAdapter.isSupportToCheck = true
        mAdapter.isWaitToPrint = true
        mAdapter.canDelete = true
        mPrintUtils = PrintUtils.create(mActivity)
        // Set up front, and no other setResult call appears here, so a caller started for result
        // gets RESULT_OK however this screen is closed.
        setResult(Activity.RESULT_OK)
    }

    override fun initEvent() {
        super.initEvent()

        tvPrint = findViewById(R.id.tvPrint)
        tvPreview = findViewById(R.id.tvPreview)
        // Acts as a toggle: only a fully checked list gets cleared. A partial selection, such as 2
        // of 5 checked, checks all 5 and enables both buttons.
        findViewById<CheckedTextView>(R.id.ctv_allcheck).setOnClickListener {
            if (mAdapter.isAllChecked()) {
                mAdapter.checkAll(false)
                findViewById<CheckedTextView>(R.id.ctv_allcheck).setChecked(false)
                tvPrint!!.setEnabled(false)
                tvPreview!!.setEnabled(false)
                tvPrint!!.setTextColor(ContextCompat.getColor(mActivity, R.color.font_content_grey_cb))
                tvPreview!!.setTextColor(ContextCompat.getColor(mActivity, R.color.font_content_grey_cb))

            } else {
                mAdapter.checkAll(true)
                findViewById<CheckedTextView>(R.id.ctv_allcheck).setChecked(true)
                tvPrint!!.setEnabled(true)
                tvPreview!!.setEnabled(true)
                tvPrint!!.setTextColor(ContextCompat.getColor(mActivity, R.color.font_content_b))
                tvPreview!!.setTextColor(ContextCompat.getColor(mActivity, R.color.font_content_b))

            }
        }
        tvPreview!!.setOnClickListener {
            // Without this guard, an empty list would make getData()[0] throw below.
            if (!mAdapter.getData().isEmpty()) {
                val checkeds = mAdapter.getCheckedItemList()

                // Preview the first checked item, or the first item when nothing is checked
                val previewPrint = if (checkeds.isNotEmpty()) {
                    checkeds[0]
                } else {
                    mAdapter.getData()[0]
                }
                mPrintUtils.printPreview(previewPrint)
            }
        }

        tvPrint!!.setOnClickListener {

            // The first two lambdas show and dismiss the loading dialog around the check; the
            // third runs only with the value t the check supplies.
            mPrintUtils.isCanPrint({
                mLoadDialog.show()
            }, {
                mLoadDialog.dismissAllowingStateLoss()
            }, { t ->
                val toPrintData = mAdapter.getCheckedItemList()
                // Carries the checked items and passes their count twice; with 3 checked items
                // both count arguments are 3.
                val purchase = PrintInfoBean(
                    t,
                    toPrintData,
                    1,
                    toPrintData.size,
                    toPrintData.size,
                    0,
                    1,
                    0f,
                    0f
                )
                // Reloading after the upload refreshes the list.
                mPrintUtils.startUploadPrintHistoryPrint(purchase) {
                    initList()
                }
            })
        }


        // The position indexes the adapter's current data, which each branch reads directly.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {

                R.id.ctv_check -> {
                    mAdapter.getItem(position)!!.let {
                        // After flipping one item, the all-check box and both buttons are
                        // recomputed from the whole checked list. Unchecking the only checked item
                        // leaves the list empty, so both buttons are disabled and turn grey.
                        it.isChecked = !it.isChecked
                        mAdapter.refreshData()
                        findViewById<CheckedTextView>(R.id.ctv_allcheck).setChecked(mAdapter.isAllChecked())
                        tvPreview!!.setEnabled(!mAdapter.getCheckedItemList().isEmpty())
                        tvPrint!!.setEnabled(!mAdapter.getCheckedItemList().isEmpty())
                        val color = ContextCompat.getColor(mActivity, if (mAdapter.getCheckedItemList().isEmpty()) R.color.font_content_grey_cb else R.color.font_content_b)
                        tvPreview!!.setTextColor(color)
                        tvPrint!!.setTextColor(color)

                    }
                }

                R.id.tvDelete -> {
                    // The entry is removed on the server by its cart_id, and the list is reloaded
                    // only after a successful response.
                    removeWaitPrintItem(mAdapter.getData()[position].cart_id) {
                        showToast(mActivity, getString(R.string.remove_success))
                        initList()
                    }
                }

                R.id.cl_print -> {
                    mPrintUtils.isCanPrint({
                        mLoadDialog.show()
                    }, {
                        this.mLoadDialog.dismissAllowingStateLoss()
                    }, { t ->
                        val toPrintData = arrayListOf(mAdapter.getData()[position])
                        val purchase = PrintInfoBean(
                            t,
                            toPrintData,
                            1,
                            1,
                            1,
                            0,
                            1,
                            0f,
                            0f
                        )
                        mPrintUtils.startUploadPrintHistoryPrint(purchase) {
                            initList()
                        }
                    })
                }

                R.id.item_content -> {
                    val intent = Intent(mActivity, ProductDetailActivity::class.java)
                    // The detail screen receives the store_goods_id under the "id" extra.
                    intent.putExtra("id", mAdapter.getData()[position].store_goods_id)
                    startActivity(intent)
                }
                else -> {

                }
            }
        }
    }

    /**
     * Posts the cart_id to the delete endpoint with the loading dialog shown. The callback runs
     * only on success; on error the server message is shown as a toast and the list is left as it
     * was.
     */
    private fun removeWaitPrintItem(cartId: Int, onDeleteSuccess: () -> Unit) {
        PostRequest().setUrl(" http://api.example:9980/client/waitprint/del")
            .addParameter("cart_id", cartId.toString())
            .setLoading(mLoadDialog)
            .request(object : JCNoTCallBack() {
                override fun onNext(msg: String) {


                    onDeleteSuccess.invoke()
                }

                override fun onError(code: String, msg: String) {


                    showToast(mActivity, msg)
                }
            })
    }


    override fun getTitleText(): String {
        return getString(R.string.product_wait_to_print_list)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_product_wait_to_print_list
    }

    /**
     * The base list loading sends its paged GET requests to this address.
     */
    override fun getUrl(): String {
        return " http://api.example:9980/client/waitprint/lists"
    }

    override fun getAdapter(): BaseAdapter<Product, ProductVH> {
        mAdapter = ProductListAdapter(R.layout.item_product_batch, arrayListOf())
        // Gives the list its own footer view for paged loading.
        mAdapter.setLoadMoreView(CustomLoadMoreView())

        return mAdapter
    }

    /**
     * Hands every page result to the base callback first, then applies this screen's selection
     * rules to it.
     */
    override fun performRequest(request: GetRequest, callback: BaseListActivity.GetListCallback<Product>) {
        request.request(object : JCPageListCallBack<Product>() {
            override fun onNext(t: BasePageList<Product>) {
                callback.onSuccess(t)
                // Every non-empty page result checks all items again, so earlier manual unchecks
                // are lost on each load. An empty result hides the all-check box instead.
                if (!t.list.isNullOrEmpty()) {
                    findViewById<CheckedTextView>(R.id.ctv_allcheck).setVisibility(View.VISIBLE)
                    findViewById<CheckedTextView>(R.id.ctv_allcheck).setChecked(true)
                    mAdapter.checkAll(true)
                } else {
                    findViewById<CheckedTextView>(R.id.ctv_allcheck).setChecked(false)
                    findViewById<CheckedTextView>(R.id.ctv_allcheck).setVisibility(View.GONE)
                }

                // Button state comes from the checked list after checkAll, so it always agrees
                // with what was just selected.
                if (!mAdapter.getCheckedItemList().isEmpty()) {
                    tvPrint!!.setTextColor(
                        ContextCompat.getColor(
                            mActivity,
                            R.color.font_content_b
                        )
                    )
                    tvPreview!!.setTextColor(
                        ContextCompat.getColor(
                            mActivity,
                            R.color.font_content_b
                        )
                    )
                    tvPrint!!.setEnabled(true)
                    tvPreview!!.setEnabled(true)
                } else {
                    tvPrint!!.setTextColor(
                        ContextCompat.getColor(
                            mActivity,
                            R.color.font_content_grey_cb
                        )
                    )
                    tvPreview!!.setTextColor(
                        ContextCompat.getColor(
                            mActivity,
                            R.color.font_content_grey_cb
                        )
                    )
                    tvPrint!!.setEnabled(false)
                    tvPreview!!.setEnabled(false)

                }

            }

            override fun onError(code: String, msg: String) {
                // Errors go straight to the base list handling, with no selection or button
                // changes.
                callback.onError(code, msg)
            }

        })
    }

    override fun getDecorationDrawable(): Drawable {
        // The divider drawable is assumed to exist; a null would throw here.
        return mActivity.getDrawable(R.drawable.shape_item_divider_transparent)!!
    }
}
