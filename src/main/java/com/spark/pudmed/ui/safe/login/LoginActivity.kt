/*
 * Sign-in screen that sends the register, login and forgot-password actions through click. Login
 * checks the phone and password, sends the MD5 hash of the password through LoginPresenter and
 * opens MainActivity on success. Forgot-password asks the presenter whether the phone exists
 * before opening PhoneVerifyActivity. The toolbar menu item takes the same click path as the
 * register action.
 */
package com.spark.pudmed.ui.safe.login

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.gyf.barlibrary.ImmersionBar
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.LoginRequest
import com.spark.pudmed.ui.MainActivity
import com.spark.pudmed.ui.safe.register.RegisterActivity
import com.spark.pudmed.ui.safe.verifyPhone.PhoneVerifyActivity
import com.spark.pudmed.utlis.MD5Util
import com.spark.pudmed.utlis.RegularUtils
import com.spark.pudmed.utlis.SpUtil
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity

class LoginActivity(override val layoutResId: Int = 0) : LifeActivity<LoginPresenter>() {
    private val component = LoginComponent()

    override fun setContentView() {
        component.setContentView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun configView() {
        component.toolbar?.setBackgroundColor(resources.getColor(R.color.alpha_white))
        component.toolbar?.navigationIconResource = R.mipmap.ic_back_b//设置左侧按钮（返回按钮）
        component.titleText?.text = "登录"
        component.titleText?.setTextColor(resources.getColor(R.color.color_333333))
    }

    override fun statusColor() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.alpha_white)
            .fitsSystemWindows(true)
            .init()
    }

    /**
     * When the activity receives a new intent, the previously typed phone and password are
     * cleared.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        component.passwordView.setText("")
        component.phoneView.setText("")
    }

    override val presenter: LoginPresenter by lazy { LoginPresenter(this) }

    override fun initData() {
    }

    /**
     * action is matched against the exact label strings, and any other value does nothing. Both
     * fields are read first, even for registration.
     */
    fun click(action: String) {
        val phone = component.phoneView.text.toString()
        val password = component.passwordView.text.toString()

        when (action) {
            "注册" -> {
                startActivity<RegisterActivity>()
            }

            "登录" -> {
                // The checks run in the order blank phone, phone format, blank password, and each
                // returns after its toast; an empty phone never reaches isMobileSimple.
                if (phone.isBlank()) {
                    mToast("手机号不能为空")
                    return
                }
                if (!RegularUtils.isMobileSimple(phone)) {
                    mToast("请输入正确的手机号")
                    return
                }
                if (password.isBlank()) {
                    mToast("密码不能为空")
                    return
                }
                // The request carries the MD5 hash of the password, not the typed text.
                presenter.login(
                    LoginRequest(
                        phone,
                        MD5Util.encrypt(password)

                    )
                ) {
                    // The flag is set only on success, before MainActivity opens.
                    SpUtil.refreshCount = true
                    startActivity<MainActivity>()
                    onBackPressed()
                }
            }

            "忘记密码" -> {
                // Forgot-password checks the phone the same way but does not need a password.
                if (phone.isBlank()) {
                    mToast("手机号不能为空")
                    return
                }
                if (!RegularUtils.isMobileSimple(phone)) {
                    mToast("请输入正确的手机号")
                    return
                }
                // The verification screen opens only from the exist callback and receives the
                // phone under PhoneVerifyActivity.PHONE.
                presenter.exist(phone) {
                    startActivity<PhoneVerifyActivity>(PhoneVerifyActivity.PHONE to phone)
                }
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.action_1, menu)
        // The first item is retitled with the label that click expects, and selecting action_1
        // sends that same label.
        menu?.getItem(0)?.title = "注册"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_1 -> {
                click("注册")
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
