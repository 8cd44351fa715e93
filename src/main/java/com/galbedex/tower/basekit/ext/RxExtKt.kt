/*
 * Extension functions that subscribe an HTTP-result Observable with the schedulers from
 * SchedulerUtils.ioToMain and route each emitted HttpResultBase to a success or error callback by
 * its success flag. ss also retries through RetryWithDelay, and for code "100001" it shows a
 * session-expired toast and logs out through UserRouterUtils before calling onError; sss does
 * neither. In both, the Observer's own onError and onComplete are empty and the Disposable is not
 * kept, so a stream error reaches neither callback.
 */
package com.galbedex.tower.basekit.ext

import com.galbedex.routelib.utils.UserRouterUtils
import com.galbedex.tower.basekit.http.function.RetryWithDelay
import com.galbedex.tower.basekit.http.utils.NetWorkUtil
import com.galbedex.tower.basekit.model.HttpResultBase
import com.galbedex.tower.basekit.rx.SchedulerUtils
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ToastShow

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * The onError callback receives a parsed result whose success is false, not a Throwable.
 */
fun <T : HttpResultBase> Observable<T>.ss(onSuccess: (T) -> Unit, onError: (T) -> Unit) {
    this.compose(SchedulerUtils.ioToMain())
        .retryWhen(
            RetryWithDelay()
        )
        .subscribe(object : Observer<T> {
            override fun onSubscribe(d: Disposable) {
                //网络未连接
                if(!NetWorkUtil.isNetworkConnected(LibKit.getContext())){
                    onComplete()
                }
            }

            override fun onComplete() {
            }

            override fun onNext(t: T) {
                if (t.success) {
                    onSuccess.invoke(t)
                } else {
                    // The code is compared as a string, and onError still runs after the logout,
                    // so callers always get the failed result.
                    if (t.code == "100001") {
                        //会话过期，退出登录
                        ToastShow.showMsg("会话过期，请重新登录")
                        UserRouterUtils.logout()
                    }
                    onError.invoke(t)
                }
            }

            override fun onError(e: Throwable) {

            }

        })
}

fun <T : HttpResultBase> Observable<T>.sss(onSuccess: (T) -> Unit, onError: (T) -> Unit) {
    this.compose(SchedulerUtils.ioToMain())
        .subscribe(object : Observer<T> {
            override fun onSubscribe(d: Disposable) {
                //网络未连接
                if(!NetWorkUtil.isNetworkConnected(LibKit.getContext())){
                    onComplete()
                }
            }

            override fun onComplete() {
            }

            override fun onNext(t: T) {
                if (t.success) {
                    onSuccess.invoke(t)
                } else {
                    onError.invoke(t)
                }
            }

            override fun onError(e: Throwable) {

            }

        })
}
