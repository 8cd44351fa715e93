/*
 * Stores the cookies a server sets, after the request has run, through HttpConstant.
 */
package com.galbedex.tower.basekit.http.interceptor

import com.galbedex.tower.basekit.constant.HttpConstant
import okhttp3.Interceptor
import okhttp3.Response

class SaveCookieInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        //请求
        val originalRequest = chain.request()
        //获取Response_domain
        val response_domain = originalRequest.url().host()  //取Url(服务器)的域名
        //获取Response_url
        val response_url = originalRequest.url().toString() //获取Url
        // The storage keys come from the request as it was sent, not from the response.
        val response = chain.proceed(originalRequest)

        //获取Cookie值
        if (response.headers("set-cookie").isNotEmpty()) {
            //取出Set-Cookie的值
            val cookies = response.headers("set-cookie")
            val cookie = HttpConstant.encodeCookie(cookies)
            //保存Cookie
            HttpConstant.saveCookie(response_url, response_domain, cookie)
        }
        return response
    }
}
