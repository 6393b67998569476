/*
 * Holds one product's store, pricing, promotion and attribute data and flattens it into an Android
 * Parcel so it can be passed between components. writeToParcel writes the fields in a fixed order
 * and CREATOR.createFromParcel reads them back in that same order, so the two must change
 * together.
 */
package com.android.jckdcs.model

import android.os.Parcel
import android.os.Parcelable

data class ProductDetail(
    var store_code: String = "",
    var goods_bar_code: String = "",
    var goods_code: String = "",
    var goods_id: Int = -1,
    var goods_name: String = "",
    var category_name: String = "",
    var brand: String = "",
    var grade: String = "",
    var goods_unit: String = "",
    var is_promote: Int = -1,
    var member_price: String = "",
    var promote_end_date: String = "",
    var promote_price: String = "",
    var promote_start_date: String = "",
    var shop_price: String = "",
    var store_goods_id: Int = -1,
    var origin: String = "",
    var attr: ArrayList<ProductEditField> = ArrayList(),
    var goodsId: Int = -1
) : Parcelable {

    /**
     * The write order is the format. A field added, removed or moved here must be moved
     * identically in createFromParcel, or every later read is misaligned.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(store_code)

        parcel.writeString(goods_bar_code)

        parcel.writeString(goods_code)

        parcel.writeInt(goods_id)

        parcel.writeString(goods_name)

        parcel.writeString(category_name)

        parcel.writeString(brand)

        parcel.writeString(grade)

        parcel.writeString(goods_unit)

        parcel.writeInt(is_promote)

        parcel.writeString(member_price)

        parcel.writeString(promote_end_date)

        parcel.writeString(promote_price)

        parcel.writeString(promote_start_date)

        parcel.writeString(shop_price)

        parcel.writeInt(store_goods_id)

        parcel.writeString(origin)

        // The attribute count goes first so the reader knows how many items to rebuild; for
        // example, 3 is followed by three item records.
        parcel.writeInt(attr.size)
        for (i in attr){
            i.writeToParcel(parcel,flags)
        }
        // goodsId comes after the variable-length list, so the reader reaches it only after
        // consuming every attribute record.
        parcel.writeInt(goodsId)

    }

    /**
     * Returns 0 because no special contents, such as file descriptors, are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductDetail> {
        override fun createFromParcel(parcel: Parcel): ProductDetail {
            // Each `!!` throws if a string slot reads back as null. Every String field is non-null
            // when written, so this signals a parcel whose order no longer matches.
            return ProductDetail(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt().let { size ->
                    // Items are written without class names, so read them through the item creator
                    ArrayList<ProductEditField>(size).apply {
                        for (i in 0.until(size)) {
                            add(ProductEditField.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                parcel.readInt()
            )
        }

        /**
         * Gives the framework an empty array of the requested size for typed-array unparceling.
         */
        override fun newArray(size: Int): Array<ProductDetail?> {
            return arrayOfNulls(size)
        }
    }

}
