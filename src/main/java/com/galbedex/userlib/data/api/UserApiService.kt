/*
 * Declares Retrofit endpoints for the user account (login, registration, profile, password and
 * logout) and for cloud air routes (listing them a page at a time, adding, editing and deleting).
 * Every call is a POST with a JSON body object and returns an RxJava Observable, so nothing is
 * sent until it is subscribed. Only appLogin, appUserInfo, getAllowKey and listYzAirRoute carry a
 * payload in HttpResult; the rest report their outcome through HttpResultBase alone.
 */
package com.galbedex.userlib.data.api

import com.galbedex.tower.basekit.model.HttpResultBase
import com.galbedex.userlib.data.bean.AirRoutePage
import com.galbedex.userlib.data.bean.HttpResult
import com.galbedex.userlib.data.bean.LoginInfo
import com.galbedex.userlib.data.bean.LoginRequest
import com.galbedex.userlib.data.bean.RegisterRequest
import com.galbedex.userlib.data.bean.RequestAddYzAirRoute
import com.galbedex.userlib.data.bean.RequestAirRouteList
import com.galbedex.userlib.data.bean.RequestAllowKey
import com.galbedex.userlib.data.bean.RequestAppLogout
import com.galbedex.userlib.data.bean.RequestAppUserInfo
import com.galbedex.userlib.data.bean.RequestDelYzAirRoute
import com.galbedex.userlib.data.bean.RequestEditYzAirRoute
import com.galbedex.userlib.data.bean.RequestModifyUserInfo
import com.galbedex.userlib.data.bean.RequestResetPwd
import com.galbedex.userlib.data.bean.RequestUpdatePwd
import com.galbedex.userlib.data.bean.UserInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * All paths are relative, so each is appended to the base URL's path. appUserInfo, appUpdatePwd,
 * appModifyUserInfo and appLogout have no prefix, while appLogin, appReg, getAllowKey and resetPwd
 * sit under sso/, so moving a call between these groups changes the URL it hits. listYzAirRoute
 * returns an AirRoutePage whose data list holds AirRoute entries, the same type AirRouteFileInfo
 * keeps as cloudAirRoute.
 */
interface UserApiService {

    /**
     * 登录接口
     */
    @POST("sso/appLogin")
    fun appLogin(@Body loginRequest: LoginRequest): Observable<HttpResult<LoginInfo>>

    /**
     * 注册接口
     */
    @POST("sso/appReg")
    fun appReg(@Body registerRequest: RegisterRequest): Observable<HttpResultBase>

    /**
     * 获取用户信息
     */
    @POST("appUserInfo")
    fun appUserInfo(@Body info: RequestAppUserInfo): Observable<HttpResult<UserInfo>>

    /**
     * 获取accessKey
     */
    @POST("sso/getAllowKey")
    fun getAllowKey(@Body requestAllowKey: RequestAllowKey): Observable<HttpResult<String>>

    /**
     * 修改密码
     */
    @POST("appUpdatePwd")
    fun appUpdatePwd(@Body requestUpdatePwd: RequestUpdatePwd): Observable<HttpResultBase>

    /**
     * 忘记密码
     */
    @POST("sso/resetPwd")
    fun resetPwd(@Body requestResetPwd: RequestResetPwd): Observable<HttpResultBase>

    /**
     * 编辑用户信息
     */
    @POST("appModifyUserInfo")
    fun appModifyUserInfo(@Body requestModifyUserInfo: RequestModifyUserInfo): Observable<HttpResultBase>

    /**
     * 退出登录
     */
    @POST("appLogout")
    fun appLogout(@Body requestAppLogout: RequestAppLogout): Observable<HttpResultBase>

    /**
     * 分页查询航线列表
     */
    @POST("yzAirRoute/listYzAirRoute")
    fun listYzAirRoute(@Body requestAirRouteList: RequestAirRouteList): Observable<HttpResult<AirRoutePage>>

    /**
     * 上传云航线
     */
    @POST("yzAirRoute/addYzAirRoute")
    fun addYzAirRoute(@Body requestAddYzAirRoute: RequestAddYzAirRoute): Observable<HttpResultBase>

    /**
     * 删除云航线
     */
    @POST("yzAirRoute/delYzAirRoute")
    fun delYzAirRoute(@Body requestDelYzAirRoute: RequestDelYzAirRoute): Observable<HttpResultBase>

    /**
     * 编辑云航线
     */
    @POST("yzAirRoute/editYzAirRoute")
    fun editYzAirRoute(@Body requestEditYzAirRoute: RequestEditYzAirRoute): Observable<HttpResultBase>
}
