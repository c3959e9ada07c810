/*
 * Shows one themed book list as a paged RecyclerView under an immersive header, loading each page
 * from Urls.BOOK_LIST_TAG_DETAIL. onCreate sets up the header, the share button and item clicks,
 * resets pageNum to 1 and sends the first request. onLoadmore then raises pageNum and calls
 * getBookList again. Each response sets the header title, replaces or appends the adapter data
 * depending on pageNum, and passes the more-pages flag to the base list. The share button depends
 * on tagTitle, which only a response with data fills in.
 */
package com.ixtanex.kangarooread.experience.activity

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.components.ActionBar
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.experience.adapter.TopicBookV2Adapter
import com.ixtanex.kangarooread.experience.entity.AssignedBookBean
import com.ixtanex.kangarooread.experience.entity.AssignedBookVoBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import android.os.Bundle
import android.util.ArrayMap
import java.lang.ref.WeakReference

class BookTopicTagActivity : BaseListActivity() {

    /**
     * Both extras fall back to 0 when absent and are read once, on first use; the same values go
     * into the request and into the share path.
     */
    private val id: Int by lazy { intent.getIntExtra("id", 0) }
    private val babyAge: Int by lazy { intent.getIntExtra("AGE", 0) }
    /**
     * Stays empty until the first response with data arrives, and while it is empty the share
     * button does nothing.
     */
    private var tagTitle = ""

    private val adapter: TopicBookV2Adapter by lazy {
        TopicBookV2Adapter(this, ArrayList(), true)
    }

    /**
     * Inflated once, using the RecyclerView's parent for layout params without attaching to it;
     * setFooterView hands it to the adapter instead.
     */
    private val footerView by lazy {
        layoutInflater.inflate(
            R.layout.no_data_view,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }


    override fun setRecyclerViewLayoutManager() = LinearLayoutManager(applicationContext)

    override fun setRecyclerViewItemDecoration() = LinearItemDecoration(ConvertUtils.dp2px(20f))

    override fun setAdapter() = adapter

    override fun isImmerse() = true

    override fun registerEventbus() = false

    override fun showBackBtn() = true

    override fun showActionBar() = false

    override fun getActionBarBackgroundColor() = Color.TRANSPARENT

    override fun getActionBarTitle(): String {
        return "主题书单"
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {}

    /**
     * The page counter moves before the request; a failed page is rolled back, and the next scroll
     * asks for it again.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum += 1
        getBookList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHeader(R.layout.header_book_topic_v2)
        //statusbar
        AppUtil.resizeView(
            findViewById<RelativeLayout>(R.id.header).findViewById<View>(R.id.status_bar),
            -1, BarUtils.getStatusBarHeight()
        )
        setActionbarShare()
        setBackgroundColor(Color.WHITE)
        // Pull-to-refresh is switched off, so new pages arrive only through onLoadmore.
        setEnableRefresh(false)
        // Opens the detail page of the tapped book; the cast expects every adapter item to be an
        // AssignedBookBean.
        adapter.setOnItemClickListener { adapter, _, position ->
            IntentHelper.showBookDetailActivity(
                applicationContext,
                (adapter.data[position] as AssignedBookBean).id
            )
        }
        //get data
        pageNum = 1

        getBookList()


    }

    private fun setActionbarShare() {

        findViewById<RelativeLayout>(R.id.header).findViewById<ActionBar>(R.id.action_bar)
            .findViewById<View>(R.id.iv_right)
            .setOnClickListener {

                // Users who are not logged in go to the login screen instead, because the share
                // path carries the logged-in user's id as shareId.
                if (BaseApplication.getInstance().isLogin) {

                    //Share2WX
                    if (tagTitle.isNotEmpty()) {
                        Share2WX.Builder().run {
                            mActivity = WeakReference(this@BookTopicTagActivity)
                            thumb = ""
                            title = "好奇说绘本精选书单 - $tagTitle"
                            description = ""
                            path = "/pages/theme-book-list-detail/index?babyAge=$babyAge&" +
                                    "bookListId=$id&shareId=${BaseApplication.getInstance().user_2.id}"
                            build()
                        }.share()
                    }

                } else {
                    IntentHelper.showLoginActivity(applicationContext)
                }

            }

    }

    private fun setHeaderView(pData: AssignedBookVoBean) {
        findViewById<RelativeLayout>(R.id.header).findViewById<TextView>(R.id.tv_tag_title).text =
            pData.title
        tagTitle = pData.title
    }

    private fun setFooterView() {
        // The count check keeps a single footer when several last-page responses arrive.
        if (adapter.footerLayoutCount == 0)
            adapter.addFooterView(footerView)
    }


    /**
     * get book_list
     */
    private fun getBookList() {
        RequestHelper.doBaseRequest(
            this,
            1,
            ArrayMap<String, Any>().apply {
                put("babyAge", babyAge)
                put("bookListId", id)
                put("pageNum", pageNum)
                put("pageSize", size)
            },
            null,
            Urls.BOOK_LIST_TAG_DETAIL,
            object :
                RequestHelper.OnDataBack<AssignedBookVoBean> {
                override fun onData(
                    pData: AssignedBookVoBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {

                    if (pData != null) {
                        //set header
                        setHeaderView(pData)

                        //set adapter
                        if (pageNum == 1) {
                            adapter.setNewData(pData.assignedBookList)
                        } else {
                            adapter.addData(pData.assignedBookList)
                        }

                        // A null flag counts as no more pages, which also adds the footer below.
                        setHasMorePages(hasMore ?: false)

                        if (hasMore == null || !hasMore)
                            setFooterView()
                    }

                    // Both finish calls run even when pData is null, so the load-more indicator
                    // stops either way.
                    finishRefresh()
                    finishLoadmore()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null)
                        AppUtil.showShort(resultStatus.message)

                    finishRefresh()
                    finishLoadmore()
                    if (pageNum > 1) pageNum -= 1
                }
            })
    }
}
