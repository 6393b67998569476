/*
 * Callbacks for a Retrofit request, covering its Call, the Response and body, an error, a string
 * result or an exception.
 */
package com.obvavo.watermelon.listener

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

interface IHttpRequestListener {
    fun onStart(call: Call<ResponseBody>)
    fun onExecute(responseBody: Response<ResponseBody>)
    fun onBody(body: ResponseBody?)
    fun onError(code: String, msg: String)
    fun onResult(s: String)
    fun onException(e: Exception)
}
