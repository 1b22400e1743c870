/*
 * Lets the user confirm the phone number passed in the intent extra by requesting a verification
 * code and then checking it. PhoneVerifyComponent builds the views and holds the countdown
 * disposable, while PhoneVerifyPresenter performs both network steps and runs a callback on
 * success. initData shows the masked number, and click routes the two button actions. After
 * verification, the next screen depends on whether the user is logged in, and this screen then
 * closes.
 */
package com.spark.pudmed.ui.safe.verifyPhone

import android.annotation.SuppressLint
import com.gyf.barlibrary.ImmersionBar
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.ui.safe.resetPwd.ResetPwdActivity
import com.spark.pudmed.ui.safe.retrieve.MissPwdActivity
import com.spark.pudmed.utlis.SpUtil
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textResource

class PhoneVerifyActivity(override val layoutResId: Int = 0) : LifeActivity<PhoneVerifyPresenter>() {
    companion object {
        const val PHONE = "phone"
    }

    private val component = PhoneVerifyComponent()
    override val presenter: PhoneVerifyPresenter by lazy { PhoneVerifyPresenter(this) }
    /**
     * Null when the extra is absent; requesting a code then does nothing.
     */
    private val phone by lazy {
        intent.getStringExtra(PHONE)
    }

    override fun setContentView() {
        component.setContentView(this)
    }

    override fun configView() {
        component.titleText?.textResource = R.string.title_activity_phone_verify
        component.toolbar?.backgroundColor = resources.getColor(R.color.alpha_white)
        component.toolbar?.navigationIconResource = R.mipmap.ic_back_b
        component.titleText?.setTextColor(resources.getColor(R.color.color_333333))
    }

    override fun statusColor() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.alpha_white).fitsSystemWindows(true).init()
    }

    override fun onDestroy() {
        // A running countdown ends with the screen; before the first code request there is none.
        runCatching { component.disposable.dispose() }
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // Mask the middle digits of the phone number
        component.phoneView.text = "为了您的账号和安全，需要验证您的手机号\n" +
                phone?.replace("(\\d{3})\\d{6}(\\d{2})".toRegex(), "$1******$2")
    }

    /**
     * The action string is matched against the button labels, and any other value is ignored.
     */
    fun click(action: String) {
        val code = component.codeView.text.toString()
        when (action) {
            "获取验证码" -> {
                phone?.let {
                    presenter.sendCode(it) {
                        mToast("验证码已发送！")
                    }
                }
            }
            "下一步" -> {
                if (code.isBlank()) {
                    mToast("验证码不能为空")
                } else {
                    presenter.verifyCode(phone, code) {
                        // Logged-in users open MissPwdActivity with no extras, while others carry
                        // the phone and verified code into ResetPwdActivity.
                        if (SpUtil.isLogin)
                            startActivity<MissPwdActivity>()
                        else
                            startActivity<ResetPwdActivity>(PHONE to phone, ResetPwdActivity.CODE to code)
                        // Closes this screen after starting the next one, so going back does not
                        // return here.
                        onBackPressed()
                    }
                }
            }
        }
    }
}
