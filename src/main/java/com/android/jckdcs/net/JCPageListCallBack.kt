/*
 * Decodes paged list responses. onResult unwraps the BaseModule envelope, parses its data string
 * as a BasePageList, rebuilds the list elements as T and passes the page to onNext. Envelope
 * failures and transport exceptions go to doError, which runs onError on the main thread.
 */
package com.android.jckdcs.net

import com.alibaba.fastjson.TypeReference
import com.android.jckdcs.model.BasePageList
import com.obvavo.watermelon.listener.OnHttpRequestListener
import com.obvavo.watermelon.util.Log
import com.obvavo.watermelon.util.json2Any
import com.obvavo.watermelon.util.json2Array
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.lang.reflect.ParameterizedType
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 接口回调 List
 */
abstract class JCPageListCallBack<T> : OnHttpRequestListener() {
    // 取子类声明的泛型参数类型
    @Suppress("UNCHECKED_CAST")
    private val clazz: Class<T>
        get() {
            // T comes from the concrete subclass's generic superclass, so the subclass must name a
            // plain class for T.
            val type = javaClass.genericSuperclass as ParameterizedType
            return type.actualTypeArguments[0] as Class<T>
        }

    override fun onResult(s: String) {
        Log.d("httpResult", "result==$s")
        val baseEntity = json2Any<BaseModule<String>>(s,
                object : TypeReference<BaseModule<String>>() {}) ?: BaseModule<String>()
        if (baseEntity.isSuccess) {
            // 成功
            val data = baseEntity.data
            if (data == null) {
                onError("-2", "业务数据为空")
                return
            }
            // Inside this generic class T is erased, so this TypeReference cannot build T
            // elements; the next two steps fix up the list.
            val basePageList = json2Any<BasePageList<T>>(data,
                    object : TypeReference<BasePageList<T>>() {})!!
            // The list is turned back into its string form and parsed again with clazz, then
            // stored on the page so onNext receives real T items.
            val list = json2Array(basePageList.list.toString(), clazz)
            basePageList.list = list
            onNext(basePageList)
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

    fun doError(code: String, msg: String) {
        MainScope().launch(Dispatchers.Main) {
            onError(code, msg)
        }
    }

    override fun onError(code: String, msg: String) {

    }

    abstract fun onNext(t: BasePageList<T>)
}
