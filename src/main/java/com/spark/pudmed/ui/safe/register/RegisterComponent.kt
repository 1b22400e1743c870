/*
 * Builds the registration screen with the Anko layout DSL: a phone field, a verification-code
 * field with an overlaid link that starts a countdown, a masked password field, and a submit
 * button. Both clickable views forward their own label string to activity.click, so the activity
 * tells actions apart by that text. The created views are kept in notNull-delegated properties,
 * which can only be read after contentView has run. The countdown subscription is kept in
 * disposable and restores the link when it completes or is disposed.
 */
package com.spark.pudmed.ui.safe.register

import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseComponent
import com.spark.pudmed.rx.rxandroid.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import org.jetbrains.anko.*
import org.jetbrains.anko._LinearLayout

/**
 * The constructor flag is handed back through isShowToolbar, so each instance decides whether the
 * base component shows a toolbar.
 */
class RegisterComponent(private val isShowToolbar: Boolean = true) : BaseComponent<RegisterActivity>() {
    var phoneView: AutoCompleteTextView by Delegates.notNull()
    var codeView: AutoCompleteTextView by Delegates.notNull()
    var passwordView: EditText by Delegates.notNull()
    /**
     * This is only assigned when the code link is tapped, and each tap replaces it; reading it
     * before the first tap throws IllegalStateException because of the notNull delegate.
     */
    var disposable: Disposable by Delegates.notNull()
    override fun isShowToolbar(): Boolean {
        return isShowToolbar
    }

    override fun _LinearLayout.contentView(activity: RegisterActivity) {
        space { }.lparams(wrapContent, dip(20))
        setBackgroundResource(R.mipmap.bg_login)
        verticalLayout {
            // The container is made focusable and takes focus at build time, so focus starts on it
            // rather than on the phone field.
            isFocusable = true
            isFocusableInTouchMode = true
            horizontalPadding = dip(15)
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
            requestFocus()
            phoneView = autoCompleteTextView {
                hint = "请输入手机号"
                textSize = 14f
                height = dip(35)
                hintTextColor = resources.getColor(R.color.color_999999)
                horizontalPadding = dip(20)
                // The length filter cuts phone input at 11 characters, pasted text included.
                filters = arrayOf(InputFilter.LengthFilter(11))
                inputType = InputType.TYPE_CLASS_PHONE
                lines = 1
                setImeActionLabel("Next", R.id.password)
                compoundDrawablePadding = dip(20)
                setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_phone, 0, 0, 0)
                this.setSingleLine(true)
                backgroundResource = R.drawable.bg_radius_w_5
            }
            space().lparams(wrapContent, dip(10))

            frameLayout {
                codeView = autoCompleteTextView {
                    hint = "请输入验证码"
                    textSize = 14f
                    height = dip(35)
                    hintTextColor = resources.getColor(R.color.color_999999)
                    horizontalPadding = dip(20)
                    // The code field holds at most 6 characters.
                    filters = arrayOf(InputFilter.LengthFilter(6))
                    inputType = InputType.TYPE_CLASS_TEXT
                    lines = 1
                    setSingleLine(true)
                    setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_password, 0, 0, 0)
                    backgroundResource = 0
                    compoundDrawablePadding = dip(20)
                    setImeActionLabel("Next", R.id.password)
                    backgroundResource = R.drawable.bg_radius_w_5
                }
                // The same underlined label is reused to restore the link text once the countdown
                // ends.
                val string = SpannableString("点击获取")
                string.setSpan(UnderlineSpan(), 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                textView {
                    textSize = 10f
                    gravity = Gravity.CENTER
                    textColor = resources.getColor(R.color.color_395082)
                    setOnClickListener {
                        codeView.requestFocus()
                        // The link stays disabled while a countdown runs, so further taps cannot
                        // start overlapping timers.
                        isEnabled = false
                        // 60-second countdown before the code can be requested again
                        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { 60 - it }
                                .take(61)
                                .doOnComplete {
                                    // With map { 60 - it } and take(61), ticks 0 to 60 show 60
                                    // down to 0, about 61 seconds in all, and then this completion
                                    // handler re-enables the link.
                                    isEnabled = true
                                    textColor = resources.getColor(R.color.color_395082)
                                    text = string
                                }
                                .doOnDispose {
                                    // Disposing the subscription early restores the link in the
                                    // same way as completion.
                                    isEnabled = true
                                    textColor = resources.getColor(R.color.color_395082)
                                    text = string
                                }
                                .subscribe {
                                    // Ticks are moved to the main thread by observeOn before this
                                    // handler runs, so setting text here is allowed.
                                    text = "$it" + "秒后重新获取"
                                }
                        // The grey colour marks the countdown state, and both end handlers set the
                        // link colour again.
                        textColor = resources.getColor(R.color.color_999999)
                        // Passes the link's label so the activity can tell this tap apart from the
                        // submit tap.
                        activity.click("点击获取")
                    }
                    text = string
                }.lparams(wrapContent, matchParent) {
                    rightMargin = dip(17)
                    // The link is placed at the bottom end of the frame, so it sits over the right
                    // side of the code field.
                    gravity = Gravity.END or Gravity.BOTTOM

                }
            }.lparams(matchParent, wrapContent)
            space().lparams(wrapContent, dip(10))

            // The id R.id.password is the target of the IME action labels set on the phone and
            // code fields.
            passwordView = editText {
                id = R.id.password
                hint = "请输入密码"
                textSize = 14f
                height = dip(35)
                hintTextColor = resources.getColor(R.color.color_999999)
                horizontalPadding = dip(20)
                // The password variation combined with the text class makes the field mask its
                // input.
                inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or
                        InputType.TYPE_CLASS_TEXT
                lines = 1
                // The password field holds at most 18 characters.
                filters = arrayOf(InputFilter.LengthFilter(18))
                compoundDrawablePadding = dip(20)
                setImeActionLabel("完成", R.id.login)
                backgroundResource = R.drawable.bg_radius_w_5
                imeOptions = EditorInfo.IME_NULL
                setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_password, 0, 0, 0)
            }
            space().lparams(wrapContent, dip(50))

            // The lparams call on this button replaces the layoutParams set inside the block, so
            // the button ends up 200dp by 40dp.
            button(text = "立即注册") {
                id = R.id.submit
                layoutParams = LinearLayout.LayoutParams(matchParent, dip(60)).apply {
                    horizontalMargin = dip(10)
                }
                textSize = 16f
                setPadding(0, 0, 0, 0)
                textColor = resources.getColor(R.color.color_white)
                backgroundResource = R.drawable.bc_btn

                setOnClickListener {
                    // Sends the button label to the activity, which handles the registration
                    // action.
                    activity.click("立即注册")
                }
            }.lparams(dip(200), dip(40))
        }
    }


}
