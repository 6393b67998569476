/*
 * Represents a shop product for label printing. It holds codes, names, prices, promotion dates,
 * origin, grade, brand, category and extra edit fields, along with selection and print-count
 * state. Parceling carries only a marker int, and createFromParcel returns a new default Product.
 * The companion builds a Product from a ProductDetail by copying that object's catalog fields.
 */
package com.android.jckdcs.model

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class Product : Parcelable {
    var isChecked = false

    //册编号
    var code: String = ""
    var store_code: String = "" //组织编号
    var store_goods_id = -1
    /**
     * This field and store_goods_id form the pair that PrintNum copies and compares.
     */
    var cart_id = -1

    var goods_bar_code: String = "" //条形码存储
    var goods_code: String = "" //商品编码--唯一标识
    var member_price: String = ""
    var goods_unit: String = ""
    var goods_name: String = ""
    var promote_price: String = ""
    var shop_price: String = ""
    var spec: String = ""
    var storeCode: String = ""
    var qpc = -1
    var qpcstr: String = "" //规格单位
    var promote_start_date: String = "" //促销开始时间
    var promote_end_date: String = "" //促销结束时间
    var origin: String = "" //产地
    var grade: String = "" //等级
    var brand: String = "" //品牌
    var category_name: String = "" //分类名称
    var attr: ArrayList<ProductEditField> = ArrayList()
    var is_promote = 2 //是否为促销商品 1 促销商品  2不是促销商品
    var whether_to_print = 2 //是否有打印标签 1不打印标签  2打印标签
    var print_num = -1 //otg商品记录打印数量

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Product> = object : Parcelable.Creator<Product> {
            override fun createFromParcel(parcel: Parcel): Product {
                parcel.readInt()
                return Product()
            }

            override fun newArray(size: Int): Array<Product?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * 将ProductDetail的对象转换成Product对象
         */
        fun covertProductDetailToProduct(productDetail: ProductDetail): Product {
            // Fields that are not set below keep their defaults. These include cart_id, code,
            // spec, qpc, whether_to_print, print_num and isChecked, so cart_id, for example, stays
            // -1.
            val product = Product()
            product.store_code = productDetail.store_code
            product.goods_name = productDetail.goods_name
            product.goods_code = productDetail.goods_code
            product.goods_bar_code = productDetail.goods_bar_code
            product.goods_unit = productDetail.goods_unit
            product.store_goods_id = productDetail.store_goods_id
            product.origin = productDetail.origin
            product.brand = productDetail.brand
            product.grade = productDetail.grade
            product.category_name = productDetail.category_name
            product.shop_price = productDetail.shop_price
            product.member_price = productDetail.member_price
            product.promote_price = productDetail.promote_price
            product.promote_start_date = productDetail.promote_start_date
            product.promote_end_date = productDetail.promote_end_date
            product.is_promote = productDetail.is_promote
            // Assigns the same attr list object rather than a copy, so later edits to it are seen
            // through both the Product and the ProductDetail.
            product.attr = productDetail.attr
            return product
        }
    }
}
