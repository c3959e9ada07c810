package com.ixtanex.kangarooread.message.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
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

class MessageCourseListActivity : BaseListActivity() {

    private var originCount: Int = 0

    private val emptyView: View by lazy {
        // Inflated against the list's parent so layout params resolve, but not attached; the
        // adapter owns where it is shown.
        layoutInflater.inflate(R.layout.empty_list, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }
    private val adapter: BaseQuickAdapter<MessageBean, BaseViewHolder> by lazy {
        object : CommonAdapter<MessageBean>(R.layout.item_message_course, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: MessageBean?) {
                item?.run {
                    helper.getView<SimpleDraweeView>(R.id.ivCover).setImageURI(this.coverPic)
                    helper.setText(R.id.tvTitle, this.title)
                            .setText(R.id.tvDate, DateUtils.getDate2String(this.createTime, "MM月dd日"))
                            .setText(R.id.tvContent, this.subTitle)
                }
            }
        }
    }

    override fun registerEventbus(): Boolean = false

    override fun getActionBarTitle() = "上课啦"

    override fun getActionBarBackgroundColor(): Int = 0

    override fun isImmerse(): Boolean = true

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(applicationContext)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = LinearItemDecoration(ConvertUtils.dp2px(8f))

    override fun onRefresh(refreshLayout: RefreshLayout?) {
        // Page 1 tells the callback to replace the data instead of appending.
        pageNum = 1
        getAllNotification()
    }

    override fun onLoadmore(refreshLayout: RefreshLayout?) {
        // pageNum is advanced before the request and rolled back in onFail, so a failed
        // load-more retries that page on the next try.
        pageNum++
        getAllNotification()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.parseColor("#F5F5F5"))
        adapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            val messageBean = baseQuickAdapter.data[position] as MessageBean
            // Type 32 opens the course page in the mini program
            if (messageBean.type == 32) {
                IntentHelper.showMiniProgram("WX_APP_ID_PLACEHOLDER", "MINI_PROGRAM_ID_PLACEHOLDER", "/pages/course-detail/index?id=${messageBean.content}")
            } else {
                // An empty content opens nothing; a non-numeric content makes Integer.parseInt
                // throw here, since only the empty string is guarded.
                if (messageBean.content != "") {
                    if (messageBean.detailType == 2) {
                        IntentHelper.show2680GetDetailActivity(applicationContext, Integer.parseInt(messageBean.content), 2)
                    } else {
                        IntentHelper.showGetDetailActivity(applicationContext, Integer.parseInt(messageBean.content), 2)
                    }
                }
            }
        }
        autoRefresh()
    }

    private fun getAllNotification() {
        val map = ArrayMap<String, Any>()
        // Index 2 is the same category this screen marks as read in readNotification.
        map["notificationIndex"] = 2
        map["pageNum"] = pageNum
        map["pageSize"] = size
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.GET_NOTIFICATION_BY_TYPE, object : RequestHelper.OnDataBack<List<MessageBean>> {
            override fun onData(pData: List<MessageBean>?, hasMore: Boolean?, dataCount: String?) {
                // Both indicators are stopped on every reply because the same callback serves
                // refresh and load-more.
                finishRefresh()
                finishLoadmore()
                // A null page leaves the list and the has-more flag untouched; only a non-null
                // page replaces (page 1) or extends the data.
                pData?.run {
                    if (pageNum == 1) {
                        adapter.setNewData(pData)
                    } else {
                        adapter.addData(pData)
                    }
                    setHasMorePages(hasMore ?: false)
                }
                // An empty or missing page sets the empty view even on a later page, where it
                // stays hidden behind the rows already shown.
                if (pData == null || pData.size == 0) {
                    adapter.emptyView = emptyView
                }
                // Mark the messages as read whenever the total count changes
                if (dataCount != null && Integer.parseInt(dataCount) != originCount) {
                    originCount = Integer.parseInt(dataCount)
                    readNotification(2)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                finishRefresh()
                finishLoadmore()
                if (pageNum > 1) {
                    pageNum--
                }
                resultStatus?.run {
                    AppUtil.showShort(this.message)
                }
            }
        })
    }

    /**
     * Success is ignored; only a failure message is shown.
     */
    private fun readNotification(index: Int) {
        val map = ArrayMap<String, Any>()
        map["notificationIndex"] = index
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.READ_NOTIFICATION, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {}

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }
}
