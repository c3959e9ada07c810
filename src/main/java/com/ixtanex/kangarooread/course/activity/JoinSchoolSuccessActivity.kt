/*
 * Shows the outcome of a college registration and steers the user toward submitting or revising
 * their materials. Each onResume fires two independent requests. One loads the registration result
 * and, on success, calls setView to fill in the status texts, colors and click handlers. The other
 * records in hasRealInfo whether the user has identity info, and shows the identity dialog when
 * none comes back. The main button depends on both results and only acts once hasRealInfo has been
 * set.
 */
package com.ixtanex.kangarooread.course.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.BarUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.components.ActionBar
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.course.entity.RegisterResultBean
import com.ixtanex.kangarooread.member.entity.IdentityBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.IdentityDialog
import com.ixtanex.kangarooread.utils.dialog.PayCourseContent
import kotlinx.android.synthetic.main.activity_join_school_success.*
import java.lang.ref.WeakReference

/**
 * 学院报名结果页
 */
class JoinSchoolSuccessActivity : SimpleActivity() {

    /**
     * Null until the identity request answers, and stays null if that request fails, in which case
     * the main button does nothing; true or false picks the confirm page or the identity dialog.
     */
    private var hasRealInfo: Boolean ?= null
    /**
     * Read once from the launching intent's "id" extra, falling back to 0 when the extra is
     * absent; every request and dialog reuses it.
     */
    private val collegeRegisterItemId: Int by lazy {
        intent.getIntExtra("id", 0)
    }
    /**
     * Holds a default instance until the first successful result response replaces it; setView
     * runs only after that replacement.
     */
    private var registerResultBean: RegisterResultBean = RegisterResultBean()
    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_join_school_success
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionBar = findViewById<ActionBar>(R.id.actionbar)
        AppUtil.setViewMarginTop(actionBar, BarUtils.getStatusBarHeight())
    }

    /**
     * Both requests run on every resume, so returning from the confirm page or the dialog
     * refreshes the status and identity state.
     */
    override fun onResume() {
        super.onResume()
        registerResult(collegeRegisterItemId)
        getUserRealInfo()
    }

    private fun setView() {
        // Status 1 asks the user to read the rules and submit, 2 to view the materials, and any
        // other value, including 3 and 4, to view and modify.
        btn.text = if (registerResultBean.submitStatus == 1) "查看细则并提交" else if (registerResultBean.submitStatus == 2) "查看资料" else "查看并修改"
        tv_start_time.text = "开班时间：${registerResultBean.nextClassTime}"
        // Status 4 (approved) hides both the deadline tip and the button.
        tv_tip.visibility = if (registerResultBean.submitStatus == 4) View.GONE else View.VISIBLE
        btn.visibility = if (registerResultBean.submitStatus == 4) View.GONE else View.VISIBLE

        tv_tip.text = "${if (registerResultBean.submitStatus == 1) "请尽快提交，" else ""}截止时间：${registerResultBean.submitDeadline}"
        tv_status.text = if (registerResultBean.submitStatus == 1) "暂未提交" else if (registerResultBean.submitStatus == 2) "审核中" else if (registerResultBean.submitStatus == 3) "驳回修改" else if (registerResultBean.submitStatus == 4) "审核通过" else ""
        // Status 4 and any unknown status share white text and the status-4 background.
        tv_status.setTextColor(if (registerResultBean.submitStatus == 1) Color.parseColor("#999999") else if (registerResultBean.submitStatus == 2) Color.parseColor("#491F03") else if (registerResultBean.submitStatus == 3) Color.parseColor("#F8472C") else if (registerResultBean.submitStatus == 4) Color.WHITE else Color.WHITE)
        tv_status.background = if (registerResultBean.submitStatus == 1) resources.getDrawable(R.drawable.bg_join_school_status_1) else if (registerResultBean.submitStatus == 2) resources.getDrawable(R.drawable.bg_join_school_status_2) else if (registerResultBean.submitStatus == 3) resources.getDrawable(R.drawable.bg_join_school_status_3) else if (registerResultBean.submitStatus == 4) resources.getDrawable(R.drawable.bg_join_school_status_4) else resources.getDrawable(R.drawable.bg_join_school_status_4)
        // Listeners are reassigned on each setView call, so repeated results replace them rather
        // than stacking them; the shared path carries the current user's id as shareId.
        tv_share.setOnClickListener {
            Share2WX.Builder().setMActivity(WeakReference(this)).setThumb("").setTitle("报名参加好奇谷学院").setDescription("").setPath("/subPkg/extend/pages/school/index?shareId=${BaseApplication.getInstance().user.id}").build().share()
        }
        btn.setOnClickListener {

            hasRealInfo?.let {
                if (it) {
                    IntentHelper.showConfirmJoinInfoActivity(applicationContext, registerResultBean.classInfoId, registerResultBean.courseId, registerResultBean.submitStatus)
                } else {
                    showDialog()
                }
            }
        }
    }

    /**
     * Hands the registration item id to the identity dialog through a PayCourseContent.
     */
    private fun showDialog() {
        val cc = PayCourseContent()
        cc.collegeRegisterItemId = collegeRegisterItemId
        IdentityDialog.newInstance(cc).show(supportFragmentManager, "CommonDialogFragment")
    }

    private fun registerResult(id: Int) {
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(id.toString()), Urls.REGISTER_RESULT, object :
                RequestHelper.OnDataBack<RegisterResultBean> {
            override fun onData(pData: RegisterResultBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null payload leaves the previous bean and the views untouched.
                pData?.let {
                    registerResultBean = pData
                    setView()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    private fun getUserRealInfo() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_USER_REAL_INFO, object :
                RequestHelper.OnDataBack<IdentityBean> {
            override fun onData(pData: IdentityBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A missing identity prompts the dialog right away, and again on every later
                // resume while the response stays empty.
                if (pData == null) {
                    showDialog()
                }
                hasRealInfo = pData != null
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }
}
