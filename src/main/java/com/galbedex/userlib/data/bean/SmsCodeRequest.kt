/*
 * Request body for an SMS code; smsMode is a free string, so its allowed values are not enforced
 * here.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class SmsCodeRequest {
    @Json(name = "captcha")
    var captcha: String? = null

    @Json(name = "smsMode")
    var smsMode: String? = null

    @Json(name = "clientId")
    var clientId: String? = null

    @Json(name = "telephone")
    var telephone: String? = null
}
