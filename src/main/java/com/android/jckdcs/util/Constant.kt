/*
 * Shared constants: a broadcast action string, a shared-preferences key prefix, a default font id,
 * the print item type codes and the "Authorization" name.
 */
package com.android.jckdcs.util

object Constant {
    /**
     * 设备绑定的broadcast标签
     */
    const val BROADCAST_BLUETOOTH_CONNECTED = "broadcast_bluetooth_connected"

    /**
     * 设备sp的key前缀
     */
    const val CONSUMABLE_DENSITY_PREFIX = "consumable_density_"

    const val BLUETOOTH_CONNECTED = 3

    /**
     * 默认字体
     */
    const val FONT_SYSTEM = 0

    // 打印数据类型
    // 文字
    const val PRINT_TYPE_TEXT = "1"
    // 横线
    const val PRINT_TYPE_LINE = "2"
    // 条形码
    const val PRINT_TYPE_BARCODE = "3"
    // 二维码
    const val PRINT_TYPE_QR_CODE = "4"

    const val authorization = "Authorization"
}
