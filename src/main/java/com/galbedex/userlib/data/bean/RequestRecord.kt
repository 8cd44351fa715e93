/*
 * Body of seven nullable strings, each written by Moshi under its @Json name. Position and status
 * values travel as text.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class RequestRecord {
    @Json(name = "height")
    var height: String? = null

    @Json(name = "latitude")
    var latitude: String? = null

    @Json(name = "longitude")
    var longitude: String? = null

    /**
     * Left null unless a caller sets it; Moshi then drops the key.
     */
    @Json(name = "currentUserId")
    var currentUserId: String? = null

    @Json(name = "registrationId")
    var registrationId: String? = null

    @Json(name = "sn")
    var sn: String? = null

    /**
     * "0" flying, "1" armed on the ground.
     */
    @Json(name = "status")
    var status: String? = null
}
