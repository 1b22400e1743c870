/*
 * Sends a profile change to the server, then fetches the user info again, caches it in SpUtil and
 * calls onNext.
 */
package com.spark.pudmed.ui.mine.user.edit

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.utlis.SpUtil

class EditPresenter(progress: OnProgress): BasePresenter(progress) {


    /**
     * 修改个人信息
     */
    fun changeUserInfo(info: UserInfo, onNext: () -> Unit = {}) {

        sub(api.modifyInfo(info), {
            // The fetch is nested so it starts only after the modify call's callback runs.
            sub(api.getUserInfo(), {
                SpUtil.userInfo = it
                onNext()
            })
        })
    }

}
