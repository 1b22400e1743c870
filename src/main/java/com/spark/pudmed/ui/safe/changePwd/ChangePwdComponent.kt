/*
 * Builds the change-password screen with the Anko layout DSL: a notice line, a white rounded card
 * with three single-line password fields, and a submit button. Each field is stored in a property
 * while contentView runs, so the activity can read the entered text afterwards. The button only
 * calls the activity's click with its label; this component does no checking of the input.
 */
package com.spark.pudmed.ui.safe.changePwd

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
import org.jetbrains.anko.*

class ChangePwdComponent(private val showToolbar: Boolean = true) : BaseComponent<ChangePwdActivity>() {
    // First of the two new-password fields. Like the other two field properties, it uses
    // Delegates.notNull, so reading it before contentView has assigned it throws
    // IllegalStateException.
    var pwdView: EditText by Delegates.notNull()
    // Returns the constructor flag, which defaults to true.
    override fun isShowToolbar(): Boolean = showToolbar
    var newPwd: EditText by Delegates.notNull()
    // Field for the current password.
    var passwordView: EditText by Delegates.notNull()
    override fun _LinearLayout.contentView(activity: ChangePwdActivity) {
        // Set on the outer _LinearLayout receiver, so the image sits behind all the content, not
        // just the inner column.
        backgroundResource = R.mipmap.bg_login
        verticalLayout {
            gravity = Gravity.CENTER_HORIZONTAL
            horizontalPadding = dip(15)
            space().lparams(wrapContent, dip(20))
            textView {
                textSize = 11f
                gravity = Gravity.CENTER
                padding = dip(5)
                textColor = resources.getColor(R.color.color_666666)
                backgroundResource = R.color.color_white
                text = "请牢记更改后的密码，如不慎忘记请在登录时点击忘记密码找回！"
            }.lparams(matchParent, wrapContent) { gravity = Gravity.CENTER }
            space().lparams(wrapContent, dip(10))
            verticalLayout {
                // The card can take focus even in touch mode and asks for it below, so it holds
                // the first focus instead of the first EditText.
                isFocusable = true
                isFocusableInTouchMode = true  //可触摸获焦
                backgroundResource = R.drawable.bg_radius_w_5
                dividerDrawable = resources.getDrawable(R.drawable.divider)
                horizontalPadding = dip(20)
                // Draws dividers only between the three rows, not above the first or below the
                // last.
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                requestFocus()
                linearLayout {
                    textView {
                        textSize = 16f
                        textColor = resources.getColor(R.color.color_666666)
                        text = "原密码"
                    }
                    passwordView = editText {
                        id = R.id.password
                        hint = "请输入原登录密码"
                        // TYPE_CLASS_TEXT combined with the password variation makes the field
                        // show masked text.
                        inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                        // Caps the input at 18 characters. Longer pasted text is cut to its first
                        // 18.
                        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(18))
                        // Gives the keyboard action a label and R.id.pwd as its action id, which
                        // is what an editor-action listener would receive. imeOptions is then set
                        // to IME_NULL.
                        setImeActionLabel("Next", R.id.pwd)
                        imeOptions = EditorInfo.IME_NULL
                        textSize = 14f
                        hintTextColor = resources.getColor(R.color.color_999999)
                        horizontalPadding = dip(20)
                        lines = 1
                        compoundDrawablePadding = dip(20)
                        // Resource 0 clears the default EditText background.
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
                        hint = "请再输入新密码"
                        inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                        lines = 1
                        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(18))
                        setImeActionLabel("确认修改", R.id.submit)
                        imeOptions = EditorInfo.IME_NULL
                        textSize = 14f
                        hintTextColor = resources.getColor(R.color.color_999999)
                        horizontalPadding = dip(20)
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
                    // Second new-password field. The activity can compare its text with pwdView.
                    newPwd = editText {
                        id = R.id.new_pwd
                        hint = "请再次输入新密码"
                        inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                        lines = 1
                        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(18))
                        // Uses the same label and R.id.submit action id as the field above.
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
            space().lparams(wrapContent, dip(50))
            button {
                id = R.id.submit
                textSize = 15f
                // Removes the default button padding so the label fits inside the 40dp height.
                setPadding(0, 0, 0, 0)
                textColor = resources.getColor(R.color.color_white)
                backgroundResource = R.drawable.bc_btn
                setOnClickListener {
                    // Passes the button's label string to the activity as its argument.
                    activity.click("确认修改")
                }
                text = "确认修改"
            }.lparams(dip(200), dip(40))
        }
    }
}
