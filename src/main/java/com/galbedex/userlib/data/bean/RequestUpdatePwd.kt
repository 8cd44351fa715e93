/*
 * Password change body for loginName; nothing here checks that newPwd and comfirmPwd match.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class RequestUpdatePwd {
    @Json(name = "loginName")
    var loginName: String? = null

    @Json(name = "password")
    var password: String? = null

    @Json(name = "newPwd")
    var newPwd: String? = null

    @Json(name = "comfirmPwd")
    var comfirmPwd: String? = null
}
