/*
 * Shows a paged, pull-to-refresh list of rating comments for the book whose id comes from the
 * launching intent's "id" extra. The inherited list activity asks this class for its footer, empty
 * view, layout manager, decoration and adapter. The refresh layout calls onRefresh and onLoadmore,
 * and each of them changes the inherited pageNum and then calls getDatas. getDatas posts bookId,
 * pageNum and size to the rating list URL and passes the decoded ScoreCommentBean list back
 * unchanged.
 */
package com.ixtanex.kangarooread.score.activity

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
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.score.adapter.BookScoreListAdapter
import com.ixtanex.kangarooread.score.entity.ScoreCommentBean
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV3Decoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class BookScoreListActivity : BaseAutoSetDataListV2Activity() {
    /**
     * This is read on first use. If the extra is missing it is 0, and 0 is still sent as bookId.
     */
    private val bookId: Int by lazy { intent.getIntExtra("id", 0) }
    private val adapter: BookScoreListAdapter by lazy {
        BookScoreListAdapter()
    }

    // 设置没有更多文字的 footerView
    override fun setFooterView(): View = layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)

    // 设置empty View
    override fun setEmptyView(): View = layoutInflater.inflate(R.layout.empty_search_book, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    //RecyclerView的LayoutManager
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? = LinearLayoutManager(applicationContext)

    //本列表的ItemDecoration
    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = LinearItemWithBorderV3Decoration(ConvertUtils.dp2px(12f),ConvertUtils.dp2px(16f), 0)

    //本列表的Adapter
    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Setting pageNum back to 1 before fetching makes getDatas pass true as getList's first
        // argument.
        pageNum = 1
        getDatas()
    }

    override fun onLoadmore(refreshLayout: RefreshLayout) {
        // pageNum is raised before the request, so the first load-more after a refresh asks for
        // page 2.
        pageNum++
        getDatas()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.parseColor("#F6F6F6"))
        setEmptyText(R.id.tv_text, "暂无用户评价")
        // This first fetch runs after super.onCreate, so pageNum is 1 and getList gets true.
        getDatas()
    }

    private fun getDatas(){
        val params = ArrayMap<String,Any>()
        params["bookId"] = bookId
        params["pageNum"] = pageNum
        params["size"] = size
        // The first argument is true only for page 1 and false for every later page. The handler
        // returns the parsed list as it is, with no filtering.
        getList(pageNum == 1, 0, params, null, Urls.APPARISE_LIST, object : BaseAutoSetDataListV2Activity.OnHandleJson<List<ScoreCommentBean>, ScoreCommentBean> {
            override fun onHandle(pData: List<ScoreCommentBean>?): List<ScoreCommentBean>? = pData
        })
    }

    override fun showActionBar(): Boolean = true
    override fun showBackBtn(): Boolean = true
    override fun isImmerse(): Boolean = true
    override fun getActionBarTitle(): String = "绘本评价"
    override fun getActionBarBackgroundColor(): Int = 0
    override fun registerEventbus(): Boolean = false
}
