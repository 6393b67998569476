/*
 * Formats epoch-millisecond timestamps as yyyy-MM-dd HH:mm:ss text in the device's default time
 * zone.
 */
package com.android.jcycgj.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    val PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss"

    /**
     * 将时间戳转换成可读日期
     */
    fun getFormatDateTime(timestamp: Long): String {
        val date = Date(timestamp)
        return SimpleDateFormat(PATTERN_DATE_TIME, Locale.CHINA).format(date)
    }
}
