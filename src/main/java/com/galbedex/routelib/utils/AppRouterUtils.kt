package com.galbedex.routelib.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import com.galbedex.routelib.services.AppService
import com.raltatix.android.client.Drone

/**
 * Calls into the app module. No ARouter route table exists (no @Route, and no dex to scan under
 * the JVM), so the implementation is reached directly by its class name.
 */
object AppRouterUtils {
    private val service: AppService by lazy {
        Class.forName("com.melrefen.imp.AppServiceImp").getDeclaredConstructor().newInstance() as AppService
    }

    fun checkUpdateVersion() = service.checkUpdateVersion()

    fun initAppConfig() = service.initAppConfig()

    fun startEditorActivity(context: Context) = service.startEditorActivity(context)

    fun startFirstScreen(activity: Activity) = service.startFirstScreen(activity)

    fun toFlightActivity(activity: Activity) = service.toFlightActivity(activity)

    fun startSelectDeviceActivity(context: Context, jumpNewPage: Boolean) =
        service.startSelectDeviceActivity(context, jumpNewPage)

    fun isConnected(application: Application): Boolean? = service.isConnected(application)

    fun <T> getAttribute(application: Application, type: String): T = service.getAttribute(application, type)

    fun getDrone(application: Application): Drone? = service.getDrone(application) as? Drone

    fun disconnect(application: Application) = service.disconnect(application)
}
