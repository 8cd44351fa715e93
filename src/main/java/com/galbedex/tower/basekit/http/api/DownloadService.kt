/*
 * Retrofit interface for downloads from a URL passed at call time; @Streaming returns the body
 * unbuffered, and the two methods differ only in their urlname header.
 */
package com.galbedex.tower.basekit.http.api

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadService {

    @Streaming
    @Headers("urlname:galbedex-ftp")
    @GET
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String): Call<ResponseBody>

    @Streaming
    @Headers("urlname:galbedex-apifile")
    @GET
    fun downloadFileForQNiu(@Url fileUrl: String): Call<ResponseBody>
}
