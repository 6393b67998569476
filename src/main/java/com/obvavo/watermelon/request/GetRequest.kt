/*
 * Builds and runs one GET request. Construction copies the global parameters and headers from
 * HttpManager. Later add calls then extend or overwrite those keys in this request's own maps.
 * request() launches a GlobalScope coroutine on Main and shows the optional loading dialog.
 * getAsyncJob runs the blocking call on Dispatchers.Default. On success the listener gets onBody,
 * then onResult. On a non-2xx status it gets onError, and on a thrown exception it gets
 * onException.
 */
package com.obvavo.watermelon.request

import android.app.Dialog

import com.obvavo.watermelon.expand.dismissAllowingStateLoss
import com.obvavo.watermelon.expand.showAllowingStateLoss
import com.obvavo.watermelon.listener.IHttpRequestListener
import com.obvavo.watermelon.util.Log

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * <pre>
 *  GET 请求
 *     </pre>
 */
class GetRequest {
    private val mParameterMap = HashMap<String, String>()
    private val mHeaderMap = HashMap<String, String>()
    private var mUrl: String = ""
    private var mLoading: Dialog? = null

    init {
        // The defaults are copied first, so an addParameter or addHeader call with the same key
        // replaces the global value for this request only.
        mParameterMap.putAll(HttpManager.parameter)
        mHeaderMap.putAll(HttpManager.head)
    }

    fun addParameter(key: String, value: String): GetRequest {
        mParameterMap[key] = value
        return this
    }

    fun addAllParameter(value: Map<String, String>): GetRequest {
        mParameterMap.putAll(value)
        return this
    }

    fun addHeader(key: String, value: String): GetRequest {
        mHeaderMap[key] = value
        return this
    }

    fun addAllHeader(value: Map<String, String>): GetRequest {
        mHeaderMap.putAll(value)
        return this
    }

    /**
     * 设置链接地址
     * @param url url
     * @return this
     */
    fun setUrl(url: String): GetRequest {
        mUrl = url
        return this
    }


    fun setLoading(load: Dialog): GetRequest {
        this.mLoading = load
        return this
    }

    /**
     * 异步
     */
    @JvmOverloads
    fun request(listenerHttp: IHttpRequestListener, isStart: Boolean = true) = GlobalScope.launch(
        Dispatchers.Main, if (isStart) CoroutineStart.DEFAULT else CoroutineStart.LAZY
    ) {
        // If isStart is false the coroutine is LAZY, so neither the dialog nor the call runs until
        // the caller starts the returned Job.
        mLoading?.showAllowingStateLoss()

        // A null result means onException has already fired and the dialog was dismissed, so the
        // coroutine simply ends.
        val response = getAsyncJob(listenerHttp) ?: return@launch
        mLoading?.dismissAllowingStateLoss()
        val responseBody: ResponseBody? = response.body()
        try {
            when {
                response.isSuccessful -> {
                    listenerHttp.onBody(responseBody)
                    // string() reads the whole body after onBody has received the same object. A
                    // missing body is passed as the literal text "null".
                    listenerHttp.onResult(responseBody?.string() ?: "null")
                }
                else -> {
                    // A non-2xx status is reported with its code as text, for example "404", plus
                    // the status message.
                    listenerHttp.onError(response.code().toString(), response.message())
                }
            }
        } catch (e: Exception) {
            // An exception with a null message is reported with its string form.
            listenerHttp.onError("exception", e.message ?: e.toString())
        } finally {
            // The body is closed even when a listener callback throws.
            responseBody?.close()
        }
    }


    private suspend fun getAsyncJob(listenerHttp: IHttpRequestListener): Response<ResponseBody>? {
        Log.d("get params", "url==$mUrl\r\nparams==$mParameterMap")
        val call = HttpManager.createGet(mUrl, mParameterMap, mHeaderMap)
        // execute() blocks, so it runs off the main thread. onExecute and onException are
        // therefore called on a Default dispatcher thread, not on Main.
        return withContext(Dispatchers.Default) {
            try {
                call.execute().also {
                    listenerHttp.onExecute(it)
                }
            } catch (e: Exception) {
                listenerHttp.onException(e)
                // The dialog is dismissed here because the caller returns early on null and skips
                // its own dismiss.
                mLoading?.dismissAllowingStateLoss()
                null
            }
        }
    }
}
