/*
 * Shows a topic's clock-in members as a paged list of grouped entries fetched through
 * RequestHelper. onCreate sets the page size, adds the share-button cover, prepares the footer and
 * loads the first page. Pull-to-refresh resets pageNum to 1, load-more increments it, and both
 * call getCircleTopicClockInInfo. The callback replaces the adapter data on page 1 and appends it
 * on later pages, then uses hasmore to show nothing, the end-of-list footer or the empty view.
 * pageNum is shared by all these paths, so onFail rolls it back after a failed load-more.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.circle.entity.ClockInBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.lang.ref.WeakReference

/**
 * 打卡成员
 */
class CircleTopicClockInMemberActivity : BaseListActivity() {

    /**
     * A missing extra gives 0, which is sent unchanged as circleTopicId.
     */
    private val topicId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Nullable, unlike topicPic, which falls back to an empty string.
     */
    private val topicTitle by lazy {
        intent.getStringExtra("TITLE")
    }

    private val topicPic by lazy {
        // An empty value here makes initBtn use the default share thumbnail.
        intent.getStringExtra("image") ?: ""
    }

    /**
     * Inflated against the RecyclerView's parent only for layout params, with attachToRoot false;
     * the adapter attaches it once the last page is reached.
     */
    private val footerView by lazy {
        layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    /**
     * Used through setEmptyView only when a final response leaves the adapter with no data.
     */
    private val emptyView by lazy {
        layoutInflater.inflate(R.layout.empty_clockin, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    /**
     * Starts empty; getCircleTopicClockInInfo fills it page by page.
     */
    private val adapter by lazy {
        CircleTopicClockInMemberAdapter(this, arrayListOf())
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getActionBarTitle(): String {
        return "打卡成员"
    }

    override fun isImmerse(): Boolean = true
    override fun showBackBtn(): Boolean = true
    override fun showActionBar(): Boolean = true

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refresh: RefreshLayout) {
        pageNum = 1
        getCircleTopicClockInInfo()
    }

    /**
     * If this request fails, onFail decrements pageNum back.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum++
        getCircleTopicClockInInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sent as monthSize on every request.
        size = 12
        setBackgroundColor(Color.parseColor("#F9F9F9"))
        initBtn()
        setFooterView()
        getCircleTopicClockInInfo()
    }

    private fun setFooterView() {
        // Makes the no-data view inside the footer visible, so it serves as the end-of-list marker
        // once added.
        footerView.findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
    }

    private fun initBtn() {
        setCoverLayout(R.layout.layout_clockin_btn)
        // coverLayout is looked up only after setCoverLayout has run, so this lookup must follow
        // it.
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.ll_share_clockin)
                .setOnClickListener {
                    Share2WX.Builder().apply {
                        setMActivity(WeakReference(this@CircleTopicClockInMemberActivity))
                        setThumb(if (topicPic.isEmpty()) "https://cdn.reader-app.example/mp-assets/circle_topic_share.png" else topicPic)
                        setTitle("邀请你打卡$topicTitle")
                        setDescription("")
                        // The path carries the topic id and the current user's id as shareId.
                        setPath("/subPkg/main/pages/circle-topic-detail/index?id=${topicId}&shareId=${BaseApplication.getInstance().user.id}")
                    }.build().share()
                }
    }

    private fun getCircleTopicClockInInfo() {
        val mapParam: MutableMap<String, Any> = ArrayMap()
        mapParam["circleTopicId"] = topicId
        mapParam["startPage"] = pageNum
        mapParam["monthSize"] = size
        RequestHelper.doBaseRequest(this, 0, mapParam, null,
                Urls.GET_CIRCLE_TOPIC_CLOCK_IN_INFO, object : RequestHelper.OnDataBack<List<ClockInBean>> {
            override fun onData(data: List<ClockInBean>?, hasmore: Boolean?, total_count: String?) {
                // Both finish calls run on every response, so the spinner stops whichever of
                // refresh or load-more started the request.
                finishLoadmore()
                finishRefresh()
                if (data != null) {
                    if (data.size > 0) {
                        // Page 1 replaces the data, so a refresh discards earlier pages; for
                        // example, at pageNum 3 the third page is appended after the first two.
                        if (pageNum == 1) {
                            adapter.setNewData(data)
                        } else {
                            adapter.addData(data)
                        }
                    } else {
                        // An empty page that still reports more skips ahead: pageNum goes, say,
                        // from 2 to 3 and the request repeats at once, until data arrives or
                        // hasmore is false.
                        if (hasmore != null && hasmore) {
                            pageNum++
                            getCircleTopicClockInInfo()
                        }
                    }
                } else {
                    if (hasmore != null && hasmore) {
                        pageNum++
                        getCircleTopicClockInInfo()
                    }
                }
                // A null hasmore counts as no more pages.
                hasMorePages = hasmore ?: false
                //没数据了显示 footView
                if (true == hasmore) {
                    adapter.removeAllFooterView()
                } else {
                    // The footerLayoutCount check keeps repeated final responses from adding the
                    // footer twice.
                    if (adapter.data.isNotEmpty() && adapter.footerLayoutCount == 0) {
                        adapter.addFooterView(footerView)
                    }
                    // An empty list gets the empty view instead of the end-of-list footer.
                    if (adapter.data.isEmpty()) {
                        adapter.removeAllFooterView()
                        adapter.setEmptyView(emptyView)
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                finishLoadmore()
                finishRefresh()
                // Undoes the load-more increment; page 1 stays at 1, so a refresh retries the
                // first page.
                if (pageNum > 1) pageNum--
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }

            }

        })

    }

}
