/*
 * Shows the account-security screen: SafeComponent builds the views and sends each tap to click as
 * a label string, which opens the phone or password screen or logs out through SafePresenter. The
 * screen closes whenever it resumes without a login.
 */
package com.spark.pudmed.ui.safe

import com.gyf.barlibrary.ImmersionBar
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.LoginResponse
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.ui.safe.changePwd.ChangePwdActivity
import com.spark.pudmed.ui.safe.retrieve.MissPwdActivity
import com.spark.pudmed.utlis.SpUtil
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity

/**
 * layoutResId only carries this argument, 0 by default; the views come from component in
 * setContentView.
 */
class SafeActivity (

        private val layoutRes: Int = 0

) : LifeActivity<SafePresenter>() {

    private val component = SafeComponent()

    override val layoutResId: Int =  layoutRes

    override val presenter: SafePresenter by lazy { SafePresenter(this) }

    override fun setContentView() {
        component.setContentView(this)
    }
    override fun configView() {
        component.titleText?.setText(R.string.title_activity_safe)
        component.toolbar?.setBackgroundColor(resources.getColor(R.color.alpha_white))
        component.toolbar?.setNavigationIcon(R.mipmap.ic_back_b)
        component.titleText?.setTextColor(resources.getColor(R.color.color_333333))
    }

    override fun statusColor() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.alpha_white)
                .fitsSystemWindows(true)
                .init()
    }

    override fun initData() {
        // mask the middle digits of the phone number
        component.tvPhone.text= SpUtil.userInfo.phone?.replace(Regex("(\\d{3})\\d{6}(\\d{2})"), "$1******$2")
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning here after the login flag has been cleared
        // closes the screen.
        if (!SpUtil.isLogin) {
            onBackPressed()
        }
    }

    fun click(action: String) {
        // Keys must equal the labels SafeComponent passes; any other string does nothing.
        when (action) {
            "手机号"->startActivity<MissPwdActivity>()
            "修改登录密码"->startActivity<ChangePwdActivity>()
            "退出登录"->presenter.logOut {
                // The login flag, user info and stored credentials are reset only after the
                // logout request, which needs them, has been answered.
                SpUtil.refreshCount = true
                SpUtil.isLogin = false
                SpUtil.userInfo = UserInfo()
                SpUtil.user = LoginResponse("","")
                onBackPressed()
            }
        }
    }
}
