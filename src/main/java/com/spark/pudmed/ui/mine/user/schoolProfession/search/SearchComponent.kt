/*
 * Builds the school-search screen with Anko: a colored header row holding a single-line search
 * field and a cancel label, a 10dp spacer, then a white vertical list with dividers. The field,
 * the label and the list are kept in non-null delegated properties that are set only while
 * contentView runs, so the activity can reach them after the layout is built. Tapping the label
 * forwards to the activity's click method, and the constructor flag decides whether the base
 * component shows a toolbar.
 */
package com.spark.pudmed.ui.mine.user.schoolProfession.search

import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseComponent
import kotlin.properties.Delegates
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.recyclerview.v7.recyclerView

/**
 * The flag defaults to false and is returned unchanged by isShowToolbar.
 */
class SearchComponent(private val isShowToolbar: Boolean = false) : BaseComponent<SearchActivity>() {

    /**
     * Delegates.notNull throws IllegalStateException if this is read before contentView assigns
     * it, and the same holds for cancel and recyclerView.
     */
    var search by Delegates.notNull<EditText>()
    var cancel by Delegates.notNull<TextView>()
    var recyclerView by Delegates.notNull<RecyclerView>()

    override fun isShowToolbar(): Boolean = isShowToolbar

    override fun _LinearLayout.contentView(activity: SearchActivity) {

        linearLayout {

            backgroundResource = R.color.colorPrimary
            gravity = Gravity.CENTER_VERTICAL

            search = editText {

                textSize = 13f
                gravity = Gravity.CENTER_VERTICAL
                singleLine = true
                // IME_ACTION_SEARCH makes the soft keyboard show a search key instead of enter.
                imeOptions = EditorInfo.IME_ACTION_SEARCH
                horizontalPadding = dip(14.5f)
                verticalPadding = 0
                compoundDrawablePadding = dip(10.5f)
                hintTextColor = resources.getColor(R.color.color_999999)
                backgroundResource = R.drawable.bg_radius_w_5
                setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_search, 0, 0, 0)

            }.lparams(width = 0, height = dip(27.5f)) {

                // Width 0 with weight 1 lets the field take all the row width left after the
                // cancel label.
                weight = 1f
            }

            cancel = textView("取消") {

                horizontalPadding = dip(20)
                textSize = 15f
                textColor = resources.getColor(R.color.color_white)

                // The activity receives the same literal that the label shows.
                setOnClickListener { activity.click("取消") }
            }

            // The receiver here is the header row, so it gets 18dp of padding on its left and
            // right around both children.
            horizontalPadding = dip(18)

        }.lparams(width = matchParent, height = dip(45))

        space().lparams(width = wrapContent, height = dip(10))

        recyclerView = recyclerView {

            layoutManager = LinearLayoutManager(context)
            leftPadding = dip(16.5f)
            backgroundResource = R.color.color_white
            // RecyclerView has no orientation property, so this name resolves to the enclosing
            // _LinearLayout receiver's orientation.
            addItemDecoration(DividerItemDecoration(context, orientation))

        }.lparams(width = matchParent, height = wrapContent)
    }
}
