/*
 * Builds, with Anko, the view tree for WordsActivity: a two-tab strip, then a vertical column
 * holding a delete-icon row, a spacer, a list that fills the leftover height, and two bottom bars.
 * Every clickable view hands its click to activity.click, so the activity tells taps apart by the
 * view it receives. Nothing here hides either bottom bar, so as built both are laid out one under
 * the other.
 */
package com.spark.pudmed.ui.mine.words

import android.os.Build
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import com.spark.pudmed.R
import com.spark.pudmed.base.BaseComponent

import kotlin.properties.Delegates

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.space
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.design.tabItem
import org.jetbrains.anko.design.tabLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView

/**
 * The constructor flag only reaches isShowToolbar, which returns it as-is; contentView builds the
 * same views either way.
 */
class WordsComponent(private val showToolbar: Boolean = true) : BaseComponent<WordsActivity>() {
    /**
     * Each view reference uses Delegates.notNull, so reading one before contentView assigns it
     * throws IllegalStateException.
     */
    var tabLayout: TabLayout by Delegates.notNull()
    var recyclerView: RecyclerView by Delegates.notNull()
    var btnReview: Button by Delegates.notNull()
    var ivDelete: ImageView by Delegates.notNull()
    var space: Space by Delegates.notNull()
    var framelayout: FrameLayout by Delegates.notNull()
    var flButton: FrameLayout by Delegates.notNull()
    var llButton: LinearLayout by Delegates.notNull()
    var tvAll: TextView by Delegates.notNull()
    var tvDelete: TextView by Delegates.notNull()

    override fun isShowToolbar(): Boolean {
        return showToolbar
    }
    override fun _LinearLayout.contentView(activity: WordsActivity) {
            setBackgroundResource(R.color.color_white)

            tabLayout = tabLayout {
                setBackgroundResource(R.color.color_white)
                tabMode = TabLayout.MODE_FIXED
                // The second colour is the selected-tab text colour and equals the indicator
                // colour, so the active tab's label and underline match.
                setTabTextColors(resources.getColor(R.color.color_666666), resources.getColor(R.color.color_17c8ce))
                setSelectedTabIndicatorHeight(dip(3))
                setSelectedTabIndicatorColor(resources.getColor(R.color.color_17c8ce))
                tabItem().lparams(dip(75), ViewGroup.LayoutParams.WRAP_CONTENT)
                tabItem().lparams(dip(75), ViewGroup.LayoutParams.WRAP_CONTENT)
            }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            verticalLayout {
                framelayout = frameLayout {
                    // The 30dp right padding keeps the end-aligned icon off the edge, and in the
                    // 30dp-tall frame the 19dp icon sits at the bottom with 11dp above it.
                    rightPadding=dip(30)
                    ivDelete = imageView{
                        setImageResource(R.drawable.ic_delete)
                        setOnClickListener { activity.click(it) }
                    } .lparams(dip(13),dip(19)) {
                        gravity = Gravity.END or Gravity.BOTTOM
                    }
                }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, dip(30))

                space = space().lparams(ViewGroup.LayoutParams.WRAP_CONTENT, dip(15))

                recyclerView = recyclerView {
                    layoutManager = LinearLayoutManager(context)
                    setBackgroundResource(R.color.color_white)
                    overScrollMode = View.OVER_SCROLL_NEVER
                }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, 0,1f)

                flButton = frameLayout {
                    setBackgroundResource(R.color.color_white)
                    // Elevation exists only from API 21, so older devices get this bar with no
                    // shadow.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation= dip(50).toFloat()
                    }
                    btnReview = button("去复习"){
                        textSize = 16f
                        gravity = Gravity.CENTER
                        // Padding is cleared so the label centres within the 200x40dp button
                        // rather than being offset by the background's default padding.
                        setPadding(0, 0, 0, 0)
                        setTextColor(resources.getColor(R.color.color_333333))
                        setBackgroundResource(R.drawable.bc_btn)
                        setOnClickListener { activity.click(it) }
                    }.lparams(dip(200),dip(40)) {
                        gravity = Gravity.CENTER
                    }
                }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, dip(75))

                llButton = linearLayout {
                    setBackgroundResource(R.color.color_white)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation= dip(50).toFloat()
                    }
                    // With the weighted zero-width space between them, this padding puts the
                    // select-all label 66dp from the left and the delete label 78dp from the
                    // right.
                    leftPadding=dip(66)
                    rightPadding=dip(78)
                    gravity = Gravity.CENTER_VERTICAL
                    tvAll = textView("全选"){
                        textSize = 16f
                        setTextColor(resources.getColor(R.color.color_333333))
                        compoundDrawablePadding = dip(10)
                        // The selector drawable sits left of the label with a 10dp gap; its look
                        // can follow the view's state, such as selected.
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selector, 0, 0, 0)
                        setOnClickListener { activity.click(it) }
                    }
                    space().lparams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1f)
                    tvDelete = textView("删除"){
                        textSize = 16f
                        setTextColor(resources.getColor(R.color.color_333333))
                        setOnClickListener { activity.click(it) }
                    }
                }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, dip(55))
            }.lparams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
