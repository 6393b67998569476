/*
 * Holds the display data for one settings row, and its equality depends on title alone.
 */
package com.android.jckdcs.model

data class SettingItemBean(
    var title: String = "",
    var secondTitle: String = "",
    var iconResId: Int = -1,
    var end:String = "",
    var isShowEndTag:Boolean = true
) {

    /**
     * Rows that differ only in subtitle, icon or end text compare as equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is SettingItemBean && other.title==title
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }
}
