/*
 * Carries one page of cloud air routes from listYzAirRoute: the paging figures as the server sends
 * them, plus the AirRoute list in data.
 */
package com.galbedex.userlib.data.bean

import com.galbedex.fpvlibrary.bean.BaseBean
import com.squareup.moshi.Json

/**
 * None of the paging values is checked or recomputed here; hasNext is read as sent, not derived
 * from page and totalPages.
 */
data class AirRoutePage(
    /**
     * 当前页
     */
    @param:Json(name = "page") val page: Int,
    /**
     * 每页数量
     */
    @param:Json(name = "size") val size: Int,
    /**
     * 总条数
     */
    @param:Json(name = "total") val total: Int,
    /**
     * 是否还有下一页
     */
    @param:Json(name = "hasNext") val hasNext: Boolean,
    /**
     * 总页数
     */
    @param:Json(name = "totalPages") val totalPages: Int,
    /**
     * 偏移量
     */
    @param:Json(name = "offset") val offset: Int,
    @param:Json(name = "data") val data: List<AirRoute>
) : BaseBean()
