/*
 * Builds the recommendation home tab: a pull-to-refresh scroll page with a banner carousel and six
 * sections of books or authors, each filled by its own request through
 * RequestHelper.doBaseRequest. initView wires click listeners, the refresh header and each
 * RecyclerView, and each init method fires its section's first request; onRefresh sends all of
 * them again. Every request returns early when the fragment has no activity, and callbacks check
 * that views still exist before touching them, hiding a section when its list is empty. The state
 * shared across calls is pageNum, which pages the guess-you-like section, and bannerList, which
 * the banner click listener indexes by position. onResume decides whether the VIP entry shows,
 * from login state and fetched user info.
 */
package com.ixtanex.kangarooread.tab_find.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_fragment.BaseMainFragment
import com.ixtanex.kangarooread.creator.entity.WriteHomepageBean
import com.ixtanex.kangarooread.flutter.entity.TrackDataBean
import com.ixtanex.kangarooread.home.entity.BannerBean
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.tab_find.adapter.AwardBookAdapter
import com.ixtanex.kangarooread.tab_find.adapter.BabyLikeAdapter
import com.ixtanex.kangarooread.tab_find.adapter.ChildrenLikeAdapter
import com.ixtanex.kangarooread.tab_find.adapter.ExcellentBookAdapter
import com.ixtanex.kangarooread.tab_find.adapter.TutorAdapter
import com.ixtanex.kangarooread.tab_find.entity.GuessLikeBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.TrackingData
import com.ixtanex.kangarooread.utils.banner_imageloader.FrescoBannerImageLoader
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_home_recommend.*

class HomeRecommendFragment : BaseMainFragment(), OnRefreshListener {

    // Set from the "bean" argument in onCreateView; stays null when the fragment was created with
    // no bean.
    private var babyInfoBean: BabyInfoBean? = null /** 用户孩子的信息，在创建片段实例时传过来 */
    private val defaultAge = "2-4" /** 默认的年龄段 */
    // Page sent by getGuessULikeList. The change button increments it before each request, and the
    // callback resets it to 1 when the server reports no more pages. With three pages: start on 1,
    // clicks request 2 and then 3; page 3 answers hasMore=false, so pageNum becomes 1 and the next
    // click requests 2 again.
    var pageNum = 1
    // Sent as the "type" parameter by getBookByTypeList and compared in its callback to pick which
    // section the result fills; onClick also checks each tag against 0 before opening a "show
    // more" screen.
    var tagBabyLike = 7 /** 首页BookType接口的类型 */
    var tagAwardBook = 8
    var tagExcellentAuthor = 9
    // These ids go to the adapters and to the "show more" screens and tracking records, while the
    // tag values above select the request.
    private var tagBabyLikeId = 1333 /** 首页BookType接口的类型为【儿童喜欢】的标签id */
    private var tagAwardBookId = 1334
    private var tagExcellentAuthorId = 1335 /** 首页BookType接口的类型为【优秀作者】的标签id */
    // Created on first access in the init methods and kept on the fragment, so one instance is
    // reused each time initView runs.
    val babyLikeAdapter by lazy { BabyLikeAdapter() }
    private val excellentBookAdapter by lazy { ExcellentBookAdapter() }
    private val tutorAdapter by lazy { TutorAdapter() }
    // The same adapter class serves two sections; the children-like and excellent-author sections
    // differ only by the id each one is given.
    val childrenLikeAdapter by lazy { ChildrenLikeAdapter(tagBabyLikeId) }
    val awardBookAdapter by lazy { AwardBookAdapter(tagAwardBookId) }
    val excellentAuthorAdapter by lazy { ChildrenLikeAdapter(tagExcellentAuthorId) }

    companion object {
        /** 创建该片段的实例对象，并传入用户宝贝的信息bean对象 */
        fun newInstance(pData: BabyInfoBean?): HomeRecommendFragment {
            // The bean is stored as Serializable under "bean", the key onCreateView reads back; a
            // null bean is allowed and just leaves the field null later.
            val args = Bundle()
            args.putSerializable("bean", pData)
            val fragment = HomeRecommendFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The argument is read before delegating, and the view itself comes from the base class.
        if (arguments != null) { /** 如果传递了参数，这获取参数的Bean对象 */
            val serializable = requireArguments().getSerializable("bean")
            // A non-null value under "bean" is cast to BabyInfoBean; when the key is missing,
            // babyInfoBean keeps its null.
            if (serializable != null) babyInfoBean = serializable as BabyInfoBean
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    // These overrides configure the base fragment: the layout to inflate, running as a
    // sub-fragment, no action bar, no back button, an empty title and no EventBus registration.
    override fun getLayoutId(): Int { return R.layout.fragment_home_recommend }
    override fun isSubFragment(): Boolean { return true }
    override fun showActionBar(): Boolean { return false }
    override fun showBackBtn(): Boolean { return false }
    override fun getActionBarTitle(): String { return "" }
    override fun registerEventbus(): Boolean { return false }

    override fun onResume() {
        super.onResume()
        // When logged in, getUserInfo decides visibility from allowSubscription once the response
        // arrives; when logged out, the entry is always shown, and a click on it opens the login
        // screen.
        if (BaseApplication.getInstance().isLogin) getUserInfo() else iv_become_vips.visibility = VISIBLE
    }

    // Each init method issues its own section's first request right after setting up its list, so
    // all sections load in parallel, and the banner request is sent last.
    override fun initView() {
        /** 设置点击监听器 */
        setOnClick()
        /** 初始化顶层区域的SmartRefreshLayout */
        initRefreshLayout()
        /** 初始化顶部的banner广告轮播区域 */
        initBanner()
        /** 初始化宝宝最近喜欢区域 */
        initBabyLike()
        /** 初始化精选书籍区域 */
        initExcellentBook()
        /** 初始化老师推荐区域 */
        initTutorList()
        /** 初始化儿童喜欢区域 */
        initChildrenLike()
        /** 初始化获奖书籍区域 */
        initAwardBook()
        /** 初始化优秀作者区域 */
        initExcellentAuthor()
        /** 获取Banner广告图片 */
        getBanners()
        /** 查找【NestedScrollView】滚动视图，并添加滚动监听器 */
        val nestedScrollView = nested_scroll_view
        // The page's NestedScrollView is handed to the inherited addScrollListener.
        addScrollListener(nestedScrollView)
    }

    // Nothing to do here, since initView already triggers every request.
    override fun initData() {}
    // The guess-you-like reload uses the current pageNum, which a refresh does not reset, so it
    // reloads the group on screen rather than the first one.
    override fun onRefresh(refreshlayout: RefreshLayout?) {
        // The header is closed at once, before any request completes; each section then updates
        // independently when its callback arrives.
        refreshlayout?.finishRefresh()
        /** 获取宝宝猜你喜欢的数据 */
        getGuessULikeList(false)
        /** 获取精选书籍的数据 */
        getChosenBookList()
        /** 获取老师推荐的数据 */
        getFirstPageType()
        /** 获取宝宝喜欢的书籍列表的数据 */
        getBookByTypeList(tagBabyLike)
        /** 获取获奖书籍列表的数据 */
        getBookByTypeList(tagAwardBook)
        /** 获取优秀作者的数据 */
        getBookByTypeList(tagExcellentAuthor)
        /** 获取广告banner的数据 */
        getBanners()
    }

    /** 设置点击监听器 */
    private fun setOnClick() {
        // The fragment itself is the listener for every button, and onClick dispatches on the view
        // id.
        btn_change_like_books.setOnClickListener(this@HomeRecommendFragment)
        tv_show_more_excellent_books.setOnClickListener(this@HomeRecommendFragment)
        tv_show_more_tutor_recommend.setOnClickListener(this@HomeRecommendFragment)
        tv_show_more_children_like.setOnClickListener(this@HomeRecommendFragment)
        tv_show_more_award_books.setOnClickListener(this@HomeRecommendFragment)
        tv_show_more_excellent_author.setOnClickListener(this@HomeRecommendFragment)
        iv_become_vips.setOnClickListener(this@HomeRecommendFragment)
    }

    /** 初始化顶层区域的SmartRefreshLayout */
    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadmore(false) /** 禁用上拉加载 */
        refreshLayout.setEnableOverScrollDrag(false) /** 禁用越界拖动 */
        refreshLayout.setRefreshHeader(ClassicsHeader(context)) /** 设置下拉刷新的头部 */
        refreshLayout.setOnRefreshListener(this) /** 添加下拉刷新的监听器 */
    }

    /** 初始化顶部的banner广告轮播区域 */
    private fun initBanner() {
        /** 设置Banner组件的轮播切换时长，单位为毫秒 */
        banner.setDelayTime(3000)
        /** 设置Banner组件要使用的图片加载器，是使用Fresco来加载图片的 */
        banner.setImageLoader(FrescoBannerImageLoader())
        /** 添加Banner组件的点击监听器 */
        banner.setOnBannerListener { position ->
            /** 在进行页面跳转时，留下记录 */
            TrackingData.instance.dataTrackingStorage(requireActivity().applicationContext, TrackingData.instance.homeBanner, "", JSON.toJSONString(TrackDataBean(bannerList[position].id)))
            // position indexes bannerList, which getBanners replaces in the same step as
            // setImages, so the clicked index matches the image shown.
            if (bannerList[position].redirectType == 25) /** 跳转类型为25时无需登录 */
                IntentHelper.jumpRedirectUrl(context, bannerList[position].redirectType, bannerList[position].redirectUrl, bannerList[position].source)
            else {
                // Every other redirect type requires login; a logged-out user gets the login
                // screen and the redirect is not carried out.
                if (BaseApplication.getInstance().isLogin) /** 判断是否登陆 */
                    IntentHelper.jumpRedirectUrl(context, bannerList[position].redirectType, bannerList[position].redirectUrl, bannerList[position].source)
                else
                    IntentHelper.showLoginActivity(context) /** 跳转到登录界面 */
            }
        }
    }

    /** 初始化宝宝最近喜欢区域 */
    private fun initBabyLike() {
        /** 设置RecyclerView的布局管理器 */
        if (rv_baby_like.layoutManager == null) rv_baby_like.layoutManager = GridLayoutManager(context, 3)
        /** 添加RecyclerView的分隔线网格样式 */
        if (rv_baby_like.itemDecorationCount == 0) rv_baby_like.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(15f), 3, false))
        /** 设置RecyclerView的适配器 */
        rv_baby_like.adapter = babyLikeAdapter
        // This is the first fetch of the section, with no progress dialog. The null-layoutManager
        // and zero-decoration checks above stop a repeated setup of the same RecyclerView from
        // adding a second GridItemDecoration; here the grid has 3 columns with 15dp gaps.
        getGuessULikeList(false)
    }

    /** 初始化精选书籍区域 */
    private fun initExcellentBook() {
        /** 设置RecyclerView的布局管理器 */
        if (rv_excellent_book.layoutManager == null) rv_excellent_book.layoutManager = GridLayoutManager(context, 2)
        /** 添加RecyclerView的分隔线网格样式 */
        if (rv_excellent_book.itemDecorationCount == 0) rv_excellent_book.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(15f), 2, false))
        /** 设置RecyclerView的适配器 */
        rv_excellent_book.adapter = excellentBookAdapter
        // Loads the chosen books, of which the callback keeps the first two, one row of the
        // 2-column grid.
        getChosenBookList()
    }

    /** 初始化老师推荐区域 */
    private fun initTutorList() {
        /** 设置RecyclerView的线性布局管理器 */
        if (rv_tutor.layoutManager == null) rv_tutor.layoutManager = LinearLayoutManager(context)
        /** 设置RecyclerView的适配器 */
        rv_tutor.adapter = tutorAdapter
        // Requests page 1 with 3 items and type 4 from the first-page-type endpoint.
        getFirstPageType()
    }

    /** 初始化儿童喜欢区域 */
    private fun initChildrenLike() {
        /** 设置RecyclerView的布局管理器 */
        if (rv_children_like.layoutManager == null) rv_children_like.layoutManager = GridLayoutManager(context, 4)
        /** 添加RecyclerView的分隔线网格样式 */
        if (rv_children_like.itemDecorationCount == 0) rv_children_like.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(11f), 4, false))
        /** 设置RecyclerView的适配器 */
        rv_children_like.adapter = childrenLikeAdapter
        // Requests type tagBabyLike (7); the callback shows at most 4 items, one row of this
        // 4-column grid.
        getBookByTypeList(tagBabyLike)
    }

    /** 初始化获奖书籍区域 */
    private fun initAwardBook() {
        /** 设置RecyclerView的布局管理器 */
        if (rv_award_book.layoutManager == null) rv_award_book.layoutManager = GridLayoutManager(context, 3)
        /** 添加RecyclerView的分隔线网格样式 */
        if (rv_award_book.itemDecorationCount == 0) rv_award_book.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(11f), 3, false))
        /** 设置RecyclerView的适配器 */
        rv_award_book.adapter = awardBookAdapter
        // Requests type tagAwardBook (8); the callback shows at most 6 items, which fill two rows
        // of this 3-column grid.
        getBookByTypeList(tagAwardBook)
    }

    /** 初始化优秀作者区域 */
    private fun initExcellentAuthor() {
        /** 设置RecyclerView的布局管理器 */
        if (rv_excellent_author.layoutManager == null) rv_excellent_author.layoutManager = GridLayoutManager(context, 4)
        /** 添加RecyclerView的分隔线网格样式 */
        if (rv_excellent_author.itemDecorationCount == 0) rv_excellent_author.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(12f), 4, false))
        /** 设置RecyclerView的适配器 */
        rv_excellent_author.adapter = excellentAuthorAdapter
        // Requests type tagExcellentAuthor (9); up to 4 items fill one row of the 4-column grid
        // with 12dp gaps.
        getBookByTypeList(tagExcellentAuthor)
    }

    // Starts empty and is replaced only by a non-empty response, so an empty reply hides the
    // banner but keeps the previous list.
    private var bannerList: List<BannerBean> = ArrayList() /** 广告banner图片的数据列表 */

    /** 获取Banner广告图片 */
    private fun getBanners() {
        // requireActivity throws when the fragment has no activity, so the request is skipped
        // instead.
        if (activity == null) return
        val param = ArrayMap<String, Any>()
        // Banners are type 1 on this endpoint; getBookByTypeList queries the same URL with types
        // 7, 8 and 9.
        param["type"] = 1
        RequestHelper.doBaseRequest(requireActivity(), 0, param, null, Urls.BANNERS, object : RequestHelper.OnDataBack<List<BannerBean>> {
            override fun onData(pData: List<BannerBean>?, hasMore: Boolean?, dataCount: String?) {
                // The view may be gone by the time the response arrives, so nothing is updated
                // then.
                if (banner == null) return
                if (pData != null && pData.size > 0) {
                    banner.visibility = VISIBLE
                    bannerList = pData
                    // The offscreen limit equals the banner count, so every page stays created; 5
                    // banners give a limit of 5.
                    banner.setOffscreenPageLimit(bannerList.size)
                    banner.setImages(bannerList).start()
                } else
                    banner.visibility = GONE
            }

            // Failures only show the server message when a status is present; the banner keeps its
            // previous state.
            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /** 获取宝宝猜你喜欢的数据 */
    private fun getGuessULikeList(showProgressDialog: Boolean) {
        if (activity == null) return
        // Only the change button passes true; page loads from init and refresh run with no dialog.
        if (showProgressDialog) showProgressDialog() /** 换一组的情况下需要显示进度对话框 */
        val param = ArrayMap<String, Any>()
        param["pageNum"] = pageNum
        // Three books per group match the 3-column grid.
        param["size"] = 3
        RequestHelper.doBaseRequest(requireActivity(), 0, param, null, Urls.HOMEPAGE_GUESS_U_LIKE, object : RequestHelper.OnDataBack<GuessLikeBean> {
            override fun onData(pData: GuessLikeBean?, hasMore: Boolean?, dataCount: String?) {
                // The dialog is dismissed before the view check, so it also closes when the view
                // is already gone.
                if (showProgressDialog) dismissProgressDialog()
                // A null hasMore counts as no more pages.
                if (hasMore == null || !hasMore) pageNum = 1
                if (cl_baby_like == null) return
                if (pData != null && pData.bookList.isNotEmpty()) {
                    cl_baby_like.visibility = VISIBLE
                    // The title joins the returned age range with a fixed suffix; a babyRange of
                    // "2-4" gives "2-4岁宝宝最近喜欢".
                    tv_baby_like_title.text = pData.babyRange + "岁宝宝最近喜欢"
                    babyLikeAdapter.setNewData(pData.bookList)
                } else cl_baby_like.visibility = GONE
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // On failure the dialog still closes, but pageNum keeps its increment, so the next
                // click skips past the failed page.
                if (showProgressDialog) dismissProgressDialog()
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /** 获取精选书籍的数据 */
    private fun getChosenBookList() {
        if (activity == null) return
        RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.HOMEPAGE_CHOSEN_BOOK, object : RequestHelper.OnDataBack<List<ReadBookBean>> {
            override fun onData(pData: List<ReadBookBean>?, hasMore: Boolean?, dataCount: String?) {
                // A null result leaves the old list in place; this section never changes its
                // visibility.
                if (pData != null)
                    excellentBookAdapter.setNewData(pData.take(2))
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /** 获取老师推荐的数据 */
    private fun getFirstPageType() {
        if (activity == null) return
        val param = ArrayMap<String, Any>()
        param["pageNum"] = 1
        param["size"] = 3
        param["type"] = 4
        RequestHelper.doBaseRequest(requireActivity(), 1, param, null, Urls.HOMEPAGE_FIRST_PAGE_TYPE, object : RequestHelper.OnDataBack<WriteHomepageBean> {
            override fun onData(pData: WriteHomepageBean?, hasMore: Boolean?, dataCount: String?) {
                // The writer list is passed straight to the adapter; a null body leaves the old
                // list.
                if (pData != null) tutorAdapter.setNewData(pData.writerPage)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /** 按类型获取书籍列表的数据 */
    private fun getBookByTypeList(type: Int) {
        if (activity == null) return
        val param = ArrayMap<String, Any>()
        param["type"] = type
        // Section books come from the banners endpoint with the tag as type, so the result is
        // parsed as a BannerBean list.
        RequestHelper.doBaseRequest(requireActivity(), 0, param, null, Urls.BANNERS, object : RequestHelper.OnDataBack<List<BannerBean>> {
            override fun onData(pData: List<BannerBean>?, hasMore: Boolean?, dataCount: String?) {
                // Nothing is updated when the view is gone, and a type matching none of the three
                // tags is ignored.
                if (pData != null && view != null) {
                    if (type == tagBabyLike) {
                        // The container is hidden for an empty list and shown otherwise, and take
                        // caps the item count.
                        baby_like_layout.visibility = if (pData.isEmpty()) GONE else VISIBLE
                        childrenLikeAdapter.setNewData(pData.take(4))
                    } else if (type == tagAwardBook) {
                        award_book_layout.visibility = if (pData.isEmpty()) GONE else VISIBLE
                        // Up to six award books, two rows of three.
                        awardBookAdapter.setNewData(pData.take(6))
                    } else if (type == tagExcellentAuthor) {
                        excellent_author_layout.visibility = if (pData.isEmpty()) GONE else VISIBLE
                        excellentAuthorAdapter.setNewData(pData.take(4))
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /** 获取个人用户信息数据 */
    private fun getUserInfo() {
        if (activity == null) return
        RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.GET_USER_INFO, object : RequestHelper.OnDataBack<UserBean> {
            override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    // The safe call skips the update when the view was destroyed before the
                    // response.
                    iv_become_vips?.visibility = if (pData.allowSubscription) VISIBLE else GONE
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    // The base class handles the click first, and a null view matches no branch.
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) { /** 开通会员 */
            // A logged-out user goes to login; a logged-in one goes to choosing a service.
            R.id.iv_become_vips -> if (!BaseApplication.getInstance().isLogin) IntentHelper.showLoginActivity(context) else IntentHelper.showChooseServiceActivity(context)
            R.id.btn_change_like_books -> { /** 换一组  猜你喜欢 */
                // The page is advanced before the request so each click asks for the next group,
                // and the dialog shows while it loads.
                pageNum++
                getGuessULikeList(true)
                TrackingData.instance.dataTrackingStorage(requireActivity().applicationContext, TrackingData.instance.homeBookChange, "", "")
            }
            R.id.tv_show_more_excellent_books -> { /** 查看更多 精选书籍 */
                if (!BaseApplication.getInstance().isLogin) IntentHelper.showLoginActivity(context) else IntentHelper.showAllBookHomeActivity(context)
                // The tracking record is stored whether or not the user was sent to login.
                TrackingData.instance.dataTrackingStorage(requireActivity().applicationContext, TrackingData.instance.homeBookListAll, "", "")
            }
            R.id.tv_show_more_tutor_recommend -> { /** 查看更多 老师推荐 */
                // Unlike the other "show more" buttons, this one opens its screen without a login
                // check.
                IntentHelper.showTutorHomeActivity(context)
                TrackingData.instance.dataTrackingStorage(requireActivity().applicationContext, TrackingData.instance.homeWriterAll, "", "")
            }
            R.id.tv_show_more_children_like -> { /** 查看更多 儿童喜欢 */
                // Tags start at 7, 8 and 9, but they are public vars, so a tag set to 0 disables
                // its "show more" action and its tracking.
                if (tagBabyLike != 0) {
                    if (!BaseApplication.getInstance().isLogin) IntentHelper.showLoginActivity(context) else IntentHelper.showAllBookHomeActivity(context, tagBabyLikeId)
                    TrackingData.instance.dataTrackingStorage(requireActivity().applicationContext, TrackingData.instance.homeSpBookListAll, "", JSON.toJSONString(TrackDataBean(0, tagBabyLikeId)))
                }
            }
            R.id.tv_show_more_award_books -> { /** 查看更多 获奖书籍 */
                if (tagAwardBook != 0) {
                    if (!BaseApplication.getInstance().isLogin) IntentHelper.showLoginActivity(context) else IntentHelper.showAllBookHomeActivity(context, tagAwardBookId)
                    TrackingData.instance.dataTrackingStorage(requireActivity().applicationContext, TrackingData.instance.homeSpBookListAll, "", JSON.toJSONString(TrackDataBean(0, tagAwardBookId)))
                }
            }
            R.id.tv_show_more_excellent_author -> { /** 查看更多 优秀作者 */
                if (tagExcellentAuthor != 0) {
                    if (!BaseApplication.getInstance().isLogin) IntentHelper.showLoginActivity(context) else IntentHelper.showAllBookHomeActivity(context, tagExcellentAuthorId)
                    TrackingData.instance.dataTrackingStorage(requireActivity().applicationContext, TrackingData.instance.homeSpBookListAll, "", JSON.toJSONString(TrackDataBean(0, tagExcellentAuthorId)))
                }
            }
        }
    }
}
