/*
 * Fetches the user's assistant application and shows the outcome. Status 5 shows a rejection with
 * the server's remark and a reapply button; any other status shows an approval notice. onCreate
 * starts the request behind a progress dialog. The callback closes the dialog, then either builds
 * the view from the returned data or passes the failure message to AppUtil.showShort.
 */
package com.ixtanex.kangarooread.assistant_manager.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.entity.AssistantApplyBean
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper

class ApplyResultActivity : CommonActivity(){


    override fun getLayoutId(): Int  = R.layout.activity_apply_monitor_success

    override fun isImmerse(): Boolean = true

    override fun showBackBtn() = true

    override fun showActionBar() = true

    override fun getActionBarTitle() = "申请成为好奇说班委"

    override fun getActionBarBackgroundColor() = 0

    override fun registerEventbus() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The views are filled only after the request succeeds with data. A null result leaves the
        // layout as it was inflated.
        getAssistantApply()
    }

    //status为5表示申请未通过
    private fun initView(pData: AssistantApplyBean){
        findViewById<AppCompatImageView>(R.id.iv).setImageResource(
            if (pData.status ==5) R.mipmap.ic_apply_monitor_fail else R.mipmap.ic_apply_monitor_success
        )

        findViewById<TextView>(R.id.tv_status).text = if(pData.status==5) "申请未通过" else "申请已通过"
        // On rejection, the text comes straight from the server's rejectRemark. Otherwise a fixed
        // notice says that staff will add the user's enterprise WeChat to the assistant system.
        findViewById<TextView>(R.id.tv_remark).text = if(pData.status==5) pData.rejectRemark else "工作人员会将你的企业微信加入助教系统，请关注企业微信提醒"
        findViewById<CustomButton>(R.id.btn).text = if (pData.status==5) "重新申请" else "知道了"
        // One listener covers both cases. Status 5 first reopens the apply form in APPLY_MONITOR
        // mode, and either way this screen then closes, so going back does not land on the old
        // result.
        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            if (pData.status==5){
                IntentHelper.showApplyMonitorActivity(applicationContext,ApplyMonitorActivity.TYPE.APPLY_MONITOR)
            }
            finish()
        }

    }

    private fun getAssistantApply(){
        showProgressDialog()

        // Requests GET_ASSISTANT_APPLY with this activity as context. Both callbacks dismiss the
        // progress dialog first, so the dialog closes after either a success or a failure
        // response.
        RequestHelper.doBaseRequest(
            this, 0, null, null, Urls.GET_ASSISTANT_APPLY,object: RequestHelper.OnDataBack<AssistantApplyBean> {
                override fun onData(pData: AssistantApplyBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    if (pData!=null){
                        initView(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    // A failure with no status bean shows nothing to the user.
                    if (resultStatus!=null){
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            })
    }
}
