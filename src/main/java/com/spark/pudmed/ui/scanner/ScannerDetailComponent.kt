/*
 * Supplies the content of ScannerDetailActivity as one web view that fills the component's linear
 * layout, runs JavaScript, keeps link navigation inside itself and closes the screen when tapped.
 */
package com.spark.pudmed.ui.scanner

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.spark.pudmed.base.BaseComponent

import kotlin.properties.Delegates

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.webView
import org.jetbrains.anko._LinearLayout

class ScannerDetailComponent(private val isShowToolbar: Boolean = true): BaseComponent<ScannerDetailActivity>() {
    override fun isShowToolbar(): Boolean = isShowToolbar
    /**
     * Assigned only when contentView runs; reading it before then throws, because of the notNull
     * delegate.
     */
    var webView: WebView by Delegates.notNull()

    @SuppressLint("SetJavaScriptEnabled")
    override fun _LinearLayout.contentView(activity: ScannerDetailActivity) {
        webView = this.webView {
            with(settings) { javaScriptEnabled = true }
            webChromeClient = WebChromeClient()
            webViewClient = object : WebViewClient() {
                // Loading the URL into the same view and returning true keeps followed links
                // inside this web view.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    view?.loadUrl(url)
                    return true
                }
            }
            // Cached pages are used whenever present, even if stale, and the network only
            // otherwise.
            with(settings) { cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK }
            setOnClickListener{
                activity.onBackPressed()
            }
        }.apply { layoutParams = LinearLayout.LayoutParams(matchParent, matchParent) }
    }
}
