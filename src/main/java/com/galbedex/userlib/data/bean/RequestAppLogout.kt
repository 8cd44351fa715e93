/*
 * Logout request body that names the user only by loginName.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class RequestAppLogout {
    @Json(name = "loginName")
    var loginName: String? = null
}
