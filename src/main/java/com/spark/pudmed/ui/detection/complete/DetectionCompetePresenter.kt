/*
 * Presenter for the result screen shown after a detection round. It reports completion, fetches
 * the next group's id and requests a share link, passing each API call to the base class helpers
 * sub or subscription.
 */
package com.spark.pudmed.ui.detection.complete

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.CatalogBean
import com.spark.pudmed.bean.DetectionComplete
import com.spark.pudmed.bean.ShareRequest
import com.spark.pudmed.bean.ShareResponse

class DetectionCompetePresenter(onProgress: OnProgress) : BasePresenter(onProgress) {
    fun complete(complete: DetectionComplete, type: Int) {
        // No callback is given here, so nothing in this class reads the completion response.
        sub(api.detectionComplete(complete, type))
    }

    fun getNextId(id: String, onNext: (CatalogBean) -> Unit) {
        sub(api.getNextGroupId(id), onNext)
    }

    fun share(share: ShareRequest, onNext: (ShareResponse) -> Unit) {
        subscription(api.getShareUrl(share), onNext)
    }
}
