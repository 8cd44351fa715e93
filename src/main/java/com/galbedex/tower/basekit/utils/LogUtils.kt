/*
 * Sends log messages to Android's Log.d under a fixed tag for each category, and passes
 * crash-report lines to a listener that can be plugged in. Every category method goes through
 * logDebug or logAll, and both drop all output until setIsDebug(true) has been called. logAll also
 * splits long messages into SEGMENT_SIZE pieces. The setCrashLog* methods do not check the debug
 * flag: they hand a level letter, the simple class name of the passed object and the caller's
 * method name to crashReportListener whenever one is set.
 */
package com.galbedex.tower.basekit.utils

import android.text.TextUtils
import android.util.Log

/**
 * 日志打印公用Utils
 */

object LogUtils {

    private const val TAG = "test_log"
    private const val ERROR_TAG = "error_tag"
    private const val ERROR_DB_TAG = "error_db_tag"
    private const val ERROR_CATCH_EXCEPTION = "error_catch_exception"
    private const val HTTP_TAG = "http_log"
    private const val WELCOME_TAG = "welcome_log"
    private const val PERMISSION_TAG = "permission_log"

    /**
     * 3 * 1024 = 3072 characters per piece in logAll; a message of exactly 3072 characters is
     * still logged in a single call.
     */
    private const val SEGMENT_SIZE = 3 * 1024 // log日志长度限制


    /** 打印 http 请求 */
    fun http(msg: String) {
        logDebug(HTTP_TAG, msg)
    }

    /** 打印支付相关请求 */
    fun pay(msg: String) {
        logDebug("fc_pay_tag", msg)
    }

    /** 打印 http 请求过程中的错误的信息 */
    fun httpOverTime(msg: String) {
        logDebug("http_over", msg)
    }


    /** 捕获并打印APP异常情况 */
    fun errorCatch(throwable: Error?) {
        // A null throwable logs nothing, whereas an empty message reaching logDebug is logged as a
        // placeholder line.
        if (throwable != null) {
            logDebug(ERROR_TAG, throwable.toString())
        }
    }

    fun exceptionCatch(exception: Exception?) {
        if (exception != null) {
            logDebug(ERROR_CATCH_EXCEPTION, exception.toString())
        }
    }

    fun exceptionCatchLog(exception: Exception?) {
        if (exception != null) {
            logDebug("catch_exception", exception.toString())
        }
    }

    /** 日志中打印web信息 */
    fun webLog(msg: String) {
        logDebug("webLog", msg)
    }

    /** 日志中打印APP数据提醒 */
    fun errorLog(msg: String) {
        logDebug(ERROR_TAG, msg)
    }

    /** 测试使用日志打印 */
    fun test(msg: String) {
        logDebug(TAG, msg)
    }

    /** HttpDNS 域名解析打印 */
    fun dnsLog(msg: String) {
        logDebug("HttpDnsLog", msg)
    }

    /** 打印ck相关log */
    fun cookie(msg: String) {
        logDebug("cookie_tag", msg)
    }

    /** 打印IM相关信息 */
    fun IM(msg: String) {
        logDebug("nim_tag", msg)
    }

    fun image(msg: String) {
        logDebug("image_tag", msg)
    }

    /** 打印网络数据 */
    fun network(msg: String) {
        logDebug("network_tag", msg)
    }

    /** 打印DB相关数据 */
    fun db(msg: String) {
        logDebug(ERROR_DB_TAG, msg)
    }

    fun dbLog(msg: String) {
        logDebug("db_tag", msg)
    }

    /** 按指定tag打印 */
    fun d(tag: String, msg: String) {
        logDebug(tag, msg)
    }

    /** 路由打印 */
    fun router(msg: String) {
        logDebug("fc_router_tag",msg)
    }

    /** 打印小米推送相关信息 */
    fun miPush(msg: String) {
        logDebug("miPush_tag", msg)
    }

    /** 打印 */
    fun printLog(msg: String) {
        logDebug("printLog", msg)
    }

    /** 打印ck信息 */
    fun debugCookieAll(msg: String) {
        logDebug("debugCookie", msg)
    }

    fun debugCookie(msg: String) {
        // Goes through logAll, so long cookie strings are split into SEGMENT_SIZE pieces;
        // debugCookieAll above uses the same tag but logs in one call.
        logAll("debugCookie", msg)
    }

    /** 打印服务相关信息 */
    fun service(msg: String) {
        logDebug("service_tag", msg)
    }

    fun sophix(msg: String) {
        logDebug("Sophix_tag",msg)
    }

    fun httpAll(msg: String) {
        // Same tag as http, but long bodies are split by logAll instead of being passed in one
        // call.
        logAll(HTTP_TAG, msg)
    }

    /** 文件上传相关数据 */
    fun fileUpload(msg: String) {
        logDebug("FileUpLoader",msg)
    }

    fun permissionLog(msg: String) {
        logDebug(PERMISSION_TAG, msg)
    }

    /**
     * Starts as false, so every log method is silent until setIsDebug(true); the crash-report path
     * ignores this flag.
     */
    private var isDebug: Boolean = false

    fun setIsDebug(isDebug: Boolean) {
        this.isDebug = isDebug
    }

    fun isDebug(): Boolean = isDebug

    /**
     * 仅在debug模式下打印
     *
     * @param msg 日志打印
     */
    private fun logDebug(tag: String?, msg: String) {
        if (!isDebug) return
        // An empty message is not passed on; a fixed placeholder text is logged under the same tag
        // instead.
        if (TextUtils.isEmpty(msg)) {
            Log.d(tag, "println needs a message")
            return
        }
        Log.d(tag, msg)
    }

    /**
     * debug模式下打印，过长的日志按 SEGMENT_SIZE 分段打印
     *
     * @param msg 日志打印
     */
    fun logAll(tag: String?, msg: String) {
        if (!isDebug) {
            return
        }
        if (TextUtils.isEmpty(msg)) {
            Log.d(tag, "println needs a message")
            return
        }
        // Example: a 7000-character message is printed as [0,3072), [3072,6144) and [6144,7000).
        if (msg.length <= SEGMENT_SIZE) {
            Log.d(tag, msg)
        } else {
            var i = 0
            while (i < msg.length) {
                val index = i + SEGMENT_SIZE
                // The end index is clamped to msg.length, so the last piece is shorter and
                // substring never reads past the end.
                val sub = msg.substring(i, if (index >= msg.length) msg.length else index)
                Log.d(tag, sub)
                i = index
            }
        }
    }


    /** 打印支付数据 */
    fun paySecret(msg: String) {
        logDebug("fc_paysecret_tag", msg)
    }

    /** 欢迎页相关日志打印 */
    fun welcomeLog(msg: String) {
        logDebug(WELCOME_TAG, msg)
    }


    /**
     * While this is null, every setCrashLog* call does nothing.
     */
    var crashReportListener: CrashReportListener? = null

    /** 通过 CrashReportListener 记录额外信息，附带调用方的方法名 */
    fun setCrashLogE(o: Any, log: String?) {
        // Frame 0 of a new exception's stack trace is this method itself, so frame 1 is its
        // caller; the lookup stays in each level variant because moving it into setCrashLog would
        // push the caller down to frame 2.
        val methodName = Exception().stackTrace[1].methodName
        setCrashLog("E", o, methodName, log)
    }

    /** 通过 CrashReportListener 记录额外信息，附带调用方的方法名 */
    fun setCrashLogI(o: Any, log: String?) {
        val methodName = Exception().stackTrace[1].methodName
        setCrashLog("I", o, methodName, log)
    }

    /** 通过 CrashReportListener 记录额外信息，附带调用方的方法名 */
    fun setCrashLogD(o: Any, log: String?) {
        val methodName = Exception().stackTrace[1].methodName
        setCrashLog("D", o, methodName, log)
    }


    interface CrashReportListener {
        fun onCrashLog(level: String?, className: String?, methodName: String?, log: String?)
    }

    fun setCrashLog(level: String, o: Any, methodName: String, log: String?) {
        crashReportListener?.let {
            // The class name comes from the runtime class of o, not from the stack frame; for an
            // anonymous class simpleName is an empty string.
            val className: String = o.javaClass.simpleName
            it.onCrashLog(level, className, methodName, log)
        }
    }

}
