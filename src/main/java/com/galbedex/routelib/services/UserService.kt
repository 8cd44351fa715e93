/*
 * Declares the calls other modules make into the user module. UserRouterUtils builds one
 * implementation by reflection on first use and forwards calls to it, passing each result back
 * unchanged.
 */
package com.galbedex.routelib.services

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * The user side of the router: accounts, activation and air routes, implemented by
 * com.galbedex.userlib.imp.UserServiceImp.
 */
interface UserService : IProvider {
    fun start2LoadingActivity(activity: Activity)
    fun start2LoginActivity(activity: Activity)
    fun start2UserInfoActivity(activity: Activity)
    fun start2LoginByFirst(activity: Activity)
    fun start2Login(context: Context)
    fun logoutDialog(activity: Activity)
    fun loginDialog(activity: Activity)
    fun logout()
    fun start2Activation(activity: Activity)
    fun startDroneStatusService(context: Context)
    fun disConnectDroneStatusService(context: Context)
    /**
     * Nullable result; UserRouterUtils.getAirRouteFragment hands a null straight on to its caller.
     */
    fun getAirRouteFragment(): Fragment?
    fun getUserName(): String?
    fun getUserImageUrl(): String?
    fun isLogin(): Boolean?
    fun initJPush(application: Application, isDebug: Boolean)
}
