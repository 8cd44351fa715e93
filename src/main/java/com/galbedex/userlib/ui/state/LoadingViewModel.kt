/*
 * Decides at app start whether to sign in again with stored credentials or to send the user to the
 * login screen. With both credentials present, autoLogin logs in and stores the returned info,
 * token and logged-in flag before opening the flight screen. In the second block it logs out and
 * opens the login screen instead. Each route it takes finishes the calling activity.
 */
package com.galbedex.userlib.ui.state

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import com.galbedex.routelib.utils.AppRouterUtils
import com.galbedex.routelib.utils.UserRouterUtils
import com.galbedex.tower.basekit.ext.ss
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ToastShow
import com.galbedex.userlib.R
import com.galbedex.userlib.data.bean.LoginRequest
import com.galbedex.userlib.data.repository.DataRepository
import com.galbedex.userlib.utils.BusinessUtils

class LoadingViewModel : ViewModel() {
    fun autoLogin(activity: Activity) {
        // Both values must be non-empty. If either is missing, the network call is skipped and the
        // user goes straight to login.
        if (!TextUtils.isEmpty(DataRepository.loginName) && !TextUtils.isEmpty(DataRepository.password)) {
            val request =
                LoginRequest()
            request.loginName = DataRepository.loginName
            request.password = DataRepository.password
            // If login returns null, neither block runs and the activity stays open.
            DataRepository.login(request)?.ss(
                {
                    ToastShow.showMsg(LibKit.getContext().getString(R.string.auto_login_succeeded))
                    it.obj?.let { info ->
                        DataRepository.saveLoginInfo(info)
                    }
                    // A missing token leaves whatever token is already stored untouched by this
                    // code.
                    it.obj?.accessToken?.let { token -> DataRepository.saveToKen(token) }
                    DataRepository.saveLogin(true)
                    AppRouterUtils.toFlightActivity(activity)
                    activity.finish()
                },
                {
                    ToastShow.showMsg(it.msg)
                    // A rejected auto-login ends the session before the login screen opens.
                    BusinessUtils.logout(activity.application)
                    UserRouterUtils.start2LoginActivity(activity)
                    activity.finish()
                })
        } else {
            UserRouterUtils.start2LoginActivity(activity)
            activity.finish()
        }
    }

}
