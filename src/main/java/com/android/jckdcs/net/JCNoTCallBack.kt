/*
 * Handles responses whose useful part is only the envelope's message. onResult parses the
 * BaseModule wrapper and, when isSuccess holds, hands message to onNext; otherwise it reports the
 * envelope's code and error through doError.
 */
package com.android.jckdcs.net

import android.util.Log
import com.alibaba.fastjson.TypeReference
import com.obvavo.watermelon.listener.OnHttpRequestListener
import com.obvavo.watermelon.util.json2Any
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 接口回调
 */
abstract class JCNoTCallBack : OnHttpRequestListener() {

    override fun onResult(s: String) {
        Log.d("httpResult", "result==$s")
        val baseEntity = json2Any<BaseModule<String>>(s,
                object : TypeReference<BaseModule<String>>() {}) ?: BaseModule<String>()
        if (baseEntity.isSuccess) {
            // 成功
            onNext(baseEntity.message)
        } else {
            // 出型的业务异常
            doError(baseEntity.code, baseEntity.error)
        }

    }

    override fun onException(e: Exception) {
        e.printStackTrace()
        // 捕获客户端的异常
        if (e is SocketTimeoutException || e is UnknownHostException) {
            doError("-4", "网络不太给力")
        } else {
            doError("-3", e.message ?: "未知异常")
        }
    }

    override fun onError(code: String, msg: String) {

    }

    fun doError(code: String, msg: String) {
        // Posts onError onto the main thread instead of calling it on the current thread.
        MainScope().launch(Dispatchers.Main) {
            onError(code, msg)
        }
    }

    /**
     * Called with message.
     */
    abstract fun onNext(msg: String)
}
