/*
 * Builds the word-detail screen in code with the Anko DSL and adds a scroll view variant that
 * never reports horizontal scrolling. createView casts the owning fragment to WordFragment and
 * lays out a rounded card inside that scroll view. The card holds a header row (title, frequency,
 * phonetic text, play icon, collection toggle), then a WebView, then two buttons. Each interactive
 * view passes itself, or the play icon, and a label string to fragment.click. Key views are kept
 * in not-null delegated properties so other code can reach them after createView runs.
 */
package com.spark.pudmed.ui.wordDetail

import android.app.Fragment
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.webkit.WebView
import android.widget.ScrollView
import android.widget.TextView
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseFragmentComponent
import com.spark.pudmed.widget.PlayView
import kotlin.properties.Delegates
import org.jetbrains.anko.*
import org.jetbrains.anko._ScrollView
import org.jetbrains.anko.custom.ankoView

/**
 * An overload with an empty init block, so scrollView() can be called with no configuration.
 */
inline fun ViewManager.scrollView() = scrollView(){}
// scroll view that never reports horizontal scrollability
inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit): ScrollView {
    // ankoView builds the anonymous _ScrollView subclass, adds it to this ViewManager and runs
    // init on it; theme 0 applies no extra theme.
    return ankoView({ ctx ->
        object : _ScrollView(ctx) {
            override fun canScrollHorizontally(direction: Int): Boolean {
                return false
            }
        }
    },0, init)
}


class WordComponent : BaseFragmentComponent {

    /**
     * Each of these views is assigned inside createView; Delegates.notNull throws
     * IllegalStateException if one is read before the layout has been built.
     */
    var webView: WebView by Delegates.notNull()

    var tvTitle: TextView by Delegates.notNull()

    var tvYb: TextView by Delegates.notNull()

    var tvNext: TextView by Delegates.notNull()

    var tvReview: TextView by Delegates.notNull()

    var pvPlay: PlayView by Delegates.notNull()

    var tvCollection: TextView by Delegates.notNull()

    var tvFrequency: TextView by Delegates.notNull()

    override fun createView(ui: AnkoContext<Fragment>): View  = with(ui) {
        // The cast throws ClassCastException if this component is used by a fragment other than
        // WordFragment.
        val fragment = ui.owner as WordFragment

        // This resolves to the scrollView extension above, so the whole page reports no horizontal
        // scrolling.
        scrollView {
            overScrollMode = View.OVER_SCROLL_NEVER

            horizontalPadding = dip(16)

            isVerticalScrollBarEnabled = false

            linearLayout {
                verticalPadding = dip(10)

                verticalLayout {
                    backgroundResource = R.drawable.bg_radius_w_20
                    relativeLayout {
                        horizontalPadding = dip(16)
                        topPadding = dip(13)

                        textView {
                            // The id lets the frequency text and the phonetic text position
                            // themselves relative to the title in this RelativeLayout.
                            id = R.id.tv_name
                            textSize = 25f
                            // Caps the title width so the frequency text placed to its right keeps
                            // room on the same row.
                            maxWidth = dip(220)
                            topPadding = dip(4)
                            textColor = resources.getColor(R.color.colorPrimaryDark)
                            typeface = Typeface.DEFAULT_BOLD
                            tvTitle = this
                        }
                        textView {
                            textSize = 12f
                            leftPadding = dip(6)
                            textColor = resources.getColor(R.color.color_ea5532)
                            tvFrequency = this
                        }.lparams {
                            rightOf(R.id.tv_name)
                        }

                        // The play icon is declared before tv_yb but refers to it in its lparams.
                        // RelativeLayout resolves these rules by id at layout time, so the
                        // declaration order does not matter.
                        pvPlay = ankoView({ PlayView(it) }, theme = 0) {
                            id = R.id.play
                            setOnClickListener { fragment.click(it, "播放") }
                        }.lparams {
                            width = dip(14)
                            height = dip(12)
                            leftMargin = dip(17)
                            topMargin = dip(5)
                            rightOf(R.id.tv_yb)
                            alignTop(R.id.tv_yb)
                        }

                        textView {
                            id = R.id.tv_yb
                            textColor = resources.getColor(R.color.color_666666)
                            textSize = 14f
                            // tapping the phonetic text plays the pronunciation
                            setOnClickListener {
                                // Passes pvPlay rather than this text view, so the fragment's
                                // click receives the same view as a tap on the icon itself.
                                fragment.click(pvPlay, "播放")
                            }
                            tvYb = this
                        }.lparams {
                            // Sits under the title; the play icon is placed to its right and
                            // aligned to its top.
                            below(R.id.tv_name)
                            topMargin = dip(14)
                        }

                        textView {
                            compoundDrawablePadding = dip(3)
                            textSize = 8f
                            gravity = Gravity.CENTER_HORIZONTAL
                            textColor = resources.getColor(R.color.color_666666)
                            // Puts the collection icon above the text, with the 3dp compound
                            // padding between them.
                            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collection, 0, 0)
                            setOnClickListener { fragment.click(it, "收藏") }
                            text = "收藏"
                            tvCollection = this
                        }.lparams {
                            rightMargin = dip(16)
                            // Pinned to the parent's right edge, independent of the title row's
                            // width.
                            alignParentRight()
                            width = dip(40)
                            topMargin = dip(20)
                        }
                    }

                    webView {
                        settings.javaScriptEnabled = true

                        // Keeps the WebView from taking focus away from the surrounding views.
                        this.isFocusableInTouchMode = false
                        this.isFocusable = false
                        webView = this
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }

                    space {
                    }.lparams {
                        height = dip(20)
                    }

                    // Both buttons share the same styling and centering; their texts are also the
                    // labels passed to click.
                    button {
                        textSize = 12f
                        setPadding(0, 0, 0, 0)
                        textColor = resources.getColor(R.color.color_white)
                        backgroundResource = R.drawable.bg_card_radius_17c8ce_40

                        setOnClickListener { fragment.click(it, "下一题") }
                        text = "下一题"
                        // Stored in a TextView property, which works because Button extends
                        // TextView.
                        tvNext = this
                    }.lparams {
                        gravity = Gravity.CENTER_HORIZONTAL
                        width = dip(75)
                        height = dip(25)
                        verticalMargin = dip(15)
                    }

                    button {
                        textSize = 12f
                        setPadding(0, 0, 0, 0)
                        textColor = resources.getColor(R.color.color_white)
                        backgroundResource = R.drawable.bg_card_radius_17c8ce_40

                        setOnClickListener { fragment.click(it, "去复习") }
                        text = "去复习"
                        tvReview = this
                    }.lparams {
                        gravity = Gravity.CENTER_HORIZONTAL
                        width = dip(75)
                        height = dip(25)
                        verticalMargin = dip(15)
                    }

                    space {
                    }.lparams {
                        height = dip(20)
                    }
                }.lparams {
                    width = matchParent
                    height = matchParent
                }
            }
            // applies to the scroll view itself
            lparams(width = matchParent, height = matchParent)
        }
    }
}
