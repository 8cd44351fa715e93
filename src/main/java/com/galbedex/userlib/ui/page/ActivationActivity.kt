/*
 * Shows the activation state of the device whose serial is held in DataRepository, and lets the
 * user start activation. onCreate sets up the binding, click proxy and view model, registers with
 * EventBus, and then calls initData. initData observes activationSuccess and droneInfo and asks
 * for drone info. Every emission from either LiveData reruns setActivationView, which sets the
 * status text and the activation button's visibility. EventBus registration in onCreate is matched
 * by unregistering in onDestroy.
 */
package com.galbedex.userlib.ui.page

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.galbedex.routelib.utils.AppRouterUtils
import com.galbedex.tower.basekit.model.NotificationUpdateUid2Event
import com.galbedex.userlib.R
import com.galbedex.userlib.data.bean.DroneInfo
import com.galbedex.userlib.data.repository.DataRepository
import com.galbedex.userlib.databinding.ActivityActivationBinding
import com.galbedex.userlib.ui.state.ActivationViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActivationActivity : AppCompatActivity() {
    protected var viewModel: ActivationViewModel? = null
    protected var bind: ActivityActivationBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = DataBindingUtil.setContentView(this, R.layout.activity_activation)
        bind?.click = ProxyClick()
        viewModel = ActivationViewModel()
        bind?.viewModel = viewModel
        EventBus.getDefault().register(this)
        initData()
    }

    private fun initData() {
        // A null or empty serial is shown as empty text.
        bind?.tvSN?.text = if (TextUtils.isEmpty(DataRepository.sn)) "" else DataRepository.sn
        viewModel?.activationSuccess?.observe(this
        ) { aBoolean: Boolean? ->
            if (aBoolean == true) {
                // After a successful activation, drone info is fetched again so the date label can
                // update through the droneInfo observer.
                viewModel?.getDrone(DataRepository.sn)
            }
            // Runs for every emitted value, including false and null.
            setActivationView()
        }
        viewModel?.droneInfo?.observe(this
        ) { droneInfo: DroneInfo? ->
            if (droneInfo != null) {
                bind?.tvDate?.text = droneInfo.activateDate
            }
            setActivationView()
        }
        // First request; its result arrives through the droneInfo observer.
        viewModel?.getDrone(DataRepository.sn)
    }

    private fun setActivationView() {
        val connectedLiveData =
            AppRouterUtils.isConnected(
                application
            )
        // Comparing with true treats a null result as not connected.
        val isConnected = connectedLiveData == true
        if (isConnected) {
            bind?.btnActivation?.visibility = View.VISIBLE
        } else {
            bind?.btnActivation?.visibility = View.GONE
        }

        // The activation state is checked last, so the visibility set here replaces the one chosen
        // from the connection check.
        if (DataRepository.isActivation) {
            bind?.tvState?.text = getString(R.string.activated)
            bind?.btnActivation?.visibility = View.GONE
        } else {
            bind?.tvState?.text = getString(R.string.not_active)
            bind?.btnActivation?.visibility = View.VISIBLE
        }
    }

    inner class ProxyClick {
        fun activation() {
            if (viewModel != null) {
                // The serial and drone name are read from DataRepository at the moment of the
                // click.
                viewModel?.activation(DataRepository.sn, DataRepository.droneName, this@ActivationActivity)
            }
        }
    }


    /**
     * EventBus calls this on the main thread for each posted event while the activity is
     * registered, between onCreate and onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NotificationUpdateUid2Event?) {
        if (event != null) {
            val uid2 = event.uid2
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistering keeps the default bus from holding on to the destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
