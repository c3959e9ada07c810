/*
 * Shows a rich-text body inside a web view. The text comes from the "content" argument and is put
 * into a shared rich-text page once the view is set up. The web view is created from the hosting
 * activity, added to the ll_root container by code, and released when the fragment is destroyed.
 */
package com.ixtanex.kangarooread.get_campain.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.course.entity.ContentBean
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.webview.WebViewBridgeTool

class GetIntroduceFragment : BaseFragment() {

    private var content: String = ""
    /**
     * Stays null if the fragment has no activity on first access, so every use below checks for
     * null first.
     */
    private val webview: WebViewBridgeTool? by lazy {
        activity?.let { WebViewBridgeTool(it) }
    }

    override fun initData() {

    }

    override fun initView(view: View) {
        if (webview != null) {
            // A view can have only one parent, so the web view is added, loaded and given its text
            // only while it is detached.
            if (webview!!.mWebView.parent == null) {
                requireView().findViewById<LinearLayout>(R.id.ll_root).addView(webview?.let { it.mWebView })
                webview!!.mWebView.loadUrl(Constants.getWebViewDomain() + "common-rich-text")
                webview!!.jsSetRichText(ContentBean(content))
                webview!!.mWebView.isFocusableInTouchMode = false
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            // This is filled before super.onCreateView runs; a missing key leaves the text empty.
            content = it.getString("content") ?: ""
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (webview != null) {
            if (webview!!.mWebView.parent != null) {
                webview!!.release()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_get_introduce
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return false
    }

}
