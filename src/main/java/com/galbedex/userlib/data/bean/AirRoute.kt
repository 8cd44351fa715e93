/*
 * Holds one cloud air route as listed by the server. All six fields are non-null strings with no
 * defaults, and each Json name matches its property.
 */
package com.galbedex.userlib.data.bean

import com.galbedex.fpvlibrary.bean.BaseBean
import com.squareup.moshi.Json

data class AirRoute(
    @param:Json(name = "airRouteUrl") val airRouteUrl: String,
    @param:Json(name = "id") val id: String,
    @param:Json(name = "name") val name: String,
    @param:Json(name = "sn") val sn: String,
    @param:Json(name = "userId") val userId: String,
    @param:Json(name = "uploadTime") val uploadTime: String
) : BaseBean()
