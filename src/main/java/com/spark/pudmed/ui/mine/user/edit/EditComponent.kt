/*
 * Builds, with Anko, a screen body holding one single-line text field limited to 16 characters, a
 * spacer, and a confirm button whose click calls click() on the owning EditActivity. The field is
 * stored in edit so it can be read after layout. Whether the toolbar is shown comes from the
 * constructor flag, which defaults to true.
 */
package com.spark.pudmed.ui.mine.user.edit

import android.text.InputFilter
import android.view.Gravity
import android.widget.EditText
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
import org.jetbrains.anko.lines
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class EditComponent(private val isShowToolbar: Boolean = true): BaseComponent<EditActivity>() {
    override fun isShowToolbar() = isShowToolbar


    /**
     * Assigned only inside contentView, so reading it before the layout is built throws
     * IllegalStateException from Delegates.notNull.
     */
    var edit: EditText by Delegates.notNull()

    override fun _LinearLayout.contentView(activity: EditActivity) {
        verticalLayout {

            edit = editText {
                textSize = 12f
                lines = 1
                singleLine = true
                horizontalPadding = dip(26.5f)
                verticalPadding = dip(15.5f)
                hintTextColor = resources.getColor(R.color.color_999999)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                // Stops input beyond 16 characters; pasted text longer than that is truncated to
                // fit.
                filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))
                backgroundResource = R.color.color_white
                textColor = resources.getColor(R.color.color_333333)
            }.lparams(matchParent, dip(44))

            // An empty Space that gives a 45dp vertical gap between the field and the button.
            space {}.lparams(wrapContent, dip(45))

            // The 200dp-wide button is offset by an 87.5dp left margin instead of being centred by
            // gravity.
            button("确认修改") {
                textSize = 16f
                padding = 0
                textColor = resources.getColor(R.color.color_white)
                gravity = Gravity.CENTER
                backgroundResource = R.drawable.bc_btn
                setOnClickListener { activity.click() }
            }.lparams(dip(200), dip(40)) { leftMargin = dip(87.5f) }
        }

    }
}
