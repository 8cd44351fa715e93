/*
 * Holds the login response, with each constructor property mapped to its JSON key by its
 * annotation; the accessToken and the superAdmin flag arrive with the user's identity.
 */
package com.galbedex.userlib.data.bean

import com.galbedex.fpvlibrary.bean.BaseBean
import com.squareup.moshi.Json

data class LoginInfo(
    @Json(name = "id")
    val id: String,
    @Json(name = "userName")
    val userName: String,
    @Json(name = "loginName")
    val loginName: String,
    @Json(name = "superAdmin")
    val superAdmin: Boolean,
    @Json(name = "accessToken")
    val accessToken: String
) : BaseBean()
