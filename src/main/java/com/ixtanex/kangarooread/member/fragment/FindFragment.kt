/*
 * Builds the discovery tab: a post feed with pull-to-refresh and paging, horizontal rows of the
 * user's circles and recommended circles, a flipper of recent joiners, and a block of nearby
 * activities tied to the user's city. Most loads are started from outside through doRequest,
 * doListRequest, doLocationRequest and setLocation, each of which launches a coroutine that polls
 * isViewReady until initView has finished. Location callbacks choose a city from GPS, the
 * SharedPreferences cache or a fixed default, write it to the application instance and then reload
 * the nearby activities. EventBus events on the main thread keep the feed's likes, deletions and
 * login state in sync, and scroll state on the list and app bar decides whether the host
 * activity's player is added or removed.
 */
package com.ixtanex.kangarooread.member.fragment

import android.graphics.Color
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.appbar.AppBarLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BasePlayerActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.home.adapter.PostHomePageAdapter
import com.ixtanex.kangarooread.home.offsetChangedListener.AppBarStateChangeListener
import com.ixtanex.kangarooread.map.util.AndroidLocationUtils
import com.ixtanex.kangarooread.member.adapter.FindMyCircleAdapter
import com.ixtanex.kangarooread.member.adapter.FindRecommendAdapter
import com.ixtanex.kangarooread.member.entity.ActivityBean
import com.ixtanex.kangarooread.member.entity.MyCircleBean
import com.ixtanex.kangarooread.member.entity.UserCircleBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.HomeViewFlipperHelper
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.ixtanex.kangarooread.utils.eventFindCircleBtnClick
import com.ixtanex.kangarooread.utils.eventFindLoadMore
import com.ixtanex.kangarooread.utils.eventFindMyCircleBtnClick
import com.ixtanex.kangarooread.utils.eventFindRecommendCircleClick
import com.ixtanex.kangarooread.utils.eventFindRefresh
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlin.math.abs
import kotlinx.android.synthetic.main.fragment_find.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Hosts the list adapters, paging state and location state for the tab, and acts as the refresh,
 * load-more and location listener so that those components call back into it directly.
 */
class FindFragment : BaseFragment(), OnLoadmoreListener, OnRefreshListener,
        AndroidLocationUtils.OnGetLocationListener {
    /**
     * Created in initView only when an activity is attached, so calls through it use safe calls
     * and do nothing when it is null.
     */
    private var viewFlipperHelper: HomeViewFlipperHelper? = null
    /**
     * Set only as the last step of initView; every polling coroutine in this class waits on it
     * before touching views.
     */
    private var isViewReady: Boolean = false
    /**
     * Guards setLocation so the permission request is made once per fragment instance; it is set
     * only after getPermission has returned.
     */
    private var haveSetLocation: Boolean = false
    /**
     * Last vertical offset seen from the app bar, compared against the next one to tell direction.
     * Offsets are zero or negative, so a smaller value means the bar moved further up.
     */
    private var oldAppBarDy = 0
    /**
     * Shared by both scroll listeners: the most recent scroll direction, read when scrolling
     * settles to choose between removing and adding the player.
     */
    private var isSlideUp = false
    override fun getLayoutId() = R.layout.fragment_find

    override fun getActionBarTitle() = ""

    override fun showActionBar() = false

    override fun showBackBtn() = false

    override fun initView(view: View?) {
        // Logged-in users load the feed as type 1 and guests as type 2, matching the codes listed
        // at the type field.
        type = if (BaseApplication.getInstance().isLogin) 1 else 2
        // Runs before the list setup, and reading emptyView here is what first inflates it, which
        // needs rv_find_post to already exist in the layout.
        setEmptyView()
        setOnClick()
        initActionBar()
        initPostRecyclerView()
        initFindCircleRecyclerView()
        initFindRecommendCircleRecyclerView()
        initLocationCircleRecyclerView()

        addScrollListener()

        //发帖按钮放在距父布局底部 75dp 的位置
        parent?.post {
            // Post defers this until after layout, when the parent has a real height. Example: a
            // 2000px parent at density 3 gives 2000 - 225 = 1775px of top margin, which leaves the
            // button 75dp above the bottom.
            val parentHeight = parent?.height ?: 0
            iv_send_post_btn?.apply {
                AppUtil.setViewMarginTop(iv_send_post_btn, parentHeight - ConvertUtils.dp2px(75f))
            }
        }

        //初始化滚动显示
        if (activity != null) {
            viewFlipperHelper = HomeViewFlipperHelper(requireActivity(), view_flipper)
        }

        // Items are routed by type: the find-more item opens the find-more-circles screen, items
        // of type TYPE_MY_CIRCLE open that circle's detail page, and any other type opens the
        // my-circles list.
        findCircleAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            val bean: MyCircleBean = adapter.data[position] as MyCircleBean
            if (bean.itemType == MyCircleBean.TYPE_FIND_MORE) {
                eventFindCircleBtnClick()
                IntentHelper.showFindMoreCircleActivity(context, false)
            } else if(bean.itemType != MyCircleBean.TYPE_MY_CIRCLE) {
                eventFindMyCircleBtnClick()
                IntentHelper.showMyCircleActivity(context)
            } else {
                IntentHelper.showCircleDetailActivity(context, bean.id)
            }
        }

        // The recommended and city-recommended rows act the same way: open the circle's detail
        // page and log the tap with its position and id.
        recommendCircleAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            val bean: MyCircleBean = adapter.data[position] as MyCircleBean
            IntentHelper.showCircleDetailActivity(context, bean.id)
            eventFindRecommendCircleClick(position, bean.id)
        }

        recommendCityCircleAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            val bean: MyCircleBean = adapter.data[position] as MyCircleBean
            IntentHelper.showCircleDetailActivity(context, bean.id)
            eventFindRecommendCircleClick(position, bean.id)
        }

        // Setting this last means polling coroutines start work only once every adapter, listener
        // and click handler above is in place.
        isViewReady = true
    }

    /**
     * Called from outside; the coroutine sleeps in 100 ms steps until the view is ready, then asks
     * for permission. The result comes back through onStartGetLocation, onGetLocationSuccess,
     * onGetLocationFailed or onPermissionDenied.
     */
    fun setLocation() {
        //尚未设置过地理位置时，等待视图就绪后申请定位权限
        if(!haveSetLocation) {
            CoroutineScope(Dispatchers.IO).launch {
                while(!isViewReady) {
                    delay(100)
                }
                locationUtils.getPermission()
                haveSetLocation = true
            }
        }
    }

    override fun onStartGetLocation() { //开始获取定位
        // Putting the locating text in tv_city also makes getAroundCityCircleList and several
        // click branches ignore requests until a city replaces it.
        setLoadingLocation()
    }

    /**
     * Only a non-empty city counts as a real fix; an empty city falls back to the cache or the
     * default, just as a failure does.
     */
    override fun onGetLocationSuccess(latitude: Double, longitude: Double, city: String) { //获取定位成功
        if(city.isNotEmpty()) {
            Logs.loge("Amap", "Latitude:$latitude,Longitude:$longitude")
            setGpsLocation(city)
            // Only the GPS path and onChangeLocation write SharedPreferences, so a later fallback
            // reads the last real or chosen city rather than the default.
            setLocalCacheLocation(latitude, longitude, city)
            setMemoryCacheLocation(latitude, longitude, city)
        } else {
            val localCity = SpUtils.getString(context, "LOCATION_CITY", "")
            if(localCity.isEmpty()) {
                setDefaultLocation()
                // With no cached city, the fixed default coordinates and city go into the
                // application instance, while only the label is set to the default city.
                setMemoryCacheLocation(30.245853, 120.209947, "杭州市")
            } else {
                setLocalLocation()
                // Coordinates are stored as strings by setLocalCacheLocation and parsed back here;
                // the branch runs only when a cached city exists.
                val lat = SpUtils.getString(context, "LOCATION_LATITUDE", "").toDouble()
                val lon = SpUtils.getString(context, "LOCATION_LONGITUDE", "").toDouble()
                setMemoryCacheLocation(lat, lon, localCity)
            }
        }
        // Every outcome, whether fix, cache or default, ends by reloading the nearby activities
        // for the chosen city.
        getActivities()
    }

    /**
     * Uses the same fallback as an empty-city fix: the last cached location if there is one,
     * otherwise the default.
     */
    override fun onGetLocationFailed() { //获取定位失败
        val localCity = SpUtils.getString(context, "LOCATION_CITY", "")
        if(localCity.isEmpty()) { //新用户默认显示
            setDefaultLocation()
            setMemoryCacheLocation(30.245853, 120.209947, "杭州市")
        } else { //使用上次的地理位置
            setLocalLocation()
            val lat = SpUtils.getString(context, "LOCATION_LATITUDE", "").toDouble()
            val lon = SpUtils.getString(context, "LOCATION_LONGITUDE", "").toDouble()
            val city = SpUtils.getString(context, "LOCATION_CITY", "")
            setMemoryCacheLocation(lat, lon, city)
        }
        getActivities()
    }

    override fun onPermissionDenied() { //拒绝定位权限
        // Returns without changing the label or cache if the fragment is no longer attached,
        // because context and views are needed below.
        if (activity == null) {
            return
        }
        val localCity = SpUtils.getString(context, "LOCATION_CITY", "")
        if(localCity.isEmpty()) {//新用户默认显示
            setDefaultLocation()
            setMemoryCacheLocation(30.245853, 120.209947, "杭州市")
        } else { //使用上次的地理位置
            setLocalLocation()
            val lat = SpUtils.getString(context, "LOCATION_LATITUDE", "").toDouble()
            val lon = SpUtils.getString(context, "LOCATION_LONGITUDE", "").toDouble()
            val city = SpUtils.getString(context, "LOCATION_CITY", "")
            setMemoryCacheLocation(lat, lon, city)
        }
        getActivities()
    }

    override fun onPause() {
        super.onPause()
        // Flipping starts again only when userAddList receives a non-empty list.
        viewFlipperHelper?.stopFlipping()
    }

    override fun registerEventbus() = true

    private fun addScrollListener() {
        // The two listeners write the same isSlideUp flag, so whichever moved last decides whether
        // the player is removed or added when motion stops.
        rv_find_post.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//列表滑动停止
                    // The host activity is cast to BasePlayerActivity, so this fragment expects to
                    // be placed in that kind of activity.
                    if (isSlideUp) {//向上方向滑动，关闭视频
                        (activity as BasePlayerActivity).removePlayer()
                    } else {//向下方向滑动，处理可见视频播放
                        (activity as BasePlayerActivity).addPlayer()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Positive dy means the list content moved up (the finger swiped up); zero or
                // negative counts as downward.
                isSlideUp = dy > 0 //dy>0 表示向上滑动
            }
        })

        appbar_layout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State) {
                // AppBarStateChangeListener reports IDLE once the bar is neither fully expanded
                // nor fully collapsed, and the same direction rule as the list is applied then.
                if (state == State.IDLE) {//列表滑动停止
                    if (isSlideUp) {//向上方向滑动，关闭视频
                        (activity as BasePlayerActivity).removePlayer()
                    } else {//向下方向滑动，处理可见视频播放
                        (activity as BasePlayerActivity).addPlayer()
                    }
                }
            }

            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // The super call is kept so the base listener can still work out its state from
                // the same offset.
                super.onOffsetChanged(appBarLayout, verticalOffset)
                if (appBarLayout != null) {
                    val scrollRange: Int = appBarLayout.totalScrollRange
                    // Direction is tracked only while the bar is part-way collapsed. Example:
                    // going from -10 to -30 gives -30 < -10, so the move counts as upward; at 0 or
                    // at -scrollRange the old values are kept.
                    if (verticalOffset < 0 && abs(verticalOffset) < scrollRange) {
                        isSlideUp = verticalOffset < oldAppBarDy
                        oldAppBarDy = verticalOffset
                    }
                }
            }
        })
    }

    /**
     * Reloads the header sections: my circles for a logged-in user, or the empty prompt for a
     * guest, and then the recommended circles and joiner flipper in both cases.
     */
    fun doRequest() {
        //等待视图初始化完成后再执行
        CoroutineScope(Dispatchers.IO).launch {
            while(!isViewReady) {
                delay(100)
            }
            if (BaseApplication.getInstance().isLogin) {
                getMyCircleList()
            } else {
                if(activity != null) {
                    // The branch runs on an IO coroutine, so visibility changes are posted to the
                    // UI thread. The null checks cover synthetic views that may be gone if the
                    // view was destroyed in the meantime.
                    requireActivity().runOnUiThread {
                        if(ll_empty_view != null) {
                            ll_empty_view.visibility = View.VISIBLE
                        }
                        if(rv_find_circle != null) {
                            rv_find_circle.visibility = View.GONE
                        }
                    }
                }
            }
            getRecommendList()
            userAddList()
        }
    }

    /**
     * Loads the current feed page for the current type once the view is ready; callers set pageNum
     * and type first.
     */
    fun doListRequest() {
        //等待视图初始化完成后再执行
        CoroutineScope(Dispatchers.IO).launch {
            while(!isViewReady) {
                delay(50)
            }
            talkList(type)
        }
    }

    /**
     * Polls every 50 ms until the view is ready, then loads nearby activities, which still returns
     * early while the city shows the locating text.
     */
    fun doLocationRequest() {
        //等待视图初始化完成后再执行
        CoroutineScope(Dispatchers.IO).launch {
            while(!isViewReady) {
                delay(50)
            }
            getAroundCityCircleList()
        }
    }
    private fun setOnClick() {
        // All taps go to onClick through the fragment's own listener.
        iv_send_post_btn.setOnClickListener(this)
        ll_empty_find_more.setOnClickListener(this)
        tv_actionbar_right.setOnClickListener(this)
        iv_activity.setOnClickListener(this)
        iv_circle.setOnClickListener(this)
        iv_story_corner.setOnClickListener(this)
        ll_select_location.setOnClickListener(this)
        ll_show_more.setOnClickListener(this)
        ll_search_btn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Taps that open city-based screens are ignored while tv_city still shows the locating
        // text, so those screens never open before a city is known.
        when (v?.id) {
            R.id.ll_empty_find_more -> {//查看更多圈子
                if (BaseApplication.getInstance().isLogin) {
                    IntentHelper.showFindMoreCircleActivity(context, false)
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }
            R.id.iv_send_post_btn -> {
                // The popup needs a context, so the tap is dropped when the fragment is detached.
                if (context == null) {
                    return
                }
                if (BaseApplication.getInstance().isLogin) {
                    // The chosen item from the popup is handled by FindFragmentOnClickListener.
                    val itemListener: OnItemClickListener = FindFragmentOnClickListener()
                    val chooseHomeworkTypePopup = ChooseHomeworkTypePopup(this@FindFragment.requireContext(), itemListener)
                    chooseHomeworkTypePopup.showPopupWindow()
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }
            R.id.iv_story_corner -> {//更多故事
                if (BaseApplication.getInstance().isLogin) {
                    if(tv_city.text.toString() != resources.getString(R.string.locating)) {
                        IntentHelper.showLocationHomeActivity(context, 2)
                    }
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }
            R.id.ll_select_location -> {//选择地理位置
                if(tv_city.text.toString() != resources.getString(R.string.locating)) {
                    IntentHelper.showChooseCityActivity(context)
                }
            }
            R.id.iv_activity -> {//查看更多活动
                if (BaseApplication.getInstance().isLogin) {
                    if(tv_city.text.toString() != resources.getString(R.string.locating)) {
                        IntentHelper.showLocationHomeActivity(context, 0)
                    }
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }
            R.id.ll_show_more -> {//查看更多活动
                if (BaseApplication.getInstance().isLogin) {
                    if(tv_city.text.toString() != resources.getString(R.string.locating)) {
                        IntentHelper.showLocationHomeActivity(context, 0)
                    }
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }
            R.id.iv_circle -> {//查看更多圈子
                if (BaseApplication.getInstance().isLogin) {
                    if(tv_city.text.toString() != resources.getString(R.string.locating)) {
                        IntentHelper.showLocationHomeActivity(context, 1)
                    }
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }
            R.id.tv_actionbar_right -> { //消息页面
                if (BaseApplication.getInstance().isLogin) {
                    IntentHelper.showMessageHomeActivity(context)
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }
            R.id.ll_search_btn -> { //搜索页面
                IntentHelper.showSearchActivity(context)
            }
        }
    }

    private fun setEmptyView() {
        //空布局
        if (emptyView.findViewById<View>(R.id.tv_sub_empty_text) != null) {
            emptyView.findViewById<TextView>(R.id.tv_sub_empty_text).text = "这里还没有人来过"
            emptyView.findViewById<TextView>(R.id.tv_sub_empty_text).textSize = 14f
            emptyView.findViewById<TextView>(R.id.tv_sub_empty_text).setTextColor(Color.parseColor("#666666"))
        }
    }

    private fun initActionBar() {
    }

    private fun initPostRecyclerView() {
        // Both listeners are this fragment, so a pull calls onRefresh and scrolling to the bottom
        // calls onLoadmore.
        refreshLayout.setEnableOverScrollDrag(false) //禁止越界拖动
        val footer = ClassicsFooter(context)
        // A finish duration of 0 removes the footer's delay after a load finishes.
        footer.setFinishDuration(0)
        refreshLayout.setRefreshFooter(footer)
        refreshLayout.setRefreshHeader(ClassicsHeader(context))
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadmoreListener(this)
        //recycleView-postList
        val pManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
        rv_find_post.layoutManager = pManager
        rv_find_post.adapter = adapter
    }

    /**
     * 我的圈子列表：登录后请求（5个），并在开头插入两个功能 item
     * 未登录或无数据时显示 ll_empty_view，否则显示 rv_find_circle
     */
    private fun initFindCircleRecyclerView() {
        // Content and visibility are set by getMyCircleList and doRequest; this only attaches a
        // horizontal layout and the adapter.
        val pManager: RecyclerView.LayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv_find_circle.layoutManager = pManager
        rv_find_circle.adapter = findCircleAdapter
    }

    private fun initFindRecommendCircleRecyclerView() {
        // Fake bold turns on bold drawing through the TextView's paint.
        tv_recommend.paint.isFakeBoldText = true
        val pManager: RecyclerView.LayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv_find_recommend_circle.layoutManager = pManager
        rv_find_recommend_circle.adapter = recommendCircleAdapter
    }

    private fun initFindRecommendCityCircleRecyclerView() {
        tv_city_recommend.paint.isFakeBoldText = true
        val pManager: RecyclerView.LayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv_find_recommend_city_circle.layoutManager = pManager
        rv_find_recommend_city_circle.adapter = recommendCityCircleAdapter
    }

    private fun initLocationCircleRecyclerView() {
        tv_city.paint.isFakeBoldText = true
        val pManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
        rv_location.layoutManager = pManager
        // Adds 18dp of spacing through LinearTopItemDecoration.
        rv_location.addItemDecoration(LinearTopItemDecoration((ConvertUtils.dp2px(18f))))
        rv_location.adapter = aroundCityCircleAdapter

        // Tapping a nearby activity opens its offline activity detail page by id.
        aroundCityCircleAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            val bean: ActivityBean = adapter.data[position] as ActivityBean
            IntentHelper.showOfflineActivityDetailActivity(context, bean.id)
        }
    }

    fun showNotificationPoint(show: Boolean) {
        // GONE rather than INVISIBLE, so the dot takes up no space when hidden.
        notification_point.visibility = if(show) View.VISIBLE else View.GONE
    }

    /**
     * Each adapter is built on first access by the initializer passed to lazy, so it is created
     * when initView attaches it, or earlier if another class reads it first.
     */
    internal val adapter: PostHomePageAdapter by lazy(FindFragmentAdapterFactory)

    private val findCircleAdapter: FindMyCircleAdapter by lazy(FindFragmentFindCircleAdapterFactory)

    private val recommendCircleAdapter: FindRecommendAdapter by lazy(FindFragmentRecommendCircleAdapterFactory)

    private val recommendCityCircleAdapter: FindRecommendAdapter by lazy(FindFragmentRecommendCityCircleAdapterFactory)

    /**
     * Starts with an empty list; getAroundCityCircleList replaces the data with at most two items.
     */
    private val aroundCityCircleAdapter by lazy { FindFragmentAroundCityCircleAdapter(ArrayList<ActivityBean>()) }

    /**
     * Page to request next. onRefresh, onLoginSuccess and getLogoutTalkList reset it to 1, and
     * onLoadmore increments it before calling talkList.
     */
    var pageNum = 1
    var type = 1//0 草稿、审核中、未通过  1 发布帖子  2 游客模式获取帖子

    /**
     * Both views are inflated against the list's parent without attaching, so they take that
     * parent's layout params; they can only be read once rv_find_post exists.
     */
    internal val footerView: View by lazy { LayoutInflater.from(activity).inflate(R.layout.no_data_view, rv_find_post.parent as ViewGroup, false) }//拖动底部

    internal val emptyView: View by lazy { LayoutInflater.from(activity).inflate(R.layout.empty_view, rv_find_post.parent as ViewGroup, false) }//空View

    /**
     * Requests 20 posts of the given page and type. FindFragmentTalkListCallback receives the type
     * and this fragment and handles the result.
     */
    internal fun talkList(type: Int) {
        if (activity == null) {
            return
        }
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = 20
        map["type"] = type
        RequestHelper.doBaseRequest(requireActivity(), 0, map, null, Urls.DISCOVERY_TALK_LIST,
                FindFragmentTalkListCallback(type, this@FindFragment))
    }

    private fun getMyCircleList() {
        if (activity == null) {
            return
        }
        val map = ArrayMap<String, Any>()
        // Asks only for the first five circles; the row is a preview rather than a paged list.
        map["pageNum"] = 1
        map["size"] = 5

        RequestHelper.doBaseRequest(requireActivity(), 0, map, null,
                Urls.MY_CIRCLE_LIST, object : RequestHelper.OnDataBack<MutableList<MyCircleBean>> {
            override fun onData(pData: MutableList<MyCircleBean>?, hasMore: Boolean?, dataCount: String?) {
                if(!pData.isNullOrEmpty()) {
                    // Each returned circle is marked with mType 2 before the two fixed entries are
                    // put in front. Example: 3 circles from the server give 5 items, the two built
                    // entries first and then the circles.
                    pData.map {
                        it.mType = 2
                    }
                    // The inserts happen in place on the returned mutable list, so the adapter
                    // receives the same list object.
                    pData.add(0, MyCircleBean(3))
                    pData.add(1, MyCircleBean(1))

                    findCircleAdapter.setNewData(pData)
                    ll_empty_view.visibility = View.GONE
                    rv_find_circle.visibility = View.VISIBLE
                } else {
                    // A null or empty result shows the empty prompt instead of the row.
                    ll_empty_view.visibility = View.VISIBLE
                    rv_find_circle.visibility = View.GONE
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    private fun getRecommendList() {
        if (activity == null) {
            return
        }

        // Requests with no parameters against the same URL that getRecommendCityList calls with
        // type 2.
        RequestHelper.doBaseRequest(requireActivity(), 0, null, null,
                Urls.RECOMMEND_LIST_CITY, object : RequestHelper.OnDataBack<List<MyCircleBean>> {
            override fun onData(pData: List<MyCircleBean>?, hasMore: Boolean?, dataCount: String?) {
                // An empty result hides both the title and the row, so no empty header is left on
                // screen.
                if(!pData.isNullOrEmpty()) {
                    ll_recommend_title.visibility = View.VISIBLE
                    rv_find_recommend_circle.visibility = View.VISIBLE
                    recommendCircleAdapter.setNewData(pData)
                } else {
                    ll_recommend_title.visibility = View.GONE
                    rv_find_recommend_circle.visibility = View.GONE
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    private fun getRecommendCityList() {
        if (activity == null) {
            return
        }
        val map = ArrayMap<String, Any>()
        map["type"] = 2

        RequestHelper.doBaseRequest(requireActivity(), 0, map, null,
            Urls.RECOMMEND_LIST_CITY, object : RequestHelper.OnDataBack<List<MyCircleBean>> {
                override fun onData(pData: List<MyCircleBean>?, hasMore: Boolean?, dataCount: String?) {
                    if(!pData.isNullOrEmpty()) {
                        ll_recommend_city_title.visibility = View.VISIBLE
                        rv_find_recommend_city_circle.visibility = View.VISIBLE
                        recommendCityCircleAdapter.setNewData(pData)
                    } else {
                        ll_recommend_city_title.visibility = View.GONE
                        rv_find_recommend_city_circle.visibility = View.GONE
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    private fun getAroundCityCircleList() {//附近活动
        if (activity == null) {
            return
        }
        // While the label still shows the locating text no request is made; a later location
        // callback calls getActivities, which comes back here.
        if(tv_city.text.toString() == resources.getString(R.string.locating)) { //正在定位
            return
        }
        val map = ArrayMap<String, Any>()
        map["pageNum"] = 1
        // Only two activities are asked for, and take(2) also caps what is shown to two even if
        // the server returns more.
        map["size"] = 2

        RequestHelper.doBaseRequest(requireActivity(), 0, map, null, Urls.SEARCH_NEAR_ACTIVITY,
            object : RequestHelper.OnDataBack<List<ActivityBean>> {
                override fun onData(pData: List<ActivityBean>?, hasMore: Boolean?, dataCount: String?) {
                    if(!pData.isNullOrEmpty()) {
                        rv_location.visibility = View.VISIBLE
                        ll_show_more.visibility = View.VISIBLE
                        aroundCityCircleAdapter.setNewData(pData.take(2))
                    } else {
                        rv_location.visibility = View.GONE
                        ll_show_more.visibility = View.GONE
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * Sends the request only for logged-in users; FindFragmentRefreshMsgCallback handles the
     * response.
     */
    fun refreshMsg() {
        if (activity == null) {
            return
        }

        if (BaseApplication.getInstance().isLogin) {
            RequestHelper.doBaseRequest(requireActivity(), 0, null, null,
                Urls.REFRESH_MSG_FLAG, FindFragmentRefreshMsgCallback())
        }
    }

    private fun userAddList() {
        if (activity == null) {
            return
        }

        RequestHelper.doBaseRequest(requireActivity(), 0, null, null,
                Urls.USER_ADD_LIST, object : RequestHelper.OnDataBack<List<UserCircleBean>> {
            override fun onData(pData: List<UserCircleBean>?, hasMore: Boolean?, dataCount: String?) {
                // A null result leaves the flipper as it was; only an explicit empty list hides
                // it.
                if (pData != null) {
                    if(pData.isNotEmpty()) {
                        view_flipper.visibility = View.VISIBLE
                        // Feeds the joiner list to the helper, which is null if no activity was
                        // attached in initView.
                        viewFlipperHelper?.startFlipper(pData)
                    } else {
                        view_flipper.visibility = View.GONE
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Reports the chosen city and its coordinates to the server. Unlike the other requests here it
     * passes 1 as the second argument of doBaseRequest.
     */
    private fun visitCity(city: String, lat: Double, lon: Double) {
        if (activity == null) {
            return
        }

        val map = ArrayMap<String, Any>()
        map["city"] = city
        map["latitude"] = lat
        map["longitude"] = lon

        RequestHelper.doBaseRequest(requireActivity(), 1, map, null,
            Urls.VISIT_CITY, FindFragmentVisitCityCallback())
    }

    /**
     * Resets to page 1 with the type matching the current login state, then reloads the header
     * sections, the feed and the nearby activities, each in its own polling coroutine.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        eventFindRefresh()
        type = if (BaseApplication.getInstance().isLogin) 1 else 2
        pageNum = 1
        doRequest()
        doListRequest()
        doLocationRequest()
    }

    /**
     * The analytics event records the page number from before it is incremented. Example: with
     * pageNum 1 it logs 1, then requests page 2.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        eventFindLoadMore(pageNum)
        pageNum++
        talkList(type)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncLikes(params: EventBusNotice.SyncLikes) {
        // index counts positions in adapter.data; headers are added when notifying so the right
        // row is redrawn.
        var index = 0
        for (item in adapter.data) {
            if (item.id == params.id && item.type == params.type) {
                // Flips the item's liked state. Example: liked with 5 likes becomes unliked with
                // 4; unliked with 0 becomes liked with 1; an unliked item's count never drops
                // below 0.
                val toLike = !item.myLiked
                var newLikeCount = item.likeCount
                newLikeCount = if (!toLike) {
                    if (newLikeCount > 0) {
                        newLikeCount - 1
                    } else {
                        0
                    }
                } else {
                    newLikeCount + 1
                }
                item.myLiked = toLike
                item.likeCount = newLikeCount
                // The "like" payload allows a partial redraw of the row. Only the first item
                // matching both id and type is updated.
                adapter.notifyItemChanged(index + adapter.headerLayoutCount, "like")
                break
            }
            index++
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(params: EventBusNotice.LoginSuccess) {
        // Moves the feed to logged-in mode and reloads page 1; the old items are kept until the
        // new page's callback handles them.
        type = 1
        pageNum = 1
        doListRequest()
    }

    /**
     * Called from outside on logout: clears the feed right away, switches to guest mode and
     * reloads page 1.
     */
    fun getLogoutTalkList() {
        type = 2
        adapter.setNewData(ArrayList())
        pageNum = 1
        doListRequest()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//删除话题
    fun onSyncDeletePost(params: EventBusNotice.SyncDeletePost) {
        var index = 0
        for (item in adapter.data) {
            if (item.id == params.id && item.type == params.type) {
                // Removes only the first item matching both id and type, by its index in the
                // adapter data.
                adapter.remove(index)
                break
            }
            index++
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeLocation(params: EventBusNotice.ChangeLocation) {
        val city = params.city
        val lat = params.latitude
        val lon = params.longitude
        // A city picked elsewhere is handled like a GPS fix: label, SharedPreferences and
        // application instance are all updated, the nearby activities reload, and the visit is
        // reported with visitCity.
        setGpsLocation(city)
        setLocalCacheLocation(lat, lon, city)
        setMemoryCacheLocation(lat, lon, city)
        getActivities()
        visitCity(city, lat, lon)
    }

    private fun setDefaultLocation() {
        // The label setters post to the main dispatcher so they can be called from the IO
        // coroutines and location callbacks.
        GlobalScope.launch(Dispatchers.Main) {
            tv_city.text = "杭州"
        }
    }

    private fun setLocalLocation() {
        GlobalScope.launch(Dispatchers.Main) {
            // Reads the cached city again when the coroutine runs rather than taking it as an
            // argument.
            tv_city.text = SpUtils.getString(context, "LOCATION_CITY", "")
        }
    }

    private fun setLoadingLocation() {
        GlobalScope.launch(Dispatchers.Main) {
            tv_city.text = resources.getString(R.string.locating)
        }
    }

    private fun setGpsLocation(city: String) {
        GlobalScope.launch(Dispatchers.Main) {
            // Safe call, so the update is skipped if the synthetic view is already gone.
            tv_city?.apply {
                text = city
            }
        }
    }

    private fun setLocalCacheLocation(lat: Double, lon: Double, city: String) {
        SpUtils.putString(context, "LOCATION_LONGITUDE", lon.toString())
        SpUtils.putString(context, "LOCATION_LATITUDE", lat.toString())
        SpUtils.putString(context, "LOCATION_CITY", city)
    }

    private fun setMemoryCacheLocation(lat: Double, lon: Double, city: String) {
        // Writes to the application singleton, so the values outlive this fragment and are shared
        // across the process.
        BaseApplication.getInstance().latitude = lat
        BaseApplication.getInstance().longitude = lon
        BaseApplication.getInstance().city = city
    }

    /**
     * Waits for the view like doLocationRequest, then loads the nearby activities; called after
     * every location outcome.
     */
    private fun getActivities() {
        CoroutineScope(Dispatchers.IO).launch {
            while(!isViewReady) {
                delay(50)
            }
            getAroundCityCircleList()
        }
    }

    override fun initData() {
    }


    /**
     * Created on first access, which happens in setLocation's coroutine after the view is ready;
     * the !! needs an attached activity at that moment.
     */
    private val locationUtils: AndroidLocationUtils by lazy { AndroidLocationUtils(activity!!, this) }

    override fun onDestroy() {
        super.onDestroy()
    }
}
