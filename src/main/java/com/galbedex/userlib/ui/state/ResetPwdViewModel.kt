/*
 * Holds the form state for a password reset and runs its network steps in order. Phone number, SMS
 * code and passwords live in ObservableFields filled in init, and the getters and setters read or
 * write through them. requestImageCode makes a clientId and loads a captcha bitmap, and
 * requestSmsCode sends that clientId with the typed captcha, so it needs requestImageCode to have
 * run first. resetPwd validates the input and calls requestAllowKey, which trades the SMS code for
 * an allowKey and only on success calls requestResetPwd, whose outcome lands in the LiveData from
 * getResetSuccess.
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
import com.galbedex.userlib.data.bean.RequestAllowKey
import com.galbedex.userlib.data.bean.RequestResetPwd
import com.galbedex.userlib.data.bean.SmsCodeRequest
import com.galbedex.userlib.data.repository.DataRepository
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

class ResetPwdViewModel : ViewModel() {

    private var telephoneObservableField: ObservableField<String>? = null

    /**
     * 获取图形验证码时生成的clientId
     */
    private var clientId: String? = null

    //重置密码的请求数据
    private var resetPwdRequestObservableField: ObservableField<RequestResetPwd>? = null

    //获取AllowKey的请求数据
    private var allowKeyRequestObservableField: ObservableField<RequestAllowKey>? = null

    private var resetPwdSuccess: MutableLiveData<Boolean>? = null

    /**
     * Creates the LiveData on first call with false as its start value, so observers see false
     * before any attempt; requestResetPwd writes through a safe call, so its result is dropped if
     * this was never called.
     */
    fun getResetSuccess(): MutableLiveData<Boolean> {
        if (resetPwdSuccess == null) {
            resetPwdSuccess = MutableLiveData()
            resetPwdSuccess!!.value = false
        }
        return resetPwdSuccess!!
    }

    private var imageBitmapField: MutableLiveData<Bitmap>? = null
    /**
     * requestImageCode also writes through a safe call, so a captcha image is only published once
     * this getter has created the LiveData.
     */
    fun getImageBitmap(): MutableLiveData<Bitmap> {
        if (imageBitmapField == null) {
            imageBitmapField = MutableLiveData()
        }
        return imageBitmapField!!
    }

    private var imageCodeField: MutableLiveData<String>? = null

    fun getImageCode(): MutableLiveData<String> {
        if (imageCodeField == null) {
            imageCodeField = MutableLiveData()
        }
        return imageCodeField!!
    }

    fun getTelephone(): String? {
        return telephoneObservableField?.get()
    }

    fun setTelephone(telephone: String?) {
        telephoneObservableField?.set(telephone)
    }

    fun getPassword(): String? {
        return resetPwdRequestObservableField?.get()?.newPwd
    }

    /**
     * Mutates the RequestAllowKey held in the field in place, without calling set on the field.
     */
    fun setSmsCode(smsCode: String?) {
        allowKeyRequestObservableField?.get()?.smsCode = smsCode
    }

    fun getSmsCode(): String? {
        return allowKeyRequestObservableField?.get()?.smsCode
    }

    fun setPassword(newPwd: String?) {
        resetPwdRequestObservableField?.get()?.newPwd = newPwd
    }

    fun getComfirmPwd(): String? {
        return resetPwdRequestObservableField?.get()?.comfirmPwd
    }

    fun setComfirmPwd(comfirmPwd: String?) {
        resetPwdRequestObservableField?.get()?.comfirmPwd = comfirmPwd
    }

    /**
     * The request objects are created once here and then shared: setters fill them, and
     * requestAllowKey and requestResetPwd read from them later.
     */
    init {
        //初始化参数成员遍历
        val allowKeyRequest = RequestAllowKey()
        val resetPwdRequest = RequestResetPwd()
        telephoneObservableField = ObservableField()
        allowKeyRequestObservableField = ObservableField()
        resetPwdRequestObservableField = ObservableField()
        allowKeyRequestObservableField!!.set(allowKeyRequest)
        resetPwdRequestObservableField!!.set(resetPwdRequest)
    }

    fun requestImageCode() {
        getTelephone().let {
            // A null or empty phone number shows a toast and returns before clientId is replaced
            // or any request is sent.
            if (TextUtils.isEmpty(getTelephone())) {
                ToastShow.showMsg(LibKit.context.getString(R.string.please_enter_your_mobile_phone_number))
                return
            }

            // A new clientId is made for every captcha load and kept in the field, and
            // requestSmsCode sends it with the typed captcha.
            clientId = RandomUtil.getSixBitRandom()
            val dataRepository = DataRepository.getCaptcha(this.clientId!!)
            val observable = dataRepository?.compose(SchedulerUtils.ioToMain())
            // Errors first pass through the RetryWithDelay policy, and only reach onError once it
            // stops retrying.
            observable?.retryWhen(RetryWithDelay())?.subscribe(object : Observer<ResponseBody> {
                override fun onSubscribe(d: Disposable) {
                    if (!NetWorkUtil.isNetworkConnected(LibKit.context)) {
                        onComplete()
                    }
                }

                override fun onNext(t: ResponseBody) {
                    t.byteStream()?.let {
                        // BitmapFactory.decodeStream returns null when the bytes cannot be
                        // decoded, and that null is then posted as the image.
                        imageBitmapField?.value = BitmapFactory.decodeStream(it)
                    }

                }

                override fun onError(e: Throwable) {
                    // Uses toString when the exception has no message, so the toast never shows
                    // null.
                    ToastShow.showMsg(e.message ?: e.toString())
                }
                override fun onComplete() {}
            })
        }
    }

    fun requestSmsCode(captcha: String) {
        // An empty captcha does not send the SMS request; it reloads the image instead, which also
        // makes a new clientId.
        if (captcha.isEmpty()) {
            ToastShow.showMsg(LibKit.context.getString(R.string.imagecode_empty_remind))
            this.requestImageCode()
            return
        }
        val smsCodeRequest = SmsCodeRequest()
        smsCodeRequest.captcha = captcha
        smsCodeRequest.clientId = clientId
        smsCodeRequest.telephone = telephoneObservableField?.get()
        smsCodeRequest.smsMode = "2"//获取找回密码短信验证码

        DataRepository.getSmsCode(smsCodeRequest)?.let {
            it.ss({ o ->
                ToastShow.showMsg(LibKit.context.getString(R.string.sent_remind))
            }, { error ->
                ToastShow.showMsg(error.msg)
            })
        }
    }

    /**
     * 重置密码前验证
     */
    fun resetPwd() {
        // Checks run in a fixed order and only the first failure is shown: phone, then password,
        // then confirmation, then whether they match.
        if (TextUtils.isEmpty(getTelephone())) {
            ToastShow.showMsg(LibKit.context.getString(R.string.please_enter_your_mobile_phone_number))
            return
        }
        if (TextUtils.isEmpty(resetPwdRequestObservableField?.get()?.newPwd)) {
            ToastShow.showMsg(LibKit.context.getString(R.string.please_enter_password))
            return
        }
        if (TextUtils.isEmpty(resetPwdRequestObservableField?.get()?.comfirmPwd)) {
            ToastShow.showMsg(LibKit.context.getString(R.string.please_enter_confirm_password))
            return
        }
        // Both values are non-empty by this point, so the chain is not null here. For example,
        // "abc123" and "abc124" show the mismatch toast and stop.
        if (!resetPwdRequestObservableField?.get()?.newPwd?.equals(resetPwdRequestObservableField?.get()?.comfirmPwd)!!) {
            ToastShow.showMsg(LibKit.context.getString(R.string.inconsistent_passwords))
            return
        }

        // Passing every check only starts the allow-key step; the reset itself happens after that
        // step succeeds.
        this.requestAllowKey()

    }

    /**
     * 请求找回密码（验证短信验证码）
     */
    fun requestAllowKey() {
        // The phone number is kept in its own field, so it is copied into the allow-key request
        // just before that request is sent.
        allowKeyRequestObservableField?.get()?.telephone = getTelephone()
        allowKeyRequestObservableField?.get()?.let {
            DataRepository.getAllowKey(it)?.let { observable ->
                observable.ss({ stringHttpResult ->
                    resetPwdRequestObservableField?.get()?.allowKey = stringHttpResult.obj
                    this.requestResetPwd()
                }, { error ->
                    ToastShow.showMsg(error.msg)
                })
            }
        }
    }

    /**
     * 发送重置密码请求
     */
    fun requestResetPwd() {
        // A new request object is built so the plain passwords stored in the shared one stay as
        // typed; only their MD5 hashes are sent.
        val resetPwdRequest = RequestResetPwd()
        resetPwdRequest.telephone = getTelephone()
        resetPwdRequest.newPwd = resetPwdRequestObservableField?.get()?.newPwd?.md5()
        resetPwdRequest.comfirmPwd = resetPwdRequestObservableField?.get()?.comfirmPwd?.md5()
        resetPwdRequest.allowKey = resetPwdRequestObservableField?.get()?.allowKey
        DataRepository.resetPwd(resetPwdRequest)?.ss({
            //重置密码成功
            ToastShow.showMsg(LibKit.context.getString(R.string.reset_success))
            // On success the flag turns true, and on failure it is set back to false.
            resetPwdSuccess?.value = true
        }, { error ->
            ToastShow.showMsg(error.msg)
            resetPwdSuccess?.value = false
        })
    }

}
