/*
 * Login body; Moshi writes the fields under loginName and password.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class LoginRequest {
    @Json(name = "loginName")
    var loginName: String? = null

    @Json(name = "password")
    var password: String? = null
}
