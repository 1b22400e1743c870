/*
 * Sends the word request for a catalog id through the inherited sub, which hands the Words result
 * to onNext.
 */
package com.spark.pudmed.ui.backWord.wordList

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.Words

class WordListPresenter(progress: OnProgress) : BasePresenter(progress) {
    fun getWords(id: String, onNext: (Words) -> Unit) {
        sub(api.getWords(id), onNext)
    }

}
