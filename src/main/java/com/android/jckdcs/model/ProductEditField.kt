/*
 * Describes one editable attribute row in a multi-type list and carries it between Android
 * components as a Parcelable. Each row's view type comes from item_type, which getItemType
 * returns; the companion constants give the values 1 to 4. writeToParcel and CREATOR must handle
 * the fields in the same order and with the same types. The district list is written as its size
 * followed by each DistrictBean, and it is read back in that same shape.
 */
package com.android.jckdcs.model

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity

data class ProductEditField(
    var id: Int = -1,
    var attr_name: String = "",
    var attr_info_type: Int = -1,
    var goods_attr_id: Int = -1,
    var attr_value: String = "",
    var is_system: Int = -1,
    var level: Int = 2,
    var item_type_temp: Int = -1,
    var field: String = "",
    var is_required: Int = -1,
    var is_scan_code: Int = 1,
    var item_type: Int = -1,
    var districtList: List<DistrictBean> = ArrayList<DistrictBean>()
) : MultiItemEntity, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductEditField> = object : Parcelable.Creator<ProductEditField> {
            override fun createFromParcel(parcel: Parcel): ProductEditField {
                // Reads the twelve scalar fields in constructor order, which is also the order
                // writeToParcel writes them; any change to one side must also be made on the
                // other.
                return ProductEditField(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    mutableListOf<DistrictBean>().apply {
                        // The count is read once as the loop bound, so exactly that many
                        // DistrictBean records are taken from the parcel after item_type.
                        for (i in 0 until parcel.readInt())
                            add(DistrictBean.CREATOR.createFromParcel(parcel))
                    }
                )
            }

            override fun newArray(size: Int): Array<ProductEditField?> {
                return arrayOfNulls(size)
            }
        }

        const val GROUPTITLE = 1
        const val GROUPITEM = 2
        const val GROUPDIVIDER = 3
        const val GROUPDISTRICT = 4
    }

    /**
     * With the default of -1, the row matches none of the four companion constants.
     */
    override fun getItemType(): Int {
        return item_type
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(attr_name)
        parcel.writeInt(attr_info_type)
        parcel.writeInt(goods_attr_id)
        parcel.writeString(attr_value)
        parcel.writeInt(is_system)
        parcel.writeInt(level)
        parcel.writeInt(item_type_temp)
        parcel.writeString(field)
        parcel.writeInt(is_required)
        parcel.writeInt(is_scan_code)
        parcel.writeInt(item_type)
        // The size is written first so the reader knows how many DistrictBean entries follow.
        parcel.writeInt(districtList.size)
        districtList.forEach { it.writeToParcel(parcel, flags) }
    }
}
