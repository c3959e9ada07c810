/*
 * Shows a paged vertical list of books for one tag, which it loads from the tag book list endpoint
 * through the base list fragment's getList. The tag id arrives in the arguments built by
 * newInstance and is read in onCreateView. initView makes the first request, refresh goes back to
 * page one, and tapping a book opens its detail screen. An EventBus subscriber keeps each book's
 * liked flag matched to like changes it is notified of.
 */
package com.ixtanex.kangarooread.tab_find.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.experience.adapter.TopicBookV2Adapter
import com.ixtanex.kangarooread.experience.entity.AssignedBookBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BookLibraryFragment:BaseAutoSetDataListFragment(){
    companion object {
        /**
         * Stores the tag under the 'id' key, which onCreateView reads back.
         */
        fun newInstance(tagId: Int): BookLibraryFragment {
            val bundle = Bundle()
            bundle.putInt("id", tagId)
            val fragment = BookLibraryFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    var tagId: Int = 0

    /**
     * Built on first use with activity!!, so it must first be touched while the fragment is
     * attached to an activity.
     */
    private val adapter: TopicBookV2Adapter by lazy {
        TopicBookV2Adapter(activity!!, mutableListOf(), true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (null != arguments) {
            // Read before super.onCreateView so tagId is already set when the base class builds
            // the view; without arguments it stays 0.
            tagId = arguments!!.getInt("id")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun setFooterView(): View? {
        val inflater = LayoutInflater.from(activity)
        // Inflated against the RecyclerView's parent without attaching, so the fragment's view
        // must already exist or the !! throws.
        return inflater.inflate(R.layout.no_data_view, (view?.findViewById<RecyclerView>(R.id.recyclerView))!!.parent as ViewGroup, false)
    }

    override fun initData() {
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun setEmptyView(): View? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearItemWithBorderV2Decoration(ConvertUtils.dp2px(24F), ConvertUtils.dp2px(24F), ConvertUtils.dp2px(10F))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    /**
     * Refresh restarts at page one, while load more moves pageNum forward by one before fetching.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        getChildBooks()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum += 1
        getChildBooks()
    }

    override fun initView() {
        // Load more is turned off here, before the first fetch is made.
        setEnableLoadmore(false)
        getChildBooks()
        adapter.setOnItemClickListener { adapter, view, position ->
            IntentHelper.showBookDetailActivity(context, (adapter.data[position] as AssignedBookBean).id)
        }
    }

    private fun getChildBooks() {
        // Skips the request once the fragment no longer has an activity.
        activity ?: return
        val data = ArrayMap<String, Any>()
        // A tagId of 0 leaves the tagId parameter out of the request.
        if (tagId != 0)
            data["tagId"] = tagId
        data["pageNum"] = pageNum
        data["size"] = size
        // The first argument is true only when page one is being requested.
        getList(pageNum == 1, 0, data, null, Urls.HOMEPAGE_TAG_BOOK_LIST,
            object : BaseAutoSetDataListFragment.OnHandleJson<List<AssignedBookBean>, AssignedBookBean> {
                override fun onHandle(pData: List<AssignedBookBean>?): List<AssignedBookBean> {
                    // A null payload is turned into an empty list before it reaches the base
                    // class.
                    return pData ?: mutableListOf()
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncBookLikes(params: EventBusNotice.SyncBookLikes) {
        // Sets the new flag on every item whose id matches, including repeated entries, then
        // redraws the whole list.
        adapter.data.mapIndexed { index, item ->
            if (item.id == params.getBookId()) {
                item.hasLiked = params.getHasLiked()
            }
        }
        adapter.notifyDataSetChanged()
    }

}
