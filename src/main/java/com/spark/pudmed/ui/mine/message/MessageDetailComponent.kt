/*
 * Builds the message detail screen as an Anko vertical layout: a centred title, a small grey date
 * line, then a WebView filling the remaining height. The three views are exposed as notNull
 * properties so that the activity can set their content after the presenter returns. The
 * constructor flag is simply reported through isShowToolbar to BaseComponent. Tapping the WebView
 * closes the screen through the activity's onBackPressed.
 */
package com.spark.pudmed.ui.mine.message

import android.view.Gravity
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseComponent
import kotlin.properties.Delegates
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent

class MessageDetailComponent(private val isShowToolbar: Boolean = true) : BaseComponent<MessageDetailActivity>() {
    override fun isShowToolbar() = isShowToolbar


    /**
     * Delegates.notNull throws IllegalStateException if these are read before contentView assigns
     * them.
     */
    var webView: WebView by Delegates.notNull()
    var title: TextView by Delegates.notNull()
    var time: TextView by Delegates.notNull()
    override fun _LinearLayout.contentView(activity: MessageDetailActivity) {
        showDividers = LinearLayout.SHOW_DIVIDER_NONE
        backgroundResource = R.color.color_white
        // Full width is what lets CENTER_HORIZONTAL actually centre the text.
        title = textView {
            textColor = resources.getColor(R.color.color_333333)
            textSize = 18f
            verticalPadding = dip(20)
            gravity = Gravity.CENTER_HORIZONTAL
        }.lparams(width = matchParent, height = wrapContent)
        time = textView {
            textColor = resources.getColor(R.color.color_cccccc)
            textSize = 12f
            horizontalPadding = dip(15)
            // The 40dp gap separates the date from the message body below.
            bottomPadding = dip(40)
        }
        // Scrollbars are hidden, and matchParent height makes it take all space left under the two
        // text views.
        webView = webView {
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            // Any tap on the body acts like Back and leaves the screen.
            setOnClickListener {
                activity.onBackPressed()
            }
        }.lparams(width = matchParent, height = matchParent)
    }
}
