/*
 * Declares the calls other modules make into the app module. AppRouterUtils builds one
 * implementation reflectively and forwards to it.
 */
package com.galbedex.routelib.services

import android.app.Activity
import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * The app side of the router: screens and the drone, implemented by com.melrefen.imp.AppServiceImp.
 */
interface AppService : IProvider {
    fun startSelectDeviceActivity(context: Context, jumpNewPage: Boolean)
    fun startEditorActivity(context: Context)
    fun startFirstScreen(activity: Activity)
    fun initAppConfig()
    fun toFlightActivity(activity: Activity)
    fun checkUpdateVersion()
    fun <T> getAttribute(application: Application, type: String): T
    /**
     * Typed as Any; AppRouterUtils.getDrone casts the result to Drone and returns null when it is
     * anything else.
     */
    fun getDrone(application: Application): Any
    fun disconnect(application: Application)
    fun isConnected(application: Application): Boolean?
}
