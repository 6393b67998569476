/*
 * Makes an object holding an optional list of Model parcelable. Only a marker int goes into the
 * Parcel, and the creator rebuilds a fresh instance from that marker.
 */
package com.android.jckdcs.model

import android.os.Parcel
import android.os.Parcelable

class ActionModel(): Parcelable {
    var models: ArrayList<Model>? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    class Creator : Parcelable.Creator<ActionModel?> {
        override fun createFromParcel(parcel: Parcel): ActionModel? {
            // A nonzero marker, such as the 1 written above, yields a new instance whose models is
            // null; a 0 yields null.
            return if (parcel.readInt() != 0) ActionModel() else null
        }

        override fun newArray(size: Int): Array<ActionModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionModel?> = Creator()
    }
}
