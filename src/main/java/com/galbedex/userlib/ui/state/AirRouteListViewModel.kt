/*
 * Loads a user's air routes from the repository page by page, wraps each one in an
 * AirRouteFileInfo and publishes them through list. It also offers delete, rename and download
 * actions on those entries. The paging state lives in page: requestNext advances it before each
 * request and rolls it back when the second block runs, and dealDatas either replaces list or
 * extends it. Delete and rename both end by calling requestNext(true), which reloads the entries
 * starting from the first page. Download first gets a file URL through getFileUrl, then fetches
 * the file and writes it to disk, recording the saved path on the item.
 */
package com.galbedex.userlib.ui.state

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galbedex.tower.basekit.ext.ss
import com.galbedex.tower.basekit.utils.DownloadListener
import com.galbedex.tower.basekit.utils.DownloadUtil
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ToastShow
import com.galbedex.userlib.R
import com.galbedex.userlib.data.bean.AirRoute
import com.galbedex.userlib.data.bean.AirRouteFileInfo
import com.galbedex.userlib.data.bean.HttpResult
import com.galbedex.userlib.data.bean.RequestAirRouteList
import com.galbedex.userlib.data.bean.RequestDelYzAirRoute
import com.galbedex.userlib.data.bean.RequestEditYzAirRoute
import com.galbedex.userlib.data.bean.RequestFileInfo
import com.galbedex.userlib.data.repository.DataRepository
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AirRouteListViewModel : ViewModel() {
    /**
     * Holds the wrapped routes. It stays null until the first refresh, and later pages are
     * appended to the same list object.
     */
    val list = MutableLiveData<MutableList<AirRouteFileInfo>>()

    /**
     * Set after each loaded page, because appending to list in place does not notify list's
     * observers.
     */
    val notifyCurrentListChanged = MutableLiveData<Boolean>()

    private val ROWS = 50
    /**
     * The next page number to request, starting at 1.
     */
    private var page: Int = 1

    fun requestNext(isRefresh: Boolean) {
        val request = RequestAirRouteList()
        if (isRefresh) {
            page = 1
        }
        // Post-increment: current is the page sent now and page already points to the one after
        // it, so if page 3 is sent, page becomes 4.
        val current = page++
        request.page = current
        request.rows = ROWS
        DataRepository.listYzAirRoute(request)?.ss(
            {
                dealDatas(isRefresh, it.obj?.data)
                notifyCurrentListChanged.value = true
            },
            {
                // A failed page is requested again on the next call.
                if (page > current) {
                    page = current
                }
            })
    }

    fun dealDatas(isRefresh: Boolean, datas: List<AirRoute>?) {
        val list = arrayListOf<AirRouteFileInfo>()
        // A null or empty page yields an empty list, which on refresh clears the shown routes.
        if (datas?.isNotEmpty() == true) {
            datas.forEach {
                val item = AirRouteFileInfo()
                item.let { info ->
                    info.id = it.id
                    info.cloudAirRoute = it
                }
                list.add(item)
            }
        }

        if (isRefresh) {
            this.list.value = list
        } else {
            // If no refresh has set list yet, the ?. skips the append and the rows of this page
            // are dropped.
            this.list.value?.addAll(list)
        }
    }

    fun delYzAirRoute(ids: List<String>) {
        val request = RequestDelYzAirRoute()
        request.ids = ids
        DataRepository.delYzAirRoute(request)?.ss(
            {
                ToastShow.showMsg(LibKit.getContext().getString(R.string.delete_success))
                // Reloads from page 1 so that deleted entries leave the list.
                requestNext(true)
            },
            { ToastShow.showMsg(LibKit.getContext().getString(R.string.delete_error)) })
    }

    fun editYzAirRoute(id: String?, name: String?) {
        // A null or empty name stops here with a reminder and sends no request.
        if (TextUtils.isEmpty(name)) {
            ToastShow.showMsg(LibKit.getContext().getString(R.string.empty_name_remind))
            return
        }
        val request = RequestEditYzAirRoute()
        request.id = id
        // Null when no login info is stored.
        request.userId = DataRepository.loginInfo?.id
        request.name = name
        DataRepository.editYzAirRoute(request)?.ss(
            {
                ToastShow.showMsg(LibKit.getContext().getString(R.string.edit_success))
                requestNext(true)
            },
            { ToastShow.showMsg(LibKit.getContext().getString(R.string.edit_error)) })
    }

    fun download(item: AirRouteFileInfo, savePath: String, fileName: String?, onDone: ((String) -> Unit)? = null) {
        // If getFileUrl or downloadFile returns null, the ?. calls skip the rest and no message is
        // shown.
        getFileUrl(fileName)?.ss(
            {
                // The obj string from the file-URL reply is what downloadFile fetches.
                DataRepository.downloadFile(it.obj)?.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        DownloadUtil.writeResponseToDisk(savePath, response, object : DownloadListener {
                            override fun onStart() {
                                ToastShow.showMsg(LibKit.getContext().getString(R.string.start_downloading))
                            }

                            // Progress is ignored, so only start, finish and failure produce
                            // messages.
                            override fun onProgress(currentLength: Int) {
                            }

                            override fun onFinish(path: String) {
                                // The path is set on the item before onDone runs, so the callback
                                // sees it already set.
                                item.downloadPath = path
                                onDone?.invoke(path)
                                ToastShow.showMsg(LibKit.getContext().getString(R.string.download_complete))
                            }

                            override fun onFail(errorInfo: String) {
                                ToastShow.showMsg(LibKit.getContext().getString(R.string.download_failed))
                            }
                        })
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        ToastShow.showMsg(LibKit.getContext().getString(R.string.download_failed))
                    }
                })
            },
            {
                ToastShow.showMsg(LibKit.getContext().getString(R.string.download_failed))
            })
    }

    /**
     * Wraps fileName in a RequestFileInfo. The caller handles the returned Observable, which may
     * be null.
     */
    fun getFileUrl(fileName: String?): Observable<HttpResult<String>>? {
        val fileInfo = RequestFileInfo()
        fileInfo.fileName = fileName
        return DataRepository.getFileUrl(
            fileInfo)
    }
}
