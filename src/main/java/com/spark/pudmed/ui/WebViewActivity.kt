/*
 * A screen that hosts WebViewComponent: the component sets the content view, configView writes the
 * title, and initData loads the page from the Intent extras. Back presses step through the
 * WebView's history before leaving the screen.
 */
package com.spark.pudmed.ui

import com.spark.pudmed.base.BaseActivity
import org.jetbrains.anko.setContentView

/**
 * Shows a page under a title: URL is either a web address or, for an HTML banner, the HTML itself.
 */
class WebViewActivity : BaseActivity() {

    /**
     * The value is 0 because setContentView is overridden to use the component.
     */
    override val layoutResId = 0

    private val component = WebViewComponent()

    private val pageTitle by lazy { intent.getStringExtra(TITLE) ?: "" }
    private val pageUrl by lazy { intent.getStringExtra(URL) ?: "" }

    override fun setContentView() {
        component.setContentView(this)
    }

    override fun configView() {
        component.titleText?.text = pageTitle
    }

    override fun initData() {
        if (pageUrl.startsWith("http://") || pageUrl.startsWith("https://")) component.webView.loadUrl(pageUrl)
        else component.webView.loadDataWithBaseURL(null, pageUrl, "text/html", "UTF-8", null)
    }

    override fun onBackPressed() {
        if (component.webView.canGoBack()) component.webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // The WebView is taken out of the layout before destroy is called on it.
        component.contentView.removeView(component.webView)
        component.webView.destroy()
        super.onDestroy()
    }

    companion object {
        const val TITLE = "title"
        const val URL = "url"
    }
}
