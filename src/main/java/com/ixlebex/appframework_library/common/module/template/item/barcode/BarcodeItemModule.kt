/*
 * Holds the settings of a barcode item and reports whether another barcode item differs from it,
 * so callers can detect edits.
 */
package com.ixlebex.appframework_library.common.module.template.item.barcode

import com.android.jckdcs.model.print.BaseItemModule
import com.android.jckdcs.util.print.JCBarcodeFormat

class BarcodeItemModule : BaseItemModule() {

    var value: String = ""

    var fontSize: Float = 0f

    var textPosition: Int = 0

    /**
     * Defaults to the Code128 format's code value until set otherwise.
     */
    var codeType: Int = JCBarcodeFormat.Code128.codeValue

    var fieldName: String = ""

    var textHeight: Float = 0f


    /**
     * Reports whether this item differs from the given one. It checks the base fields first, then
     * value, fontSize, textPosition, codeType, textHeight and fieldName.
     */
    override fun isEdit(compareItemModuleEx: BaseItemModule): Boolean {
        if (super.isEdit(compareItemModuleEx)) {
            return true
        }
        // The cast throws ClassCastException when given a BaseItemModule of another subtype that
        // super.isEdit did not already flag, so compare only barcode items.
        val otherItemModule = compareItemModuleEx as BarcodeItemModule
        if(otherItemModule.value != value) {
            return true
        }

        // Floats are compared exactly, so any difference in fontSize, however small, counts as an
        // edit.
        if(otherItemModule.fontSize != fontSize) {
            return true
        }

        if(otherItemModule.textPosition != textPosition) {
            return true
        }

        if(otherItemModule.codeType != codeType) {
            return true
        }

        if(otherItemModule.textHeight != textHeight) {
            return true
        }

        if(otherItemModule.fieldName != fieldName) {
            return true
        }

        return false
    }
}
