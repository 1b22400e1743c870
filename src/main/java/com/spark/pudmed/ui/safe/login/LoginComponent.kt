/*
 * Builds the login screen with the Anko layout DSL: a phone field, a password field, an underlined
 * "忘记密码?" link and a login button on a background image. Both click handlers forward a fixed label
 * string to `LoginActivity.click`, so the activity tells the two actions apart by text alone.
 * `phoneView` and `passwordView` are assigned only while `contentView` runs, so callers must read
 * them after the layout has been built. The constructor flag decides whether the base class shows
 * a toolbar.
 */
package com.spark.pudmed.ui.safe.login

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
import kotlin.properties.Delegates
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.autoCompleteTextView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * 登录页面
 */
class LoginComponent(private val isShowToolbar: Boolean = true) : BaseComponent<LoginActivity>() {

    /**
     * `Delegates.notNull` throws `IllegalStateException` if this is read before `contentView` has
     * assigned it.
     */
    var phoneView: AutoCompleteTextView by Delegates.notNull()
    var passwordView: EditText by Delegates.notNull()

    /**
     * Returns the constructor flag, which defaults to true.
     */
    override fun isShowToolbar(): Boolean {
        return isShowToolbar;
    }

    override fun _LinearLayout.contentView(activity: LoginActivity) {
        backgroundResource = R.mipmap.bg_login
        verticalLayout {
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent);
            // Making the container focusable and requesting focus gives it the initial focus
            // instead of the phone field.
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            horizontalPadding = context.dip(16)
            gravity = Gravity.CENTER_HORIZONTAL
            space {}.lparams(wrapContent, context.dip(20))
            // 输入参数
            phoneView = autoCompleteTextView {
                hint = "请输入手机号"
                textSize = 14f
                height = context.dip(35)
                setHintTextColor(resources.getColor(R.color.color_999999))
                horizontalPadding = context.dip(20)
                // `LengthFilter(11)` cuts off typed or pasted text beyond 11 characters.
                filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                inputType = InputType.TYPE_CLASS_PHONE
                setLines(1)
                // The action id passed here is `R.id.password`, the same id given to the password
                // field below.
                setImeActionLabel("Next", R.id.password)
                compoundDrawablePadding = context.dip(20)
                setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_phone, 0, 0, 0)
                setSingleLine(true)
                backgroundResource = R.drawable.bg_radius_w_5
            }
            space {}.lparams(wrapContent, context.dip(10))
            passwordView = editText {
                id = R.id.password
                hint = "请输入密码"
                textSize = 14f
                height = context.dip(35)
                setHintTextColor(resources.getColor(R.color.color_999999))
                horizontalPadding = context.dip(20)
                // Combining the text class with the password variation makes the field hide the
                // typed characters.
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                setLines(1)

                // Input is capped at 18 characters. For example, a pasted 20-character string
                // keeps only its first 18.
                filters = arrayOf<InputFilter>(InputFilter.LengthFilter(18))
                compoundDrawablePadding = context.dip(20)
                setImeActionLabel("完成", R.id.login)
                backgroundResource = R.drawable.bg_radius_w_5
                // This sets the IME options separately from the action label and id set two lines
                // earlier.
                setImeOptions(EditorInfo.IME_NULL)
                setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_password, 0, 0, 0)
            }
            space {}.lparams(wrapContent, context.dip(10))
            // 忘记密码
            textView {
                val string = SpannableString("忘记密码?")
                // The underline covers the whole string, from index 0 to `string.length`.
                string.setSpan(UnderlineSpan(), 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = string
                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    gravity = Gravity.END
                }
                rightPadding = context.dip(10)
                textSize = 10f
                textColor = resources.getColor(R.color.color_395082)

                setOnClickListener {
                    // This label must match the string that `activity.click` checks for.
                    activity.click("忘记密码")
                }
            }
            space {}.lparams(wrapContent, context.dip(50))
            // 确认按钮
            button {
                text = "登录"
                id = R.id.login
                layoutParams = LinearLayout.LayoutParams(matchParent, context.dip(60)).apply {
                    horizontalMargin = context.dip(10)
                }
                textSize = 16f;
                textColor = resources.getColor(R.color.color_white)
                backgroundResource = R.drawable.bc_btn
                setPadding(0, 0, 0, 0)
                setOnClickListener {
                    // This is the other label `activity.click` receives. A change here must also
                    // be made in the activity.
                    activity.click("登录")
                }
                // This replaces the params set above, so the button ends up 200dp wide and 40dp
                // tall.
                layoutParams = LinearLayout.LayoutParams(
                    context.dip(200),
                    context.dip(40)
                ) // 第一个参数表示宽，第二个参数表示高
            }
            // A space with height 0 and weight 1 takes up all leftover height, which keeps the
            // controls above it at the top.
            space {
            }.lparams(wrapContent, 0, 1f)
        }
    }

}
