/*
 * Shows a paged list of interaction notifications, those requested with notificationIndex 4, in
 * the RecyclerView set up by BaseListActivity, and opens a different screen when an item is
 * tapped. Refresh and load-more set pageNum and call getAllNotification. Its callback replaces the
 * adapter data on page 1 and appends it on later pages. When the server reports a dataCount that
 * differs from the last one seen, readNotification sends a read request for the same index. The
 * fields pageNum and size, and the finishing and paging calls, come from the base class.
 */
package com.ixtanex.kangarooread.message.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.message.entity.MessageBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

//互动
class MessageInteractionListActivity : BaseListActivity() {

    /**
     * Last dataCount seen from the server. It starts at 0, so a first response with a nonzero
     * count triggers readNotification, while a count of "0" does not.
     */
    private var originCount = 0

    /**
     * Inflated once with the RecyclerView's parent as the layout-params root but not attached
     * (false), so the adapter can attach it later.
     */
    private val emptyView by lazy {
        val emptyView = layoutInflater.inflate(
            R.layout.empty_list,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false
        )
        return@lazy emptyView
    }

    private val adapter by lazy {
        object : CommonAdapter<MessageBean>(R.layout.item_message_interaction, arrayListOf()) {
            /**
             * A null item leaves the row untouched.
             */
            override fun convert(helper: BaseViewHolder, item: MessageBean?) {
                if (item != null) {
                    helper.getView<SimpleDraweeView>(R.id.image).setImageURI(item.pic)
                    // The date keeps only month and day in the pattern "MM月dd日". Types 46 and 49
                    // show fixed text in txt_name instead of item.name. ll_subtitle gets
                    // subTitle.isNotEmpty() as its flag.
                    helper.setText(R.id.txt_title, item.title)
                        .setText(
                            R.id.txt_date,
                            DateUtils.getDate2String(item.createTime, "MM月dd日")
                        ).setText(R.id.txt_info, item.subTitle)
                        .setText(
                            R.id.txt_name,
                            if (item.type == 46 || item.type == 49) "你关注的妈妈圈有新动态" else item.name
                        )
                        .setGone(R.id.ll_subtitle, item.subTitle.isNotEmpty())
                }
            }
        }
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearItemDecoration(ConvertUtils.dp2px(8f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        // Resetting to 1 makes onData replace the list through setNewData instead of appending.
        pageNum = 1
        getAllNotification()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // pageNum is advanced before the request and is rolled back in onFail, so a failed
        // load-more asks for the same page again next time.
        pageNum++
        getAllNotification()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.parseColor("#F5F5F5"))
        // The content field carries the target identifier. Type 41 passes it as a string to the
        // talk detail screen, while type 47 converts it with toInt for the user home screen. Any
        // type not listed in the when does nothing on tap.
        adapter.setOnItemClickListener { clickedAdapter, _, position ->
            val data = clickedAdapter.data[position] as MessageBean
            when (data.type) {
                37, 38, 41, 46, 49 -> {//帖子
                    IntentHelper.showTalkDetailActivity(applicationContext, data.content)
                }
                39, 40, 42 -> {//话题
                    IntentHelper.showTopicDetailActivity(applicationContext, data.content, 0)
                }
                // These types also pass replyId along with the converted content.
                43, 44, 45 -> {
                    IntentHelper.showCreatorDetailActivity(
                        applicationContext,
                        data.content.toInt(),
                        data.replyId
                    )
                }
                47 -> {//用户
                    IntentHelper.showUserHomeV2Activity(applicationContext, data.content.toInt())
                }
                48 -> {//圈子
                    IntentHelper.showCircleDataActivity(applicationContext, data.content.toInt())
                }
                54 -> {
                    IntentHelper.showActivityReportListActivity(
                        applicationContext,
                        data.content.toInt()
                    )
                }
            }
        }
        autoRefresh()
    }

    /**
     * Each request sends the fixed index 4, the current pageNum and the page size from the base
     * class.
     */
    private fun getAllNotification() {
        val map = ArrayMap<String, Any>()
        map["notificationIndex"] = 4
        map["pageNum"] = pageNum
        map["pageSize"] = size
        RequestHelper.doBaseRequest(
            this,
            1,
            map,
            null,
            Urls.GET_NOTIFICATION_BY_TYPE,
            object : RequestHelper.OnDataBack<MutableList<MessageBean>> {
                override fun onFail(resultStatus: ResultStatusBean?) {
                    // The guard keeps a failed first page at 1 rather than 0.
                    if (pageNum > 1) pageNum--
                    finishRefresh()
                    finishLoadmore()
                    if (resultStatus != null)
                        AppUtil.showShort(resultStatus.message)
                }

                override fun onData(
                    pData: MutableList<MessageBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    finishRefresh()
                    finishLoadmore()
                    // A null list leaves the existing data and the has-more state unchanged.
                    if (pData != null) {
                        // For example, pageNum 1 replaces whatever was shown, while pageNum 3 adds
                        // its items after those from pages 1 and 2.
                        if (pageNum == 1) {
                            adapter.setNewData(pData)
                        } else {
                            adapter.addData(pData)
                        }
                        setHasMorePages(hasMore == true)
                    }
                    // The empty view is set whenever a response carries no items, including on
                    // later pages.
                    if (pData == null || pData.size == 0) {
                        adapter.setEmptyView(emptyView)
                    }
                    // For example, if originCount is 0 and dataCount is "5", the field is stored
                    // as 5 and index 4 is marked read. A later response that again reports "5"
                    // sends nothing.
                    if (dataCount != null && dataCount.toInt() != originCount) {
                        originCount = dataCount.toInt()
                        readNotification(4)
                    }
                }
            })
    }

    /**
     * A successful result is ignored, and a failure only shows the server message.
     */
    private fun readNotification(index: Int) {
        val map = ArrayMap<String, Any>()
        map["notificationIndex"] = index
        RequestHelper.doBaseRequest(
            this,
            1,
            map,
            null,
            Urls.READ_NOTIFICATION,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null)
                        AppUtil.showShort(resultStatus.message)
                }

                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                }
            })
    }

    /**
     * The action bar is shown, with the title "互动", a back button and immersive mode. Event bus
     * registration is turned off.
     */
    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String? {
        return "互动"
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
