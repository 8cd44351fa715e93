package com.galbedex.tower.basekit.http.cookies.store

import android.content.Context
import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * Cookies per host, kept in SharedPreferences so they outlive the process. Expired cookies are
 * dropped when read.
 */
class PersistentCookieStore(context: Context) {
    private val prefs = context.getSharedPreferences("cookie_prefs", Context.MODE_PRIVATE)

    @Synchronized
    fun add(url: HttpUrl, cookies: List<Cookie>) {
        val kept = stored(url).filter { old -> cookies.none { it.name() == old.name() } } + cookies
        prefs.edit().putStringSet(url.host(), kept.map { it.toString() }.toSet()).apply()
    }

    @Synchronized
    fun get(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        return stored(url).filter { it.expiresAt() > now && it.matches(url) }
    }

    /** Every cookie kept for the URL's host, whatever its path or expiry. */
    private fun stored(url: HttpUrl): List<Cookie> =
        prefs.getStringSet(url.host(), emptySet())!!.mapNotNull { Cookie.parse(url, it) }
}
