/*
 * Wraps three api calls with the base class's subscription and hands each result to the caller's
 * callback.
 */
package com.spark.pudmed.ui.mine.words

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.RemoveCollection
import com.spark.pudmed.bean.WrongWord

class WordsPresenter(progress: OnProgress) : BasePresenter(progress) {

    fun getWrongWords(onNext: (List<WrongWord>) -> Unit) {
        subscription(api.getWrongWords(), onNext)
    }

    fun getCollection(onNext: (List<WrongWord>) -> Unit) {
        subscription(api.getCollections(), onNext)
    }

    /**
     * The removal's result is ignored, and onNext is called with no arguments once subscription
     * delivers it.
     */
    fun deleteCollection(data: List<RemoveCollection>, onNext: () -> Unit) {
        subscription(api.removeCollection(data), {
            onNext()
        })
    }
}
