package com.obvavo.watermelon.util

import org.greenrobot.greendao.converter.PropertyConverter

/**
 * greenDAO converter that stores a list of strings as one JSON string column.
 */
class ListStringConvert:PropertyConverter<List<String>, String> {

    override fun convertToDatabaseValue(entityProperty: List<String>?): String {
        return any2Json(entityProperty)
    }

    override fun convertToEntityProperty(databaseValue: String?): List<String> {
        return json2Array(databaseValue, String::class.java).toMutableList()
    }
}
