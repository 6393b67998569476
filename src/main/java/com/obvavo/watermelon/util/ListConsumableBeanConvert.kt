/*
 * Lets greenDAO store a list of ConsumableBean as one JSON text column, writing it with any2Json
 * and reading it back through json2Array as a mutable copy.
 */
package com.obvavo.watermelon.util

import com.obvavo.watermelon.module.ConsumableBean

import org.greenrobot.greendao.converter.PropertyConverter

class ListConsumableBeanConvert:PropertyConverter<List<ConsumableBean>, String> {

    override fun convertToDatabaseValue(entityProperty: List<ConsumableBean>?): String {
        return any2Json(entityProperty)
    }

    override fun convertToEntityProperty(databaseValue: String?): List<ConsumableBean> {
        return json2Array(databaseValue, ConsumableBean::class.java).toMutableList()
    }
}
