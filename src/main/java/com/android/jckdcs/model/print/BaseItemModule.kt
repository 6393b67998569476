/*
 * Base model for an item with position, size, stacking order, rotation and a lock flag, made
 * serializable and mapped to JSON. isEdit compares it with another item, and subclasses extend
 * that check.
 */
package com.android.jckdcs.model.print

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable
import kotlin.math.abs

open class BaseItemModule : Serializable {
    var id = ""
    var type = ""
    var x = 0f
    var y = 0f
    var width = 0f
    var height = 0f
    var zIndex = 0
    var rotate = 0
    /**
     * Read and written under the JSON key "isLock" instead of the property name.
     */
    @JSONField(name = "isLock")
    var lock= false

    /**
     * Returns true at the first difference found. id, type and zIndex are never compared.
     */
    open fun isEdit(mCompareItemModule: BaseItemModule): Boolean {
        // Position and size count as changed only when a gap reaches 0.3, so x of 10.0 against
        // 10.2 is unchanged, while 10.0 against 10.5 is edited.
        val offset = 0.3f
        if (abs(mCompareItemModule.x - x) >= offset) {
            return true
        }
        if (abs(mCompareItemModule.y - y) >= offset) {
            return true
        }
        if (abs(mCompareItemModule.width - width) >= offset ||
            abs(mCompareItemModule.height - height) >= offset){
            return true
        }
        if (mCompareItemModule.rotate != rotate) {
            return true
        }
        if (mCompareItemModule.lock != lock){
            return true
        }
        return false
    }
}
