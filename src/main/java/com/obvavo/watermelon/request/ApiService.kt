/*
 * Declares Retrofit endpoints whose full address is passed per call through @Url. Each endpoint
 * takes query, part or field maps plus a header map. Each one returns an unparsed Call of
 * ResponseBody, so the caller decides how to read the body and must close it. The plain GET,
 * multipart upload, form POST and streaming download differ only in how the parameters are
 * encoded.
 */
package com.obvavo.watermelon.request

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {
    /**
     * The parameters go into the query string and the headers are added as given.
     */
    @GET
    fun doGet(
        @Url url: String,
        @QueryMap parameters: Map<String, String>,
        @HeaderMap heads: Map<String, String>
    ): Call<ResponseBody>

    /**
     * 上传
     * @param url
     * @param parameters
     * @param images
     * @param heads
     * @return
     */
    @Multipart
    @POST
    fun doLoad(
        @Url url: String,
        @PartMap parameters: Map<String, String>,
        @Part images: List<MultipartBody.Part>,
        @HeaderMap heads: Map<String, String>
    ): Call<ResponseBody>

    /**
     * 表单提交
     * @param url
     * @param parameters
     * @param heads
     * @return
     */
    @FormUrlEncoded
    @POST
    fun doPost(
        @Url url: String,
        @FieldMap parameters: Map<String, String>,
        @HeaderMap heads: Map<String, String>
    ): Call<ResponseBody>

    @Streaming
    @GET
    fun downloadFile(
        @Url url: String,
        @QueryMap parameters: Map<String, String>,
        @HeaderMap heads: Map<String, String>
    ): Call<ResponseBody>
}
