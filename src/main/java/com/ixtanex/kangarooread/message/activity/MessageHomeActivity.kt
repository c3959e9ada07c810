package com.ixtanex.kangarooread.message.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NotificationUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.message.entity.MessageBean
import com.ixtanex.kangarooread.message.entity.MessageHomeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.yanzhenjie.permission.PermissionListener

class MessageHomeActivity : BaseListActivity(), PermissionListener {

    /**
     * Not attached on inflate; onResume adds or removes it as the notification setting changes.
     */
    private val headerView: View by lazy {
        layoutInflater.inflate(R.layout.header_message_home, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }
    private val adapter: BaseQuickAdapter<MessageBean, BaseViewHolder> by lazy {
        object : CommonAdapter<MessageBean>(R.layout.item_message_home, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: MessageBean?) {
                item?.run {
                    helper.getView<SimpleDraweeView>(R.id.ivCover).setImageURI(this.coverPic)
                    helper.setText(R.id.tvTitle, this.title)
                            .setGone(R.id.tvUnReadCount, this.msgNum > 0)
                            .setText(R.id.tvUnReadCount, if (this.msgNum <= 99) this.msgNum.toString() else "99+")
                            .setText(R.id.tvDate, DateUtils.getDate2String(this.createTime, "MM月dd日"))
                            .setText(R.id.tvContent, this.subTitle)
                }
            }
        }
    }

    override fun registerEventbus(): Boolean = false

    override fun getActionBarTitle() = "消息中心"

    override fun getActionBarBackgroundColor(): Int = 0

    override fun isImmerse(): Boolean = true

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun setRecyclerViewLayoutManager() = LinearLayoutManager(applicationContext)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun onRefresh(refreshLayout: RefreshLayout?) {}

    override fun onLoadmore(refreshLayout: RefreshLayout?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Refresh and paging are off, so onRefresh and onLoadmore stay empty and onResume is the
        // only trigger for loading.
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setBackgroundColor(0xffffffff.toInt())
        headerView.findViewById<View>(R.id.tv_open_notification).setOnClickListener { AppUtil.gotoSet(applicationContext) }
        adapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            val messageBean = baseQuickAdapter.data[position] as MessageBean
            // Types 1 to 5 each open one category list; any other type is ignored on click.
            when (messageBean.type) {
                1 -> {
                    IntentHelper.showNewsListActivity(applicationContext)
                }
                2 -> {
                    IntentHelper.showMessageCourseListActivity(applicationContext)
                }
                3 -> {
                    IntentHelper.showMessageAwardListActivity(applicationContext)
                }
                4 -> {
                    IntentHelper.showMessageInteractionListActivity(applicationContext)
                }
                5 -> {
                    IntentHelper.showMessageSubscribeListActivity(applicationContext)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume so unread counts drop after returning from a category screen
        // that marked it read.
        getAllNotification()
        // Show the "open notifications" header only while notifications are disabled
        if (!NotificationUtils.areNotificationsEnabled()) {
            // The count check keeps the header from being added twice across repeated resumes.
            if (adapter.headerLayoutCount == 0) {
                adapter.addHeaderView(headerView)
            }
        } else {
            // Removes the header once notifications are enabled, for example after returning from
            // settings.
            adapter.removeAllHeaderView()
        }
    }

    private fun getAllNotification() {
        val callback = object : RequestHelper.OnDataBack<MessageHomeBean> {
            override fun onData(pData: MessageHomeBean?, hasMore: Boolean?, dataCount: String?) {
                // A null reply keeps the previous list instead of clearing it.
                pData?.apply {
                    adapter.setNewData(pData.msgVoList)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        }
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.ALL_NOTIFICATION, callback)
    }

    override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
        // Only request code 10007 leads to the settings screen; other granted requests do nothing
        // here.
        if (requestCode == 10007) {
            AppUtil.gotoSet(applicationContext)
        }
    }

    override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
        AppUtil.showShort("权限授予失败")
    }
}
