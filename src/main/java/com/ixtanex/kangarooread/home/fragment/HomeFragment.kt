/*
 * Builds a home screen with a banner carousel, a grid of channel shortcuts, a featured topic card
 * and a two-page pager of post lists switched by two tab labels. initView sizes the banner and
 * creates both list pages. In this class, data is requested only in refreshHeader: it fires the
 * warning request (logged-in users only) and the banner, channel and topic requests, and then
 * refreshes both lists. Each request callback writes straight into views, and bannerList is shared
 * between the banner fetch and the banner click handler. Tab state lives in the selected flags of
 * the two labels, which page swipes and label clicks both update through tabSelect.
 */
package com.ixtanex.kangarooread.home.fragment

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.buy_card.entity.WarningBean
import com.ixtanex.kangarooread.home.entity.BannerBean
import com.ixtanex.kangarooread.home.entity.TopicBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.banner_imageloader.FrescoBannerImageLoader
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.youth.banner.listener.OnBannerListener

import kotlinx.android.synthetic.main.fragment_home.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is passed as the click listener for several views, so onClick sorts them by view
 * id, and it also handles pull-to-refresh through onRefresh.
 */
class HomeFragment : BaseFragment(), OnRefreshListener {

    /**
     * Page index in viewPager; it must match the order in which initViewPager adds the fragments.
     */
    private var RECOMMEND: Int = 0 //推荐
    private val DYNAMIC: Int = 1 //动态
    /**
     * Index 0 holds the TYPE 1 list and index 1 the TYPE 2 list; refreshHeader and
     * onRefreshTalkList look pages up by these indices, so the add order must not change.
     */
    private var fragments: MutableList<Fragment> = ArrayList()
    /**
     * Replaced only when a banner fetch returns a non-empty list, so a click reads from the last
     * successful response.
     */
    private var bannerList: List<BannerBean> = ArrayList()//banner图数据

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView(view: View?) {
        refreshLayout.setRefreshHeader(ClassicsHeader(context))
        // Only pull-to-refresh is used; the post lists live in their own pages.
        refreshLayout.setEnableLoadmore(false)
        // Pulling down calls onRefresh, which starts every header request.
        refreshLayout.setOnRefreshListener(this@HomeFragment)
        initBanner()
        initViewPager()
    }

    override fun initData() {
        // The post button is wired in initData, while the tabs and the topic card are wired
        // elsewhere; onClick handles all four.
        iv_send_post.setOnClickListener(this@HomeFragment)
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        // The refresh indicator is closed at once, before any request is sent, so it never waits
        // on the network.
        refreshLayout.finishRefresh()//刷新完成
        refreshHeader()
    }

    /*
    * 初始化banner长宽高
    * */
    private fun initBanner() {
        val layoutParams = banner.layoutParams
        // Example: 1080 px screen width at density 3 gives 1080 - 90 = 990 px, and the next line
        // sets the height to 990 * 0.43 = 425.7, truncated to 425 px.
        layoutParams.width = BaseActivity.screenWidth - AppUtil.dip2px(
            context,
            30
        )//宽度为屏幕宽度，留出左右各15dp的空隙
        layoutParams.height = (layoutParams.width * 0.43).toInt()//高度为宽度的0.43倍
        banner.layoutParams = layoutParams
        // Delay in milliseconds between automatic page changes.
        banner.setDelayTime(3000)//设置内部切换时间间隔
        banner.setImageLoader(FrescoBannerImageLoader())
        banner.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(i: Int) {
                // Login is checked on each click, not when the banner is built.
                if (BaseApplication.getInstance().isLogin) {
                    // i is the carousel position, used as an index into bannerList, the same list
                    // handed to setImages.
                    IntentHelper.jumpRedirectUrl(
                        context,
                        bannerList.get(i).redirectType,
                        bannerList.get(i).redirectUrl, ""
                    )
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }
        })
    }

    /*
    * 初始化banner下面的功能item
    * */
    private fun initChannel(channels: List<BannerBean>) {
        // There are at most 4 columns. With fewer channels, each one gets a full-width column
        // share instead of leaving gaps. An empty list still gets a span count of 1, because
        // GridLayoutManager does not accept 0.
        rvChannel.layoutManager = GridLayoutManager(context, if (channels.size <= 4) {
            // Example: 3 channels give 3 columns in one row; 7 channels give 4 columns and wrap
            // into two rows.
            channels.size.coerceAtLeast(1)
        } else {
            4
        })
        rvChannel.adapter = object : CommonAdapter<BannerBean>(R.layout.item_channel, channels) {
            override fun convert(helper: BaseViewHolder, item: BannerBean) {
                // The icon is decoded at a 50 dp square, not at its full size.
                showResizeImg(
                    Uri.parse(item.icon),
                    helper.getView(R.id.iv_img),
                    ConvertUtils.dp2px(50f),
                    ConvertUtils.dp2px(50f)
                )
                // The tag label is hidden when tagContent is empty, but its text is still set
                // either way.
                helper.setText(R.id.tv_name, item.name)
                    .setVisible(R.id.tvSpecial, !TextUtils.isEmpty(item.tagContent))
                    .setText(R.id.tvSpecial, item.tagContent)
            }
        }
        (rvChannel.adapter as CommonAdapter<*>).setOnItemClickListener { adapter, view, i ->
            if (BaseApplication.getInstance().isLogin) {
                // The item comes from the adapter's data, which is the channels list passed in, so
                // the grid position maps straight to a BannerBean.
                var bannerBean: BannerBean = adapter.data.get(i) as BannerBean
                IntentHelper.jumpRedirectUrl(
                    context,
                    bannerBean.redirectType,
                    bannerBean.redirectUrl, ""
                )
            } else {
                IntentHelper.showLoginActivity(context)
            }
        }
    }

    /*根据topicBean来填充数据*/
    private fun initTopic(topicBean: TopicBean) {
        //重新设置宽度
        val layoutParams = topic_shadow.layoutParams
        // Example: 1080 px at density 3 leaves 1080 - 48 = 1032 px.
        layoutParams.width = BaseActivity.screenWidth - AppUtil.dip2px(
            context,
            16
        )//宽度为屏幕宽度，留出左右各8dp的空隙
        topic_shadow.layoutParams = layoutParams
        // The card is only ever made visible here and never hidden again, so it stays on screen
        // after the first topic loads.
        if (!topic_shadow.isShown) {
            topic_shadow.visibility = View.VISIBLE
        }
        tv_title.text = topicBean.title
        // Appends a fixed suffix to the participant count.
        tv_content.text = topicBean.attendCount.toString() + "人正在讨论"
        // The first entry of optionList is the positive side and the second the negative side; a
        // missing option gives an empty name.
        tv_positive_name.text = topicBean.optionList.getOrNull(0)?.content ?: ""
        tv_negative_name.text = topicBean.optionList.getOrNull(1)?.content ?: ""
        // onClick later reads this tag as the topic id; the card's click listener is attached only
        // here, after a topic has loaded.
        ll_home_topic.tag = topicBean.topicId
        ll_home_topic.setOnClickListener(this@HomeFragment)
    }

    /*
    * 初始化viewpager
    * */
    private fun initViewPager() {
        //添加推荐页面
        var postListFragment = PostListFragment()
        var bundleSquare = Bundle();
        // The list page reads this key to pick which list it shows.
        bundleSquare.putInt("TYPE", 1)//列表类型
        postListFragment.arguments = bundleSquare
        fragments.add(postListFragment)

        //添加动态页面
        var postListFragment2 = PostListFragment()
        var bundleAttn = Bundle();
        bundleAttn.putInt("TYPE", 2)//列表类型
        postListFragment2.arguments = bundleAttn
        fragments.add(postListFragment2)

        // childFragmentManager is used because the pages are nested inside this fragment.
        viewPager.adapter = BaseFragmentPagerAdapter(childFragmentManager, fragments)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps the tab labels in step when the user swipes between pages.
            override fun onPageSelected(index: Int) {
                tabSelect(index)
            }
        })
        tv_recommend.setOnClickListener(this@HomeFragment)
        tv_dynamic.setOnClickListener(this@HomeFragment)
        // Marks the first tab as selected to match the pager's starting page.
        tabSelect(RECOMMEND)
    }

    /*
    * 需要登录成功后才能获取
    * */
    private fun getWarning() {
        // Returns early when the fragment is detached; after that check, activity!! is safe on
        // this thread.
        activity ?: return
        RequestHelper.doBaseRequest<WarningBean>(
            activity!!,
            0,
            null,
            null,
            Urls.GET_WARNING,
            object : RequestHelper.OnDataBack<WarningBean> {
                override fun onData(pData: WarningBean?, hasMore: Boolean?, dataCount: String?) {
                    // Type 0 means there is nothing to warn about. Types 1 to 3 pick a title, body
                    // and buttons, and any other nonzero type gets empty texts.
                    if (pData != null && pData.type != 0) {
                        var dialogContent: DialogContent = DialogContent()
                        dialogContent.title =
                            if (pData.type == 1) "您有书袋逾期未归还" else if (pData.type == 2) "您归还的书袋未通过验收" else if (pData.type == 3) "请尽快关注「星光童书」公众号" else ""
                        dialogContent.content = if (pData.type == 1)
                            "书袋逾期超20天将会暂停后续书袋发货；为了不影响您的阅读计划，请尽快预约归还书袋，逾期收取每天¥1的费用。"
                        else if (pData.type == 2) "未通过验收的书袋超过5天不处理将会暂停后续书袋发货；为了不影响您的阅读计划，请尽快处理，如有异议，可联系在线客服反馈。"
                        else if (pData.type == 3) "为避免错过书袋确认、书袋归还、快递上门等重要提醒通知，请关注官方微信公众号！" +
                                "\n1. 打开微信首页搜索" +
                                "\n2. 搜索“星光童书”公众号" +
                                "\n3. 关注公众号" +
                                "\n温馨提示：若已关注，请取消关注后再重新关注"
                        else ""
                        dialogContent.gravity = Gravity.START
                        // Only types 1 and 2 show a second button; type 3 puts the acknowledgement
                        // label on the OK button instead.
                        dialogContent.showCancelBtn = pData.type == 1 || pData.type == 2
                        dialogContent.ok =
                            if (pData.type == 1) "去预约归还" else if (pData.type == 2) "去处理" else if (pData.type == 3) "知道了" else ""
                        dialogContent.cancel = if (pData.type == 1 || pData.type == 2) "知道了" else ""
                        val dialog = CommonDialogFragment.newInstance(dialogContent)
                        dialog.setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                // OK opens the bag detail page only when an order id was sent;
                                // with id 0 the dialog just closes.
                                if (pData.bagOrderId != 0) {
                                    IntentHelper.showBagDetailActivity(
                                        context,
                                        pData.bagOrderId,
                                        0
                                    )
                                }
                            }

                            override fun onClickCancel() {
                            }
                        })
                        // Shown through childFragmentManager, so the dialog belongs to this
                        // fragment.
                        dialog.show(childFragmentManager, "CommonDialogFragment")
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // Failures show the server message as a toast and leave the screen as it was.
                    if (resultStatus != null) {
                        ToastUtils.showShort(resultStatus.message)
                    }
                }
            })
    }

    override fun getActionBarTitle(): String {
        return "星光童书"
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    private fun getBanners() {
        activity ?: return
        RequestHelper.doBaseRequest<List<BannerBean>>(
            activity!!,
            0,
            null, arrayOf("1"), Urls.BANNERS,
            object : RequestHelper.OnDataBack<List<BannerBean>> {
                override fun onData(
                    pData: List<BannerBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // A null or empty response keeps the carousel and bannerList from before.
                    if (pData != null && pData.size > 0) {
                        bannerList = pData
                        // Keeps every banner page alive offscreen, so scrolling does not reload
                        // images.
                        banner.setOffscreenPageLimit(bannerList.size)
                        banner.setImages(bannerList).start()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        ToastUtils.showShort(resultStatus.message)
                    }
                }
            })
    }

    private fun getChannels() {
        activity ?: return
        RequestHelper.doBaseRequest<List<BannerBean>>(
            activity!!,
            0,
            null, null, Urls.CHANNELS,
            object : RequestHelper.OnDataBack<List<BannerBean>> {
                override fun onData(
                    pData: List<BannerBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // An empty list still rebuilds the grid, which then has a span count of 1 and
                    // no items.
                    if (pData != null) {
                        initChannel(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        ToastUtils.showShort(resultStatus.message)
                    }
                }
            })
    }

    /*获取首页默认话题*/
    private fun homePageTopic() {
        activity ?: return
        RequestHelper.doBaseRequest<TopicBean>(
            activity!!,
            0,
            null, null, Urls.HOME_PAGE_TOPIC,
            object : RequestHelper.OnDataBack<TopicBean> {
                override fun onData(
                    pData: TopicBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // A null topic leaves the card in its previous state, hidden if it has never
                    // loaded.
                    if (pData != null) {
                        initTopic(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        ToastUtils.showShort(resultStatus.message)
                    }
                }
            })
    }

    /*切换标签*/
    private fun tabSelect(index: Int) {
        // Indices other than the two known pages leave both labels unchanged.
        if (index == RECOMMEND) {
            tv_recommend.isSelected = true
            tv_dynamic.isSelected = false
        } else if (index == DYNAMIC) {
            tv_recommend.isSelected = false
            tv_dynamic.isSelected = true
        }
    }

    override fun onClick(view: View?) {
        view ?: return
        when (view.id) {
            R.id.tv_recommend -> {
                // A click on the tab that is already selected does nothing.
                if (!tv_recommend.isSelected) {
                    // Changing currentItem also fires onPageSelected, which calls tabSelect with
                    // the same index.
                    viewPager.currentItem = RECOMMEND
                    tabSelect(RECOMMEND)
                }
            }
            R.id.tv_dynamic -> {
                if (!tv_dynamic.isSelected) {
                    viewPager.currentItem = DYNAMIC
                    tabSelect(DYNAMIC)
                }
            }
            R.id.ll_home_topic -> {
                // The topic id comes from the tag set in initTopic, converted to a string.
                IntentHelper.showTopicDetailActivity(
                    context,
                    view.tag.toString(),
                    0
                )
            }
            R.id.iv_send_post -> {
                // Logged-out users are sent to login instead of the post editor.
                if (BaseApplication.getInstance().isLogin) {
                    IntentHelper.showSendPostActivity(context, 1)
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }
        }
    }

    /*
    * 刷新头部区域
    * */
    fun refreshHeader() {
        // The warning request is made only for logged-in users, because it needs a session; the
        // other header requests run in every case.
        if (BaseApplication.getInstance().isLogin) {
            getWarning()
        }
        getBanners()
        getChannels()
        homePageTopic()
        (fragments.get(0) as PostListFragment).refreshList()
        (fragments.get(1) as PostListFragment).refreshList()
    }

    /**
     * Runs on the main thread because it touches views and the pager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTalkList(params: EventBusNotice.RefreshTalkList) {
        // Goes through onClick, so the pager switches to the second page unless that tab is
        // already selected. Then the list at params.position is refreshed, so the position must be
        // 0 or 1.
        tv_dynamic.callOnClick()
        (fragments.get(params.position) as PostListFragment).refreshList()
    }

    override fun registerEventbus(): Boolean {
        return true
    }
}
