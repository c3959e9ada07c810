/*
 * Shows a paged list of courses: either all campaigns, or those for the tag id passed in the
 * intent. getList builds the page request and picks the endpoint from the tag id and the FLAG
 * extra. Its callback replaces the list on page 1, appends on later pages, and manages the
 * end-of-list footer and the empty view. onRefresh resets pageNum to 1 and onLoadmore advances it
 * before calling getList, so pageNum from the base class is the state both paths share. Load-more
 * is switched off in onCreate.
 */
package com.ixtanex.kangarooread.course.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ethanhua.skeleton.Skeleton
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.course.adapter.CourseAdapter
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

class CourseListActivity : BaseListActivity() {

    /**
     * Defaults to 0 when the extra is missing, which getList treats as no tag.
     */
    private val tagId by lazy { intent.getIntExtra("id", 0) }

    /**
     * Only consulted when tagId is non-zero.
     */
    private val isSpecial by lazy { intent.getBooleanExtra("FLAG", false) }

    /**
     * Only the initial load touches this value, so pull-to-refresh runs without a skeleton.
     */
    private val skeletonScreen by lazy {
        Skeleton.bind(findViewById<RecyclerView>(R.id.recyclerView))
                .adapter(adapter)
                .load(R.layout.item_skeleton_news)
                .show()
    }

    private val adapter by lazy { CourseAdapter(3) }

    /**
     * Added below the list once the last page has arrived and there is at least one item.
     */
    private val footerView by lazy {
        layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    private val emptyView by lazy {
        layoutInflater.inflate(R.layout.empty_all_page, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "相关课程"
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        // Refresh restarts from the first page so the callback replaces the list rather than
        // appending to it.
        pageNum = 1
        getList(false)
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // pageNum is advanced before the request, and the callback reads it to choose append over
        // replace.
        pageNum += 1
        getList(false)
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableLoadmore(false)
        // Only this initial load shows the skeleton.
        getList(true)
        adapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as CampaignBean
            // courseType 1 opens one detail screen and any other value opens the other, passing 2
            // as the third argument.
            if (bean.courseType == 1) {
                IntentHelper.showGetDetailActivity(
                    applicationContext,
                    bean.id, 2
                )
            } else {
                IntentHelper.show2680GetDetailActivity(
                    applicationContext,
                    bean.id, 2
                )
            }
        }
    }


    private fun getList(showProgressDialog: Boolean) {
        if (showProgressDialog) {
            // Touching the lazy value binds and shows the skeleton
            skeletonScreen
        }
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["pageSize"] = 20
        // tagId is sent only when set: on the first page, id 5 with FLAG true sends pageNum 1,
        // pageSize 20 and tagId 5 to GET_CAMP_BY_TAG, while id 0 sends only the paging pair to
        // CAMPAIGN_LIST.
        if (tagId != 0) {
            map["tagId"] = tagId
        }
        RequestHelper.doBaseRequest(this, 0,
            map, null,
            if (tagId == 0) {
                Urls.CAMPAIGN_LIST
            } else {
                if (isSpecial) {
                    Urls.GET_CAMP_BY_TAG
                } else {
                    Urls.CAMP_TAG_LIST
                }
            }, object : RequestHelper.OnDataBack<List<CampaignBean>> {
                override fun onData(pData: List<CampaignBean>?, hasMore: Boolean?, dataCount: String?) {
                    // Skipping this when the flag is false also avoids creating the lazy skeleton,
                    // which would show it.
                    if (showProgressDialog) {
                        skeletonScreen.hide()
                    }
                    finishLoadmore()
                    finishRefresh()
                    pData?.let {
                        // pageNum is read when the response arrives, so it reflects the value set
                        // by onRefresh or onLoadmore before the call.
                        if(pageNum == 1) {
                            adapter.setNewData(it)
                            if (it.isEmpty()) {
                                adapter.setEmptyView(emptyView)
                            }
                        } else {
                            adapter.addData(it)
                        }
                        // A null hasMore counts as no more pages.
                        setHasMorePages(hasMore ?: false)
                        // While more pages exist the end footer is removed; after the last page it
                        // is added once, and only if the list has items.
                        if (hasMore == true) {
                            adapter.removeAllFooterView()
                        } else if (adapter.footerLayoutCount == 0) {
                            if (adapter.data.size > 0) {
                                adapter.addFooterView(footerView)
                            }
                        }
                    } ?: run {
                        // Null data clears whatever was shown, on any page, and shows the empty
                        // view.
                        adapter.setNewData(ArrayList())
                        adapter.setEmptyView(emptyView)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (showProgressDialog) {
                        skeletonScreen.hide()
                    }
                    finishLoadmore()
                    finishRefresh()
                    // A failure stops further paging, and the list keeps its current items.
                    setHasMorePages(false)
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }
}
