/*
 * Wraps the password-change and password-reset API calls in BasePresenter.subscription. Each
 * passes only onNext, so the response body is ignored and callers learn only that the call
 * succeeded.
 */
package com.spark.pudmed.ui.safe.changePwd

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.ModifyPassword
import com.spark.pudmed.bean.Registered

class ChangePwdPresenter(progress: OnProgress) : BasePresenter(progress) {

    fun changePwd(request: ModifyPassword, onNext: () -> Unit) {
        subscription(
            api.modifyPassword(request),
            onNext = { onNext() }
        )
    }

    fun resetPassword(request: Registered, onNext: () -> Unit) {
        subscription(
            api.resetPassword(request),
            onNext = { onNext() }
        )
    }
}
