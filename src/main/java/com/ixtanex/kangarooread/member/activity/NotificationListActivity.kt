/*
 * Shows the user's notification list in a vertical list. The list is fetched from the server on
 * every onResume, with a progress dialog open until either callback returns. Pull-to-refresh and
 * load-more are switched off, so that request is the list's only source. Each row shows the title,
 * a formatted creation time and a read or unread badge. Tapping a row opens the detail screen for
 * that notification's id.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.NotificationBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout

class NotificationListActivity : BaseListActivity() {

    /**
     * Created lazily and shared by two callers: setAdapter hands it to the base list, and the
     * request callback swaps its data. It starts with an empty mutable list.
     */
    private val adapter by lazy {
        object : CommonAdapter<NotificationBean>(R.layout.item_notification, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: NotificationBean?) {
                // A null item leaves the row untouched. Otherwise one hasRead value picks the
                // badge label, its background drawable and its text color, so the three always
                // switch together.
                item?.apply {
                    helper.setText(R.id.tv_title, title)
                        .setText(R.id.tv_time, DateUtils.getDate2String(createTime, "MM月dd日 HH:mm"))
                        .setText(R.id.tv_notification_status, if (hasRead) "已读" else "未读")
                        .setBackgroundRes(
                            R.id.tv_notification_status,
                            if (hasRead) R.drawable.rectangle_corner_white_btn_bg else R.drawable.rectangle_corner_yellow_btn_bg
                        )
                        .setTextColor(
                            R.id.tv_notification_status,
                            Color.parseColor(if (hasRead) "#999999" else "#491F03")
                        )
                }
            }
        }

    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager =
        LinearLayoutManager(applicationContext)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun setAdapter(): RecyclerView.Adapter<*> {
        // The listener is attached when the base class asks for the adapter. The position indexes
        // the adapter's current data, and only the item's id is passed on to the detail screen.
        adapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position]
            IntentHelper.showNotificationDetailActivity(
                applicationContext,
                (bean as NotificationBean).id
            )
        }
        return adapter
    }

    override fun showActionBar(): Boolean = true

    override fun getActionBarTitle(): String = "通知"

    override fun showBackBtn(): Boolean = true

    override fun isImmerse(): Boolean = true


    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        // Refresh and load-more are turned off, and onRefresh and onLoadmore below are left empty.
        // Loading happens in onResume instead.
        setEnableRefresh(false)
        setEnableLoadmore(false)
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    override fun registerEventbus(): Boolean = false

    override fun onResume() {
        super.onResume()
        // Called on every resume, including the first one after onCreate, so the list is requested
        // again each time the user comes back to this screen.
        getNewsList()
    }

    private fun getNewsList(
    ) {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_NEWS_LIST,
            object : RequestHelper.OnDataBack<List<NotificationBean>> {
                override fun onData(pData: List<NotificationBean>?, hasMore: Boolean?, count: String?) {
                    dismissProgressDialog()
                    // A null payload keeps the current rows. Any non-null list, even an empty one,
                    // replaces them.
                    pData?.apply {
                        adapter.setNewData(this)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    // Both callbacks dismiss the dialog first. A null status shows no toast.
                    resultStatus?.apply {
                        AppUtil.showShort(message)
                    }
                }
            })
    }

}
