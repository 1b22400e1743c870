/*
 * Requests the word-review progress, the glossary list and a countdown from the inherited api,
 * passing each request to sub with the caller's callbacks.
 */
package com.spark.pudmed.ui.backWord.home

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.BackProgress
import com.spark.pudmed.bean.CountDown
import com.spark.pudmed.bean.Glossaries

class BackWordPresenter(progress: OnProgress) : BasePresenter(progress) {


    /**
     * onError defaults to a no-op lambda, so callers may pass only onNext.
     */
    fun getHomeProgress(onError: (Throwable) -> Unit = {}, onNext: (BackProgress) -> Unit) =
        sub(api.getProgress(), onNext = onNext, onError = onError)


    fun getGlossaries(
        onError: (Throwable) -> Unit = {},
        onNext: (List<Glossaries>) -> Unit
    ) =
        sub(api.getGlossaries(), onNext = onNext, onError = onError)


    /**
     * Unlike the other two methods, this passes no onError to sub.
     */
    fun getCountDown(onNext: (CountDown) -> Unit) = sub(api.countDown(), onNext = onNext)
}
