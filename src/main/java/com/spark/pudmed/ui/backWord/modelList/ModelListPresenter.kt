/*
 * Exposes two catalog API calls and hands each result to its callback through the base sub helper.
 */
package com.spark.pudmed.ui.backWord.modelList

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.Catalog
import com.spark.pudmed.bean.CatalogListBean

class ModelListPresenter(progress: OnProgress) : BasePresenter(progress) {
    fun getCatalogs(id: String, onNext: (Catalog) -> Unit) {
        sub(api.getCatalogs(id), onNext)
    }

    /**
     * The level is passed with the id to the changeModel endpoint.
     */
    fun changeUnit(id: String, level: Int, onNext: (List<CatalogListBean>) -> Unit) {
        sub(api.changeModel(id, level), onNext)
    }
}
