/*
 * Single-click listener that opens TemplateSelectActivity from the shared PrintUtils context.
 * PrintPreviewCallback attaches it to the print preview dialog.
 */
package com.android.jckdcs.util.print

import android.content.Intent

import com.android.jckdcs.util.callback.OnSingleClickListener
import com.android.jckdcs.view.activity.template.TemplateSelectActivity

class PreviewTemplateSelectClick(private val utils: PrintUtils) :
    OnSingleClickListener {
    override fun onClickSingle() {
        val intent = Intent(
            utils.context,
            TemplateSelectActivity::class.java
        )
        utils.context.startActivity(intent)
    }
}
