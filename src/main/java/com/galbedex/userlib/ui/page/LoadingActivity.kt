/*
 * Splash screen that plays a logo animation and decides what to do when its gradient phase ends.
 * If a network is connected, it starts auto-login through LoadingViewModel. Otherwise it reveals
 * the offline button and shows a toast. The layout is bound to a ProxyClick instance whose handler
 * switches the app to offline mode and opens the flight screen.
 */
package com.galbedex.userlib.ui.page

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import com.seagazer.animlogoview.AnimLogoView
import com.galbedex.routelib.utils.AppRouterUtils
import com.galbedex.tower.basekit.http.utils.NetWorkUtil
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ToastShow
import com.galbedex.userlib.R
import com.galbedex.userlib.data.repository.DataRepository
import com.galbedex.userlib.databinding.ActivityLoadingBinding
import com.galbedex.userlib.ui.state.LoadingViewModel

class LoadingActivity : AppCompatActivity() {

    protected var viewModel: LoadingViewModel? = null
    protected var bind: ActivityLoadingBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding sets the content view first, so the view model and click handler can be
        // bound and initView can find anim_logo.
        bind = DataBindingUtil.setContentView(this, R.layout.activity_loading)
        viewModel = LoadingViewModel()
        bind?.viewModel = viewModel
        bind?.click = ProxyClick()
        initView()
    }

    private fun initView() {
        val w: AnimLogoView = findViewById<AnimLogoView>(R.id.anim_logo)!!
        // The offset-animation listener does nothing; only the end of the gradient animation
        // drives the next step.
        w.addOffsetAnimListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {}
        })
        w.addGradientAnimListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Connectivity is checked when the animation ends, not at launch.
                if (NetWorkUtil.isNetworkConnected(LibKit.getContext())) {
                    viewModel?.autoLogin(this@LoadingActivity)
                } else {
                    bind?.btnOfflineFlightMode?.visibility = View.VISIBLE
                    ToastShow.showMsg(getString(R.string.please_use_offline_mode))
                }
            }
        })
        w.startAnimation()
    }

    inner class ProxyClick {
        fun toOfflineFlightMode() {
            // The offline flag is set before navigating, so the flight screen opens in offline
            // mode.
            DataRepository.isOffline = true
            AppRouterUtils.toFlightActivity(this@LoadingActivity)
        }
    }
}
