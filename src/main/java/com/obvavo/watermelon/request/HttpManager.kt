/*
 * Holds the app-wide HTTP setup in one singleton: the base URL, the connect, read and write
 * timeouts, and global headers and parameters that request builders copy when they are created.
 * The first service call builds a single Retrofit/OkHttp client, and it is kept from then on. All
 * setters that affect that client must run before the first request. The create* helpers build
 * Retrofit calls through ApiService. The multipart helper splits a mixed map into plain form
 * fields and file parts.
 */
package com.obvavo.watermelon.request

import com.project.watermelon.kotlin.R
import com.obvavo.watermelon.util.XUtils
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit

/**
 * describe 网络请求基础操作层
 */
object HttpManager {

    /**
     * Read only inside initRetrofit; if it is still null when the client is first built,
     * initRetrofit throws.
     */
    private var mBaseUrl : String? = null
    private var mIsShowLog = false

    /**
     * Built on first access, which comes through mApi. After that the instance is cached, so later
     * changes to the base URL or timeouts do not apply. If initRetrofit throws, lazy stores
     * nothing and tries again on the next access.
     */
    private val mRetrofit: Retrofit by lazy { initRetrofit() }
    /**
     * These maps are live and are exposed by parameter and head. PostRequest copies them in its
     * constructor, so edits here reach only requests created later.
     */
    private val mParameters = HashMap<String, String>()
    private val mHeads = HashMap<String, String>()
    private val mApi: ApiService by lazy { createService(ApiService::class.java) }

    /**
     * All three values are in seconds, as passed to the OkHttp builder.
     */
    private var mConnectTimeout: Long = 15
    private var mReadTimeout: Long = 15
    private var mWriteTimeout: Long = 15


    fun setBaseUrl(baseUrl: String) {
        mBaseUrl = baseUrl
    }

    /**
     * 设置网络连接超时时间
     * @param connectTimeout
     */
    fun setConnectTimeout(connectTimeout: Long) {
        mConnectTimeout = connectTimeout
    }

    /**
     * 设置请求读取时间
     * @param readTimeout
     */
    fun setReadTimeout(readTimeout: Long) {
        mReadTimeout = readTimeout
    }

    /**
     * 设置请求写入时间
     * @param writeTimeout
     */
    fun setWriteTimeout(writeTimeout: Long) {
        mWriteTimeout = writeTimeout
    }

    /**
     * 设置是否显示日志
     */
    fun setShowLog(isShowLog : Boolean){
        mIsShowLog = isShowLog
    }


    /**
     * 添加请求头（公共头）
     *
     * @param key   the key
     * @param value the value
     * @return the string
     */
    fun addHead(key: String, value: String): String? {
        // HashMap.put returns the value that was replaced, or null if the key was new.
        return mHeads.put(key, value)
    }

    /**
     * Gets head.
     *
     * @return the head
     */
    val head: HashMap<String, String>
        get() = mHeads

    /**
     * 清除掉指定key的请求头
     *
     * @param key   the key
     * @return the string
     */
    fun removeHead(key: String): String? {
        return mHeads.remove(key)
    }

    /**
     * 清除掉所有的请求头
     */
    fun removeAllHead() {
        mHeads.clear()
    }

    /**
     * 添加请求参数
     *
     * @param key   the key
     * @param value the value
     * @return the string
     */
    fun addParameter(key: String, value: String): String? {
        return mParameters.put(key, value)
    }

    /**
     * Gets parameter.
     *
     * @return the parameter
     */
    val parameter: HashMap<String, String>
        get() = mParameters

    /**
     * 删除请求参数
     *
     * @param key the key
     */
    fun removeParameter(key: String): String? {
        return mParameters.remove(key)
    }

    /**
     * 清除所有请求参数
     */
    fun removeAllParameter() {
        mParameters.clear()
    }

    internal fun initRetrofit(): Retrofit {

        // Fails before anything is built, with a message taken from a string resource.
        mBaseUrl ?: throw NullPointerException(XUtils.context.getString(R.string.base_url))

        // Each timeout is applied with TimeUnit.SECONDS.
        val builder = OkHttpClient.Builder().connectTimeout(mConnectTimeout, TimeUnit.SECONDS)
                                             .readTimeout(mReadTimeout, TimeUnit.SECONDS)
                                             .writeTimeout(mWriteTimeout, TimeUnit.SECONDS)

        return Retrofit.Builder().baseUrl(mBaseUrl!!).client(builder.build()).build()
    }

    internal fun <T> createService(tClass: Class<T>): T {
        // Every service shares the one cached Retrofit, so the first call here also triggers
        // initRetrofit.
        return mRetrofit.create(tClass)
    }

    internal fun createPost(url: String, map: Map<String, String>, heads: Map<String, String>) = mApi.doPost(url, map, heads)
    internal fun createGet(url: String, map: Map<String, String>, heads: Map<String, String>) = mApi.doGet(url, map, heads)
    /**
     * Sorts the values by type. Strings go into the form-field map, and each File becomes a
     * multipart part named by its key and carrying the file's own name. For example,
     * {"name":"a","avatar":File("x.png")} gives fields {name=a} and one part "avatar" with
     * filename x.png.
     */
    internal fun createPostFile(url: String, map: Map<String, Any>, heads: Map<String, String>): Call<ResponseBody> {
        val map1 = HashMap<String, String>()
        val list = mutableListOf<MultipartBody.Part>()

        map.forEach {
            val key = it.key
            // Any value that is neither a String nor a File throws a RuntimeException before a
            // call is created. PostRequest catches this.
            when (it.value) {
                is String -> map1[key] = it.value as String
                is File -> {
                    val file = it.value as File
                    //分段内容类型，表单类型
                    val type = MediaType.parse("multipart/form-data")
                    val part = RequestBody.create(type, file)
                    list.add(MultipartBody.Part.createFormData(key, file.name, part))
                }

                else -> throw RuntimeException("图文上传,value必须为String或者file")
            }
        }

        return mApi.doLoad(url, map1, list, heads)
    }


    @kotlin.Deprecated("user writeFile2Disk ")
    internal fun createDownFile(url: String, map: Map<String, String>, heads: Map<String, String>): Call<ResponseBody> {
        return mApi.downloadFile(url, map, heads)
    }
}
