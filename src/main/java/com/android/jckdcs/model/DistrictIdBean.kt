/*
 * Carries the four region-level ids of an address and parcels them as four ints; createFromParcel
 * reads them back in the order writeToParcel wrote them, so reordering either side would silently
 * swap ids.
 */
package com.android.jckdcs.model

import android.os.Parcel
import android.os.Parcelable

data class DistrictIdBean(
    var area_id:Int = 0,
    var city_id:Int = 0,
    var province_id:Int = 0,
    var street_id:Int = 0
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(area_id)
        parcel.writeInt(city_id)
        parcel.writeInt(province_id)
        parcel.writeInt(street_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DistrictIdBean> {
        override fun createFromParcel(parcel: Parcel): DistrictIdBean {
            // The positional arguments map to area_id, city_id, province_id and street_id in turn.
            return DistrictIdBean(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<DistrictIdBean?> {
            return arrayOfNulls(size)
        }
    }
}
