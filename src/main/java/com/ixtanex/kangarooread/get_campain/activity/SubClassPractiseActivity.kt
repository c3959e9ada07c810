/*
 * An activity that walks a learner through after-class exercise questions one at a time, submits
 * the chosen options and then shows the scored answer sheet. onCreate wires listeners and the
 * list, then doRequest loads either the unanswered questions or the saved results, depending on
 * hasFinished. In unanswered mode practiseList holds every question, and the adapter is given a
 * one-item subList at practiseIndex. The nested PractiseAdapter reads hasFinished, practiseIndex,
 * practiseList and exerciseAnswerBean straight from the activity, so these must be updated before
 * setNewData triggers a rebind. Confirming on the last question calls lessonRecord and then
 * submitPractiseList, and a successful submit switches the screen into finished mode.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.get_campain.entity.ExerciseAnswerBean
import com.ixtanex.kangarooread.get_campain.entity.ExerciseBean
import com.ixtanex.kangarooread.get_campain.entity.ExerciseOptionBean
import com.ixtanex.kangarooread.get_campain.entity.ExerciseSubmitBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice

import kotlinx.android.synthetic.main.activity_subclass_practise.*

import org.greenrobot.eventbus.EventBus

/**
 * 课后练习
 */
class SubClassPractiseActivity : CommonActivity() {
    // <editor-fold defaultstate="collapsed" desc="参数">
    private var exerciseAnswerBean: ExerciseAnswerBean = ExerciseAnswerBean()
    /**
     * Filled only by getPractiseList; it is the source for paging, the "next/submit" button text
     * and the answers built by getQuestionList.
     */
    private var practiseList: List<ExerciseBean> = ArrayList()//练习列表
    /**
     * Starts from the "FLAG" extra in init, is set back to false by the redo button and set to
     * true after a successful submit; it picks both the request and how every question and option
     * renders.
     */
    private var hasFinished = false//是否有作答结果，false：没做过，true：做过
    /**
     * Zero-based position of the single question on screen; the redo button resets it to 0.
     */
    private var practiseIndex = 0//练习进度
    /**
     * Extras are read lazily and default to 0 when absent; campId and subCourseId go into every
     * request, while courseId and originalCampId are used only by lessonRecord.
     */
    private val campId by lazy { intent.getIntExtra("id", 0) }
    private val subCourseId by lazy { intent.getIntExtra("id_", 0) }
    private val courseId by lazy { intent.getIntExtra("id__", 0) }
    private val originalCampId by lazy { intent.getIntExtra("id___", 0) }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="初始化">
    override fun getLayoutId(): Int {
        return R.layout.activity_subclass_practise
    }

    /**
     * init must run before doRequest, because it sets hasFinished, which doRequest reads to choose
     * the request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        initRecyclerView()
        doRequest()
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "课后练习"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    private fun init() {
        hasFinished = intent.getBooleanExtra("FLAG", false)
        // The toolbar back button goes through onBackPressed, so it gets the same
        // unfinished-exercise confirmation as the system back key.
        findViewById<LinearLayout>(R.id.ll_actionbar_back).setOnClickListener {
            onBackPressed()
        }
        // Redo starts a fresh attempt: it goes back to the first question in unanswered mode and
        // refetches the question list, which replaces practiseList.
        btn_answer.setOnClickListener {
            practiseIndex = 0
            hasFinished = false
            doRequest()
        }
    }

    /**
     * Starts empty and is filled by setNewData once a request returns.
     */
    private val adapter by lazy { PractiseAdapter(this, mutableListOf()) }

    private fun initRecyclerView() {
        // With item animations disabled, swapping the single shown question replaces it without a
        // change animation.
        rv_practise.itemAnimator = null
        rv_practise.layoutManager = LinearLayoutManager(applicationContext)
        rv_practise.addItemDecoration(LinearItemWithBorderV2Decoration(ConvertUtils.dp2px(12F), 0, 0))
        rv_practise.adapter = adapter
        // These child clicks come from practise_last and practise_next, which convert registers on
        // each bound item.
        adapter.setOnItemChildClickListener { baseQuickAdapter, view, _ ->
            when (view.id) {
                R.id.practise_last -> {
                    // "Previous" does nothing on the first question; subList(i, i + 1) always
                    // holds one item, so index 2 shows only the third question.
                    if (practiseIndex > 0) {
                        practiseIndex -= 1
                        baseQuickAdapter.setNewData(practiseList.subList(practiseIndex, practiseIndex + 1))
                    }
                }
                R.id.practise_next -> {
                    // "Next" needs at least one selected option on the current question. With 5
                    // questions, indices 0 to 3 advance, and index 4 opens the submit confirmation
                    // instead.
                    val currentOptions = practiseList[practiseIndex].optionList
                    if (currentOptions.none { it.selected }) {
                        AppUtil.showShort("请选择")
                    } else {
                        if (practiseIndex < (practiseList.size - 1)) {
                            practiseIndex += 1
                            baseQuickAdapter.setNewData(practiseList.subList(practiseIndex, practiseIndex + 1))
                        } else {
                            showConfirmSubmitDialog()
                        }
                    }
                }
                else -> {
                }
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="请求数据">
    private fun doRequest() {
        if (hasFinished) {
            getPractiseAnswerList()
        } else {
            getPractiseList()
        }
    }

    /**
     * Loads a previously submitted result; exerciseAnswerBean is assigned before setNewData
     * because convert reads its counts for the "n/total" label.
     */
    private fun getPractiseAnswerList() {
        showProgressDialog()
        val param = ArrayMap<String, Any>()
        param["campId"] = campId
        param["subCourseId"] = subCourseId
        RequestHelper.doBaseRequest(this, 0, param, null, Urls.GET_PRACTISES_ANSWERS, object : RequestHelper.OnDataBack<ExerciseAnswerBean> {
            override fun onData(pData: ExerciseAnswerBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null body leaves the screen as it was, while the progress dialog is dismissed
                // either way.
                if (pData != null) {
                    exerciseAnswerBean = pData
                    setFinishedView(pData)
                    adapter.setNewData(pData.questionList)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // A failure with no status just closes the progress dialog without a message.
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    private fun getPractiseList() {
        showProgressDialog()
        val param = ArrayMap<String, Any>()
        param["campId"] = campId
        param["subCourseId"] = subCourseId
        RequestHelper.doBaseRequest(this, 0, param, null, Urls.GET_PRACTISES, object : RequestHelper.OnDataBack<List<ExerciseBean>> {
            override fun onData(pData: List<ExerciseBean>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // An empty or null list is ignored, so the list is never filled and the question
                // views stay as the layout left them.
                if (pData != null && pData.size > 0) {
                    practiseList = pData
                    setUnFinishedView()
                    adapter.setNewData(practiseList.subList(practiseIndex, practiseIndex + 1))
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

    /**
     * Builds one submit entry per question from the current selected flags, in practiseList order;
     * a question with no selected option gets an empty id list.
     */
    private fun getQuestionList(): MutableList<ExerciseSubmitBean> {
        val array = mutableListOf<ExerciseSubmitBean>()
        practiseList.forEach {
            val questionId = it.questionId
            val checkedIds = it.optionList.filter { o ->
                o.selected
            }.map { o ->
                o.optionId
            }.toMutableList()
            val bean = ExerciseSubmitBean(questionId, checkedIds)
            array.add(bean)
        }
        return array
    }

    /**
     * 未完成时UI
     */
    private fun setUnFinishedView() {
        // Unanswered mode hides the result image, the score header and the redo button, and shows
        // only the question list.
        iv_finished.visibility = View.GONE
        tv_header.visibility = View.GONE
        btn_answer.visibility = View.GONE
        rv_practise.visibility = View.VISIBLE
    }

    /**
     * 已完成时UI
     */
    private fun setFinishedView(pData: ExerciseAnswerBean) {
        // showSubmitAgain picks the result image and shows the redo button, while
        // showCorrectResult decides whether the per-question answers are listed at all.
        iv_finished.visibility = View.VISIBLE
        iv_finished.setImageResource(
                if (pData.showSubmitAgain) {
                    R.mipmap.bg_practise_again
                } else {
                    R.mipmap.bg_practise_finished
                })
        tv_header.visibility = View.VISIBLE
        btn_answer.visibility = if (pData.showSubmitAgain) View.VISIBLE else View.GONE
        rv_practise.visibility = if (!pData.showCorrectResult) View.GONE else View.VISIBLE
        val span = SpanUtils.with(tv_header)
        // With correctCount 3 and incorrectCount 2 the header reads "共 5 题,正确 3 题，错误 2 题", with
        // the 3 in green and the 2 in red.
        span.append("共 ${pData.correctCount + pData.incorrectCount} 题,正确 ").setForegroundColor(Color.parseColor("#333333"))
        span.append("${pData.correctCount}").setForegroundColor(Color.parseColor("#4DC59A"))
        span.append(" 题，错误 ").setForegroundColor(Color.parseColor("#333333"))
        span.append("${pData.incorrectCount}").setForegroundColor(Color.parseColor("#FF5454"))
        span.append(" 题").setForegroundColor(Color.parseColor("#333333"))
        span.create()
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="其他操作">
    /**
     * Adapter
     */
    private class PractiseAdapter(private val activity: SubClassPractiseActivity, list: MutableList<ExerciseBean>) : CommonAdapter<ExerciseBean>(R.layout.item_subclass_practise, list) {
        /**
         * Each bind reads the activity's current mode and position, so rebinding after a mode
         * change redraws the question in the new mode.
         */
        override fun convert(helper: BaseViewHolder, item: ExerciseBean?) {
            if (item != null) {
                // <editor-fold defaultstate="collapsed" desc="解析，按钮UI">
                helper
                        .setGone(R.id.practise_unfinish_btns, !activity.hasFinished)
                        .setGone(R.id.practise_finish_answers, activity.hasFinished)
                        .setVisible(R.id.practise_last, activity.practiseIndex > 0)
                        .setText(R.id.practise_index, "${item.displayOrder}/${if (activity.hasFinished) "${activity.exerciseAnswerBean.correctCount + activity.exerciseAnswerBean.incorrectCount}" else "${activity.practiseList.size}"}")
                        .setGone(R.id.tv_explanation, (activity.hasFinished && item.explanation.isNotEmpty()))
                        .setBackgroundRes(R.id.tv_my_answer, if (item.right) R.drawable.bg_1a4dc59a_10dp else R.drawable.bg_1aff5454_10dp)
                val correctAnswer: String
                val correctText: String
                // The correct letters are shown in both branches; only the prefix text, and below
                // it the colour and background, depend on item.right.
                if (item.right) {
                    correctAnswer = getCorrectIndex(item.optionList)
                    correctText = "答对了！正确答案："
                } else {
                    correctAnswer = getCorrectIndex(item.optionList)
                    correctText = "回答错误，正确答案："
                }
                helper
                        .setText(R.id.tv_my_answer, "$correctText$correctAnswer")
                        .setTextColor(R.id.tv_my_answer, Color.parseColor(if (item.right) "#4DC59A" else "#FF5454"))
                        .setText(R.id.tv_explanation, item.explanation)
                        .addOnClickListener(R.id.practise_last)
                        .addOnClickListener(R.id.practise_next)
                // The right-hand button reads "下一题" until the last index, where it becomes "提交",
                // which matches the click handler opening the confirmation there.
                helper.getView<CustomButton>(R.id.practise_next).setText(if ((activity.practiseIndex < (activity.practiseList.size - 1))) "下一题" else "提交")
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="题目信息">
                val span = SpanUtils.with(helper.getView(R.id.tv_title))
                span.append(item.title).setForegroundColor(Color.parseColor("#333333"))
                span.append(if (item.type == 1) "（单选）" else "（多选）").setForegroundColor(Color.parseColor("#999999"))
                span.create()
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="选项">
                val recyclerView = helper.getView<RecyclerView>(R.id.rv_options)
                // The nested RecyclerView can come back on a rebind, so the layout manager and
                // divider are added only once, while the option adapter is rebuilt over
                // item.optionList on every bind.
                if (recyclerView.layoutManager == null) {
                    recyclerView.layoutManager = LinearLayoutManager(activity.applicationContext)
                }
                if (recyclerView.itemDecorationCount == 0) {
                    recyclerView.addItemDecoration(LinearItemWithBorderV2Decoration(ConvertUtils.dp2px(1f), 0, 0))
                }
                recyclerView.adapter = object : CommonAdapter<ExerciseOptionBean>(R.layout.item_practise, item.optionList) {
                    override fun convert(subHelper: BaseViewHolder, subItem: ExerciseOptionBean?) {
                        if (subItem != null) {
                            subHelper
                                    .setText(R.id.tv_index, "${(subHelper.adapterPosition + 65).toChar()}：")
                                    .setText(R.id.tv_option, subItem.content)
                                    .setVisible(R.id.checkbox, (activity.hasFinished && subItem.selected) || !activity.hasFinished)
                                    .setImageResource(R.id.checkbox, when {
                                        activity.hasFinished -> R.mipmap.ic_my_select
                                        subItem.selected -> R.mipmap.ic_practise_single_choice_selected
                                        else -> R.mipmap.ic_practise_single_choice_unselected
                                    })
                                    .setBackgroundRes(R.id.option_parent, if (activity.hasFinished && subItem.selected) R.drawable.bg_1a666666_10dp else R.color.transparent)
                        }
                    }
                }
                (recyclerView.adapter as CommonAdapter<*>).setOnItemClickListener { baseQuickAdapter, _, position ->
                    if (!activity.hasFinished) {
                        val bean = baseQuickAdapter.data[position] as ExerciseOptionBean
                        // For type 1 (single choice), tapping an unselected option moves the
                        // selection there: with B selected, tapping C clears B and sets C. With
                        // nothing selected, or on the selected option itself, the tap just toggles
                        // that option.
                        if (item.type == 1) {
                            val selected = baseQuickAdapter.data.find { (it as ExerciseOptionBean).selected }
                            if (selected != null && !bean.selected) {
                                (selected as ExerciseOptionBean).selected = false
                                bean.selected = true
                            } else {
                                bean.selected = !bean.selected
                            }
                        } else {
                            // For other types each option toggles on its own, allowing several
                            // selections.
                            bean.selected = !bean.selected
                        }
                        // The adapter notified here is the outer PractiseAdapter, so the whole
                        // question is rebound and its option adapter rebuilt with the new flags.
                        notifyDataSetChanged()
                    }
                }
                // </editor-fold>
            }
        }

        /**
         * Joins the letters of the correct options with "、": correct options at positions 0 and 2
         * give "A、C". Because each position gives a distinct letter, only the last one skips the
         * separator, and a list with no correct option gives an empty string.
         */
        private fun getCorrectIndex(list: List<ExerciseOptionBean>): String {
            var str = ""
            val letters = list.mapIndexed { index, exerciseOptionBean ->
                if (exerciseOptionBean.correct) {
                    (index + 65).toChar().toString()
                } else {
                    ""
                }
            }.filter {
                it.isNotEmpty()
            }
            letters.forEach { s ->
                str += if (s == letters[letters.size - 1]) {
                    s
                } else {
                    "$s、"
                }
            }
            return str
        }
    }

    /**
     * 提交练习答案
     */
    private fun submitPractiseList() {
        // Sends every question's selections at once, built by getQuestionList from practiseList.
        showProgressDialog()
        val param = ArrayMap<String, Any>()
        param["campId"] = campId
        param["subCourseId"] = subCourseId
        param["questionList"] = getQuestionList()
        RequestHelper.doBaseRequest(this, 1, param, null, Urls.SUBMIT_PRACTISES, object : RequestHelper.OnDataBack<ExerciseAnswerBean> {
            override fun onData(pData: ExerciseAnswerBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // hasFinished and exerciseAnswerBean are set before setNewData so the rebind draws
                // the results. The scroll is posted so it runs after the new list has been laid
                // out.
                if (pData != null) {
                    //刷新课后按钮状态
                    EventBus.getDefault().post(EventBusNotice.RefreshSubClassBtnStatus("", subCourseId, 1))
                    //刷新UI
                    hasFinished = true
                    exerciseAnswerBean = pData
                    setFinishedView(pData)
                    adapter.setNewData(pData.questionList)
                    Handler(mainLooper).post {
                        nested_scroll_view.smoothScrollTo(0, 0)
                    }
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

    //课节打卡
    private fun lessonRecord() {
        // Sent alongside the submit without waiting for it; its success and failure are handled
        // separately from the answers.
        val param = ArrayMap<String, Any>()
        param["campaignId"] = campId
        param["subCourseId"] = subCourseId
        param["courseId"] = courseId
        RequestHelper.doBaseRequest(this, 1, param, null, Urls.LESSON_RECORD_V2, object : RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                //刷新列表状态
                EventBus.getDefault().post(EventBusNotice.RefreshIxtanexListStatus("", originalCampId))
                // The list-refresh notice is posted on any successful response, but the milestone
                // notice only when the body is non-null.
                if (pData != null) {
                    //显示弹窗
                    EventBus.getDefault().post(EventBusNotice.ShowMilestoneDialog("", subCourseId))
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="回退键监听，点击事件">
    private fun showConfirmSubmitDialog() {
        // Confirming fires lessonRecord and submitPractiseList; cancelling leaves the learner on
        // the last question with their choices kept.
        val dialogContent = DialogContent()
        dialogContent.title = "提交后不能更改答案"
        dialogContent.content = ""
        dialogContent.showCancelBtn = true
        dialogContent.ok = "确认提交"
        dialogContent.cancel = "取消"
        dialogContent.gravity = Gravity.CENTER
        CommonDialogFragment.newInstance(dialogContent).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                lessonRecord()
                submitPractiseList()
            }

            override fun onClickCancel() {

            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Here the OK button ("继续作答") does nothing and keeps the learner answering, and only cancel
     * ("放弃") closes the screen, dropping the unsubmitted choices.
     */
    private fun showConfirmBackDialog() {
        val dialogContent = DialogContent()
        dialogContent.title = "未完成练习，\n退出后需重新作答"
        dialogContent.content = ""
        dialogContent.showCancelBtn = true
        dialogContent.ok = "继续作答"
        dialogContent.cancel = "放弃"
        dialogContent.gravity = Gravity.CENTER
        CommonDialogFragment.newInstance(dialogContent).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {

            }

            override fun onClickCancel() {
                finish()
            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Leaving asks for confirmation only while answering; the results view closes directly.
     */
    override fun onBackPressed() {
        if (hasFinished) {
            super.onBackPressed()
        } else {
            showConfirmBackDialog()
        }
    }
    // </editor-fold>
}
