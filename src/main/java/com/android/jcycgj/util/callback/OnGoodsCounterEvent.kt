/*
 * Callback for add and minus events on a nullable item; in T also accepts handlers of a supertype.
 */
package com.android.jcycgj.util.callback

interface OnGoodsCounterEvent<in T> {
    fun onAdd(bean: T?)

    fun onMinus(bean: T?)
}
