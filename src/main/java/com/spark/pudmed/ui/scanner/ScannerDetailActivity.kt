/*
 * Shows the page for a scanned code in the WebView built by ScannerDetailComponent. The address
 * comes from the intent extra under URL. initData loads it, or finishes with a toast when the
 * extra is missing. Back walks the WebView history before leaving, and onDestroy detaches and
 * destroys the WebView.
 */
package com.spark.pudmed.ui.scanner

import android.webkit.WebSettings
import com.spark.pudmed.base.BaseActivity
import org.jetbrains.anko.setContentView

class ScannerDetailActivity(override val layoutResId: Int = 0) : BaseActivity() {
    
    private val component = ScannerDetailComponent()
    
    /**
     * Read lazily from the intent on first use, and null when the extra was not supplied.
     */
    private val url by lazy { intent.getStringExtra(URL) }
    
    override fun setContentView() {
        component.setContentView(this)
    }
    
    override fun configView() {
        component.titleText?.text = "扫描详情"
    }
    
    override fun initData() {
        when {
            url != null -> component.webView.loadUrl(url)
            else        -> this.finish().also{mToast("二维码错误")}
        }
    }
    
    override fun onBackPressed() {
        if (component.webView.canGoBack()) {
            // Switches to no-cache before going back, so the previous page reloads from the
            // network; the setting stays for later loads too.
            component.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            component.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // The WebView is removed from its parent before destroy() is called.
        component.contentView.removeView(component.webView)
        component.webView.stopLoading()
        component.webView.settings.javaScriptEnabled = false
        component.webView.clearHistory()
        component.webView.removeAllViews()
        component.webView.destroy()
    }
    
    companion object {
        /**
         * The key both callers and the url lookup use for the address extra.
         */
        val URL = "url"
    }
    
}
