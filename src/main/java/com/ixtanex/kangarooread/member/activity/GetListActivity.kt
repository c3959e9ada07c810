/*
 * Loads one unpaged list of GetManagerBean items from Urls.ACTIVE_GET_LIST when the screen is
 * created and shows it through GetManagerListAdapter, with pull-to-refresh and load-more switched
 * off. onCreate prepares a fixed-height footer and the empty-state label before it starts the
 * request. The callback then only has to replace the data and, on a null or empty result, attach
 * the already-labelled empty view. Tapping a row passes that row's campaignId to
 * IntentHelper.showGetManagerActivity.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.GetManagerBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

class GetListActivity : BaseListActivity() {

    private val adapter by lazy { GetManagerListAdapter(arrayListOf()) }

    /**
     * Inflated against the RecyclerView's parent without attaching, so it gets that parent's
     * layout params but only appears once adapter.setEmptyView adds it; being lazy, it must first
     * be read after the layout is set, or the lookup and the cast fail.
     */
    private val emptyView by lazy {
        val parent = findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.empty_all_page, parent, false)
    }

    /**
     * Follows the same inflation rule as emptyView; setFooterView shrinks this one into a fixed
     * spacer below the rows.
     */
    private val footerView by lazy {
        val parent = findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.empty_layout, parent, false)
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(applicationContext)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        // Refresh and load-more stay off because the list is fetched once, which is why onRefresh
        // and onLoadmore do nothing.
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setFooterView()
        setEmptyView()
        getMemberOrderList()
        adapter.setOnItemClickListener { adapter, _, position ->
            IntentHelper.showGetManagerActivity(applicationContext, (adapter.data[position] as GetManagerBean).campaignId)
        }
    }

    private fun setFooterView() {
        // The count check keeps a repeated call from adding a second footer.
        if (adapter.footerLayoutCount == 0) adapter.addFooterView(footerView)
        // Sizes the footer's inner view to the screen width and 15dp high; on a density-3 screen
        // that is 45 px.
        AppUtil.resizeView(footerView.findViewById(R.id.empty), BaseActivity.screenWidth, ConvertUtils.dp2px(15f))
    }

    private fun setEmptyView() {
        emptyView.findViewById<TextView>(R.id.tv_empty_content).text = "暂无更多"
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {}

    override fun onRefresh(refreshlayout: RefreshLayout) { }

    private fun getMemberOrderList() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null,
                Urls.ACTIVE_GET_LIST,
                object : RequestHelper.OnDataBack<List<GetManagerBean>> {
                    override fun onData(pData: List<GetManagerBean>?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        adapter.setNewData(pData)
                        // Only a null or empty result attaches the empty view; a filled list never
                        // adds it.
                        if (pData.isNullOrEmpty()) adapter.setEmptyView(emptyView)
                    }
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        // A failure without a status still closes the dialog but shows no message.
                        resultStatus?.let { AppUtil.showShort(it.message) }
                    }
                })
    }

    override fun showActionBar(): Boolean = true

    override fun isImmerse(): Boolean = true

    override fun getActionBarBackgroundColor() = Color.TRANSPARENT

    override fun showBackBtn(): Boolean = true

    override fun getActionBarTitle(): String = "Get管理"

    override fun registerEventbus(): Boolean = false
}
