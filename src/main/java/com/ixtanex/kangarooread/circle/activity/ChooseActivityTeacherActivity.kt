/*
 * Shows a paged list of teachers for the circle passed in the "id" extra, lets the user tick any
 * number of them, and returns the ticked ones through EventBus when the action-bar confirm text is
 * tapped. onCreate sets up the base list screen and requests page one behind a skeleton
 * placeholder. getTeacherList then either replaces or extends the adapter's data, depending on
 * pageNum. Selection state lives on each ActivityTeacherBean, so the adapter rows and the confirm
 * handler read the same flags.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.circle.entity.ActivityTeacherBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus

class ChooseActivityTeacherActivity : BaseListActivity() {
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }


    /**
     * The first access of this lazy value binds the skeleton to the list and shows it, so reading
     * the property is what starts the placeholder.
     */
    private val skeletonScreen: RecyclerViewSkeletonScreen by lazy {
        Skeleton.bind(findViewById<RecyclerView>(R.id.recyclerView)).adapter(adapter).load(R.layout.item_skeleton_news).show()
    }

    /**
     * A missing extra falls back to 0, which is sent as circleId unchanged.
     */
    private val circleId by lazy {
        intent.getIntExtra("id", 0)
    }
    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
    }

    /**
     * Advances the page before requesting it; onFail steps it back so the same page is requested
     * again next time.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum++
        getTeacherList(false)
    }

    override fun getActionBarTitle(): String {
        return "选择老师"
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    private val adapter by lazy {
        ChooseTeacherAdapter(this, mutableListOf())
    }

    override fun setAdapter() = adapter

    /**
     * Inflated against the list's parent without attaching, so it takes that parent's layout
     * params; it is added as a footer once no more pages remain.
     */
    private val footerView by lazy{
        layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }


    private val emptyView by lazy {
        layoutInflater.inflate(R.layout.empty_textview, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun showActionBar() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        stopAnimator()
        // Only fills in the empty view's text here; the view is handed to the adapter later, when
        // a response is empty or null.
        setEmptyView()
        setRightText("确认", 16f)
        setBackgroundColor(Color.WHITE)
        // Tapping a row flips its bean's flag and redraws only that row, where the adapter maps
        // the flag onto iv_select.
        adapter.setOnItemClickListener { adapter, view, position ->
            (adapter.data[position] as ActivityTeacherBean).apply {
                isSelected = !isSelected
            }
            adapter.notifyItemChanged(position)
        }
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            // Collects the ticked beans from all loaded pages; an empty list is still posted if
            // nothing was ticked.
            val list = adapter.data.filter {
                it.isSelected
            }
            EventBus.getDefault().post(EventBusNotice.ChooseTeacher("", list.toMutableList()))
            finish()
        }
        getTeacherList(true)
    }

    private fun setEmptyView(){
        emptyView.findViewById<TextView>(R.id.emptyTv).text = "暂无数据"
    }


    private fun getTeacherList(showSkeletonScreen: Boolean) {
        if (showSkeletonScreen) {
            // first access of the lazy value binds and shows the skeleton
            skeletonScreen
        }
        val pramas = ArrayMap<String, Any>().apply {
            put("circleId", circleId)
            put("pageNum", pageNum)
            put("size", this@ChooseActivityTeacherActivity.size)
        }
        RequestHelper.doBaseRequest(
            this,
            0,
            pramas,
            null,
            Urls.SELECT_ACTIVITY_TEACHER,
            object : RequestHelper.OnDataBack<MutableList<ActivityTeacherBean>> {
                override fun onData(
                    pData: MutableList<ActivityTeacherBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (showSkeletonScreen) {
                        skeletonScreen.hide()
                    }
                    finishLoadmore()
                    finishRefresh()
                    if (pData != null) {
                        // Page 1 replaces the list and shows the empty view if the server returned
                        // nothing; later pages are appended.
                        if (pageNum == 1) {
                            adapter.setNewData(pData)
                            if(pData.isEmpty()){
                                adapter.setEmptyView(emptyView)
                            }
                        } else {
                            adapter.addData(pData)
                        }
                        // A null hasMore counts as no more pages.
                        setHasMorePages(hasMore ?: false)
                        if (hasMore == true) {
                            adapter.removeAllFooterView()
                        } else if (adapter.footerLayoutCount == 0 && adapter.data.size > 0) {
                            adapter.addFooterView(footerView)
                        }
                    } else {
                        adapter.setNewData(arrayListOf())
                        adapter.setEmptyView(emptyView)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (showSkeletonScreen) {
                        skeletonScreen.hide()
                    }
                    finishLoadmore()
                    finishRefresh()
                    // Undoes onLoadmore's increment but never drops below page 1.
                    if (pageNum > 1) pageNum--
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })

    }

}
