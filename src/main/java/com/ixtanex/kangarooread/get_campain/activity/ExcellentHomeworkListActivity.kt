/*
 * Shows a paged list of excellent homework posts for the course id from the intent, using the same
 * page-state and getData flow into the base getList with the talk-list URL. The screen also
 * subscribes to EventBus SyncLikes notices on the main thread. Each notice flips the like state
 * and count of the matching post in the adapter and redraws only that row.
 */
package com.ixtanex.kangarooread.get_campain.activity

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

class ExcellentHomeworkListActivity: BaseAutoSetDataListV2Activity(){

    private val courseId by lazy {
        intent.getIntExtra("id",0)
    }
    private val adapter by lazy {
        PostHomePageAdapter(10)
    }

    /**
     * Returns true so that onSyncLikes below receives SyncLikes notices while this screen is
     * alive.
     */
    override fun registerEventbus()=true

    override fun setFooterView(): View? {
        return layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun setEmptyView(): View? {
        return layoutInflater.inflate(R.layout.empty_textview, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)

    }

    override fun setRecyclerViewItemDecoration() = null

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(applicationContext)

    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    /**
     * Starts again from page 1; load-more raises pageNum before fetching, so the request always
     * names the page it wants.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        getData(false)
    }

    override fun onLoadmore(refreshLayout: RefreshLayout) {
        pageNum = pageNum+1
        getData(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setEmptyText(R.id.tv_empty, "暂无数据")
        // Load-more is disabled before the first getData call, as in the comment list.
        setEnableLoadmore(false)
        getData(true)
    }

    private fun getData(showSkeleton:Boolean){
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = size
        map["courseId"] = courseId
        // Query keys match the comment list; only the endpoint differs.
        val url = Urls.EXCELLENT_TALK_LIST
        getList(showSkeleton,0,map,null,url,object :OnHandleJson<List<PostBean>,PostBean>{
            override fun onHandle(pData: List<PostBean>?): List<PostBean>? {
                return pData
            }

        })

    }


    /**
     * Matches on both id and type, so posts sharing an id but of another type are untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncLikes(params: EventBusNotice.SyncLikes) {
        // Because forEachIndexed is inline, the return below exits onSyncLikes itself, so only the
        // first matching post is updated.
        adapter.data.forEachIndexed { index, sv ->
            if (params.id == sv.id && params.type == sv.type) {
                // The new state is the opposite of the stored one. For example, liked with 5 likes
                // becomes unliked with 4, and unliked with 3 becomes liked with 4.
                val isLike = !sv.myLiked
                val likeNum = sv.likeCount
                // Starting at 0 floors the count: unliking a post whose count is already 0 leaves
                // it at 0 instead of going negative.
                var ln = 0
                if (isLike) {
                    ln = likeNum + 1
                } else {
                    if (likeNum > 0) {
                        ln = sv.likeCount - 1
                    }
                }
                sv.myLiked = isLike
                sv.likeCount = ln
                // Adapter positions include header rows, so the header count is added to the data
                // index; the "like" payload requests a partial rebind of that row.
                adapter.notifyItemChanged(index + adapter.headerLayoutCount,"like")
                return
            }
        }
    }

    override fun getActionBarTitle()="优秀作业"

    override fun showBackBtn()=true

    override fun getActionBarBackgroundColor()=0

    override fun showActionBar()=true

    override fun isImmerse()=true

}
