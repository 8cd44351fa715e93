/*
 * Handles drone activation for a screen by combining a serial-number lookup of drone info with an
 * activation request. Both LiveData holders are created lazily by their getters, and the other
 * methods write through the nullable fields. Until a getter has been read, a fetched result or an
 * activation outcome is silently dropped. Activation stops early on failed login, network or
 * serial checks, or when the drone is already activated. Otherwise it either marks the drone
 * activated locally or sends a request, and on success it posts a dialog event, refreshes the
 * drone state and sets activationSuccess.
 */
package com.galbedex.userlib.ui.state

import android.app.Activity
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.jpush.android.api.JPushInterface

import com.raltatix.services.android.lib.drone.property.Gps
import com.galbedex.routelib.utils.AppRouterUtils
import com.galbedex.tower.basekit.ext.ss
import com.galbedex.tower.basekit.http.utils.NetWorkUtil
import com.galbedex.tower.basekit.model.NotificationActivateDialog
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ToastShow
import com.galbedex.userlib.R
import com.galbedex.userlib.data.bean.DroneInfo
import com.galbedex.userlib.data.bean.RequestDroneActivate
import com.galbedex.userlib.data.repository.DataRepository
import com.galbedex.userlib.utils.BusinessUtils

import org.greenrobot.eventbus.EventBus

class ActivationViewModel : ViewModel() {
    private var droneInfoData: MutableLiveData<DroneInfo?>? = null
    private var activationSuccessData: MutableLiveData<Boolean?>? = null

    /**
     * The first read creates the holder with false, so observers see "not activated" until an
     * activation attempt finishes.
     */
    val activationSuccess: MutableLiveData<Boolean?>
        get() {
            if (activationSuccessData == null) {
                activationSuccessData = MutableLiveData()
                activationSuccessData?.value = false
            }
            return activationSuccessData!!
        }

    fun getDrone(sn: String) {
        // A null call from the repository means no request is made and droneInfo is left
        // unchanged.
        val call = DataRepository.getDrone(sn) ?: return
        call.ss({ result ->
            droneInfoData?.value = result.obj
        }, {

        })
    }

    /**
     * Posts NotificationActivateDialog(false) and then asks BusinessUtils to refresh the drone
     * state; both activation success paths run this.
     */
    fun updateDroneState(activity: Activity) {
        EventBus.getDefault().post(NotificationActivateDialog(false))
        BusinessUtils.updateDroneState(activity.application,false, true)
    }

    /**
     * Starts at null, which the local shortcut in activation reads as "no drone info loaded".
     */
    val droneInfo: MutableLiveData<DroneInfo?>
        get() {
            if (droneInfoData == null) {
                droneInfoData = MutableLiveData()
                droneInfoData?.value = null
            }
            return droneInfoData!!
        }

    fun activation(sn: String, name: String, activity: Activity) {
        if (!DataRepository.isLogin) {
            ToastShow.showMsg(activity.getString(R.string.no_login_activate_remind))
            return
        }
        if (!NetWorkUtil.isNetworkConnected(LibKit.getContext())) {
            ToastShow.showMsg(activity.getString(R.string.no_network_activate_remind))
            return
        }
        if (TextUtils.isEmpty(sn)) {
            ToastShow.showMsg(activity.getString(R.string.no_data_activate_remind))
            return
        }
        // An activation already recorded in the repository ends here silently, so a second tap
        // sends no request.
        if (DataRepository.isActivation) return

        // Drone info already loaded: mark as activated without a request
        if (droneInfoData?.value != null) {
            updateDroneState(activity)
            DataRepository.isActivation = true
            activationSuccessData?.value = true
            return
        }
        val activate = RequestDroneActivate()
        activate.setRegistrationId(JPushInterface.getRegistrationID(LibKit.getContext()))
        activate.setName(name)
        // Altitude is sent whenever GPS data exists, but latitude and longitude are sent only when
        // it also has a position.
        val gps = AppRouterUtils.getAttribute(
            activity.application,
            "com.raltatix.services.android.lib.attribute.GPS"
        ) as Gps?
        if (null != gps) {
            activate.setHeight(gps.altitude.toString())
            val position = gps.position
            if (null != position) {
                activate.setLatitude(position.latitude.toString())
                activate.setLongitude(position.longitude.toString())
            }
        }
        activate.setSn(sn)
        // A null call returns without touching activationSuccess, so it keeps its previous value.
        val call = DataRepository.activate(activate) ?: return
        // The repository flag is set before the state refresh and toast, and LiveData is updated
        // last.
        call.ss({
            DataRepository.isActivation = true
            updateDroneState(activity)
            ToastShow.showMsg(LibKit.getContext().getString(R.string.activation_succeeded))
            activationSuccessData?.value = true
        }, {
            // A failed request resets the result to false even after an earlier success.
            activationSuccessData?.value = false
            ToastShow.showMsg(LibKit.getContext().getString(R.string.activation_error))
        })
    }
}
