/*
 * Follows the same response flow as the single-object callback, but parses the data string as a
 * list of the subclass's type argument. Unlike that callback, onResult calls onError directly on
 * the calling thread. Only network exceptions are posted to the main thread through doError, and
 * they are not printed.
 */
package com.android.jckdcs.net

import android.util.Log

import com.alibaba.fastjson.TypeReference
import com.obvavo.watermelon.listener.OnHttpRequestListener
import com.obvavo.watermelon.util.json2Any
import com.obvavo.watermelon.util.json2Array

import java.lang.reflect.ParameterizedType
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

abstract class JCListCallBack<T>:OnHttpRequestListener() {
    /**
     * The class must be subclassed with a concrete T, because the type is read from the generic
     * superclass.
     */
    private fun getT():Class<T>{
        val type:ParameterizedType = javaClass.genericSuperclass as ParameterizedType
        return type.actualTypeArguments[0] as Class<T>
    }

    override fun onResult(result: String) {
        Log.d("httpResult","result==$result")
        // Unescapes quotes and drops the quote marks around braces, so that an object written as
        // an escaped, quoted string becomes plain nested JSON.
        val result2:String = result.replace("\\\"","\"").replace("\"{","{").replace("}\"","}")
        Log.d("json","json==$result2")
        // The raw response is parsed first; the rewritten text is used only if that fails.
        var reseultModel = json2Any(result, object : TypeReference<BaseModule<String>>() {})
            ?: json2Any(result2, object : TypeReference<BaseModule<String>>() {}) ?: BaseModule()
        if(reseultModel.isSuccess){
            val data = reseultModel.data
            if (data==null){
                onError("-2","业务数据为空")
            }else{
                // The data string is parsed as a JSON array into a List<T>.
                onNext(json2Array(data, getT()))
            }
        }else{
            onError(reseultModel.code,reseultModel.error)
        }

    }

    override fun onException(e: Exception) {
        when(e){
            is SocketTimeoutException, is UnknownHostException ->{
                doError("-4","网络不太给力")
            }
            else ->  doError("-3",e.message ?: "未知异常")
        }
    }

    fun doError(code: String, msg: String){
        MainScope().launch(Dispatchers.Main){
            onError(code,msg)
        }
    }

    override fun onError(code: String, msg: String) {
    }

    abstract fun onNext(t: List<T>)
}
