/*
 * Builds a pull-to-refresh course page with a banner row, a channel grid, and recently studied,
 * new and recommended course lists. Each list is filled by its own request callback into its own
 * adapter. initView wires listeners and adapters and only then raises isViewReady. refresh and
 * setUpgradeVipLayout poll that flag on a coroutine, so callers may invoke them before the view
 * exists. A pull-down reloads every section and resets recommendations to page 1, while load-more
 * appends further pages through the shared pageNum cursor. Stopping after an upward scroll removes
 * the host activity's player, and stopping otherwise adds it back.
 */
package com.ixtanex.kangarooread.course.fragment

import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BasePlayerActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.course.adapter.CourseAdapter
import com.ixtanex.kangarooread.course.entity.CourseBannerBean
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean
import com.ixtanex.kangarooread.home.entity.BannerBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.ObservableScrollView
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is its own refresh and load-more listener; init registers it with the
 * SmartRefreshLayout.
 */
class CourseV3Fragment : BaseFragment(), OnRefreshListener, OnLoadmoreListener {
    /**
     * All adapters start empty and are created on first use in init or setOnClick; request
     * callbacks later replace their data with setNewData.
     */
    private val bannerAdapter by lazy { BannerAdapter(arrayListOf()) }
    private val channelAdapter by lazy { ChannelAdapter(arrayListOf()) }
    private val recommendAdapter by lazy { CourseAdapter(2) }
    private val newCourseAdapter by lazy { CourseAdapter(1) }
    private val recentStudyAdapter by lazy { RecentStudyAdapter(arrayListOf()) }

    /**
     * Holds the direction of the last scroll change that moved vertically. An equal scrollY leaves
     * it unchanged, and it starts false, so a stop with no movement adds the player.
     */
    private var isSlideUp = false
    /**
     * This is the recommended-list page last requested. refresh resets it to 1, onLoadmore
     * increments it, and a failed request for a later page steps it back.
     */
    private var pageNum = 1
    /**
     * Set only at the end of initView and never cleared; the coroutines in refresh and
     * setUpgradeVipLayout check it every 100 ms.
     */
    private var isViewReady = false

    /**
     * Inflated once without being attached, then reused as the recommended list's footer whenever
     * a page reports no more data.
     */
    private val footerView by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.no_data_view,
            view?.findViewById<RecyclerView>(R.id.rv_recommend_course)?.parent as? ViewGroup,
            false
        )
    }

    /**
     * setOnClick and init run before the flag is raised, so adapters and listeners exist before
     * any waiting refresh issues requests.
     */
    override fun initView(view: View) {
        setOnClick()
        init()
        addScrollListener()
        isViewReady = true
    }

    private fun init() {
        view?.findViewById<TextView>(R.id.tv_recommend)?.paint?.isFakeBoldText = true
        view?.findViewById<TextView>(R.id.tv_recent_study)?.paint?.isFakeBoldText = true
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(this)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadmoreListener(this)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshHeader(ClassicsHeader(context))
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshFooter(ClassicsFooter(context))
        // Load-more stays off until getRecommendList receives a page with hasMore true.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableAutoLoadmore(true)
        view?.findViewById<RecyclerView>(R.id.rv_banner)?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        view?.findViewById<RecyclerView>(R.id.rv_banner)?.adapter = bannerAdapter

        // The five columns here must match the divide-by-five row arithmetic in ChannelAdapter,
        // which decides which row is last.
        view?.findViewById<RecyclerView>(R.id.rv_channel)?.layoutManager = GridLayoutManager(context, 5)
        view?.findViewById<RecyclerView>(R.id.rv_channel)?.adapter = channelAdapter

        view?.findViewById<RecyclerView>(R.id.rv_recommend_course)?.layoutManager = LinearLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.rv_recommend_course)?.adapter = recommendAdapter
        view?.findViewById<RecyclerView>(R.id.rv_new_course)?.layoutManager = LinearLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.rv_new_course)?.adapter = newCourseAdapter

        view?.findViewById<RecyclerView>(R.id.rv_recent_course)?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        view?.findViewById<RecyclerView>(R.id.rv_recent_course)?.adapter = recentStudyAdapter
    }

    private fun addScrollListener() {
        view?.findViewById<ObservableScrollView>(R.id.scroll_view)?.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > oldScrollY) {
                isSlideUp = true
            } else if (scrollY < oldScrollY) {
                isSlideUp = false
            }
        }

        view?.findViewById<ObservableScrollView>(R.id.scroll_view)?.setOnScrollStatusListener(object : ObservableScrollView.OnScrollStatusListener {
            override fun onScrollStop() {
                // The host is cast to BasePlayerActivity without a check, so this fragment must be
                // hosted by one for scroll stops to work.
                if (isSlideUp) {//向上滑动
                    (activity as BasePlayerActivity).removePlayer()
                } else {
                    (activity as BasePlayerActivity).addPlayer()
                }
            }

            override fun onScrolling() {

            }
        })
    }

    /**
     * After waiting for the view, shows iv_join on the UI thread to every logged-out user, and to
     * a logged-in user only when role is 1, isWorthy is false and serviceCardCount is 0.
     */
    fun setUpgradeVipLayout(){
        GlobalScope.launch {
            while (!isViewReady){//等待页面加载完成
                delay(100)
            }
            // Skips the update when the fragment is no longer attached once the wait ends.
            if (activity != null) {
                activity!!.runOnUiThread {
                    if (BaseApplication.getInstance().isLogin()) {
                        // A role-1 user with isWorthy false and 0 service cards sees the button;
                        // any service card, or isWorthy true, hides it.
                        val showPoint = BaseApplication.getInstance().user_2.role == 1
                                && !BaseApplication.getInstance().user_2.isWorthy
                                && BaseApplication.getInstance().user_2.serviceCardCount == 0

                        view?.findViewById<AppCompatImageView>(R.id.iv_join)?.visibility = if(showPoint) View.VISIBLE else View.GONE
                    } else {
                        view?.findViewById<AppCompatImageView>(R.id.iv_join)?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
    /**
     * Routes the five header views to onClick and gives each adapter its own item-click routing to
     * login, list or detail screens.
     */
    private fun setOnClick() {
        view?.findViewById<AppCompatImageView>(R.id.iv_join)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.iv_buy_btn)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.ll_search_btn)?.setOnClickListener(this)
        view?.findViewById<AppCompatImageView>(R.id.iv_message)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_show_more)?.setOnClickListener(this)
        // redirectType 1 opens a course list by the banner's id. Otherwise, courseType 1 picks one
        // detail screen and any other value picks the other.
        bannerAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as CourseBannerBean
            if (bean.redirectType == 1) {
                IntentHelper.showCourseListActivity(context, bean.id)
            } else {
                if (bean.courseType == 1) {
                    // content goes through toInt here, so for these banners it must hold a decimal
                    // integer string or the conversion throws.
                    IntentHelper.showGetDetailActivity(context, bean.content.toInt(), 2)
                } else {
                    IntentHelper.show2680GetDetailActivity(context, bean.content.toInt(), 2)
                }
            }
        }

        // Logged-out users are sent to login and the handler returns early; a logged-in tap passes
        // the bean's redirect type, URL and source to jumpRedirectUrl.
        channelAdapter.setOnItemClickListener { adapter, _, position ->
            if (!BaseApplication.getInstance().isLogin()) {
                IntentHelper.showLoginActivity(context)
                return@setOnItemClickListener
            }
            val bean = adapter.data[position] as BannerBean
            if (bean.redirectType == 25) {
                IntentHelper.jumpRedirectUrl(context, bean.redirectType, bean.redirectUrl, bean.source)
            } else {
                if (BaseApplication.getInstance().isLogin()) {
                    IntentHelper.jumpRedirectUrl(context, bean.redirectType, bean.redirectUrl, bean.source)
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }
        }

        // The three course lists share this routing: courseType 1 opens one detail screen and any
        // other type opens the other, each given the campaign id and 2.
        recommendAdapter.setOnItemClickListener { adapter, view1, position ->
            val bean = adapter.data[position] as CampaignBean
            if (bean.courseType == 1) {
                IntentHelper.showGetDetailActivity(context, bean.id, 2)
            } else {
                IntentHelper.show2680GetDetailActivity(context, bean.id, 2)
            }
        }

        newCourseAdapter.setOnItemClickListener { adapter, view1, position ->
            val bean = adapter.data[position] as CampaignBean
            if (bean.courseType == 1) {
                IntentHelper.showGetDetailActivity(context, bean.id, 2)
            } else {
                IntentHelper.show2680GetDetailActivity(context, bean.id, 2)
            }
        }

        recentStudyAdapter.setOnItemClickListener { adapter, view1, position ->
            val bean = adapter.data[position] as CampaignBean
            if (bean.courseType == 1) {
                IntentHelper.showGetDetailActivity(context, bean.id, 2)
            } else {
                IntentHelper.show2680GetDetailActivity(context, bean.id, 2)
            }
        }
    }

    /**
     * Delivered on the main thread; a login reloads every section so user-dependent views such as
     * iv_join update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(params: EventBusNotice.LoginSuccess) {
        refresh()
    }

    /**
     * Requests go out in this order: banner, channels, new courses, recent courses, recommended
     * page 1, then the VIP button. Each one fills its own section whenever it answers.
     */
    fun refresh() {
        GlobalScope.launch {
            while (!isViewReady){//等待页面加载完成
                delay(100)
            }
            if(activity != null){
                getBanner()
                getChannel()
                getNewCourseList()
                getRecentCourses()
                // pageNum must be 1 before getRecommendList reads it, so the reply replaces the
                // list instead of appending to it.
                pageNum = 1
                getRecommendList()
                setUpgradeVipLayout()
            }
        }
    }

    /**
     * Does nothing before the view exists, since the lookup is null-safe.
     */
    fun showNotificationPoint(show: Boolean) {
        view?.findViewById<View>(R.id.notification_point)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Opts in to EventBus registration, which onLoginSuccess depends on.
     */
    override fun registerEventbus(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return false
    }

    /**
     * Issues no request when the fragment has no activity. A null list leaves the banner row
     * unchanged, and a failure passes the server message to AppUtil.showShort.
     */
    private fun getBanner() {
        RequestHelper.doBaseRequest(
            this@CourseV3Fragment.activity ?: return, 0, null, null, Urls.GET_PUSH_CAMP_LIST,
            object : RequestHelper.OnDataBack<List<CourseBannerBean>> {
                override fun onData(pData: List<CourseBannerBean>?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        bannerAdapter.setNewData(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) AppUtil.showShort(resultStatus.message)
                }
            }
        )
    }

    /**
     * Same flow as getBanner, feeding the channel grid.
     */
    private fun getChannel() {
        RequestHelper.doBaseRequest(
            this@CourseV3Fragment.activity ?: return, 0, null, null, Urls.GET_CHANNEL_LIST,
            object : RequestHelper.OnDataBack<List<BannerBean>> {
                override fun onData(pData: List<BannerBean>?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        channelAdapter.setNewData(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) AppUtil.showShort(resultStatus.message)
                }
            }
        )
    }

    /**
     * Always fetches page 1 with 10 items. A null or empty reply hides both the section title and
     * the row; a non-empty one shows them again.
     */
    private fun getRecentCourses() {
        val map = ArrayMap<String, Any>()
        map["type"] = 2
        map["pageNum"] = 1
        map["pageSize"] = 10
        RequestHelper.doBaseRequest(this@CourseV3Fragment.activity ?: return, 0, map, null, Urls.GET_CAMP_LIST_BY_TYPE,
            object : RequestHelper.OnDataBack<List<CampaignBean>> {
                override fun onData(pData: List<CampaignBean>?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null && pData.isNotEmpty()) {
                        view?.findViewById<RelativeLayout>(R.id.rl_recent_course_title)?.visibility = View.VISIBLE
                        view?.findViewById<RecyclerView>(R.id.rv_recent_course)?.visibility = View.VISIBLE
                        recentStudyAdapter.setNewData(pData)
                    } else {
                        view?.findViewById<RelativeLayout>(R.id.rl_recent_course_title)?.visibility = View.GONE
                        view?.findViewById<RecyclerView>(R.id.rv_recent_course)?.visibility = View.GONE
                    }

                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) AppUtil.showShort(resultStatus.message)
                }
            }
        )
    }

    /**
     * Fetches page 1 of 20 items with type 1. An empty or null reply hides tv_recommend together
     * with rv_new_course.
     */
    private fun getNewCourseList() {
        val map = ArrayMap<String, Any>()
        map["type"] = 1
        map["pageNum"] = 1
        map["pageSize"] = 20
        RequestHelper.doBaseRequest(this@CourseV3Fragment.activity ?: return, 0, map, null, Urls.GET_CAMP_LIST_BY_TYPE,
            object : RequestHelper.OnDataBack<List<CampaignBean>> {
                override fun onData(pData: List<CampaignBean>?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null && pData.isNotEmpty()) {
                        view?.findViewById<TextView>(R.id.tv_recommend)?.visibility = View.VISIBLE
                        view?.findViewById<RecyclerView>(R.id.rv_new_course)?.visibility = View.VISIBLE
                        newCourseAdapter.setNewData(pData)
                    } else {
                        view?.findViewById<TextView>(R.id.tv_recommend)?.visibility = View.GONE
                        view?.findViewById<RecyclerView>(R.id.rv_new_course)?.visibility = View.GONE
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) AppUtil.showShort(resultStatus.message)
                }
            }
        )
    }

    /**
     * The request reads pageNum when it is built. Page 1 replaces the list and updates the
     * update-time label, while later pages append to it.
     */
    private fun getRecommendList() {
        val map = ArrayMap<String, Any>()
        map["type"] = 3
        map["pageNum"] = pageNum
        map["pageSize"] = 20
        RequestHelper.doBaseRequest(this@CourseV3Fragment.activity ?: return, 0, map, null, Urls.GET_CAMP_LIST_BY_TYPE,
            object : RequestHelper.OnDataBack<List<CampaignBean>> {
                override fun onData(pData: List<CampaignBean>?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        if (pageNum == 1) {
                            if (pData.isNotEmpty()) {
                                // The label takes the first item's startTime formatted as
                                // yyyy-MM-dd and is left unchanged when page 1 comes back empty.
                                view?.findViewById<TextView>(R.id.tv_course_update_time)?.text = "已更新至" + DateUtils.getDate2String(pData[0].startTime, "yyyy-MM-dd")
                            }
                            recommendAdapter.setNewData(pData)
                        } else {
                            recommendAdapter.addData(pData)
                        }
                        // Load-more is enabled exactly when hasMore is true; a null hasMore counts
                        // as false.
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(hasMore == true)
                    }
                    // Footer handling runs even when pData is null. With more pages every footer
                    // is removed; otherwise the no-data view is added, and the footerLayoutCount
                    // check stops it being added twice.
                    if (hasMore == true) {
                        recommendAdapter.removeAllFooterView()
                    } else if (recommendAdapter.footerLayoutCount == 0) {
                        recommendAdapter.addFooterView(footerView)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // Undoes the increment from onLoadmore, so the next load-more asks for the
                    // same page again; page 1 is never lowered.
                    if (pageNum > 1) pageNum--
                    if (resultStatus != null) AppUtil.showShort(resultStatus.message)
                }
            }
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_v3
    }

    override fun initData() {

    }

    override fun onClick(view: View?) {
        // The base class handles the click first; ids not matched below fall into the empty else
        // branch.
        super.onClick(view)
        if (view != null) {
            when (view.id) {
                R.id.iv_join -> {
                    if (BaseApplication.getInstance().isLogin()) {
                        // A logged-in user with no service card goes to the subscribed-card screen
                        // when totalCardStocks is above 0, and otherwise to the choose-service
                        // screen. A user who holds service cards gets no navigation.
                        if (BaseApplication.getInstance().user_2.serviceCardCount == 0
                                && BaseApplication.getInstance().user_2.totalCardStocks > 0) {
                            IntentHelper.showMySubscribedCardActivity(context)
                        } else if (BaseApplication.getInstance().user_2.serviceCardCount == 0) {
                            IntentHelper.showChooseServiceActivity(context)
                        }
                    } else {
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.ll_search_btn -> {//搜索
                    if (BaseApplication.getInstance().isLogin()) {
                        IntentHelper.showSearchCourseActivity(context)
                    } else {
                        IntentHelper.showLoginActivity(context)
                    }

                }
                R.id.iv_message -> {//消息
                    if (BaseApplication.getInstance().isLogin()) {
                        IntentHelper.showMessageHomeActivity(context)
                    } else {
                        IntentHelper.showLoginActivity(context)
                    }
                }
                // Unlike iv_buy_btn, a logged-out tap here does nothing rather than opening login.
                R.id.tv_show_more -> {//已买课程
                    if (BaseApplication.getInstance().isLogin()) {
                        IntentHelper.showCourseBoughtActivity(context)
                    }
                }
                R.id.iv_buy_btn -> {//已买课程
                    if (BaseApplication.getInstance().isLogin()) {
                        IntentHelper.showCourseBoughtActivity(context)
                    } else {
                        IntentHelper.showLoginActivity(context)
                    }
                }
                else -> {

                }
            }
        }
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // The refresh header is closed before the reload starts, so it does not wait for any
        // request to answer.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        refresh()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // pageNum advances before the request reads it. After page 1 the call asks for page 2, and
        // a failure brings the cursor back to 1.
        pageNum++
        getRecommendList()
        // Load-more is finished as soon as the request is issued, not when its data arrives.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
    }
}
