/*
 * Holds one element of a print template: its type, position and size, text styling, line and dash
 * settings, date and QR code options, read from JSON through fastjson with two keys renamed.
 * Parceling writes only a marker int, and reading consumes that int and returns a fresh default
 * instance, so no field values travel in the parcel.
 */
package com.android.jckdcs.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONField
import java.util.ArrayList

class Model : Parcelable {

    var type: String = ""
    var width = -1f
    var height = -1f
    var x = -1f
    var y = -1f
    var id: String = ""
    var value: String = ""

    var lineMode = -1
    var rotate = -1
    var fieldName: String = ""
    var textPosition = -1
    var fontSize = 0f
    var textAlignHorizonral = 1
    var textAlignVertical = -1
    var lineWidth = 0f
    var fontStyle: ArrayList<String> = ArrayList()
    var fontFamily: String = ""
    var hint: String = ""
    var fontCode: String = ""
    var lineType = 1

    //虚线边框
    var dashwidth: ArrayList<Float> = ArrayList()
    var dateFormat: String = ""
    var timeFormat: String = ""
    var zIndex = 0
    var letterSpacing // 字母间距
            = 0f
    var textHeight // 换行后行距
            = 0f
    var ignoreFields: ArrayList<String> = ArrayList()
    var lineSpacing // 行距
            = 0f
    var wordSpacing // 词距
            = 0f
    var dateIsRefresh = 0 //1:刷新时间,0:不刷新时间
    var correctLevel = 0 //二维码纠错级别
    var codeType = 0 //二维码扫码方式 0：正向扫码 ，1：反向扫码

    /**
     * fastjson reads and writes this field under the JSON key isLock, and the value 1 marks the
     * element as locked.
     */
    @JSONField(name = "isLock")
    var lock = 0 //1：锁定

    @JSONField(name = "title")
    var isTitle = false //表格的转换使用，该字段代表表头字段

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Model> = object : Parcelable.Creator<Model> {
            override fun createFromParcel(parcel: Parcel): Model {
                parcel.readInt()
                return Model()
            }

            override fun newArray(size: Int): Array<Model?> {
                return arrayOfNulls(size)
            }
        }
    }
}
