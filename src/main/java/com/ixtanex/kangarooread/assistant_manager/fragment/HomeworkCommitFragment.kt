/*
 * Pages through the homework posts submitted for one sub-course and keeps that list in step with
 * post changes published on the EventBus. talkList sends BaseListFragment's pageNum and size with
 * the ids read from the arguments. Page 1 replaces the list and later pages append to it, while
 * the first response with data also fills and attaches the header. getConfigDetailInfo runs
 * independently and hands the adapter a good-homework count. The three @Subscribe handlers patch,
 * re-render or remove matching rows in place rather than reloading the list.
 */
package com.ixtanex.kangarooread.assistant_manager.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.entity.CommitHomeworkBean
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.home.adapter.PostHomePageAdapter
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 作业提交列表
 */
class HomeworkCommitFragment : BaseListFragment() {

    /**
     * The empty view's text is set before talkList, so it is ready whenever a response attaches
     * the empty view; the list request and the config request may finish in either order.
     */
    override fun initView() {
        setBackgroundColor(Color.WHITE)
        setEnableLoadmore(false)
        setEmptyView()
        talkList()
        getConfigDetailInfo()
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

    private var campId = 0
    private var subCourseId = 0
    private var groupId = 0
    private var role = 0

    private val adapter by lazy {
        PostHomePageAdapter(9)
    }

    /**
     * These three views are inflated against the recyclerView's parent only for layout params and
     * read the fragment's view, so they are first accessed from initView or from request
     * callbacks.
     */
    private val headerView by lazy {
        LayoutInflater.from(activity as Context).inflate(R.layout.header_homework_uncommit, view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    private val notDataView by lazy {
        LayoutInflater.from(activity as Context).inflate(R.layout.no_data_view, view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    private val emptyView by lazy {
        LayoutInflater.from(activity as Context).inflate(R.layout.empty_textview, view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Resetting to page 1 makes the next onData replace the list instead of appending to it.
        pageNum = 1
        talkList()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // pageNum is advanced before the request, and onFail steps it back so a retry asks for the
        // same page.
        pageNum++
        talkList()
    }

    override fun initData() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (arguments != null) {
            campId = arguments!!.getInt("id")
            // Here "id_" is the sub-course id and "id__" the group id; an absent key reads as 0.
            subCourseId = arguments!!.getInt("id_")
            role = arguments!!.getInt("ROLE")
            groupId = arguments!!.getInt("id__")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun setHeaderView(pData: CommitHomeworkBean) {
        headerView.findViewById<TextView>(R.id.tv_title).text = pData.titleStr
        headerView.findViewById<TextView>(R.id.tv_homework).text = pData.homeworkStr
    }

    private fun setEmptyView() {
        emptyView.findViewById<TextView>(R.id.tv_empty_tip).text = "太令人难过了\n" + "还没有学员提交作业"
    }

    /**
     * 获取已提交作业列表
     */
    private fun talkList() {

        if (activity == null) {
            return
        }

        val params = ArrayMap<String, Any>()

        params["pageNum"] = pageNum
        params["size"] = size
        params["role"] = role
        params["campaignId"] = campId
        params["subCourseId"] = subCourseId
        params["groupId"] = groupId

        RequestHelper.doBaseRequest(activity as Context, 0, params, null, Urls.GET_COMMIT_HOMEWORK_LIST, object : RequestHelper.OnDataBack<CommitHomeworkBean> {
            override fun onData(pData: CommitHomeworkBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {

                    // The header is filled from whichever response first arrives with data and is
                    // never rewritten afterwards, so a later refresh does not update its title or
                    // homework text.
                    if (adapter.headerLayoutCount == 0) {
                        setHeaderView(pData)
                        adapter.addHeaderView(headerView)
                    }

                    if (pageNum == 1) {
                        adapter.setNewData(pData.talkTalkVos)
                        // The empty view is only set on page 1; an empty later page simply appends
                        // nothing.
                        if (pData.talkTalkVos.isEmpty()) adapter.emptyView = emptyView
                    } else {
                        adapter.addData(pData.talkTalkVos)
                    }

                } else {
                    // A null body counts as an empty result on any page and clears rows that were
                    // already loaded.
                    adapter.setNewData(arrayListOf())
                    adapter.emptyView = emptyView
                }
                finishRefresh()
                finishLoadmore()
                // A null hasMore counts as no more pages. For example, a first page with hasMore
                // false adds the notDataView footer once, and a later refresh that reports hasMore
                // true removes it again.
                setHasMorePages(hasMore ?: false)
                if (hasMore == true) {
                    adapter.removeAllFooterView()
                } else {
                    if (adapter.footerLayoutCount == 0) {
                        adapter.addFooterView(notDataView)
                    }
                }

            }

            // Failure ends the refresh and load-more spinners and rolls back the page number. Data
            // and footer stay as they were.
            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }

                finishRefresh()
                finishLoadmore()
                if (pageNum > 1) pageNum--
            }
        })
    }

    private fun getConfigDetailInfo() {

        if (activity == null) {
            return
        }

        val params = ArrayMap<String, Any>()

        // The query type is sent as a fixed value, and only goodHomeworkCount is used from the
        // reply.
        params["queryType"] = 10

        RequestHelper.doBaseRequest(activity as Context, 0, params, null, Urls.CONFIG_DETAIL_INFO, object : RequestHelper.OnDataBack<TaskRuleBean> {
            override fun onData(pData: TaskRuleBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    // Null data or a failed call leaves the adapter's count as it was.
                    adapter.setGoodHomeworkCount(pData.goodHomeworkCount)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshExcellentPost(params: EventBusNotice.RefreshExcellentPost) {
        val postId = params.postId
        // forEachIndexed is inline, so the return leaves the whole handler after the first match.
        // The notified position adds headerLayoutCount; for example, data index 2 with one header
        // notifies position 3.
        adapter.data.forEachIndexed { index, postBean ->
            if (postId == postBean.id) {
                postBean.goodHomework = true
                adapter.notifyItemChanged(index + adapter.headerLayoutCount)
                return
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncLikes(params: EventBusNotice.SyncLikes) {
        var position = 0
        adapter.data.forEachIndexed { index, data ->
            if (params.id == data.id && params.type == data.type) {
                position = index
                // The like is toggled from this row's own state. For example, liked with likeCount
                // 5 becomes unliked with 4, and unliked with 5 becomes liked with 6. A count
                // already at 0 stays 0 on unlike.
                val newLiked = !data.myLiked
                val count = data.likeCount
                var newCount = 0
                if (!newLiked) {
                    newCount = if (count <= 0) 0 else data.likeCount - 1
                } else {
                    newCount = count + 1
                }
                data.myLiked = newLiked
                data.likeCount = newCount
                // The "like" payload lets the adapter rebind only part of the row.
                adapter.notifyItemChanged(position + adapter.headerLayoutCount, "like")
                return
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncDeletePost(params: EventBusNotice.SyncDeletePost) {
        adapter.data.forEachIndexed { index, data ->
            if (params.id == data.id && params.type == data.type) {
                // A match needs both id and type; remove gets the plain data index, without the
                // header offset used in the notify calls above.
                adapter.remove(index)
                return
            }
        }
    }

    override fun registerEventbus(): Boolean {
        return true
    }
}
