/*
 * Shows Template items as a checkable name with a preview image, where isDefault == 1 marks a
 * template as the default. Each bind loads the preview with Glide into a target kept on the
 * holder, clearing the previous load first so a recycled row does not keep an earlier image.
 * Tapping the name of a non-default template hands it to the listener with a callback; only when
 * that callback runs does the default mark move from the current default to this template, and
 * both rows are redrawn.
 */
package com.android.jckdcs.view.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View

import com.android.jckdcs.R
import com.android.jckdcs.model.Template
import com.android.jckdcs.view.base.BaseAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseViewHolder
import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.item_template.view.*

import java.util.concurrent.TimeUnit

class TemplateSelectAdapter(data: ArrayList<Template>) :
    BaseAdapter<Template, TemplateSelectAdapter.TemplateSelectVH>(R.layout.item_template, data) {

    /**
     * Told when a non-default template's name is tapped; with no listener set, a tap changes
     * nothing.
     */
    var itemCheckeStatusListener: ItemCheckChangedListener? = null

    override fun setDataToView(helper: TemplateSelectVH, item: Template) {
        helper.setData(item)
    }

    inner class TemplateSelectVH(itemView: View) : BaseViewHolder(itemView) {

        private var imageTarget: CustomTarget<Bitmap>? = null

        fun setData(template: Template) {
            itemView.ctv_template_name.text = template.template_name
            itemView.ctv_template_name.isChecked = template.isDefault == 1

            imageTarget?.let { Glide.with(itemView).clear(it) }
            imageTarget = Glide.with(itemView).asBitmap().load(template.template_img)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                        itemView.iv_template.setImageDrawable(placeholder)
                    }

                    override fun onResourceReady(
                        bitmap: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        itemView.iv_template.setImageBitmap(bitmap)
                    }
                })

            // throttleFirst lets one tap through and drops further taps for the next second.
            itemView.ctv_template_name.clicks().throttleFirst(1, TimeUnit.SECONDS).subscribe {
                if (template.isDefault != 1) {
                    itemCheckeStatusListener?.onCheckStatusChanged(template) {
                        // Clear the previous default, then mark this template as default
                        for (i in data.indices) {
                            if (data[i].isDefault == 1) {
                                // Only the first template found with isDefault == 1 is reset, to
                                // 2, and the search stops there.
                                data[i].isDefault = 2
                                notifyItemChanged(i)
                                break
                            }
                        }
                        template.isDefault = 1
                        // Uses the holder's position at tap time minus headers, so the row redrawn
                        // is the one currently showing this template.
                        notifyItemChanged(getClickPosition())
                    }
                }
            }.addTo(CompositeDisposable())
        }

        // Adapter position of this item, excluding header views
        internal fun getClickPosition(): Int {
            // Positions within the header range fall back to 0; with two headers, layoutPosition 5
            // gives 3 and layoutPosition 1 gives 0.
            return if (layoutPosition >= headerLayoutCount) {
                layoutPosition - headerLayoutCount
            } else 0
        }
    }

    interface ItemCheckChangedListener {
        /**
         * The list changes only if the implementer invokes onSelectTemplateSuccess.
         */
        fun onCheckStatusChanged(template: Template, onSelectTemplateSuccess: () -> Unit)
    }

    fun refreshData() {
        notifyDataSetChanged()
    }
}
