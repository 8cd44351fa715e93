package com.galbedex.tower.basekit.constant

import com.galbedex.tower.basekit.utils.common.Preference

/**
 * Cookies kept per request URL and per host, read back by HeaderInterceptor through
 * Preference(host).
 */
object HttpConstant {
    fun encodeCookie(cookies: List<String>): String =
        cookies.flatMap { it.split(";") }.map { it.trim() }.filter { it.isNotEmpty() }.distinct().joinToString(";")

    fun saveCookie(url: String, domain: String, cookie: String) {
        var byUrl: String by Preference(url, "")
        byUrl = cookie
        var byDomain: String by Preference(domain, "")
        byDomain = cookie
    }
}
