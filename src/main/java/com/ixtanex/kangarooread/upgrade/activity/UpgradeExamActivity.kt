/*
 * Runs a multiple-choice quiz one question at a time. getQuestion fetches a QuestionBean,
 * showNextQuestion displays it, and tapping an answer marks that row with an icon. A wrong answer
 * is flagged for 500 ms and then cleared. A correct answer is committed to the server; 500 ms
 * later the next question loads, or the step-2 screen opens and this one finishes. The status
 * field is set only through changeItemStatus and gates taps, so one answer is handled at a time.
 */
package com.ixtanex.kangarooread.upgrade.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.upgrade.entity.AnswerBean
import com.ixtanex.kangarooread.upgrade.entity.QuestionBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import kotlinx.android.synthetic.main.activity_upgrade_exam.*

class UpgradeExamActivity : CommonActivity() {

    // IDLE accepts an answer tap; INCORRECT and CORRECT hold while an answer's icon is shown.
    private enum class STATUS {
        IDLE,
        INCORRECT,
        CORRECT
    }

    private var status: STATUS = STATUS.IDLE
    // Set from the latest question's over flag. After a correct answer is committed, it decides
    // between loading another question and moving to step 2.
    var hasNextQuestion = true

    override fun getLayoutId(): Int {
        return R.layout.activity_upgrade_exam
    }

    private val toRole by lazy {
        intent.getStringExtra("ROLE")
    }

    // Binds only each answer's text; the icon and background of a row are restyled directly on its
    // views by changeItemStatus.
    private val adapter by lazy {
        object : CommonAdapter<AnswerBean>(
                R.layout.item_exam_answer, mutableListOf()
        ) {
            override fun convert(helper: BaseViewHolder, item: AnswerBean?) {
                if (item != null) {
                    helper.setText(R.id.tv_desc, item.desc)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init()
        getQuestion()
    }

    private fun init() {
        rv.layoutManager = LinearLayoutManager(applicationContext)
        rv.adapter = adapter
        // The lambda's adapter parameter is the clicked adapter, whose data holds AnswerBean
        // items; the row's icon and root view come from the clicked view so they can be restyled
        // in place.
        adapter.setOnItemClickListener { adapter, view, position ->
            val ivImage = view.findViewById<ImageView>(R.id.iv_image)
            val llItem = view.findViewById<View>(R.id.ll_item)
            // Taps made while a previous answer is still flagged fall into the empty branches and
            // are ignored.
            when (this.status) {
                STATUS.IDLE -> if ((adapter.data[position] as AnswerBean).correct) {
                    answerIsCorrect(ivImage, llItem)
                } else {
                    answerIsIncorrect(ivImage, llItem)
                }
                STATUS.INCORRECT -> {
                }
                STATUS.CORRECT -> {
                }
            }
        }
    }

    private fun showNextQuestion(question: QuestionBean) {
        // Scrolls back to the top so the new title is visible. The counter reads, for example, 3 /
        // 10 for question 3 of 10, and setNewData replaces the previous answers.
        root.smoothScrollTo(0, 0)
        tv_no.text = "${question.no} / ${question.questionNumber}"
        tv_desc.text = question.title

        adapter.setNewData(question.result)
    }

    private fun answerIsIncorrect(ivImage: ImageView, itemRoot: View) {
        changeItemStatus(ivImage, itemRoot, 2)
        // Resetting through changeItemStatus also returns status to IDLE, so the user can pick
        // again after the half-second flag.
        ivImage.postDelayed({
            changeItemStatus(ivImage, itemRoot, 0)
        }, 500)
    }

    private fun answerIsCorrect(ivImage: ImageView, itemRoot: View) {
        changeItemStatus(ivImage, itemRoot, 1)

        // The row stays marked correct, and taps stay blocked, until the commit returns.
        commitAnswer(object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                ivImage.postDelayed({
                    changeItemStatus(ivImage, itemRoot, 0)

                    if (hasNextQuestion) {
                        getQuestion()
                    } else {
                        IntentHelper.showUpgradeStep2Activity(applicationContext)

                        finish()
                    }
                }, 500)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // On failure the row resets at once and status returns to IDLE, so tapping the
                // same answer again retries the commit.
                changeItemStatus(ivImage, itemRoot, 0)
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    // isCorrect: 0 = reset, 1 = correct, 2 = incorrect
    fun changeItemStatus(ivImage: ImageView, itemRoot: View, isCorrect: Int) {
        // Any code other than 1 or 2 maps to IDLE, so 0 both clears the row and re-enables taps.
        status = when (isCorrect) {
            1 -> STATUS.CORRECT
            2 -> STATUS.INCORRECT
            else -> STATUS.IDLE
        }

        itemRoot.setBackgroundResource(
                if (isCorrect == 0) R.drawable.bg_white_5dp
                else R.drawable.bg_f4f5f7_17dp
        )
        ivImage.setImageResource(when (isCorrect) {
            1 -> R.mipmap.ic_yes
            2 -> R.mipmap.ic_no
            else -> R.mipmap.ic_empty
        })
    }

    fun getQuestion() {
        // The dialog is dismissed on both paths. If the server returns no data, the screen is
        // unchanged and hasNextQuestion keeps its old value.
        showProgressDialog()
        RequestHelper.doBaseRequest<QuestionBean>(
                this@UpgradeExamActivity, 0, null, null,
                Urls.GET_USER_NEXT_QUESTION, object : RequestHelper.OnDataBack<QuestionBean> {
            override fun onData(pData: QuestionBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()

                pData?.let {
                    hasNextQuestion = !pData.over
                    showNextQuestion(pData)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()

                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    private fun commitAnswer(callback: RequestHelper.OnDataBack<Boolean>) {
        RequestHelper.doBaseRequest(
                this, 0, null, null, Urls.COMMIT_QUESTION_RESULT, callback
        )
    }

    // The remaining overrides answer CommonActivity's hooks for this screen's title, back button,
    // action bar colour, immersive mode and EventBus registration.
    override fun getActionBarTitle(): String {
        return "入学测验"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
