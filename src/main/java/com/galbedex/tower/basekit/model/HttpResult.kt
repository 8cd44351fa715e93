/*
 * Generic BaseBean wrapper that pairs a nullable status string with nullable data of type T.
 */
package com.galbedex.tower.basekit.model

import com.galbedex.fpvlibrary.bean.BaseBean

data class HttpResult<T> (
    var status: String? = null,
    var data: T? = null,
):BaseBean()
