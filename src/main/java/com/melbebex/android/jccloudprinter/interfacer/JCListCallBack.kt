/*
 * Handles replies whose data is a JSON array of T. It reads the same envelope as the single-object
 * callback, then parses the data string with json2Array into a List for onNext. Exceptions reach
 * onError on the main thread through doError. A failed envelope or null data calls onError
 * directly on the thread that runs onResult.
 */
package com.melbebex.android.jccloudprinter.interfacer

import android.util.Log
import com.alibaba.fastjson.TypeReference
import com.android.jcycgj.net.BaseModule
import com.obvavo.watermelon.listener.OnHttpRequestListener
import com.obvavo.watermelon.util.json2Any
import com.obvavo.watermelon.util.json2Array
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.reflect.ParameterizedType
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 网络请求入口
 */
abstract class JCListCallBack<T : Any> : OnHttpRequestListener() {

    /**
     * Needs a subclass that names T directly, e.g. object : JCListCallBack<Item>(); T must be a
     * plain class, because a parameterized argument fails the Class cast.
     */
    private fun getT(): Class<T> {
        val type = javaClass.genericSuperclass as ParameterizedType
        return type.actualTypeArguments[0] as Class<T>
    }

    abstract fun onNext(t: List<T>)
    override fun onError(code: String, msg: String) {}
    override fun onException(e: Exception) {
        // Unlike the other callbacks, the stack trace is not printed here. Timeouts and unknown
        // hosts still become -4 and other exceptions -3.
        if (e is SocketTimeoutException || e is UnknownHostException) {
            doError("-4", "网络不太给力")
        } else {
            doError("-3", e.message ?: "未知异常")
        }
    }

    override fun onResult(s: String) {
        Log.d("httpResult", "result==$s")
        // 字符串形式的 JSON 由解析器还原，响应体保持原样
        val unescaped = s
        // Example: "data":"{\"a\":1}" yields the data string {"a":1}; the body itself is not
        // rewritten.
        Log.d("json", "json==$unescaped")
        val json = json2Any(
            unescaped,
            object : TypeReference<BaseModule<String>>() {}
        ) ?: BaseModule<String>()
        if (json.isSuccess) {
            json.data?.let {
                // The element class comes from getT(), so each array entry is built as T.
                onNext(json2Array(it, getT()))
            } ?: let {
                // Code -2 marks a successful envelope that carries no data.
                onError("-2", "业务数据为空")
            }
        } else {
            // Called without doError, so this runs on onResult's thread, not the main thread.
            onError(json.code, json.error)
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
