/*
 * Forwards user-module calls to a single UserService instance, created reflectively from its class
 * name the first time any function here runs. Each function passes its arguments and result
 * through unchanged.
 */
package com.galbedex.routelib.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import com.galbedex.routelib.services.UserService

/**
 * Calls into the user module, reached directly by its class name (see AppRouterUtils).
 */
object UserRouterUtils {
    /**
     * The lazy delegate is synchronized by default, so concurrent first calls share one instance.
     * If creation throws, the exception reaches the calling function and the next call tries
     * again.
     */
    private val service: UserService by lazy {
        // getDeclaredConstructor() requires a no-argument constructor, and the cast throws
        // ClassCastException if the class does not implement UserService.
        Class.forName("com.galbedex.userlib.imp.UserServiceImp").getDeclaredConstructor().newInstance() as UserService
    }

    fun logout() = service.logout()

    fun initJPush(application: Application, isDebug: Boolean) = service.initJPush(application, isDebug)

    fun isLogin(): Boolean? = service.isLogin()

    fun loginDialog(activity: Activity) = service.loginDialog(activity)

    fun getAirRouteFragment(): Fragment? = service.getAirRouteFragment()

    fun getUserImageUrl(): String? = service.getUserImageUrl()

    fun start2LoginByFirst(activity: Activity) = service.start2LoginByFirst(activity)

    fun start2LoginActivity(activity: Activity) = service.start2LoginActivity(activity)

    fun start2Login(context: Context) = service.start2Login(context)

    fun start2Activation(activity: Activity) = service.start2Activation(activity)

    fun startDroneStatusService(context: Context) = service.startDroneStatusService(context)

    fun disConnectDroneStatusService(context: Context) = service.disConnectDroneStatusService(context)
}
