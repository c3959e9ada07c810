/*
 * Shows the user's collected books as a paged vertical list and keeps each row's liked state in
 * step with like changes made elsewhere. The base list fragment calls the overrides here to get
 * the layout manager, decoration, adapter and the empty and footer views. initView disables
 * load-more and asks for the first page. getList posts pageNum and size to the collection
 * endpoint. Refresh and load-more only adjust pageNum and then call getList again. Like changes
 * arrive on the main thread through EventBus, since registerEventbus returns true, and patch the
 * matching rows in place.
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
import com.ixtanex.kangarooread.experience.adapter.TopicBookV2Adapter
import com.ixtanex.kangarooread.experience.entity.AssignedBookBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyBookCollectionFragment : BaseAutoSetDataListFragment() {

    companion object {
        fun newInstance(): MyBookCollectionFragment {
            val fg = MyBookCollectionFragment()
            return fg
        }
    }

    /**
     * Inflates against the RecyclerView's parent so its layout params fit, so the fragment view
     * must already exist.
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

    override fun initView() {
        setEnableLoadmore(false)
        setEmptyText(R.id.tv_text, "\u6682\u65e0\u76f8\u5173\u6570\u636e")
        getList()
        adapter.source = 1
        adapter.showTakeOffView = true
        // Rows open the detail screen with the clicked book's id, so every data item must be an
        // AssignedBookBean.
        adapter.setOnItemClickListener { adapter, view, i ->
            IntentHelper.showBookDetailActivity(context, (adapter.data[i] as AssignedBookBean).id)
        }
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearTopItemDecoration(ConvertUtils.dp2px(20f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun initData() {
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        pageNum = 1
        getList()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        pageNum += 1
        getList()
    }

    /**
     * Built on first access, which needs the fragment attached to an activity.
     */
    private val adapter: TopicBookV2Adapter by lazy {
        return@lazy TopicBookV2Adapter(activity!!, arrayListOf(), true)
    }

    /**
     * Only the first page passes true as the first argument. A refresh with pageNum 1 passes true,
     * and a load-more with pageNum 2 passes false.
     */
    private fun getList() {
        val postParams = ArrayMap<String, Any>()
        postParams["pageNum"] = pageNum
        postParams["size"] = size
        getList(pageNum == 1, 1, postParams, null, Urls.GET_BOOK_COLLECT_LIST, object : OnHandleJson<List<AssignedBookBean>, AssignedBookBean> {
            // A null payload becomes an empty list, so the base class never receives null.
            override fun onHandle(pData: List<AssignedBookBean>?): List<AssignedBookBean> {
                return pData ?: mutableListOf()
            }

        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncBookLikes(params: EventBusNotice.SyncBookLikes) {
        var index = 0
        // After the loop, index holds the position of the last item whose id matches. If nothing
        // matches, it stays 0.
        adapter.data.forEachIndexed { i, item ->
            item.let {
                if (item.id == params.getBookId()) {
                    item.hasLiked = params.getHasLiked()
                    index = i
                }
            }
        }

        // Adds the header count because adapter positions include header rows. With one header and
        // a match at data index 2, position 3 is refreshed.
        adapter.notifyItemChanged(index + adapter.headerLayoutCount)
    }

}
