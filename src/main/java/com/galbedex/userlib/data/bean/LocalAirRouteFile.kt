/*
 * Plain bean holding a file's name and path, both nullable.
 */
package com.galbedex.userlib.data.bean

import com.galbedex.fpvlibrary.bean.BaseBean

class LocalAirRouteFile : BaseBean() {
    var fileName: String? = null
    var fielPath: String? = null
}
