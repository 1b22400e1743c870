/*
 * Builds a WebViewActivity's content: one WebView that fills the layout, runs JavaScript and is
 * kept in webView.
 */
package com.spark.pudmed.ui

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.spark.pudmed.base.BaseComponent
import kotlin.properties.Delegates
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.webView

class WebViewComponent : BaseComponent<WebViewActivity>() {
    /**
     * Set only when contentView runs; reading it before that throws IllegalStateException from
     * Delegates.notNull.
     */
    var webView: WebView by Delegates.notNull()

    @SuppressLint("SetJavaScriptEnabled")
    override fun _LinearLayout.contentView(owner: WebViewActivity) {
        webView = webView {
            settings.javaScriptEnabled = true
            webChromeClient = WebChromeClient()
            // Links open inside this WebView rather than in another app.
            webViewClient = WebViewClient()
        }.lparams(matchParent, matchParent)
    }
}
