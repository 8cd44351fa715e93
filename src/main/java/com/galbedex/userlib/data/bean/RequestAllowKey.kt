/*
 * Request body that pairs a telephone with a captcha and an SMS code; each property stays null
 * until assigned.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class RequestAllowKey {
    @Json(name = "captcha")
    var captcha: String? = null

    @Json(name = "smsCode")
    var smsCode: String? = null

    @Json(name = "telephone")
    var telephone: String? = null
}
