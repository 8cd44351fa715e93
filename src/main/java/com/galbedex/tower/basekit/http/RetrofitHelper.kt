/*
 * Builds and caches Retrofit instances so that services can be created from interfaces against one
 * base URL. getService looks up a Retrofit keyed by base URL plus the interface's class name and
 * builds one with a fresh OkHttpClient on a miss. Each client chains base-URL, logging, header and
 * cache interceptors, uses the shared disk Cache and a persistent cookie jar, and has 15-second
 * timeouts.
 */
package com.galbedex.tower.basekit.http

import com.galbedex.tower.basekit.http.cookies.CookieJarImpl
import com.galbedex.tower.basekit.http.cookies.store.PersistentCookieStore
import com.galbedex.tower.basekit.http.interceptor.BaseUrlInterceptor
import com.galbedex.tower.basekit.http.interceptor.CacheInterceptor
import com.galbedex.tower.basekit.http.interceptor.HeaderInterceptor
import com.galbedex.tower.basekit.utils.common.LibKit

import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

object RetrofitHelper {
    private var mBaseUrl = "http://api.vendor.example/"
    /**
     * Keyed by mBaseUrl followed by the service's fully qualified class name; it is a plain
     * HashMap with no locking.
     */
    private val retrofitHashMap = HashMap<String, Retrofit>()

    /**
     * One Cache for the cache directory, shared by every client built here.
     */
    private val mCache: Cache by lazy {
        val file = File(LibKit.getContext().cacheDir, "cache")
        // The size limit is 1024 * 1024 * 50 = 52,428,800 bytes, kept in a "cache" folder inside
        // the app cache directory.
        Cache(file, 1024 * 1024 * 50L)
    }

    fun <T> getService(service: Class<T>): T? {
        val retrofit = getRetrofit(service)
        return retrofit?.create(service)
    }

    private fun getRetrofit(service: Class<*>): Retrofit? {
        // mBaseUrl is only read in this object, so each service interface ends up with one
        // Retrofit.
        if (retrofitHashMap[mBaseUrl + service.name] != null) {
            return retrofitHashMap[mBaseUrl + service.name]
        }
        val retrofit = Retrofit.Builder()
            .baseUrl(mBaseUrl)
            .client(getOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        retrofitHashMap[mBaseUrl + service.name] = retrofit //缓存retrofit 对于相同的api不重复创建
        return retrofit
    }

    /**
     * A new client is built for every uncached Retrofit; all clients share the one Cache.
     */
    private fun getOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient().newBuilder()
        //设置缓存
        val loggingInterceptor = HttpLoggingInterceptor()
        // Level NONE keeps the logging interceptor in the chain but makes it log nothing.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        // Interceptors run in the order added, so the header and cache interceptors see the
        // request after BaseUrlInterceptor has handled it.
        builder
            .addInterceptor(BaseUrlInterceptor())
            .addInterceptor(loggingInterceptor)
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(CacheInterceptor())
            .cache(mCache)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .cookieJar(CookieJarImpl(PersistentCookieStore(LibKit.getContext())))
        return builder.build()
    }
}
