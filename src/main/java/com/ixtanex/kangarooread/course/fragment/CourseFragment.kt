/*
 * Shows a refreshable list of courses grouped by month, with a header image, a cover layout that
 * opens a schedule page, and a footer whose presence depends on login and card status. initView
 * sets up the cover and header first. onRefresh and refresh() both load data through
 * getCourseList, which fills the outer adapter; each month row then builds its own nested adapter
 * of courses. onResume separately fetches the schedule into the schedule field, which the cover
 * click reads, so that click does nothing until a fetch has succeeded.
 */
package com.ixtanex.kangarooread.course.fragment

import android.net.Uri
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.course.entity.CourseBean
import com.ixtanex.kangarooread.course.entity.MonthCourseBean
import com.ixtanex.kangarooread.course.entity.ScheduleBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import com.scwang.smartrefresh.layout.api.RefreshLayout

import java.util.ArrayList
import java.util.Date

class CourseFragment: BaseListFragment() {

    private var adapter: CommonAdapter<MonthCourseBean>? = null
    /**
     * Holds the image string from the SCHEDULE response. It stays empty until onResume's request
     * succeeds, and a failed request keeps the previous value.
     */
    private var schedule = ""

    override fun initData() {

    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    /**
     * Binds one row per MonthCourseBean. Every bind gives the row's inner RecyclerView a new
     * LinearLayoutManager and a new nested adapter over bean.itemVoList, so a recycled row shows
     * only the current month's courses.
     */
    override fun setAdapter(): RecyclerView.Adapter<*> {
        adapter = object : CommonAdapter<MonthCourseBean>(R.layout.item_course, ArrayList()){
            override fun convert(helper: BaseViewHolder, item: MonthCourseBean?) {
                item?.let { bean ->
                    helper.setText(R.id.tv_date, DateUtils.getDate2String(bean.month, "yyyy年MM月"))
                    helper.getView<RecyclerView>(R.id.rv_course).layoutManager =
                        LinearLayoutManager(context)
                    helper.getView<RecyclerView>(R.id.rv_course).adapter =
                        object : CommonAdapter<CourseBean>(R.layout.item_course_child, bean.itemVoList){
                            override fun convert(helper: BaseViewHolder, item: CourseBean?) {
                                item?.let {
                                    // Status 5 shows the start time and a preview tag. Status 10
                                    // shows the learner count and uses qualificationText as the
                                    // tag. Any other status shows the learner count and an empty
                                    // tag. The tag is visible only for status 5, or for status 10
                                    // with non-empty text; for example, status 10 with an empty
                                    // qualificationText hides it.
                                    helper.setText(R.id.tv_course_title, item.name).setText(
                                        R.id.tv_course_time,
                                        "${if (item.status == 5) "开课时间：${DateUtils.getDate2String(item.startTime, "MM月dd日HH:mm")}" else "${item.number}人学习"}"
                                    ).setText(
                                        R.id.tv_course_teacher_name,
                                        "讲师：${item.author}"
                                    ).setText(
                                        R.id.tv_tag,
                                        if (item.status == 5) "预告" else if(item.status == 10) item.qualificationText else ""
                                    ).setGone(
                                        R.id.tv_tag,
                                        item.status == 5 || (item.status == 10 && !TextUtils.isEmpty(item.qualificationText))
                                    )
                                    // The selected state of the time and tag views is on only for
                                    // status 10, so their selected-state styling applies to those
                                    // courses alone.
                                    helper.getView<View>(R.id.tv_course_time).isSelected = item.status == 10
                                    helper.getView<View>(R.id.tv_tag).isSelected = item.status == 10

                                    // The cover image is requested at 110×80 dp, converted to
                                    // pixels for this device.
                                    showResizeImg(Uri.parse(item.image), helper.getView(R.id.image), ConvertUtils.dp2px(110f), ConvertUtils.dp2px(80f))
                                }
                            }
                        }
                    (helper.getView<RecyclerView>(R.id.rv_course).adapter as CommonAdapter<*>).setOnItemClickListener { adapter, view, i ->
                        if (BaseApplication.getInstance().isLogin) {
                            IntentHelper.showCourseDetailActivity(
                                context,
                                (adapter.data[i] as CourseBean).id
                            )
                        } else {
                            IntentHelper.showLoginActivity(context)
                        }
                    }
                }
            }
        }
        // The field was assigned on the line above, so it is non-null here; getCourseList later
        // writes data into this same instance.
        return adapter!!
    }

    /**
     * initCover looks up ll_full_year_courses, so it runs after setCoverLayout.
     */
    override fun initView() {
        setEnableLoadmore(false)
        setCoverLayout(R.layout.cover_course)
        initCover()
        initHeader()
        autoRefresh()
    }

    /**
     * The start date sent to the server comes from DateUtils.get2MonthAfter applied to the current
     * time.
     */
    override fun onRefresh(refreshlayout: RefreshLayout?) {
        getCourseList(DateUtils.get2MonthAfter(Date()))
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {

    }

    /**
     * Rebuilds the footer before reloading, so a change in login or card state since the last load
     * updates both the footer and the list.
     */
    fun refresh() {
        initFooter()
        getCourseList(DateUtils.get2MonthAfter(Date()))
    }

    /**
     * Sizes are derived from screen width. For a 1080 px width, header_bg is 518 px tall (×0.48),
     * the header text's top margin is 300 px (518×0.58), and the list margin is −72 px (518×0.14).
     * The list therefore overlaps the bottom of the header image.
     */
    private fun initHeader() {
        setHeader(R.layout.fragment_course_header)

        // Moving the title down by the status bar height keeps it clear of the status bar.
        requireView().findViewById<RelativeLayout>(R.id.header).findViewById<View>(R.id.tv_title).layoutParams.let {
            it as RelativeLayout.LayoutParams
            it.topMargin = BarUtils.getStatusBarHeight()
            requireView().findViewById<RelativeLayout>(R.id.header).findViewById<View>(R.id.tv_title).layoutParams = it
        }

        requireView().findViewById<AppCompatImageView>(R.id.header_bg).layoutParams.let {
            it.width = BaseActivity.screenWidth
            it.height = (it.width * 0.48).toInt()
            requireView().findViewById<AppCompatImageView>(R.id.header_bg).layoutParams = it
        }

        requireView().findViewById<TextView>(R.id.tv_header_text).layoutParams.let {
            it as RelativeLayout.LayoutParams
            it.setMargins(ConvertUtils.dp2px(40f), (requireView().findViewById<AppCompatImageView>(R.id.header_bg).layoutParams.height * 0.58).toInt(), 0, 0)
            requireView().findViewById<TextView>(R.id.tv_header_text).layoutParams = it
        }
        setListMargins(0, -(requireView().findViewById<AppCompatImageView>(R.id.header_bg).layoutParams.height * 0.14).toInt(), 0, 0)
    }

    /**
     * Removes the footer only for a logged-in user whose role is not 1 or who has a card. In every
     * other case it inflates the footer and attaches its click handling.
     */
    fun initFooter() {
        // The footer is shown to logged-out users and to role 1 users without a card
        if (!BaseApplication.getInstance().isLogin || BaseApplication.getInstance().user_2.role != 1 || BaseApplication.getInstance().user_2.hasCard()) {
            // A logged-out user passes the outer check but fails this one, so execution falls
            // through and the footer is shown.
            if(BaseApplication.getInstance().isLogin){
                removeFooter()
                return
            }
        }
        setFooter(R.layout.fragment_course_footer)
        requireView().findViewById<RelativeLayout>(R.id.footer).setOnClickListener {
            if(BaseApplication.getInstance().isLogin){
                when {
                    // With no service cards but remaining stock, the user is sent to subscribed
                    // cards. With neither, the user is sent to buy a card. With service cards
                    // already, the click does nothing.
                    BaseApplication.getInstance().user_2.serviceCardCount == 0 && BaseApplication.getInstance().user_2.totalCardStocks > 0 -> {
                        IntentHelper.showMySubscribedCardActivity(context)
                    }
                    BaseApplication.getInstance().user_2.serviceCardCount == 0 && BaseApplication.getInstance().user_2.totalCardStocks == 0 -> {
                        IntentHelper.showBuyCardActivity(context)
                    }
                    else -> {

                    }
                }
            }else {
                IntentHelper.showLoginActivity(context)
            }
        }
    }

    fun initCover() {
        requireView().findViewById<LinearLayout>(R.id.ll_full_year_courses).setOnClickListener {
            if(schedule != ""){
                IntentHelper.showWebViewActivity(context, schedule, true)
            }
        }
    }

    /**
     * The only parameter is startDateStr. Success and failure both call finishRefresh, so the
     * refresh indicator stops either way.
     */
    private fun getCourseList(start: String) {
        val params = ArrayMap<String, Any?>().apply {
            put("startDateStr", start)
        }
        RequestHelper.doBaseRequest(
            activity!!,
            0,
            params,
            null,
            Urls.COURSE_LIST,
            object :
                RequestHelper.OnDataBack<List<MonthCourseBean>> {
                override fun onData(
                    pData: List<MonthCourseBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // Null data leaves the current list unchanged.
                    pData?.let {
                        // Months with no courses are dropped; for example, months holding 2, 0 and
                        // 1 courses become two rows.
                        adapter!!.setNewData(it.filter { monthItem ->
                            monthItem.itemVoList.size > 0
                        })
                    }
                    finishRefresh()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // A failure with no status object ends the refresh without a toast.
                    resultStatus?.let {
                        ToastUtils.showShort(resultStatus.message)
                    }
                    finishRefresh()
                }
            })
    }

    /**
     * Loads the schedule's image string into the schedule field; failures are ignored.
     */
    private fun schedule() {
        RequestHelper.doBaseRequest(
            activity!!,
            0,
            null,
            null,
            Urls.SCHEDULE,
            object : RequestHelper.OnDataBack<ScheduleBean>{
                override fun onData(pData: ScheduleBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        schedule = pData.image
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {

                }
            }
        )
    }

    /**
     * Fetching on every resume means the schedule value is reloaded each time the fragment returns
     * to the foreground.
     */
    override fun onResume() {
        super.onResume()
        schedule()
    }

}
