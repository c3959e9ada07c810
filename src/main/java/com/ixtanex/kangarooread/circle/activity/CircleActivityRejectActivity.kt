/*
 * Fetches the review result for one circle topic and shows either a rejected state or an approved
 * state. The request runs in onCreate behind a progress dialog, and only a non-null response
 * reaches initView. A status of 5 shows the fail icon and the server remark, and its button
 * reopens the creation screen that matches the activity type. Every other status shows the
 * approved text, and its button only closes the screen.
 */
package com.ixtanex.kangarooread.circle.activity

import android.os.Bundle
import android.util.ArrayMap
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.circle.entity.CreateActivityResultBean
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper

class CircleActivityRejectActivity : CommonActivity() {

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "活动申请"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_apply_monitor_success
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Taken from the "id" extra with a default of 0, and sent to the server as topicId.
     */
    private val circleTopicId by lazy { intent.getIntExtra("id",0)}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getActivityResult()
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }



    /**
     * Only status 5 counts as rejected, so any other value, including unexpected ones, renders as
     * approved; for example status 5 with type 4 shows the remark and "重新申请", and pressing the
     * button opens the online creation screen with circleId and circleTopicId.
     */
    private fun initView(pData: CreateActivityResultBean){
        findViewById<AppCompatImageView>(R.id.iv).setImageResource(if(pData.status == 5) R.mipmap.ic_apply_monitor_fail else R.mipmap.ic_apply_monitor_success)
        findViewById<TextView>(R.id.tv_status).text = if(pData.status == 5) "申请未通过" else "申请已通过"
        findViewById<TextView>(R.id.tv_remark).text = if(pData.status == 5) pData.remark else "申请已通过"
        findViewById<CustomButton>(R.id.btn).text = if(pData.status == 5) "重新申请" else "知道了"
        findViewById<CustomButton>(R.id.btn).setOnClickListener {

            if(pData.status == 5){

                // Types other than 3 and 4 open no screen here, so the button only closes this
                // one.
                if(pData.type == 3){
                    IntentHelper.showCreateCircleActivityActivity(applicationContext,pData.circleId,pData.circleTopicId)
                }else if (pData.type == 4){
                    IntentHelper.showCreateOnlineActivityActivity(applicationContext,pData.circleId,pData.circleTopicId)
                }

            }

            // finish runs in both branches, so this result screen does not stay in the back stack
            // behind a reopened creation screen.
            finish()
        }
    }

    /**
     * 获取申请结果
     */
    private fun getActivityResult(){
        // Both callbacks dismiss this dialog, so it is closed whether the request succeeds or
        // fails.
        showProgressDialog()

        val request: MutableMap<String, Any> = ArrayMap()
        request["topicId"] = circleTopicId


        RequestHelper.doBaseRequest(this, 0, request, null, Urls.CIRCLE_TOPIC_RESULT, object : RequestHelper.OnDataBack<CreateActivityResultBean> {
            override fun onData(pData: CreateActivityResultBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null body leaves the layout as inflated, with no status text and no button
                // action.
                pData?.let {
                    initView(it)
                }

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    // On failure only the server message is shown briefly, and the result views
                    // stay unfilled.
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }
}
