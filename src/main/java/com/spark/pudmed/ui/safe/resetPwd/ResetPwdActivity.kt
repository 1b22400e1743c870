/*
 * Lets a user set a new password for a phone number and code passed in through the launching
 * intent. The click handler validates the two entered passwords and asks the presenter to reset
 * the password; on success the stored login state is cleared and the login screen opens.
 */
package com.spark.pudmed.ui.safe.resetPwd

import com.gyf.barlibrary.ImmersionBar
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.LoginResponse
import com.spark.pudmed.bean.Registered
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.ui.safe.login.LoginActivity
import com.spark.pudmed.utlis.MD5Util
import com.spark.pudmed.utlis.RegularUtils
import com.spark.pudmed.utlis.SpUtil
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity

class ResetPwdActivity(override val layoutResId: Int = 0) : LifeActivity<ResetPwdPresenter>() {
    companion object {
        const val PHONE = "phone"
        const val CODE = "code"
    }

    private val component = ResetPwdComponent()
    override val presenter by lazy { ResetPwdPresenter(this) }

    override fun setContentView() {
        component.setContentView(this)
    }

    /**
     * Read from the PHONE and CODE extras on first use; a missing extra yields null, which is
     * passed unchanged into Registered.
     */
    private val phone by lazy { intent.getStringExtra(PHONE) }
    private val code by lazy { intent.getStringExtra(CODE) }

    override fun configView() {
        component.titleText?.text = "修改密码"
        component.toolbar?.setBackgroundColor(resources.getColor(R.color.alpha_white))
        component.toolbar?.setNavigationIcon(R.mipmap.ic_back_b)
        component.titleText?.setTextColor(resources.getColor(R.color.color_333333))
    }

    override fun statusColor() {
        ImmersionBar
            .with(this)
            .statusBarColor(R.color.alpha_white)
            .fitsSystemWindows(true)
            .init()
    }

    fun click(action: String) {
        val password = component.passwordView.text.toString()
        val confirmPwd = component.pwdView.text.toString()
        // Only the first failing rule is shown: a blank entry never reaches the pattern check, and
        // a mismatch is reported only after the first password passes RegularUtils.isPWD.
        when {
            password.isBlank() -> mToast("密码不能为空")

            !RegularUtils.isPWD(password) -> mToast("请输入6-18位密码")

            password != confirmPwd -> mToast("两次密码不匹配")

            else -> presenter.resetPassword(Registered(phone, MD5Util.encrypt(password), code)) {
                mToast("修改成功！请重新登录")
                // Clearing the flag, user info and saved login response leaves the app logged out.
                SpUtil.isLogin = false
                SpUtil.userInfo = UserInfo()
                SpUtil.user = LoginResponse("", "")
                onBackPressed()
                startActivity<LoginActivity>()
                onBackPressed()
            }
        }
    }
}
