package com.android.jckdcs.view.adapter.decoration

import android.content.Context
import android.widget.LinearLayout

/**
 * The space between the product cards of a product list: a CustomDecoration, whose drawable is
 * usually a transparent gap.
 */
class ProductListDecoration(context: Context, orientation: Int) : CustomDecoration(context, orientation) {

    companion object {
        const val VERTICAL = LinearLayout.VERTICAL
    }
}
