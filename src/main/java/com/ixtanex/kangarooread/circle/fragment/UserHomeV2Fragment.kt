package com.ixtanex.kangarooread.circle.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.circle.adapter.UserHomeV3Adapter
import com.ixtanex.kangarooread.member.entity.UserHomeV2Bean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserHomeV2Fragment : BaseListFragment() {
    private var userId = 0
    private var type = 0
    private var nextTime: Long = 0L
    private var timestamp: Long = 0

    companion object{
        fun newInstance(userId:Int, type:Int, timestamp:Long): UserHomeV2Fragment {
            return UserHomeV2Fragment().apply {
                arguments=Bundle().apply {
                    putInt("id",userId)
                    putInt("TYPE",type)
                    putLong("time",timestamp)
                }
            }
        }
    }

    internal val list = mutableListOf<UserHomeV2Bean>()
    internal val adapter by lazy { UserHomeV3Adapter(userId) }


    override fun initData() {

    }

    override fun initView() {
        setEnableOverScrollDrag(false)
        // Guarded so the header is not added twice when the view is rebuilt and initView runs
        // again.
        if (adapter.headerLayoutCount == 0) adapter.addHeaderView(headerView)
        nextTime = timestamp
        getUserHistoryDetail(true)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Resetting the cursor to the start timestamp makes the next response clear the list
        // instead of appending to it.
        nextTime = timestamp
        getUserHistoryDetail(false)
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        getUserHistoryDetail(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Arguments are read here, before super creates the view and calls initView, so userId,
        // type and timestamp are set before the first request.
        if (arguments != null) {
            userId = requireArguments().getInt("id")
            type = requireArguments().getInt("TYPE")
            timestamp = requireArguments().getLong("time")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Inflated lazily because it needs the parent of the RecyclerView, which exists only after the
     * view is created; it throws if the view is absent.
     */
    private val headerView: View by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.empty_layout_20dp,
            view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup,
            false
        )
    }
    internal val notDataView: View by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.no_data_view,
            view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup,
            false
        )
    }
    internal val emptyView: View by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.empty_textview,
            view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup,
            false
        )
    }

    private fun getUserHistoryDetail(showProgressDialog: Boolean) {
        // Skips the request once the fragment is detached, since requireActivity would throw.
        if (activity == null) {
            return
        }
        if (showProgressDialog) {
            showProgressDialog()
        }

        val map = ArrayMap<String, Any?>().apply {
            this["userId"] = userId
            // A cursor of 0 means no start time was passed, so the current time is used as the
            // upper bound of the first page.
            this["endTime"] = if (nextTime == 0L) System.currentTimeMillis() else nextTime
            // A type of 0 is sent to the server as 1.
            this["type"] = if (type == 0) 1 else type
        }
        RequestHelper.doBaseRequest(requireActivity(),
            1,
            map,
            null,
            Urls.POST_LIST_V2,
            object : RequestHelper.OnDataBack<List<UserHomeV2Bean>> {
                override fun onData(
                    pData: List<UserHomeV2Bean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (showProgressDialog) {
                        dismissProgressDialog()
                    }
                    finishLoadmore()
                    finishRefresh()
                    if (pData != null) {
                        // A page is treated as the first one when the cursor still equals the
                        // start timestamp, so refresh and the initial load replace the list while
                        // load-more appends to it.
                        if (nextTime == timestamp) list.clear()
                        list.addAll(pData)
                        adapter.setNewData(list)
                        if(pData.isNotEmpty()){
                            // The last item's nextTime becomes the cursor for the next page; an
                            // empty page leaves the cursor unchanged, so another load-more repeats
                            // the same request.
                            nextTime = pData[pData.size-1].nextTime
                        }
                        if (adapter.data.isEmpty()) adapter.setEmptyView(emptyView)
                        setHasMorePages(hasMore ?: false)
                        // With more pages the footer is removed; otherwise the no-data footer is
                        // added only once, guarded by the footer count.
                        if (hasMore == true) adapter.removeAllFooterView() else if (adapter.footerLayoutCount == 0) adapter.addFooterView(
                            notDataView
                        )
                    } else {
                        // A null body clears the adapter but leaves the list and cursor untouched,
                        // so a later load-more appends to the old contents of the list.
                        adapter.setNewData(mutableListOf())
                        adapter.setEmptyView(emptyView)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (showProgressDialog) {
                        dismissProgressDialog()
                    }
                    finishLoadmore()
                    finishRefresh()
                    // A failed request turns off paging until a later successful response sets it
                    // again.
                    setHasMorePages(false)
                    resultStatus?.apply {
                        AppUtil.showShort(message)
                    }
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncLikes(params: EventBusNotice.SyncLikes) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncUserHomeDeletePost(params: EventBusNotice.SyncUserHomeDeletePost) {
        adapter.data.withIndex().forEach {
            val bean = it.value.postList.find { item -> item.id == params.getId() && item.type == params.getType() }
            bean?.let { data ->
                val index = it.value.postList.indexOf(data)
                if (index != -1) {
                    adapter.removeChild(it.index, index)
                    // Stops at the first match; return leaves the whole handler, not just the
                    // forEach lambda.
                    return
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserHome(params: EventBusNotice.RefreshUserHome) {
        scrollTop()
        nextTime = timestamp
        // The reload waits one second after scrolling to the top; the cursor is already reset, so
        // the reload replaces the whole list.
        Handler(Looper.getMainLooper()).postDelayed({
            getUserHistoryDetail(false)
        }, 1000)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncMood(params: EventBusNotice.SyncMood) {
        adapter.data.withIndex().forEach { item ->
            item.value.postList.forEach {
                if (it.id == params.getPostId() && it.type == params.getType()) {
                    it.moodUrl = params.getMoodUrl()
                    adapter.notifyDataSetChanged()
                    // Only the first matching post is updated; later duplicates keep their old
                    // moodUrl.
                    return
                }
            }
        }
    }

    override fun registerEventbus(): Boolean {
        return true
    }
}
