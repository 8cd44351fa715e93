/*
 * Drives the action bar from telemetry-log playback instead of live vehicle broadcasts, whose
 * update hooks are overridden to do nothing. notifyTLogEventUpdated reads the latest stored
 * MAVLink messages from a TLogPlayData snapshot and pushes battery, altitude, GPS, signal, flight
 * mode and distance-to-home values into the base class's update*TelemBase methods. GPS, home and
 * signal state live in private Gps, Home and Signal objects that persist between playback calls,
 * so each call only overwrites what its present messages carry. isDistanceToHomeChange is reset
 * every call, set by any message that may move the vehicle or home, and gates the final distance
 * update.
 */
package org.britevel.android.fragments.actionbar

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.MAVLink.ardupilotmega.msg_ekf_status_report
import com.MAVLink.common.msg_global_position_int
import com.MAVLink.common.msg_gps_raw_int
import com.MAVLink.common.msg_mission_item
import com.MAVLink.common.msg_radio_status
import com.MAVLink.common.msg_sys_status
import com.MAVLink.common.msg_vfr_hud
import com.MAVLink.enums.MAV_MODE_FLAG
import com.MAVLink.minimal.msg_heartbeat
import com.raltatix.services.android.lib.coordinate.LatLong
import com.raltatix.services.android.lib.coordinate.LatLongAlt
import com.raltatix.services.android.lib.drone.property.Gps
import com.raltatix.services.android.lib.drone.property.Home
import com.raltatix.services.android.lib.drone.property.Signal
import com.raltatix.services.android.lib.util.MathUtils

import org.britevel.android.enums.SelectDeviceEnum
import org.britevel.android.tlog.TLogPlayData
import org.britevel.android.utils.Utils
import org.britevel.services.android.impl.core.drone.variables.ApmModes
import org.britevel.services.android.impl.utils.CommonApiUtils

class ActionBarTLogFragment : ActionBarBaseFragment() {

    /**
     * Last home message applied; the next one is compared to it with != (equals), so home
     * coordinates are rewritten only when playback supplies a different message.
     */
    var missionItem: msg_mission_item? = null
    var isDistanceToHomeChange = false
    private val droneSignal = Signal()
    private val vehicleGps = Gps()
    private val vehicleHome = Home()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The signal popup opens only when the selected device is not H16, matching the H16
        // exclusion on radio status in notifyTLogEventUpdated.
        signalTelem.setOnClickListener {
            if(appPrefs.getSelectDevice()!=SelectDeviceEnum.H16){
                signalPopup.showAsDropDown(signalTelem)
            }

        }
    }

    /**
     * These live-telemetry hooks are left empty; in this fragment the same base updates are fed by
     * notifyTLogEventUpdated.
     */
    override fun updateGpsTelem(intent: Intent) {}

    override fun updateAltitudeTelem(intent: Intent?) {}

    override fun updateBatteryTelem(intent: Intent) {}

    override fun updateFlightModeTelem(intent: Intent) {}
    override fun updateHomeTelem(intent: Intent) {}

    override fun updateSignalTelem(intent: Intent) {}

    override fun notifyTLogEventUpdated(pro: TLogPlayData) {
        // Returns before touching any view when Utils.isFragmentException(this) is true.
        if (Utils.isFragmentException(this) ) return

        // 电池
        val sysStatusMsg =
            pro.statusEventMap?.get("t_log_MAVLINK_MSG_ID_SYS_STATUS")?.mavLinkMessage as msg_sys_status?

        if (sysStatusMsg != null) {
            // openSourceDrone picks which battery bar style the base class renders.
            val battSource = if (appPrefs.openSourceDrone) BAR_SHOW_TYPE_TOWER else BAR_SHOW_TYPE_MX_BAT
            battMonitor = 4
            val battRemain: Double = sysStatusMsg.battery_remaining.toDouble()
            var batteryDischarge: Double = getBattDischarge(battRemain)
            // MAVLink units are converted here: current_battery is in 10 mA steps and
            // voltage_battery in mV, e.g. 1550 gives 15.5 A and 12600 gives 12.6 V.
            updateBatteryTelemBase(
                battSource,
                batteryDischarge,
                sysStatusMsg.battery_remaining.toDouble(),
                sysStatusMsg.current_battery / 100.0,
                sysStatusMsg.voltage_battery / 1000.0
            )

        }
        // Reset before the position, home, EKF and heartbeat checks so the distance is recomputed
        // only when one of them was present.
        isDistanceToHomeChange = false



        // GPS信息
        val globalPositionMsg =
            pro.getStatusMavLinkMessage("t_log_MAVLINK_MSG_ID_GLOBAL_POSITION_INT") as msg_global_position_int?
        val aMsgEkfStatus =
            pro.getStatusMavLinkMessage("t_log_MAVLINK_MSG_ID_EKF_STATUS_REPORT") as msg_ekf_status_report?
        val aMsg_heatbeat =
            pro.getStatusMavLinkMessage("t_log_MAVLINK_MSG_ID_HEARTBEAT") as msg_heartbeat?
        if (globalPositionMsg != null) {
            isDistanceToHomeChange = true
            // Coordinates arrive as degrees × 1E7, e.g. 225000000 gives 22.5.
            val lat = globalPositionMsg.lat/1E7
            val lng = globalPositionMsg.lon/1E7
            // The existing LatLong is mutated in place; a new one is created only the first time a
            // position is seen.
            val position = vehicleGps.getPosition()
            if (null == position) {
                vehicleGps.setPosition(LatLong(lat, lng))
            } else if ((position.latitude != lat || position.longitude != lng)) {
                position.latitude = lat
                position.longitude = lng
            }

            // relative_alt and alt are in millimetres; the third argument stays null here and is
            // sent by the VFR_HUD step in its own call.
            updateAltitudeTelemBase(globalPositionMsg.relative_alt / 1000.0, globalPositionMsg.alt / 1000.0, null)
        }

        val homeMsg =
            pro.getHomeEvent()?.mavLinkMessage as msg_mission_item?

        if (homeMsg != null) {
            if (missionItem != homeMsg) {
                isDistanceToHomeChange = true
                missionItem = homeMsg
                // Unlike GLOBAL_POSITION_INT, the home message's x, y and z are used directly as
                // degrees and altitude with no 1E7 scaling.
                val lat: Double = homeMsg.x.toDouble()
                val lng: Double = homeMsg.y.toDouble()
                val alt: Double = homeMsg.z.toDouble()
                val homeLoc = vehicleHome.getCoordinate()
                if (null == homeLoc) {
                    vehicleHome.setCoordinate(
                        LatLongAlt(
                            lat,
                            lng,
                            alt
                        )
                    )
                } else if ((homeLoc.latitude != lat || homeLoc.longitude != lng || homeLoc.altitude != alt)) {
                    homeLoc.latitude = lat
                    homeLoc.longitude = lng
                    homeLoc.altitude = alt
                }
            }
        }


        if (null != aMsgEkfStatus) {
            // The EKF report alone also triggers a distance refresh even when position and home
            // are unchanged.
            isDistanceToHomeChange = true
            vehicleGps.setEkfStatus(CommonApiUtils.generateEkfStatus(aMsgEkfStatus))
        }
        if (null != aMsg_heatbeat) {
            // Armed bit of base_mode
            val flag = (aMsg_heatbeat.base_mode.toInt() and MAV_MODE_FLAG.MAV_MODE_FLAG_SAFETY_ARMED) == MAV_MODE_FLAG.MAV_MODE_FLAG_SAFETY_ARMED
            vehicleGps.setVehicleArmed(flag)
        }

        // 坐标点 坐标系统
        val gpsRawMsg =
            pro.getStatusMavLinkMessage("t_log_MAVLINK_MSG_ID_GPS_RAW_INT") as msg_gps_raw_int?
        if (null != gpsRawMsg) {
            // eph is reported in centimetres, e.g. 150 gives 1.5.
            val eph: Double = gpsRawMsg.eph / 100.0
            // Satellite count and eph are rewritten together whenever either differs.
            if ((vehicleGps.getSatellitesCount()
                != (gpsRawMsg.satellites_visible.toInt())) || vehicleGps.getGpsEph() != eph
            ) {
                vehicleGps.setSatCount(gpsRawMsg.satellites_visible.toInt())
                vehicleGps.setGpsEph(eph)
            }
            if (vehicleGps.getFixType() != (gpsRawMsg.fix_type.toInt())) {
                vehicleGps.setFixType(gpsRawMsg.fix_type.toInt())
            }
            // The GPS bar is refreshed on every GPS_RAW message, even when no field changed.
            updateGpsTelemBase(vehicleGps)
        }

        val radioStatusMsg =
            pro.getStatusMavLinkMessage("t_log_MAVLINK_MSG_ID_RADIO_STATUS") as msg_radio_status?
        if (null != radioStatusMsg && appPrefs.getSelectDevice() != SelectDeviceEnum.H16) {
            droneSignal.setValid(true)
            // Masks turn the signed Kotlin values back into unsigned fields, e.g. a short of -1
            // becomes 65535 and a byte of -1 becomes 255.
            droneSignal.rxerrors = radioStatusMsg.rxerrors.toInt() and 0xFFFF
            droneSignal.fixed = radioStatusMsg.fixed.toInt() and 0xFFFF
            droneSignal.rssi = sikValueToDB(radioStatusMsg.rssi.toInt() and 0xFF)
            droneSignal.remrssi = sikValueToDB(radioStatusMsg.remrssi.toInt() and 0xFF)
            droneSignal.noise = sikValueToDB(radioStatusMsg.noise.toInt() and 0xFF)
            droneSignal.remnoise = sikValueToDB(radioStatusMsg.remnoise.toInt() and 0xFF)
            droneSignal.txbuf = radioStatusMsg.txbuf.toInt() and 0xFF
            // Computed after all raw fields are set, from the Signal's fadeMargin and
            // remFadeMargin.
            droneSignal.signalStrength =
                MathUtils.getSignalStrength(droneSignal.fadeMargin, droneSignal.remFadeMargin)
            updateSignalTelemBase(BAR_SHOW_TYPE_TOWER, droneSignal, 0)
        }

        if (aMsg_heatbeat != null) {
            isDistanceToHomeChange = true
            // The mode is decoded from custom_mode together with the vehicle type, since the same
            // number maps to different modes per type.
            val vehicleMode =
                ApmModes.getMode(
                    aMsg_heatbeat.custom_mode, aMsg_heatbeat.type
                )
            val vehicleState =
                CommonApiUtils.getVehicleMode(vehicleMode)
            updateFlightModeTelemBase(vehicleState)
        }

        val vfrHudMsg =
            pro.getStatusMavLinkMessage("t_log_MAVLINK_MSG_ID_VFR_HUD") as msg_vfr_hud?
        if (vfrHudMsg != null) {
            updateAltitudeTelemBase(null, null, vfrHudMsg.alt.toDouble())
        }
        // The 2D distance between stored home and vehicle position is converted into the user's
        // length unit before display.
        if (isDistanceToHomeChange) {
            updateHomeTelemBase(
                lengthUnitProvider.boxBaseValueToTarget(
                    MathUtils.getDistance2D(
                        vehicleHome.coordinate,
                        vehicleGps.position
                    )
                ), 0
            )
        }


    }

    private fun getBattDischarge(battRemain: Double): Double {
        // A remaining value of -1 (unknown in MAVLink) maps to 0; otherwise discharge scales to
        // 0..50, e.g. 40% remaining gives (1 - 0.4) × 50 = 30.0.
        return if (battRemain == -1.0) 0.0 else (1.0 - battRemain / 100.0) * 50.0
    }

    private fun sikValueToDB(value: Int): Double {
        // Maps a raw 0..255 radio reading to dB, e.g. 190 gives 190 / 1.9 - 127 = -27.0 and 0
        // gives -127.0.
        return value / 1.9 - 127.0
    }


    /**
     * Always true, so the base class treats this fragment as able to receive log playback events.
     */
    override val isSupportTLog: Boolean
        get() = true



}
