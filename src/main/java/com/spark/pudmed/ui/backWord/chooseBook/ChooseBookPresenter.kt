/*
 * Each method hands an api request and the caller's callback to the inherited sub, and that
 * callback receives the request's result.
 */
package com.spark.pudmed.ui.backWord.chooseBook

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.BackProgress
import com.spark.pudmed.bean.Banner

class ChooseBookPresenter(progress: OnProgress) : BasePresenter(progress) {

    fun choose(id: String, onNext: (BackProgress) -> Unit) {
        sub(api.chooseBook(id), onNext)
    }

    fun getBanner(onNext: (List<Banner>) -> Unit) {
        sub(api.getBanners(), onNext)
    }

    fun getBannerDetail(id: String, onNext: (Banner) -> Unit) {
        sub(api.bannerDetail(id), onNext)
    }


}
