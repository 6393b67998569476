/*
 * Wraps fastjson to turn objects into JSON text and back, by Class, TypeReference or reified type,
 * plus a helper that runs a block only when both of its values are non-null.
 */
package com.obvavo.watermelon.util

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference

fun any2Json(obj: Any?):String {
    return JSON.toJSONString(obj)
}

/**
 * A null string is handed to fastjson as an empty string.
 */
fun <T> json2Any(jsonString: String?, tClass: Class<T>): T {
    return JSON.parseObject(jsonString ?: "", tClass)
}

fun <T> json2Any(jsonString: String?, typeReference: TypeReference<T>): T {
    return JSON.parseObject(jsonString ?: "", typeReference)
}

inline fun <reified T> json2Any(jsonString: String?): T {
    return JSON.parseObject(jsonString, T::class.java)
}

inline fun <reified T> json2Array(jsonString: String?): List<T> {
    // A null string becomes an empty JSON array text before parsing.
    val array = jsonString ?: "[]"
    return JSON.parseArray(array, T::class.java)
}

fun <T> json2Array(jsonString: String?, tClass: Class<T>): List<T> {
    val array = jsonString ?: "[]"
    return JSON.parseArray(array, tClass)
}

/** 两个参数都不为空时才执行 block **/
inline fun <T1: Any, T2: Any, R: Any> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
    return if (p1 != null && p2 != null) block(p1, p2) else null
}
