/*
 * Lets the user rebind the account's phone number: a view component supplies the fields, and click
 * routes the two button labels to validation and presenter calls. Asking for a code goes through
 * the presenter's check that the number is not yet registered. Confirming sends the phone and
 * code, and on success it wipes the stored login so the user signs in again with the new number.
 * The component's countdown subscription is disposed whenever a code request is rejected.
 */
package com.spark.pudmed.ui.safe.retrieve

import com.gyf.barlibrary.ImmersionBar
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.LoginResponse
import com.spark.pudmed.bean.ModifyPhone
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.ui.safe.login.LoginActivity
import com.spark.pudmed.utlis.RegularUtils
import com.spark.pudmed.utlis.SpUtil
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity

class MissPwdActivity(override val layoutResId: Int = 0) : LifeActivity<MissPwdPresenter>() {
    private val component = MissPwdComponent()
    override val presenter: MissPwdPresenter by lazy { MissPwdPresenter(this) }
    override fun setContentView() {
        component.setContentView(this)
    }

    override fun configView() {
        component.titleText?.text = "改绑手机号"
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

    override fun onDestroy() {
        // A running countdown ends with the screen; before the first code request there is none.
        runCatching { component.disposable.dispose() }
        super.onDestroy()
    }

    /**
     * action is the label text of the tapped control. Both branches read the fields first, and any
     * other label does nothing.
     */
    fun click(action: String) {
        val phone = component.phoneView.text.toString()
        val code = component.codeView.text.toString()
        when (action) {
            "获取验证码" ->
                when {
                    phone.isBlank() -> {
                        mToast("手机号不能为空")
                        component.phoneView.requestFocus()
                        component.disposable.dispose()
                    }
                    !RegularUtils.isMobileSimple(phone) -> {
                        mToast("请输入正确的手机号")
                        component.phoneView.requestFocus()
                        component.disposable.dispose()
                    }
                    else -> presenter.sendCode(phone, 3, {
                        mToast("验证码已发送！")
                    }, {
                        component.phoneView.requestFocus()
                        component.disposable.dispose()
                    })
                }
            "确认修改" ->
                when {
                    phone.isBlank() -> {
                        mToast("手机号不能为空")
                    }
                    !RegularUtils.isMobileSimple(phone) -> {
                        mToast("请输入正确的手机号")
                    }
                    code.isBlank() -> {
                        mToast("验证码不能为空")
                    }
                    else -> presenter.modifyPhone(ModifyPhone(phone, code)) {
                        mToast("修改成功！请重新登录")
                        // Clearing the login flag, the profile and the stored login response
                        // forces a fresh sign-in. This screen closes before the login screen
                        // starts.
                        SpUtil.isLogin = false
                        SpUtil.userInfo = UserInfo()
                        SpUtil.user = LoginResponse("", "")
                        onBackPressed()
                        startActivity<LoginActivity>()
                    }
                }
        }
    }
}
