/*
 * Shows the course list, reloading two course lists by type each time the screen resumes. Type 3
 * fills the main adapter, sets the studied-count header and is kept as requiredCourses. Type 4
 * fills a two-column grid inside the footer. The footer's toggle switches the main list between
 * all type-3 courses and only the first one. Tapping a course in either list opens a mini program
 * page with that course's id.
 */
package com.ixtanex.kangarooread.course.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.course.entity.CourseBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class CourseAllListActivity:BaseListActivity() {


    /**
     * Read from the "SCROLL" intent extra and cleared after the first scroll, so reloads on later
     * resumes leave the position alone.
     */
    private var scrollToBottom = false
    private val adapter : CourseAllAdapter by lazy {  CourseAllAdapter(arrayListOf())}
    private val footerAdapter : CourseFooterAdapter by lazy {  CourseFooterAdapter(arrayListOf())}
    /**
     * Inflated against the RecyclerView's parent for layout params without attaching, then reused
     * by every call to setHeaderView.
     */
    private val headerView : View by lazy {  layoutInflater.inflate(R.layout.header_course_all_list,findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,false) }
    private val footerView : View by lazy {  layoutInflater.inflate(R.layout.footer_course_all_list,findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,false) }
    /**
     * True while the main adapter shows every course in requiredCourses, false while it shows only
     * the first.
     */
    private var showAllCourses = true
    /**
     * Last non-null type-3 result, kept so the footer toggle can restore the full list after
     * collapsing it.
     */
    private var requiredCourses : List<CourseBean> = arrayListOf()

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearItemDecoration(ConvertUtils.dp2px(15f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableRefresh(false)
        setEnableLoadmore(false)


        scrollToBottom = intent.getBooleanExtra("SCROLL",false)



        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as CourseBean
            IntentHelper.showMiniProgram("WX_APP_ID_PLACEHOLDER",
                    "MINI_PROGRAM_ID_PLACEHOLDER",
                    "/pages/course-detail/index?id=${item.id}")
        }
    }


    override fun onResume() {
        super.onResume()
        // Both requests run on every resume, and each response is routed by its type in
        // getCollegeList.
        getCollegeList(3)
        getCollegeList(4)
    }

    @SuppressLint("SetTextI18n")
    private fun setHeaderView(pData : List<CourseBean>){
        // Runs on every type-3 response, so the header is added only when none is attached yet.
        if (adapter.headerLayoutCount == 0){
            adapter.addHeaderView(headerView)
        }
        // Counts courses with status 2 against the total, e.g. 5 courses with 2 at status 2 shows
        // "已学习2/5".
        val list = pData.filter {
            it.status == 2
        }
        headerView.findViewById<TextView>(R.id.tv_has_studied_count).text =
                "已学习${list.size}/${pData.size}"


    }

    private fun setFooterView(pData : List<CourseBean>){
        if(adapter.footerLayoutCount == 0){
            adapter.addFooterView(footerView)

        }
        // Set on every call, replacing the previous listener rather than adding another.
        footerView.findViewById<View>(R.id.layout_more).setOnClickListener{
            if(showAllCourses){
                footerView.findViewById<View>(R.id.ic_arrow).rotation = 90f
                // take(1) leaves an empty list unchanged, so collapsing with no courses shows
                // none.
                adapter.setNewData(requiredCourses.take(1))
                showAllCourses = false
            }else{
                footerView.findViewById<View>(R.id.ic_arrow).rotation = -90f
                adapter.setNewData(requiredCourses)
                showAllCourses = true
            }
        }
        val list = footerView.findViewById<RecyclerView>(R.id.rv_list)
        // Manager, decoration and adapter are each set only once, so repeated type-4 responses do
        // not stack grid decorations.
        if(list.layoutManager == null){
            list.layoutManager = GridLayoutManager(applicationContext,2)
        }
        if (list.itemDecorationCount == 0){
            list.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(15f),2,false))
        }
        if(list.adapter == null){
            list.adapter = footerAdapter

            // Attached together with the adapter so it is registered once.
            footerAdapter.setOnItemClickListener { adapter, view, position ->
                val item = adapter.data[position] as CourseBean
                IntentHelper.showMiniProgram("WX_APP_ID_PLACEHOLDER",
                        "MINI_PROGRAM_ID_PLACEHOLDER",
                        "/pages/course-detail/index?id=${item.id}")
            }
        }
        footerAdapter.setNewData(pData)
    }


    /**
     * The type is sent as the single path argument of COLLEGE_ALL_LIST; 3 and 4 are the only
     * values used here.
     */
    private fun getCollegeList(type : Int){
        RequestHelper.doBaseRequest(this,
            0,
            null,
            arrayOf(type.toString()),
            Urls.COLLEGE_ALL_LIST,
            object : RequestHelper.OnDataBack<List<CourseBean>>{
                override fun onData(pData: List<CourseBean>?, hasMore: Boolean?, dataCount: String?) {
                    // A null list is ignored, keeping whatever the adapters already show.
                    pData?.let {
                        if (type == 3){
                            requiredCourses = it
                            setHeaderView(it)
                            adapter.setNewData(it)
                            if (scrollToBottom){
                                scrollToBottom = false
                                // +1 skips past the header so the footer comes into view
                                findViewById<RecyclerView>(R.id.recyclerView).postDelayed({
                                    // With 4 courses the header sits at 0, courses at 1 to 4 and
                                    // the footer at 5.
                                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter.data.size + 1)
                                },300)
                            }
                        }else{
                            setFooterView(it)
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // A failure without a status object is dropped silently.
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }

            }
        )

    }


    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "好奇谷学院"
    }

    override fun isImmerse(): Boolean {
        return true
    }

    /**
     * Refresh and load-more are disabled in onCreate, so these handlers stay empty.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

}
