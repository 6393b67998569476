package com.android.jckdcs.util

/**
 * Alignment codes start at 1, so 0 matches none of them.
 */
object TypeData {
    /**Align to left */
    const val PRINTER_ALIGN_TYPE_LEFT = 0x1

    /**Center */
    const val PRINTER_ALIGN_TYPE_CENTER = 0x2

    /**Align to right */
    const val PRINTER_ALIGN_TYPE_RIGHT = 0x3
}
