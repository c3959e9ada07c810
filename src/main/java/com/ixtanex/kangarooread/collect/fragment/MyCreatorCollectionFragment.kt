/*
 * Shows the creators the user has collected as a vertical list with bordered rows, inside a page
 * that has no action bar, title or back button. Like the book collection screen, it supplies the
 * layout manager, decoration, adapter and the empty and footer views to the base list fragment.
 * initView turns off load-more and requests data from the writer collection endpoint. Refresh
 * resets pageNum to 1 and fetches again. This screen does not subscribe to EventBus.
 */
package com.ixtanex.kangarooread.collect.fragment

import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.creator.entity.WriterPageBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.tab_find.adapter.TutorRecommendAdapter
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class MyCreatorCollectionFragment : BaseAutoSetDataListFragment() {
    companion object {
        fun newInstance(): MyCreatorCollectionFragment {
            val fg = MyCreatorCollectionFragment()
            return fg
        }
    }
    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    /**
     * Uses the RecyclerView's parent as the inflation parent, so it must be called after the
     * fragment view is created.
     */
    override fun setFooterView(): View {
        return LayoutInflater.from(activity).inflate(
                R.layout.no_data_view, view?.findViewById<RecyclerView>(R.id.recyclerView)?.parent as ViewGroup, false
        )
    }

    override fun setEmptyView(): View {
        return LayoutInflater.from(activity).inflate(
                R.layout.empty_search_book, view?.findViewById<RecyclerView>(R.id.recyclerView)?.parent as ViewGroup, false
        )
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        // Spacing in dp, converted to pixels for the border decoration, with values of 30, 30 and
        // 10.
        return LinearItemWithBorderV2Decoration(ConvertUtils.dp2px(30f), ConvertUtils.dp2px(30f), ConvertUtils.dp2px(10f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun initData() {

    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        pageNum = 1
        getList()
    }

    /**
     * Only increments the page and fetches. Load-more is turned off in initView, so this runs only
     * if it is enabled again.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        pageNum += 1
        getList()
    }

    override fun initView() {
        setEnableLoadmore(false)
        setEmptyText(R.id.tv_text, "\u6682\u65e0\u76f8\u5173\u6570\u636e")
        getList()
    }

    private val adapter: TutorRecommendAdapter by lazy {
        return@lazy TutorRecommendAdapter()
    }

    private fun getList() {
        val postParams = ArrayMap<String, Any>()
        postParams["pageNum"] = pageNum
        postParams["size"] = size
        // Always passes true as the first argument, unlike the book list, which passes true only
        // when pageNum is 1. A null result is replaced with an empty list.
        getList(true, 1, postParams, null, Urls.GET_WRITER_COLLECT_LIST, object : OnHandleJson<List<WriterPageBean>, WriterPageBean> {
            override fun onHandle(pData: List<WriterPageBean>?): List<WriterPageBean> {
                return pData ?: mutableListOf()
            }

        })
    }

}
