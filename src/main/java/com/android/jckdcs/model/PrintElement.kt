/*
 * Describes one printable layout: its thumbnail and preview image strings, name, size, content
 * thumbnail, background image and the Model elements placed on it. The elements list stays null
 * until it is assigned, so callers must check for null.
 */
package com.android.jckdcs.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONField
import java.util.ArrayList

class PrintElement : Parcelable {
    var thumbnail: String = "" //缩略图
    var previewImage: String = "" //预览图
    var name: String = ""
    var width = 0f
    var height = 0f

    @JSONField(name = "contentThumbnail")
    var contentThumbnail = ""

    @JSONField(name = "background")
    var backgroundImage = ""

    var elements: ArrayList<Model>? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrintElement> = object : Parcelable.Creator<PrintElement> {
            // Reads back the single marker int that writeToParcel writes, then returns a new
            // default element.
            override fun createFromParcel(parcel: Parcel): PrintElement {
                parcel.readInt()
                return PrintElement()
            }

            override fun newArray(size: Int): Array<PrintElement?> {
                return arrayOfNulls(size)
            }
        }
    }
}
