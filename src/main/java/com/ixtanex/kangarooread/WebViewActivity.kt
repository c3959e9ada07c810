/*
 * Shows a plain web page inside the app's action bar. The extras are read lazily into properties.
 * onCreate picks the address and loads it into the WebViewTool's web view. Page events come back
 * through the OnStateChangeListener callbacks, which drive the progress bar and, when allowed, the
 * title. Back steps through the page history first, and onDestroy releases the web view.
 */
package com.ixtanex.kangarooread

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.webview.WebViewTool
import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * A plain web page (no JS bridge) under the app's action bar: agreements, protocols, pictures.
 * "web_title" fixes the title; without it the page's own title is shown unless
 * "web_inside_title" is false. "FLAG" with no "web_url" opens the card purchase page.
 */
class WebViewActivity : CommonActivity(), WebViewTool.OnStateChangeListener {

    private val webViewTool: WebViewTool by lazy { WebViewTool(this) }
    // A missing "web_url" becomes "", and onCreate treats "" as having no address.
    private val webUrl: String by lazy { intent.getStringExtra("web_url") ?: "" }
    private val webTitle: String? by lazy { intent.getStringExtra("web_title") }
    private val insideTitle: Boolean by lazy { intent.getBooleanExtra("web_inside_title", true) }
    private val flag: Boolean by lazy { intent.getBooleanExtra("FLAG", false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 is MATCH_PARENT for both sides, so the web view fills the container.
        fl_webview.addView(webViewTool.webview, ViewGroup.LayoutParams(-1, -1))
        webViewTool.setOnStateChangeListener(this)
        // With no "web_url" and FLAG true, the purchase address is used. With neither, url stays
        // "" and nothing is loaded.
        val url = if (webUrl.isEmpty() && flag) Constants.BUY_CARD_URL else webUrl
        if (url.isNotEmpty()) {
            webViewTool.loadUrl(url)
        }
    }

    override fun onProgress(progress: Int) {
        pb_webview.progress = progress
        // The bar stays visible below 100 and hides once the page reports 100.
        pb_webview.visibility = if (progress < 100) View.VISIBLE else View.GONE
    }

    override fun onStartLoad() {
        pb_webview.visibility = View.VISIBLE
    }

    override fun onStopLoad() {
        pb_webview.visibility = View.GONE
    }

    override fun onTitleChanged(title: String) {
        // A fixed "web_title" always wins. Page titles replace it only when none was given and
        // "web_inside_title" is not false.
        if (webTitle == null && insideTitle) {
            setTitle(title)
        }
    }

    override fun onBackPressed() {
        // Back first walks the web view's history and closes the screen only when there is none
        // left.
        if (webViewTool.webview.canGoBack()) {
            webViewTool.webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webViewTool.releaseWebView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        // Starts with an empty title when none was passed, so onTitleChanged can fill it in later.
        return webTitle ?: ""
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
