package com.android.jckdcs.model.print

import android.os.Parcel
import android.os.Parcelable

class PrintImageProcessingInfo() : Parcelable {
    var printerImageProcessingInfo = PrinterImageProcessingInfo()

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR, and naming the companion CREATOR produces it.
     */
    companion object CREATOR : Parcelable.Creator<PrintImageProcessingInfo> {
        override fun createFromParcel(parcel: Parcel): PrintImageProcessingInfo {
            // Reads exactly the one int that writeToParcel wrote, which keeps the parcel position
            // aligned.
            parcel.readInt()
            return PrintImageProcessingInfo()
        }

        override fun newArray(size: Int): Array<PrintImageProcessingInfo?> {
            return arrayOfNulls(size)
        }
    }
    class PrinterImageProcessingInfo{
        /**
         * 图片打印宽度
         */
        var width = 0f

        /**
         * 图片打印高度
         */
        var height = 0f

        /**
         * 图片打印方向
         */
        var orientation = 0

        /**
         * 图片打印边距
         */
        var margin = arrayListOf<Float>(0f, 0f, 0f, 0f)

        /**
         * 图片打印份数
         */
        var printQuantity = 1

        /**
         * 偏移
         */
        var horizontalOffset = 0f
        var verticalOffset = 0f
    }

}
