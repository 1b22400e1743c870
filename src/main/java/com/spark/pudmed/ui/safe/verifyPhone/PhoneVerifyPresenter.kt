/*
 * Wraps the SMS send and code-verify API calls, sending type 3 when SpUtil reports a login and 2
 * otherwise, and hands onNext to subscription.
 */
package com.spark.pudmed.ui.safe.verifyPhone

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.ResultSMS
import com.spark.pudmed.utlis.SpUtil

class PhoneVerifyPresenter(progress: OnProgress) : BasePresenter(progress) {

    /**
     * 获取验证码
     */
    fun sendCode(phone: String, onNext: () -> Unit) {
        subscription(api.getSms(ResultSMS(phone, if (SpUtil.isLogin) 3 else 2)), { onNext() })
    }

    /**
     * 验证验证码
     */
    fun verifyCode(phone: String?, code: String, onNext: () -> Unit) {
        // A null phone returns before any request, so onNext never runs.
        subscription(api.verifyCode(phone ?: return, if (SpUtil.isLogin) 3 else 2, code), { onNext() })
    }

}
