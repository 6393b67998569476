/*
 * Draws each product's print count as a progress bar. All rows share one scale, progressMax, which
 * the host sets through setMax.
 */
package com.android.jckdcs.view.adapter

import android.view.View
import com.android.jckdcs.R
import com.android.jckdcs.model.Product
import com.android.jckdcs.view.base.BaseAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_print_chart.view.*

class PrintNumChartAdapter(data: ArrayList<Product>) :
    BaseAdapter<Product, PrintNumChartAdapter.PrintNumChartVH>(R.layout.item_print_chart, data) {

    // One maximum for all rows. It stays 0 until setMax is called.
    var progressMax = 0

    override fun setDataToView(helper: PrintNumChartVH, item: Product) {
        helper.setData(item)
    }

    inner class PrintNumChartVH(itemView: View) : BaseViewHolder(itemView) {
        fun setData(product: Product) {
            itemView.tv_goods_name.text = product.goods_name
            // The max is applied before the progress. With max 50 and print_num 20 the bar is 40%
            // full. A later setMax only affects rows bound afterwards unless the list is redrawn.
            itemView.pb_print_num.max = progressMax
            itemView.pb_print_num.progress = product.print_num
        }
    }

    fun setMax(max: Int) {
        this.progressMax = max
    }
}
