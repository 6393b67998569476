/*
 * Request listener that stores the Call, Response and body in fields, leaving subclasses only the
 * error and result callbacks to implement.
 */
package com.obvavo.watermelon.listener

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

abstract class OnHttpRequestListener : IHttpRequestListener {
    var mCall: Call<ResponseBody>? = null
    var mResponseBody: Response<ResponseBody>? = null
    var mBody: ResponseBody? = null
    final override fun onStart(call: Call<ResponseBody>) {
        this.mCall = call
    }

    final override fun onExecute(responseBody: Response<ResponseBody>) {
        this.mResponseBody = responseBody
    }

    final override fun onBody(body: ResponseBody?) {
        this.mBody = body
    }

    /**
     * An exception becomes onError with code "null" and its message, or "null" when it has none.
     */
    override fun onException(e: Exception) {
        onError("null", e.message ?: "null")
    }
}
