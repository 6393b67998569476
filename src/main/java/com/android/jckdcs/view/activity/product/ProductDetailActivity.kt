/*
 * Loads one product's details by an id taken from the intent, fills the detail screen, and offers
 * printing and print preview for that product. initData sends a POST request, and its onNext
 * stores the result in productDetail and renders it with initDetails. Both buttons convert the
 * stored detail into a Product with Product.covertProductDetailToProduct, and both return early
 * until productDetail has been set. The PrintUtils created in init has its dialog closed in
 * onDestroy.
 */
package com.android.jckdcs.view.activity.product

import android.view.View
import com.android.jckdcs.R
import com.android.jckdcs.model.Product
import com.android.jckdcs.model.ProductDetail
import com.android.jckdcs.model.print.PrintInfoBean
import com.android.jckdcs.net.JCCallBack
import com.android.jckdcs.util.print.PrintUtils
import com.android.jckdcs.view.base.BaseActivity
import com.obvavo.watermelon.expand.dismissAllowingStateLoss
import com.obvavo.watermelon.request.PostRequest
import com.obvavo.watermelon.util.showToast
import kotlinx.android.synthetic.main.activity_product_detail.*

class ProductDetailActivity : BaseActivity() {
    lateinit var productDetail: ProductDetail
    // -1 marks a missing extra, and in that case no request is sent, so the screen stays unfilled
    // and both buttons stay inert.
    var id: Int = -1
    lateinit var mPrintUtils: PrintUtils

    override fun init() {
        super.init()
        mPrintUtils = PrintUtils.create(mActivity)
        tbTitle.setText("商品详情")
    }

    override fun initData() {
        id = intent.getIntExtra("id", -1)
        if (id != -1) {
            getProductDetails(id)
        }
    }

    override fun initEvent() {
        // productDetail is set only in onNext, so this handler does nothing until a detail request
        // has succeeded.
        tvPrint.setOnClickListener {
            if (!::productDetail.isInitialized) return@setOnClickListener
            mPrintUtils.isCanPrint(
                { mLoadDialog.show() },
                { mLoadDialog.dismissAllowingStateLoss() },
                {
                    // Builds a one-product list, so both size arguments passed below are 1.
                    val productList: MutableList<Product> = arrayListOf()
                    productList.add(Product.covertProductDetailToProduct(productDetail))
                    val bean = PrintInfoBean(it,
                        productList,
                        1,
                        productList.size,
                        productList.size,
                        0,
                        1,
                        0f,
                        0f)
                    // Unlike the history screen's startUploadPrintHistoryPrint, this print records
                    // no upload and refreshes nothing afterwards.
                    mPrintUtils.startPrint(bean)
                })
        }
        tvPreview.setOnClickListener {
            if (!::productDetail.isInitialized) return@setOnClickListener
            val product = Product.covertProductDetailToProduct(productDetail)
            // Preview skips the isCanPrint check and the loading dialog, and only hands over the
            // converted product.
            mPrintUtils.printPreview(product)
        }
    }

    private fun getProductDetails(id: Int) {
        // The id is sent as the store_goods_id parameter in string form, and mLoadDialog is
        // attached so the request shows loading.
        PostRequest()
            .setUrl(" http://shop.example:9980/client/goods/detail")
            .addParameter("store_goods_id", id.toString())
            .setLoading(mLoadDialog)
            .request(object : JCCallBack<ProductDetail>() {
                override fun onNext(t: ProductDetail) {
                    productDetail = t
                    initDetails(t)
                }

                override fun onError(code: String, msg: String) {
                    // Only shows the message, so productDetail stays uninitialised and both
                    // buttons keep returning early.
                    showToast(mActivity, msg)
                }
            })
    }

    fun initDetails(productDetail: ProductDetail) {
        with(productDetail) {
            tv_goods_name.text = goods_name
            tv_goods_code.text = goods_code
            tv_goods_barcode.text = goods_bar_code
            tv_goods_unit.text = goods_unit
            tv_shop_price.text = shop_price
            tv_member_price.text = member_price
            tv_promote_price.text = promote_price
            tv_sort_name.text = category_name
            tv_brand.text = brand
            tv_level.text = grade
            tv_origin.text = origin
            // Hides the specification block when there are no attributes, so empty labels are not
            // shown.
            if (attr.isEmpty()) {
                cl_standard_info.visibility = View.GONE
            } else {
                cl_standard_info.visibility = View.VISIBLE
            }
            // Each attribute name is compared with three localized strings, and names that match
            // none are ignored. If a name appears twice, the later value overwrites the earlier
            // one, and labels with no matching attribute keep their layout text.
            attr.forEach {
                with(it.attr_name) {
                    when {
                        this == getString(R.string.standard_explain) -> {
                            tv_package_explain_standard.text = it.attr_value
                        }
                        this == getString(R.string.standard_num) -> {
                            tv_standard_num.text = it.attr_value
                        }
                        this == getString(R.string.package_standard) -> {
                            tv_package_standard.text = it.attr_value
                        }
                    }
                }
            }
            // Joins the promotion start and end dates with a separator into a single label.
            tv_prom_time.text = "$promote_start_date 至 $promote_end_date"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_product_detail
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the dialog held by PrintUtils so it does not outlive the activity.
        mPrintUtils.closeDialog()
    }
}
