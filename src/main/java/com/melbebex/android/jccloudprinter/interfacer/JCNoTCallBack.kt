/*
 * Handles requests whose reply carries no payload. onResult parses only the BaseModule envelope
 * and, on success, passes its message field to onNext; the data field is never read. Failed
 * envelopes and network exceptions go to onError on the main thread through doError.
 */
package com.melbebex.android.jccloudprinter.interfacer

import android.util.Log
import com.alibaba.fastjson.TypeReference
import com.android.jcycgj.net.BaseModule
import com.obvavo.watermelon.listener.OnHttpRequestListener
import com.obvavo.watermelon.util.json2Any
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 网络请求入口
 */
abstract class JCNoTCallBack : OnHttpRequestListener() {

    /**
     * The default lets callers invoke onNext() with an empty message.
     */
    abstract fun onNext(msg: String = "")
    override fun onError(code: String, msg: String) {}
    override fun onException(e: Exception) {
        e.printStackTrace()
        // Timeouts and unknown hosts become -4; any other exception becomes -3 with its message or
        // a fallback text.
        if (e is SocketTimeoutException || e is UnknownHostException) {
            doError("-4", "网络不太给力")
        } else {
            doError("-3", e.message ?: "未知异常")
        }
    }

    override fun onResult(s: String) {
        Log.d("httpResult", "result==$s")
        val json = json2Any<BaseModule<String>>(
            s,
            object : TypeReference<BaseModule<String>>() {}
        ) ?: BaseModule<String>()
        if (json.isSuccess) {
            // Runs on onResult's thread, while errors are posted to the main thread.
            onNext(msg = json.message)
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
