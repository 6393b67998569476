/*
 * Lists the date-time patterns that the date helpers read through type.
 */
package com.obvavo.watermelon.util

enum class DataType(val type: String) {

    //转换成特定格式
    YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"),
    YYYY_SLASH_MM_DD_HH_MM_SS("yyyy/MM/dd HH:mm:ss"),
    CHINESE_YYYY_MM_DD_HH_MM_SS("yyyy年MM月dd日 HH:mm:ss"),

}
