/*
 * Logs a user in through two chained requests: the login response is saved to SpUtil, then user
 * info is fetched, saved, the login flag set, and the caller told. isClick is cleared on entry and
 * restored on any success or failure, so overlapping login calls are dropped. exist checks a phone
 * number without that guard.
 */
package com.spark.pudmed.ui.safe.login

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.LoginRequest
import com.spark.pudmed.bean.LoginResponse
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.net.ApiException
import com.spark.pudmed.utlis.SpUtil

class LoginPresenter(progress: OnProgress) : BasePresenter(progress) {
    // Blocks a second login request while one is still in progress
    private var isClick = true
    fun login(loginRequest: LoginRequest, onNext: (Boolean) -> Unit) {
        if (isClick) {
            isClick = false
            sub(api.login(loginRequest),
                { it: LoginResponse ->
                    SpUtil.user = it
                    // onNext is called only after both requests succeed, and only with true; a
                    // failure in either step just re-enables login.
                    getUserInfo(onNext)
                }
            ) { _: ApiException ->
                isClick = true
            }
        }
    }

    private fun getUserInfo(onNext: (Boolean) -> Unit) {
        sub(api.getUserInfo(), { it: UserInfo ->
            SpUtil.userInfo = it
            SpUtil.isLogin = true
            onNext.invoke(true)
            isClick = true
        }
        ) { _: ApiException ->
            isClick = true
        }
    }

    fun exist(phone :String ,onNext: () -> Unit ) {
        subscription(api.isUserExist(phone),{
            onNext.invoke()
        }){
            // The exception's own message is changed in place when it mentions "not found", rather
            // than a new error being raised.
            if (it.message?.contains("not found") == true) it.message = "该手机号还未注册，请先注册"
        }
    }
}
