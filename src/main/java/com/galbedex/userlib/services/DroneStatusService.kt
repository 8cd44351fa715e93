/*
 * Keeps drone status in sync with the backend while the service exists, and reacts to local
 * broadcasts from the drone client library and to EventBus events. onCreate registers the
 * broadcast receiver and the EventBus subscriber, and onDestroy unregisters both, so events only
 * arrive between those two calls. GPS broadcasts are throttled before they post a status upload.
 * Connection-state broadcasts read the serial or save a flight record. Identity events build the
 * serial number, lock and activation flags in DataRepository, which the upload methods then read.
 * Command events change the lock state or send the drone home.
 */
package com.galbedex.userlib.services

import android.app.Application
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.raltatix.android.client.Drone
import com.raltatix.android.client.apis.VehicleApi
import com.raltatix.services.android.lib.drone.property.Gps
import com.raltatix.services.android.lib.drone.property.State
import com.raltatix.services.android.lib.drone.property.VehicleMode
import com.galbedex.routelib.utils.AppRouterUtils
import com.galbedex.tower.basekit.ext.ss
import com.galbedex.tower.basekit.model.CMDEvent
import com.galbedex.tower.basekit.model.NotificationActivateDialog
import com.galbedex.tower.basekit.model.NotificationUpdateUid2Event
import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.CacheHelper
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ToastShow
import com.galbedex.userlib.R
import com.galbedex.userlib.data.bean.RequestDroneStatus
import com.galbedex.userlib.data.bean.RequestRecord
import com.galbedex.userlib.data.repository.DataRepository
import com.galbedex.userlib.utils.BusinessUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DroneStatusService : Service() {
    companion object {

        /**
         * Actions the receiver listens for; any action not listed here never reaches onReceive, so
         * a new branch in the receiver also needs its action added.
         */
        private val filter = IntentFilter().apply {
            addAction("com.raltatix.services.android.lib.attribute.event.GPS_POSITION")
            addAction("com.raltatix.services.android.lib.attribute.event.STATE_CONNECTED")
            addAction("com.raltatix.services.android.lib.attribute.event.STATE_DISCONNECTED")
            addAction("com.raltatix.services.android.lib.attribute.event.STATE_ARMING")
            addAction("com.raltatix.services.android.lib.attribute.event.STATE_DISCONNECTED")
            addAction("com.raltatix.services.android.lib.attribute.event.STATE_UPDATED")
        }
    }

    private var lbm: LocalBroadcastManager? = null
    private var drone: Drone? = null
    /**
     * Time in milliseconds of the last GPS broadcast that posted an upload; it starts at 0, so the
     * first qualifying broadcast always passes the throttle.
     */
    private var lastTime = 0L
    private var handler = LibKit.handler
    /**
     * Minimum gap in milliseconds between status uploads, here 10 seconds.
     */
    private var delay = 10 * 1000

    /**
     * The drone is fetched after the receiver is registered, so a broadcast arriving in between
     * sees a null drone and its handlers do nothing.
     */
    override fun onCreate() {
        super.onCreate()
        lbm = LocalBroadcastManager.getInstance(application)
        lbm?.registerReceiver(receiver, filter)
        drone = AppRouterUtils.getDrone(application)
        EventBus.getDefault().register(this)
        LogUtils.test("DroneStatusService-onCreate")
    }

    /**
     * Routes each library broadcast by action; it is registered through LocalBroadcastManager, so
     * it only receives broadcasts sent inside this app.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.raltatix.services.android.lib.attribute.event.GPS_POSITION" -> {//位置发生变化
                    // Status uploads only happen for a logged-in user on an activated drone.
                    if (DataRepository.isLogin && DataRepository.isActivation) {
                        val current = System.currentTimeMillis()
                        // Throttle example: with lastTime 5000 and a broadcast at 12000, the gap
                        // of 7000 is under 10000 and is dropped; a broadcast at 15000 passes and
                        // sets lastTime to 15000.
                        if (current - lastTime >= delay) {
                            lastTime = current
                            handler?.run {
                                handler?.post(delayRun)
                            }
                        }
                    }
                }
                "com.raltatix.services.android.lib.attribute.event.STATE_CONNECTED" -> {//连接上飞控
                    VehicleApi.getApi(drone).readSN(null)
                }
                "com.raltatix.services.android.lib.attribute.event.STATE_DISCONNECTED" -> {//专递器断开连接
                    BusinessUtils.droneDisconnected()
                }
                "com.raltatix.services.android.lib.attribute.event.STATE_UPDATED",
                "com.raltatix.services.android.lib.attribute.event.STATE_ARMING" -> {//连上飞控、解除上锁、加锁
                    setupButtonsByFlightState()

                }
            }

        }
    }


    /**
     * Saves a flight record only while the drone is connected and armed: status "0" when it is
     * flying, "1" when armed but still on the ground; a disarmed or disconnected drone saves
     * nothing.
     */
    private fun setupButtonsByFlightState() {
        val droneState = drone?.getAttribute<State>("com.raltatix.services.android.lib.attribute.STATE")
        if (droneState?.isConnected == true && droneState.isArmed) {
            if (droneState.isFlying) {
                saveYzRecord("0")
            } else {
                saveYzRecord("1")
            }
        }
    }

    /**
     * Returns without a request when the app is offline, the GPS has no position or no serial
     * number is known yet; the serial is set by the identity event handler below.
     */
    fun saveYzRecord(status: String) {
        if (DataRepository.isOffline) return
        drone?.let {
            val droneGps = it.getAttribute<Gps>("com.raltatix.services.android.lib.attribute.GPS")
            if (droneGps.position != null) {
                if (TextUtils.isEmpty(DataRepository.sn)) return
                val flyRecordInfo = RequestRecord()
                flyRecordInfo.height = droneGps.altitude.toString()
                flyRecordInfo.latitude = droneGps.position.latitude.toString()
                flyRecordInfo.longitude = droneGps.position.longitude.toString()
                flyRecordInfo.currentUserId = DataRepository.loginInfo?.id
                flyRecordInfo.registrationId = DataRepository.registrationId
                flyRecordInfo.sn = DataRepository.sn
                flyRecordInfo.status = status
                // The success and error callbacks are empty, so the result of the save is neither
                // checked nor retried.
                DataRepository.saveYzRecord(flyRecordInfo)?.ss({
                }, { })

            }
        }
    }

    /**
     * Wraps the upload so the receiver can post it to the shared handler instead of running it
     * inside onReceive.
     */
    private val delayRun = Runnable {
        sendDroneStatus()
    }

    /**
     * Same guards as saveYzRecord, plus the drone must be connected; it sends the current
     * position, altitude, serial and activating user id.
     */
    private fun sendDroneStatus() {
        if (DataRepository.isOffline) return
        drone?.takeIf {
            it.isConnected
        }?.let {
            val droneGps = it.getAttribute<Gps>("com.raltatix.services.android.lib.attribute.GPS")
            if (droneGps.position != null) {
                if (TextUtils.isEmpty(DataRepository.sn)) return
                val droneStatus = RequestDroneStatus()
                droneStatus.height = droneGps.altitude.toString()
                droneStatus.latitude = droneGps.position.latitude.toString()
                droneStatus.longitude = droneGps.position.longitude.toString()
                droneStatus.registrationId = DataRepository.registrationId
                droneStatus.activateUserId = DataRepository.loginInfo?.id
                droneStatus.sn = DataRepository.sn
                DataRepository.droneStatus(droneStatus)!!.ss({
                }, { })
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NotificationUpdateUid2Event) {
        // A null uid also passes this check and gives an empty date and number below.
        if (event.uid != 0L) {
            val uid2 = event.uid2!!
            // Entry 15 of uid2 equal to 1 marks the drone as activated; entry 14 does the same for
            // the lock flag further down.
            DataRepository.isActivation = uid2[15] == 1.toShort()
            DataRepository.uid2 = event.uid2
            var name = ""
            event.vendor_id?.let {
                // The high and low bytes of vendor_id become two characters, so 0x4142 gives "AB".
                name += "" + it.shr(8).toChar() + it.and(0xFF).toChar()
            }
            event.product_id?.let {
                name += it.toString()
            }
            val date: String
            val number: String
            val uid = event.uid
            if (uid != null) {
                // The upper 32 bits of uid become the date part and the lower 32 bits the number,
                // zero-padded to at least six digits, so a low half of 42 gives "000042".
                date = uid.shr(32).toString()
                number = String.format("%06d", uid.and(0xffffffff))
            } else {
                date = ""
                number = ""
            }
            DataRepository.droneName = name
            // Combines the first two uid2 entries as high and low byte; the masks keep the parts
            // from overlapping, so xor acts like or: 1 and 2 give 258, formatted as "00258".
            DataRepository.manufactorId = (uid2[0].toInt().and(0xff)).shl(8) xor
                    (uid2[1].toInt().and(0xff))
            val manufactor = String.format("%05d", DataRepository.manufactorId)
            // The serial is the padded manufacturer id, the name, the date and the number joined
            // with no separators, for example "00258" + "AB12" + date + "000042".
            DataRepository.sn = "$manufactor$name$date$number"
            DataRepository.isLock = uid2[14] == 1.toShort()
            LogUtils.test(
                "uid =====> sn:" + DataRepository.sn + ",manufactorId: " + DataRepository.manufactorId
                        + ",isLock:" + DataRepository.isLock + ",isActivation:" + DataRepository.isActivation
                        + ",productName:" + name + ",uid:" + event.uid + ",date:" + date + ",number:" + number
            )
            // The "inside" flavor sets the local state to unlocked and activated without asking
            // the server; other flavors take the lock state from the server response.
            if (CacheHelper.flavor == "inside") {
                BusinessUtils.updateDroneState(this.application, false, true)
            } else {
                val droneRequest = DataRepository.getDrone(DataRepository.sn)
                if (droneRequest != null)
                    droneRequest.ss({
                        it.obj?.let { res ->
                            if (res.status == "0") {//云锁
                                //本地锁
                                //校验锁状态
                                DataRepository.isLock = true
                                BusinessUtils.updateDroneState(
                                    this.application,
                                    true,
                                    DataRepository.isActivation
                                )
                            } else {
                                DataRepository.isLock = false
                                BusinessUtils.updateDroneState(
                                    this.application,
                                    false,
                                    DataRepository.isActivation
                                )
                            }
                        }
                    }, { })
                // This runs as soon as the request is sent, without waiting for the server reply,
                // and asks the UI to show the activation dialog.
                if (!DataRepository.isActivation) {
                    EventBus.getDefault().post(NotificationActivateDialog(true))
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CMDEvent?) {
        dealCmd(application, event?.cmd)
    }

    /**
     * Unknown or null commands are ignored; LOCK and UNLOCK keep the current activation flag when
     * they update the drone state.
     */
    fun dealCmd(application: Application, cmdContent: String?) {
        when (cmdContent) {
            "LOCK" -> {
                DataRepository.isLock = true
                BusinessUtils.updateDroneState(application, true, DataRepository.isActivation)
            }
            "UNLOCK" -> {
                DataRepository.isLock = false
                //校验锁状态
                BusinessUtils.updateDroneState(application, false, DataRepository.isActivation)
            }
            "RETURN" -> {
                ToastShow.showMsg(LibKit.context.getString(R.string.course_reversal))
                // Fetches the drone again instead of using the field, and the cast fails if the
                // router returns null.
                val drone = AppRouterUtils.getDrone(application) as Drone
                VehicleApi.getApi(drone).setVehicleMode(VehicleMode.COPTER_RTL)
            }
        }
    }

    /**
     * Clears the receiver and subscriber and marks the drone disconnected, so no events reach a
     * destroyed service.
     */
    override fun onDestroy() {
        super.onDestroy()
        lbm?.unregisterReceiver(receiver)
        BusinessUtils.droneDisconnected()
        EventBus.getDefault().unregister(this)
        LogUtils.test("DroneStatusService-onDestroy")
    }

    /**
     * The service is started, not bound, so binding returns no interface.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

}
