/*
 * Presenter for the word detection screen. Each method passes an API call and the caller's
 * callbacks to the base class's sub helper, keeping request handling out of the activity.
 */
package com.spark.pudmed.ui.detection

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.DetectionComplete
import com.spark.pudmed.bean.WordQuestion
import okhttp3.ResponseBody

class DetectionPresenter(onProgress: OnProgress) : BasePresenter(onProgress) {
    fun getQuestions(id: String, type: Int, onNext: (List<WordQuestion>) -> Unit) {
        sub(api.getWordQuestions(id, type), onNext)
    }

    /**
     * Unlike getQuestions, this method also takes an error callback and passes it to sub along
     * with onNext.
     */
    fun complete(complete: DetectionComplete, type: Int, onNext: (ResponseBody) -> Unit, onError: (Throwable) -> Unit) {
        sub(api.detectionComplete(complete, type), onNext, onError)
    }
}
