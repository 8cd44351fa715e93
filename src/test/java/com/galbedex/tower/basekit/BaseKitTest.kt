/*
 * Robolectric tests of basekit helpers, each run after LibKit.init with the test application. They
 * cover the md5 string extension, the ss extension that sends an HttpResultBase to its success or
 * error callback, and BaseUrlInterceptor's choice of host from a urlname header. A last test
 * checks TipDialog's title and confirm button. Results that arrive through the main looper are
 * awaited by idling that looper before asserting.
 */
package com.galbedex.tower.basekit

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.galbedex.tower.basekit.ext.md5
import com.galbedex.tower.basekit.ext.ss
import com.galbedex.tower.basekit.http.interceptor.BaseUrlInterceptor
import com.galbedex.tower.basekit.model.HttpResultBase
import com.galbedex.tower.basekit.ui.dialog.TipDialog
import com.galbedex.tower.basekit.utils.common.LibKit
import io.reactivex.Observable
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BaseKitTest {

    @Before
    fun setUp() {
        LibKit.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun passwordHashIsUppercaseMd5() {
        // The expected digest is uppercase hex, so a lowercase result fails.
        assertEquals("E10ADC3949BA59ABBE56E057F20F883E", "123456".md5())
    }

    @Test
    fun ssSplitsSuccessFromFailure() {
        val seen = mutableListOf<String>()
        // The success flag decides the callback. The failing result's code "5" reaches the error
        // callback as it.code.
        Observable.just(result(true, "0")).ss({ seen += "ok" }, { seen += "err" })
        Observable.just(result(false, "5")).ss({ seen += "ok" }, { seen += "err:" + it.code })
        // Idles the main looper in 10 ms steps until both callbacks have run or 5 seconds pass.
        // Comparing as a set ignores the order in which they ran.
        val end = System.currentTimeMillis() + 5000
        while (seen.size < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
        }
        assertEquals(setOf("ok", "err:5"), seen.toSet())
    }

    @Test
    fun baseUrlInterceptorPicksHostFromHeader() {
        // Three known urlname values each map to a fixed host, any other value gets a default
        // host, and with no header the request keeps its own host.
        assertEquals("apifile.vendor.example", hostFor("galbedex-apifile"))
        assertEquals("www.vendor.example", hostFor("galbedex-ftp"))
        assertEquals("api.airmap.com", hostFor("airmap"))
        assertEquals("api.vendor.example", hostFor("anything-else"))
        assertEquals("example.org", hostFor(null))
    }

    @Test
    fun tipDialogInflatesItsLayoutAndReportsConfirm() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var confirmed = false
        val dialog = TipDialog(activity)
        dialog.setTitle("Delete route?")
        dialog.delegate = object : TipDialog.Delegate {
            override fun onCancelClick() {}
            override fun onYesClick(input: String?) { confirmed = true }
        }
        // Showing and clicking go through the main looper, so it is idled before the latest dialog
        // is read.
        dialog.show()
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
        val shown = ShadowDialog.getLatestDialog()
        assertEquals("Delete route?", shown.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // One click must both call onYesClick and close the dialog.
        shown.findViewById<TextView>(R.id.tv_confirm)!!.performClick()
        assertTrue(confirmed)
        assertFalse(shown.isShowing)
    }

    /**
     * Builds a response with only the success flag and code set.
     */
    private fun result(success: Boolean, code: String) = HttpResultBase().apply {
        this.success = success
        this.code = code
    }

    /** Runs the interceptor over a request to example.org and returns the host it proceeded to. */
    private fun hostFor(urlName: String?): String {
        // The chain records the request the interceptor hands to proceed and answers with a bare
        // 200. Its other methods only satisfy the Chain interface.
        val request = Request.Builder().url("http://example.org/v1/files?x=1")
            .apply { if (urlName != null) header("urlname", urlName) }.build()
        var sent: Request? = null
        val chain = object : Interceptor.Chain {
            override fun request() = request
            override fun proceed(request: Request): Response {
                sent = request
                return Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK").build()
            }
            override fun connection(): Connection? = null
            override fun call(): Call = throw UnsupportedOperationException()
            override fun connectTimeoutMillis() = 0
            override fun withConnectTimeout(timeout: Int, unit: TimeUnit) = this
            override fun readTimeoutMillis() = 0
            override fun withReadTimeout(timeout: Int, unit: TimeUnit) = this
            override fun writeTimeoutMillis() = 0
            override fun withWriteTimeout(timeout: Int, unit: TimeUnit) = this
        }
        BaseUrlInterceptor().intercept(chain)
        // The interceptor must drop the urlname header and keep the path and query, changing only
        // the host.
        assertNull(sent!!.header("urlname"))
        assertEquals("/v1/files", sent!!.url().encodedPath())
        return sent!!.url().host()
    }
}
