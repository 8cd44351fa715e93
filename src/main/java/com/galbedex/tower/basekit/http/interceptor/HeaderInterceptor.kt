/*
 * Adds a JSON content type, an access token and any stored cookie for the target host to each
 * outgoing request.
 */
package com.galbedex.tower.basekit.http.interceptor

import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.Preference
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    
    /**
     * This is delegated to Preference, so each read fetches the value saved under the token key,
     * with an empty default.
     */
    private var token by Preference("token", "")

    override fun intercept(chain: Interceptor.Chain): Response {
        //原始的http请求
        val originalRequest = chain.request()
        //创建一个Request.Builder后才可以添加请求头
        val builder = originalRequest.newBuilder()
        //添加一些公共的请求头
        builder.addHeader("Content-type", "application/json; charset=utf-8")
            .addHeader("Access-Token", token)
        LogUtils.test("Access-Token:${token}")
        val domain = originalRequest.url().host()  //取Url(服务器)的域名
        val url = originalRequest.url().toString()  //获取Url
        //获取Cookie值
        if (domain.isNotEmpty()) {
            // Cookies are looked up under the request's host name, so each server gets its own
            // stored value. An empty value adds no Cookie header.
            val spDomain: String by Preference(domain, "")
            var cookies = ""
            if (spDomain.isNotEmpty()) {//使用对应的私有cookie
                cookies = spDomain
            }
            if (cookies.isNotEmpty()) {//把Cookie值放入请求报文的请求头中
                builder.addHeader("Cookie", cookies)
            }
        }

        return chain.proceed(builder.build())
    }
}
