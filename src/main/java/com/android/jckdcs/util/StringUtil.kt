package com.android.jckdcs.util

/**
 * 字符串工具类
 */
object StringUtil {

    /**
     * 判断对象的文字是否不为空
     * @param obj 任意对象，按 toString 的文字判断
     * @param trim 为true时先去掉首尾空白
     * @return null 或空文字时为false
     */
    fun isNotEmpty(obj: Any?, trim: Boolean): Boolean {
        if (obj == null) return false
        val text = if (trim) obj.toString().trim() else obj.toString()
        return text.isNotEmpty()
    }
}
