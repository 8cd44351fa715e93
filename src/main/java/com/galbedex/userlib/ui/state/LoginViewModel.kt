/*
 * Holds the login form and runs sign-in followed by a user-profile fetch. One LoginRequest in an
 * ObservableField backs the name and password accessors. login checks both fields, sends the MD5
 * of the password, and on success stores the login info, the token, the logged-in flag, the name
 * and the hashed password. It then calls appUserInfo, which sets toFlight to true and saves the
 * profile. getToFlight must be called before that response arrives, or the true value is dropped.
 */
package com.galbedex.userlib.ui.state

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.galbedex.routelib.utils.AppRouterUtils
import com.galbedex.tower.basekit.ext.md5
import com.galbedex.tower.basekit.ext.ss
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ToastShow
import com.galbedex.userlib.R
import com.galbedex.userlib.data.bean.LoginRequest
import com.galbedex.userlib.data.bean.RequestAppUserInfo
import com.galbedex.userlib.data.repository.DataRepository
import com.galbedex.userlib.ui.page.RegisterActivity
import com.galbedex.userlib.ui.page.ResetPwdActivity

class LoginViewModel : ViewModel() {
    /**
     * Declared nullable but assigned in init, so it is non-null once the object is constructed.
     */
    private var loginRequestObservableField: ObservableField<LoginRequest>? = null
    /**
     * Created lazily by getToFlight; until then appUserInfo's ?. call skips the update.
     */
    private var toFlightData: MutableLiveData<Boolean>? = null


    init {
        val parameter = LoginRequest()
        loginRequestObservableField = ObservableField()
        loginRequestObservableField?.set(parameter)
    }

    fun getToFlight(): MutableLiveData<Boolean> {
        if (toFlightData == null) {
            toFlightData = MutableLiveData()
        }
        return toFlightData!!
    }

    fun setLoginName(loginName: String?) {
        loginRequestObservableField?.get()?.loginName = loginName
    }

    fun getLoginName(): String? {
        return loginRequestObservableField?.get()?.loginName
    }

    fun setPassword(password: String?) {
        loginRequestObservableField?.get()?.password = password
    }

    fun getPassword(): String? {
        return loginRequestObservableField?.get()?.password
    }

    fun login() {
        val loginName = loginRequestObservableField?.get()?.loginName
        // TextUtils.isEmpty is true for null or "", so blank input returns silently without a
        // request or message.
        if (TextUtils.isEmpty(loginName)) {
            return
        }
        val password = loginRequestObservableField?.get()?.password
        if (TextUtils.isEmpty(password)) {
            return
        }

        val request = LoginRequest()
        request.loginName = loginRequestObservableField?.get()?.loginName
        // The password is sent as its MD5 hash, never as typed.
        request.password = loginRequestObservableField?.get()?.password?.md5()
        DataRepository.login(request)?.ss({
            ToastShow.showMsg(LibKit.getContext().getString(R.string.login_successfully))
            it.obj?.let { it1 -> DataRepository.saveLoginInfo(it1) }
            // The token is saved only when the response carries a non-null accessToken.
            it.obj?.let { it1 -> it1.accessToken?.let { it2 -> DataRepository.saveToKen(it2) } }
            DataRepository.saveLogin(true)
            DataRepository.loginName(loginRequestObservableField?.get()?.loginName?:"")
            // What is stored is the hash, the same value that was sent, not the plain password.
            DataRepository.savePassWord(loginRequestObservableField?.get()?.password?.md5()?:"")
            appUserInfo()
        }, {
            // The failure callback's msg is shown as is.
            ToastShow.showMsg(it.msg)
        })


    }

    fun toRegister(context: Context) {
        context.startActivity(Intent(context, RegisterActivity::class.java))
    }

    fun toResetPwd(context: Context) {
        context.startActivity(Intent(context, ResetPwdActivity::class.java))
    }

    fun toOfflineFlightMode(activity: Activity) {
        AppRouterUtils.toFlightActivity(activity)
    }

    /**
     * Uses the name currently in the form, not the one returned by login.
     */
    fun appUserInfo() {
        val requestAppUserInfo = RequestAppUserInfo()
        requestAppUserInfo.loginName = loginRequestObservableField?.get()?.loginName
        DataRepository.appUserInfo(requestAppUserInfo)?.ss({
            // Nothing happens when obj is null; otherwise toFlight is set before saveUserInfo, so
            // active observers run before the profile is stored.
            it.obj?.let { it1 ->
                toFlightData?.value = true
                DataRepository.saveUserInfo(it1)
            }
        }, {
            ToastShow.showMsg(it.msg)
        })
    }

}
