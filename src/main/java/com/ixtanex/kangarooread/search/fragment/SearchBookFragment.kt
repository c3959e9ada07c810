/*
 * Runs a paged keyword search for one result category and lists the results. The category code
 * comes from the fragment arguments; it picks which row adapter is built and is sent as the
 * request's "type". getDatas records the keyword, passes it to the adapter, and asks the base
 * class's getList for the current page. onLoadmore advances pageNum and repeats the last keyword.
 * The base class handles the refresh header, footer and empty view through the overridden hooks.
 */
package com.ixtanex.kangarooread.search.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.search.adapter.NewSearchBookAdapter
import com.ixtanex.kangarooread.search.adapter.NewSearchBookListAdapter
import com.ixtanex.kangarooread.search.adapter.NewSearchCircleAdapter
import com.ixtanex.kangarooread.search.adapter.NewSearchGetCourseAdapter
import com.ixtanex.kangarooread.search.adapter.NewSearchReaderAdapter
import com.ixtanex.kangarooread.search.entity.SearchBean
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV3Decoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * <pre>
 *  @describe 搜索书库内容
 *  <pre/>
 */
class SearchBookFragment : BaseAutoSetDataListFragment() {

    /**
     * Category code read from the "TYPE" argument. Once the adapter has been created, changing
     * this no longer changes which adapter is used.
     */
    private var type = 0
    /**
     * Last keyword sent. getDatas compares against it to decide whether to reset paging, and
     * onLoadmore reuses it.
     */
    private var content = ""

    companion object {
        /**
         * The type goes into the arguments rather than a field, so Android's fragment recreation
         * restores it.
         */
        fun newInstance(type: Int): SearchBookFragment {
            return SearchBookFragment().apply {
                arguments = Bundle().apply {
                    putInt("TYPE", type)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This runs before super.onCreateView because the lazy adapter reads type on its first
        // access. If the adapter were read before this, it would lock in type 0 and fall through
        // to NewSearchCircleAdapter.
        arguments?.let {
            type = requireArguments().getInt("TYPE")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initData() {

    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    /**
     * Inflates against the RecyclerView's parent only for layout params, without attaching. view!!
     * means this works only after the fragment's view exists.
     */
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

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearItemWithBorderV3Decoration(
            ConvertUtils.dp2px(25f),
            ConvertUtils.dp2px(30f),
            0
        )
    }

    /**
     * Adapter chosen by the search type passed in the arguments
     */
    private val adapter: CommonAdapter<SearchBean> by lazy {
        // Picks the adapter from the category code. For example, type 3 gives
        // NewSearchReaderAdapter, while 5, 0 or any other value gives NewSearchCircleAdapter.
        when (type) {
            1 -> NewSearchBookAdapter(requireContext(), mutableListOf(), type)
            2 -> NewSearchBookListAdapter(requireContext(), mutableListOf(), type)
            3 -> NewSearchReaderAdapter(requireContext(), mutableListOf(), type)
            4 -> NewSearchGetCourseAdapter(requireContext(), mutableListOf(), type)
            else -> NewSearchCircleAdapter(requireContext(), mutableListOf(), type)
        }
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun initView() {
        setEnableOverScrollDrag(false)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setEmptyText(R.id.tv_text, "暂无相关数据")
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // content still equals this.content here, so getDatas keeps the incremented page instead
        // of resetting it to 1.
        pageNum++
        getDatas(content)
    }

    private fun setAdapterSearchContent(content: String) {
        // Each adapter class declares its own searchText, so the instance is narrowed to its
        // concrete class before assigning.
        when (adapter) {
            is NewSearchBookAdapter -> {
                (adapter as NewSearchBookAdapter).searchText = content
            }
            is NewSearchBookListAdapter -> {
                (adapter as NewSearchBookListAdapter).searchText = content
            }
            is NewSearchReaderAdapter -> {
                (adapter as NewSearchReaderAdapter).searchText = content
            }
            is NewSearchGetCourseAdapter -> {
                (adapter as NewSearchGetCourseAdapter).searchText = content
            }
            is NewSearchCircleAdapter -> {
                (adapter as NewSearchCircleAdapter).searchText = content
            }
        }
    }

    fun getDatas(content: String) {
        // A new keyword restarts at page 1. For example, after paging "cat" to page 3, searching
        // "dog" sends pageNum 1, while a load-more on "cat" would have sent 4.
        if (content != this.content) {
            pageNum = 1
        }
        this.content = content
        setAdapterSearchContent(content)
        val map = ArrayMap<String, Any>().apply {
            put("keyword", content)
            put("type", type)
            put("pageNum", pageNum)
            put("size", this@SearchBookFragment.size)
        }
        getList(
            false,
            1,
            map,
            null,
            Urls.SEARCH_ALL_DATA_BY_TYPE,
            object : BaseAutoSetDataListFragment.OnHandleJson<MutableList<SearchBean>, SearchBean> {
                override fun onHandle(pData: MutableList<SearchBean>?): MutableList<SearchBean> {
                    // A null payload becomes an empty list, so getList always receives a list.
                    return pData ?: mutableListOf()
                }
            }
        )
    }
}
