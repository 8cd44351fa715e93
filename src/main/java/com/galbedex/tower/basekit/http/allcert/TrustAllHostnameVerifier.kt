/*
 * Provides a HostnameVerifier that defers to HttpsURLConnection's default verifier, and a helper
 * that builds a TLS SSLSocketFactory with the default key and trust managers.
 */
package com.galbedex.tower.basekit.http.allcert

import com.galbedex.tower.basekit.utils.LogUtils

import java.security.SecureRandom

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory

class TrustAllHostnameVerifier : HostnameVerifier {

    override fun verify(hostname: String, session: SSLSession): Boolean {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }

    companion object {
        fun createSSLSocketFactory(): SSLSocketFactory? {
            var ssfFactory: SSLSocketFactory? = null
            try {
                val sc = SSLContext.getInstance("TLS")
                // null trust managers: use the platform's default certificate validation
                sc.init(null, null, SecureRandom())
                ssfFactory = sc.socketFactory
            } catch (e: Exception) {
                // On any failure the exception is logged and null is returned, so callers must
                // handle a null factory.
                LogUtils.exceptionCatch(e)
            }
            return ssfFactory
        }
    }
}
