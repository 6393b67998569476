/*
 * Maps each supported 2D barcode type to a numeric code, a display name, the ZXing BarcodeFormat
 * and an older numeric code, and converts between them. Every lookup falls back to QR_CODE when
 * nothing matches, and supportContentWithCode decides whether a text can be encoded in a given
 * format.
 */
package com.android.jckdcs.util.print

import com.android.jcycgj.util.RegUtils
import com.google.zxing.BarcodeFormat

enum class JCQrCodeFormat(val codeValue: Int, val codeName: String, val codeFormat: BarcodeFormat,val oldCodeValue:Int) {
    QR_CODE(31, "QR_CODE", BarcodeFormat.QR_CODE,0),
    PDF_417(32, "PDF417", BarcodeFormat.PDF_417,1),
    DATA_MATRIX(33, "DATA_MATRIX", BarcodeFormat.DATA_MATRIX,2),
    AZTEC(34, "AZTEC", BarcodeFormat.AZTEC,4);

    companion object {
        fun getJCQrCodeFormatByName(name: String): JCQrCodeFormat {
            // Returns the first match, so any unknown name, including one in different letter
            // case, yields QR_CODE.
            for(item in values().filter { it.codeName == name }){
                return item
            }
            return QR_CODE
        }
        fun getJCQrCodeFormatByValue(value: Int): JCQrCodeFormat {
            for(item in values().filter { it.codeValue == value }){
                return item
            }
            return QR_CODE
        }
        fun getJCQrCodeFormatByFormat(format: BarcodeFormat): JCQrCodeFormat {
            for(item in values().filter { it.codeFormat == format }){
                return item
            }
            return QR_CODE
        }
        fun getJCQrCodeFormatByOldCodeValue(oldCodeValue: Int): JCQrCodeFormat {
            for(item in values().filter { it.oldCodeValue == oldCodeValue }){
                return item
            }
            return QR_CODE
        }

        /**
         * QR_CODE accepts any text. Any other format refuses text that RegUtils finds Chinese in,
         * and accepts a char with code 129 to 255 only for AZTEC. Example: "café" (é is 233) gives
         * true for AZTEC and false for PDF_417.
         */
        fun supportContentWithCode(codeFormat: BarcodeFormat, content: String): Boolean {
            if(codeFormat==BarcodeFormat.QR_CODE){
                return true
            }
            if(RegUtils.hasChinese(content)){
                return  false
            }
            // Characters in the extended Latin range are only supported by AZTEC
            for (c in content.toCharArray().filter { it.code>128 && it.code<256}){
                return codeFormat == BarcodeFormat.AZTEC;
            }
            return true;
        }
    }
}
