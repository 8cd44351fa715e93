/*
 * Forwards routing calls to ARouter through one GalbedexRouter object. Setup switches such as
 * debug, logging, monitor mode and the executor go straight to ARouter's static methods. destroy,
 * inject, build and navigation instead use the ARouter instance cached in aRouter, so callers read
 * instance before any of those calls. The @Synchronized wrappers lock either on the companion
 * object or on the router object, depending on where they are declared.
 */
package com.galbedex.routelib

import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import java.util.concurrent.ThreadPoolExecutor

/**
 * Wrapper around ARouter; the singleton is obtained through [instance].
 */
class GalbedexRouter private constructor() : Any() {
    companion object {
        /**
         * Read by every instance method on ourInstance; it is null until instance is first read
         * and is replaced on each later read.
         */
        private var aRouter: ARouter? = null

        /**
         * Created eagerly with the companion, before any ARouter instance has been fetched.
         */
        private val ourInstance = GalbedexRouter()

        /**
         * Each read refreshes aRouter. The constructor is private, so every GalbedexRouter comes
         * through this getter, which is why the instance methods may use aRouter!!.
         */
        val instance: GalbedexRouter
            get() {
                aRouter = ARouter.getInstance()
                return ourInstance
            }

        fun canAutoInject(): Boolean {
            return ARouter.canAutoInject()
        }

        @Deprecated("")
        fun attachBaseContext() {
            ARouter.attachBaseContext()
        }

        @Synchronized
        fun monitorMode() {
            ARouter.monitorMode()
        }

        val isMonitorMode: Boolean
            get() = ARouter.isMonitorMode()

        /**
         * The logger is handed to ARouter as is; nothing is stored here.
         */
        fun setLogger(userLogger: GalbedexRouterLog) {
            ARouter.setLogger(userLogger)
        }
    }

    @Synchronized
    fun openDebug() {
        ARouter.openDebug()
    }

    fun debuggable(): Boolean {
        return ARouter.debuggable()
    }

    @Synchronized
    fun openLog() {
        ARouter.openLog()
    }

    @Synchronized
    fun printStackTrace() {
        ARouter.printStackTrace()
    }

    @Synchronized
    fun setExecutor(tpe: ThreadPoolExecutor) {
        ARouter.setExecutor(tpe)
    }

    @Synchronized
    fun destroy() {
        aRouter!!.destroy()
    }

    @Deprecated("")
    @Synchronized
    fun enableAutoInject() {
        ARouter.enableAutoInject()
    }

    fun inject(thiz: Any) {
        aRouter!!.inject(thiz)
    }

    /**
     * Every build overload returns ARouter's Postcard directly; the caller configures it and then
     * navigates with it.
     */
    fun build(path: String): Postcard {
        return aRouter!!.build(path)
    }

    @Deprecated("")
    fun build(path: String, group: String): Postcard {
        return aRouter!!.build(path, group)
    }

    fun build(url: Uri): Postcard {
        return aRouter!!.build(url)
    }

    fun <T> navigation(service: Class<out T>): T {
        return aRouter!!.navigation(service)
    }

    /**
     * requestCode and callback pass through untouched, and the result is whatever ARouter's
     * navigation returns for this postcard.
     */
    fun navigation(
        mContext: Context,
        postcard: Postcard,
        requestCode: Int,
        callback: GalbedexNavigationCallback
    ): Any {
        return aRouter!!.navigation(mContext, postcard, requestCode, callback)
    }

}
