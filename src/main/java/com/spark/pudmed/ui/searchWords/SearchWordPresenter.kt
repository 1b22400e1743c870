/*
 * Hands the api lookup for the given word, together with the onNext callback, to the base class's
 * sub.
 */
package com.spark.pudmed.ui.searchWords

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.WordDetail

class SearchWordPresenter(onProgress: OnProgress) : BasePresenter(onProgress) {
    fun search( word: String, onNext: (WordDetail) -> Unit) {
        sub(api.searchWords(word), onNext)
    }
}
