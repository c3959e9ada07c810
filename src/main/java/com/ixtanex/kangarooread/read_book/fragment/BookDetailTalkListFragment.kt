/*
 * Shows a paged list of posts for one book, fetched from the server and kept in step with refresh,
 * like, delete and scroll events delivered through EventBus on the main thread. onCreateView reads
 * the book id and a flag from the arguments. The flag decides whether initView hands the
 * RecyclerView to the host BookDetailV2Activity as its scrollable view. initView then loads page
 * 1. Load-more raises pageNum before each request, and onFail steps it back. When the server
 * reports no further pages, a no-data footer is attached once.
 */
package com.ixtanex.kangarooread.read_book.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.home.adapter.PostHomePageAdapter
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.activity.BookDetailV2Activity
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BookDetailTalkListFragment : BaseListFragment() {

    private val adapter : PostHomePageAdapter by lazy {
        PostHomePageAdapter(2)
    }
    /**
     * Inflated against the RecyclerView's parent with attachToRoot false, so it gets matching
     * layout params but is only shown when added as a footer. Because it is lazy, the first access
     * (setFooter in initView) must come after the fragment's view exists.
     */
    private val notDataView: View by lazy {
        LayoutInflater.from(activity).inflate(
                R.layout.no_data_view,
                (view?.findViewById<View>(R.id.recyclerView) as RecyclerView).parent as ViewGroup,
                false
        )
    }

    private var bookId = 0
    private var bindScrollView = false

    override fun initView() {
        setEnableOverScrollDrag(false)
        setEnableRefresh(false)
        setFooter()
        // The RecyclerView is handed over only when the FLAG argument was true and the host is a
        // BookDetailV2Activity; any other host is left untouched.
        if (bindScrollView && activity != null && activity is BookDetailV2Activity) {
            (activity as BookDetailV2Activity).setScrollableView(view?.findViewById<View>(R.id.recyclerView) as RecyclerView)
        }
        updateList()
    }

    override fun initData() {

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // With no arguments, bookId stays 0 and bindScrollView stays false.
        arguments?.let {
            bookId = it.getInt("id")
            bindScrollView = it.getBoolean("FLAG")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    /**
     * Pull-to-refresh is disabled in initView, so this callback does nothing; reloads come through
     * updateList instead.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Incremented before the request is sent; onFail undoes this so the same page is asked for
        // again.
        this.pageNum ++
        talkList()
    }

    private fun setFooter(){
        notDataView.findViewById<TextView>(R.id.tv_no_data)
                .text = "暂无伴读笔记"
    }

    private fun talkList() {
        val context = activity ?: return
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        params["bookId"] = bookId
        RequestHelper.doBaseRequest(context, 0, params, arrayOf("1"), Urls.BOOK_TALK_LIST, object :
            RequestHelper.OnDataBack<List<PostBean?>?> {
            override fun onData(
                pData: List<PostBean?>?,
                pHasMorePage: Boolean?,
                totalCount: String?
            ) {
                if (pData != null) {
                    // Page 1 replaces the whole list and updates the host's tab count; a null
                    // totalCount gives 0.
                    if(pageNum == 1){
                        adapter.setNewData(pData)
                        (activity as? BookDetailV2Activity)?.setTalkTabCount(totalCount?.toInt() ?: 0)
                    }else{
                        val count = adapter.data.size
                        // For example, with 10 items shown and a page of 10 where 2 ids are
                        // already present, distinctBy keeps first occurrences, giving 18 items.
                        // takeLast(18 - 10) then yields only the 8 new posts, while the existing
                        // items keep their positions.
                        val sumData = mutableListOf<Any>().also {
                            it.addAll(adapter.data as MutableCollection<Any>)
                            it.addAll(pData as Collection<Any>)
                        }
                        //去重
                        val list = sumData.distinctBy {
                            (it as PostBean).id
                        }
                        val addData = list.takeLast(list.size - count)
                        adapter.addData(addData as List<PostBean>)
                    }
                }
                finishRefresh()
                finishLoadmore()
                // A null hasMore is treated as no more pages, which attaches the no-data footer.
                setHasMorePages(pHasMorePage ?: false)
                if(pHasMorePage == true){
                    adapter.removeAllFooterView()
                }else{
                    // The footer-count check keeps repeated last-page responses from adding the
                    // same footer view twice.
                    if(adapter.footerLayoutCount == 0){
                        adapter.addFooterView(notDataView)
                    }
                }
            }

            override fun onFail(pStatus: ResultStatusBean?) {
                // Paging state is rolled back on failure, so a failed load-more retries the same
                // page next time.
                if (pageNum > 1) pageNum--
                if (pStatus != null) AppUtil.showShort(pStatus.message)
                finishRefresh()
                finishLoadmore()
            }
        })
    }

    fun updateList(){
        pageNum = 1
        talkList()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTalkList(params: EventBusNotice.RefreshTalkList) {
        (view?.findViewById<View>(R.id.recyclerView) as RecyclerView).scrollToPosition(0)
        // The list is scrolled to the top first, so the reloaded page 1 is shown from its start.
        updateList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncLikes(params: EventBusNotice.SyncLikes) {
        // Only the first post whose id and type both match is changed; return exits onSyncLikes
        // itself, because forEachIndexed is inline. The like state flips locally without a
        // request.
        adapter.data.forEachIndexed{index, bean ->
            if(params.getId() == bean.id && params.getType() == bean.type){
                val liked = !bean.myLiked
                val likeCount = bean.likeCount
                bean.myLiked = liked
                bean.likeCount = if(liked){
                    likeCount + 1
                }else{
                    // Unliking never goes below zero, so a count of 0 stays 0.
                    if(likeCount > 0) bean.likeCount - 1 else 0
                }
                // The "like" payload lets the adapter rebind just the like part of the row.
                adapter.notifyItemChanged(index, "like")
                return
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncDeletePost(params: EventBusNotice.SyncDeletePost) {
       adapter.data.forEachIndexed{ index,bean ->
            if(params.getId() == bean.id && params.getType() == bean.type){
                // Only the first post matching both id and type is removed; the return then ends
                // the handler.
                adapter.remove(index)
                return
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScrollRecyclerView(params: EventBusNotice.ScrollToRecyclerViewTop){
        // The event chooses between an animated scroll and an instant jump to the first item.
        val smooth = params.isSmooth()
        if(smooth){
            (view?.findViewById<View>(R.id.recyclerView) as RecyclerView).smoothScrollToPosition(0)
        }else{
            (view?.findViewById<View>(R.id.recyclerView) as RecyclerView).scrollToPosition(0)
        }
    }
}
