/*
 * Wraps a POST: each entry of params becomes a request parameter, the loading dialog is attached,
 * and JCCallBack results are relayed to the caller's HttpRequestCallBack, with every error passing
 * through doError first.
 */
package com.android.jcycgj.net

import android.app.Dialog

import com.android.jckdcs.net.JCCallBack
import com.obvavo.watermelon.request.PostRequest

class HttpRequestUtil<T> {

    fun postForT(
        url: String,
        params: HashMap<String, String>,
        loading:Dialog,
        callBack: HttpRequestCallBack<T>){
        val postRequest = PostRequest().setUrl(url)
        params.forEach {
            postRequest.addParameter(it.key, it.value)
        }
        postRequest.setLoading(loading)
        postRequest.request(object : JCCallBack<T>() {
            override fun onNext(t: T) {
                callBack.onSuccess(t)
            }

            override fun onError(code: String, msg: String) {
                doError(code, msg, callBack)
            }
        })
    }
    /**
     * 处理错误code
     */
    private fun doError(code: String, message: String, callBack: HttpRequestCallBack<T>){

        // A "404" code gets the code prefixed to the message, so code "404" with message "Not
        // Found" becomes "404Not Found"; any other code passes through unchanged.
        when(code){
            "404"->callBack.onError(code, code+message)
            else -> callBack.onError(code,message)
        }
    }
    interface HttpRequestCallBack<T>{
        fun onSuccess(data: T)
        fun onError(code: String, message: String)
    }
}
