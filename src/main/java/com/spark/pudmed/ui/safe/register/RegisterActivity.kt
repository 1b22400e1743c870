/*
 * Runs the registration screen: the view tree comes from a component object, and click validates
 * the phone, code and password fields before handing work to the presenter through onNext and
 * onError callbacks. A get-code action sends a verification code. A register action first calls
 * exist and finishes registration only inside that call's error callback. On success, a dialog
 * that cannot be cancelled counts down, opens the login page and then runs this activity's back
 * handling. The options menu also links straight to login.
 */
package com.spark.pudmed.ui.safe.register

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.widget.LinearLayout
import com.gyf.barlibrary.ImmersionBar
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.Registered
import com.spark.pudmed.rx.rxandroid.AndroidSchedulers
import com.spark.pudmed.ui.safe.login.LoginActivity
import com.spark.pudmed.utlis.MD5Util
import com.spark.pudmed.utlis.RegularUtils
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.appcompat.v7.navigationIconResource

/**
 * The content view comes from the component in setContentView rather than from layoutResId, which
 * defaults to 0.
 */
class RegisterActivity(override val layoutResId: Int = 0) : LifeActivity<RegisterPresenter>() {

    /**
     * Created lazily on first access and bound to this activity.
     */
    override val presenter: RegisterPresenter by lazy { RegisterPresenter(this) }

    /**
     * Holds the toolbar, title and input views that configView and click read, plus the disposable
     * that the get-code branch disposes.
     */
    private val component = RegisterComponent()

    override fun setContentView() {
        component.setContentView(this)
    }

    override fun configView() {
        component.toolbar?.backgroundColor = resources.getColor(R.color.alpha_white)
        component.toolbar?.navigationIconResource = R.mipmap.ic_back_b
        component.titleText?.text = "注册"
        component.titleText?.textColor = resources.getColor(R.color.color_333333)
    }

    override fun statusColor() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.alpha_white)
                .fitsSystemWindows(true)
                .init()
    }


    /**
     * All three fields are read up front for either action, although the get-code branch uses only
     * phone; any other action string does nothing.
     */
    fun click(action: String) {
        val phone = component.phoneView.text.toString()
        val code = component.codeView.text.toString()
        val password = component.passwordView.text.toString()

        when (action) {
            "点击获取" -> {
                // On a blank or malformed phone, or when sendCode reports an error, the
                // component's disposable is disposed, and an error also moves focus back to the
                // phone field; success only shows a toast.
                when {
                    phone.isBlank() -> {
                        mToast("手机号不能为空")
                        component.disposable.dispose()
                    }
                    !RegularUtils.isMobileSimple(phone) -> {
                        mToast("请输入正确的手机号")
                        component.disposable.dispose()
                    }
                    else -> presenter.sendCode(phone, onNext = {
                        mToast("验证码已发送！")
                    }, onError = {
                        component.disposable.dispose()
                        component.phoneView.requestFocus()
                    })
                }
            }

            "立即注册" -> {
                // Only the phone is checked before exist runs; the code, password and
                // password-format checks run inside exist's onError, and the first failing check
                // shows its toast and stops.
                when {
                    phone.isBlank() -> {
                        mToast("手机号不能为空")
                    }
                    !RegularUtils.isMobileSimple(phone) -> {
                        mToast("请输入正确的手机号")
                    }
                    else -> presenter.exist(phone, onError = {
                        when {
                            code.isBlank() -> {
                                mToast("验证码不能为空")
                            }
                            password.isBlank() -> {
                                mToast("密码不能为空")
                            }
                            !RegularUtils.isPWD(password) -> {
                                mToast("请输入6-18位密码")
                            }
                            else -> {
                                // The password is sent as MD5Util.encrypt output, and the success
                                // dialog is shown from onNext.
                                presenter.register(Registered(phone, MD5Util.encrypt(password), code), onNext = {
                                    dialog().show()
                                })
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Builds a new dialog object on every call.
     */
    private fun dialog() = object : Dialog(this) {

        // Fixes the width at 285dp and clears the window background, so only the layout's rounded
        // background shows, centred on screen.
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            val lp = window?.attributes
            lp?.width = context.dip(285)
            window?.attributes = lp
            window?.setBackgroundDrawable(null)
            window?.setGravity(Gravity.CENTER)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Must come before setContentView, since Android rejects window feature requests once
            // content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            val view = with(context) {
                verticalLayout {
                    showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                    dividerDrawable = resources.getDrawable(R.drawable.divider)
                    dividerPadding = dip(17)
                    lparams(matchParent, dip(162))
                    backgroundResource = R.drawable.bg_radius_w_10
                    textView {
                        gravity = Gravity.CENTER
                        textSize = 13f
                        compoundDrawablePadding = dip(19)
                        topPadding = dip(6)
                        setLineSpacing(dip(9).toFloat(), 1f)
                        setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_register_right, 0, 0)
                        textColor = resources.getColor(R.color.color_333333)
                        text = "恭喜您！注册成功！\n请登录后开始你的学习路程吧"
                    }.lparams(matchParent, dip(115))
                    textView {
                        gravity = Gravity.CENTER
                        textSize = 10f
                        textColor = resources.getColor(R.color.color_999999)
                        // Counts down 3..0, then moves on to the login page
                        Observable.interval(0, 1, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { 3 - it }
                                .take(4)
                                .doOnComplete {
                                    // interval emits 0, 1, 2, 3 at one-second steps starting at
                                    // once, and take(4) completes after the fourth value, about
                                    // three seconds after onCreate. Completion then dismisses the
                                    // dialog and opens login.
                                    dismiss()
                                    startActivity<LoginActivity>()
                                    // Qualified to call the activity's back handling, not the
                                    // dialog's empty override.
                                    this@RegisterActivity.onBackPressed()
                                }
                                .subscribe {
                                    // map turns 0..3 into 3..0, so the text reads 3S, 2S, 1S, 0S.
                                    text = "${it}S后自动跳转到登录页面"
                                }
                    }.lparams(matchParent, matchParent)
                }
            }
            setContentView(view)
            // Together with the empty onBackPressed below, neither outside touches nor the back
            // key close the dialog; only the countdown's completion does.
            setCanceledOnTouchOutside(false)
        }

        override fun onBackPressed() {
        }
    }

    /**
     * Inflates action_1 and renames its first item; returning true shows the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.action_1, menu)
        menu?.getItem(0)?.title = "登录"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Opens login without finishing this screen, then falls through to the superclass.
            R.id.action_1 -> startActivity<LoginActivity>()

        }
        return super.onOptionsItemSelected(item)
    }

}
