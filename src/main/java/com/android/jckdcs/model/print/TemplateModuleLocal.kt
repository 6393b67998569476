/*
 * Describes a label template: its size, paper and rendering settings, the fonts it uses and its
 * element modules, all Java-serializable. fromJson binds the body from the "element" object and
 * copies a few top-level fields onto it. It then rebuilds the elements by reading each entry's
 * type string and binding it to the matching module class. copy makes a deep copy through
 * serialization. The update methods refill the existing collections in place.
 */
package com.android.jckdcs.model.print

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.annotation.JSONField
import com.android.jckdcs.model.print.qrcode.QrCodeItemModule
import com.android.jckdcs.util.TemplateUtils
import com.ixlebex.appframework_library.common.module.template.item.barcode.BarcodeItemModule
import com.obvavo.watermelon.util.json2Any
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class TemplateModuleLocal : Serializable {
    var id: String = ""
    var name: String = ""
    var thumbnail: String = ""
    var width = 0f
    var height = 0f
    var background: String = ""

    @JSONField(name = "backgroundImage")
    var backgroundImage: String = ""
    var previewImage: String = ""
    var consumableType = 1
    var paperType = 1
    var rotate = 0

    @JSONField(name = "offset_x")
    var printHorizontalOffset = 0f

    @JSONField(name = "offset_y")
    var printVerticalOffset = 0f
    var cableDirection = 0
    var cableLength = 0f
    var priceDisplay = -1
    var usedFonts: MutableMap<String?, String?> = LinkedHashMap<String?, String?>()
    var paccuracyName = 203
    /**
     * Computed from paccuracyName on each read; it has no backing field, so it is never
     * serialized.
     */
    val paccuracy: Float
        get() = TemplateUtils.getAccuracyByPaccuracyName(paccuracyName)
    var elements: ArrayList<BaseItemModule?> = ArrayList<BaseItemModule?>()

    /** Deep copy through Java serialization; null if it fails. */
    fun copy(): TemplateModuleLocal? {
        try {
            val bout = ByteArrayOutputStream()
            val out = ObjectOutputStream(bout)
            // Every reachable object, element modules included, must be Serializable; otherwise
            // the write throws and copy returns null.
            out.writeObject(this)
            val bin = ByteArrayInputStream(bout.toByteArray())
            val obj = ObjectInputStream(bin).readObject()
            if (obj is TemplateModuleLocal) {
                return obj
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Clears and refills the existing list, so holders of this.elements see the change. Passing
     * this.elements itself clears it first and leaves it empty.
     */
    fun updateAllElements(elements: ArrayList<BaseItemModule?>) {
        this.elements.clear()
        this.elements.addAll(elements)
    }

    fun updateUsedFonts(usedFonts: MutableMap<String?, String?>) {
        this.usedFonts.clear()
        this.usedFonts.putAll(usedFonts)
    }

    companion object {
        fun fromJson(json: String): TemplateModuleLocal? {
            // Empty input gives null; any other input needs an "element" object for the non-null
            // assertions to hold.
            if (json.isEmpty()) {
                return null
            }
            val jObj = JSON.parseObject(json)
            val elementStr = jObj!!.getJSONObject("element").toJSONString()
            val template: TemplateModuleLocal = json2Any<TemplateModuleLocal>(elementStr)!!
            template.priceDisplay = jObj.getInteger("decimal_point")
            template.printHorizontalOffset = jObj.getFloat("offset_y")
            template.printVerticalOffset = jObj.getFloat("offset_x")

            // If the element JSON has no elements array, the template is returned exactly as first
            // bound.
            val content = JSONObject.parseObject(elementStr) ?: return template

            val elements = content.get("elements") as? JSONArray ?: return template
            val moduleList = arrayListOf<BaseItemModule?>()
            for (i in 0 until elements.size) {
                val ele = elements.getJSONObject(i)
                val type = ele.getString("type")
                // Text, barcode, QR code and line types are bound. Other types, and entries that
                // fail to bind, are dropped rather than stored as null.
                val itemType = ItemType.getItemType(type)
                val itemModuleT = when (itemType) {
                    ItemType.TEXT -> {
                        json2Any<TextItemModule?>(ele.toJSONString())
                    }

                    ItemType.BARCODE -> {
                        json2Any<BarcodeItemModule?>(ele.toJSONString())
                    }

                    ItemType.QR_CODE -> {
                        json2Any<QrCodeItemModule?>(ele.toJSONString())
                    }

                    ItemType.LINE -> {
                        json2Any<LineItemModule?>(ele.toJSONString())
                    }

                    else -> null
                }
                if (null != itemModuleT) {
                    moduleList.add(itemModuleT)
                }
            }
            // Replaces the elements from the first binding with only the recognised modules, kept
            // in their JSON order.
            template.updateAllElements(moduleList)
            return template
        }
    }
}
