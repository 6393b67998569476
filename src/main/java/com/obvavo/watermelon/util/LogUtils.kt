/*
 * Top-level helpers that forward to android.util.Log at each level, sharing one global on/off
 * switch and one default tag. While isShowLog is false, each helper writes nothing, and a null
 * message is printed as the text null.
 */
package com.obvavo.watermelon.util

import android.util.Log

var isShowLog: Boolean = true
/**
 * Used as the tag whenever a caller omits one; it starts empty.
 */
var mTag: String = ""

fun logW(tag: String = mTag, msg: String?) {
    if (isShowLog) Log.w(tag, if(msg == null) "null" else msg)
}

fun logE(tag: String = mTag, msg: String?) {
    if (isShowLog) Log.e(tag, if(msg == null) "null" else msg)
}

fun logV(tag: String = mTag, msg: String?) {
    if (isShowLog) Log.v(tag, if(msg == null) "null" else msg)
}

fun logD(tag: String = mTag, msg: String?) {
    if (isShowLog) Log.d(tag, if(msg == null) "null" else msg)
}

fun logI(tag: String = mTag, msg: String?) {
    if (isShowLog) Log.i(tag, if(msg == null) "null" else msg)
}

fun logWTF(tag: String = mTag, msg: String?) {
    if (isShowLog) Log.wtf(tag, if(msg == null) "null" else msg)
}
