/*
 * Wraps SMS code requests, code verification and phone rebinding in base-presenter subscriptions,
 * and reports results to callers only through no-argument callbacks.
 */
package com.spark.pudmed.ui.safe.retrieve

import android.widget.Toast
import com.spark.pudmed.App
import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.ModifyPhone
import com.spark.pudmed.bean.ResultSMS

class MissPwdPresenter(progress: OnProgress) : BasePresenter(progress) {
    fun sendCode(phone: String, type: Int, onNext: () -> Unit, onError: () -> Unit) {
        // Type 3: the number must not be registered yet; the SMS is only sent when the lookup fails
        if (type == 3)
            // A successful lookup means the number exists, so the caller's error callback runs and
            // no SMS is sent.
            subscription(api.isUserExist(phone), {
                Toast.makeText(App.instance, "该号码已注册", Toast.LENGTH_SHORT).show()
                onError()
            }, {
                // The lookup error's message is overwritten before the nested SMS request. The
                // type passes through unchanged, so 3 also reaches getSms.
                it.message = "忽略"
                subscription(api.getSms(ResultSMS(phone, type)), {
                    onNext()
                }, {
                    onError()
                })
            })
        else
            subscription(api.getSms(ResultSMS(phone, type)), { onNext() }, { onError() })
    }

    fun verifySmsCode(phone: String, code: String, onNext: () -> Unit) {
        // Verification always sends type 2, whatever type the code was requested with.
        subscription(api.verifyCode(phone, 2, code), {
            onNext()
        })
    }

    fun modifyPhone(modify: ModifyPhone, onNext: () -> Unit) {
        subscription(api.modifyPhone(modify), {
            onNext()
        })
    }

}
