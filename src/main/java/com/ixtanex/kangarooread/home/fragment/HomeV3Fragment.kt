/*
 * Builds a home screen with a collapsing header (banner, channel row, block grid) above a two-page
 * pager of HomeCreatorFragment pages, with pull-to-refresh. initView configures every view and
 * sets isViewReady last. doRequest waits on that flag inside a coroutine, then issues the warning,
 * banner, channel and block requests through RequestHelper, and each callback fills its own view.
 * The listeners share state: bannerList is read by the banner callbacks, maxAppBarLayoutOffset is
 * measured lazily and reset after blocks load, and the fragments list is filled once and then
 * reused by the pager adapter and onRefresh. abFlag decides both the page order and the tab
 * labels.
 */
package com.ixtanex.kangarooread.home.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.BasePlayerActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.buy_card.entity.WarningBean
import com.ixtanex.kangarooread.home.adapter.BlockAdapter
import com.ixtanex.kangarooread.home.entity.BannerBean
import com.ixtanex.kangarooread.home.entity.BlockBean
import com.ixtanex.kangarooread.home.offsetChangedListener.AppBarStateChangeListener
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.banner_imageloader.FrescoBannerImageLoader
import com.ixtanex.kangarooread.utils.decoration.HomePageBlockItemDecoration
import com.ixtanex.kangarooread.utils.decoration.HorizontalScrollBarDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventClockInBtnClick
import com.ixtanex.kangarooread.utils.eventHomeMessageBtnClick
import com.ixtanex.kangarooread.utils.eventHomeNewMemberTaskClick
import com.ixtanex.kangarooread.utils.eventHomeRefresh
import com.ixtanex.kangarooread.utils.eventHomeSearchBtnClick
import com.ixtanex.kangarooread.utils.eventHomeWriterArticle
import com.ixtanex.kangarooread.utils.eventHomeWriterVideo
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.fragment_home_v3.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as the refresh listener, so pulling the refresh header lands in onRefresh. Click listeners
 * are registered with this, and the presses are handled in the onClick override below.
 */
class HomeV3Fragment : BaseFragment(), OnRefreshListener {

    private var isSlideUp = false
    /**
     * Pixel distance the app bar can travel while fading the overlay. A value of 0 means not
     * measured yet: onOffsetChanged then measures it instead of fading, and getBlockList resets it
     * to 0 so it is measured again.
     */
    private var maxAppBarLayoutOffset = 0
    private var oldAppBarDy = 0
    /**
     * Replaced by each non-empty banner response. It stays empty until the first one, so the
     * banner callbacks index into whatever list is current.
     */
    private var bannerList: List<BannerBean> = arrayListOf()
    /**
     * The two creator pages, filled by setFragments in the order chosen by abFlag.
     */
    private val fragments = mutableListOf<Fragment>()
    /**
     * Read once, on first use during initView. A later login does not change the page order for
     * this instance, and a logged-out user gets 0, the article-first order.
     */
    private val abFlag by lazy { if (BaseApplication.getInstance().isLogin) BaseApplication.getInstance().user.abFlag else 0 }

    override fun showActionBar() = false
    override fun showBackBtn() = false
    override fun getActionBarTitle() = ""

    override fun registerEventbus() = false

    override fun getLayoutId() = R.layout.fragment_home_v3

    override fun initData() {
    }

    /**
     * Configures the views in this order, then sets isViewReady last, so a waiting doRequest
     * starts only after everything here is in place.
     */
    override fun initView(view: View) {
        setOnClick()
        initActionBar()
        initRefreshLayout()
        initAppBar()
        initBanner()
        initViewPager()
        initTabs()
        isViewReady = true
    }

    /**
     * Polled every 100 ms by the doRequest coroutine.
     */
    private var isViewReady = false

    /**
     * On becoming visible again, the player is re-added. This requires the host activity to be a
     * BasePlayerActivity, because the cast throws otherwise.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            (activity as BasePlayerActivity).addPlayer()
        }
    }

    /**
     * Load-more and over-scroll are turned off, so the only gesture left is pull-down refresh,
     * which reaches onRefresh.
     */
    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadmore(false)
        refreshLayout.setEnableOverScrollDrag(false)
        refreshLayout.setRefreshHeader(ClassicsHeader(context))
        refreshLayout.setOnRefreshListener(this)
    }

    //请求数据
    fun doRequest() {
        // Polls until initView has finished, then runs the requests one after another. Each
        // request returns early if the fragment has no activity.
        CoroutineScope(Dispatchers.IO).launch {
            while (!isViewReady) {
                delay(100)
            }
            // The warning dialog is requested only for logged-in users.
            if (BaseApplication.getInstance().isLogin)
                getWarning()
            getBanners()
            getChannels()
            getBlockList()
        }
    }

    //设置点击
    private fun setOnClick() {
        jump_to_read_book.setOnClickListener(this)
        iv_search_btn.setOnClickListener(this)
        iv_message_btn.setOnClickListener(this)
        iv_activity_entrance.setOnClickListener(this)
    }

    //设置标题栏尺寸
    private fun initActionBar() {
        // The bar height is the status bar plus 44dp, for example 72px + 132px = 204px at density
        // 3. The header is pulled up by that height so its image sits under the bar, and ll_header
        // is pushed down by the height plus 11dp.
        val actionBarHeight = BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(44f)
        AppUtil.resizeView(actionbar, BaseActivity.screenWidth, actionBarHeight)
        AppUtil.setViewMarginTop(fl_header_layout, -actionBarHeight)
        AppUtil.setViewMarginTop(ll_header, actionBarHeight + ConvertUtils.dp2px(11f))
    }

    private fun initAppBar() {

        // onStateChanged is left empty. All the fading happens in onOffsetChanged, which still
        // calls super so the base listener keeps tracking the state.
        appbar_layout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
            }

            override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
                super.onOffsetChanged(appBarLayout, i)
                if (activity == null) return
                if (maxAppBarLayoutOffset != 0) {
                    // i is 0 when expanded and grows negative while collapsing. With a maximum of
                    // 600, i = -150 gives 0.25, which is raised to 0.5, and i = -600 gives 1. Only
                    // i = 0 stays fully transparent, so the overlay jumps straight to half opacity
                    // once scrolling starts.
                    var alpha = i.toFloat() / -maxAppBarLayoutOffset
                    if (alpha != 0f && alpha < 0.5f) {
                        alpha = 0.5f
                    }
                    view_alpha.alpha = alpha

                    // Because any non-zero alpha is at least 0.5, the icons switch to their
                    // selected look whenever the bar is not fully expanded. The isSelected checks
                    // skip redundant state changes.
                    if (alpha > 0.3f) {
                        if (!iv_message_btn.isSelected) {
                            iv_message_btn.isSelected = true
                        }
                        if (!iv_search_btn.isSelected) {
                            iv_search_btn.isSelected = true
                        }
                    } else {
                        if (iv_message_btn.isSelected) {
                            iv_message_btn.isSelected = false
                        }
                        if (iv_search_btn.isSelected) {
                            iv_search_btn.isSelected = false
                        }
                    }
                } else {
                    // When nothing is measured yet, this callback applies no fade. It posts so
                    // that ll_header's height is read after layout.
                    if (ll_header != null) {
                        ll_header.post {
                            // Adds the same 11dp that initActionBar put into ll_header's top
                            // margin.
                            maxAppBarLayoutOffset = ll_header.height + ConvertUtils.dp2px(11f)
                        }
                    }
                }
            }
        })
    }

    private fun initBanner() {
        val imageLoader = FrescoBannerImageLoader()
        //设置加载图片的间隔时间
        banner!!.setDelayTime(3000)
        //设置图片加载器
        banner!!.setImageLoader(imageLoader)
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
            // Keeps sd_header_image in step with the selected banner. The size check covers pages
            // selected before any banner data has arrived.
            override fun onPageSelected(position: Int) {
                if (bannerList.size > position && sd_header_image != null) {
                    sd_header_image.setImageURI(bannerList[position].coverImg)
                }
            }

            override fun onPageScrollStateChanged(state: Int) = Unit
        })
        // Redirect type 25 opens without login. Any other type sends logged-out users to the login
        // screen instead.
        banner.setOnBannerListener { position ->
            if (bannerList[position].redirectType == 25) {
                IntentHelper.jumpRedirectUrl(
                    context,
                    bannerList[position].redirectType,
                    bannerList[position].redirectUrl,
                    bannerList[position].source
                )
            } else {
                if (BaseApplication.getInstance().isLogin) {
                    IntentHelper.jumpRedirectUrl(
                        context,
                        bannerList[position].redirectType,
                        bannerList[position].redirectUrl,
                        bannerList[position].source
                    )
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }
        }
    }

    /**
     * More than 5 channels give a horizontally scrolling row. Five or fewer give a grid with one
     * column per channel, so they fill a single row, and an empty list still gets span 1. The
     * layout manager is replaced on every call.
     */
    private fun initChannel(channels: List<BannerBean>) {
        if (channels.size > 5) {
            rvChannel.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        } else {
            // GridLayoutManager needs at least one span
            rvChannel.layoutManager = GridLayoutManager(context, maxOf(channels.size, 1))
        }
        // The adapter is created only on the first call, and later calls swap in new data. Each
        // item is (screenWidth - 30dp) / 5 wide, for example (1080 - 90) / 5 = 198px at density 3.
        if (rvChannel.adapter == null) {
            rvChannel.adapter = object : CommonAdapter<BannerBean>(R.layout.item_channel_v2, channels) {
                override fun convert(helper: BaseViewHolder, item: BannerBean) {
                    //计算宽度
                    AppUtil.resizeView(
                        helper.getView<View>(R.id.root),
                        (BaseActivity.screenWidth - ConvertUtils.dp2px(30f)) / 5,
                        -1
                    )
                    helper.getView<SimpleDraweeView>(R.id.sd_icon).setImageURI(item.icon)
                    helper.setText(R.id.tv_name, item.name)
                }
            }
            (rvChannel.adapter as CommonAdapter<*>).setOnItemClickListener { adapter, view, position1 ->
                val bean = adapter.data[position1] as BannerBean
                if (bean.redirectType == 25) {
                    IntentHelper.jumpRedirectUrl(context, bean.redirectType, bean.redirectUrl, bean.source)
                } else {
                    if (BaseApplication.getInstance().isLogin) {
                        IntentHelper.jumpRedirectUrl(context, bean.redirectType, bean.redirectUrl, bean.source)
                    } else {
                        IntentHelper.showLoginActivity(context)
                    }
                }
            }
        } else {
            (rvChannel.adapter as CommonAdapter<BannerBean>).setNewData(channels)
        }
        // The decoration is added only once, so repeated loads do not stack scrollbars.
        if (rvChannel.itemDecorationCount == 0) {
            rvChannel.addItemDecoration(HorizontalScrollBarDecoration())
        }
    }

    //初始化首页部分
    private fun initBlocks(blocks: List<BlockBean>) {
        tv_block_title.paint.isFakeBoldText = true
        // The two-column layout manager, the decoration and the adapter are each set up once.
        // Later calls only replace the data.
        if (rvBlocks.layoutManager == null) {
            rvBlocks.layoutManager = GridLayoutManager(context, 2)
        }
        if (rvBlocks.itemDecorationCount == 0) {
            rvBlocks.addItemDecoration(HomePageBlockItemDecoration(ConvertUtils.dp2px(11f)))
        }
        if (rvBlocks.adapter == null) {
            rvBlocks.adapter = BlockAdapter(blocks)
        } else {
            (rvBlocks.adapter as BlockAdapter).setNewData(blocks)
        }
    }

    private fun setFragments() {
        // The TYPE argument is 1 for the article page and 2 for the video page.
        val articleFragment = HomeCreatorFragment().apply {
            arguments = Bundle().apply {
                putInt("TYPE", 1)
            }
        }
        val videoFragment = HomeCreatorFragment().apply {
            arguments = Bundle().apply {
                putInt("TYPE", 2)
            }
        }

        // Clearing first keeps a repeated call from adding four pages. With abFlag 0 the list is
        // [article, video]; otherwise it is [video, article].
        fragments.clear()
        if (abFlag == 0) {
            fragments.add(articleFragment)
            fragments.add(videoFragment)
        } else {
            fragments.add(videoFragment)
            fragments.add(articleFragment)
        }
    }

    //设置tab申请（自定义的tab）
    private fun initViewPager() {
        if (activity == null) return
        setFragments()

        // Swiping is disabled, so the page changes only through the tab clicks in onClick.
        viewPager.isUserInputEnabled = false
        // The adapter is built on the activity, so its pages live in the activity's fragment
        // manager. That is where onRefresh looks them up.
        viewPager.adapter = object : FragmentStateAdapter(requireActivity()) {
            // createFragment hands back instances from fragments, not new ones. onRefresh calls
            // refreshList on the pages the adapter shows, falling back to these objects.
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }

        // A limit of 2 keeps both pages alive once they have been created.
        viewPager.offscreenPageLimit = 2
    }

    /**
     * 设置当前tab
     * @param position
     */
    private fun setCurrentTab(position: Int) {
        // Only positions 0 and 1 select a tab. Any other value deselects and unbolds both tabs.
        tv_creator_article.isSelected = position == 0
        tv_creator_video.isSelected = position == 1
        tv_creator_article.paint.isFakeBoldText = position == 0
        tv_creator_video.paint.isFakeBoldText = position == 1
    }

    private fun initTabs() {
        // The labels swap with abFlag so that the tab at index 0 names the content of
        // fragments[0].
        tv_creator_article.text = if (abFlag == 0) "妈咪宝藏" else "短视频"
        tv_creator_video.text = if (abFlag == 0) "短视频" else "妈咪宝藏"
        setCurrentTab(0)
        tv_creator_article.setOnClickListener(this)
        tv_creator_video.setOnClickListener(this)
    }

    /**
     * 显示通知红点提示
     *
     * @param show
     */
    fun showNotificationPoint(show: Boolean) {
        // GONE, rather than INVISIBLE, so the dot takes no space when hidden.
        notification_point.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * 新用户活动显示
     *
     * @param show
     */
    fun showNewUserActive(show: Boolean) {
        iv_activity_entrance.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Re-runs all header requests and refreshes both pages. The refresh header is finished right
     * away, not when the requests complete.
     */
    override fun onRefresh(refreshlayout: RefreshLayout?) {
        eventHomeRefresh()
        doRequest()
        for ((index, fragment) in fragments.withIndex()) {
            // The tag matches the one ViewPager2's FragmentStateAdapter gives a page whose item id
            // is its position. A page not yet attached falls back to the list instance, and the
            // cast requires every page to be a HomeCreatorFragment.
            val shown = requireActivity().supportFragmentManager.findFragmentByTag("f$index") ?: fragment
            (shown as HomeCreatorFragment).refreshList()
        }
        refreshlayout?.finishRefresh()
    }

    //广告条幅
    private fun getBanners() {
        if (activity == null) return
        // Passes arrayOf("1") where the other requests pass null.
        RequestHelper.doBaseRequest(
            requireActivity(),
            0,
            null,
            arrayOf("1"),
            Urls.BANNERS,
            object : RequestHelper.OnDataBack<List<BannerBean>> {
                override fun onData(pData: List<BannerBean>?, hasMore: Boolean?, dataCount: String?) {
                    // A null or empty response keeps the previous banners. The offscreen limit
                    // equals the banner count, so every banner page stays loaded.
                    if (pData != null && pData.size > 0) {
                        bannerList = pData
                        banner.setOffscreenPageLimit(bannerList.size)
                        banner.setImages(bannerList).start()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    private fun getChannels() {
        if (activity == null) return
        RequestHelper.doBaseRequest(
            requireActivity(),
            0,
            null,
            null,
            Urls.CHANNELS,
            object : RequestHelper.OnDataBack<List<BannerBean>> {
                override fun onData(pData: List<BannerBean>?, hasMore: Boolean?, dataCount: String?) {
                    // Only null is skipped. An empty list still reaches initChannel, which then
                    // builds a one-span grid with no items.
                    if (pData != null) {
                        initChannel(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    //首页模块
    private fun getBlockList() {
        if (activity == null) return
        RequestHelper.doBaseRequest(requireActivity(), 0,
            null,
            null,
            Urls.BLOCK_LIST,
            object : RequestHelper.OnDataBack<List<BlockBean>> {
                override fun onData(pData: List<BlockBean>?, hasMore: Boolean?, dataCount: String?) {
                    // Forces the header height to be measured again on the next offset change,
                    // because showing or hiding the blocks changes it.
                    maxAppBarLayoutOffset = 0
                    if (pData != null && pData.isNotEmpty()) {
                        // The isShown checks toggle visibility only when it actually changes. An
                        // empty response still calls initBlocks with an empty list, so the adapter
                        // drops its old blocks.
                        if (!rvBlocks.isShown) {
                            tv_block_title.visibility = View.VISIBLE
                            rvBlocks.visibility = View.VISIBLE
                        }
                        initBlocks(pData)
                    } else {
                        if (rvBlocks.isShown) {
                            tv_block_title.visibility = View.GONE
                            rvBlocks.visibility = View.GONE
                        }
                        initBlocks(arrayListOf())
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    private fun getWarning() {
        if (activity == null) return
        RequestHelper.doBaseRequest(requireActivity(), 0,
            null,
            null,
            Urls.GET_WARNING,
            object : RequestHelper.OnDataBack<WarningBean?> {
                override fun onData(pData: WarningBean?, hasMore: Boolean?, dataCount: String?) {
                    // Type 0 or a null body shows nothing. Types 1 to 3 each get their own title,
                    // text and button labels.
                    if (pData != null && pData.type != 0) {
                        val content = DialogContent()
                        content.title =
                            if (pData.type == 1) "您有书袋逾期未归还"
                            else if (pData.type == 2) "您归还的书袋未通过验收"
                            else if (pData.type == 3) "请尽快关注「示例书屋」公众号"
                            else ""
                        content.content =
                            if (pData.type == 1) "书袋逾期超20天将会暂停后续书袋发货；为了不影响您的阅读计划，请尽快预约归还书袋，逾期收取每天\u00a51的费用。"
                            else if (pData.type == 2) "未通过验收的书袋超过5天不处理将会暂停后续书袋发货；为了不影响您的阅读计划，请尽快处理，如有异议，可联系在线客服反馈。"
                            else if (pData.type == 3) "为避免错过书袋确认、书袋归还、快递上门等重要提醒通知，请关注官方微信公众号！\n" +
                            "1. 打开微信首页搜索\n" +
                            "2. 搜索“示例书屋”公众号\n" +
                            "3. 关注公众号\n" +
                            "温馨提示：若已关注，请取消关注后再重新关注"
                            else ""
                        // Start gravity suits the multi-line steps in the type 3 text.
                        content.gravity = Gravity.START
                        // The cancel button appears only for types 1 and 2. Type 3 shows a single
                        // acknowledge button.
                        content.showCancelBtn = pData.type == 1 || pData.type == 2
                        content.ok =
                            if (pData.type == 1) "去预约归还"
                            else if (pData.type == 2) "去处理"
                            else if (pData.type == 3) "知道了"
                            else ""
                        content.cancel =
                            if (pData.type == 1) "知道了"
                            else if (pData.type == 2) "知道了"
                            else ""
                        // The dialog is shown through childFragmentManager, which ties it to this
                        // fragment.
                        CommonDialogFragment.newInstance(content)
                            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                override fun onClickOk() {
                                    // Type 3 opens the follow screen. The other types open the bag
                                    // detail only when bagOrderId is non-zero.
                                    if (pData.type == 3) {
                                        if (activity != null) {
                                            IntentHelper.showFollowPublic(activity)
                                        }
                                    } else {
                                        if (pData.bagOrderId != 0) {
                                            IntentHelper.showBagDetailActivity(context, pData.bagOrderId, 0)
                                        }
                                    }
                                }

                                override fun onClickCancel() {}
                            })
                            .show(childFragmentManager, "CommonDialogFragment")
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
     * Calls super first. Reading list, search and messages require login; the new-member entrance
     * opens its web page without that check.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {

            //书单
            R.id.jump_to_read_book -> {
                eventClockInBtnClick()
                if (BaseApplication.getInstance().isLogin) {
                    IntentHelper.showReadBookActivity(context)
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }

            //搜索
            R.id.iv_search_btn -> {
                eventHomeSearchBtnClick()
                if (BaseApplication.getInstance().isLogin) {
                    IntentHelper.showSearchActivity(context)
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }

            //消息
            R.id.iv_message_btn -> {
                eventHomeMessageBtnClick()
                if (BaseApplication.getInstance().isLogin) {
                    IntentHelper.showMessageHomeActivity(context)
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }

            //新手引导
            R.id.iv_activity_entrance -> {
                eventHomeNewMemberTaskClick()
                IntentHelper.showWebViewActivity(context, Constants.NEW_BIE_URL)
            }

            R.id.tv_creator_article -> {
                // The tab change moves the pager and the highlight together, because with swiping
                // disabled nothing else keeps them in sync.
                viewPager.setCurrentItem(0)
                setCurrentTab(0)
            }
            R.id.tv_creator_video -> {
                viewPager.setCurrentItem(1)
                setCurrentTab(1)
                // Index 1 holds the video page when abFlag is 0 and the article page otherwise, so
                // the event sent follows that order. Clicking the first tab sends no event.
                if (abFlag == 0) {
                    eventHomeWriterVideo()
                } else {
                    eventHomeWriterArticle()
                }
            }
            else -> Unit
        }
    }
}
