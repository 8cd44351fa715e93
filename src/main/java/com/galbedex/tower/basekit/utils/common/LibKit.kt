/*
 * Stores the Application and its context in a singleton for code that has no Context of its own,
 * and creates one main-thread Handler when first asked. init must run first, from the Application:
 * until then getContext, getApplication, the context and application properties and
 * getStringByRecouse all throw NullPointerException.
 */
package com.galbedex.tower.basekit.utils.common

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

@SuppressLint("StaticFieldLeak")
object LibKit {
    private var appContext: Context? = null
    private var app: Application? = null
    private var mainHandler: Handler? = null

    // Kotlin callers read these as properties; the get* functions serve the other callers.
    val context: Context @JvmName("context") get() = getContext()
    val application: Application @JvmName("application") get() = getApplication()
    val handler: Handler? @JvmName("handler") get() = getHandler()

    /**
     * 在 Application 中初始化
     */
    fun init(application: Application) {
        this.appContext = application.applicationContext
        this.app = application
    }

    fun getContext() = appContext!!

    fun getApplication() = app!!

    fun getHandler(): Handler? {
        // Created on first call and reused afterwards; because it is bound to the main Looper,
        // work posted to it runs on the UI thread.
        if (mainHandler == null) {
            mainHandler = Handler(Looper.getMainLooper())
        }
        return mainHandler
    }

    /**
     * 获取资源文件Strings
     */
    fun getStringByRecouse(id: Int): String {
        return appContext!!.getString(id)
    }
}
