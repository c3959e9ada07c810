/*
 * Shows the user's identity details for confirmation before joining a class, then hands off to the
 * course user-info screen. onCreate requests the identity record. On success setView fills the
 * fields and wires the button, which forwards the three intent extras and closes this screen. On
 * failure the message is shown and the button gets no listener.
 */
package com.ixtanex.kangarooread.course.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.member.entity.IdentityBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper

class ConfirmJoinInfoActivity : CommonActivity() {
    override fun showActionBar() = true

    override fun showBackBtn() = true

    override fun isImmerse() = true

    /**
     * These three extras are read lazily on first use and default to 0 when absent; this screen
     * only passes them on through the button.
     */
    private val classInfoId by lazy { intent.getIntExtra("id",0) }

    private val courseId by lazy { intent.getIntExtra("id_",0) }

    private val submitStatus by lazy { intent.getIntExtra("status",0) }

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun getLayoutId(): Int = R.layout.activity_confirm_join_info

    override fun getActionBarTitle(): String = "确认报名信息"

    override fun registerEventbus(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getUserRealInfo()
    }

    private fun setView(pData: IdentityBean){
        // The phone number comes from the application's cached account, while every other field
        // comes from the response.
        findViewById<TextView>(R.id.et_phone).setText(BaseApplication.getInstance().user_2.accountVo.contactPhone)
        findViewById<TextView>(R.id.et_realname).text = pData.realName
        // Gender "1" maps to the first label, and any other value, null included, maps to the
        // second.
        findViewById<TextView>(R.id.et_wechat_no).text = if(pData.gender=="1") "男" else "女"
        findViewById<TextView>(R.id.tv_id_no).text=pData.identity
        findViewById<TextView>(R.id.tv_area_info).text=pData.address
        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            // finish removes this screen, so going back from the next screen skips it.
            IntentHelper.showCourseUserInfoActivity(applicationContext,classInfoId,courseId,submitStatus)
            finish()
        }
    }
    private fun getUserRealInfo(){
        RequestHelper.doBaseRequest(this,0,null,null,Urls.GET_USER_REAL_INFO,object:RequestHelper.OnDataBack<IdentityBean>{
            override fun onData(pData: IdentityBean?, hasMore: Boolean?, dataCount: String?) {
                // The dialog is dismissed before the null check, so a null pData closes it but
                // leaves the form empty and the button without a listener.
                dismissProgressDialog()
                pData?.let { setView(it) }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // Failure only closes the dialog and shows the message when a status object is
                // present.
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

}
