/*
 * Binds Product items into list rows, where three adapter flags decide per row whether
 * swipe-to-delete is enabled, whether a checkbox replaces a spacer view, and whether the
 * wait-to-print section is shown. Each bind registers click listeners on the visible child views,
 * so taps on them reach the list library's child-click handling. Checked state lives on each
 * Product, and the check helpers read and write it in place before redrawing. A flag change shows
 * only after rows are bound again, for example through refreshData.
 */
package com.android.jckdcs.view.adapter

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.android.jckdcs.R
import com.android.jckdcs.model.Product
import com.android.jckdcs.view.base.BaseAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class ProductListAdapter(layoutResourceId: Int, data: ArrayList<Product>) :
    BaseAdapter<Product, ProductListAdapter.ProductVH>(layoutResourceId, data) {

    /**
     * Read on every bind; when true the row can swipe to reveal tvDelete, and tvDelete gets a
     * click listener.
     */
    var canDelete: Boolean = false
    /**
     * When true the wait-to-print section and its divider are hidden and cl_stay gets no click
     * listener.
     */
    var isWaitToPrint: Boolean = false
    /**
     * When true each row shows ctv_check, mirroring Product.isChecked, in place of v_holder.
     */
    var isSupportToCheck: Boolean = false

    override fun setDataToView(helper: ProductVH, item: Product) {
        helper.setData(item)
    }

    inner class ProductVH(itemView: View) : BaseViewHolder(itemView) {

        fun setData(product: Product) {
            itemView.findViewById<TextView>(R.id.tvName).text = product.goods_name
            itemView.findViewById<TextView>(R.id.tvPricePacket).text = "￥" + product.shop_price
            itemView.findViewById<TextView>(R.id.tv_munit).text = "/" + product.goods_unit
            itemView.findViewById<TextView>(R.id.tv_code).text = "编码: " + product.goods_code
            itemView.findViewById<TextView>(R.id.tv_bar_code).text = "条码: " + product.goods_bar_code
            // A value of 1 gives the added icon and text in grey; any other value, including 0,
            // gives the orange add prompt.
            if (product.whether_to_print == 1) {
                val drawable = itemView.context.resources.getDrawable(
                    R.mipmap.ic_added_to_wait_print,
                    null
                )
                // The new icon copies the bounds of the start drawable already on tvStay, so it
                // keeps the size set by the layout; this relies on tvStay having a start compound
                // drawable.
                drawable.bounds = itemView.findViewById<TextView>(R.id.tvStay).compoundDrawablesRelative[0].bounds
                itemView.findViewById<TextView>(R.id.tvStay).setCompoundDrawablesRelative(drawable, null, null, null)
                itemView.findViewById<TextView>(R.id.tvStay).text = itemView.context.getText(R.string.added)
                itemView.findViewById<TextView>(R.id.tvStay)
                    .setTextColor(itemView.context.resources.getColor(R.color.font_content_grey_cb))
            } else {
                val drawable =
                    itemView.context.resources.getDrawable(R.mipmap.ic_add_to_wait_print, null)
                drawable.bounds = itemView.findViewById<TextView>(R.id.tvStay).compoundDrawablesRelative[0].bounds
                itemView.findViewById<TextView>(R.id.tvStay).setCompoundDrawablesRelative(drawable, null, null, null)
                itemView.findViewById<TextView>(R.id.tvStay).text = itemView.context.getText(R.string.addToWait)
                itemView.findViewById<TextView>(R.id.tvStay)
                    .setTextColor(itemView.context.resources.getColor(R.color.orange))
            }
            if (canDelete) {
                itemView.findViewById<SwipeMenuLayout>(R.id.menuLayout).setSwipeEnable(true)
                addOnClickListener(R.id.tvDelete)
            } else {
                itemView.findViewById<SwipeMenuLayout>(R.id.menuLayout).setSwipeEnable(false)
            }

            if (isSupportToCheck) {
                itemView.findViewById<View>(R.id.v_holder).visibility = View.GONE
                itemView.findViewById<AppCompatCheckedTextView>(R.id.ctv_check).visibility = View.VISIBLE
                itemView.findViewById<AppCompatCheckedTextView>(R.id.ctv_check).isChecked = product.isChecked
                addOnClickListener(R.id.ctv_check)
            } else {
                itemView.findViewById<View>(R.id.v_holder).visibility = View.VISIBLE
                itemView.findViewById<AppCompatCheckedTextView>(R.id.ctv_check).visibility = View.GONE
            }

            if (isWaitToPrint) {
                itemView.findViewById<ConstraintLayout>(R.id.cl_stay).visibility = View.GONE
                itemView.findViewById<View>(R.id.dividerV).visibility = View.GONE
            }else{
                itemView.findViewById<ConstraintLayout>(R.id.cl_stay).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.dividerV).visibility = View.VISIBLE
                addOnClickListener(R.id.cl_stay)
            }

            // cl_print and the row body get click listeners on every bind, whatever the flags are.
            addOnClickListener(R.id.cl_print)
                .addOnClickListener(R.id.item_content)
        }
    }

    /**
     * Collects checked products in list order; gives an empty list when nothing is checked or data
     * is empty.
     */
    fun getCheckedItemList(): ArrayList<Product> {
        val list = ArrayList<Product>()
        data.forEach {
            if (it.isChecked) {
                list.add(it)
            }
        }
        return list
    }

    /**
     * Returns false at the first unchecked product; an empty list gives true, since no item fails
     * the test.
     */
    fun isAllChecked(): Boolean {
        data.forEach {
            if (!it.isChecked) {
                return false
            }
        }
        return true
    }

    /**
     * Sets every product to the same state, then redraws all rows so the checkboxes match.
     */
    fun checkAll(status: Boolean) {
        data.forEach {
            it.isChecked = status
        }
        refreshData()
    }

    /**
     * Rebinds every row, so flag and isChecked changes become visible.
     */
    fun refreshData() {
        notifyDataSetChanged()
    }
}
