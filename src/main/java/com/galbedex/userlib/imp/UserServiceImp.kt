/*
 * Implements the UserService routing contract for the user module. It opens the module's screens
 * (loading, login, user info and activation) with explicit intents and shows confirm dialogs for
 * login and logout. It starts and stops DroneStatusService and reads the user name, avatar URL and
 * login flag from DataRepository. It also sets up JPush. Navigation to login clears the current
 * task, and logout() uses LibKit's application and context because it receives no activity.
 */
package com.galbedex.userlib.imp

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import cn.jpush.android.api.JPushInterface

import com.galbedex.routelib.services.UserService
import com.galbedex.routelib.utils.UserRouterUtils
import com.galbedex.tower.basekit.ui.dialog.TipDialog
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.userlib.R
import com.galbedex.userlib.data.repository.DataRepository
import com.galbedex.userlib.services.DroneStatusService
import com.galbedex.userlib.ui.page.ActivationActivity
import com.galbedex.userlib.ui.page.AirRouteFragment
import com.galbedex.userlib.ui.page.LoadingActivity
import com.galbedex.userlib.ui.page.LoginActivity
import com.galbedex.userlib.ui.page.UserInfoActivity
import com.galbedex.userlib.utils.BusinessUtils

class UserServiceImp : UserService {
    /**
     * Nothing is set up here, and no other method in this class reads state from init.
     */
    override fun init(context: Context?) {

    }

    override fun start2LoadingActivity(activity: Activity) {
        val mainActivityIntent = Intent(activity, LoadingActivity::class.java)
        activity.startActivity(mainActivityIntent)
    }

    override fun start2LoginActivity(activity: Activity) {
        val loginActivityIntent = Intent(activity, LoginActivity::class.java)
        // CLEAR_TASK only works together with NEW_TASK. Together they finish every activity in the
        // existing task, so pressing back on the login screen cannot return to a signed-in page.
        loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(loginActivityIntent)
    }

    override fun start2UserInfoActivity(activity: Activity) {
        val userInfoActivity = Intent(activity, UserInfoActivity::class.java)
        activity.startActivity(userInfoActivity)
    }

    /**
     * A first-time login goes through the loading screen rather than straight to login.
     */
    override fun start2LoginByFirst(activity: Activity) {
        start2LoadingActivity(activity)
    }

    /**
     * This uses the same flags as start2LoginActivity. NEW_TASK is also needed here, because
     * starting an activity from a non-activity Context fails without it.
     */
    override fun start2Login(context: Context) {
        val loginActivityIntent = Intent(context, LoginActivity::class.java)
        loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(loginActivityIntent)
    }

    override fun logoutDialog(activity: Activity) {
        val dialog = TipDialog(activity)
        dialog.setTitle(activity.getString(R.string.logout_now))
        // Cancel does nothing in this delegate. On confirm, session data is cleared before the
        // login screen is requested, and the calling activity is finished so it does not stay
        // behind.
        dialog.setDelegate(object : TipDialog.Delegate {
            override fun onCancelClick() {
            }

            override fun onYesClick(id: String?) {
                BusinessUtils.logout(activity.application)
                UserRouterUtils.start2LoginActivity(activity)
                activity.finish()
            }
        })
        dialog.show()
    }

    override fun loginDialog(activity: Activity) {
        val dialog = TipDialog(activity)
        dialog.setTitle(activity.getString(R.string.login_now))
        // This is the same flow as logoutDialog but without clearing session data, for users who
        // are not signed in yet.
        dialog.setDelegate(object : TipDialog.Delegate {
            override fun onCancelClick() {
            }

            override fun onYesClick(id: String?) {
                UserRouterUtils.start2LoginActivity(activity)
                activity.finish()
            }
        })
        dialog.show()
    }

    override fun logout() {
        // With no activity available, this uses LibKit's application and the Context-based login
        // route, so it can be called from anywhere.
        BusinessUtils.logout(LibKit.getApplication())
        UserRouterUtils.start2Login(LibKit.getContext())
    }

    override fun start2Activation(activity: Activity) {
        activity.startActivity(Intent(activity, ActivationActivity::class.java))
    }

    override fun startDroneStatusService(applicationContext: Context) {
        // Starting and stopping use the same explicit intent. stopService on a service that is not
        // running just returns false.
        applicationContext.startService(Intent(applicationContext, DroneStatusService::class.java))
    }

    override fun disConnectDroneStatusService(applicationContext: Context) {
        applicationContext.stopService(Intent(applicationContext, DroneStatusService::class.java))
    }

    /**
     * The route "/user/AirRouteFragment" has no ARouter table here, so the fragment is made directly.
     */
    override fun getAirRouteFragment(): Fragment? {
        // A new fragment is created on every call and nothing is cached, so the nullable return is
        // never null.
        return AirRouteFragment()
    }

    override fun getUserName(): String? {
        val userInfo = DataRepository.userInfo
        // This returns null when no user info is stored.
        return userInfo?.userName
    }

    override fun getUserImageUrl(): String? {
        return DataRepository.userInfo?.headImgUrl
    }

    override fun isLogin(): Boolean? {
        // The nullable flag is passed through from DataRepository unchanged.
        return DataRepository.isLogin
    }

    override fun initJPush(application: Application, isDebug: Boolean) {
        // Debug mode is set before init so that it already applies while the SDK initialises.
        JPushInterface.setDebugMode(isDebug)
        JPushInterface.init(application)
    }
}
