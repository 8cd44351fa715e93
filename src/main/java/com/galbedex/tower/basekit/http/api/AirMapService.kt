/*
 * Retrofit interface for three elevation GET endpoints, each taking a points query string and
 * carrying the header urlname:airmap. They return Calls wrapping an HttpResult of a Path list, an
 * Int, or GeoPoints.
 */
package com.galbedex.tower.basekit.http.api

import com.galbedex.tower.basekit.model.GeoPoints
import com.galbedex.tower.basekit.model.HttpResult
import com.galbedex.tower.basekit.model.Path

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface AirMapService {
    //海拔
    @Headers(value = ["urlname:airmap"])
    @GET("/elevation/v1/ele/path") fun path(@Query("points") json: String): Call<HttpResult<List<Path>>>

    //地面海拔高度
    @Headers(value = ["urlname:airmap"])
    @GET("/elevation/v1/ele") fun geoPoints(@Query("points") json: String): Call<HttpResult<Int>>

    //地面海拔高度
    @Headers(value = ["urlname:airmap"])
    @GET("/elevation/v1/ele/carpet") fun carpet(@Query("points") json: String): Call<HttpResult<GeoPoints>>
}
