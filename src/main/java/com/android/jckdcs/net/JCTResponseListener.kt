/*
 * Two-method listener: onSuccess gets a typed result, onError a message.
 */
package com.android.jckdcs.net

interface JCTResponseListener<T> {
    fun onSuccess(t: T)
    fun onError(message: String)
}
