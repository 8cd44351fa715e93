package com.galbedex.tower.basekit.utils.common

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

@SuppressLint("StaticFieldLeak")
object LibKit {
    private var context: Context? = null
    private var application: Application? = null
    private var handler: Handler? = null

    /**
     * 在 Application 中初始化
     */
    fun init(application: Application) {
        this.context = application.applicationContext
        this.application = application
    }

    /**
     * Throws NullPointerException if init has not been called yet, and the same holds for
     * getApplication and getStringByRecouse.
     */
    fun getContext() = context!!

    fun getApplication() = application!!

    fun getHandler(): Handler? {
        // Created once on the first call and reused, and its messages run on the main thread.
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        return handler
    }

    /**
     * 获取资源文件Strings
     */
    fun getStringByRecouse(id: Int): String {
        return context!!.getString(id)
    }
}
