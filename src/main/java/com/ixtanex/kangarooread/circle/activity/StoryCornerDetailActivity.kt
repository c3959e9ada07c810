/*
 * Shows one story corner: a header with a banner, description, address and up to two activities
 * from a recent or previous tab, above a two-column grid of its posts. onCreate wires the cover
 * bar, click handlers, banner and grid and adds the header. It then fires two independent
 * requests: details fill the header and activity list, and the paged post request fills the grid.
 * The loaded StoryCornerBean is shared state for sharing, address taps and tab switches. type
 * records the current tab for the row adapter and the full list screen, and scrolling fades in the
 * cover bar as the header moves up.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.map.entity.StoryCornerBean
import com.ixtanex.kangarooread.member.entity.ActivityBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.banner_imageloader.StoryCornerBannerImageLoader
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration
import com.ixtanex.kangarooread.utils.decoration.StoryCornerItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.youth.banner.Banner
import java.lang.ref.WeakReference

/**
 * 故事角详情
 */
class StoryCornerDetailActivity : BaseListActivity() {

    /**
     * Story corner id from the launching intent, 0 when the extra is absent; it is sent with both
     * requests and placed in the share path.
     */
    private val id: Int by lazy {
        intent.getIntExtra("id", 0)
    }
    /**
     * Starts as a default instance and is replaced when the detail request succeeds, so share and
     * address actions used before then read the default fields.
     */
    private var storyCornerBean: StoryCornerBean = StoryCornerBean()
    private val adapter: StoryCornerAdapter by lazy {
        StoryCornerAdapter(arrayListOf())
    }
    /**
     * Receives this activity so each row can read type while binding.
     */
    private val activityAdapter: StoryCornerActivityAdapter by lazy {
        StoryCornerActivityAdapter(this, arrayListOf())
    }
    /**
     * Inflated against the recycler view's parent without attaching, so findViewById must already
     * find recyclerView; the first use must come after super.onCreate.
     */
    private val headerView: View by lazy {
        layoutInflater.inflate(R.layout.header_story_corner, findViewById<View>(R.id.recyclerView).parent as ViewGroup, false)
    }
    /**
     * Current activity tab; StoryCornerActivityAdapter reads it on every bind and the
     * all-activities link passes it on.
     */
    var type: TYPE = TYPE.RECENT

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(applicationContext, 2)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration {
        return StoryCornerItemDecoration(ConvertUtils.dp2px(12f), 2, 1)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    /**
     * Resets to the first page, which makes the post callback replace the grid instead of
     * appending.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        getOrganizationPic()
    }


    /**
     * Advances the page before requesting; a failed load steps it back in onFail.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum = pageNum + 1
        getOrganizationPic()
    }

    override fun showBackBtn(): Boolean {
        return false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Refresh and load-more are switched off here, so the grid is filled by the request
        // started at the end of onCreate.
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setEnableOverScrollDrag(false)
        setBackgroundColor(Color.WHITE)
        setCoverLayout(R.layout.cover_story_actionbar)
        // setActionbar is the first place headerView is touched, so the header is inflated here.
        setActionbar()
        setOnClick()
        initBanner()
        initRecyclerView()
        // The header is attached before any data arrives so both request callbacks can fill its
        // views.
        adapter.addHeaderView(headerView)
        // Detail and post requests run independently, and either may return first.
        getOrganizationDetail()
        getOrganizationPic()
    }

    private fun setActionbar() {
        // The cover bar is 44dp plus the status bar height, because the screen draws under the
        // status bar.
        AppUtil.resizeView(findViewById<RelativeLayout>(R.id.coverLayout), -1, ConvertUtils.dp2px(44f) + BarUtils.getStatusBarHeight())
        // Pushes the banner down by 64dp plus the status bar height so its top clears the cover
        // bar.
        AppUtil.setViewMarginTop(headerView.findViewById<View>(R.id.sd_top), ConvertUtils.dp2px(64f) + BarUtils.getStatusBarHeight())
        addScrollListener()
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            Share2WX.Builder().apply {
                setMActivity(WeakReference(this@StoryCornerDetailActivity))
                setThumb(storyCornerBean.image)
                setTitle(storyCornerBean.title)
                setDescription("")
                // The share path carries this corner's id and the current user's id as shareId.
                setPath("/subPkg/extend/pages/circle-event-detail/index?id=${id}&shareId=${BaseApplication.getInstance().user.id}")
            }.build().share()
        }
    }

    private fun addScrollListener() {
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                var scrollYDistance = getScrollYDistance()
                // the cover bar becomes fully opaque after 300dp of scrolling
                val maxScrollDis = ConvertUtils.dp2px(300f)
                // Both an off-screen header (-1) and distances past the limit clamp to 300dp, so
                // alpha stays between 0 and 1; e.g. 150dp scrolled gives 0.5, and a header
                // scrolled away gives 1.
                if (scrollYDistance == -1 || scrollYDistance >= maxScrollDis) {
                    scrollYDistance = maxScrollDis
                }
                val alphaF = scrollYDistance / maxScrollDis.toFloat()
                findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.cir_stitle_barView).alpha = alphaF
            }
        })
    }

    /**
     * Measures how far the header at adapter position 0 has scrolled up as the negative of its
     * top, returning -1 once that position is not laid out. The manager is a GridLayoutManager,
     * which extends LinearLayoutManager, so the cast holds.
     */
    fun getScrollYDistance(): Int {
        val layoutManager = findViewById<RecyclerView>(R.id.recyclerView).layoutManager as androidx.recyclerview.widget.LinearLayoutManager
        val position = 0
        val firstVisiableChildView = layoutManager.findViewByPosition(position) ?: return -1
        val itemHeight = firstVisiableChildView.height
        return position * itemHeight - firstVisiableChildView.top
    }

    /**
     * banner初始化
     */
    private fun initBanner() {
        //设置轮播间隔时
        headerView.findViewById<Banner>(R.id.sd_top).setDelayTime(3000)
        //设置图片加载器
        headerView.findViewById<Banner>(R.id.sd_top).setImageLoader(StoryCornerBannerImageLoader())
    }

    private fun initRecyclerView() {
        adapter.setOnItemClickListener { adapter, view, position ->
            val postBean = adapter.data[position] as PostBean
            IntentHelper.showTalkDetailActivity(applicationContext, postBean.id.toString())
        }
    }

    private fun getOrganizationDetail() {
        // Only the detail request shows the progress dialog; the post request runs without it.
        showProgressDialog()
        val params = ArrayMap<String, Any>().apply {
            put("id", id)
        }
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_ORGANIZATION_INFO, object : RequestHelper.OnDataBack<StoryCornerBean> {
            override fun onData(pData: StoryCornerBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    storyCornerBean = it
                    setView(it)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                    // A failure with code 1018 closes the screen after its message is shown.
                    if (it.code == 1018) {
                        finish()
                    }
                }
            }
        })
    }

    private fun getOrganizationPic() {
        val params = ArrayMap<String, Any>().apply {
            put("id", id)
            put("pageNum", pageNum)
            put("size", this@StoryCornerDetailActivity.size)
        }
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_ORGANIZATION_PIC, object : RequestHelper.OnDataBack<List<PostBean>> {
            override fun onData(pData: List<PostBean>?, hasMore: Boolean?, dataCount: String?) {
                // Both finish calls run on every result, so whichever indicator is active stops.
                finishLoadmore()
                finishRefresh()
                pData?.let {
                    // Page 1 replaces the grid and updates the header labels; later pages only
                    // append.
                    when (pageNum) {
                        1 -> {
                            // The labels follow the unfiltered list, so posts without images still
                            // count: 5 posts with 2 imageless show the labels and 3 cells.
                            headerView.findViewById<View>(R.id.tv_stories_text).visibility = if (it.isEmpty()) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                            headerView.findViewById<View>(R.id.tv_stories_more).visibility = if (it.isNotEmpty()) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                            // Posts without images are dropped because StoryCornerAdapter reads
                            // the first image of each.
                            adapter.setNewData(it.filter { item -> item.imageList.isNotEmpty() })
                        }
                        else -> adapter.addData(it.filter { item -> item.imageList.isNotEmpty() })
                    }
                    // A null hasMore counts as no more pages.
                    setHasMorePages(hasMore ?: false)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                finishLoadmore()
                finishRefresh()
                // Rolls back the page that onLoadmore advanced, so the next load retries it; page
                // 1 is never decremented.
                if (pageNum > 1) pageNum = pageNum - 1
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    private fun setOnClick() {
        headerView.findViewById<View>(R.id.tv_detail_recent_activity).setOnClickListener(this)
        headerView.findViewById<View>(R.id.tv_detail_previous_activity).setOnClickListener(this)
        headerView.findViewById<View>(R.id.ll_all_activity).setOnClickListener(this)
        // Long press copies the address; returning true consumes the press, so the tap handler
        // below does not also run.
        headerView.findViewById<View>(R.id.ll_address).setOnLongClickListener {
            AppUtil.copyString(applicationContext, storyCornerBean.address)
            AppUtil.showShort("已复制")
            true
        }
        headerView.findViewById<View>(R.id.ll_address).setOnClickListener {
            // Opens the Gaode Map app when installed, otherwise its browser page, with the loaded
            // coordinates and address.
            if (AppUtil.isInstallGaoDeMap()) {
                AppUtil.openGaodeMap(this, storyCornerBean.latitude.toString(), storyCornerBean.longitude.toString(), storyCornerBean.address)
            } else {
                AppUtil.openGaodeBrowser(this, storyCornerBean.latitude.toString(), storyCornerBean.longitude.toString(), storyCornerBean.address)
            }
        }
    }

    private fun setView(pData: StoryCornerBean) {
        headerView.findViewById<TextView>(R.id.tv_story_corner_title).text = pData.title
        // The offscreen limit equals the image count, so the banner keeps every page built.
        headerView.findViewById<Banner>(R.id.sd_top).setOffscreenPageLimit(pData.detailImage.size)
        headerView.findViewById<Banner>(R.id.sd_top).setImages(pData.detailImage).start()
        // The activity block hides only when both lists are empty, and each tab label shows only
        // if its own list has entries.
        headerView.findViewById<View>(R.id.ll_activities).visibility = if (pData.previousActivities.isEmpty() && pData.recentActivities.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        headerView.findViewById<View>(R.id.tv_detail_recent_activity).visibility = if (pData.recentActivities.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        headerView.findViewById<View>(R.id.tv_detail_previous_activity).visibility = if (pData.previousActivities.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        headerView.findViewById<TextView>(R.id.tv_detail).text = pData.desc
        headerView.findViewById<TextView>(R.id.tv_address).text = pData.address
        headerView.findViewById<TextView>(R.id.tv_km).text = "距我${pData.distance}"
        headerView.findViewById<RecyclerView>(R.id.rv_activities).layoutManager = LinearLayoutManager(applicationContext)
        // The guard keeps a repeated setView from stacking another 25dp spacing decoration.
        if (headerView.findViewById<RecyclerView>(R.id.rv_activities).itemDecorationCount == 0) {
            headerView.findViewById<RecyclerView>(R.id.rv_activities).addItemDecoration(LinearItemDecoration(ConvertUtils.dp2px(25f)))
        }
        headerView.findViewById<RecyclerView>(R.id.rv_activities).adapter = activityAdapter
        activityAdapter.setOnItemClickListener { adapter, view, position ->
            val activityBean = adapter.data[position] as ActivityBean
            IntentHelper.showOfflineActivityDetailActivity(applicationContext, activityBean.id)
        }
        // Picks the recent tab when it has items, else the previous tab; with both empty no tab is
        // set and the list stays empty.
        if (pData.recentActivities.isNotEmpty()) {
            setTab(TYPE.RECENT)
        } else if (pData.previousActivities.isNotEmpty()) {
            setTab(TYPE.PREVIOUS)
        }
    }

    /**
     * type is assigned before setNewData because the rebinding rows read it. Only the first two
     * activities are shown; the full list opens from ll_all_activity.
     */
    private fun setTab(type: TYPE) {
        this.type = type
        headerView.findViewById<View>(R.id.tv_detail_recent_activity).isSelected = this.type == TYPE.RECENT
        headerView.findViewById<View>(R.id.tv_detail_previous_activity).isSelected = this.type == TYPE.PREVIOUS
        if (type == TYPE.RECENT) {
            activityAdapter.setNewData(storyCornerBean.recentActivities.take(2))
        } else {
            activityAdapter.setNewData(storyCornerBean.previousActivities.take(2))
        }
    }

    enum class TYPE {
        RECENT,
        PREVIOUS
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Tapping the tab that is already selected does nothing.
            R.id.tv_detail_recent_activity -> if (type != TYPE.RECENT) {
                setTab(TYPE.RECENT)
            }
            R.id.tv_detail_previous_activity -> if (type != TYPE.PREVIOUS) {
                setTab(TYPE.PREVIOUS)
            }
            // Opens the full activity list for the current tab and this corner's id.
            R.id.ll_all_activity -> IntentHelper.showActivityListActivity(applicationContext, type, id)
        }
    }

}
