/*
 * Builds, with the Anko layout DSL, a profile screen for UserActivity made of two white groups of
 * rows separated by a 10dp gap. Each row shows a fixed label on the left and, pushed to the right
 * edge by a weighted space, a value view ending in an arrow icon. The view fields are assigned
 * only while contentView runs, so the layout must be built before other code reads them. Tapping a
 * row calls activity.click with the same string the row shows as its label, so that string is what
 * the activity receives to tell the rows apart.
 */
package com.spark.pudmed.ui.mine.user

import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseComponent
import kotlin.properties.Delegates
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Toolbar visibility is fixed at construction; the default of true shows it.
 */
class UserComponent(private val isShowToolbar: Boolean = true) : BaseComponent<UserActivity>() {
    /**
     * Returns the constructor flag, so a caller can build the same layout without a toolbar by
     * passing false.
     */
    override fun isShowToolbar() = isShowToolbar


    /**
     * Each notNull delegate throws IllegalStateException if read before contentView assigns it, so
     * an early read fails instead of yielding null.
     */
    var headView by Delegates.notNull<ImageView>()
    var nickView by Delegates.notNull<TextView>()
    var birthday by Delegates.notNull<TextView>()
    var school by Delegates.notNull<TextView>()
    var applySchool by Delegates.notNull<TextView>()
    var profession by Delegates.notNull<TextView>()
    var year by Delegates.notNull<TextView>()

    /**
     * The groups and the spacer built here are added as children of the _LinearLayout receiver
     * supplied by the base class, in the order written.
     */
    override fun _LinearLayout.contentView(activity: UserActivity) {
        verticalLayout {
            backgroundResource = R.color.color_white
            dividerDrawable = resources.getDrawable(R.drawable.divider)
            // SHOW_DIVIDER_MIDDLE draws the divider only between rows, never above the first row
            // or below the last.
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE

            // The padding sits on the group rather than the rows, so the dividers are inset by
            // 18dp on the left as well.
            leftPadding = dip(18)

            linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                rightPadding = dip(15.5f)

                textView(text = "头像") {
                    textSize = 14f
                    leftPadding = dip(7)
                    textColor = resources.getColor(R.color.color_333333)
                }

                // Width 0 with weight 1 makes this space take all leftover width, pushing the
                // avatar and arrow to the right edge whatever the label length.
                space().lparams(width = 0, height = wrapContent, weight = 1f)

                // The avatar is a fixed 29dp square; the resource given here is only the image
                // shown at first.
                headView = imageView(R.mipmap.user_header).lparams(width = dip(29), height = dip(29)) {}

                space().lparams(width = dip(13.5f), height = wrapContent)

                imageView(R.mipmap.ic_right)

                // The listener is on the whole row, so a tap anywhere in it, not only on the
                // arrow, reaches activity.click.
                setOnClickListener {
                    // The activity gets this string, not a view or an index, so it must stay equal
                    // to the row's label text for the two to correspond.
                    activity.click("头像")
                }
            }.lparams(width = matchParent, height = dip(44))

            linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                rightPadding = dip(15.5f)

                textView(text = "昵称") {
                    textSize = 14f
                    leftPadding = dip(7)
                    textColor = resources.getColor(R.color.color_333333)
                }

                space().lparams(width = 0, height = wrapContent, weight = 1f)

                // Unlike the avatar row, the arrow here is a right compound drawable of the text
                // view itself, placed 13.5dp after the text, so one view holds both the value and
                // the arrow.
                nickView = textView {
                    textSize = 13f
                    textColor = resources.getColor(R.color.color_999999)
                    compoundDrawablePadding = dip(13.5f)
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_right_1, 0)
                }

                setOnClickListener {
                    activity.click("昵称")
                }
            }.lparams(width = matchParent, height = dip(44))

            linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                rightPadding = dip(15.5f)

                textView(text = "生日") {
                    textSize = 14f
                    leftPadding = dip(7)
                    textColor = resources.getColor(R.color.color_333333)
                }

                space().lparams(width = 0, height = wrapContent, weight = 1f)

                birthday = textView {
                    textSize = 13f
                    textColor = resources.getColor(R.color.color_999999)
                    compoundDrawablePadding = dip(13.5f)
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_right_1, 0)
                }

                setOnClickListener {
                    activity.click("生日")
                }
            }.lparams(width = matchParent, height = dip(44))

            linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                rightPadding = dip(15.5f)

                textView(text = "学校") {
                    textSize = 14f
                    leftPadding = dip(7)
                    textColor = resources.getColor(R.color.color_333333)
                }

                space().lparams(width = 0, height = wrapContent, weight = 1f)

                school = textView {
                    textSize = 13f
                    textColor = resources.getColor(R.color.color_999999)
                    compoundDrawablePadding = dip(13.5f)
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_right_1, 0)
                }

                setOnClickListener {
                    activity.click("学校")
                }
            }.lparams(width = matchParent, height = dip(44))
        }

        // Adds a 10dp high gap between the two groups; unlike them it sets no background of its
        // own here.
        space().lparams(wrapContent, dip(10))

        // Repeats the first group's white background, middle dividers and 18dp left inset, but its
        // rows are 50dp high instead of 44dp.
        verticalLayout {
            backgroundResource = R.color.color_white
            dividerDrawable = resources.getDrawable(R.drawable.divider)
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE

            leftPadding = dip(18)

            linearLayout {
                rightPadding = dip(15.5f)
                gravity = Gravity.CENTER_VERTICAL

                textView(text = "考研年份") {
                    textSize = 14f
                    leftPadding = dip(7)
                    textColor = resources.getColor(R.color.color_333333)
                }

                space().lparams(width = 0, height = wrapContent, weight = 1f)

                // Same value pattern as the first group's text rows: grey 13sp text with a
                // trailing arrow drawable.
                year = textView {
                    textSize = 13f
                    textColor = resources.getColor(R.color.color_999999)
                    compoundDrawablePadding = dip(13.5f)
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_right_1, 0)
                }

                setOnClickListener {
                    activity.click("考研年份")
                }
            }.lparams(width = matchParent, height = dip(50))

            linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                rightPadding = dip(15.5f)

                textView(text = "报考院校") {
                    leftPadding = dip(7)
                    textSize = 14f
                    textColor = resources.getColor(R.color.color_333333)
                }

                space().lparams(width = 0, height = wrapContent, weight = 1f)

                applySchool = textView {
                    textSize = 13f
                    textColor = resources.getColor(R.color.color_999999)
                    compoundDrawablePadding = dip(13.5f)
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_right_1, 0)
                }

                // Changing the visible label above does not change this click string, which is the
                // value the activity receives.
                setOnClickListener {
                    activity.click("报考院校")
                }
            }.lparams(width = matchParent, height = dip(50))

            linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                rightPadding = dip(15.5f)

                textView(text = "报考专业") {
                    textSize = 14f
                    leftPadding = dip(7)
                    textColor = resources.getColor(R.color.color_333333)
                }

                space().lparams(width = 0, height = wrapContent, weight = 1f)

                profession = textView {
                    textSize = 13f
                    textColor = resources.getColor(R.color.color_999999)
                    compoundDrawablePadding = dip(13.5f)
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_right_1, 0)
                }

                setOnClickListener {
                    activity.click("报考专业")
                }
            }.lparams(width = matchParent, height = dip(50))
        }
    }
}
