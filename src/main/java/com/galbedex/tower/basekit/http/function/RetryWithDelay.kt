/*
 * Decides, for each error a stream raises, whether to retry after a delay or fail, in the shape of
 * a retryWhen handler. Each incoming error is zipped with a running attempt number, starting at 1.
 * Connection, timeout and HTTP errors below the limit turn into a timer whose wait grows with the
 * attempt number. Any other error is passed on as an error.
 */
package com.galbedex.tower.basekit.http.function

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import retrofit2.HttpException

/**
 * Description: http失败重试功能
 */
class RetryWithDelay : Function<Observable<out Throwable?>, Observable<*>> {

    /**
     * Allowed retries; the no-argument and delay-only constructors keep 1, and the delay defaults
     * to 3000 ms.
     */
    private var maxRetryCount = 1
    private var retryDelayMillis = (3 * 1000).toLong()

    constructor()

    constructor(maxRetryCount: Int, retryDelayMillis: Long) {
        this.maxRetryCount = maxRetryCount
        this.retryDelayMillis = retryDelayMillis
    }

    constructor(retryDelayMillis: Long) {
        this.retryDelayMillis = retryDelayMillis
    }

    override fun apply(observable: Observable<out Throwable?>): Observable<*> {
        return observable
            .zipWith<Int, Wrapper>(
                /* other = */Observable.range(1, maxRetryCount + 1),
                /* zipper = */BiFunction<Throwable, Int, Wrapper> { throwable, i ->
                    Wrapper(i, throwable)
                }
            )
            .flatMap<Any?> {
                // With maxRetryCount 1 and 3000 ms, the first retryable error (index 1) waits 3000
                // ms, and the second (index 2) fails with that error.
                if ((it.throwable is ConnectException
                            || it.throwable is SocketTimeoutException
                            || it.throwable is TimeoutException
                            || it.throwable is HttpException) && it.index < maxRetryCount + 1
                ) {
                    Observable.timer(retryDelayMillis * it.index, TimeUnit.MILLISECONDS)
                } else {
                    Observable.error(it.throwable)
                }
            }
    }

    private inner class Wrapper(val index: Int, val throwable: Throwable)

}
