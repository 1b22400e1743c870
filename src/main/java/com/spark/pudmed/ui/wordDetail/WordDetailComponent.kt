/*
 * Builds the word detail screen with Anko: one full-size ViewPager inside the base LinearLayout,
 * with the toolbar shown unless false is passed.
 */
package com.spark.pudmed.ui.wordDetail

import android.support.v4.view.ViewPager
import android.view.View
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseComponent
import kotlin.properties.Delegates
import org.jetbrains.anko.matchParent
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.support.v4.viewPager

class WordDetailComponent(private val isShowToolbar: Boolean = true) : BaseComponent<WordDetailActivity>() {
    override fun isShowToolbar() = isShowToolbar

    /**
     * notNull throws if this is read before contentView assigns it.
     */
    var viewPager by Delegates.notNull<ViewPager>()
    override fun _LinearLayout.contentView(activity: WordDetailActivity) {

        viewPager = viewPager {
            // A fixed id lets Android save and restore the pager's state.
            id = R.id.view_pager

            overScrollMode = View.OVER_SCROLL_NEVER
        }.lparams(matchParent, matchParent)
    }
}
