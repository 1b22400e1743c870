/*
 * Checks whether a phone number is already registered before sending an SMS code or registering. A
 * successful isUserExist reply means the number is taken, so a toast is shown; an error reply
 * means it is free, and the flow continues. Registration runs verifyCode, then register, then the
 * caller's onNext.
 */
package com.spark.pudmed.ui.safe.register

import android.widget.Toast
import com.spark.pudmed.App
import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.Registered
import com.spark.pudmed.bean.ResultSMS

class RegisterPresenter(progress: OnProgress)
    : BasePresenter(progress) {


    fun register(request: Registered, onNext: () -> Unit) {

        //用户已存在则提示，查询返回错误（未注册）时才继续
        subscription(api.isUserExist(request.phone), {
            Toast.makeText(App.instance, "该手机号已被注册，请直接登录，如忘记密码请点击忘记密码找回", Toast.LENGTH_SHORT)
                    .show()
        }) {
            // The lookup error is the expected "not registered" case, so its message is
            // overwritten before the verify-then-register chain starts.
            it.message = "忽略"
            sub(api.verifyCode(request.phone,1, request.code), onNext = {
                sub(api.register(request), onNext = {
                    onNext()
                })
            })
        }

    }
    //触发短信
    fun sendCode(phone: String, onNext: (Any) -> Unit, onError: () -> Unit = {}) {

        //先验证用户是否注册
         subscription(api.isUserExist(phone), {
             Toast.makeText(App.instance, "该手机号已被注册，请直接登录，如忘记密码请点击忘记密码找回", Toast.LENGTH_SHORT)
                    .show()
            // Callers get onError both when the number is taken and when sending the SMS fails.
            onError()
        }) {
             it.message = "忽略"
             // Type 1 here matches the 1 that register passes to verifyCode.
             subscription(api.getSms(ResultSMS(phone, 1)), onNext, {onError()})
         }
    }
    fun exist(phone: String, onError: () -> Unit) {
        subscription(api.isUserExist(phone), {
            Toast.makeText(App.instance, "该手机号已被注册，请直接登录，如忘记密码请点击忘记密码找回", Toast.LENGTH_SHORT)
                    .show()
        }) {
            it.message = "忽略"
            // onError runs only when the lookup fails, which here means the number is free.
            onError()
        }

    }
}
