/*
 * Shows combined search results as one section per category. Each section has a nested list of at
 * most three items and a "more" count badge. getDatas stores the keyword and shows a progress
 * dialog. It then loads SEARCH_ALL_DATA through getList, and onHandle dismisses the dialog. While
 * binding a section, the adapter builds the same category adapters that SearchBookFragment uses
 * and hands them the stored keyword. Tapping a section's badge asks SearchActivity to scroll its
 * view pager to that section's category.
 */
package com.ixtanex.kangarooread.search.fragment

import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.search.activity.SearchActivity
import com.ixtanex.kangarooread.search.adapter.NewSearchBookAdapter
import com.ixtanex.kangarooread.search.adapter.NewSearchBookListAdapter
import com.ixtanex.kangarooread.search.adapter.NewSearchCircleAdapter
import com.ixtanex.kangarooread.search.adapter.NewSearchGetCourseAdapter
import com.ixtanex.kangarooread.search.adapter.NewSearchReaderAdapter
import com.ixtanex.kangarooread.search.entity.SearchBean
import com.ixtanex.kangarooread.search.entity.SearchRecommendBean
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * <pre>
 *  @describe 搜索推荐界面
 *  <pre/>
 */

class SearchRecommendFragment : BaseAutoSetDataListFragment() {

    /**
     * The keyword shown in the current results. It is read by every nested adapter when each row
     * is bound, so it must be set before the results arrive.
     */
    var content = ""

    companion object {
        fun newInstance(): SearchRecommendFragment {
            return SearchRecommendFragment()
        }
    }

    override fun initData() {
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
    }

    override fun setFooterView(): View {
        return layoutInflater.inflate(
            R.layout.no_data_view, (view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup), false
        )
    }

    override fun setEmptyView(): View {
        return layoutInflater.inflate(
            R.layout.empty_search_book, (view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup), false
        )
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(context)
    }

    /**
     * The outer list has no decoration; each nested list adds its own when a row is bound.
     */
    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    /**
     * Outer adapter with one row per SearchRecommendBean. Each row holds a title, a count badge
     * and its own nested RecyclerView.
     */
    private val adapter by lazy {
        val arrayList = mutableListOf<SearchRecommendBean>()
        object : CommonAdapter<SearchRecommendBean>(R.layout.item_search_recommend, arrayList) {

            override fun convert(helper: BaseViewHolder, item: SearchRecommendBean?) {
                item?.let { it ->
                    helper.run {
                        // The badge shows how many results the three visible ones leave out,
                        // capped at "99+". For example, count 5 shows "2", count 150 shows "99+",
                        // and a count of 3 or less hides the badge.
                        setText(R.id.tv_title, it.label)
                            .setVisible(R.id.ll_count, it.count > 3)
                            .setText(
                                R.id.tv_item_count, (it.count - 3).let { count ->
                                    if (count > 99) {
                                        "99+"
                                    } else {
                                        "$count"
                                    }
                                }
                            )
                            .addOnClickListener(R.id.ll_count)
                        val rv: RecyclerView = getView(R.id.recyclerView)
                        // Row views are recycled, so the nested list may already be set up. These
                        // checks add the layout manager and decoration only once; otherwise
                        // decorations would stack up on every bind.
                        if (rv.layoutManager == null) {
                            rv.layoutManager = LinearLayoutManager(context)
                        }
                        if (rv.itemDecorationCount == 0) {
                            rv.addItemDecoration(
                                LinearItemWithBorderV2Decoration(ConvertUtils.dp2px(25f), 0, 0)
                            )
                        }
                        // Each section shows at most the first three results
                        if (it.type == 1) {
                            // A fresh nested adapter is created on each bind, with 0 as its type
                            // argument. SearchBookFragment passes its real category instead. The
                            // keyword is applied right after construction.
                            rv.adapter = NewSearchBookAdapter(
                                mContext,
                                it.list.take(3) as MutableList<SearchBean>, 0
                            )
                            (rv.adapter as NewSearchBookAdapter).searchText = content
                        } else if (it.type == 2) {
                            rv.adapter = NewSearchBookListAdapter(
                                mContext,
                                it.list.take(3) as MutableList<SearchBean>, 0
                            )
                            (rv.adapter as NewSearchBookListAdapter).searchText = content
                        } else if (it.type == 3) {
                            rv.adapter = NewSearchReaderAdapter(
                                mContext,
                                it.list.take(3) as MutableList<SearchBean>, 0
                            )
                            (rv.adapter as NewSearchReaderAdapter).searchText = content
                        } else if (it.type == 4) {
                            rv.adapter = NewSearchGetCourseAdapter(
                                mContext,
                                it.list.take(3) as MutableList<SearchBean>, 0
                            )
                            (rv.adapter as NewSearchGetCourseAdapter).searchText = content
                        } else if (it.type == 5) {
                            rv.adapter = NewSearchCircleAdapter(
                                mContext,
                                it.list.take(3) as MutableList<SearchBean>, 0
                            )
                            (rv.adapter as NewSearchCircleAdapter).searchText = content
                        }
                    }
                }
            }
        }
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun initView() {
        setEnableOverScrollDrag(false)
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setEmptyText(R.id.tv_text, "暂无相关数据")
        // The badge click comes from the addOnClickListener registered in convert. The activity
        // check keeps requireActivity from throwing once the fragment is detached. The row's own
        // type tells SearchActivity which page to show.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.ll_count && activity != null) {
                val searchRecommendBean = adapter.data[position] as SearchRecommendBean
                (requireActivity() as SearchActivity).scrollViewPager(searchRecommendBean.type)
            }
        }
    }

    /**
     * No paging is used here. Each call replaces the results for the new keyword and shows the
     * progress dialog until onHandle runs.
     */
    fun getDatas(content: String) {
        this.content = content
        showProgressDialog()
        val map = ArrayMap<String, Any>().apply {
            put("keyword", content)
        }
        getList(
            false,
            0,
            map,
            null,
            Urls.SEARCH_ALL_DATA,
            object : BaseAutoSetDataListFragment.OnHandleJson<MutableList<SearchRecommendBean>, SearchRecommendBean> {
                override fun onHandle(pData: MutableList<SearchRecommendBean>?): MutableList<SearchRecommendBean> {
                    // The dialog is dismissed inside the JSON handler, so it closes only when
                    // getList reaches this callback. A null payload is turned into an empty list.
                    dismissProgressDialog()
                    return pData ?: mutableListOf()
                }
            }
        )
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
    }

    override fun registerEventbus(): Boolean {
        return false
    }

}
