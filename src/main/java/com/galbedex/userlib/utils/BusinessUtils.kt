/*
 * Clears the shared login and drone state kept in DataRepository, and sends the drone's lock and
 * activation flags to the vehicle. logout and droneDisconnected only reset fields to empty or
 * default values. updateDroneState does nothing until DataRepository.uid2 holds an array;
 * otherwise it rewrites two of its bytes and writes two derived parameters through VehicleApi.
 */
package com.galbedex.userlib.utils

import android.app.Application

import com.raltatix.android.client.apis.VehicleApi
import com.raltatix.services.android.lib.drone.property.Parameter
import com.raltatix.services.android.lib.drone.property.Parameters
import com.galbedex.routelib.utils.AppRouterUtils
import com.galbedex.userlib.data.repository.DataRepository

object BusinessUtils {
    /**
     * Disconnects through AppRouterUtils first, then blanks the credentials and drops the cached
     * login and user info.
     */
    fun logout(application: Application) {
        AppRouterUtils.disconnect(application)
        DataRepository.loginName = ""
        DataRepository.password = ""
        DataRepository.token = ""
        DataRepository.isLogin = false
        DataRepository.loginInfo = null
        DataRepository.userInfo = null
    }

    fun droneDisconnected() {
        DataRepository.droneInfo = null
        DataRepository.droneName = ""
        DataRepository.sn = ""
        // -1 is the reset value for manufactorId, and the lock flag goes back to true.
        DataRepository.manufactorId = -1
        DataRepository.isActivation = false
        DataRepository.isLock = true
        DataRepository.uid2 = null
    }

    fun updateDroneState(application: Application, isLock: Boolean, isActivation: Boolean) {
        val uid2 = DataRepository.uid2
        if (uid2 != null) {
            // Bytes 14 and 15 are set before the CRC is taken, so the checksum covers the new
            // flags.
            uid2[14] = if (isLock) 1 else 0
            uid2[15] = if (isActivation) 1 else 0
            val crc16 = UserUtils.calcCrc16(uid2)
            val high = ((uid2[14].toInt() and 0xFF) shl 8)
            // Lock byte in the high 8 bits, activation byte in the low 8 bits: lock true and
            // activation false gives 0x100 = 256.
            val lock = ((uid2[15].toInt() and 0xFF) xor high)
            val list = mutableListOf<Parameter>()
            list.add(Parameter("SYSID_ACT", lock.toDouble(), 4))
            list.add(Parameter("SYSID_CK", crc16.toDouble(), 6))
            // Nothing is written if getApi returns null for the current drone.
            VehicleApi.getApi(AppRouterUtils.getDrone(application))?.writeParameters(
                Parameters(list)
            )
        }
    }
}
