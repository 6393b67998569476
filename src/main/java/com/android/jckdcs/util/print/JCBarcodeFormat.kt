/*
 * Maps each supported barcode format to a numeric code, a display name, its ZXing BarcodeFormat
 * and a second numeric code. The lookup methods search the entries in declaration order and fall
 * back to Code128 when nothing matches.
 */
package com.android.jckdcs.util.print

import com.google.zxing.BarcodeFormat

/**
 * codeValue runs 0x14 to 0x1C and oldCodeValue runs 0 to 8, each distinct, so every lookup finds
 * at most one entry.
 */
enum class JCBarcodeFormat constructor(
    val codeValue: Int,
    val codeName: String,
    val codeFormat: BarcodeFormat,
    val oldCodeValue: Int
) {
    /**
     * 使用 Code128 格式编码.
     */
    Code128(0x14, "Code128", BarcodeFormat.CODE_128, 3),

    /**
     * 使用 UPC_A 格式编码.
     */
    UPC_A(0x15, "UPC-A", BarcodeFormat.UPC_A, 7),

    /**
     * 使用 UPC_E 格式编码.
     */
    UPC_E(0x16, "UPC-E", BarcodeFormat.UPC_E, 8),

    /**
     * 使用 EAN_8 格式编码.
     */
    EAN_8(0x17, "EAN-8", BarcodeFormat.EAN_8, 4),

    /**
     * 使用 En13 格式编码.
     */
    En13(0x18, "EAN-13", BarcodeFormat.EAN_13, 5),

    /**
     * 使用 CODE_93 格式编码.
     */
    Code93(0x19, "Code93", BarcodeFormat.CODE_93, 2),

    /**
     * 使用 CODE_39 格式编码.
     */
    Code39(0x1A, "Code39", BarcodeFormat.CODE_39, 1),

    /**
     * 使用 CODABAR 格式编码
     */
    CodeBar(0x1B, "CodeBar", BarcodeFormat.CODABAR, 0),

    /**
     * 使用 ITF 格式编码
     */
    ITF(0x1C, "ITF25", BarcodeFormat.ITF, 6);

    companion object {
        /**
         * Matches codeName rather than the enum name, so "EAN-13" gives En13 while "En13" falls
         * back to Code128.
         */
        fun getJCBarcodeFormatByName(name: String): JCBarcodeFormat {
            return JCBarcodeFormat.values().filter { it.codeName == name }.firstOrNull() ?: Code128
        }

        fun getJCBarcodeFormatByValue(value: Int): JCBarcodeFormat {
            return JCBarcodeFormat.values().filter { it.codeValue == value }.firstOrNull() ?: Code128
        }

        fun getJCBarcodeFormatByFormat(format: BarcodeFormat): JCBarcodeFormat {
            return JCBarcodeFormat.values().filter { it.codeFormat == format }.firstOrNull() ?: Code128
        }

        fun getJCBarcodeFormatByOldCodeValue(oldCodeValue: Int): JCBarcodeFormat {
            // For example, 5 gives En13, and any value above 8 gives Code128.
            return JCBarcodeFormat.values().filter { it.oldCodeValue == oldCodeValue }.firstOrNull() ?: Code128
        }
    }
}
