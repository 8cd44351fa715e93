/*
 * Password reset body tied to a telephone and an allowKey; the JSON keys stay exactly as spelled
 * in the annotations.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class RequestResetPwd {
    @Json(name = "allowKey")
    var allowKey: String? = null

    @Json(name = "comfirmPwd")
    var comfirmPwd: String? = null

    @Json(name = "newPwd")
    var newPwd: String? = null

    @Json(name = "telephone")
    var telephone: String? = null
}
