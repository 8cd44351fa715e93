/*
 * Status request body that ties a device sn and an activating user id to a position and a
 * registrationId.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class RequestDroneStatus {
    @Json(name = "sn")
    var sn: String? = null

    @Json(name = "activateUserId")
    var activateUserId: String? = null

    /**
     * Height and coordinates are strings, so the caller formats numbers before assigning them.
     */
    @Json(name = "height")
    var height: String? = null

    @Json(name = "latitude")
    var latitude: String? = null

    @Json(name = "longitude")
    var longitude: String? = null

    @Json(name = "registrationId")
    var registrationId: String? = null
}
