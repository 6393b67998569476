/*
 * Carries one print job's settings between Android components as a Parcelable: the template, the
 * products, the page range, copy count, density, price display mode and offsets. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order, because a Parcel holds
 * no field names.
 */
package com.android.jckdcs.model.print

import android.os.Parcel
import android.os.Parcelable
import com.android.jckdcs.model.Product

class PrintInfoBean(
    var printTemplate: TemplateModuleLocal? = null,
    var productList: MutableList<Product>? = null,
    var pageStart: Int = 1,
    var pageEnd: Int = 1,
    var printCount: Int = 1,
    var printDensity: Int = 1,
    var priceDisplay: Int = 0,
    var hOffset: Float = 0F,
    var vOffset: Float = 0F
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The template goes in as a Java-serialized object, not a Parcelable, so everything
        // reachable from it must be Serializable or the write throws.
        dest.writeSerializable(printTemplate)
        // A null list is written as a single 0 flag, and a present list as 1, its size, then each
        // Product. An empty list therefore stays distinct from null: it is written as 1 followed
        // by 0.
        productList?.let { list ->
            dest.writeInt(1)
            dest.writeInt(list.size)
            list.forEach {
                it.writeToParcel(dest, flags)
            }
        } ?: kotlin.run {
            dest.writeInt(0)
        }
        dest.writeInt(pageStart)
        dest.writeInt(pageEnd)
        dest.writeInt(printCount)
        dest.writeInt(printDensity)
        dest.writeInt(priceDisplay)
        dest.writeFloat(hOffset)
        dest.writeFloat(vOffset)
    }

    companion object CREATOR : Parcelable.Creator<PrintInfoBean> {
        override fun createFromParcel(source: Parcel): PrintInfoBean {
            val printTemplate = source.readSerializable() as TemplateModuleLocal?
            val productList = (if (source.readInt() == 0) null else {
                val list = mutableListOf<Product>()
                for (i in 0 until source.readInt()) {
                    list.add(Product.CREATOR.createFromParcel(source))
                }
                list
            }) as MutableList<Product>?
            val pageStart = source.readInt()
            val pageEnd = source.readInt()
            val printCount = source.readInt()
            val printDensity = source.readInt()
            val priceDisplay = source.readInt()
            val hOffset = source.readFloat()
            val vOffset = source.readFloat()
            return PrintInfoBean(
                printTemplate,
                productList,
                pageStart,
                pageEnd,
                printCount,
                printDensity,
                priceDisplay,
                hOffset,
                vOffset
            )
        }

        override fun newArray(size: Int): Array<PrintInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
