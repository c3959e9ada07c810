/*
 * Hosts a bridged WebView page whose content is chosen from intent extras: a rich-text template
 * page, a PDF viewer page or a plain URL. onCreate adds the bridge tool's view to the layout and
 * sets this activity as its state listener before loading, so title changes reach the action bar.
 * It then wires two JS bridge calls, one asking whether a share button should appear and one
 * passing rich text to the page. Back presses, file-chooser results, activity restarts and an
 * EventBus close notice are then routed to the same bridge tool, which is released in onDestroy.
 */
package com.ixtanex.kangarooread

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.course.entity.ContentBean
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.webview.WebViewBridgeTool
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager
import com.ixtanex.kangarooread.utils.webview.WebViewTool
import com.ixtanex.kangarooread.utils.webview.entity.AppEmptyBean
import com.ixtanex.kangarooread.utils.webview.entity.AppShowShareWechatBean

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_bridge_webview.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BridgeWebViewActivity : SimpleActivity(), WebViewTool.OnStateChangeListener {

    private val pdfStr : String? by lazy { intent.getStringExtra("PDF") }
    /**
     * Created lazily on first use in onCreate; its mWebView fills the root layout (-1 is
     * MATCH_PARENT for both sizes) and is released in onDestroy.
     */
    private val webview: WebViewBridgeTool by lazy { WebViewBridgeTool(this) }
    private val showActionbar: Boolean by lazy { intent.getBooleanExtra("SHOW_ACTIONBAR", true) }
    /**
     * When true, back finishes the activity at once without walking the page history; when the
     * extra is missing, it is false.
     */
    private val canGoBack: Boolean by lazy { intent.getBooleanExtra("CAN_GO_BACK", false) }
    private val richText: String? by lazy { intent.getStringExtra("RICH_TEXT") }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (showActionbar) {
            actionbar.visibility = View.VISIBLE
            ll_actionbar_back.visibility = View.VISIBLE
            ll_actionbar_back.setOnClickListener(this)
        } else {
            actionbar.visibility = View.GONE
        }

        ll_webview_root.addView(webview.mWebView, ViewGroup.LayoutParams(-1, -1))
        webview.setOnStateChangeListener(this)

        // Rich text takes priority over a PDF, and a PDF over web_url; for example, with both
        // RICH_TEXT and PDF set, the common-rich-text page loads. When neither is set, web_url
        // must be present, or the !! throws.
        if (!richText.isNullOrEmpty()) {
            webview.loadUrl(Constants.getWebViewDomain() + "common-rich-text")
        } else {
            if (pdfStr.isNullOrEmpty()){
                webview.loadUrl(intent.getStringExtra("web_url")!!)

            } else {
                // The PDF value is URL-encoded as UTF-8 so it can travel as the file query
                // parameter of the viewer URL.
                webview.loadUrl(Constants.PDF_URL + "?file="+ URLEncoder.encode(pdfStr,"utf-8"))
            }

        }
        // The page answers with JSON that is parsed into AppShowShareWechatBean; only a true
        // visibility adds the share icon and makes the right action-bar text call jsShareWechat.
        webview.jsShowShareWechat(AppEmptyBean()) {
            val shareWechatBean = JSONObject.parseObject(it, AppShowShareWechatBean::class.java)
            if (shareWechatBean.visibility) {
                setRightImage(R.mipmap.ic_get_detail_share)
                tv_actionbar_right.setOnClickListener {
                    webview.jsShareWechat(AppEmptyBean())
                }

            }

        }
        // The text is handed to the page after the template URL has been requested, and touch
        // focus is turned off for this mode.
        if (richText != null && richText!!.isNotEmpty()) {
            webview.jsSetRichText(ContentBean(richText!!))
            webview.mWebView.isFocusableInTouchMode = false
        }

    }

    private fun setRightImage(icon: Int) {
        val drawable = resources.getDrawable(icon)
        // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
        // used; the 5dp gap is converted to pixels.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tv_actionbar_right.setCompoundDrawables(drawable, null, null, null)
        tv_actionbar_right.compoundDrawablePadding = ConvertUtils.dp2px(5f)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bridge_webview
    }

    override fun onProgress(progress: Int) {

    }

    override fun onStartLoad() {

    }


    override fun onStopLoad() {

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ll_actionbar_back -> {
                onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webview.release()
    }

    override fun onTitleChanged(title: String) {
        tv_actionbar_title.text = title
    }

    /**
     * With CAN_GO_BACK false, back steps through the WebView history first and leaves the activity
     * only from the first page.
     */
    override fun onBackPressed() {
        if (canGoBack) {
            super.onBackPressed()
        } else {
            if (webview.mWebView.canGoBack()) {
                webview.mWebView.goBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onRestart() {
        super.onRestart()
        // On return from another activity, the callbacks queued in WebViewCallBackManager are run.
        WebViewCallBackManager.getInstance().handleCallBacks()

    }

    override fun registerEventbus(): Boolean {
        // Must be true for onCloseWebView to receive events.
        return true

    }

    /**
     * Any CloseWebView notice closes this page on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseWebView(params: EventBusNotice.CloseWebView) {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result with request code 11111 and a data URI passes a file to the
        // page; every other result delivers null so a pending chooser callback is completed.
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == 11111 && data != null) {

                    if (data.dataString != null) {
                        // The chooser callback takes an array, so the single picked URI is
                        // wrapped; the return that follows stops the null delivery further down.
                        val uriArr = arrayOf(Uri.parse(data.dataString))
                        if (webview.showFileChooserCallBack != null) {
                            webview.showFileChooserCallBack?.onReceiveValue(uriArr)
                            return
                        }

                    }
                }
                webview.showFileChooserCallBack?.onReceiveValue(null)
            }
            else -> {
                if (webview.showFileChooserCallBack != null) {
                    webview.showFileChooserCallBack?.onReceiveValue(null)
                }
            }
        }


    }
}
