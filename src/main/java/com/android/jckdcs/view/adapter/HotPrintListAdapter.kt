/*
 * Lists products with their name and print count. BaseAdapter passes each item to setDataToView,
 * and the holder registers the print icon as a child click so the host can react to print taps.
 */
package com.android.jckdcs.view.adapter

import android.view.View
import com.android.jckdcs.R
import com.android.jckdcs.model.Product
import com.android.jckdcs.view.base.BaseAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_hot_print.view.*

class HotPrintListAdapter(mData: ArrayList<Product>) :
    BaseAdapter<Product, HotPrintListAdapter.HotPrintVH>(R.layout.item_hot_print, mData) {
    override fun setDataToView(helper: HotPrintVH, product: Product) {
        helper.setData(product)
    }

    inner class HotPrintVH(itemView: View) : BaseViewHolder(itemView) {
        fun setData(product: Product) {
            itemView.tv_name.text = product.goods_name
            // Appends a unit character to the count, so print_num 12 shows as "12张".
            itemView.tv_count.text = "${product.print_num}张"
            addOnClickListener(R.id.iv_print)
        }
    }
}
