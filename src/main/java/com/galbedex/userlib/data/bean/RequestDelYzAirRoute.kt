/*
 * Carries the ids list under key ids; Moshi omits it while null.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class RequestDelYzAirRoute {
    @Json(name = "ids")
    var ids: List<String>? = null
}
