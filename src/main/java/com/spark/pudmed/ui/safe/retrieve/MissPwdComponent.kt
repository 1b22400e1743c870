/*
 * Builds, with Anko layout code, the retrieve-password screen for MissPwdActivity: a phone field,
 * a verification-code field with an overlaid tap-to-get label, and a confirm button. Both
 * clickable controls pass a fixed label string to activity.click, so the activity decides what
 * each action does. Tapping the code label starts a 60-second RxJava countdown whose Disposable is
 * kept in a field, and the label stays disabled until that countdown completes or is disposed. The
 * field references are assigned while contentView runs and must not be read before then.
 */
package com.spark.pudmed.ui.safe.retrieve

import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseComponent
import com.spark.pudmed.rx.rxandroid.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import org.jetbrains.anko.*

class MissPwdComponent(private val isShowToolbar: Boolean = true) : BaseComponent<MissPwdActivity>() {

    // Assigned inside contentView; Delegates.notNull makes any read before that throw
    // IllegalStateException.
    var phoneView by Delegates.notNull<AutoCompleteTextView>()
    var codeView by Delegates.notNull<AutoCompleteTextView>()
    // Assigned only on the first tap of the code label, so reading it earlier throws
    // IllegalStateException.
    var disposable by Delegates.notNull<Disposable>()

    // Returns the constructor flag, which defaults to true.
    override fun isShowToolbar(): Boolean {
        return isShowToolbar
    }

    override fun _LinearLayout.contentView(activity: MissPwdActivity) {
        setBackgroundResource(R.mipmap.bg_login)
        verticalLayout {
            space().lparams(width = wrapContent, height = dip(20))
            verticalLayout {
                horizontalPadding = dip(15)
                // Making the container focusable and requesting focus for it keeps the phone field
                // from taking focus when the screen opens.
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
                gravity = Gravity.CENTER_HORIZONTAL

                phoneView = autoCompleteTextView {
                    hint = "请输入手机号"
                    // Input is capped at 11 characters.
                    filters = arrayOf(InputFilter.LengthFilter(11))
                    inputType = InputType.TYPE_CLASS_PHONE
                    singleLine = true
                    textSize = 14f
                    height = dip(35)
                    hintTextColor = resources.getColor(R.color.color_999999)
                    horizontalPadding = dip(20)
                    lines = 1
                    compoundDrawablePadding = dip(20)
                    setImeActionLabel("完成", R.id.login)
                    setBackgroundResource(R.drawable.bg_radius_w_5)
                    imeOptions = EditorInfo.IME_NULL
                    setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_phone, 0, 0, 0)
                }
                space().lparams(width = wrapContent, height = dip(10))
                frameLayout {
                    codeView = autoCompleteTextView {
                        hint = "请输入验证码"
                        textSize = 14f
                        height = dip(35)
                        hintTextColor = resources.getColor(R.color.color_999999)
                        horizontalPadding = dip(20)
                        // Code entry is capped at 6 characters of plain text.
                        filters = arrayOf(InputFilter.LengthFilter(6))
                        inputType = InputType.TYPE_CLASS_TEXT
                        lines = 1
                        singleLine = true
                        setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_password, 0, 0, 0)
                        setBackgroundResource(0)
                        compoundDrawablePadding = dip(20)
                        setImeActionLabel("Next", R.id.password)
                        setBackgroundResource(R.drawable.bg_radius_w_5)
                    }
                    // Underlines the whole label. The same SpannableString is reused later to put
                    // the original label back after the countdown.
                    val string = SpannableString("点击获取").apply {
                        setSpan(UnderlineSpan(), 0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    textView {
                        text = string
                        textSize = 10f
                        gravity = Gravity.CENTER
                        setTextColor(resources.getColor(R.color.color_395082))
                        setOnClickListener {
                            codeView.requestFocus()
                            // Disabling the label stops further taps from starting a second timer
                            // while one is running.
                            isEnabled = false
                            // 60-second countdown; the label is restored when it ends or is disposed
                            disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .map { 60 - it }
                                    .take(61)
                                    .doOnComplete {
                                        // Runs after the last value. The interval emits 0, 1, 2
                                        // and so on, map turns these into 60, 59 and so on, and
                                        // take(61) stops after 0. The label therefore counts from
                                        // 60 down to 0 before it is reset here.
                                        isEnabled = true
                                        setTextColor(resources.getColor(R.color.color_395082))
                                        text = string
                                    }
                                    .doOnDispose {
                                        isEnabled = true
                                        setTextColor(resources.getColor(R.color.color_395082))
                                        text = string
                                    }
                                    .subscribe {
                                        // Ticks reach this point on the main thread because
                                        // observeOn comes before map and subscribe, so the view
                                        // can be updated directly.
                                        text = "${it}秒后重新获取"
                                    }
                            // Greys the label for the duration of the countdown. doOnComplete and
                            // doOnDispose switch it back to the original colour.
                            setTextColor(resources.getColor(R.color.color_999999))
                            // Tells the activity about the tap with this label string, in the same
                            // way the submit button uses its own label.
                            activity.click("获取验证码")
                        }
                    }.lparams(width = wrapContent, height = matchParent) {
                        // Inside the frame layout, the label sits over the bottom-right corner of
                        // the code field, inset 17dp from its end edge.
                        gravity = Gravity.END or Gravity.BOTTOM
                        rightMargin = dip(17)
                    }
                }.lparams(width = matchParent, height = wrapContent)
                space().lparams(width = wrapContent, height = dip(50))

                button {
                    id = R.id.submit
                    textSize = 15f
                    setPadding(0, 0, 0, 0)
                    setTextColor(resources.getColor(R.color.color_white))
                    setBackgroundResource(R.drawable.bc_btn)
                    setOnClickListener {
                        // Passes the button's label string to the activity, which handles the
                        // confirmation.
                        activity.click("确认修改")
                    }
                    text = "确认修改"
                }.lparams(width = dip(200), height = dip(40))

            }
        }

    }
}
