/*
 * Turns a raw HTTP response string into one typed object. onResult parses the BaseModule<String>
 * envelope, then parses its data string into the subclass's T class from getT() and passes the
 * result to onNext. Failed envelopes, null data and network exceptions all go through doError,
 * which posts onError to the main thread with a code and message.
 */
package com.melbebex.android.jccloudprinter.interfacer

import com.alibaba.fastjson.TypeReference
import com.android.jcycgj.net.BaseModule
import com.obvavo.watermelon.listener.OnHttpRequestListener
import com.obvavo.watermelon.util.Log
import com.obvavo.watermelon.util.json2Any
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.reflect.ParameterizedType
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 网络请求入口
 */
abstract class JCCallBack<T : Any> : OnHttpRequestListener() {

    /**
     * Reads T from the subclass's declared superclass, so a concrete subclass must name the type
     * directly, e.g. object : JCCallBack<User>(); a superclass without type arguments makes the
     * ParameterizedType cast throw.
     */
    private fun getT(): Class<T> {
        val type = javaClass.genericSuperclass as ParameterizedType
        return type.actualTypeArguments[0] as Class<T>
    }

    /**
     * Called directly on the thread that runs onResult, while errors are posted to the main
     * thread.
     */
    abstract fun onNext(t: T)
    override fun onError(code: String, msg: String) {}
    override fun onException(e: Exception) {
        e.printStackTrace()
        // Timeouts and unresolved hosts map to code -4; any other exception gives -3 with its
        // message, or a fallback text when the message is null.
        if (e is SocketTimeoutException || e is UnknownHostException) {
            doError("-4", "网络不太给力")
        } else {
            doError("-3", e.message ?: "未知异常")
        }
    }

    override fun onResult(s: String) {
        Log.d("httpResult", "result==$s")
        // A null parse result falls back to an empty BaseModule, so the isSuccess check below
        // still runs.
        val json = json2Any(
            s,
            object : TypeReference<BaseModule<String>>() {}
        ) ?: BaseModule<String>()
        if (json.isSuccess) {
            json.data?.let {
                onNext(json2Any(it, getT())!!)
            }
                ?: doError("-2", "业务数据为空")
        } else {
            doError(json.code, json.error)
        }
    }

    /**
     * 在主线程运行回调
     */
    fun doError(code: String, msg: String) {
        GlobalScope.launch(Dispatchers.Main) {
            onError(code, msg)
        }
    }
}
