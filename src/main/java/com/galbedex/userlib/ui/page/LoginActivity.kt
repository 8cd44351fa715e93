/*
 * Login screen that binds LoginViewModel and a click proxy to the layout and sends each button to
 * the view model. A toFlight value of true opens the flight activity. The offline button marks the
 * shared DataRepository as offline before delegating.
 */
package com.galbedex.userlib.ui.page

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer

import com.galbedex.routelib.utils.AppRouterUtils
import com.galbedex.userlib.R
import com.galbedex.userlib.data.repository.DataRepository
import com.galbedex.userlib.databinding.ActivityLoginBinding
import com.galbedex.userlib.ui.state.LoginViewModel

class LoginActivity: AppCompatActivity() {

    private var bind: ActivityLoginBinding? = null
    private var viewModel: LoginViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = DataBindingUtil.setContentView(this, R.layout.activity_login)
        viewModel = LoginViewModel()
        bind?.viewModel = viewModel
        bind?.click = ProxyClick()
        // Only true navigates; false is ignored. This activity is not finished here.
        viewModel?.getToFlight()?.observe(this, Observer {
            if (it) {
                AppRouterUtils.toFlightActivity(this)
            }
        })
    }

    /**
     * Its methods are the click handlers the layout reaches through the click binding variable.
     */
    inner class ProxyClick {
        /**
         * 登录
         */
        fun login() {
            viewModel?.login()
        }

        /**
         * 去注册
         */
        fun toRegister() {
            viewModel?.toRegister(this@LoginActivity)
        }

        /**
         * 重置密码
         */
        fun toResetPwd() {
            viewModel?.toResetPwd(this@LoginActivity)
        }

        /**
         * 无网络情况下进入飞行页面
         */
        fun toOfflineFlightMode() {
            // The global offline flag is set before the view model call, so code reached from that
            // call already reads it as true.
            DataRepository.isOffline = true
            viewModel?.toOfflineFlightMode(this@LoginActivity)
        }
    }

}
