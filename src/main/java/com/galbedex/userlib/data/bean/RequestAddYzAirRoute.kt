/*
 * Mutable request body for adding an air route: create it, assign the properties needed, then pass
 * it to the serializer.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class RequestAddYzAirRoute {
    @Json(name = "airRouteHash")
    var airRouteHash: String? = null

    @Json(name = "airRouteUrl")
    var airRouteUrl: String? = null

    @Json(name = "name")
    var name: String? = null

    @Json(name = "sn")
    var sn: String? = null

    @Json(name = "userId")
    var userId: String? = null
}
