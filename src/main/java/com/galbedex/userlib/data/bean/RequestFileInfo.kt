/*
 * Body carrying one fileName under the JSON key fileName.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class RequestFileInfo {
    @Json(name = "fileName")
    var fileName: String? = null
}
