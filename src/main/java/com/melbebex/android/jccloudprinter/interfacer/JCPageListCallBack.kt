/*
 * Parses a paged list reply in two passes. The envelope's data string becomes a BasePageList<T>,
 * then its list field is parsed again into objects of the subclass's T class before onNext
 * receives the page. Exceptions and failed envelopes reach onError on the main thread through
 * doError. Null data calls onError directly.
 */
package com.melbebex.android.jccloudprinter.interfacer

import com.alibaba.fastjson.TypeReference
import com.android.jckdcs.model.BasePageList
import com.android.jcycgj.net.BaseModule
import com.obvavo.watermelon.listener.OnHttpRequestListener
import com.obvavo.watermelon.util.Log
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
abstract class JCPageListCallBack<T : Any> : OnHttpRequestListener() {

    /**
     * The subclass must name T directly, e.g. object : JCPageListCallBack<Order>(), or the casts
     * fail.
     */
    private fun getT(): Class<T> {
        val type = javaClass.genericSuperclass as ParameterizedType
        return type.actualTypeArguments[0] as Class<T>
    }

    abstract fun onNext(t: BasePageList<T>)
    override fun onError(code: String, msg: String) {}
    override fun onException(e: Exception) {
        e.printStackTrace()
        // Timeouts and unknown hosts become -4; other exceptions become -3 with their message or a
        // fallback text.
        if (e is SocketTimeoutException || e is UnknownHostException) {
            doError("-4", "网络不太给力")
        } else {
            doError("-3", e.message ?: "未知异常")
        }
    }

    override fun onResult(s: String) {
        Log.d("httpResult", "result==$s")
        val json = json2Any(
            s,
            object : TypeReference<BaseModule<String>>() {}
        ) ?: BaseModule<String>()
        if (json.isSuccess) {
            json.data?.let {
                // Inside this generic class the TypeReference sees T only as a type variable, so
                // list entries are not yet built as the concrete class.
                val list = json2Any(
                    it,
                    object : TypeReference<BasePageList<T>>() {}
                )!!
                // Turns the parsed list back into its string form and parses it again with the
                // runtime class from getT(), so the elements become real T instances.
                list.list = json2Array(list.list.toString(), getT())
                onNext(list)
            } ?: let {
                // Code -2 marks a successful envelope with no data. It is raised on onResult's
                // thread, not through doError.
                onError("-2", "业务数据为空")
            }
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
