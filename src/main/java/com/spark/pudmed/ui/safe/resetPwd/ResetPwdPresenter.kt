/*
 * Forwards password change and reset requests to the API through the base presenter's
 * subscription, and calls the caller's no-argument callback on success.
 */
package com.spark.pudmed.ui.safe.resetPwd

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.ModifyPassword
import com.spark.pudmed.bean.Registered

class ResetPwdPresenter(progress: OnProgress) : BasePresenter(progress) {
    fun changePwd(request: ModifyPassword, onNext: () -> Unit) {
        subscription(api.modifyPassword(request), { onNext() })
    }

    fun resetPassword(request: Registered, onNext: () -> Unit) {
        subscription(api.resetPassword(request), { onNext() })
    }
}
