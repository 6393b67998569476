/*
 * Turns a raw HTTP response string into a typed result for a subclass. onResult parses the outer
 * BaseModule envelope, decodes its data string into T, and passes it to onNext. Business failures,
 * empty data and transport exceptions all go through doError, which calls onError on the main
 * thread.
 */
package com.android.jckdcs.net

import com.alibaba.fastjson.TypeReference
import com.obvavo.watermelon.listener.OnHttpRequestListener
import com.obvavo.watermelon.util.Log
import com.obvavo.watermelon.util.json2Any
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.lang.reflect.ParameterizedType
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 接口回调 List
 */
abstract class JCMachineListCallBack<T> : OnHttpRequestListener() {
    // 取子类声明的泛型参数类型
    @Suppress("UNCHECKED_CAST")
    private val clazz: Class<T>
        get() {
            // Reads T from the runtime class's generic superclass. This only works when a concrete
            // subclass names a plain class, as in object : JCMachineListCallBack<Foo>() giving
            // Foo.class.
            val type = javaClass.genericSuperclass as ParameterizedType
            return type.actualTypeArguments[0] as Class<T>
        }

    override fun onResult(s: String) {
        Log.d("httpResult", "result==$s")
        val baseEntity = json2Any<BaseModule<String>>(s,
                object : TypeReference<BaseModule<String>>() {}) ?: BaseModule<String>()
        // The success check here uses isSuccess1, while the sibling callbacks use isSuccess.
        if (baseEntity.isSuccess1) {
            // 成功
            val data = baseEntity.data
            // A successful envelope with no data is reported as code -2.
            if (data == null) {
                doError("-2", "业务数据为空")
                return
            }
            onNext(json2Any(data, clazz)!!)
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
        MainScope().launch(Dispatchers.Main) {
            onError(code, msg)
        }
    }

    abstract fun onNext(t: T)
}
