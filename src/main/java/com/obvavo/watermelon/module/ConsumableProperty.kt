/*
 * Holds one consumable's mutable settings, defaulting print mode to 1 and density to 5.
 */
package com.obvavo.watermelon.module

class ConsumableProperty {
    var id: Int = 0
    var name: String = ""
    var checked: Boolean = false
    var code: String = ""
    var printMode:Int = 1
    var density:Int = 5
}
