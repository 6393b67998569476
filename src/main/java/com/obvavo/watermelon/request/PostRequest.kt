/*
 * Builds and runs one POST request. It starts from copies of HttpManager's global parameters and
 * headers, and its chained setters add more. When any parameter is a File, the request goes out as
 * a multipart upload; otherwise it sends only string fields. The request runs in a GlobalScope
 * coroutine on the main thread, and the blocking execute is moved to Dispatchers.Default. Results,
 * errors and exceptions are reported through IHttpRequestListener, and the optional loading dialog
 * is shown and dismissed around the call.
 */
package com.obvavo.watermelon.request

import android.app.Dialog
import com.obvavo.watermelon.expand.dismissAllowingStateLoss
import com.obvavo.watermelon.expand.showAllowingStateLoss
import com.obvavo.watermelon.listener.IHttpRequestListener
import com.obvavo.watermelon.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class PostRequest {

    /**
     * post参数，添加全局post参数
     */
    private val mParameterMap : HashMap<String, Any> = HashMap(HttpManager.parameter)

    /**
     * post请求头，添加全局请求头
     */
    private val mHeaderMap : HashMap<String, String> = HashMap(HttpManager.head)

    /**
     * 请求地址
     */
    private var mUrl : String = ""

    /***加载框*/
    internal var mLoading: Dialog? = null


    /**
     * 添加单个请求参数
     */
    fun addParameter(key : String, value : String): PostRequest {
        mParameterMap[key] = value
        return this
    }

    /**
     * 添加单个参数为file
     */
    fun addParameter(key : String, value : File) : PostRequest{
        mParameterMap[key] = value
        return this
    }

    /**
     * 添加所有 请求参数 key类型必须为String
     */
    fun addAllParameter(value : Map<String, Any>) : PostRequest{
        // Accepts values of any type. Without files, values that are not Strings are silently
        // dropped; with files, they make createPostFile throw.
        mParameterMap.putAll(value)
        return this
    }

    /**
     * 添加单个头部
     */
    fun addHeader(key : String, value: String) : PostRequest {
        mHeaderMap[key] = value
        return this
    }

    /**
     * 添加所有请求头
     */
    fun addAllHeader(value: Map<String, String>) : PostRequest {
        mHeaderMap.putAll(value)
        return this
    }


    /**
     * 设置URL
     */
    fun setUrl(url: String) : PostRequest {
        mUrl = url
        return this
    }

    /**加载框*/
    fun setLoading(load: Dialog): PostRequest {
        mLoading = load
        return this
    }

    /**
     * With isStart false the coroutine is created LAZY, so nothing happens until the caller starts
     * or joins the returned Job.
     */
    @JvmOverloads
    fun request(listenerHttp: IHttpRequestListener, isStart: Boolean = true): Job =
            GlobalScope.launch(Dispatchers.Main, if (isStart) CoroutineStart.DEFAULT else CoroutineStart.LAZY) {
                mLoading?.showAllowingStateLoss()
                val response = getAsyncJob(listenerHttp)
                mLoading?.dismissAllowingStateLoss()
                // Null means an exception was already passed to onException, so no further
                // callbacks run.
                if(response == null) return@launch
                if(response.isSuccessful){
                    val body = response.body()
                    // onBody receives the body before it is read into a string; a null body
                    // produces the literal text "null".
                    listenerHttp.onBody(body)
                    val result = body?.string() ?:"null"
                    listenerHttp.onResult(result)
                }else{
                    // A non-2xx response reports its HTTP code as a string along with the status
                    // message.
                    listenerHttp.onError(response.code().toString(), response.message())
                }

            }

    /**
     * request common
     */
    private suspend fun getAsyncJob(listenerHttp: IHttpRequestListener): Response<ResponseBody>? {

        Log.d("post params", "url==$mUrl\r\nparams==$mParameterMap")

        val call: Call<ResponseBody>
        // A single File value is enough to switch the whole request to multipart.
        val mapFile = mParameterMap.filter { it.value is File }

        call = if (mapFile.isEmpty()) {
            val map = hashMapOf<String, String>()
            val mapString = mParameterMap.filter { it.value is String }
            mapString.forEach {
                if (it.value is String){
                    map[it.key] = it.value as String
                }
            }

            HttpManager.createPost(mUrl, map, mHeaderMap)
        } else {
            try {
                // createPostFile throws on unsupported value types; the exception is reported on
                // Dispatchers.Default and null is returned.
                HttpManager.createPostFile(mUrl, mParameterMap, mHeaderMap)
            } catch (e: Exception) {
                withContext(Dispatchers.Default) { listenerHttp.onException(e) }
                return null
            }
        }
        // call.execute blocks, so it runs off the main thread. onStart receives the call before
        // execution, and onExecute receives the response before it is returned.
        return withContext(Dispatchers.Default) {
            listenerHttp.onStart(call)
            try {
                val response = call.execute()
                listenerHttp.onExecute(response)
                response
            } catch (e: Exception) {
                listenerHttp.onException(e)
                mLoading?.dismissAllowingStateLoss()
                null
            }
        }

    }
}
