/*
 * Generic response envelope whose typed payload is read from the JSON key obj.
 */
package com.galbedex.userlib.data.bean

import com.galbedex.tower.basekit.model.HttpResultBase
import com.squareup.moshi.Json

data class HttpResult<T>(
    @Json(name = "obj")
    val obj: T
) : HttpResultBase()
