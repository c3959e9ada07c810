/*
 * Shows the reward rules as one server-provided image. onCreate starts a config request with
 * queryType 8 and attaches a click handler to the image view. When the response arrives, its URL
 * is stored in url and passed to getImageSize together with the view and the screen width. The
 * click handler reads url at tap time, so the preview shows whatever URL the latest successful
 * response set.
 */
package com.ixtanex.kangarooread.score.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.fresco.getImageSize

/**
 * 功能：    积分规则页面
 */
class ScoreRuleActivity : CommonActivity() {

    /**
     * Written only by the success callback and read by the click listener.
     */
    private var url: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_score_rule
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "奖励规则"
    }

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request is asynchronous, so the listener below is attached before any URL has
        // arrived.
        getConfigDetailInfo()
        findViewById<SimpleDraweeView>(R.id.sd).setOnClickListener {
            //大图
            IntentHelper.showImagePreviewActivity(applicationContext, arrayListOf(url), 0)
        }
    }

    /**
     * 得到积分规则
     *
     */
    private fun getConfigDetailInfo() {
        // Both onData and onFail dismiss this dialog, so every response path closes it.
        showProgressDialog()
        val mapParam = ArrayMap<String, Any>()
        mapParam["queryType"] = 8
        RequestHelper.doBaseRequest(
            this,
            0,
            mapParam,
            null,
            Urls.CONFIG_DETAIL_INFO,
            object : RequestHelper.OnDataBack<TaskRuleBean?> {
                override fun onData(pData: TaskRuleBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    if (pData != null) {
                        url = pData.url
                        // Loading and sizing the image are left to getImageSize, which gets the
                        // view, the URL and the screen width.
                        getImageSize(findViewById(R.id.sd), pData.url, screenWidth)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    // A null status shows no message, but the dialog has already been dismissed.
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

}
