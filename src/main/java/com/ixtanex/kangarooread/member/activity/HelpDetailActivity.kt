/*
 * Shows one help article as rich text in an embedded web view, in one of two modes chosen by the
 * "id" extra. With id 0 the title and content come from intent extras and there is no share
 * button. Otherwise the question is fetched by id, stored in questionBean, and shown. The share
 * click only works once that stored bean has a nonzero id. setRichText attaches the web view only
 * once, and onDestroy releases it only if it was attached.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.util.ArrayMap
import android.widget.FrameLayout
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.course.entity.ContentBean
import com.ixtanex.kangarooread.member.entity.QuestionBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.webview.WebViewBridgeTool
import java.lang.ref.WeakReference

class HelpDetailActivity : CommonActivity() {
    private val webview by lazy { WebViewBridgeTool(this) }
    /**
     * A missing extra reads as 0, which selects the local-extras mode.
     */
    private val questionId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Replaced when the fetch succeeds; until then the share handler checks its id against 0.
     */
    private var questionBean = QuestionBean()
    /**
     * Null extras become empty strings, so setTitle and setRichText never get null.
     */
    private val name by lazy { intent.getStringExtra("name") ?: "" }
    private val content by lazy { intent.getStringExtra("content") ?: "" }

    override fun getLayoutId(): Int {
        return R.layout.activity_help_detail
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       // Without a question id, title and content come straight from the intent
       if (questionId == 0) {
           setTitle(name)
           setRichText(content)
           // Returning here skips the share image, the request and the click listener.
           return
       }
        setRightImage(R.mipmap.ic_get_detail_share)
        getHelperQuestion(questionId)
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            // A tap before the response arrives, or after a failed fetch, does nothing.
            if (questionBean.id != 0) {
                Share2WX.Builder().apply {
                    mActivity = WeakReference(this@HelpDetailActivity)
                    thumb = "https://cdn.example/mp-assets/bg_helper_center.png"
                    title = questionBean.title
                    description = ""
                    // The shared path carries the question id, so the shared page opens this same
                    // question.
                    path = "/subPkg/extend/pages/help-detail/index?id=${questionBean.id}"
                }.build().share()
            }
        }
    }

    override fun onDestroy() {
        // Reading webview here creates the lazy tool if it was never used. It is released only
        // when setRichText attached it, which does not happen if the fetch failed.
        if (webview.mWebView.parent != null) {
            webview.release()
        }
        super.onDestroy()
    }

    private fun setRichText(s: String) {
        // The parent check makes only the first call take effect; later calls leave the page as it
        // is.
        if (webview.mWebView.parent == null) {
            findViewById<FrameLayout>(R.id.tv_content).addView(webview.mWebView)
            // The rich-text page is loaded from the configured web domain, and the content is then
            // handed over through the bridge.
            webview.mWebView.loadUrl(Constants.getWebViewDomain() + "common-rich-text")
            webview.jsSetRichText(ContentBean(s))
            webview.mWebView.isFocusableInTouchMode = false
        }
    }

    private fun getHelperQuestion(tagId: Int) {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["questionId"] = tagId
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_ALL_HELPER_QUESTION_DETAIL, object : RequestHelper.OnDataBack<QuestionBean> {
            override fun onData(pData: QuestionBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null payload leaves the title blank and the content area empty.
                pData?.apply {
                    questionBean = pData
                    setTitle(pData.title)
                    setRichText(pData.content)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.apply { AppUtil.showShort(message) }
            }
        })
    }
}
