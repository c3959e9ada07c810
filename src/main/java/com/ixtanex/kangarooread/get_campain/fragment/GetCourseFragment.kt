/*
 * Lists a camp's sub-classes in a fixed list with no refresh, with an optional clock-in header on
 * top. Data arrives either as the serialized "bean" argument read in onCreateView or later through
 * setDatas. Both paths copy the bean into detailBean, derive isOverTime from buyStatus 3, set
 * campId and refill the shared list. initView then calls setDatas with the stored bean, which
 * builds the header and hands the list to the adapter. The adapter's convert reads isOverTime to
 * choose each row's text and visible markers, and item clicks lead to the sub-class screen, a
 * toast or login.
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
import com.ixtanex.kangarooread.get_campain.entity.SubClassBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout

class GetCourseFragment : BaseListFragment() {

    /**
     * Holds the latest camp detail and is replaced by the "bean" argument and by each setDatas
     * call. The default instance has id 0, which makes setHeader skip all header work.
     */
    private var detailBean: GetDetailBean = GetDetailBean()
    /**
     * Set to true when the camp's buyStatus is 3. In that case convert shows durations instead of
     * unlock times, shows sl_overtime and hides the to-course, learning and learned markers.
     */
    internal var isOverTime = false
    private var campId = 0
    private val list: MutableList<SubClassBean> = ArrayList()
    /**
     * Comes only from the "id" argument, and setDatas does not overwrite it, unlike campId. Both
     * ids are passed on when a sub-class is opened.
     */
    private var originalCampId = 0
    private val adapter by lazy {
        object : CommonAdapter<SubClassBean>(R.layout.item_get_course, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: SubClassBean?) {
                if (item != null) {
                    // The day label is the row's 1-based index after any headers, zero-padded
                    // below 10. With one header, adapterPosition 1 gives "01" and adapterPosition
                    // 10 gives "10".
                    helper.setText(R.id.tv_day, if (helper.adapterPosition - headerLayoutCount + 1 < 10) "0" + (helper.adapterPosition - headerLayoutCount + 1) else "" + (helper.adapterPosition - headerLayoutCount + 1))
                            .setText(R.id.tv_name, item.title)
                            .setText(R.id.tv_course_duration, if (isOverTime) {
                                if (item.hasLearn) {
                                    "已学习 · " + item.durationText
                                } else {
                                    item.durationText
                                }
                            } else {
                                if (item.status == 2) {
                                    DateUtils.getDate2String(item.startTime.toLong(), "MM月dd日 HH:mm解锁").toString()
                                } else {
                                    if (item.hasLearn) {
                                        "已学习 · " + item.durationText
                                    } else {
                                        item.durationText
                                    }
                                }
                            })
                            .setGone(R.id.sl_overtime, isOverTime)
                            .setGone(R.id.sl_to_course, !isOverTime && item.status == 1 && !item.hasLearn)
                            .setGone(R.id.sl_learning, !isOverTime && item.status == 2)
                            .setGone(R.id.fl_has_homework, item.hasHomework)
                            .setGone(R.id.ll_has_learn, !isOverTime && item.hasLearn)
                            .setGone(R.id.cb_course_duration, item.hasLearn)
                }
            }
        }
    }
    /**
     * Inflated lazily against the RecyclerView's parent so its layout params resolve, but it is
     * not attached there. Because it needs the fragment's view, the first access must come after
     * view creation.
     */
    private val headerView: View by lazy { LayoutInflater.from(activity).inflate(R.layout.header_get_course, view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    /**
     * Refresh, load-more and over-scroll are all disabled, so the empty onRefresh and onLoadmore
     * never matter and the list changes only through setDatas.
     */
    override fun initView() {
        setBackgroundColor(Color.WHITE)
        setEnableOverScrollDrag(false)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        // A click opens login unless the user is logged in. Only status 1 lessons respond:
        // buyStatus 1 opens the sub-class screen, while 2 and any other value show toasts.
        adapter.setOnItemClickListener { adapter, view, position ->
            if (BaseApplication.getInstance().isLogin) {
                val bean = adapter.data[position] as SubClassBean
                when (bean.status) {
                    1 ->
                        if (bean.buyStatus == 1) {
                            IntentHelper.showSubClassActivity(context, bean.id, campId, originalCampId)
                        } else if (bean.buyStatus == 2) {
                            AppUtil.showShort("你还没有购买课程哦")
                        } else {
                            AppUtil.showShort("课程已过期")
                        }

                }
            } else {
                IntentHelper.showLoginActivity(context)
            }
        }
        // Renders the bean that onCreateView read from the arguments, or the empty default bean if
        // there were no arguments.
        setDatas(detailBean)
    }

    override fun initData() {
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {}

    override fun onLoadmore(refreshlayout: RefreshLayout) {}

    private fun setHeader() {
        if (detailBean.id != 0) {
            // The header is wanted only with a certificate and when the user has applied, lessons
            // have started and the user has paid. It is added once, guarded by headerLayoutCount,
            // and any other case removes all headers. The header texts are still filled in
            // afterwards either way.
            if (detailBean.haveCertificate && (detailBean.isApplied && detailBean.isLessonStarted && detailBean.hasPaid())) {
                if (adapter.headerLayoutCount == 0) {
                    adapter.addHeaderView(headerView)
                }
            } else {
                adapter.removeAllHeaderView()
            }

            headerView.findViewById<TextView>(R.id.tv_clockin_days).text = detailBean.clockInDays.toString()
            headerView.findViewById<TextView>(R.id.tv_attend_post_count).text = "已有" + detailBean.clockInCount + "人参与打卡"
            // Below maxClockInDays the button names the day target for the certificate, and at or
            // above it the button offers the download. For example, 3 of 21 days shows the 21-day
            // target.
            headerView.findViewById<TextView>(R.id.tv_download_finish_card).text =
                if (detailBean.clockInDays < detailBean.maxClockInDays) {
                    "打满" + detailBean.maxClockInDays + "天课获证书"
                } else {
                    "下载结业证书"
                }
            // Casts the host activity to GetDetailActivity, so the click works only when this
            // fragment is hosted there.
            headerView.findViewById<View>(R.id.tv_download_finish_card).setOnClickListener { (activity as GetDetailActivity).btnClick() }
        }
    }

    /**
     * Lets the host push a new camp detail. It recomputes the flags, refills the list and rebuilds
     * the header before the adapter receives the list.
     */
    fun setDatas(bean: GetDetailBean) {
        detailBean = bean
        isOverTime = bean.buyStatus == 3
        campId = bean.id
        list.clear()
        list.addAll(bean.subClassList)
        setHeader()
        adapter.setNewData(list)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val bundle = arguments
        if (bundle != null) {
            // Reads the bean before the base view is created, so that initView can render it.
            detailBean = bundle.getSerializable("bean") as GetDetailBean
            isOverTime = detailBean.buyStatus == 3
            campId = detailBean.id
            originalCampId = bundle.getInt("id")
            list.clear()
            list.addAll(detailBean.subClassList)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
