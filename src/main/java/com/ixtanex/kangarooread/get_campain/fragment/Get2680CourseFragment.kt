/*
 * Shows a camp's stages as an expandable list, with an optional header about the learner's data
 * submission and an empty spacer footer. Arguments supply a detail bean and a camp id. initView
 * turns off refresh, load-more and over-scroll, wires the stage title tap to toggle expansion, and
 * passes the bean to setDatas. setDatas also handles every later update: it refreshes the header,
 * decides which stages are expanded and hands the stage list to StageAdapter. StageAdapter reads
 * detailBean and originalCampId back from this fragment when it draws rows and routes sub-course
 * taps, so both fields must hold the current camp.
 */
package com.ixtanex.kangarooread.get_campain.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.get_campain.activity.Get2680DetailActivity
import com.ixtanex.kangarooread.get_campain.entity.GetDetailBean
import com.ixtanex.kangarooread.get_campain.entity.StageBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * @description:2680课程tab
 */
class Get2680CourseFragment : BaseListFragment() {
    /**
     * Camp id from the "id" argument, passed unchanged to the sub-class screen when a lesson is
     * opened.
     */
    var originalCampId = 0
    /**
     * Current camp detail, replaced on each setDatas call and read by StageAdapter at bind time
     * and at click time.
     */
    var detailBean = GetDetailBean()
    /**
     * Cleared after the first setDatas call; from then on, expansion state is carried over instead
     * of recomputed.
     */
    private var isFirstSetData = true
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    /**
     * Starts empty; rows arrive through setNewData in setDatas.
     */
    private val adapter by lazy { StageAdapter(this, mutableListOf()) }
    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    /**
     * Inflated against the list's parent for layout params but not attached; the first read needs
     * the fragment's view to exist, or view!! throws.
     */
    private val headerView: View by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.header_get_course_2680,
            view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    private val footerView: View by lazy {
        LayoutInflater.from(activity)
            .inflate(R.layout.empty_layout_20dp, view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no arguments, the default empty bean and id 0 remain.
        if (arguments != null) {
            detailBean = requireArguments().getSerializable("bean") as GetDetailBean
            originalCampId = requireArguments().getInt("id")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initView() {
        setBackgroundColor(Color.parseColor("#F7F8FB"))
        setEnableRefresh(false)
        setEnableOverScrollDrag(false)
        setEnableLoadmore(false)
        adapter.addFooterView(footerView)
        // Stage rows report a title tap as a child click; flipping isSelected toggles expansion,
        // where false means expanded because StageAdapter shows the sub-list only when isSelected
        // is false.
        adapter.setOnItemChildClickListener { baseQuickAdapter, view, position ->
            when (view?.id) {
                R.id.rl_title -> {
                    val stageBean = baseQuickAdapter.data[position] as StageBean
                    stageBean.isSelected = !stageBean.isSelected
                    // Adapter positions count header rows while data indices do not: with the
                    // header present, data index 2 is row 3.
                    baseQuickAdapter.notifyItemChanged(
                        position + baseQuickAdapter.headerLayoutCount
                    )
                }
            }
        }
        //设置课程信息
        setDatas(detailBean)
    }

    /**
     * 设置头部
     */
    private fun setHeader() {
        // An id of 0 is taken as no camp loaded yet, so the header is left untouched.
        if (detailBean.id == 0) {
            return
        }
        if (detailBean.isApplied && detailBean.needCommitData) {
            // The count check keeps repeated setDatas calls from adding a second copy of the same
            // header.
            if (adapter.headerLayoutCount == 0) {
                adapter.addHeaderView(headerView)
            }
        } else {
            adapter.removeAllHeaderView()
        }

        // dataStatus -1 hides the detail arrow and also makes the update row ignore taps below.
        headerView.findViewById<View>(R.id.iv_show_detail).visibility =
            if (detailBean.dataStatus == -1) View.GONE else View.VISIBLE
        headerView.findViewById<View>(R.id.red_point).visibility =
            if (detailBean.dataStatus == 0 || detailBean.dataStatus == 6) View.VISIBLE else View.GONE
        headerView.findViewById<View>(R.id.tv_commit_datas_deadline).visibility =
            if (detailBean.dataStatus == 0) View.VISIBLE else View.GONE
        headerView.findViewById<TextView>(R.id.tv_commit_datas_deadline).text =
            "提交截日：${DateUtils.getDate2String(detailBean.overCommitDataTime, "yyyy-MM-dd HH:mm")}"
        // Unknown statuses fall back to the same text and colour as status 0.
        headerView.findViewById<TextView>(R.id.tv_verify_result).text =
            when (detailBean.dataStatus) {
                0 -> "未提交"
                5 -> "审核中"
                6 -> "驳回"
                10 -> "已通过"
                else -> "未提交"
            }
        headerView.findViewById<TextView>(R.id.tv_verify_result).setTextColor(
            when (detailBean.dataStatus) {
                0 -> Color.parseColor("#FF4B28")
                5 -> Color.parseColor("#666666")
                6 -> Color.parseColor("#FF4B28")
                10 -> Color.parseColor("#26C27B")
                else -> Color.parseColor("#FF4B28")
            }
        )
        // The listener reads detailBean when tapped, so it follows later setDatas updates; with
        // payCertification set, it asks the host activity, if it is a Get2680DetailActivity, for
        // its payment dialog instead of opening the info screen.
        headerView.findViewById<View>(R.id.rl_update_datas).setOnClickListener {
            if (detailBean.dataStatus != -1) {
                if (detailBean.payCertification) {
                    (activity as? Get2680DetailActivity)?.showPayCertificationDialog()
                } else {
                    IntentHelper.showCourseUserInfoActivity(context, detailBean.id)
                }
            }
        }
    }

    /**
     * 设置课程列表信息
     */
    fun setDatas(bean: GetDetailBean) {
        // Must be captured before the field is overwritten, because it is the source for restoring
        // expansion state.
        val lastExpendStageList = this.detailBean.stageList
        this.detailBean = bean
        setHeader()
        // First load: every stage starts collapsed (isSelected true) and only chosen ones expand.
        // If any stage is marked recentCourse, only those expand; otherwise, stages holding a
        // sub-course with lastLearn expand. Example: three stages, none recent, the second holding
        // the last-learned lesson, so only the second expands.
        if (isFirstSetData) {
            //第一次自动展开最近学习的课程
            val hasNearlyLearn = bean.stageList.any { it.recentCourse }
            bean.stageList.forEach {
                it.isSelected = true
                if (hasNearlyLearn) { //以这个判断为主
                    if (it.recentCourse) {
                        it.isSelected = false
                    }
                } else {
                    //没有最近课程时，展开包含上次学习小节的阶段
                    val find = it.subCourseList.find { it.lastLearn }
                    if (find != null) {
                        it.isSelected = false
                    }
                }
            }
            //如果所有的都关闭了，展开第一个
            val find = bean.stageList.find { !it.isSelected }
            // If no stage was chosen, the first one is expanded; an empty list stays empty.
            if (find == null && bean.stageList.isNotEmpty()) {
                bean.stageList[0].isSelected = false
            }
            isFirstSetData = false
        } else {
            //阶段数量一致时才恢复之前的展开状态，避免数组越界
            if (this.detailBean.stageList.size == lastExpendStageList.size) {
                this.detailBean.stageList.forEachIndexed { index, stageBean ->
                    stageBean.isSelected = lastExpendStageList[index].isSelected
                }
            }
        }
        adapter.setNewData(this.detailBean.stageList)
    }

    override fun initData() {
    }

    /**
     * Refresh and load-more are switched off in initView, so these have nothing to do.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshLayout: RefreshLayout) {

    }

    private fun showChooseCourseModePopup() {
    }

    
}
