/*
 * Loads and edits the signed-in user's profile through DataRepository. requestUserInfo fetches the
 * profile for the stored login name, saves it in the repository and posts it to the LiveData from
 * getUserInfo(). uploadImage and editName send a change and, on success, refetch with notification
 * on, so an UpdateUserInfoEvent goes out on the default EventBus. Errors are ignored by all three
 * calls.
 */
package com.galbedex.userlib.ui.state

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galbedex.tower.basekit.ext.ss
import com.galbedex.tower.basekit.model.UpdateUserInfoEvent
import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.userlib.data.bean.RequestAppUserInfo
import com.galbedex.userlib.data.bean.RequestModifyUserInfo
import com.galbedex.userlib.data.bean.UserInfo
import com.galbedex.userlib.data.repository.DataRepository
import org.greenrobot.eventbus.EventBus

class UserInfoViewModel : ViewModel() {

    /**
     * Stays null until getUserInfo() is called, and fetched profiles are not posted before then,
     * so observers should subscribe first.
     */
    private var userInfoData: MutableLiveData<UserInfo>? = null

    fun getUserInfo(): MutableLiveData<UserInfo> {
        if (userInfoData == null) {
            userInfoData = MutableLiveData()
        }
        return userInfoData!!
    }

    /**
     * isNotify 是否发送 更新通知事件 [com.galbedex.tower.basekit.model.UpdateUserInfoEvent]
     */
    fun requestUserInfo(isNotify: Boolean = false) {
        val request = RequestAppUserInfo().apply {
            this.loginName = DataRepository.loginName
        }
        DataRepository.appUserInfo(request)?.ss(onSuccess = {
            it.obj?.apply {
                DataRepository.saveUserInfo(this)
                userInfoData?.value = this
                if (isNotify) {
                    LogUtils.test("发：UpdateUserInfoEvent")
                    EventBus.getDefault().post(UpdateUserInfoEvent())
                }
            }
        }, onError = {
        })
    }

    fun uploadImage(base64: String?) {
        // Only headImg is set, so the other fields keep whatever defaults RequestModifyUserInfo
        // gives them.
        val request = RequestModifyUserInfo().apply {
            this.headImg = base64
        }
        DataRepository.appModifyUserInfo(request)?.ss(onSuccess = {
            requestUserInfo(true)
        }, onError = {
        })
    }

    fun editName(name: String?) {
        val request = RequestModifyUserInfo().apply {
            this.userName = name
        }
        DataRepository.appModifyUserInfo(request)?.ss(onSuccess = {
            requestUserInfo(true)
        }, onError = {
        })

    }

}
