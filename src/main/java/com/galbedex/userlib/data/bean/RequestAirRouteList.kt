/*
 * Paging body: page defaults to 1 and rows to 50.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class RequestAirRouteList {
    @Json(name = "page")
    var page: Int = 1

    @Json(name = "rows")
    var rows: Int = 50
}
