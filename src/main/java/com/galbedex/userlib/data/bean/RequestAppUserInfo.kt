/*
 * User-info request body keyed only by loginName.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class RequestAppUserInfo {
    @Json(name = "loginName")
    var loginName: String? = null
}
