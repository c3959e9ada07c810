/*
 * Shows a paged list of campaigns under a cover header, on top of the refresh and paging support
 * of BaseListActivity. onResume and onRefresh reset pageNum to 1, and onLoadmore advances it. All
 * three then call getCampaignList, which fetches that page and either replaces or extends the
 * adapter's data, then updates hasMorePages. Tapping a row opens one of two detail screens. The
 * cover's order icon opens the user's own list or the login screen.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class GetListActivity : BaseListActivity() {
    /**
     * Starts empty. setAdapter hands this instance to the list, and getCampaignList fills it.
     */
    private val adapter: CampaignAdapter by lazy {
        CampaignAdapter(arrayListOf())
    }

    /**
     * Inflated against the RecyclerView's parent for layout params but not attached, so it needs
     * the RecyclerView to exist on first use. It is built only when a result is first empty or
     * missing.
     */
    private val emptyView: View by lazy {
        val inflate = layoutInflater.inflate(R.layout.empty_all_page,
                findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
        inflate
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearTopItemDecoration(ConvertUtils.dp2px(20f))
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        getCampaignList()
    }

    override fun onLoadmore(refreshLayout: RefreshLayout) {
        // For example, after page 1 has loaded, the next load-more requests page 2.
        pageNum++
        getCampaignList()
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        // Alpha is zero, so the action bar is fully transparent over the cover.
        return 0x00000000
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String? {
        return "乐学堂Get"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.parseColor("#F8F8F8"))
        setCoverLayout(R.layout.cover_get_list)

        // The order icon is looked up inside the cover that setCoverLayout just added, so the
        // cover must be set first.
        findViewById<RelativeLayout>(R.id.coverLayout).apply {
            findViewById<View>(R.id.iv_order).setOnClickListener {
                if(BaseApplication.getInstance().isLogin()) {
                    IntentHelper.showMyGetListActivity(applicationContext)
                } else {
                    IntentHelper.showLoginActivity(applicationContext)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            setPadding(0,0,0,ConvertUtils.dp2px(20f))
        }


        // position indexes the adapter's current data. courseType 1 opens one detail screen, and
        // any other value opens the other. Both receive the campaign id and 2.
        adapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            val item = (baseQuickAdapter.data[position] as CampaignBean)
            if(item.courseType == 1) {
                IntentHelper.showGetDetailActivity(applicationContext, item.id, 2)
            } else {
                IntentHelper.show2680GetDetailActivity(applicationContext, item.id, 2)
            }
        }
    }

    /**
     * The list reloads on every resume, including the first one, starting again from page 1.
     */
    override fun onResume() {
        super.onResume()
        pageNum = 1
        getCampaignList()
    }

    private fun getCampaignList() {
        // Each page holds 20 items, so pageNum 3 asks for items 41 to 60.
        RequestHelper.doBaseRequest(this, 0, ArrayMap<String, Any>().apply {
            put("pageNum", pageNum)
            put("pageSize", 20)
        }, null, Urls.CAMPAIGN_LIST, object : RequestHelper.OnDataBack<List<CampaignBean>> {
            override fun onData(pData: List<CampaignBean>?, hasMore: Boolean?, dataCount: String?) {
                // Both spinners are finished whichever gesture started the request.
                finishLoadmore()
                finishRefresh()
                if (pData != null) {
                    // Page 1 replaces the list, and the empty view is attached only when that page
                    // has no rows. Later pages append.
                    if (pageNum == 1) {
                        adapter.setNewData(pData)
                        if(pData.isEmpty()) {
                            adapter.emptyView = emptyView
                        }
                    } else {
                        adapter.addData(pData)
                    }
                    // A null hasMore counts as no further pages.
                    hasMorePages = hasMore ?: false
                } else {
                    // Missing data clears the list and shows the empty view, whatever page was
                    // requested.
                    adapter.setNewData(arrayListOf())
                    adapter.emptyView = emptyView
                }

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                finishLoadmore()
                finishRefresh()
                // After a failure, further load-more is turned off. A message appears only when a
                // status object came back.
                hasMorePages = false
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

}
