/*
 * Shared constants: the auth header name, print element type codes "1" to "4", connected Bluetooth
 * status 3, and the system font index.
 */
package com.android.jcycgj.util

object Constant {

    const val authorization = "Authorization"
    const val PRINT_TYPE_TEXT = "1"
    const val PRINT_TYPE_LINE = "2"
    const val PRINT_TYPE_BARCODE = "3"
    const val PRINT_TYPE_QR_CODE = "4"
    const val BLUETOOTH_CONNECTED = 3 //已连接的蓝牙状态

    const val FONT_SYSTEM = 0
}
