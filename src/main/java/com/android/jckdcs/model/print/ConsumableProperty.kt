/*
 * Holds one consumable's settings, with density starting at ConsumableBean's default of 5.
 */
package com.android.jckdcs.model.print

class ConsumableProperty {
    var id = 0
    var code = ""
    var name = ""
    var printMode = 1
    var density = ConsumableBean.DEFAULT_CONSUMABLE_DENSITY
    var checked: Boolean = false


}
