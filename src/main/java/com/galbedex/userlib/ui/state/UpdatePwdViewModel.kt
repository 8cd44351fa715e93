/*
 * Validates and submits a password change. The UI writes the three password fields into a
 * RequestUpdatePwd held by an ObservableField. modifyPwd checks them and then calls updatePwd,
 * which builds a fresh request with hashed values and the repository's login name and sends it.
 * The outcome is shown as a toast and posted to the LiveData from getSuccess(). getSuccess() must
 * be called before the request completes, because the callbacks write through a reference that is
 * only created there. telephone is stored but never sent.
 */
package com.galbedex.userlib.ui.state

import android.text.TextUtils
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galbedex.tower.basekit.ext.md5
import com.galbedex.tower.basekit.ext.ss
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ToastShow
import com.galbedex.userlib.R
import com.galbedex.userlib.data.bean.RequestUpdatePwd
import com.galbedex.userlib.data.repository.DataRepository

class UpdatePwdViewModel : ViewModel() {

    /**
     * Holds the draft request that the password properties read and write; it is filled once at
     * creation, so the ?. accesses below find an object unless something clears it.
     */
    private val updatePwdRequestObservableField by lazy {
        ObservableField<RequestUpdatePwd>().also { it.set(RequestUpdatePwd()) }
    }
    private val telephoneObservableField by lazy {
        ObservableField<String>()
    }

    private var checkSuccessData: MutableLiveData<Boolean>? = null

    var telephone: String?
        get() {
            return telephoneObservableField.get()
        }
        set(value) {
            telephoneObservableField.set(value)
        }
    /**
     * Writes go into the held request object in place without calling set, so ObservableField
     * listeners are not notified of these changes.
     */
    var password: String?
        get() = updatePwdRequestObservableField.get()?.password
        set(value) {
            updatePwdRequestObservableField.get()?.password = value
        }
    var newPwd: String?
        get() = updatePwdRequestObservableField.get()?.newPwd
        set(value) {
            updatePwdRequestObservableField.get()?.newPwd = value
        }
    var comfirmPwd: String?
        get() = updatePwdRequestObservableField.get()?.comfirmPwd
        set(value) {
            updatePwdRequestObservableField.get()?.comfirmPwd = value
        }

    /**
     * Creates the LiveData with false on the first call and returns the same instance afterwards,
     * so an observer sees false until a request succeeds.
     */
    fun getSuccess(): MutableLiveData<Boolean> {
        if (checkSuccessData == null) {
            checkSuccessData = MutableLiveData<Boolean>().apply { value = false }
        }
        return checkSuccessData!!
    }

    /**
     * Checks stop at the first failure, in this order: old, new, confirm, then equality;
     * TextUtils.isEmpty treats null and "" alike, and new "abc" with confirm "abd" gives the
     * inconsistent-passwords toast with no request sent.
     */
    fun modifyPwd() {
        val password = this.password
        if (TextUtils.isEmpty(password)) {
            ToastShow.showMsg(LibKit.getContext().getString(R.string.original_password_not_empty))
            return
        }
        val newPwd = this.newPwd
        if (TextUtils.isEmpty(newPwd)) {
            ToastShow.showMsg(LibKit.getContext().getString(R.string.news_password_not_empty))
            return
        }
        val comfirmPwd = this.comfirmPwd
        if (TextUtils.isEmpty(comfirmPwd)) {
            ToastShow.showMsg(LibKit.getContext().getString(R.string.confirm_password_not_empty))
            return
        }
        if (comfirmPwd != newPwd) {
            ToastShow.showMsg(LibKit.getContext().getString(R.string.inconsistent_passwords))
            return
        }
        updatePwd()
    }

    /**
     * Does no validation of its own, so calling it directly sends whatever is stored, and null
     * fields stay null after ?.md5().
     */
    fun updatePwd() {
        // Passwords are sent as MD5 hashes
        val request = RequestUpdatePwd().apply {
            this.loginName = DataRepository.loginName
            this.password =
                updatePwdRequestObservableField.get()?.password?.md5()
            this.newPwd =
                updatePwdRequestObservableField.get()?.newPwd?.md5()
            this.comfirmPwd =
                updatePwdRequestObservableField.get()?.comfirmPwd?.md5()
        }
        // On error the message from the error object is shown and false is posted.
        DataRepository.updatePwd(request)?.ss(onSuccess = {
            ToastShow.showMsg(LibKit.getContext().getString(R.string.modify_success))
            checkSuccessData?.value = true
        }, onError = {
            ToastShow.showMsg(it.msg)
            checkSuccessData?.value = false
        })
    }
}
