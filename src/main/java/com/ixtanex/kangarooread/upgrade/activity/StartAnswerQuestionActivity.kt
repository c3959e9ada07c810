/*
 * Shows the entry screen for the upgrade quiz. It reads a continue flag and a target role from the
 * intent, sets the step indicator and button label from the flag, and fetches the number of
 * questions to display. The button opens the exam activity with the role and closes this screen.
 */
package com.ixtanex.kangarooread.upgrade.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.upgrade.entity.UpgradeInfoBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper

class StartAnswerQuestionActivity : CommonActivity() {
    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_start_answer_question
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "成为好奇说领读者"
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * The "FLAG" extra defaults to false when absent, so a screen started without it behaves as a
     * fresh start.
     */
    private val isContinueAnswer: Boolean by lazy {
        intent.getBooleanExtra("FLAG", false)
    }

    /**
     * The "ROLE" extra may be null. It is forwarded unchanged to the exam activity.
     */
    private val toRole: String? by lazy {
        intent.getStringExtra("ROLE")

    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first step shows as selected only when continuing an earlier attempt.
        findViewById<AppCompatImageView>(R.id.iv_step_1).isSelected = isContinueAnswer
        findViewById<TextView>(R.id.tv_step_1).isSelected = isContinueAnswer

        // The label reads "continue answering" when resuming and "start test" otherwise.
        findViewById<CustomButton>(R.id.btn).text = if (isContinueAnswer) "继续作答" else "开始测试"
        getUserUpdateInfo()
        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            // The exam can open before the question count arrives, because the button does not
            // wait for the request.
            IntentHelper.showUpgradeExamActivity(applicationContext, toRole)
            finish()
        }
    }

    private fun getUserUpdateInfo() {
        // No progress dialog is shown here. A null bean leaves the question-count text as it is in
        // the layout.
        RequestHelper.doBaseRequest(this,
            0,
            null,
            null,
            Urls.GET_USER_UPDATE_INFO,
            object : RequestHelper.OnDataBack<UpgradeInfoBean> {
                override fun onData(
                    pData: UpgradeInfoBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (pData != null) {
                        findViewById<TextView>(R.id.tv_question_num).text =
                            pData.questionNumber.toString()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }
}
