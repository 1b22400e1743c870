package com.spark.pudmed.ui.safe

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress

class SafePresenter(progress: OnProgress) : BasePresenter(progress) {


    fun logOut() {
        subscription(
            api.logout(),
            onError = {
                if (it.message?.contains("NoSuchElementException") == true) it.message =
                        "忽略"
            }
        )
    }
}
