/*
 * Edit request body that matches the add-route request, but it names an existing route by id
 * instead of carrying an sn.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class RequestEditYzAirRoute {
    @Json(name = "airRouteHash")
    var airRouteHash: String? = null

    @Json(name = "airRouteUrl")
    var airRouteUrl: String? = null

    @Json(name = "id")
    var id: String? = null

    @Json(name = "name")
    var name: String? = null

    @Json(name = "userId")
    var userId: String? = null
}
