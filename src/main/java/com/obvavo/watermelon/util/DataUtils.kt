/*
 * Formats the current time, or reformats a date string, using DataType patterns with the China
 * locale.
 */
package com.obvavo.watermelon.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 获取当前时间
 */
fun getDate(dataType: DataType): String {
    val now = SimpleDateFormat(dataType.type, Locale.CHINA)
    return now.format(System.currentTimeMillis())
}

/**
 * Throws ParseException when the start of data does not match oldType's pattern; otherwise the
 * parsed Date is printed in newDataType's pattern.
 */
@Throws(ParseException::class)
fun translateData(data: String, oldType: DataType, newDataType: DataType): String {
    //旧的格式化
    val oldSimpleDateFormat = SimpleDateFormat(oldType.type, Locale.CHINA).parse(data)
    //新的格式化
    val newFormat = SimpleDateFormat(newDataType.type, Locale.CHINA)
    Date().time
    return newFormat.format(oldSimpleDateFormat)
}
