/*
 * Loads a paged list of experience records from Urls.UPGRADE_MISSIN_RECORD and shows them under a
 * fixed header. onCreate attaches the header and requests the first page. onRefresh and onLoadmore
 * change the inherited pageNum and call the same request. The callback replaces the list for page
 * 1 and appends for later pages. When no more pages are reported, it adds an end-of-list footer
 * once, and a failed request steps pageNum back.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.ExperienceDetailBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout

class ExperienceDetailActivity : BaseListActivity() {

    private val adapter: ExperienceDetailAdapter by lazy {
        ExperienceDetailAdapter(arrayListOf())
    }

    /**
     * These three views are inflated against the RecyclerView's parent with attach set to false,
     * so they get its layout params but are not added to it. Being lazy, they must only be touched
     * after super.onCreate has set the content view.
     */
    private val headerView by lazy { layoutInflater.inflate(R.layout.header_experience_detail, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }

    private val footerView by lazy { layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }

    /**
     * Its text is set in setEmptyView, but the adapter only uses it when the first page comes back
     * empty.
     */
    private val emptyView by lazy { layoutInflater.inflate(R.layout.empty_textview, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }

    override fun getActionBarTitle(): String {
        return "经验值明细"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean = true

    override fun showActionBar(): Boolean = true

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Going back to page 1 makes the callback replace the data instead of appending, so a
        // refresh never duplicates rows.
        pageNum = 1

        upgradeMissionRecord()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // The page number goes up before the request. onFail undoes this, so a failed page is
        // requested again on the next load-more.
        pageNum ++

        upgradeMissionRecord()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setBackgroundColor(Color.WHITE)

        // With both gestures turned off here, the direct request below is what loads the data.
        setEnableLoadmore(false)
        setEnableRefresh(false)

        setEmptyView()

        // The header is added before any data arrives, so it is already in place above the first
        // page.
        adapter.addHeaderView(headerView)

        upgradeMissionRecord()

    }

    private fun setEmptyView() {
        emptyView.findViewById<TextView>(R.id.tv_empty).text = "暂无相关信息"
    }

    private fun upgradeMissionRecord(){
        val param = ArrayMap<String, Any>()
        param["pageNum"] = pageNum
        param["size"] = size

        RequestHelper.doBaseRequest(this, 0, param, null, Urls.UPGRADE_MISSIN_RECORD, object : RequestHelper.OnDataBack<List<ExperienceDetailBean>?> {
            override fun onData(pData: List<ExperienceDetailBean>?, hasMore: Boolean?, dataCount: String?) {

                // A null list skips the list update, but the hasMore handling below still runs.
                pData?.run {
                    if (pageNum == 1) {
                        adapter.setNewData(pData)

                        if (pData.isEmpty()) {
                            // The empty view is only set for an empty first page. An empty later
                            // page leaves the rows already loaded on screen.
                            adapter.emptyView = emptyView
                        }
                    } else {
                        adapter.addData(this)
                    }
                }

                // A null hasMore counts as having no more pages.
                setHasMorePages(hasMore?: false)

                if (hasMore == null || !hasMore) {
                    // The footer count check stops the footer being added again when the last page
                    // is reached more than once.
                    if (adapter.footerLayoutCount == 0) {
                        adapter.addFooterView(footerView)
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // A failure only shows the message and rolls back the page. The list is left
                // untouched.
                resultStatus?.run { AppUtil.showShort(message) }
                // The page only rolls back above 1. For example, if load-more from 2 to 3 fails,
                // pageNum returns to 2, while a failed first page stays at 1.
                if (pageNum > 1) pageNum --
            }
        })

    }

}
