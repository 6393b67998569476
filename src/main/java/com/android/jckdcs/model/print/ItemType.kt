/*
 * Pairs each item kind with a numeric tag and a string name, with lookups in either direction.
 */
package com.android.jckdcs.model.print

enum class ItemType(var tagType: Int, var type: String) {
    
    TEXT(1, "text"), BARCODE(3, "barcode"), QR_CODE(2, "qrcode"), TABLE(15, "table"),
    PICTURE(4, "image"), FLOW(9, "serial"), TIME(8, "date"), SHAPE(10, "graph"), LINE(6, "line"),MULTI_TEXT(16,"multitext");

    companion object {

        /**
         * Scans the constants in declaration order and returns the first whose name matches
         * exactly, case-sensitively, or null. For example, "qrcode" gives QR_CODE.
         */
        fun getItemType(type: String): ItemType ?{

            for (itemType in ItemType.values()) {
                if (itemType.type == type) {
                    return itemType
                }
            }
            return null

        }

        /**
         * Uses the same scan on the numeric tag, so 15 gives TABLE and an unlisted tag such as 5
         * gives null.
         */
        fun getItemType(tagType: Int): ItemType ?{
            for (itemType in ItemType.values()) {
                if (itemType.tagType == tagType) {
                    return itemType
                }
            }
            return null
        }
    }
}
