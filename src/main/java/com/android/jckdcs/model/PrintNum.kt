/*
 * Tracks a print count for one product, identified by its cart_id and store_goods_id pair.
 */
package com.android.jckdcs.model

/**
 * 记录商品的打印数量
 */
class PrintNum {
    var print_num = 0
    var store_goods_id = -1
    var cart_id = -1

    constructor()
    constructor(product: Product) {
        store_goods_id = product.store_goods_id
        cart_id = product.cart_id
    }

    fun setDataByProduct(product: Product) {
        store_goods_id = product.store_goods_id
        cart_id = product.cart_id
    }

    /**
     * Equality uses only cart_id and store_goods_id and ignores print_num, so a set or map holds
     * one entry per product.
     */
    override fun equals(other: Any?): Boolean {
        if (other is PrintNum) {
            val printNum = other
            if (printNum.cart_id == cart_id && printNum.store_goods_id == store_goods_id) {
                return true
            }
        }
        return false
    }

    /**
     * Matches equals: cart_id 2 and store_goods_id 5 give 31*2+5 = 67. Changing either id after
     * the object is put in a hash collection makes that entry unreachable.
     */
    override fun hashCode(): Int {
        return 31 * cart_id + store_goods_id
    }
}
