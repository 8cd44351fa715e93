/*
 * Holds the app's session state and forwards each remote request to a Retrofit service interface.
 * Login name, password, token and the login, user and drone info go through the Preference
 * delegate under fixed keys, while the drone serial, registration id and status flags are plain
 * fields of this object. Each request method fetches a service by class from RetrofitHelper and
 * returns its Observable or Call without subscribing, so the request only runs once the caller
 * subscribes or executes it. Storing a result, such as the token after login, is left to the
 * caller through the save methods.
 */
package com.galbedex.userlib.data.repository

import com.raltatix.android.client.utils.FileUtils
import com.galbedex.tower.basekit.http.RetrofitHelper
import com.galbedex.tower.basekit.http.api.DownloadService
import com.galbedex.tower.basekit.model.HttpResultBase
import com.galbedex.tower.basekit.utils.common.Preference
import com.galbedex.tower.basekit.utils.file.DirectoryPath
import com.galbedex.tower.basekit.utils.file.FileList
import com.galbedex.userlib.data.api.BusinessApiService
import com.galbedex.userlib.data.api.DroneApiService
import com.galbedex.userlib.data.api.UserApiService
import com.galbedex.userlib.data.bean.AirRoutePage
import com.galbedex.userlib.data.bean.DroneInfo
import com.galbedex.userlib.data.bean.HttpResult
import com.galbedex.userlib.data.bean.LocalAirRouteFile
import com.galbedex.userlib.data.bean.LoginInfo
import com.galbedex.userlib.data.bean.LoginRequest
import com.galbedex.userlib.data.bean.QiniuUpload
import com.galbedex.userlib.data.bean.RegisterRequest
import com.galbedex.userlib.data.bean.RequestAddYzAirRoute
import com.galbedex.userlib.data.bean.RequestAirRouteList
import com.galbedex.userlib.data.bean.RequestAllowKey
import com.galbedex.userlib.data.bean.RequestAppLogout
import com.galbedex.userlib.data.bean.RequestAppUserInfo
import com.galbedex.userlib.data.bean.RequestDealCmdReturn
import com.galbedex.userlib.data.bean.RequestDelYzAirRoute
import com.galbedex.userlib.data.bean.RequestDroneActivate
import com.galbedex.userlib.data.bean.RequestDroneStatus
import com.galbedex.userlib.data.bean.RequestEditYzAirRoute
import com.galbedex.userlib.data.bean.RequestFileInfo
import com.galbedex.userlib.data.bean.RequestModifyUserInfo
import com.galbedex.userlib.data.bean.RequestRecord
import com.galbedex.userlib.data.bean.RequestResetPwd
import com.galbedex.userlib.data.bean.RequestUpdatePwd
import com.galbedex.userlib.data.bean.SmsCodeRequest
import com.galbedex.userlib.data.bean.UserInfo

import io.reactivex.Observable

import java.io.File
import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call

/**
 * 仓库 - Repository
 * 操作数据源 - 本地数据、远程数据
 */
object DataRepository {
    /**
     * Read and written through Preference under keys "login_name" and "password", with an empty
     * string as the default for both.
     */
    var loginName: String by Preference("login_name", "")
    var password: String by Preference("password", "")

    /**
     * These are ordinary fields, so each process starts from an empty string or -1 again, unlike
     * the Preference-backed values.
     */
    var sn: String = ""
    var droneName: String = ""
    var manufactorId: Int = -1
    var registrationId: String = ""

    //是否登录 - 默认是失败的
    var isLogin: Boolean = false
    /**
     * No method in this object changes isOffline, isLock or isActivation; only direct assignment
     * by callers does.
     */
    var isOffline: Boolean = false
    var isLock: Boolean = false

    var isActivation: Boolean = false

    /**
     * Nothing here assigns uid2, so it stays null until a caller sets it.
     */
    var uid2: ShortArray? = null

    var token: String by Preference("token", "")
    /**
     * loginInfo and userInfo default to null when nothing is stored under their keys.
     */
    var loginInfo: LoginInfo? by Preference("login_info", null)
    var userInfo: UserInfo? by Preference("user_info", null)
    /**
     * The default is a new DroneInfo instead of null, so a first read gives an empty object rather
     * than null.
     */
    var droneInfo: DroneInfo? by Preference("drone_info", DroneInfo())

    /**
     * The safe call makes this return null when RetrofitHelper gives no UserApiService, so callers
     * must check for null before subscribing; every request method below follows the same pattern.
     */
    fun login(loginRequest: LoginRequest): Observable<HttpResult<LoginInfo>>? {
        return RetrofitHelper.getService(UserApiService::class.java)?.appLogin(loginRequest)
    }

    fun logout(requestAppLogout: RequestAppLogout): Observable<HttpResultBase>? {
        return RetrofitHelper.getService(UserApiService::class.java)?.appLogout(requestAppLogout)
    }

    fun appUserInfo(info: RequestAppUserInfo): Observable<HttpResult<UserInfo>>? {
        return RetrofitHelper.getService(UserApiService::class.java)?.appUserInfo(info)
    }

    fun register(registerRequest: RegisterRequest): Observable<HttpResultBase>? {
        return RetrofitHelper.getService(UserApiService::class.java)?.appReg(registerRequest)
    }

    /**
     * Returns the raw ResponseBody rather than an HttpResult wrapper, so the caller reads and
     * decodes the body itself.
     */
    fun getCaptcha(clientId: String): Observable<ResponseBody>? {
        return RetrofitHelper.getService(BusinessApiService::class.java)?.getCaptcha(clientId)
    }

    fun getSmsCode(smsCodeRequest: SmsCodeRequest): Observable<HttpResultBase>? {
        return RetrofitHelper.getService(BusinessApiService::class.java)?.getSmsCode(smsCodeRequest)
    }

    fun getAllowKey(requestAllowKey: RequestAllowKey): Observable<HttpResult<String>>? {
        return RetrofitHelper.getService(UserApiService::class.java)?.getAllowKey(requestAllowKey)
    }

    fun resetPwd(requestResetPwd: RequestResetPwd): Observable<HttpResultBase>? {
        return RetrofitHelper.getService(UserApiService::class.java)?.resetPwd(requestResetPwd)
    }

    fun updatePwd(requestUpdatePwd: RequestUpdatePwd): Observable<HttpResultBase>? {
        return RetrofitHelper.getService(UserApiService::class.java)?.appUpdatePwd(requestUpdatePwd)
    }

    fun listYzAirRoute(requestAirRouteList: RequestAirRouteList): Observable<HttpResult<AirRoutePage>>? {
        return RetrofitHelper.getService(UserApiService::class.java)?.listYzAirRoute(requestAirRouteList)
    }

    /**
     * The plain RequestBody and the multipart file part are sent together in one multipart upload
     * request.
     */
    fun qiniuUpload(body: RequestBody, part: MultipartBody.Part): Observable<HttpResult<QiniuUpload>>? {
        return RetrofitHelper.getService(BusinessApiService::class.java)?.qiniuUpload(body, part)
    }

    fun addYzAirRoute(requestAddYzAirRoute: RequestAddYzAirRoute): Observable<HttpResultBase>? {
        return RetrofitHelper.getService(UserApiService::class.java)?.addYzAirRoute(requestAddYzAirRoute)
    }

    fun delYzAirRoute(requestDelYzAirRoute: RequestDelYzAirRoute): Observable<HttpResultBase>? {
        return RetrofitHelper.getService(UserApiService::class.java)?.delYzAirRoute(requestDelYzAirRoute)
    }

    fun editYzAirRoute(requestEditYzAirRoute: RequestEditYzAirRoute): Observable<HttpResultBase>? {
        return RetrofitHelper.getService(UserApiService::class.java)?.editYzAirRoute(requestEditYzAirRoute)
    }

    fun activate(activate: RequestDroneActivate): Observable<HttpResultBase>? {
        return RetrofitHelper.getService(DroneApiService::class.java)?.activate(activate)
    }

    fun getDrone(sn: String): Observable<HttpResult<DroneInfo>>? {
        return RetrofitHelper.getService(DroneApiService::class.java)?.getDrone(sn)
    }

    fun droneStatus(requestDroneStatus: RequestDroneStatus): Observable<HttpResultBase>? {
        return RetrofitHelper.getService(DroneApiService::class.java)?.droneStatus(requestDroneStatus)
    }

    fun getFileUrl(requestFileInfo: RequestFileInfo): Observable<HttpResult<String>>? {
        return RetrofitHelper.getService(BusinessApiService::class.java)?.getFileUrl(requestFileInfo)
    }

    /**
     * Unlike the other requests, this returns a Retrofit Call from DownloadService, so the caller
     * must call execute or enqueue on it and handle the body stream itself.
     */
    fun downloadFile(fileUrl: String): Call<ResponseBody>? {
        return RetrofitHelper.getService(DownloadService::class.java)?.downloadFileForQNiu(fileUrl)
    }

    fun dealCmdReturn(requestDealCmdReturn: RequestDealCmdReturn): Observable<HttpResultBase>? {
        return RetrofitHelper.getService(BusinessApiService::class.java)?.dealCmdReturn(requestDealCmdReturn)
    }

    fun appModifyUserInfo(requestModifyUserInfo: RequestModifyUserInfo): Observable<HttpResultBase>? {
        return RetrofitHelper.getService(UserApiService::class.java)?.appModifyUserInfo(requestModifyUserInfo)
    }

    fun saveYzRecord(requestRecord: RequestRecord): Observable<HttpResultBase>? {
        return RetrofitHelper.getService(DroneApiService::class.java)?.saveYzRecord(requestRecord)
    }

    /**
     * Assigning through the delegated property stores the value under "login_info"; passing null
     * stores null.
     */
    fun saveLoginInfo(info: LoginInfo?) {
        loginInfo = info
    }

    fun saveToKen(t: String) {
        token = t
    }

    fun saveUserInfo(info: UserInfo?) {
        userInfo = info
    }

    /**
     * Only updates the in-memory sn field, which is not passed to getDrone automatically.
     */
    fun saveDroneSn(s: String) {
        sn = s
    }

    fun saveDroneInfo(info: DroneInfo?) {
        // A null argument is replaced by a fresh DroneInfo, so a droneInfo set through this method
        // is never null.
        droneInfo = info ?: DroneInfo()
    }

    fun saveRegistrationId(id: String) {
        registrationId = id
    }

    /**
     * Builds one LocalAirRouteFile per entry in the waypoint file list, in list order, and returns
     * an empty list when there are no entries.
     */
    fun getWaypointFileList(): ArrayList<LocalAirRouteFile> {
        val paths =FileList.getWaypointFileList()
        val result = ArrayList<LocalAirRouteFile>()
        val parent = DirectoryPath.getWaypointsPath()
        // A null list from FileList is treated the same as an empty one.
        if (null != paths) {
            for (p in paths) {
                // Each entry is taken as a file name inside the waypoints directory: for
                // "route1.kml" under parent "/data/w", fileName becomes "route1" and fielPath
                // becomes "/data/w/route1.kml".
                val name = FileUtils.getFilenameWithoutExtension(p)
                val localAirRouteFile = LocalAirRouteFile()
                localAirRouteFile.fileName=name
                localAirRouteFile.fielPath=parent+ File.separator+p
                result.add(localAirRouteFile)
            }
        }
        return result
    }

    /**
     * isLogin is a plain field, so the logged-in state starts as false in every new process, even
     * when a token is still stored.
     */
    fun saveLogin(login: Boolean) {
        isLogin = login
    }

    /**
     * This function has the same name as the property and simply assigns the given name to it.
     */
    fun loginName(name: String) {
        loginName = name
    }

    /**
     * Stores the string exactly as given, with no hashing done here.
     */
    fun savePassWord(pwdMd5: String) {
        password = pwdMd5
    }
}
