/*
 * Adds line style and width to the base item and extends its change check with them.
 */
package com.android.jckdcs.model.print

open class LineItemModule: BaseItemModule() {
    var lineType = 1
    var lineWidth = 0f
    var dashwidth= arrayListOf<Float>()

    override fun isEdit(compareItemModuleEx: BaseItemModule): Boolean {
        if (super.isEdit(compareItemModuleEx)) {
            return true
        }
        // Throws ClassCastException if the other item is not a LineItemModule, so only like types
        // may be compared.
        val mCompareItemModuleEx = compareItemModuleEx as LineItemModule
        if (mCompareItemModuleEx.lineType != lineType) {
            return true
        }
        // Uses exact float equality, unlike the 0.3 tolerance used for geometry.
        if (mCompareItemModuleEx.lineWidth != lineWidth) {
            return true
        }
        return false
    }
}
