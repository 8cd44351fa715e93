/*
 * Lists the local waypoint files and syncs a chosen file to the server in two chained requests.
 * qiniuUpload sends the file as a multipart part named "file". On success, the fileName and
 * fileHash from the response go to addYzAirRoute, which registers the route under the logged-in
 * user's id. Success shows a toast and posts NotificationMissionFileSyncEvent on the default
 * EventBus, while a failure at either step shows the sync-failed toast.
 */
package com.galbedex.userlib.ui.state

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.galbedex.tower.basekit.ext.ss
import com.galbedex.tower.basekit.model.NotificationMissionFileSyncEvent
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ToastShow
import com.galbedex.userlib.data.bean.LocalAirRouteFile
import com.galbedex.userlib.data.bean.RequestAddYzAirRoute
import com.galbedex.userlib.data.repository.DataRepository

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

class LocalAirRouteViewModel : ViewModel() {

    /**
     * Filled only by getWaypointFileList; the upload flow never changes it.
     */
    val list = MutableLiveData<List<LocalAirRouteFile>>()

    fun getWaypointFileList() {
        val data = DataRepository.getWaypointFileList()
        // setValue must run on the main thread, and active observers are notified before this
        // method returns.
        list.value = data
    }

    fun qiniuUpload(fileName: String, filePath: String) {
        val file = File(filePath)
        val requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val fileNames = RequestBody.create(MediaType.parse("multipart/form-data"), "")
        // ss takes two callbacks: the first receives the response and goes on to registration, the
        // second handles failure.
        DataRepository.qiniuUpload(fileNames, body)?.ss({
            // If the response has no obj or fileName, the route is registered with an empty URL,
            // and the hash may be null.
            addYzAirRoute(fileName, it.obj?.fileName?:"", it.obj?.fileHash)
        }, {
            ToastShow.showMsg(LibKit.getContext().getString(com.galbedex.userlib.R.string.synchronization_failed))
        })
    }

    fun addYzAirRoute(fileName: String, filePath: String, fileHash: String?) {
        val request = RequestAddYzAirRoute()
        request.airRouteUrl = filePath
        request.name = fileName
        // Null when no login info has been saved, and the request is still sent.
        request.userId = DataRepository.loginInfo?.id
        request.airRouteHash = fileHash
        DataRepository.addYzAirRoute(request)?.ss({
            ToastShow.showMsg(LibKit.getContext().getString(com.galbedex.userlib.R.string.synchronization_succeeded))
            EventBus.getDefault().post(NotificationMissionFileSyncEvent())
        }, {
            ToastShow.showMsg(LibKit.getContext().getString(com.galbedex.userlib.R.string.synchronization_failed))
        })
    }

}
