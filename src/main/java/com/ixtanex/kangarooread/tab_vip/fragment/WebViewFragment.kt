/*
 * Embeds a WebView wrapper that loads its page only after login: the first login attaches the view
 * to the container and loads the buy-card URL, and later logins reload. The action bar's alpha
 * follows the value given to onActionBarChangeListener and resets to transparent, with the page
 * scrolled to the top, whenever the fragment is shown. onDestroy releases the wrapper and clears
 * the field.
 */
package com.ixtanex.kangarooread.tab_vip.fragment

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.blankj.utilcode.util.BarUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseMainFragment
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.webview.WebViewBridgeTool
import kotlinx.android.synthetic.main.fragment_webview.*

class WebViewFragment : BaseMainFragment() {

    // Created in initView and set to null by releaseWebView; the ?. calls elsewhere do nothing
    // once it's null.
    private var webview: WebViewBridgeTool? = null

    override fun initData() {
    }


    override fun initView() {
        AppUtil.setViewMarginTop(actionbar, BarUtils.getStatusBarHeight())
        webview = WebViewBridgeTool(requireActivity())
        // The !! holds because webview was assigned on the line above.
        addScrollListener(webview!!.mWebView)
    }

    override fun onLoginSuccess(userBean: UserBean?, isOnRestart: Boolean) {
        super.onLoginSuccess(userBean, isOnRestart)
        loadWebView()
    }

    override fun onActionBarChangeListener(alpha: Float) {
        super.onActionBarChangeListener(alpha)
        fl_actionbar.alpha = alpha
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Logs.e("debug", "hidden:$hidden")
        if (!hidden) {
            Logs.loge("debug", "PublicityFragment hidden:$hidden")
            // Runs after the current main-thread work; isAdded keeps the scroll off a detached
            // fragment, and any exception from scrollTo is ignored, while the action bar alpha is
            // reset in every case.
            Handler(Looper.getMainLooper()).post {
                if (isAdded) {
                    try {
                        webview?.mWebView?.scrollTo(0, 0)
                    } catch (e: Exception) {
                    }
                }
                fl_actionbar.alpha = 0f
            }
        }
    }

    private fun releaseWebView() {
        webview?.release()
        webview = null
    }

    /**
     * 加载h5
     */
    private fun loadWebView() {
        webview?.apply {
            // A web view with no parent hasn't been attached yet, so it is added at index 0, drawn
            // beneath the container's other children and filling it, then loaded; otherwise the
            // page already on screen is reloaded.
            if (mWebView.parent == null) {
                parent.addView(mWebView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                loadUrl(Constants.BUY_CARD_URL)
            } else {
                // 加载数据
                reload()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the wrapper and clears the field so no later call reaches the released web
        // view.
        releaseWebView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_webview
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun isSubFragment(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return false
    }

}
