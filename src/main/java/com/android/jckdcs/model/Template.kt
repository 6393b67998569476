/*
 * Holds one print template, with fastjson annotations that map JSON keys onto its properties.
 * Print options such as count, offsets, font and price display can be copied from another
 * Template. The template's identity, size and element stay unchanged when those options are
 * copied.
 */
package com.android.jckdcs.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONField

class Template() : Parcelable {

    /**
     * The annotation sits on the setter, so the is_default key is mapped when fastjson assigns the
     * value.
     */
    @set:JSONField(name = "is_default")
    var isDefault: Int = 2   //是否默认选中

    @JSONField(name = "print_num")
    var printCount: Int = 1   //打印数量

    @JSONField(name = "offset_x")
    var print_horizontal_offset: Float = 0f    //水平偏移量

    @JSONField(name = "offset_y")
    var print_vertical_offset: Float = 0f    //垂直偏移量

    //模板唯一标识
    @JSONField(name = "store_template_id")
    var id: Int = -1

    //门店代码
    var store_code: String = ""

    //模板类型名称
    @JSONField(name = "type_name")
    var type_name: String = ""

    //模板类型ID
    @JSONField(name = "type_ids")
    var type_ids: String=""

    //模板名称
    var template_name: String = ""

    //模板图片
    var template_img: String = ""
    var width: Double = -1.0
    var height: Double = -1.0

    var rotate: Int = -1

    var print_type: Int = -1

    @JSONField(name = "font_type")
    var printFont: String = ""

    /**
     * Stays null until it is set by parsing or by other code.
     */
    var element: PrintElement? = null

    @JSONField(name="isChecked")
    var isChecked: Boolean=false

    @JSONField(name = "decimal_point")
    var priceDisplay: Int=2   //价格显示设置

    var industry_name: String=""   //行业名称

    /**
     * Copies only the print options, so the receiver keeps its own id, name, size and element; for
     * example, after the call a template with print_num 1 takes the source's count of 3.
     */
    fun setConfigData(temp: Template) {
        printCount = temp.printCount
        print_horizontal_offset = temp.print_horizontal_offset
        print_vertical_offset = temp.print_vertical_offset
        printFont = temp.printFont
        priceDisplay = temp.priceDisplay
    }

    /**
     * Copies the same options as setConfigData and also copies the checked state.
     */
    fun setConfigDataLocalBase(temp: Template) {
        printCount = temp.printCount
        print_horizontal_offset = temp.print_horizontal_offset
        print_vertical_offset = temp.print_vertical_offset
        printFont = temp.printFont
        priceDisplay = temp.priceDisplay
        isChecked=temp.isChecked
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Template> = object : Parcelable.Creator<Template> {
            override fun createFromParcel(parcel: Parcel): Template {
                parcel.readInt()
                return Template()
            }

            override fun newArray(size: Int): Array<Template?> {
                return arrayOfNulls(size)
            }
        }
    }

}
