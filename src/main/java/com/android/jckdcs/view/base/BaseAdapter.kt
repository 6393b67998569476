/*
 * Adapter whose convert forwards each row to setDataToView, a hook that does nothing until a
 * subclass overrides it.
 */
package com.android.jckdcs.view.base

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

open class BaseAdapter<T, K : BaseViewHolder>(layoutResId: Int, data: MutableList<T>) : BaseQuickAdapter<T, K>(layoutResId, data) {

    override fun convert(helper: K, item: T) {
        setDataToView(helper, item)

    }

    open fun setDataToView(helper: K, item: T) {

    }
}
