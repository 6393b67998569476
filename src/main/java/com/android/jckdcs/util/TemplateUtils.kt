/*
 * Maps an integer accuracy code to a float: only 300 yields 11.81, and every other code yields
 * 8.0.
 */
package com.android.jckdcs.util

object TemplateUtils {


    /**
     * 根据精度名称获取对应的精度值
     */
    fun getAccuracyByPaccuracyName(paccuracyName: Int): Float {
        return when (paccuracyName) {
            203 -> 8.0f
            300 -> 11.81f
            else -> 8.0f
        }
    }
}
