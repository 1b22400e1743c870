/*
 * Shows a bottom-anchored choice dialog with two options grouped in one panel and a separate third
 * button. Tapping any of them dismisses the dialog and then passes 1, 2 or 3 to the click
 * callback. onCreate builds the view tree with Anko, and onAttachedToWindow then sizes and places
 * the window.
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
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * select dialog
 */
class SelectedDialog(val title1: String, val title2: String, context: Context, val title3: String = "取消", val click: ((Int) -> Unit)) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be removed before setContentView, because window features cannot
        // be requested once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(context.verticalLayout {
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
            verticalLayout {
                // Dividers are drawn only between the two option rows, not above the first or
                // below the last.
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                dividerDrawable = resources.getDrawable(R.drawable.divider)
                backgroundResource = R.drawable.bg_selected_dialog
                horizontalPadding = dip(5)
                textView(title1) {
                    textSize = 15f
                    gravity = Gravity.CENTER
                    setTextColor(resources.getColor(R.color.colorPrimaryDark))
                    // The dialog is dismissed before click runs, so the callback never sees it
                    // still showing.
                    setOnClickListener { dismiss()
                        click(1)}

                }.lparams(width = matchParent, height = dip(50))

                textView(title2) {
                    textSize = 15f
                    gravity = Gravity.CENTER
                    setTextColor(resources.getColor(R.color.colorPrimaryDark))
                    setOnClickListener { dismiss()
                        click(2)}
                }.lparams(width = matchParent, height = dip(50))

            }.lparams(width = matchParent, height = wrapContent)

            // This 5dp gap visually separates the option panel from the third button.
            space { }.lparams(width = wrapContent, height = dip(5))

            button(title3) {
                textSize = 15f
                gravity = Gravity.CENTER
                // Padding is zeroed so the label stays centred in the fixed 50dp height.
                setPadding(0,0,0,0)
                setTextColor(resources.getColor(R.color.colorPrimaryDark))
                backgroundResource = R.drawable.bg_selected_dialog
                setOnClickListener { dismiss()
                    click(3)}
            }.lparams(width = matchParent, height = dip(50))

            space { }.lparams(width = wrapContent, height = dip(15))
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val attributes = window?.attributes
        // The code divides before it multiplies, so the result is truncated. For example, a width
        // of 1085 gives 108 × 9 = 972 pixels, which is about 90% of the screen.
        attributes?.width = context.resources.displayMetrics.widthPixels / 10 * 9
        window?.attributes = attributes
        // A null background removes the default window frame, leaving only the layout's own
        // drawables visible.
        window?.setBackgroundDrawable(null)
        window?.setGravity(Gravity.BOTTOM)
    }
}
