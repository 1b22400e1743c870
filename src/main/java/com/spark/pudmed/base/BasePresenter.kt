package com.spark.pudmed.base

import com.spark.pudmed.net.ApiException
import com.spark.pudmed.net.ApiService
import com.spark.pudmed.net.Re
import com.spark.pudmed.rx.rxandroid.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Runs requests for a screen: the value goes to onNext on the main thread; a failure becomes an
 * ApiException, onError may change its message, and the screen shows it unless it is "忽略".
 */
open class BasePresenter(private val progress: OnProgress) {
    val api: ApiService get() = Re.api
    private val disposables = CompositeDisposable()

    fun <T> sub(single: Single<T>, onNext: (T) -> Unit = {}) = sub(single, onNext, {})

    fun <T> sub(single: Single<T>, onNext: (T) -> Unit = {}, onError: (ApiException) -> Unit): Disposable =
            subNoLife(single, onNext, onError).also { disposables.add(it) }

    fun <T> subscription(single: Single<T>, onNext: (T) -> Unit = {}) = sub(single, onNext)

    fun <T> subscription(single: Single<T>, onNext: (T) -> Unit = {}, onError: (ApiException) -> Unit) =
            sub(single, onNext, onError)

    /**
     * Not ended with the screen: for a request that must outlive it.
     */
    fun <T> subNoLife(single: Single<T>, onNext: (T) -> Unit = {}, onError: (ApiException) -> Unit = {}): Disposable =
            single.observeOn(AndroidSchedulers.mainThread()).subscribe(onNext) { e ->
                val exception = e as? ApiException ?: ApiException(e.toString())
                onError(exception)
                if (exception.message != "忽略") progress.onError(exception.message ?: "")
            }

    fun dispose() = disposables.clear()
}
