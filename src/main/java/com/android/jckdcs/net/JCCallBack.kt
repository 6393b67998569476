/*
 * Turns a raw HTTP response into a typed result. The body is parsed as a BaseModule whose data is
 * itself a JSON string, and on code "0" that string is parsed again into the subclass's type
 * argument and passed to onNext. Failure codes, null data and network exceptions all go through
 * doError, which posts onError to the main thread.
 */
package com.android.jckdcs.net

import com.alibaba.fastjson.TypeReference
import com.obvavo.watermelon.listener.OnHttpRequestListener
import com.obvavo.watermelon.util.Log
import com.obvavo.watermelon.util.json2Any

import java.lang.reflect.ParameterizedType
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

abstract class JCCallBack<T>:OnHttpRequestListener() {
    private fun getT():Class<T>{
        // This works only when a subclass, such as an anonymous object, names T as a concrete
        // class; otherwise the cast fails.
        val type:ParameterizedType = javaClass.genericSuperclass as ParameterizedType
        return type.actualTypeArguments[0] as Class<T>
    }

    override fun onResult(result: String) {
        Log.d("httpResult","result==$result")
        // A body that cannot be parsed gives a default BaseModule with code "-1", so it ends up in
        // the error branch.
        var reseultModel = json2Any(result, object : TypeReference<BaseModule<String>>() {}) ?: BaseModule()


        if(reseultModel.isSuccess){
            val data = reseultModel.data
            if (data==null){
                doError("-2","业务数据为空")
            }else{
                // A data string that parses to null throws here.
                onNext(json2Any(data, getT())!!)
            }
        }else{
            doError(reseultModel.code,reseultModel.error)
        }

    }

    override fun onException(e: Exception) {
        e.printStackTrace()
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

    abstract fun onNext(t: T)

    override fun onError(code: String, msg: String) {
    }
}
