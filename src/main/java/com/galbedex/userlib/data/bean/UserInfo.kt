/*
 * Profile data returned for a user; every property is a non-null String, birthday and sex
 * included, so no date or enum parsing happens in this class.
 */
package com.galbedex.userlib.data.bean

import com.galbedex.fpvlibrary.bean.BaseBean
import com.squareup.moshi.Json

data class UserInfo(
    @Json(name = "loginName")
    val loginName: String,

    @Json(name = "telephone")
    val telephone: String,

    @Json(name = "userName")
    val userName: String,

    @Json(name = "idCard")
    val idCard: String,

    @Json(name = "headImgUrl")
    val headImgUrl: String,

    @Json(name = "sex")
    val sex: String,

    @Json(name = "birthday")
    val birthday: String
) : BaseBean()
