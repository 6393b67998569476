/*
 * Groups a numeric id and a name with a list of Template objects, and is open so it can be
 * subclassed. Its parcel form is one marker int, which createFromParcel reads back to keep the
 * parcel position aligned before it returns a new empty bean.
 */
package com.android.jckdcs.model

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

open class PrintConfigBean : Parcelable {
    var id = -1
    var name: String = ""
    var template = ArrayList<Template>()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrintConfigBean> = object : Parcelable.Creator<PrintConfigBean> {
            override fun createFromParcel(parcel: Parcel): PrintConfigBean {
                parcel.readInt()
                return PrintConfigBean()
            }

            override fun newArray(size: Int): Array<PrintConfigBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
