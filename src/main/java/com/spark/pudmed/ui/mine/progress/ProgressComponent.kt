/*
 * Builds the progress screen's layout: a dark content area with a JavaScript-enabled web view that
 * fills the width and wraps its height. The activity calls setContentView on this component and
 * later reads webView to load the rendered page.
 */
package com.spark.pudmed.ui.mine.progress

import android.annotation.SuppressLint
import android.webkit.WebView
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseComponent
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent
import kotlin.properties.Delegates

class ProgressComponent(
        private val isShowToolbar      : Boolean = true
) : BaseComponent<ProgressActivity>() {
    override fun isShowToolbar() = isShowToolbar

    /**
     * Reading this before contentView has run throws, because the notNull delegate has no value
     * yet.
     */
    var webView: WebView by Delegates.notNull()

    @SuppressLint("SetJavaScriptEnabled")
    override fun _LinearLayout.contentView(activity: ProgressActivity) {
        setBackgroundResource(R.color.color_272232)
        // The toolbar is nullable, so the safe call leaves it untouched when none exists.
        toolbar?.setBackgroundResource(R.color.color_272232)
        webView = this.webView {
            settings.javaScriptEnabled = true
        }.lparams(matchParent, wrapContent)
    }

}
