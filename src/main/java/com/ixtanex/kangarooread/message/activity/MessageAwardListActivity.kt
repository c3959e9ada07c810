/*
 * Shows award notifications, requested as notification index 3, as a paged list. It marks that
 * index read whenever the server's reported count differs from the last one seen. `onCreate` wires
 * item clicks and starts a refresh. Refresh resets `pageNum` to 1 and load-more advances it, and
 * both call `getAllNotification`, whose callback fills the adapter and may trigger
 * `readNotification`. `readNotification` is fire-and-forget: success is ignored, and a failure
 * only shows the message.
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

/**
 * 奖励通知
 */
class MessageAwardListActivity : BaseListActivity() {

    /**
     * Starts at 0, so a first response with `dataCount` "5" differs, stores 5 and marks read; a
     * later page still reporting "5" does not. A first count of "0" never triggers the read call.
     */
    private var originCount: Int = 0 //上次记录的奖励通知数量
    /**
     * Inflated against the RecyclerView's parent for layout params only; it is not attached here.
     */
    private val emptyView by lazy {
        layoutInflater.inflate(R.layout.empty_list,
                findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }
    private val adapter by lazy {
        object : CommonAdapter<MessageBean>(R.layout.item_message_award, ArrayList<MessageBean>()) {
            /**
             * Null items are skipped; `createTime` is rendered with a month-and-day pattern.
             */
            override fun convert(helper: BaseViewHolder, item: MessageBean?) {
                item ?: return

                helper.setText(R.id.tv_title, item.title)
                        .setText(R.id.tv_time, DateUtils.getDate2String(item.createTime, "MM月dd日"))
                        .setText(R.id.tv_sub_title, item.subTitle)
            }
        }
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(applicationContext)

    override fun getActionBarTitle(): String? = "奖励通知"

    override fun registerEventbus(): Boolean = false

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun getActionBarBackgroundColor(): Int = 0

    /**
     * 8dp is converted to pixels for the spacing between rows.
     */
    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? =
            LinearItemDecoration(ConvertUtils.dp2px(8f))

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun isImmerse(): Boolean = true

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Page 1 makes the callback replace the list rather than append.
        pageNum = 1
        getAllNotification()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Advanced before the request; `onFail` rolls it back so the same page is retried.
        pageNum++
        getAllNotification()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setBackgroundColor(Color.parseColor("#F5F5F5"))
        // Messages of type 34 open the points detail screen with argument 2; every other type
        // opens the withdraw record screen.
        adapter.setOnItemClickListener { quickAdapter, _, position ->
            val message = quickAdapter.data[position] as MessageBean
            if (message.type == 34) {
                IntentHelper.showPointsDetailActivity(applicationContext, 2)
            } else {
                IntentHelper.showWithdrawRecordActivity(applicationContext)
            }
        }

        // Starts the first load once the click handling is in place.
        autoRefresh()
    }

    //获取奖励通知
    private fun getAllNotification() {
        val map = ArrayMap<String, Any>()
        // Index 3 selects this list and is the same index later passed to `readNotification`.
        map["notificationIndex"] = 3
        map["pageNum"] = pageNum
        map["pageSize"] = size

        RequestHelper.doBaseRequest(this, 1, map, null, Urls.GET_NOTIFICATION_BY_TYPE,
                object : RequestHelper.OnDataBack<List<MessageBean>> {
                    override fun onData(pData: List<MessageBean>?, hasMore: Boolean?, dataCount: String?) {
                        finishRefresh()
                        finishLoadmore()
                        // A null list leaves the adapter and the has-more state as they were.
                        if (pData != null) {
                            if (pageNum == 1) adapter.setNewData(pData)
                            else adapter.addData(pData)

                            setHasMorePages(hasMore ?: false)
                        }
                        // The empty view is set for an empty or null response on any page, not
                        // only the first.
                        if (pData == null || pData.size == 0) {
                            adapter.setEmptyView(emptyView)
                        }
                        // `dataCount` arrives as a string and is compared as an integer against
                        // the last stored count.
                        if (dataCount != null && dataCount.toInt() != originCount) {
                            originCount = dataCount.toInt()
                            readNotification(3)
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        finishRefresh()
                        finishLoadmore()
                        // Only load-more pages are rolled back; a failed refresh keeps `pageNum`
                        // at 1.
                        if (pageNum > 1) pageNum--
                        resultStatus?.run { AppUtil.showShort(message) }
                    }
                })
    }

    //已读
    private fun readNotification(index: Int) {
        val map = ArrayMap<String, Any>()
        // Only the index is sent; the whole notification type is marked read, not single messages.
        map["notificationIndex"] = index

        RequestHelper.doBaseRequest(this, 1, map, null, Urls.READ_NOTIFICATION,
                object : RequestHelper.OnDataBack<Boolean> {
                    // Success needs no handling; the server result is ignored.
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        resultStatus?.run { AppUtil.showShort(message) }
                    }
                })
    }
}
