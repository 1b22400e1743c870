/*
 * Builds the phone-verification screen with Anko: a masked phone prompt, a code input row with a
 * tappable get-code link, and a next button. Both taps go to the owning PhoneVerifyActivity
 * through click with a text label, and the activity acts on them. The get-code link also starts a
 * one-second countdown on the main thread that keeps the link disabled until the count ends or
 * disposable is disposed. Completion or disposal then restores the link's underlined label.
 * phoneView, codeView and disposable are notNull delegates, so reading one before it is assigned
 * throws IllegalStateException.
 */
package com.spark.pudmed.ui.safe.verifyPhone

import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView

import com.spark.pudmed.R
import com.spark.pudmed.base.BaseComponent
import com.spark.pudmed.rx.rxandroid.AndroidSchedulers

import io.reactivex.disposables.Disposable
import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

/**
 * showToolbar defaults to true and isShowToolbar returns it unchanged.
 */
class PhoneVerifyComponent(private val showToolbar: Boolean = true) : BaseComponent<PhoneVerifyActivity>() {

    override fun isShowToolbar(): Boolean {
        return showToolbar
    }

    /**
    * 手机号 textView
    */
    var phoneView: TextView by Delegates.notNull()

    /**
    * 输入验证码
    */
    var codeView: EditText by Delegates.notNull()

    /**
    * 计时器
    */
    var disposable: Disposable by Delegates.notNull()

    /**
     * The activity parameter is captured by the click listeners below, so later taps reach it.
     */
    override fun _LinearLayout.contentView(activity: PhoneVerifyActivity) {
        backgroundResource = R.mipmap.bg_login
        verticalLayout {
            //手机号
            phoneView = textView("为了您的账号和安全，需要验证您的手机号\n 137******56") {
                padding = dip(20)
                textColor = resources.getColor(R.color.color_395082)
                gravity = Gravity.CENTER
                textSize = 12f
            }.lparams(matchParent, wrapContent)
            //输入区域
            linearLayout {
                backgroundResource = R.drawable.bg_radius_w_5
                horizontalPadding = dip(20)
                //输入验证码
                codeView = editText {
                    // Zero clears the EditText's default underline background, so only the rounded
                    // container background shows.
                    backgroundResource = 0

                    hint = "输入验证码"
                    textSize = 14f
                    hintTextColor = resources.getColor(R.color.color_999999)
                    compoundDrawablePadding = dip(20)
                    setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_password, 0, 0, 0)
                }.lparams(0, wrapContent, 1f)
                //获取验证码
                val spannable = SpannableString("点击获取")
                // Underlines the whole label; the same spannable object is reused to restore the
                // text when the countdown stops.
                spannable.setSpan(UnderlineSpan(), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                textView {
                    textSize = 10f
                    gravity = Gravity.CENTER
                    textColor = resources.getColor(R.color.color_395082)
                    setOnClickListener {
                        codeView.requestFocus()
                        // Disabling the link blocks a second tap while a countdown runs, so
                        // disposable is not replaced by a parallel timer.
                        isEnabled = false
                        //计时器
                        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { 60 - it }
                                .take(61)
                                .doOnComplete { isEnabled = true;textColor = resources.getColor(R.color.textYe);text = spannable }
                                .doOnDispose { isEnabled = true;textColor = resources.getColor(R.color.textYe);text = spannable }
                                .subscribe {
                                    // Counts 60 down to 0: interval emits 0, 1, 2 and so on, map
                                    // turns these into 60, 59 and so on, and take(61) completes
                                    // after 0. For example, the tick with it = 9 shows 51.
                                    text = "$it" + "秒后重新获取"
                                }
                        // Greys the link while counting; completion or disposal restores the
                        // enabled state, the textYe colour and the underlined label.
                        textColor = 0xFF999999.toInt()
                        activity.click("获取验证码")
                    }
                    text = spannable
                }.lparams(wrapContent, matchParent)
            }.lparams(matchParent, wrapContent) {
                horizontalMargin = dip(15)
            }
            //space
            space().lparams(wrapContent, dip(40))

            button {
                backgroundResource = R.drawable.bc_btn
                verticalPadding = dip(10)
                padding = 0
                horizontalPadding = dip(40)
                textColor = resources.getColor(R.color.color_white)
                // This button only reports the tap to the activity; this component does no
                // checking of the entered code.
                setOnClickListener { activity.click("下一步") }
                text = "下一步"
            }.lparams(dip(200), dip(40)) { gravity = Gravity.CENTER }
        }

    }
}
