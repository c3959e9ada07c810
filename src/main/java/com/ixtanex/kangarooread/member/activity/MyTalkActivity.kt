/*
 * Fetches a paged list of posts from Urls.MY_TALK_LIST into a PostAdapter and shows it under a
 * header that offers a send-post popup, a link to interactions and an unread-count badge.
 * onResume, pull-to-refresh and load-more all go through getTalkList, which uses the pageNum and
 * size fields inherited from BaseListActivity. Page 1 replaces the adapter data and later pages
 * append to it. Each resume also refreshes the badge through accountNotificationCount. Two
 * EventBus handlers patch like state and deletions straight into the adapter's data, so the list
 * stays in step with other screens without a reload.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.home.adapter.PostAdapter
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import com.scwang.smartrefresh.layout.api.RefreshLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//我的说说
class MyTalkActivity : BaseListActivity() {
    /**
     * Footer shown once no further pages remain. It is inflated against the RecyclerView's parent
     * with attachToRoot false, so it gets proper layout params without being added there. Because
     * of that lookup it must not be touched before the content view exists.
     */
    private val notDataView: View by lazy {
        layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    /**
     * Created once and added as the adapter's only header, so every data index sits one adapter
     * position lower.
     */
    private val headerView: View by lazy {
        layoutInflater.inflate(R.layout.header_my_talk, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    /**
     * Starts empty and is filled only by getTalkList responses.
     */
    private val adapter: PostAdapter by lazy {
        PostAdapter(this@MyTalkActivity, ArrayList())
    }

    override fun getActionBarTitle(): String {
        return "我的说说"
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Resetting to page 1 makes the response replace the list rather than append to it.
        pageNum = 1
        getTalkList()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // The page number is advanced before the request. A failed load-more rolls it
        // back.
        pageNum += 1
        getTalkList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        //增加头部
        if (adapter.headerLayoutCount == 0) {
            adapter.addHeaderView(headerView)
            headerView.findViewById<View>(R.id.tv_to_send_post).setOnClickListener {
                //添加说说
                ChooseHomeworkTypePopup(applicationContext, object: OnItemClickListener{
                    override fun OnItemClick(pPosition: Int) {
                        IntentHelper.showSendPostActivity(IntentHelper.getPostParams(
                                5,
                                pPosition
                        ))
                    }
                }).showPopupWindow()
            }
            headerView.findViewById<View>(R.id.tv_interaction).setOnClickListener {
                //点击我的互动
                IntentHelper.showMyInteractionActivity(applicationContext)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads the first page, so the list is fresh after returning from the
        // send-post screen. Two requests run each time.
        pageNum = 1
        getTalkList()
        accountNotificationCount()
    }

    private fun getTalkList() {
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        RequestHelper.doBaseRequest(this@MyTalkActivity, 0, params,
                arrayOf("2"),
                Urls.MY_TALK_LIST,
                object : RequestHelper.OnDataBack<MutableList<PostBean>> {
                    override fun onData(pData: MutableList<PostBean>?, pHasMore: Boolean?, pDataCount: String?) {
                        // Null or empty data leaves the list untouched, but the paging flag and
                        // footer below are still updated.
                        if (pData != null && pData.size > 0) {
                            for (item in pData) {
                                // Every item's status is forced to 3 before it is shown.
                                item.status = 3
                            }
                            if (pageNum == 1) {
                                adapter.setNewData(pData)
                            } else {
                                adapter.addData(pData)
                            }
                        }
                        // A null pHasMore counts as no more pages.
                        setHasMorePages(pHasMore ?: false)
                        // While more pages exist all footers are removed. Otherwise notDataView is
                        // added, and the footerLayoutCount check keeps repeated final loads from
                        // stacking it.
                        if (pHasMore != null && pHasMore) {
                            adapter.removeAllFooterView()
                        } else if (adapter.footerLayoutCount == 0) {
                            adapter.addFooterView(notDataView)
                        }
                        // Both finish calls run on every response, since this one method serves
                        // refresh, load-more and resume.
                        finishRefresh()
                        finishLoadmore()
                    }

                    override fun onFail(pResultStatus: ResultStatusBean?) {
                        if (pResultStatus != null) {
                            AppUtil.showShort(pResultStatus.message)
                        }
                        finishRefresh()
                        finishLoadmore()
                        // pageNum never drops below 1, so a failed first-page load leaves it at 1.
                        if (pageNum > 1) pageNum -= 1
                    }
                })
    }

    //获取未读消息数数量
    private fun accountNotificationCount() {
        // No parameters are sent; the Int result is read as the unread count.
        RequestHelper.doBaseRequest(this@MyTalkActivity, 0, null,
                null,
                Urls.ACCOUNT_NOTIFICATION_COUNT,
                object : RequestHelper.OnDataBack<Int> {
                    override fun onData(pData: Int?, pHasMore: Boolean?, pDataCount: String?) {
                        if (pData != null && pData > 0) {
                            headerView.findViewById<TextView>(R.id.tv_my_talk_count).visibility = View.VISIBLE
                            // Counts above 99 are capped: 150 shows "99+" and 7 shows "7".
                            headerView.findViewById<TextView>(R.id.tv_my_talk_count).text = if (pData > 99) "99+" else "$pData"
                        } else {
                            // A null, zero or negative count hides the badge.
                            headerView.findViewById<TextView>(R.id.tv_my_talk_count).visibility = View.GONE
                        }
                    }

                    override fun onFail(pResultStatus: ResultStatusBean?) {
                        if (pResultStatus != null) {
                            AppUtil.showShort(pResultStatus.message)
                        }
                    }
                })
    }

    /**
     * Runs on the main thread because it changes adapter data and notifies the RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncLikes(pParams: EventBusNotice.SyncLikes) {
        //同步点赞(点赞后或者取消点赞后的颜色同步)
        val list = adapter.data
        for (position in list.indices) {
            val item = list[position]
            // An item matches only when both id and type are equal.
            if (pParams.id == item.id && pParams.type == item.type) {
                //匹配到
                val isLike = !item.myLiked
                var pCount = item.likeCount
                pCount = if (!isLike) {
                    if (pCount > 0) item.likeCount - 1 else 0
                } else {
                    pCount + 1
                }
                list[position].myLiked = isLike
                list[position].likeCount = pCount
                // The position is shifted by 1 to skip the header row. The "like" payload lets the
                // adapter rebind only that part.
                adapter.notifyItemChanged(position + 1, "like")
                // Only the first matching item is updated.
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncDeletePost(pParams: EventBusNotice.SyncDeletePost){
        //删除本地列表的item
        val list = adapter.data
        for (position in list.indices) {
            val item = list[position]
            if (pParams.id == item.id && pParams.type == item.type) {
                //匹配到
                adapter.remove(position)
                break
            }
        }
    }
}
