/*
 * Carries image print settings across Android component or process boundaries as a Parcelable. The
 * values live in the nested PrinterImageProcessingInfo. writeToParcel flattens its seven fields in
 * a fixed order, and CREATOR builds a fresh instance and reads them back in that same order. A
 * field added on one side must therefore be added at the same position on the other.
 */
package com.android.jckdcs.model.print

import android.os.Parcel
import android.os.Parcelable

class PrintImageProcessingInfo() : Parcelable {
    var printerImageProcessingInfo = PrinterImageProcessingInfo()

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(printerImageProcessingInfo) {
            out.writeFloat(width)
            out.writeFloat(height)
            out.writeInt(orientation)
            // The margin list is written as a float array, and createFromParcel turns it back into
            // an ArrayList.
            out.writeFloatArray(margin.toFloatArray())
            out.writeInt(printQuantity)
            out.writeFloat(horizontalOffset)
            out.writeFloat(verticalOffset)
        }
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrintImageProcessingInfo> {
        override fun createFromParcel(parcel: Parcel): PrintImageProcessingInfo {
            // Reads the settings in the order writeToParcel wrote them.
            return PrintImageProcessingInfo().apply {
                with(printerImageProcessingInfo) {
                    width = parcel.readFloat()
                    height = parcel.readFloat()
                    orientation = parcel.readInt()
                    margin = parcel.createFloatArray()!!.toCollection(arrayListOf())
                    printQuantity = parcel.readInt()
                    horizontalOffset = parcel.readFloat()
                    verticalOffset = parcel.readFloat()
                }
            }
        }

        override fun newArray(size: Int): Array<PrintImageProcessingInfo?> {
            return arrayOfNulls(size)
        }
    }
    /**
     * Defaults are four zero margins and one copy, and createFromParcel overwrites every field.
     */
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
