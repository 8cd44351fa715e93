/*
 * Adapts OkHttp's cookie callbacks to a PersistentCookieStore. Response cookies are stored under
 * their host, and each request receives the unexpired ones that match its URL.
 */
package com.galbedex.tower.basekit.http.cookies

import com.galbedex.tower.basekit.http.cookies.store.PersistentCookieStore
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * OkHttp's cookie jar over a PersistentCookieStore.
 */
class CookieJarImpl(private val store: PersistentCookieStore) : CookieJar {
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) = store.add(url, cookies)

    override fun loadForRequest(url: HttpUrl): List<Cookie> = store.get(url)
}
