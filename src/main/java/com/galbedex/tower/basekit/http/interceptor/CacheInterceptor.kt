/*
 * Serves cached responses when the device is offline. It also rewrites the Cache-Control header of
 * every response, which tells the HTTP cache how long it may reuse that response.
 */
package com.galbedex.tower.basekit.http.interceptor

import com.galbedex.tower.basekit.http.utils.NetWorkUtil
import com.galbedex.tower.basekit.utils.common.LibKit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/**离线缓存---在无网络的时候读取缓存数据*/

class CacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val networkRequest = chain.request()
        return chain.proceed(
            //根据网络情况来获取缓存数据
            if (!NetWorkUtil.isNetworkConnected(LibKit.context)) {//无网络
                // FORCE_CACHE allows only the cache, so a request with nothing cached gets a
                // failed response instead of a network call.
                networkRequest.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()// 从缓存中读取数据
            } else {//有网络
                networkRequest
            }
        ).run {
            // Connectivity is checked again after the call, so the header follows the state at
            // that moment. When offline, the response may be reused stale for 2,419,200 seconds,
            // which is four weeks.
            if (NetWorkUtil.isNetworkConnected(LibKit.context)) {
                newBuilder()
                    .header("Cache-Control", "public, max-age=" + 0)//有网络缓存0秒
                    .removeHeader("Retrofit")
                    .build()
            } else {
                newBuilder()
                    .header(
                        "Cache-Control",
                        "public, only-if-cached, max-stale=" + (4 * 7 * 24 * 60 * 60)
                    )//无网络缓存4周
                    .removeHeader("nyn")
                    .build()
            }
        }
    }
}
