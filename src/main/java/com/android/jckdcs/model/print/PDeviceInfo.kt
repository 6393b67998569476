/*
 * Holds one printer model's settings and derives answers from them: which print mode it uses,
 * whether it carries RFID, the blind zone for a chosen consumable and paper type, and the print
 * density. Density is kept in string preferences. solubility_set_type chooses between one shared
 * key and one key per consumable code. getDensity and saveDensity use the same keys, so a value
 * saved by one is what the other later reads. Consumable lookups search the consumables list by
 * the parent property's code.
 */
package com.android.jckdcs.model.print

import com.blankj.utilcode.util.LogUtils
import com.obvavo.watermelon.module.ConsumableBean
import com.obvavo.watermelon.util.getStringByPreferences
import com.obvavo.watermelon.util.putStringByPreferences

class PDeviceInfo {
    var id: Long? = null
    var name: String = ""
    var type: Int = 0
    /**
     * Compared with DEVICE_DENSITY_TYPE in getDensity and saveDensity, and any value other than 1
     * selects the per-consumable key.
     */
    var solubility_set_type: Int = 1 // 1-从硬件获取浓度 其他-从耗材获取浓度
    var solubility_set_default: Int = 1 // 浓度默认值
    var solubility_set_start: Int = 1 // 浓度起始值
    /**
     * Upper limit applied to consumable densities in getDensity; the device branch is not clamped
     * against it.
     */
    var solubility_set_end: Int = 5 // 浓度结尾值
    var display_boot_page: Int = 0
    var fake: Int = 0 // 大于0表示带RFID的机器
    var interface_type: Int = 0
    var speed_min: Int = 0 // 速度最小值
    var speed_max: Int = 0 // 速度最大值
    var speed_default: Int = 0 // 速度默认值
    var print_align: Int = 0
    var print_horizontal_offset: Float = 0f
    var print_vertical_offset: Float = 0f
    var status: Int = 0
    var width_set_start: Float = 0f // 宽度起始值
    var width_set_end: Float = 0f // 宽度结尾值
    var printDirection: Int = 0
    var add_time: String = "" // 添加时间
    var print_method_id: String = "" // 打印方式id
    var print_method_name: String = "" // 打印方式名称
    var hardware_series_id: String = ""
    var sort: Int = 0
    var sort2: Int = 0
    var thumb: String = ""
    /**
     * Only this class can assign it, and when it is non-blank it alone decides isHeatTransfer.
     */
    var modelName: String? = null
        private set
    var defaultWidth: Double = 0.0 // 打印宽度默认值
    var defaultHeigth: Double = 0.0 //打印高度默认值
    var paper_type: String = ""
    var paper_str: String = ""
    var paccuracy: Int = 0
    var paccuracyName: String = ""
    var blind_zone: String = ""
    var vOffset: Float = 0f
    var hOffset: Float = 0f
    var is_wifi: Int = 0
    var deviceName: String = ""
    var address: String = ""
    var hardwareVersion: String = ""
    var softwareVersion: String = ""
    var securityAction: Int = 1
    var rfid_support_versions: MutableList<String> = mutableListOf()//支持RFID的版本
    /**
     * Searched by getBlindZoneByChoice and getSelectConsumableDensity; when parent codes repeat,
     * the first match in list order wins.
     */
    var consumables: ArrayList<ConsumableBean> = ArrayList()

    companion object {
        /**
         * 设备自带的浓度
         */
        const val DEVICE_DENSITY_TYPE = 1

        /**
         * 耗材的浓度
         */
        const val CONSUMABLE_DENSITY_TYPE = 2
    }

    /**
     * Returns null when no consumable's parent code equals consumableId as text, or when that
     * consumable has no child whose code equals paperType; for example, consumableId 12 matches
     * parent code "12".
     */
    fun getBlindZoneByChoice(consumableId: Int, paperType: String): String? {
        val consumable = consumables.find { consumable ->
            return@find consumable.parentProperty.code == consumableId.toString()
        }

        return consumable?.childProperties?.find { paperProperty ->
            return@find paperProperty.code == paperType
        }?.blindZone
    }

    override fun toString(): String {
        val s =
            "name = $name, type = $type" +
                    " ,width_set_start =" + width_set_start +
                    " ,width_set_end = " + width_set_end +
                    " , print_vertical_offset =" + print_vertical_offset +
                    " , print_horizontal_offset = " + print_horizontal_offset +
                    " ,paper_type = " + paper_type +
                    " , paper_str = " + paper_str +
                    ", fake = $fake" +
                    " ,rfid_support_versions = " + rfid_support_versions?.toString() +
                    ", solubility_set_type = " + solubility_set_type +
                    " , solubility_set_default = " + solubility_set_default +
                    " , solubility_set_start = " + solubility_set_start +
                    " , solubility_set_end = " + solubility_set_end +
                    "deviceName = " + deviceName +
                    ", address = " + address +
                    ", hardwareVersion = " + hardwareVersion +
                    ", softwareVersion = " + softwareVersion +
                    "vOffset= " + vOffset +
                    ", hOffset= " + hOffset +
                    ", modelName= " + modelName

        return s
    }

    /**
     * Case-insensitive substring match, so a name such as "p1s-pro" also counts.
     */
    fun isP1S(): Boolean {
        return name.contains("P1S", ignoreCase = true)
    }

    fun isB32(): Boolean {
        return name.contains("B32", ignoreCase = true)
    }

    fun isB21(): Boolean {
        return name.contains("B21", ignoreCase = true)
    }

    fun isD11(): Boolean {
        return name.contains("D11", ignoreCase = true)
    }

    /**
     * This is an exact match, unlike the other checks, so name "B32" gives false here while isB32
     * gives true.
     */
    fun isB3(): Boolean {
        return name.equals("B3", ignoreCase = true)
    }

    /**
     * A non-blank modelName overrides the name check: modelName "X" with name "P1S" gives false.
     */
    private fun isHeatTransfer(): Boolean {
        return if (!modelName.isNullOrBlank()) {
            "热转印打印机" == modelName
        } else {
            isP1S() || isB32()
        }
    }

    /**
     * 打印方式 1-热敏打印 2-热转印打印
     */
    fun getPrintMode(): Int {
        return if (isHeatTransfer()) 2 else 1
    }

    /**
     * fake 大于0表示带RFID的机器
     */
    fun isMachineWithRFID(): Boolean {
        return fake > 0
    }

    fun getDensity(consumableCode: String): Int {
        // Both branches parse the stored text with toInt, so values saved through saveDensity must
        // be integer text.
        val density = if (solubility_set_type == DEVICE_DENSITY_TYPE) {
            // 硬件
            val default = solubility_set_default.toString()
            val densityCode = getStringByPreferences("print_density", default)
            val density = densityCode.toInt()
            LogUtils.e("从硬件获取浓度：$density")
            density
        } else {
            // 本地
            val default = getSelectConsumableDensity(consumableCode).toString()
            val densityCode = getStringByPreferences("consumable_density_${consumableCode}", default)
            var density = densityCode.toInt()
            LogUtils.e("从耗材获取浓度：$density")

            //耗材的浓度可能大于机器浓度最大值，这种情况下浓度重置为机器的浓度最大值即可
            val solubility_set_end = this.solubility_set_end
            // Example: stored 7 with solubility_set_end 5 yields 5; a value below
            // solubility_set_start is returned unchanged.
            if (density > solubility_set_end) {
                LogUtils.e("耗材浓度大于机器浓度最大值，重置为机器浓度最大值：$solubility_set_end")
                density = solubility_set_end
            }
            density
        }
        return density
    }

    /**
     * The density is stored exactly as given, with no range check, and getDensity parses it back
     * as an integer.
     */
    fun saveDensity(density: String, consumableCode: String) {
        if (solubility_set_type == DEVICE_DENSITY_TYPE) {
            // 硬件
            putStringByPreferences("print_density", density)
            LogUtils.e("保存硬件浓度：$density")
        } else {
            // 本地
            putStringByPreferences("consumable_density_${consumableCode}", density)
            LogUtils.e("保存耗材浓度：consumable_density_${consumableCode}--$density")
        }
    }

    private fun getSelectConsumableDensity(consumableCode: String): Int {
        val consumable = consumables.find { consumable ->
            return@find consumable.parentProperty?.code == consumableCode
        }

        // 5 is used when the code matches no consumable or when that consumable's parent has no
        // density.
        return consumable?.parentProperty?.density ?: 5
    }
}
