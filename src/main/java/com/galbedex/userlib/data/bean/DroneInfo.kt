/*
 * Describes a drone as returned by getDrone, from its position and name to its activation user,
 * dates and status, all kept as strings.
 */
package com.galbedex.userlib.data.bean

import com.galbedex.fpvlibrary.bean.BaseBean
import com.squareup.moshi.Json

/**
 * Every field defaults to an empty string, so the class can be built with any field omitted;
 * numbers and dates must be parsed by the caller.
 */
data class DroneInfo(
    @param:Json(name = "height") val height: String = "",
    @param:Json(name = "latitude") val latitude: String = "",
    @param:Json(name = "longitude") val longitude: String = "",
    @param:Json(name = "name") val name: String = "",
    @param:Json(name = "activateUserId") val activateUserId: String = "",
    @param:Json(name = "registrationId") val registrationId: String = "",
    @param:Json(name = "sn") val sn: String = "",
    @param:Json(name = "activateDate") val activateDate: String = "",
    @param:Json(name = "activateEndDate") val activateEndDate: String = "",
    @param:Json(name = "status") val status: String = ""
) : BaseBean()
