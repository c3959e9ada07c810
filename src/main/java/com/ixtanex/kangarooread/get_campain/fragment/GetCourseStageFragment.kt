/*
 * Shows a camp's course as collapsible stages, each holding a nested list of sub-lessons whose
 * labels, badges and click handling depend on the lesson status and the camp's buyStatus. Data
 * arrives through the "bean" and "id" arguments in onCreateView or through setDatas, which both
 * derive isOverTime and campId from one GetDetailBean. setDatas also rebuilds the clock-in header
 * and replaces the stages. Tapping a stage title flips its isSelected flag and redraws that row,
 * while tapping a sub-lesson checks login, then buyStatus, before opening it.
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
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.get_campain.activity.GetDetailActivity
import com.ixtanex.kangarooread.get_campain.entity.GetDetailBean
import com.ixtanex.kangarooread.get_campain.entity.StageBean
import com.ixtanex.kangarooread.get_campain.entity.SubClassBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout

class GetCourseStageFragment : BaseListFragment() {
    private val list = mutableListOf<SubClassBean>()
    /**
     * True when buyStatus is 3; sub-lesson rows read it at bind time to hide the unlock date and
     * the to-course, unlock and learned markers, and to show the overtime marker.
     */
    var isOverTime = false
    /**
     * Each stage bind builds a fresh inner adapter over that stage's subCourseList, so nested rows
     * reflect the current isOverTime and stage data.
     */
    private val adapter by lazy {
        object : CommonAdapter<StageBean>(R.layout.item_common_course, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: StageBean?) {
                item?.let {
                    helper.addOnClickListener(R.id.rl_title)
                        .setText(R.id.tv_stage_title, it.title)
                        .setGone(R.id.rv_sublist, !it.isSelected)
                    // The arrow sits at 0° for a selected stage and 180° otherwise, following the
                    // same isSelected flag that drives the sublist visibility.
                    helper.getView<View>(R.id.iv_arrow_point).rotation = if (it.isSelected) 0f else 180f
                    val rv: RecyclerView = helper.getView(R.id.rv_sublist)
                    rv.isNestedScrollingEnabled = false
                    if (rv.layoutManager == null) {
                        rv.layoutManager = LinearLayoutManager(this@GetCourseStageFragment.context)
                    }
                    rv.adapter = object :
                        CommonAdapter<SubClassBean>(R.layout.item_get_course_stage, it.subCourseList) {
                        override fun convert(holder: BaseViewHolder, p: SubClassBean?) {
                            p?.let {
                                // Precedence: a status 2 lesson in a camp that is not over shows
                                // its unlock time from startTime, a learned lesson shows the
                                // learned prefix plus durationText, and anything else shows only
                                // durationText. For example, status 2 with hasLearn true still
                                // shows the unlock time.
                                val text =
                                    if (!isOverTime && p.status == 2)
                                        DateUtils.getDate2String(
                                            p.startTime.toLong(),
                                            "MM月dd日 HH:mm解锁"
                                        ).toString()
                                    else if (p.hasLearn)
                                        "已学习" + " · " + p.durationText
                                    else p.durationText
                                // The visibility of ll_course_duration depends on text being
                                // non-empty, so an empty durationText with no unlock date affects
                                // the duration block.
                                holder.setText(R.id.tv_course_title, p.title)
                                    .setText(R.id.tv_course_duration, text)
                                    .setGone(R.id.sl_overtime, isOverTime)
                                    .setGone(
                                        R.id.sl_to_course,
                                        !isOverTime && p.status == 1 && !p.hasLearn
                                    )
                                    .setGone(R.id.sl_unlock, !isOverTime && p.status == 2)
                                    .setGone(R.id.fl_has_homework, p.hasHomework)
                                    .setGone(R.id.ll_has_learn, !isOverTime && p.hasLearn)
                                    .setGone(R.id.cb_course_duration, p.hasLearn)
                                    .setGone(R.id.ll_course_duration, text.isNotEmpty())
                            }
                        }
                    }
                    (helper.getView<RecyclerView>(R.id.rv_sublist).adapter as CommonAdapter<*>).setOnItemClickListener { adapter, _, position ->
                        if (BaseApplication.getInstance().isLogin) {
                            val subClassBean = adapter.data[position] as SubClassBean
                            // Only status 1 lessons react. buyStatus 1 opens the lesson with
                            // campId and originalCampId, 2 shows a not-purchased toast, and any
                            // other value, including the overtime value 3, shows an expired toast.
                            if (subClassBean.status == 1) {
                                if (getDetailBean.buyStatus == 1) {
                                    IntentHelper.showSubClassActivity(
                                        this@GetCourseStageFragment.context,
                                        subClassBean.id,
                                        campId,
                                        originalCampId
                                    )
                                } else if (getDetailBean.buyStatus == 2) {
                                    AppUtil.showShort("你还没有购买课程哦")
                                } else {
                                    AppUtil.showShort("课程已过期")
                                }
                            }
                        } else {
                            IntentHelper.showLoginActivity(this@GetCourseStageFragment.context)
                        }
                    }
                }
            }
        }
    }
    var campId = 0
    var originalCampId = 0
    /**
     * Inflated once against the RecyclerView's parent without attaching, so the same view can be
     * added and removed as a header. It needs the fragment's view, because view!! throws before
     * one exists.
     */
    private val headerView by lazy {
        val inflater = LayoutInflater.from(activity)
        val parent = view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        inflater.inflate(R.layout.header_get_course, parent, false)
    }

    var getDetailBean: GetDetailBean = GetDetailBean()
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun initView() {
        setBackgroundColor(Color.parseColor("#F7F8FB"))
        setEnableOverScrollDrag(false)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view?.id == R.id.rl_title) {
                val stageBean = adapter.data[position] as StageBean
                stageBean.isSelected = !stageBean.isSelected
                // Adapter positions count header views, so the data index is shifted: with the
                // clock-in header shown, stage 0 is adapter row 1.
                adapter.notifyItemChanged(position + adapter.headerLayoutCount)
            }
        }
        setDatas(getDetailBean)
    }

    override fun initData() {

    }

    private fun setHeader() {
        with(getDetailBean) {
            // A bean with id 0, such as the default empty one, leaves the header untouched.
            if (id != 0) {
                // The header is kept only when there is a certificate, the user applied and paid,
                // and lessons have started. The headerLayoutCount check stops repeated calls from
                // adding it twice, and its texts are filled either way.
                if (!haveCertificate || !isApplied || !isLessonStarted || !hasPaid()) {
                    adapter.removeAllHeaderView()
                } else if (adapter.headerLayoutCount == 0) {
                    adapter.addHeaderView(headerView)
                }

                headerView.findViewById<TextView>(R.id.tv_clockin_days).text =
                    clockInDays.toString()
                headerView.findViewById<TextView>(R.id.tv_attend_post_count).text =
                    "已有${clockInCount}人参与打卡"
                // Below maxClockInDays the button shows that total as the goal, so 5 of 21 shows
                // the 21-day text; at or above it, it shows the download label.
                headerView.findViewById<TextView>(R.id.tv_download_finish_card).text =
                    if (clockInDays < maxClockInDays) "打满" + "${maxClockInDays}天课获证书" else "下载结业证书"
                // The click goes to the host's btnClick, so the host must be GetDetailActivity or
                // the cast fails.
                headerView.findViewById<View>(R.id.tv_download_finish_card)
                    .setOnClickListener {
                        (activity as GetDetailActivity).btnClick()
                    }
            }
        }

    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {

    }

    /**
     * Stores the bean, recomputes isOverTime and campId, rebuilds the header and replaces the
     * stages; originalCampId keeps the value read from the arguments.
     */
    fun setDatas(bean: GetDetailBean) {
        getDetailBean = bean
        isOverTime = bean.buyStatus == 3
        campId = bean.id
        list.clear()
        list.addAll(bean.subClassList)
        setHeader()
        adapter.setNewData(bean.stageList)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Arguments are applied before super builds the view. When present, they must carry a
        // GetDetailBean under "bean", or the non-null cast throws.
        arguments?.let {
            getDetailBean = it.getSerializable("bean") as GetDetailBean
            isOverTime = getDetailBean.buyStatus == 3
            campId = getDetailBean.id
            // originalCampId comes only from the "id" argument, while campId comes from the bean.
            originalCampId = it.getInt("id")
            list.clear()
            list.addAll(getDetailBean.subClassList)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
