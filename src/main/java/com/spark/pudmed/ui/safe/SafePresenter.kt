package com.spark.pudmed.ui.safe

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress

class SafePresenter(progress: OnProgress) : BasePresenter(progress) {


    /**
     * onEnd runs once the server has answered (its 204 comes as NoSuchElementException), so the
     * session is still stored while the request is sent.
     */
    fun logOut(onEnd: () -> Unit) {
        subscription(
            api.logout(),
            { onEnd() },
            onError = {
                if (it.message?.contains("NoSuchElementException") == true) it.message =
                        "忽略"
                onEnd()
            }
        )
    }
}
