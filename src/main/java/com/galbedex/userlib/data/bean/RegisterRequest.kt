/*
 * Registration body for Moshi. Each @Json name is the exact JSON key, so renaming a property
 * leaves its key unchanged.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class RegisterRequest {
    @Json(name = "loginName")
    var loginName: String? = null

    @Json(name = "telephone")
    var telephone: String? = null

    @Json(name = "smsCode")
    var smsCode: String? = null

    @Json(name = "password")
    var password: String? = null

    @Json(name = "comfirmPwd")
    var comfirmPwd: String? = null
}
