/*
 * Builds the screen for FirstLevelActivity with Anko: a tappable search box and a two-tab bar
 * stacked in a header, followed by a list. The created views are stored in public notNull
 * properties, so reading any of them before contentView has run throws IllegalStateException. A
 * tap on the search box is forwarded to activity.click().
 */
package com.spark.pudmed.ui.mine.user.schoolProfession.first

import android.support.design.widget.TabLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseComponent
import kotlin.properties.Delegates
import org.jetbrains.anko.*
import org.jetbrains.anko.design.*
import org.jetbrains.anko.recyclerview.v7.*

class FirstLevelComponent(private val showToolbar: Boolean = true) : BaseComponent<FirstLevelActivity>() {

    var textView by Delegates.notNull<TextView>()
    var recyclerView by Delegates.notNull<RecyclerView>()
    var tabLayout by Delegates.notNull<TabLayout>()

    // Returns the constructor flag, which is true unless the caller passes false.
    override fun isShowToolbar(): Boolean = showToolbar

    // The header verticalLayout and the recyclerView are added as siblings to the receiver layout,
    // with the header first.
    override fun _LinearLayout.contentView(activity: FirstLevelActivity) { val ui = this
        ui.verticalLayout {
            frameLayout {
                backgroundResource = R.drawable.bg_radius_w_5
                textView = textView {
                    gravity = Gravity.CENTER
                    textSize = 13f
                    textColor = resources.getColor(R.color.color_999999)
                    compoundDrawablePadding = dip(10)
                    setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_search, 0, 0, 0)
                    text = "搜索"
                }.lparams {
                    gravity = Gravity.CENTER
                }
                // The listener sits on the frame, not the text, so the whole 30dp strip reacts to
                // taps.
                setOnClickListener {
                    activity.click()
                }
            }.lparams(matchParent, dip(30)) {
                horizontalMargin = dip(17.5f)
                verticalMargin = dip(5)
            }
            tabLayout = tabLayout {
                backgroundResource = R.color.color_white
                // dividers between the tabs live on the tab strip, the first child
                val tabStrip = getChildAt(0) as LinearLayout
                tabStrip.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                tabStrip.dividerPadding = dip(12)
                tabStrip.dividerDrawable = tabStrip.resources.getDrawable(R.drawable.divider)
                // MODE_FIXED with the two 75dp items below gives a tab bar of exactly two fixed
                // tabs.
                tabMode = TabLayout.MODE_FIXED
                setTabTextColors(resources.getColor(R.color.color_666666), resources.getColor(R.color.color_17c8ce))
                setSelectedTabIndicatorHeight(dip(3))
                setSelectedTabIndicatorColor(resources.getColor(R.color.color_17c8ce))
                tabItem().lparams(dip(75), wrapContent)
                tabItem().lparams(dip(75), wrapContent)
            }.lparams(matchParent, wrapContent)
        }
        // Added to the receiver layout rather than the header, so the list comes after the header.
        recyclerView = ui.recyclerView {
            layoutManager = LinearLayoutManager(context)
            // The divider direction is taken from the receiver layout's orientation.
            addItemDecoration(DividerItemDecoration(context, ui.orientation))
            leftPadding = dip(15.5f)
            backgroundResource = R.color.color_white
        }.lparams(matchParent, matchParent)
    }
}
