/*
 * Shows the user's interaction notifications as a paged list fetched from the server.
 * Pull-to-refresh resets the inherited pageNum to 1 and load-more advances it. Both then call
 * userNotificationList, which sends pageNum and size. Page 1 replaces the adapter's data and later
 * pages append to it. The hasMore flag decides between clearing the footer and showing the no-data
 * view as the footer.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.net.Uri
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
import com.ixtanex.kangarooread.member.entity.InteractionBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import com.scwang.smartrefresh.layout.api.RefreshLayout

class MyInteractionActivity : BaseListActivity() {

    /**
     * Inflated with the RecyclerView's parent only for layout params and not attached there; it is
     * added to the adapter as a footer once no more pages remain.
     */
    private val notDataView by lazy {
        layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)!!
    }
    /**
     * Starts with an empty list; each row loads the avatar resized to 42dp square and shows the
     * time, title and des fields, skipping null items.
     */
    private val adapter by lazy {
        object : CommonAdapter<InteractionBean>(R.layout.item_interaction, arrayListOf<InteractionBean>()) {
            override fun convert(helper: BaseViewHolder, item: InteractionBean?) {
                item?.run {
                    showResizeImg(Uri.parse(avatar), helper.getView<SimpleDraweeView>(R.id.iv_header), ConvertUtils.dp2px(42f), ConvertUtils.dp2px(42f))
                    helper.setText(R.id.tv_date, time)
                            .setText(R.id.tv_content, title)
                            .setText(R.id.tvName, des)
                }
            }
        }
    }

    override fun isImmerse() = true

    override fun getActionBarBackgroundColor() = 0

    override fun getActionBarTitle(): String = "互动"

    override fun showActionBar() = true

    override fun showBackBtn(): Boolean = true

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(applicationContext)

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun registerEventbus(): Boolean = false

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        userNotificationList()
    }

    /**
     * The page is advanced before the request, and onFail undoes this if the request fails.
     */
    override fun onLoadmore(refreshLayout: RefreshLayout) {
        pageNum++
        userNotificationList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        this.autoRefresh()
    }

    private fun userNotificationList() {
        // Only the page number and page size are sent; both come from the inherited paging state
        // at the moment of the call.
        val paramsMap: MutableMap<String, Any> = ArrayMap<String, Any>()
        paramsMap["pageNum"] = pageNum
        paramsMap["size"] = size
        RequestHelper.doBaseRequest(this, 0, paramsMap,
        null, Urls.USER_NOTIFICATION_LIST, object : RequestHelper.OnDataBack<List<InteractionBean>> {
            override fun onData(pData: List<InteractionBean>?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    // A null or empty page leaves the current items untouched, so a refresh that
                    // returns nothing keeps the old list on screen.
                    if (it.isNotEmpty()) {
                        if (pageNum == 1) {
                            adapter.setNewData(it)
                        } else {
                            adapter.addData(it)
                        }
                    }
                }
                // Both finish calls run after every response, because this callback does not know
                // whether a refresh or a load-more started it.
                finishRefresh()
                finishLoadmore()
                // A missing hasMore counts as false, so paging stops and the no-data footer is
                // shown.
                setHasMorePages(hasMore?: false)
                if (hasMore != null && hasMore) {
                    adapter.removeAllFooterView()
                } else {
                    // The count check stops notDataView from being added twice when several
                    // responses in a row report no more pages.
                    if (adapter.footerLayoutCount == 0) {
                        adapter.addFooterView(notDataView)
                    }
                }
            }

            // pageNum is rolled back here, so a failed load-more requests that page again on the
            // next attempt.
            override fun onFail(resultStatus: ResultStatusBean?) {
                // The guard keeps the page at 1 or above; a failed refresh stays on page 1.
                if (pageNum > 1) {
                    pageNum--
                }
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
                finishRefresh()
                finishLoadmore()
            }
        })
    }
}
