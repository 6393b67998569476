/*
 * Mutable holder of print settings that defaults to one page at zero offset; toString gives a
 * one-line text form.
 */
package com.android.jckdcs.model.print

data class PrintParam(
    var partCount: Int = 1,
    var pageNum: Int = 1,
    var density: Int = 0,
    var pageStart: Int = 1,
    var pageEnd: Int = 1,
    var hOffset: Float = 0f,
    var vOffset: Float = 0f
) {
    override fun toString() =
        "pageCount = $partCount, density = $density, pageStart = $pageStart, pageEnd = $pageEnd, hOffset = $hOffset, vOffset = $vOffset"


}
