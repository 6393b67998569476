/*
 * Describes a remote device model parsed from JSON and converts it into the local DevicesModule.
 * remoteToLocal copies the fields of its argument one by one, turning booleans into 1 or 0 and
 * doubles into float or int. It also derives print_method_id from the interface name.
 * remoteToLocalList maps a list through it. The companion convert functions do the same through a
 * fresh instance, whose own fields are never read.
 */
package com.android.jckdcs.model

import com.alibaba.fastjson.annotation.JSONField
import com.android.jckdcs.dao.DevicesModule
import com.obvavo.watermelon.module.ConsumableBean
import com.obvavo.watermelon.module.RemoteToLocal
import java.util.ArrayList

/**
 * 智能设备
 */
class DevicesModuleR : RemoteToLocal<DevicesModuleR, DevicesModule> {

    var paccuracy = 0
    var paccuracyName=""
    var wifiNotSupportVersions=ArrayList<String>()
    /**
     * Code outside this class cannot assign it. If it is never set, remoteToLocal passes null on
     * to setModelName.
     */
    var modelName: String?=null
        private set
    /**
     * 添加时间
     */
    var addTime: String = ""

    /**
     * 盲区
     */
    var blindZone: String = ""

    var defaultHeigth: Double=0.0
    var defaultWidth: Double=0.0

    /**
     * 是否显示开机画面
     */
    var displayBootPage: Boolean = true
    /**
     * The explicit name keeps the key isSupportCalibration. Kotlin names the getter of an
     * is-prefixed Boolean isSupportCalibration, which bean-style mapping could otherwise read as
     * supportCalibration.
     */
    @JSONField(name = "isSupportCalibration")
    var isSupportCalibration: Boolean = false
    @JSONField(name = "isSupportWifi")
    var isSupportWifi: Boolean = false
    /**
     * 其它接口
     */
    var interfaceName: String = ""

    var id:Long = 0
    /**
     * 类似YC350
     */
    var name: String = ""


    /**
     * 耗材
     */
    var consumables = ArrayList<ConsumableBean>()

    /**
     * 水平偏移
     */
    var printHorizontalOffset = 0.0

    /**
     * 打印算法
     */
    var printMethodCode = 0

    /**
     * 算法名称
     */
    var printMethodName: String = ""

    /**
     * 垂直偏移
     */
    var printVerticalOffset = 0.0

    /**
     *  不支持RFID版本名称列表
     */
    var rfidNotSupportVersions = ArrayList<String>()

    /**
     *  伪 RFID 0或1
     */
    var rfidType:Int = 0
    var printDirection=0
    var interfaceType  = 0
    /**
     * 0:无
     * 1:前端校验
     */
    var securityAction = 1

    /**
     * 溶解图表
     *  1:表格
     *  2:图表
     */
    var solubilitySetType = 1

    /**
     * 默认溶解类型，透明( 2) 表格(1)
     */
    var solubilitySetDefault = 0

    /**
     * 最大透明度节点
     */
    var solubilitySetEnd = 0

    /**
     * 最小透明度节点
     */
    var solubilitySetStart = 0

    /**
     * 状态
     */
    var status = 0

    /**
     * 缩略图
     */
    var thumb: String = ""


    var type = 0


    var widthSetEnd = 0.0


    var widthSetStart = 0.0




    /**
     * Output keeps input order, and an empty list gives an empty list.
     */
    override fun remoteToLocalList(t: List<DevicesModuleR>): List<DevicesModule> {
        val tempList = arrayListOf<DevicesModule>()
        t.forEach {
            tempList.add(remoteToLocal(it))
        }
        return tempList
    }

    override fun remoteToLocal(t: DevicesModuleR): DevicesModule {

        val mDevicesModule = DevicesModule()

        mDevicesModule.add_time = t.addTime
        mDevicesModule.setBlind_zone(t.blindZone)
        // true becomes 1 and false becomes 0. isSupportWifi is mapped the same way into
        // setIs_wifi.
        mDevicesModule.setDisplay_boot_page(if (t.displayBootPage) 1 else 0)
        mDevicesModule.id=t.id
        mDevicesModule.setInterface_type(t.interfaceType)
        mDevicesModule.setInterfaceName(t.interfaceName)
        mDevicesModule.setIs_wifi(if (t.isSupportWifi) 1 else 0)


        mDevicesModule.name = t.name
        mDevicesModule.consumables = t.consumables
        // The double offsets are narrowed to float, so very precise values lose digits.
        mDevicesModule.print_horizontal_offset = t.printHorizontalOffset.toFloat()
        // Any interface name beginning with that prefix gets id "1"; every other name, including
        // an empty one, gets "0". printMethodCode is not used for the id but is passed to
        // setPrint_align.
        mDevicesModule.print_method_id = if (t.interfaceName.startsWith("精臣-打价宝")) "1" else "0"
        mDevicesModule.print_method_name = t.printMethodName
        mDevicesModule.print_vertical_offset = t.printVerticalOffset.toFloat()
        mDevicesModule.setRfid_support_versions(t.rfidNotSupportVersions)
        mDevicesModule.setFake(t.rfidType)
        mDevicesModule.setSecurityAction(t.securityAction)
        mDevicesModule.solubility_set_type = t.solubilitySetType
        mDevicesModule.solubility_set_default = t.solubilitySetDefault
        mDevicesModule.solubility_set_end = t.solubilitySetEnd
        mDevicesModule.solubility_set_start = t.solubilitySetStart
        mDevicesModule.status = t.status
        mDevicesModule.thumb = t.thumb
        mDevicesModule.type = t.type
        // toInt truncates toward zero, for example 12.9 becomes 12 and -0.7 becomes 0.
        mDevicesModule.width_set_end = t.widthSetEnd.toInt()
        mDevicesModule.width_set_start = t.widthSetStart.toInt()
        mDevicesModule.setPrint_align(t.printMethodCode)
        mDevicesModule.setPaccuracy(t.paccuracy)
        mDevicesModule.setPaccuracyName(t.paccuracyName)
        mDevicesModule.setWifiNotSupportVersions(t.wifiNotSupportVersions)
        mDevicesModule.setPDirection(t.printDirection)
        mDevicesModule.setDefaultHeigth(t.defaultHeigth)
        mDevicesModule.setDefaultWidth(t.defaultWidth)
        mDevicesModule.setModelName(t.modelName)
        return mDevicesModule
    }

    companion object {
        /**
         * Builds a throwaway instance only to reach the interface method; only the argument's
         * fields are copied.
         */
        fun convert(t: DevicesModuleR): DevicesModule {
            return DevicesModuleR().remoteToLocal(t)
        }

        fun convert(t: List<DevicesModuleR>): List<DevicesModule> {
            return DevicesModuleR().remoteToLocalList(t)
        }
    }


}
