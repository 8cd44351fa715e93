/*
 * Upload result with a file name and hash; both are nullable, so a missing key reads as null
 * instead of failing.
 */
package com.galbedex.userlib.data.bean

import com.galbedex.tower.basekit.model.HttpResultBase
import com.squareup.moshi.Json

data class QiniuUpload(
    @Json(name = "fileName")
    val fileName: String?,
    @Json(name = "fileHash")
    val fileHash: String?
) : HttpResultBase()
