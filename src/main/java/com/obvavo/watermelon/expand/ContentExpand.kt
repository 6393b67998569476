/*
 * Extensions that start an activity of a reified class, letting the caller fill in the Intent in a
 * receiver block first, and that inflate a layout resource into a view with no parent.
 */
package com.obvavo.watermelon.expand

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * The block runs on the Intent before it is sent, so extras and flags set there reach the started
 * activity.
 */
inline fun <reified T : Any> Context.startActivity(block: (Intent.() -> Unit) = {}) {
    val intent = Intent(this, T::class.java)
    intent.apply {
        block()
    }
    this.startActivity(intent)
}

inline fun <reified T : Any> Activity.startActivity(block: (Intent.() -> Unit) = {}) {
    val intent = Intent(this, T::class.java)
    intent.apply {
        block()
    }
    this.startActivity(intent)
}

inline fun <reified T : Any> Fragment.startActivity(block: (Intent.() -> Unit) = {}) {
    val intent = Intent(this.context, T::class.java)
    intent.apply {
        block()
    }
    this.startActivity(intent)
}

/**
 * Because there is no parent, layout params on the layout's root element are not applied.
 */
fun Activity.getViewById(@LayoutRes layoutId: Int): View =
    this.layoutInflater.inflate(layoutId, null, false)

fun Fragment.getViewById(@LayoutRes layoutId: Int): View =
    this.layoutInflater.inflate(layoutId, null, false)

fun Context.getViewById(@LayoutRes layoutId: Int): View =
    LayoutInflater.from(this).inflate(layoutId, null, false)
