/*
 * Pairs one consumable's settings with a list of paper specs. The create factory builds a bean
 * whose parent code is the consumable number and whose only child paper uses the paper number as
 * both code and id.
 */
package com.obvavo.watermelon.module

class ConsumableBean {

    var parentProperty: ConsumableProperty = ConsumableProperty()
    var childProperties: ArrayList<PaperProperty> = arrayListOf()

    companion object {
        // This matches the density default of 5 that ConsumableProperty gives each new instance.
        const val DEFAULT_CONSUMABLE_DENSITY = 5
        fun create(consumableCode: Int, paperCode: Int): ConsumableBean {
            val consumableBean = ConsumableBean()
            val property = ConsumableProperty()
            property.code = consumableCode.toString()
            consumableBean.parentProperty = property
            val paperProperty = PaperProperty()
            paperProperty.code = paperCode.toString()
            paperProperty.id = paperCode
            consumableBean.childProperties = arrayListOf(paperProperty)
            return consumableBean
        }
    }
}
