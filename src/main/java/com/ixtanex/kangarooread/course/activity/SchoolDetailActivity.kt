/*
 * Shows one user's progress in a course class and refreshes it each time the screen resumes. Each
 * resume requests the course process for the intent's class id, and a successful response replaces
 * the stored bean and redraws the view from it. setView turns that bean into the status badge,
 * scores, remark, certificate row and start and end times. Clicks read the same bean and the
 * intent values: the certificate row opens an image preview, and the data row opens the user info
 * screen.
 */
package com.ixtanex.kangarooread.course.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.BarUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.course.entity.CourseProcessBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import kotlinx.android.synthetic.main.activity_school_detail.*

class SchoolDetailActivity : SimpleActivity() {
    // Read once from the intent key "status", defaulting to 0. It is only used in onClick and is
    // separate from the server's submissionStatus that setView displays.
    private val submitStatus: Int by lazy {
        intent.getIntExtra("status", 0)
    }

    // Sent as the only string argument of the progress request and forwarded to the user info
    // screen.
    private val classInfoId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    private val courseId: Int by lazy {
        intent.getIntExtra("id_", 0)
    }


    // Starts as a default instance and is replaced on each successful response, so a click made
    // before the first response sees the default values.
    private var courseProcessBean: CourseProcessBean = CourseProcessBean()
    override fun isImmerse(): Boolean {
        return true
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_school_detail
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is immersive, so the action bar is pushed down by the status bar height to
        // keep it from sitting under the status bar.
        AppUtil.setViewMarginTop(actionbar, BarUtils.getStatusBarHeight())

        setOnClick()
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate means the status is reloaded whenever the user
        // comes back from the user info screen.
        getUserCourseProcess(classInfoId)
    }

    private fun setOnClick() {
        rl_certification.setOnClickListener(this)
        rl_data.setOnClickListener(this)

    }

    // submissionStatus values 1 to 4 each choose a label, text color and background. Any other
    // value gets empty text, white text and the status-4 background, so status 3 shows "驳回修改" on
    // its own background, while status 7 shows a blank badge.
    private fun setView() {

        tv_status.text =
            if (courseProcessBean.submissionStatus == 1) "暂未提交" else if (courseProcessBean.submissionStatus == 2) "审核中" else if (courseProcessBean.submissionStatus == 3) "驳回修改" else if (courseProcessBean.submissionStatus == 4) "审核通过" else ""
        tv_status.setTextColor(
            if (courseProcessBean.submissionStatus == 1) Color.parseColor(
                "#999999"
            ) else if (courseProcessBean.submissionStatus == 2) Color.parseColor(
                "#491F03"
            ) else if (courseProcessBean.submissionStatus == 3) Color.parseColor(
                "#F8472C"
            ) else Color.WHITE
        )
        tv_status.background =
            if (courseProcessBean.submissionStatus == 1) resources.getDrawable(R.drawable.bg_join_school_status_1) else if (courseProcessBean.submissionStatus == 2) resources.getDrawable(
                R.drawable.bg_join_school_status_2
            ) else if (courseProcessBean.submissionStatus == 3) resources.getDrawable(R.drawable.bg_join_school_status_3) else if (courseProcessBean.submissionStatus == 4) resources.getDrawable(
                R.drawable.bg_join_school_status_4
            ) else resources.getDrawable(R.drawable.bg_join_school_status_4)
        // An empty score string shows the placeholder in gray; any other string is shown as given
        // in the highlight color. The practice score and final result follow the same rule.
        tv_pan_exam_score_.text =
            if (courseProcessBean.handwritingScore.length == 0) "暂未公布" else courseProcessBean.handwritingScore
        tv_pan_exam_score_.setTextColor(if (courseProcessBean.handwritingScore.length == 0) Color.parseColor(
            "#999999"
        ) else Color.parseColor("#F8442B"))
        tv_practice_exam_score_.text =
            if (courseProcessBean.practiceScore.length == 0) "暂未公布" else courseProcessBean.practiceScore
        tv_practice_exam_score_.setTextColor(
            if (courseProcessBean.practiceScore.length == 0) Color.parseColor(
                "#999999"
            ) else Color.parseColor("#F8442B")
        )
        tv_comment.text = "评语：" + courseProcessBean.userRemark
        tv_result_.text =
            if (courseProcessBean.finalResult.length == 0) "暂未公布" else courseProcessBean.finalResult
        tv_result_.setTextColor(
            if (courseProcessBean.finalResult.length == 0) Color.parseColor(
                "#999999"
            ) else Color.parseColor("#F8442B")
        )

        // The divider and certificate row are hidden together, so the certificate click can only
        // happen when certificationUrl is non-empty.
        line.visibility =
            if (courseProcessBean.certificationUrl.length > 0) View.VISIBLE else View.GONE
        rl_certification.visibility =
            if (courseProcessBean.certificationUrl.length > 0) View.VISIBLE else View.GONE

        tv_start_time.text = "开始时间：" + courseProcessBean.startTime
        tv_end_time.text = "结束时间：" + courseProcessBean.endTime
    }

    private fun getUserCourseProcess(id: Int) {
        object :
            RequestHelper.OnDataBack<CourseProcessBean> {
            override fun onData(
                pData: CourseProcessBean?,
                hasMore: Boolean?,
                dataCount: String?
            ) {
                // A null payload leaves the previous bean and the current view unchanged.
                pData?.let {
                    this@SchoolDetailActivity.courseProcessBean = it
                    setView()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // A failure only shows its message as a toast, and the view keeps whatever it last
                // showed.
                resultStatus?.let {
                    AppUtil.showShort(it.message)

                }
            }
        }.apply {
            // The request gets the activity as context, the class id as a string, and this
            // callback object.
            RequestHelper.doBaseRequest(
                this@SchoolDetailActivity,
                0,
                null,
                arrayOf(id.toString()),
                Urls.GET_USER_COURSE_PROCESS,
                this
            )
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            when (it.id) {
                R.id.rl_certification -> {
                    // Sends a one-item list holding the certificate URL and opens the preview at
                    // index 0.
                    IntentHelper.showImagePreviewActivity(
                        applicationContext,
                        mutableListOf(courseProcessBean.certificationUrl),
                        0
                    )
                }

                R.id.rl_data -> {
                    // When the intent status is 4, the click does nothing.
                    if (submitStatus == 4) return
                    IntentHelper.showCourseUserInfoActivity(
                        applicationContext,
                        classInfoId,
                        courseId,
                        submitStatus
                    )
                }
            }

        }
    }


}
