/*
 * Shows a modal confirmation dialog built in code with Anko: a centered title above a row of two
 * buttons. The first button only dismisses, and the second calls determine and then dismisses.
 * onCreate builds and sets the content view, then onAttachedToWindow sets the window width to
 * 285dp, clears the window background and centers the window.
 */
package com.spark.pudmed.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import com.spark.pudmed.R
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class AlertDialog(context: Context, val title: String, private val determine: () -> Unit) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView at the end of the layout block, because requesting a
        // window feature after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        context.verticalLayout {
            // Dividers are drawn only between children, so the one divider separates the title
            // from the button row.
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            dividerDrawable = resources.getDrawable(R.drawable.divider)
            dividerPadding = dip(17)
            backgroundResource = R.drawable.bg_radius_w_20
            textView(title) {
                gravity = Gravity.CENTER
                textSize = 15f
                textColor = resources.getColor(R.color.color_333333)
            }.lparams(matchParent, dip(70))
            // The FrameLayout lets each button be placed by its own layout gravity: the first sits
            // at the left with a 32dp margin, and the second sits at the end with the same margin.
            frameLayout {
                button("取消") {
                    textSize = 14f
                    padding = 0
                    gravity = Gravity.CENTER
                    backgroundResource = R.drawable.bg_card_radius_f2f2f2_40
                    textColor = resources.getColor(R.color.color_666666)
                    setOnClickListener { dismiss() }
                }.lparams(dip(90), dip(30)) {
                    gravity = Gravity.CENTER_VERTICAL
                    leftMargin = dip(32)
                }

                button("确定") {
                    textSize = 14f
                    padding = 0
                    gravity = Gravity.CENTER
                    backgroundResource = R.drawable.bg_card_radius_17c8ce_40
                    textColor = resources.getColor(R.color.color_white)
                    // determine runs before dismiss, so if it throws, the dialog stays open.
                    setOnClickListener { determine();dismiss() }
                }.lparams(dip(90), dip(30)) {
                    gravity = Gravity.CENTER_VERTICAL or Gravity.END
                    rightMargin = dip(32)
                }
            }.lparams(matchParent, dip(63))
        }.also { setContentView(it) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val params = window?.attributes

        params?.apply {
            this.width = context.dip(285)
        }
        // Assigning the attributes back is what makes the window apply the new width; the height
        // stays as it was.
        window?.attributes = params

        window?.setBackgroundDrawable(null)

        window?.setGravity(Gravity.CENTER)
    }

}
