/*
 * Asks the API whether a new message exists, calling onNext on success or onError after replacing
 * the error's message text.
 */
package com.spark.pudmed.ui.mine

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress

/**
 * 我的逻辑处理类
 */
class MinePresenter(progress: OnProgress) : BasePresenter(progress) {
    fun isNewMessage(onNext: () -> Unit, onError: () -> Unit) {
        subscription(api.isExistNewMessage(),
                {
                    onNext()
                }, {
            it.message = "忽略"
            onError()
        })
    }
}
