/*
 * Fetches a set of exercise questions from DAMAGE_CREDIT_QUESTION, stores them in questionList and
 * shows them one at a time, with each question's options in rv. Tapping an option marks it and the
 * correct option as selected, and reveals the answer area when the tap was wrong. The next button
 * moves on only once some option of the current question is selected. currentIndex is the shared
 * cursor that init, setCurrentQuestion and setCurrentPage all read, so init may run only after
 * questionList is filled. Past the last question the button opens the create-order screen with
 * damageOrderId, and a FinishCreateOrder event then closes this screen.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.get_campain.entity.ExerciseBean
import com.ixtanex.kangarooread.get_campain.entity.ExerciseOptionBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import kotlinx.android.synthetic.main.activity_damage_report_question.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 残损赔付检测题
 */
class DamageReportQuestionActivity : CommonActivity() {
    /**
     * Read from the "id" extra, or 0 when the extra is absent; lazily evaluated, so the intent is
     * first read when the last question is passed.
     */
    private val damageOrderId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Position in questionList of the question on screen; it only grows, by one per successful
     * next tap.
     */
    private var currentIndex = 0

    /**
     * Filled once from the server reply; if the request fails or returns nothing it stays empty
     * and init is never called.
     */
    private val questionList = mutableListOf<ExerciseBean>()
    /**
     * Registration is what lets onFinishCreateOrder receive events.
     */
    override fun registerEventbus() = true

    override fun isImmerse() = true

    override fun getActionBarBackgroundColor() = Color.TRANSPARENT

    override fun getLayoutId() = R.layout.activity_damage_report_question

    override fun showActionBar() = true

    override fun showBackBtn() = true

    override fun getActionBarTitle() = "学习"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The question UI is built in init, only after the data arrives.
        getPractiseList()
    }

    /**
     * Called from onData once questionList has items; the null and count checks keep repeat calls
     * from adding a second layout manager or decoration.
     */
    private fun init() {
        if (rv.layoutManager == null)
            rv.layoutManager = LinearLayoutManager(applicationContext)
        if (rv.itemDecorationCount == 0)
            rv.addItemDecoration(
                LinearItemWithBorderV2Decoration(
                    ConvertUtils.dp2px(1f), 0, 0
                )
            )
        btn_next.setOnClickListener {

            // A selected option of either kind passes this check, so a single tap on any option is
            // enough to move on, because the tap always marks at least the clicked option.
            if (!questionList[currentIndex].optionList.any { option ->
                    return@any option.selected
                }) {
                AppUtil.showShort("请选择正确答案")
                return@setOnClickListener
            }
            // For example, with 3 questions, taps at index 0 and 1 advance, and the tap at index 2
            // opens the create-order screen.
            if (currentIndex < questionList.size - 1) {
                currentIndex++
                setCurrentQuestion(questionList[currentIndex])
            } else {
                //答题完成，进入创建订单页
                IntentHelper.showCreateDamagerOrderActivity(
                    applicationContext,
                    0,
                    damageOrderId,
                    true
                )
            }
        }
        // Shows the question at index 0 on first build.
        setCurrentQuestion(questionList[currentIndex])
    }

    private fun setCurrentQuestion(pData: ExerciseBean) {
        // The counter uses the bean's displayOrder rather than currentIndex, so it shows the
        // server's numbering, such as "2/5".
        tv_question_index.text = "${pData.displayOrder}/${questionList.size}"
        // 设置题目和类型文字颜色
        with(SpanUtils.with(tv_question)) {
            append(pData.title).setForegroundColor(Color.parseColor("#333333"))
            append("（单选）").setForegroundColor(Color.parseColor("#999999"))
            create()
        }
        // A new adapter is built per question over that question's optionList, so selection flags
        // live on the beans held in questionList.
        rv.adapter =
            object : CommonAdapter<ExerciseOptionBean>(R.layout.item_practise, pData.optionList) {
                override fun convert(subHelper: BaseViewHolder, subItem: ExerciseOptionBean?) {
                    subItem?.let {
                        subHelper.setText(
                            R.id.tv_option_index,
                            it.showLaber + "："
                        )
                            .setText(R.id.tv_option, it.content)
                            .setImageResource(
                                R.id.checkbox,
                                when {
                                    // Icon is unselected first; among selected options, correct or
                                    // incorrect decides. After a wrong tap the tapped option draws
                                    // as incorrect and the right one, which the click handler also
                                    // selects, draws as correct.
                                    !it.selected ->
                                        R.mipmap.ic_practise_single_choice_unselected_v2
                                    it.correct ->
                                        R.mipmap.ic_practise_single_choice_selected_correct
                                    else ->
                                        R.mipmap.ic_practise_single_choice_selected_incorrect
                                }
                            )
                            .setTextColor(
                                R.id.tv_option, when {
                                    !it.selected ->
                                        Color.parseColor("#666666")
                                    it.correct ->
                                        Color.parseColor("#4DC59A")
                                    else ->
                                        Color.parseColor("#FF5454")
                                }
                            )
                            .setTextColor(
                                R.id.tv_option_index, when {
                                    !it.selected ->
                                        Color.parseColor("#666666")
                                    it.correct ->
                                        Color.parseColor("#4DC59A")
                                    else ->
                                        Color.parseColor("#FF5454")
                                }
                            )
                            .setBackgroundRes(
                                R.id.option_parent,
                                when {
                                    // Only selected options get a tinted background; all others
                                    // are transparent.
                                    it.selected && it.correct ->
                                        R.drawable.bg_1a4dc59a_10dp
                                    it.selected && !it.correct ->
                                        R.drawable.bg_1aff5454_10dp
                                    else ->
                                        R.color.transparent
                                }
                            )
                    }
                }
            }
        (rv.adapter as CommonAdapter<*>).setOnItemClickListener { quickAdapter, view, position ->
            val clickedItem = quickAdapter.data[position] as ExerciseOptionBean
            // The flag is set on the shared bean; the redraw happens through notifyDataSetChanged
            // at the end of this handler.
            clickedItem.selected = true
            //答错，显示答案区域
            rl_answer_incorret.visibility = if (clickedItem.correct) View.GONE else View.VISIBLE
            //标记并显示正确答案
            quickAdapter.data.firstOrNull { (it as ExerciseOptionBean).correct }
                ?.let { rightAnswer ->
                    rightAnswer as ExerciseOptionBean
                    // Marking the right option selected makes it render with the correct styling,
                    // and its label fills tv_answer.
                    rightAnswer.selected = true
                    tv_answer.text = rightAnswer.showLaber
                }
            // The tip appears only after an option is tapped on the last question.
            if (currentIndex == questionList.size - 1) {
                tv_tip.visibility = View.VISIBLE
            }
            quickAdapter.notifyDataSetChanged()
        }
        // Sets the button text for the new position and hides the answer area left over from the
        // previous question.
        setCurrentPage()
    }

    private fun setCurrentPage() {
        // The button reads "完成" on the last question and "下一步" otherwise.
        btn_next.text = if (currentIndex == questionList.size - 1) "完成" else "下一步"
        rl_answer_incorret.visibility = View.GONE
    }

    /**
     * Sends no parameters; the progress dialog is closed in both callbacks.
     */
    private fun getPractiseList() {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.DAMAGE_CREDIT_QUESTION,
            object : RequestHelper.OnDataBack<List<ExerciseBean>> {
                override fun onData(pData: List<ExerciseBean>?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // A null or empty reply only closes the progress dialog, leaving the screen
                    // without questions.
                    if (pData != null && pData.size > 0) {
                        questionList.addAll(pData)
                        init()
                    }
                }

                // A failure shows the server message when there is one.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus
                        ?.let {
                            AppUtil.showShort(it.message)
                        }
                }
            }
        )
    }

    /**
     * Runs on the main thread, so finish is called from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishCreateOrder(params: EventBusNotice.FinishCreateOrder) {
        finish()
    }
}
