/*
 * Request body that carries a command id together with its cmdRet string.
 */
package com.galbedex.userlib.data.bean

import com.squareup.moshi.Json

class RequestDealCmdReturn {
    @Json(name = "cmdId")
    var cmdId: String? = null

    @Json(name = "cmdRet")
    var cmdRet: String? = null
}
