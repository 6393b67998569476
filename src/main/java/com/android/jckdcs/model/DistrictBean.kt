/*
 * Holds one district record and flattens it into an Android Parcel; writeToParcel and
 * createFromParcel must handle all eight fields in the same order and with the same types.
 */
package com.android.jckdcs.model

import android.os.Parcel
import android.os.Parcelable

data class DistrictBean(
    var id: Int = -1,
    var name: String = "",
    var paths: String = "",
    var paths_name: String = "",
    var pid: Int = -1,
    var short_name: String = "",
    var type: Int = -1,
    var isChecked: Boolean = false
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(paths)
        parcel.writeString(paths_name)
        parcel.writeInt(pid)
        parcel.writeString(short_name)
        parcel.writeInt(type)
        // isChecked travels as an int, 1 for true and 0 for false.
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DistrictBean> {
        override fun createFromParcel(parcel: Parcel): DistrictBean {
            // Reads follow the write order exactly; any nonzero final int gives isChecked true,
            // and each !! throws if a string reads back null.
            return DistrictBean(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DistrictBean?> {
            return arrayOfNulls(size)
        }
    }
}
