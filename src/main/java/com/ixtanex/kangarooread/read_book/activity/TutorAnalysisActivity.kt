/*
 * Shows a paged list of tutor recommendations tied to one book, passed in as the "id" intent
 * extra. The base list activity drives the screen through the overridden hooks: layout manager,
 * decoration, adapter, empty and footer views, and action bar settings. Each page is fetched by
 * the private getList, which sends bookId, pageNum and size to the post-by-book endpoint and hands
 * the result back to the base class unchanged. onCreate must call super first, so the view exists
 * before the header is inflated against the RecyclerView's parent and the first page is requested.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.creator.entity.WriterPageBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.tab_find.adapter.TutorRecommendAdapter
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class TutorAnalysisActivity : BaseAutoSetDataListV2Activity() {

    /**
     * Falls back to 0 when the launching intent carries no "id" extra, so the request is still
     * sent, with bookId 0.
     */
    private val bookId by lazy { intent.getIntExtra("id", 0) }
    /**
     * The RecyclerView's parent is passed only to get matching layout params; false keeps the view
     * unattached so the adapter can own it as a header.
     */
    private val headerView by lazy { layoutInflater.inflate(R.layout.header_tutor_list, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }
    private val adapter by lazy { TutorRecommendAdapter() }

    override fun setFooterView(): View = layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)

    override fun setEmptyView(): View = layoutInflater.inflate(R.layout.empty_search_book, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(applicationContext)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration
            = LinearItemWithBorderV2Decoration(ConvertUtils.dp2px( 30f), ConvertUtils.dp2px( 14f), ConvertUtils.dp2px( 10f))

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    /**
     * Pull to refresh restarts paging from the first page, so a refresh after loading page 3 asks
     * for page 1 again.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        getList()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum = pageNum + 1
        getList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Load more is switched off here, so onLoadmore only runs if something later turns it back
        // on.
        setEnableLoadmore(false)
        setEmptyText(R.id.tv_text, "暂无相关数据")
        adapter.addHeaderView(headerView)
        getList()
    }

    private fun getList() {
        val map = ArrayMap<String, Any>().apply {
            put("bookId", bookId)
            put("pageNum", pageNum)
            put("size", this@TutorAnalysisActivity.size)
        }
        getList(true, 0, map, null, Urls.SEARCH_CREATE_WRITE_POST_BY_BOOK, object : BaseAutoSetDataListV2Activity.OnHandleJson<List<WriterPageBean>, WriterPageBean> {
            override fun onHandle(data: List<WriterPageBean>?): List<WriterPageBean>? {
                return data
            }
        })
    }
    override fun isImmerse(): Boolean = true
    override fun showActionBar(): Boolean = true
    override fun showBackBtn(): Boolean = true
    override fun getActionBarTitle(): String = "领读者推荐"
    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT
    override fun registerEventbus(): Boolean = false

}
