/*
 * Declares Retrofit endpoints for getting a file URL, uploading files, fetching captcha and SMS
 * codes, and reporting command results. Each call returns an RxJava Observable that sends its
 * request only when subscribed. Responses come back in three shapes: HttpResult with a typed
 * payload, HttpResultBase with none, or, for getCaptcha, the raw ResponseBody, which is left
 * unparsed for the caller to read.
 */
package com.galbedex.userlib.data.api

import com.galbedex.tower.basekit.model.HttpResultBase
import com.galbedex.userlib.data.bean.HttpResult
import com.galbedex.userlib.data.bean.QiniuUpload
import com.galbedex.userlib.data.bean.RequestDealCmdReturn
import com.galbedex.userlib.data.bean.RequestFileInfo
import com.galbedex.userlib.data.bean.SmsCodeRequest
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * qiniuUpload sends a multipart body. The text part is named description. The file part has no
 * name in its annotation, so the MultipartBody.Part passed in must carry its own form-data header.
 */
interface BusinessApiService {

    /**
     * 获取上传文件url
     */
    @POST("yzDrone/getFileUrl")
    fun getFileUrl(@Body requestFileInfo: RequestFileInfo): Observable<HttpResult<String>>

    /**
     * 上传文件
     */
    @Multipart
    @POST("yzDrone/qiniuUpload")
    fun qiniuUpload(@Part("description") description: RequestBody, @Part file: MultipartBody.Part): Observable<HttpResult<QiniuUpload>>

    /**
     * 获取验证码
     */
    @GET("sso/getCaptcha")
    fun getCaptcha(@Query("clientId") clientId: String): Observable<ResponseBody>

    /**
     * 获取短信验证码
     */
    @POST("sso/getSmsCode")
    fun getSmsCode(@Body smsCodeRequest: SmsCodeRequest): Observable<HttpResultBase>

    /**
     * 处理指令上传结果
     */
    @POST("yzCmd/dealCmdReturn")
    fun dealCmdReturn(@Body requestDealCmdReturn: RequestDealCmdReturn): Observable<HttpResultBase>
}
