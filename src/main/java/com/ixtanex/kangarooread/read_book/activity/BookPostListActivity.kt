/*
 * Shows a paged list of posts for the book whose id arrives as the "id" extra and keeps that list
 * in step with like, delete and refresh events posted elsewhere. The base activity is handed the
 * layout manager, adapter, empty view and footer through overrides, and getDatas sends the
 * request. onCreate asks for page one. Pull-to-refresh resets pageNum to 1 and load-more advances
 * it, and both reuse getDatas. Because the EventBus handlers edit adapter.data in place, the
 * adapter must be the same lazy instance that setAdapter returns.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.home.adapter.PostHomePageAdapter
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BookPostListActivity: BaseAutoSetDataListV2Activity() {

    /**
     * Read lazily on first use. A missing extra gives 0.
     */
    private val bookId by lazy {
        intent.getIntExtra("id",0)
    }
    private val adapter by lazy {
        PostHomePageAdapter(12)
    }

    override fun getActionBarTitle(): String {
        return "伴读记录"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun setFooterView(): View? {
        // Inflated against the RecyclerView's parent with attachToRoot false, so the view gets
        // that parent's layout params but is not added to it here.
        return layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun setEmptyView(): View? {
        return layoutInflater.inflate(R.layout.empty_search_book, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        getDatas()
    }

    override fun onLoadmore(refreshLayout: RefreshLayout) {
        pageNum++
        getDatas()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only pull-to-refresh is turned on here. onLoadmore still increments pageNum if load-more
        // is switched back on.
        setEnableLoadmore(false)
        setEmptyText(R.id.tv_text, "暂无相关数据")
        getDatas()
    }

    /**
     * Builds the query from the current bookId, pageNum and size. The first argument tells getList
     * whether this is page one (pageNum == 1). The handler returns the parsed list unchanged.
     */
    private fun getDatas() {
        val params = ArrayMap<String, Any>()
        params["bookId"] = bookId
        params["pageNum"] = pageNum
        params["size"] = size
        getList(pageNum == 1, 0, params, arrayOf("1"), Urls.BOOK_TALK_LIST, object : OnHandleJson<List<PostBean>,PostBean> {
            override fun onHandle(pData: List<PostBean>?): List<PostBean>? {
               return pData
            }
        })
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncLikes(params: EventBusNotice.SyncLikes) {
        // Finds the first post whose id and type both match and flips its liked state locally
        // instead of reading a state from the event. With likeCount 3 and myLiked true, the result
        // is myLiked false and count 2. With likeCount 0 and unliking, the count stays at 0.
        // Liking 3 gives 4. The "like" payload limits the rebind to that row.
        val list = adapter.data
        for (i in list.indices) {
            if (params.getId() == list[i].id && params.getType() == list[i].type) {
                val liked = !(list[i].myLiked)
                val likeCount = list[i].likeCount
                list[i].myLiked = liked
                val count = if (!liked) {
                    if (likeCount > 0) (list[i].likeCount - 1) else 0
                } else (likeCount + 1)
                list[i].likeCount = count
                adapter.notifyItemChanged(i, "like")
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncDeletePost(params: EventBusNotice.SyncDeletePost) {
        // Removes only the first row that matches on both id and type. If nothing matches, the
        // list is left as it is.
        val list = adapter.data
        for (i in list.indices) {
            if (params.getId() == list[i].id && params.getType() == list[i].type) {
                adapter.remove(i)
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTalkList(params: EventBusNotice.RefreshTalkList) {
        // Reloads from page one, the same as a pull-to-refresh.
        pageNum = 1
        getDatas()
    }
    
}
