/*
 * Stores and reads values in the app's default SharedPreferences, reached through XUtils.context
 * on every call. Primitive writes use an editor committed with apply, which updates memory at once
 * and writes to disk in the background. Objects are kept as JSON strings: putAnyByPreferences
 * serialises them with any2Json. The getAny and getArray readers parse the stored string back,
 * either with fastjson directly in the reified versions or through json2Any and json2Array.
 */
package com.obvavo.watermelon.util

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.alibaba.fastjson.JSON

/**
 * SharePreferences
 */
private fun getSharedPreferences(): SharedPreferences =
    PreferenceManager.getDefaultSharedPreferences(XUtils.context)

fun putStringByPreferences(key: String, values: String) {
    val edit = getSharedPreferences().edit()
    edit.putString(key, values)
    edit.apply()
}

fun putLongByPreferences(key: String, values: Long) {
    val edit = getSharedPreferences().edit()
    edit.putLong(key, values)
    edit.apply()
}

fun putBooleanByPreferences(key: String, values: Boolean) {
    val edit = getSharedPreferences().edit()
    edit.putBoolean(key, values)
    edit.apply()
}

fun putFloatByPreferences(key: String, values: Float) {
    val edit = getSharedPreferences().edit()
    edit.putFloat(key, values)
    edit.apply()
}

fun putIntByPreferences(key: String, values: Int) {
    val edit = getSharedPreferences().edit()
    edit.putInt(key, values)
    edit.apply()
}

fun getBooleanByPreferences(key: String, defaultValue: Boolean = false) =
    getSharedPreferences().getBoolean(key, defaultValue)

fun getFloatByPreferences(key: String, defaultValue: Float = 0f) =
    getSharedPreferences().getFloat(key, defaultValue)

fun getIntByPreferences(key: String, defaultValue: Int = 0) =
    getSharedPreferences().getInt(key, defaultValue)

fun getLongByPreferences(key: String, defaultValue: Long = 0L) =
    getSharedPreferences().getLong(key, defaultValue)

fun getStringByPreferences(key: String, defaultValue: String = ""): String {
    // The platform signature allows null, so the default is substituted to keep the result
    // non-null.
    return getSharedPreferences().getString(key, defaultValue) ?: defaultValue
}

inline fun <reified T> getAnyByPreferences(key: String): T =
    JSON.parseObject(getStringByPreferences(key), T::class.java)

fun <T> getAnyByPreferences(key: String, tClass: Class<T>): T {
    return json2Any(getStringByPreferences(key), tClass)
}

inline fun <reified T> getArrayByPreferences(key: String): List<T> {
    val str = getStringByPreferences(key)
    // An absent key reads as the empty string, which is replaced by [] so the result is an empty
    // list rather than a parse of empty text.
    return JSON.parseArray(if (str.isEmpty()) "[]" else str, T::class.java)
}

fun <T> getArrayByPreferences(key: String, tClass: Class<T>): List<T> {
    val str = getStringByPreferences(key)
    // The same empty-to-[] substitution as the reified version, but with the class passed
    // explicitly.
    return json2Array(if (str.isEmpty()) "[]" else str, tClass)
}

fun putAnyByPreferences(key: String, any: Any?) {
    // Objects share the string storage, so a key written here must be read back with
    // getAnyByPreferences or getArrayByPreferences.
    putStringByPreferences(key, any2Json(any))
}

/**
 * Deletes the key, after which the readers return their defaults.
 */
fun _removeByPreferences(key: String) {
    val edit = getSharedPreferences().edit()
    edit.remove(key)
    edit.apply()
}
