/*
 * Mutable record tying a cloud AirRoute to a local downloadPath and an isDownload flag, all unset
 * at first.
 */
package com.galbedex.userlib.data.bean

import com.galbedex.fpvlibrary.bean.BaseBean

class AirRouteFileInfo : BaseBean() {
    var id: String? = null
    var downloadPath: String? = null
    var isDownload = false
    var cloudAirRoute: AirRoute? = null
}
