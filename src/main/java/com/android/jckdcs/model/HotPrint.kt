/*
 * Pairs a goods name with a print count and parcels them as a string then an int, read back in
 * that order.
 */
package com.android.jckdcs.model

import android.os.Parcel
import android.os.Parcelable

data class HotPrint(
    var goods_name:String = "",
    var print_num:Int = -1
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goods_name)
        parcel.writeInt(print_num)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HotPrint> {
        override fun createFromParcel(parcel: Parcel): HotPrint {
            // The !! throws if the name reads back null; print_num returns as written, -1
            // included.
            return HotPrint(
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<HotPrint?> {
            return arrayOfNulls(size)
        }
    }
}
