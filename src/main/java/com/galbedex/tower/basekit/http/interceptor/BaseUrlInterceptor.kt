/*
 * Rewrites the scheme, host and port of outgoing requests while keeping their path and query. A
 * per-request urlname header chooses among fixed base URLs. A set system property overrides that
 * choice for every request.
 */
package com.galbedex.tower.basekit.http.interceptor

import com.galbedex.tower.basekit.utils.LogUtils
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**用于替换真正的请求url，此请求url由我们传入，只拿path*/

class BaseUrlInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val oldHttpUrl = request.url()
        val builder = request.newBuilder()
        val list = request.headers("urlname")
        // A set system property "galbedex.server.url" (local runs, tests) sends every request there.
        val serverUrl = System.getProperty("galbedex.server.url")?.let { HttpUrl.parse(it) }
        // Requests with neither the header nor the property go through unchanged.
        if ((null == list || list.size == 0) && serverUrl == null)
            return chain.proceed(request)

        // The selection header is stripped here, so it never reaches the server.
        builder.removeHeader("urlname")

        //头为我们取的urlname内容
        val urlname = list.firstOrNull()

        // The property wins even when a urlname header names another base. An unknown or missing
        // name falls to the last branch.
        val baseUrl: HttpUrl = if (serverUrl != null) {
            serverUrl
        } else if ("airmap" == urlname) {
            HttpUrl.parse("https://api.airmap.com/")!!
        }else if ("galbedex-ftp" == urlname) {
            HttpUrl.parse("http://www.vendor.example/")!!
        }else if ("galbedex-apifile" == urlname) {
            HttpUrl.parse("http://apifile.vendor.example/")!!
        }else {
            HttpUrl.parse("http://api.vendor.example/")!!
        }

        //重建新的HttpUrl，修改需要修改的url部分
        val newFullUrl = oldHttpUrl
            .newBuilder()
            .scheme(baseUrl.scheme())
            .host(baseUrl.host())
            .port(baseUrl.port())
            .build()
        LogUtils.http("Url-intercept:$newFullUrl")
        return chain.proceed(builder.url(newFullUrl).build())
    }
}
