/*
 * Drives a registration screen: callers write login name, password, SMS code and password
 * confirmation into one shared RegisterRequest, then read results through lazily created LiveData.
 * The expected order is requestImageCode, which makes a random client id and fetches a captcha
 * image, then requestSmsCode with the typed captcha and that same id, then register, which sends
 * both passwords hashed with md5. Outcomes reach the user as toasts and reach observers through
 * imageBitmap and registerSuccess.
 */
package com.galbedex.userlib.ui.state

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galbedex.tower.basekit.ext.md5
import com.galbedex.tower.basekit.ext.ss
import com.galbedex.tower.basekit.http.function.RetryWithDelay
import com.galbedex.tower.basekit.http.utils.NetWorkUtil
import com.galbedex.tower.basekit.rx.SchedulerUtils
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.RandomUtil
import com.galbedex.tower.basekit.utils.common.ToastShow
import com.galbedex.userlib.R
import com.galbedex.userlib.data.bean.RegisterRequest
import com.galbedex.userlib.data.bean.SmsCodeRequest
import com.galbedex.userlib.data.repository.DataRepository
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

/**
 * @Describe: 注册ViewModel
 */

class RegisterViewModel : ViewModel() {
    /**
     * Set by requestImageCode and reused by requestSmsCode. Before the first captcha request it is
     * still null.
     */
    private var clientId: String? = null

    /**
     * Created once with an empty RegisterRequest. Every setter below changes that single instance
     * in place and never calls set again, so observers of the field itself are not notified.
     */
    private var registerRequestObservableField: ObservableField<RegisterRequest>? =
        ObservableField<RegisterRequest>().apply {
            val tempRegisterRequest = RegisterRequest()
            set(tempRegisterRequest)
        }
    /**
     * These stay null until their getter is first called. register and requestImageCode write
     * through ?.value, so a result is dropped if its getter has not been called before the request
     * finishes.
     */
    private var imageBitmap: MutableLiveData<Bitmap>? = null
    private var registerSuccess: MutableLiveData<Boolean>? = null
    private var imageCode: MutableLiveData<String>? = null


    fun getImageBitmap(): MutableLiveData<Bitmap> {
        if (imageBitmap == null) {
            imageBitmap = MutableLiveData()
        }
        return imageBitmap!!
    }

    fun getRegisterSuccess(): MutableLiveData<Boolean> {
        if (registerSuccess == null) {
            registerSuccess = MutableLiveData()
            // Starts as false, so an observer reads false before any register attempt.
            registerSuccess!!.value = false
        }
        return registerSuccess!!
    }

    fun getImageCode(): MutableLiveData<String> {
        if (imageCode == null) {
            imageCode = MutableLiveData()
        }
        return imageCode!!
    }


    fun getLoginName(): String? {
        return registerRequestObservableField?.get()?.loginName
    }

    fun setLoginName(loginName: String?) {
        registerRequestObservableField?.get()?.loginName = loginName
    }

    fun getPassword(): String? {
        return registerRequestObservableField?.get()?.password
    }

    fun setPassword(password: String?) {
        registerRequestObservableField?.get()?.password = password
    }

    fun setSmsCode(smsCode: String?) {
        registerRequestObservableField?.get()?.smsCode = smsCode
    }

    fun getSmsCode():String?{
        return registerRequestObservableField?.get()?.smsCode
    }

    fun setComfirmPwd(comfirmPwd:String?) {
        registerRequestObservableField?.get()?.comfirmPwd = comfirmPwd
    }

    fun getComfirmPwd():String?{
        return registerRequestObservableField?.get()?.comfirmPwd
    }


    /**
     * Returns without a message if loginName, password or smsCode is empty. comfirmPwd is not
     * checked. telephone is copied from loginName, and the md5 hashes go only into the new request
     * while the shared one keeps the plain text.
     */
    fun register() {
        val loginName =  registerRequestObservableField?.get()?.loginName
        if (TextUtils.isEmpty(loginName)) return
        val password = registerRequestObservableField?.get()?.password
        if (TextUtils.isEmpty(password)) return
        val smsCode = registerRequestObservableField?.get()?.smsCode
        if (TextUtils.isEmpty(smsCode)) return

        val registerRequest = RegisterRequest().apply {
            this.loginName = loginName
            this.telephone = loginName
            this.smsCode = smsCode
            this.password = registerRequestObservableField?.get()?.password?.md5()
            this.comfirmPwd = registerRequestObservableField?.get()?.comfirmPwd?.md5()
        }

        DataRepository.register(registerRequest)
            ?.ss({
                // The first block reports the register_succeeded string and sets true. The second
                // reports register_error and sets false.
                ToastShow.showMsg(LibKit.context.getString(R.string.register_succeeded))
                registerSuccess?.value = true
            }, {
                registerSuccess?.value = false
                ToastShow.showMsg(LibKit.context.getString(R.string.register_error))
            })
    }

    fun requestImageCode() {
        val loginName = registerRequestObservableField?.get()?.loginName
        if (TextUtils.isEmpty(loginName)) {
            ToastShow.showMsg(LibKit.context.getString(R.string.please_enter_your_mobile_phone_number))
            return
        }
        // Each call draws a new random id. This replaces the id tied to any earlier captcha, so
        // only the most recently fetched image matches.
        clientId = RandomUtil.getSixBitRandom()
        DataRepository.getCaptcha(clientId!!)?.compose(SchedulerUtils.ioToMain())?.retryWhen(
            RetryWithDelay()
        )
            ?.subscribe(object : Observer<ResponseBody> {
                override fun onSubscribe(d: Disposable) {
                    if (!NetWorkUtil.isNetworkConnected(LibKit.context)) {
                        onComplete()
                    }
                }

                override fun onNext(t: ResponseBody) {
                    // BitmapFactory.decodeStream returns null for bytes it cannot decode, so
                    // imageBitmap may receive null.
                    val inputStream = t.byteStream() ?: return
                    imageBitmap?.value = BitmapFactory.decodeStream(inputStream)
                }

                override fun onError(e: Throwable) {
                    // Uses toString when the throwable has no message.
                    ToastShow.showMsg(e.message ?: e.toString())
                }

                override fun onComplete() {

                }

            })
    }

    fun requestSmsCode(captcha: String) {
        if (TextUtils.isEmpty(captcha)) {
            ToastShow.showMsg(LibKit.context.getString(R.string.imagecode_empty_remind))
            // An empty captcha also fetches a new image, which changes clientId.
            requestImageCode()
            return
        }
        val smsCodeRequest = SmsCodeRequest().apply {
            this.captcha = captcha
            this.clientId = this@RegisterViewModel.clientId
            // Throws if no login name has been set.
            this.telephone = getLoginName()!!
            this.smsMode = "1"
        }


        DataRepository.getSmsCode(smsCodeRequest)
            ?.ss({
                ToastShow.showMsg(LibKit.context.getString(R.string.sent_remind))
            }, {
                // On failure the toast shows the msg field of the error object passed to the
                // second block.
                ToastShow.showMsg(it.msg)
            })
    }
}
