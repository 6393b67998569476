/*
 * Bundles a page's banner list and product list and parcels both, each as a presence flag, a
 * count, then its items in the format Banner and Product define. createFromParcel rebuilds them in
 * the same order, so the banner block must come first on both sides and each item reader must
 * consume exactly what its writer produced.
 */
package com.android.jckdcs.model

import android.os.Parcel
import android.os.Parcelable

data class IndexPage(
    var bannerLists:ArrayList<Banner>? = null,
    var hotPrint: ArrayList<Product>? = null
) : Parcelable {

    // Each list is written as a presence flag (0 = null, 1 = present), then its size and items
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (bannerLists == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(bannerLists!!.size)
            bannerLists!!.forEach { it.writeToParcel(parcel, flags) }
        }
        if (hotPrint == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(hotPrint!!.size)
            hotPrint!!.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IndexPage> {
        override fun createFromParcel(parcel: Parcel): IndexPage {

            // A 0 flag yields null rather than an empty list, so null and empty stay distinct; for
            // example, an empty list writes 1 then 0 and reads back as an empty list.
            val banner = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                ArrayList<Banner>(size).apply {
                    repeat(size) {
                        add(Banner.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            val product = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                ArrayList<Product>(size).apply {
                    repeat(size) {
                        add(Product.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            return IndexPage(banner,product)
        }

        override fun newArray(size: Int): Array<IndexPage?> {
            return arrayOfNulls(size)
        }
    }
}
