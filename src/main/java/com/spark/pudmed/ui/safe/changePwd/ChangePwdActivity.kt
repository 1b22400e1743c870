/*
 * Lets a signed-in user change their password: click checks the fields in turn, hashes the old and
 * new passwords with MD5Util and sends them through ChangePwdPresenter, and on success clears the
 * stored login so the user has to sign in again.
 */
package com.spark.pudmed.ui.safe.changePwd

import com.gyf.barlibrary.ImmersionBar
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.LoginResponse
import com.spark.pudmed.bean.ModifyPassword
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.ui.safe.login.LoginActivity
import com.spark.pudmed.utlis.MD5Util
import com.spark.pudmed.utlis.RegularUtils
import com.spark.pudmed.utlis.SpUtil
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textResource

/**
 * layoutResId stays 0 because the view is built by ChangePwdComponent in setContentView.
 */
class ChangePwdActivity(override val layoutResId: Int = 0) : LifeActivity<ChangePwdPresenter>() {
    private val component = ChangePwdComponent()

    override fun setContentView() {
        component.setContentView(this)
    }

    override fun configView() {
        component.titleText?.textResource = R.string.title_activity_reset_pwd
        component.toolbar?.apply {
            navigationIconResource = R.mipmap.ic_back_b
            setBackgroundColor(resources.getColor(R.color.alpha_white))
        }
        component.titleText?.setTextColor(resources.getColor(R.color.color_333333))
    }

    override fun statusColor() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.alpha_white)
            .fitsSystemWindows(true)
            .init()
    }

    override val presenter: ChangePwdPresenter by lazy { ChangePwdPresenter(this) }

    /**
     * Each check returns right after its toast, so only the first failing rule is shown; a blank
     * old password stops before the new one is looked at.
     */
    fun click(action: String) {
        val oldPwd = component.passwordView.text.toString()
        // The confirmation value is read from newPwd, while the value that is validated and sent
        // is read from pwdView.
        val confirmPwd = component.newPwd.text.toString()
        val newPwd = component.pwdView.text.toString()

        if (oldPwd.isBlank()) {
            mToast("密码不能为空")
            return
        }
        if (newPwd.isBlank()) {
            mToast("密码不能为空")
            return
        }
        // Only the new password goes through isPWD; the toast asks for 6 to 18 characters.
        if (!RegularUtils.isPWD(newPwd)) {
            mToast("请输入6-18位密码")
            return
        }
        if (newPwd != confirmPwd) {
            mToast("两次密码不匹配")
            return
        }
        presenter.changePwd(
            ModifyPassword(
                MD5Util.encrypt(oldPwd),
                MD5Util.encrypt(newPwd)
            )
        ) {
            // Login state, user info and stored credentials are reset before LoginActivity starts,
            // so it opens signed out.
            mToast("修改成功！请重新登录")
            SpUtil.isLogin = false
            SpUtil.userInfo = UserInfo()
            SpUtil.user = LoginResponse("", "")
            onBackPressed()
            startActivity<LoginActivity>()
            onBackPressed()
        }

    }
}
