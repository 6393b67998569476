/*
 * Banner entry with title, image and link strings, made Parcelable so it can travel in Intents or
 * Bundles.
 */
package com.android.jckdcs.model

import android.os.Parcel
import android.os.Parcelable

data class Banner(
    var title: String = "",
    var banner_img: String = "",
    var url: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(banner_img)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Banner> {
        override fun createFromParcel(parcel: Parcel): Banner {
            // Reads the strings in the same order writeToParcel writes them. The constructor
            // fields are non-null Strings, so each written value is non-null and the !! holds for
            // parcels this class wrote.
            return Banner(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Banner?> {
            return arrayOfNulls(size)
        }
    }
}
