/*
 * Builds the security screen's views in code with the Anko DSL: a white rounded row showing the
 * phone number, a row for changing the login password, and a logout button, stacked over a
 * background image. Each clickable view calls SafeActivity.click with its label, so the labels
 * here and the keys in click must stay identical. tvPhone is exposed so the activity can fill in
 * the masked number once the layout exists.
 */
package com.spark.pudmed.ui.safe

import android.view.Gravity
import android.widget.TextView
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseComponent
import kotlin.properties.Delegates
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * showToolbar defaults to true and reaches the base class only through isShowToolbar.
 */
class SafeComponent(private val showToolbar: Boolean =true) :BaseComponent<SafeActivity>(){
    override fun isShowToolbar(): Boolean = showToolbar

     /**
      * Delegates.notNull throws if tvPhone is read before contentView assigns it, so it may only
      * be read after the layout is built.
      */
     var tvPhone by Delegates.notNull<TextView>()

    override fun _LinearLayout.contentView(activity: SafeActivity) {
        backgroundResource=R.mipmap.bg_login
        verticalLayout {
            gravity=Gravity.CENTER_HORIZONTAL
            space().lparams(wrapContent, dip(20))
            verticalLayout {
                horizontalPadding=dip(17)
                linearLayout {
                    gravity=Gravity.CENTER_VERTICAL
                    setBackgroundResource(R.drawable.bg_radius_w_5)
                    horizontalPadding=dip(20)
                    textView("手机号") {
                        textSize=14f
                        setTextColor(resources.getColor(R.color.color_333333))
                    }
                    // A zero-width space with weight 1 takes the leftover width, pushing tvPhone
                    // to the right edge of the row.
                    space().lparams(0, wrapContent, 1f)
                    tvPhone=textView {
                        textSize=13f
                        setTextColor(resources.getColor(R.color.color_999999))
                        compoundDrawablePadding=dip(13.5f)
                        setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_right_1,0)
                    }
                    // The listener is on the whole row, so tapping either the label or the number
                    // opens the phone screen.
                    setOnClickListener { activity.click("手机号") }
                }.lparams(matchParent, dip(44))
                space().lparams(wrapContent, dip(10))

                textView ("修改登录密码") {
                    gravity=Gravity.CENTER_VERTICAL
                    textSize=14f
                    horizontalPadding=dip(20)
                    setTextColor(resources.getColor(R.color.color_333333))
                    setBackgroundResource(R.drawable.bg_radius_w_5)
                    setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_right_1,0)
                    setOnClickListener { activity.click("修改登录密码") }
                }.lparams(matchParent, dip(44))
            }
            space().lparams(wrapContent, dip(50))
            button("退出登录") {
                textSize=15f
                setTextColor(resources.getColor(R.color.color_white))
                setPadding(0,0,0,0)
                setBackgroundResource(R.drawable.bc_btn)
                setOnClickListener { activity.click("退出登录") }
            }.lparams(dip(200), dip(40)){
                bottomMargin=dip(50)
            }
        }
    }
}
