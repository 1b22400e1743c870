/*
 * Builds the reset-password screen with the Anko layout DSL: a notice line, two masked password
 * fields (new password, then a repeat of it) and a submit button whose click is handed to the
 * owning activity. The two EditText fields are public so other code can read their text, but they
 * are only assigned while contentView runs. Whether a toolbar is shown comes from the constructor
 * flag.
 */
package com.spark.pudmed.ui.safe.resetPwd

import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseComponent
import kotlin.properties.Delegates
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.lines
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

/**
 * isShowToolbar defaults to true and is returned unchanged by the override below.
 */
class ResetPwdComponent(private val isShowToolbar: Boolean = true) : BaseComponent<ResetPwdActivity>() {
    override fun isShowToolbar(): Boolean {
        return isShowToolbar
    }
    /**
     * Delegates.notNull throws IllegalStateException if read before contentView assigns it.
     * pwdView is the second (repeat) field, id R.id.pwd, while passwordView is the first, id
     * R.id.password.
     */
    var pwdView: EditText by Delegates.notNull()
    var passwordView: EditText by Delegates.notNull()


    override fun _LinearLayout.contentView(activity: ResetPwdActivity) {
        backgroundResource = R.mipmap.bg_login
        verticalLayout{
            space{
            }.lparams(width = wrapContent, height = dip(10))
            // Gravity is set after the first space is added, but it is a property of the whole
            // vertical layout, so it still centres every child horizontally.
            gravity = Gravity.CENTER_HORIZONTAL
            textView {
                verticalPadding = dip(20)
                textSize = 11f
                setPadding(dip(5), dip(5),dip(5),dip(5))
                textColor = resources.getColor(R.color.color_666666)
                backgroundResource = R.color.color_white
                text = "请牢记更改后的密码，修改后请重新你登录！"
            }.lparams(width = matchParent, height = wrapContent)


            space{
            }.lparams(width = wrapContent, height = dip(10))

            // This padding belongs to the outer vertical layout, so it also insets the notice text
            // added above it, not only the views that follow.
            horizontalPadding = dip(15)
            verticalLayout{
                // Making the card focusable and calling requestFocus lets the container, rather
                // than the first password field, hold focus when the screen opens.
                isFocusable = true
                isFocusableInTouchMode = true
                backgroundResource = R.drawable.bg_radius_w_5
                dividerDrawable = resources.getDrawable(R.drawable.divider)
                horizontalPadding = dip(20)
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                requestFocus()
                linearLayout {
                    textView {
                        textSize = 16f
                        textColor = resources.getColor(R.color.color_666666)
                        text = "新密码"
                    }
                    passwordView = editText {
                        id = R.id.password
                        hint = "请输入新密码"
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        // LengthFilter(18) rejects input beyond 18 characters, and the repeat
                        // field uses the same limit.
                        filters = arrayOf(InputFilter.LengthFilter(18))
                        // The second argument is the action id reported to an editor-action
                        // listener. Here the next field's view id, R.id.pwd, is reused as that
                        // action id.
                        setImeActionLabel("Next", R.id.pwd)
                        imeOptions = EditorInfo.IME_NULL
                        textSize = 14f
                        hintTextColor = resources.getColor(R.color.color_999999)
                        horizontalPadding = dip(20)
                        lines = 1
                        compoundDrawablePadding = dip(20)
                        backgroundResource = 0
                    }
                }
                linearLayout {
                    textView {
                        textSize = 16f
                        textColor = resources.getColor(R.color.color_666666)
                        text = "新密码"
                    }
                    pwdView = editText {
                        id = R.id.pwd
                        hint = "请再次输入新密码"
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        lines = 1
                        filters = arrayOf(InputFilter.LengthFilter(18))
                        // The repeat field reports R.id.submit as its action id, the same id the
                        // button below uses.
                        setImeActionLabel("确认修改", R.id.submit)
                        imeOptions = EditorInfo.IME_NULL
                        textSize = 14f
                        hintTextColor = resources.getColor(R.color.color_999999)
                        horizontalPadding = dip(20)
                        compoundDrawablePadding = dip(20)
                        backgroundResource = 0

                    }
                }
            }

            space{
            }.lparams(width = wrapContent, height = dip(50))

            button {
                id = R.id.submit
                textSize = 15f
                padding = 0
                textColor = resources.getColor(R.color.color_white)
                backgroundResource = R.drawable.bc_btn
                setOnClickListener {
                    // The button passes its label string to click rather than its view id. If the
                    // button text changes, this literal is a separate copy and is not updated with
                    // it.
                    activity.click("确认修改")
                }
                text = "确认修改"
            }.lparams(width = dip(200), height = dip(40))
        }
    }
}
