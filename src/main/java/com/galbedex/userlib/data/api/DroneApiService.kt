/*
 * Declares Retrofit endpoints for looking up a drone by sn, activating it, saving a flight record
 * and reporting its status. The lookup yields a DroneInfo payload inside HttpResult, while the
 * three POST calls return only HttpResultBase.
 */
package com.galbedex.userlib.data.api

import com.galbedex.tower.basekit.model.HttpResultBase
import com.galbedex.userlib.data.bean.DroneInfo
import com.galbedex.userlib.data.bean.HttpResult
import com.galbedex.userlib.data.bean.RequestDroneActivate
import com.galbedex.userlib.data.bean.RequestDroneStatus
import com.galbedex.userlib.data.bean.RequestRecord
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * getDrone's path starts with a slash, so Retrofit resolves it from the host root and drops any
 * path on the base URL. The other three paths are relative and append to that base path.
 */
interface DroneApiService {
    /**
     * 根据sn号查询设备
     */
    @GET("/yzDrone/getDrone")
    fun getDrone(@Query("sn") sn: String): Observable<HttpResult<DroneInfo>>

    /**
     * 无人机激活接口
     */
    @POST("yzDrone/activate")
    fun activate(@Body activate: RequestDroneActivate): Observable<HttpResultBase>

    /**
     * 保存飞行记录
     */
    @POST("yzRecord/saveYzRecord")
    fun saveYzRecord(@Body requestRecord: RequestRecord): Observable<HttpResultBase>

    /**
     * 上报无人机状态
     */
    @POST("yzDrone/droneStatus")
    fun droneStatus(@Body requestDroneStatus: RequestDroneStatus): Observable<HttpResultBase>

}
