/*
 * Profile update body with a user name and a headImg string.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class RequestModifyUserInfo {
    @Json(name = "userName")
    var userName: String? = null

    @Json(name = "headImg")
    var headImg: String? = null
}
