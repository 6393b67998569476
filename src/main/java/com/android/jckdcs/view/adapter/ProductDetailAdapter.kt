/*
 * Shows product attributes read-only, using BaseMultiItemQuickAdapter with one layout per item
 * type. The init block registers those layouts. The holder checks itemViewType to decide how to
 * bind each ProductEditField.
 */
package com.android.jckdcs.view.adapter

import android.view.View
import com.android.jckdcs.R
import com.android.jckdcs.model.ProductEditField
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_product_edit_field_type_item.view.*
import kotlinx.android.synthetic.main.item_product_edit_field_type_title.view.*

class ProductDetailAdapter(data: ArrayList<ProductEditField> = ArrayList()) :
    BaseMultiItemQuickAdapter<ProductEditField, ProductDetailAdapter.ProductDetailFieldVH>(data) {

    override fun convert(helper: ProductDetailFieldVH, item: ProductEditField) {
        helper.setData(item)
    }

    inner class ProductDetailFieldVH(itemView: View) : BaseViewHolder(itemView) {
        fun setData(item: ProductEditField) {
            // Type 3, the divider, and any other type bind nothing and keep only their layout.
            when (itemViewType) {
                1 -> setDataTitle(item)//标题文本框
                2 -> setDataItem(item)//条目视图
            }
        }

        /**
         * Fills only the title text from attr_name.
         */
        fun setDataTitle(tobaccoEditFieldBean: ProductEditField) {
            itemView.edit_title.text = tobaccoEditFieldBean.attr_name
        }

        fun setDataItem(productEditField: ProductEditField) {
            itemView.etLabel.text = productEditField.attr_name
            // Shows the value in the edit field but disables it and hides the scan icon, so this
            // edit layout is display-only here.
            itemView.etContent.setText(productEditField.attr_value)
            itemView.etContent.isEnabled = false
            itemView.iv_scan.visibility = View.GONE
        }
    }

    // The numbers must match the item types the ProductEditField items report, because they select
    // both the inflated layout and the branch in setData.
    init {
        // 1: title, 2: editable item, 3: divider
        addItemType(1, R.layout.item_product_edit_field_type_title)
        addItemType(2, R.layout.item_product_edit_field_type_item)
        addItemType(3, R.layout.item_product_edit_field_type_divider)
    }
}
