/*
 * Shows privacy and permission setting rows with a title, a second title and a trailing text. The
 * flag isShowEndTag picks which of two trailing text views holds bean.end. BaseQuickAdapter hands
 * each item to the holder through convert.
 */
package com.android.jckdcs.view.adapter

import android.view.View
import com.android.jckdcs.R
import com.android.jckdcs.model.SettingItemBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_privacy_permission_setting.view.*

class PrivacyPermissionSettingAdapter(data: ArrayList<SettingItemBean>) :
    BaseQuickAdapter<SettingItemBean, PrivacyPermissionSettingAdapter.PrivacyPermissionSettingVh>(
        R.layout.item_privacy_permission_setting,
        data
    ) {
    override fun convert(helper: PrivacyPermissionSettingVh, item: SettingItemBean) {
        helper.setData(item)
    }

    // A nested class rather than inner, because binding uses only the bean and no adapter state.
    class PrivacyPermissionSettingVh(itemView: View) : BaseViewHolder(itemView) {
        fun setData(bean: SettingItemBean) {
            itemView.tvTitle.text = bean.title
            itemView.tvSecondTitle.text = bean.secondTitle
            // Each branch sets both views' visibility, so exactly one trailing view is visible and
            // a recycled row never keeps the other branch's state.
            if (bean.isShowEndTag) {
                itemView.tvEnd.visibility = View.VISIBLE
                itemView.tvEndWithoutMark.visibility = View.GONE
                itemView.tvEnd.text = bean.end
            } else {
                itemView.tvEndWithoutMark.visibility = View.VISIBLE
                itemView.tvEnd.visibility = View.GONE
                itemView.tvEndWithoutMark.text = bean.end
            }
        }
    }
}
