package com.ixtanex.kangarooread.utils.webview

import android.app.Activity
import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A plain web view (no JS bridge) for pages and rich text, reporting load progress and the page
 * title to an OnStateChangeListener.
 */
class WebViewTool(val context: Activity) {

    interface OnStateChangeListener {
        fun onProgress(progress: Int)
        fun onStartLoad()
        fun onStopLoad()
        fun onTitleChanged(title: String)
    }

    val webview: WebView by lazy { WebView(context) }

    private var onStateChangeListener: OnStateChangeListener? = null

    init {
        webview.isHorizontalScrollBarEnabled = false
        webview.isVerticalScrollBarEnabled = false
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.loadWithOverviewMode = true
        webview.settings.useWideViewPort = true
        webview.settings.setSupportZoom(false)
        webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webview.settings.defaultTextEncodingName = "utf-8"
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                onStateChangeListener?.onProgress(newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (title != null) {
                    onStateChangeListener?.onTitleChanged(title)
                }
            }
        }
        webview.webViewClient = object : WebViewClient() {
            // http(s) links open in this view; other schemes are left to the system.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && view != null && (url.startsWith("http:") || url.startsWith("https:"))) {
                    view.loadUrl(url)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                onStateChangeListener?.onStartLoad()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                onStateChangeListener?.onStopLoad()
            }
        }
    }

    fun setOnStateChangeListener(onStateChangeListener: OnStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener
    }

    fun loadUrl(url: String) {
        webview.loadUrl(url)
    }

    fun releaseWebView() {
        onStateChangeListener = null
        (webview.parent as? ViewGroup)?.removeView(webview)
        webview.stopLoading()
        webview.settings.javaScriptEnabled = false
        webview.clearHistory()
        webview.removeAllViews()
        webview.destroy()
    }
}
