/*
 * Groups one consumable property with a list of paper properties and offers a factory that builds
 * the group from two numeric codes.
 */
package com.android.jckdcs.model.print

import java.util.ArrayList

class ConsumableBean {
    var parentProperty = ConsumableProperty()
    var childProperties: ArrayList<PaperProperty> = ArrayList()

    companion object {

        const val DEFAULT_CONSUMABLE_DENSITY = 5 //默认耗材浓度
        // The paper code sets both the code text and the numeric id of the single child. For
        // example, create(3, 7) gives parent code "3" and one child with code "7" and id 7.
        fun create(consumableCode: Int, paperCode: Int) : ConsumableBean{
            val consumableBean = ConsumableBean()
            consumableBean.parentProperty = ConsumableProperty().apply {
                code = consumableCode.toString()
            }
            val childProperty = PaperProperty()
            childProperty.code = paperCode.toString()
            childProperty.id = paperCode
            consumableBean.childProperties = arrayListOf(childProperty)
            return consumableBean
        }
    }
}
