/*
 * Shows one circle topic: a header with the topic's details, a paged list of its posts, floating
 * buttons for posting or joining the circle, and a share menu. onCreate lays out the floating
 * layers and calls topicDetail. topicDetail stores the result in circleTopicBean, fills the header
 * and buttons, and then calls talkList, which loads posts into the shared adapter using the
 * inherited pageNum. The addCircleFlag on circleTopicBean sets the page size and decides whether
 * more pages may load. EventBus handlers keep the list in step with likes, deletions, pinning and
 * login done elsewhere.
 */
package com.ixtanex.kangarooread.circle.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.circle.entity.CircleTopicBean
import com.ixtanex.kangarooread.components.share.CircleDetailShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.home.adapter.PostHomePageAdapter
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.member.entity.MyCircleBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import com.ixtanex.kangarooread.utils.popup.SharePopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleTopicDetailActivity : BaseListActivity() {

    /**
     * Measured height of ll_topic_info, set inside a post() call in setHeaderView. While it is 0,
     * the scroll listener does nothing.
     */
    private var height = 0
    /**
     * Status bar height plus the 44dp action bar plus height. This is the scroll distance over
     * which the action bar background fades from transparent to opaque.
     */
    private var headerHeight = 0
    /**
     * CDN url of the share QR code, filled by getQrCode. While it is empty, the share button does
     * nothing and onResume asks for it again.
     */
    private var qrCode = ""
    /**
     * Latest topic returned by topicDetail. Until that request succeeds it is a default instance,
     * so its id is 0 and sharing stays blocked.
     */
    private var circleTopicBean = CircleTopicBean()
    val adapter: PostHomePageAdapter by lazy { PostHomePageAdapter(8) }
    /**
     * Read from the "id" extra, defaulting to 0 when absent.
     */
    val circleId: Int by lazy { intent.getIntExtra("id", 0) }
    /**
     * Read from the "id_" extra. It is sent as topicId in the detail, list and QR code requests.
     */
    val topicId: Int by lazy { intent.getIntExtra("id_", 0) }
    /**
     * Taken from the "name" extra, or loaded by getCircleDetail when that extra is missing or
     * empty. The post button does nothing while it is null.
     */
    private var circleTitle: String? = null

    //头部布局
    val headerView: View by lazy {
        // The RecyclerView's parent is passed only so the inflated root gets matching layout
        // params. attachToRoot is false, and the view is added later as an adapter header.
        layoutInflater.inflate(R.layout.header_topic_detail, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    //尾部
    val footerView: View by lazy {
        // Shown under the list once the last page has loaded. setFooterView makes its empty_view
        // visible before it is first attached.
        layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    /**
     * setEnableRefresh(false) in onCreate turns off pull-to-refresh, so reloads come through the
     * EventBus handlers instead.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    /**
     * pageNum is raised before the request, and talkList's onFail lowers it again, so a failed
     * load retries the same page.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum += 1
        talkList(if (circleTopicBean.addCircleFlag) 20 else 3, false)
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        circleTitle = intent.getStringExtra("name")
        setBackgroundColor(Color.WHITE)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setEnableOverScrollDrag(false)
        // Each call stacks one overlay layout above the list. They must be added before
        // setActionBar, initSendPostBtn and initAddCircleBtn run, because those methods look up
        // views that exist only inside these layouts.
        setCoverLayout(R.layout.cover_actionbar_background)
        setCoverLayout(R.layout.layout_action_bar)
        setCoverLayout(R.layout.layout_send_post_btn)
        setCoverLayout(R.layout.layout_add_circle_btn)
        setActionBar()
        initSendPostBtn()
        initAddCircleBtn()
        setFooterView()
        addScrollListener()
        // Loads the topic, and through it the first page of posts. The circle name is fetched
        // separately only when the launching intent did not supply it.
        topicDetail()
        if (circleTitle.isNullOrEmpty()) {
            getCircleDetail()
        }
    }

    override fun onResume() {
        super.onResume()
        /**
         * 检查二维码是否为空
         */
        if (qrCode.isEmpty())
            // Runs on every resume until a code has been stored, so a user who logs in and comes
            // back still gets one. getQrCode does nothing while logged out.
            getQrCode()
    }

    /**
     * 发布按钮
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initSendPostBtn() {
        // Anchors the button container to the bottom centre, but only when its parent is a
        // RelativeLayout.
        val layoutParams = findViewById<LinearLayout>(R.id.ll_btn_root).layoutParams
        if (layoutParams is RelativeLayout.LayoutParams) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.recyclerView)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.recyclerView)
        }
        AppUtil.setViewMarginBottom(findViewById<RelativeLayout>(R.id.coverLayout).findViewById(R.id.tv_send_post_btn), ConvertUtils.dp2px(40F))
        findViewById<TextView>(R.id.tv_btn).setOnClickListener {
            // Without a circle title the click is ignored. The popup's chosen position is passed
            // on as the post type, together with circleId, the title and topicId.
            circleTitle?.let {
                val chooseHomeworkTypePopup = ChooseHomeworkTypePopup(this, object : OnItemClickListener {
                    override fun OnItemClick(position: Int) {
                        IntentHelper.showSendPostActivity(IntentHelper.getCircleTopicPostParams(circleId, circleTitle, topicId, position))
                    }
                })
                chooseHomeworkTypePopup.showPopupWindow()
            }
        }

        // Kept hidden until setCoverView knows from the topic whether the user has joined the
        // circle.
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.tv_send_post_btn).visibility = View.GONE
    }

    /**
     * 加入圈子按钮
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initAddCircleBtn() {
        val layoutParams = findViewById<LinearLayout>(R.id.ll_add_circle_btn_root).layoutParams
        if (layoutParams is RelativeLayout.LayoutParams) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.recyclerView)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.recyclerView)
        }

        // Hidden at first, like the post button. setCoverView shows exactly one of the two buttons
        // once the topic has loaded.
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.tv_add_circle_btn).visibility = View.GONE

        // Opens the circle's own detail screen and closes this one, so back navigation does not
        // return to the topic.
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.tv_add_circle_btn).setOnClickListener {

            IntentHelper.showCircleDetailActivity(applicationContext, circleId)
            finish()

        }
    }

    private fun setActionBar() {
        findViewById<LinearLayout>(R.id.ll_action_bar).setBackgroundColor(Color.TRANSPARENT)
        findViewById<LinearLayout>(R.id.ll_actionbar_back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_actionbar_right).visibility = View.VISIBLE
        // setBounds is required because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws nothing for a drawable with empty bounds.
        val drawable = this.resources.getDrawable(R.mipmap.ic_get_detail_share)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<TextView>(R.id.tv_actionbar_right).setCompoundDrawables(drawable, null, null, null)

        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<RelativeLayout>(R.id.rl_action_bar))
        findViewById<LinearLayout>(R.id.ll_actionbar_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            // Logged-out users go to login. Logged-in users get the share menu only once both the
            // QR code and the topic have loaded; otherwise the tap is ignored.
            if (!BaseApplication.getInstance().isLogin())
                IntentHelper.showLoginActivity(applicationContext)
            else
                if (qrCode.isNotEmpty() && circleTopicBean.id != 0) {
                    val sharePopup = SharePopup(applicationContext, object : OnItemClickListener {
                        override fun OnItemClick(position: Int) {
                            // Position 0 shares a link card through Share2WX, using a fixed
                            // fallback thumbnail when the topic has no cover picture. The path
                            // carries topicId and the current user's id. Position 1 builds a
                            // poster image.
                            if (position == 0) {
                                val impl = Share2WX.Builder().setMActivity(WeakReference(this@CircleTopicDetailActivity))
                                        .setThumb(if (circleTopicBean.coverPic.isEmpty()) "https://cdn.app.example/mp-assets/circle_topic_share.png" else circleTopicBean.coverPic)
                                        .setTitle(circleTopicBean.name)
                                        .setDescription("")
                                        .setPath("/subPkg/main/pages/circle-topic-detail/index?id=${topicId}&shareId=${BaseApplication.getInstance().user_2.id}")
                                        .build()
                                impl.share()
                            } else if (position == 1) {
                                showProgressDialog()

                                // Fixed order matters: index 0 is the QR code and index 1 is the
                                // user's own avatar. After them come up to six distinct
                                // post-author avatars, in list order.
                                val imageBeans = mutableListOf(ImageBean(qrCode), ImageBean(BaseApplication.getInstance().user_2.accountVo.avatar))
                                val data = adapter.data

                                data.map {
                                    it.accountAvatar
                                }.distinct().take(6).forEach {
                                    imageBeans.add(ImageBean(it))
                                }
                                // Downloading and drawing the poster run on the IO dispatcher.
                                // Only the popup is shown back on the main thread.
                                CoroutineScope(Dispatchers.IO).launch {
                                    downloadMultiImages(imageBeans)
                                    // takeLast picks exactly the appended author avatars, because
                                    // distinctBy on avatar gives the same count as map plus
                                    // distinct. Example: ten posts by four authors make imageBeans
                                    // hold six entries, and takeLast(4) returns indices 2 to 5.
                                    val bitmap = CircleDetailShareView.Builder()
                                            .setType(1)
                                            .setUserName(BaseApplication.getInstance().user_2.accountVo.nickname)
                                            .setUserAvatarBitmap(imageBeans[1].bitmap)
                                            .setQrCodeBitmap(imageBeans[0].bitmap)
                                            .setCount("${circleTopicBean.enrollCount}")
                                            .setTitle("#${circleTopicBean.name}")
                                            .setContent(circleTopicBean.description)
                                            .setAvatarBitmaps(imageBeans.takeLast(adapter.data.distinctBy {
                                                it.accountAvatar
                                            }.take(6).size).toMutableList())
                                            .build()
                                    withContext(Dispatchers.Main) {
                                        // The activity may have closed during the download, and
                                        // showing a popup on a finished activity would fail, so
                                        // the UI work is skipped.
                                        if (isFinishing || isDestroyed) return@withContext
                                        dismissProgressDialog()
                                        val bottomPopup = ShareImageShowPopup(this@CircleTopicDetailActivity, bitmap)
                                        bottomPopup.showPopupWindow()
                                    }
                                }
                            }
                        }

                    })

                    sharePopup.showPopupWindow()
                }
        }
    }

    private fun setHeaderView(pData: CircleTopicBean) {
        // topicDetail runs again on refresh and login events, so this check stops a second copy of
        // the header from being added.
        if (adapter.headerLayoutCount == 0)
            adapter.addHeaderView(headerView)


        /**
         * 显示在线还是线下活动
         */
        when {
            // Type 1 shows the clock-in count and description and hides the activity blocks. Types
            // 3 and 4 show activity information, labelled with offline and online tags. Any other
            // type leaves visibility as the layout or an earlier call set it.
            pData.type == 1 -> {
                headerView.findViewById<View>(R.id.tv_clockin_member_count).visibility = View.VISIBLE
                headerView.findViewById<View>(R.id.tv_topic_des).visibility = View.VISIBLE

                headerView.findViewById<View>(R.id.tv_offline_activity_tag).visibility = View.GONE
                headerView.findViewById<View>(R.id.ll_activity_info).visibility = View.GONE
                headerView.findViewById<View>(R.id.sl_online_active).visibility = View.GONE
            }
            pData.type == 3 -> {
                headerView.findViewById<View>(R.id.tv_clockin_member_count).visibility = View.GONE
                headerView.findViewById<View>(R.id.tv_topic_des).visibility = View.GONE

                headerView.findViewById<View>(R.id.ll_online_activity_end_time).visibility = View.GONE
                headerView.findViewById<View>(R.id.tv_offline_activity_tag).visibility = View.VISIBLE
                headerView.findViewById<TextView>(R.id.tv_offline_activity_tag).text = "线下活动"

                headerView.findViewById<View>(R.id.ll_activity_info).visibility = View.VISIBLE
                headerView.findViewById<View>(R.id.sl_online_active).visibility = View.VISIBLE
                headerView.findViewById<View>(R.id.iv_offline_activity_has_finished).visibility = if (pData.activityFinish) View.VISIBLE else View.GONE
                headerView.findViewById<TextView>(R.id.tv_activity_time).text = pData.timeStr
            }
            // An online activity shows its start time followed by a trailing separator and its
            // stop time in a second view. It uses its own finished marker rather than the offline
            // one.
            pData.type == 4 -> {
                headerView.findViewById<View>(R.id.tv_clockin_member_count).visibility = View.VISIBLE
                AppUtil.setViewMargin(headerView.findViewById<View>(R.id.tv_clockin_member_count), 0, ConvertUtils.dp2px(4F), 0, 0)
                headerView.findViewById<View>(R.id.tv_topic_des).visibility = View.GONE
                headerView.findViewById<View>(R.id.tv_offline_activity_tag).visibility = View.VISIBLE
                headerView.findViewById<TextView>(R.id.tv_offline_activity_tag).text = "线上活动"
                headerView.findViewById<View>(R.id.ll_activity_info).visibility = View.VISIBLE
                headerView.findViewById<View>(R.id.sl_online_active).visibility = View.VISIBLE

                headerView.findViewById<View>(R.id.iv_offline_activity_has_finished).visibility = View.GONE
                headerView.findViewById<View>(R.id.tv_activity_address).visibility = View.GONE
                headerView.findViewById<View>(R.id.iv_online_activity_has_finished).visibility = if (pData.activityFinish) View.VISIBLE else View.GONE
                headerView.findViewById<TextView>(R.id.tv_activity_time).text = "${pData.timeStr} 至"
                headerView.findViewById<TextView>(R.id.tv_online_activity_end_time).text = pData.stopTimeStr
            }
        }
        /**
         * 设置地址
         */
        headerView.findViewById<TextView>(R.id.tv_activity_address).text = pData.address
        headerView.findViewById<SimpleDraweeView>(R.id.sv_avatar).setImageURI(pData.coverPic)
        headerView.findViewById<TextView>(R.id.tv_circle_name).text = "${pData.name}"
        headerView.findViewById<TextView>(R.id.tv_topic_info).text = "参与${pData.enrollCount}人 · 帖子${pData.postCount}篇"
        headerView.findViewById<TextView>(R.id.tv_clockin_member_count).text = "今日已有 ${pData.todayClockInCount} 人打卡"
        headerView.findViewById<TextView>(R.id.tv_topic_des).text = pData.description
        // Pushes the topic info below the transparent status bar and 44dp action bar that the
        // overlay draws over the header.
        AppUtil.setViewMarginTop(headerView.findViewById<View>(R.id.ll_topic_info), BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(44F))

        // The height is read inside post() because a view reports 0 until it has been laid out.
        // The two background views are then sized to match: the action bar background to the bar
        // alone, and the header cover to the bar plus the info block.
        headerView.findViewById<View>(R.id.ll_topic_info).post {
            height = headerView.findViewById<View>(R.id.ll_topic_info).height
            headerHeight = BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(44F) + height

            AppUtil.resizeView(findViewById<LinearLayout>(R.id.ll_background), BaseActivity.screenWidth, BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(44F))
            AppUtil.resizeView(headerView.findViewById(R.id.cover_background), BaseActivity.screenWidth, BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(44F) + height)
        }

        headerView.findViewById<View>(R.id.tv_clockin_member_count).setOnClickListener {
            IntentHelper.showCircleTopicClockInMemberActivity(applicationContext, topicId, pData.name, pData.coverPic)
        }

        // Reads activityId from circleTopicBean rather than pData. topicDetail assigns pData to it
        // before calling this method, so both refer to the same topic.
        headerView.findViewById<View>(R.id.tv_detail_btn).setOnClickListener {
            IntentHelper.showOfflineActivityDetailActivity(applicationContext, circleTopicBean.activityId)
        }
    }

    private fun setCoverView(pData: CircleTopicBean) {
        // Members see the clock-in button, styled by whether they already clocked in today.
        // Everyone else sees only the join button.
        if (pData.addCircleFlag) {
            findViewById<RelativeLayout>(R.id.coverLayout).findViewById<TextView>(R.id.tv_send_post_btn).text = if (pData.clockInTodayFlag) "今日已打卡" else "今日打卡"
            findViewById<RelativeLayout>(R.id.coverLayout).findViewById<TextView>(R.id.tv_send_post_btn).setTextColor(if (pData.clockInTodayFlag) Color.parseColor("#FFBD34") else Color.WHITE)
            findViewById<RelativeLayout>(R.id.coverLayout).findViewById<TextView>(R.id.tv_send_post_btn).setBackgroundResource(if (pData.clockInTodayFlag) R.drawable.bg_stroke_f7b500_23dp else R.drawable.bg_feb00c_20dp)
            findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.tv_send_post_btn).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.tv_add_circle_btn).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.tv_send_post_btn).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.tv_add_circle_btn).visibility = View.VISIBLE
        }
    }

    private fun setFooterView() {
        footerView.findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
    }

    private fun addScrollListener() {
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Skipped until setHeaderView has measured the header, which also keeps
                // headerHeight from being 0 in the division below.
                if (height != 0) {
                    //HeaderView已滑出屏幕的高度，(headerView高度 - 滑动事件监听对象滑出屏幕外的高度)
                    var float = if (scrollYDistance != -1) {
                        if (scrollYDistance < headerHeight)
                            scrollYDistance else headerHeight
                    } else headerHeight

                    // The value is clamped to headerHeight, so alpha runs from 0 to 1. Example:
                    // with headerHeight 400 and the header scrolled up 100px, alpha is 0.25. Once
                    // the header is off screen the distance is -1, which maps to the full 400 and
                    // gives alpha 1.
                    var alpha = float.toFloat() / headerHeight
                    findViewById<LinearLayout>(R.id.ll_background).alpha = alpha

                    //设置actionbar titleBar
                    if (alpha == 1F) {
                        // The title appears only when the background is fully opaque. Checking the
                        // current text first avoids resetting it on every scroll event.
                        if (findViewById<TextView>(R.id.tv_actionbar_title).text.toString().isEmpty()) {
                            findViewById<TextView>(R.id.tv_actionbar_title).text = "#${circleTopicBean.name}"
                        }
                    } else {
                        if (findViewById<TextView>(R.id.tv_actionbar_title).text.toString().isNotEmpty()) {
                            findViewById<TextView>(R.id.tv_actionbar_title).text = ""
                        }
                    }

                    Logs.e("debug", "getScrollYDistance:${scrollYDistance},height:$float,headerHeight:$headerHeight")
                }
            }
        })
    }

    /**
     * Always measures the view at adapter position 0, which is the header. Because the factor is
     * 0, the result is minus its top, which equals how far it has scrolled up. It is -1 once that
     * view has been recycled off screen.
     */
    val scrollYDistance: Int
        get() {
            val layoutManager = findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
            val firstVisibleItemPosition = 0
            val itemView = layoutManager.findViewByPosition(firstVisibleItemPosition) ?: return -1
            val itemHeight = itemView.height
            return firstVisibleItemPosition * itemHeight - itemView.top
        }

    /**
     * Called from onCreate, from the refresh-list event and after login. It does not reset
     * pageNum; the refresh-list event does that before calling it.
     */
    private fun topicDetail() {
        val params = ArrayMap<String, Any>()
        params["topicId"] = topicId

        RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_CIRCLE_TOPIC_DETAIL, object : RequestHelper.OnDataBack<CircleTopicBean> {
            override fun onData(pData: CircleTopicBean?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    circleTopicBean = pData
                    setHeaderView(pData)
                    setCoverView(pData)
                    // Page size is 20 when the user is in the circle, otherwise 3.
                    talkList(if (pData.addCircleFlag) 20 else 3, true)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(resultStatus.message)
                }

            }
        })

    }

    /**
     * showProgressDialog is true for first or refreshed loads and false for load-more, so only
     * full reloads block the screen.
     */
    private fun talkList(size: Int, showProgressDialog: Boolean) {
        if (showProgressDialog)
            showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["topicId"] = topicId
        params["pageNum"] = pageNum
        params["size"] = size

        RequestHelper.doBaseRequest(this, 0, params, null, Urls.CIRCLE_TOPIC_TALK_TALK, object : RequestHelper.OnDataBack<MutableList<PostBean>?> {
            override fun onData(pData: MutableList<PostBean>?, hasMore: Boolean?, dataCount: String?) {
                if (showProgressDialog)
                    dismissProgressDialog()
                pData?.let {
                    // Each post gets the user's role from the topic, presumably for the adapter's
                    // per-post actions.
                    pData.forEach {
                        it.userRole = circleTopicBean.userCircleRole
                    }
                    // Page 1 replaces the list. Later pages are appended.
                    if (pageNum == 1)
                        adapter.setNewData(pData)
                    else adapter.addData(pData)
                }
                finishRefresh()
                finishLoadmore(0)
                // tv_no_data lives inside the header, so it shows even though the adapter always
                // has the header row.
                headerView.findViewById<View>(R.id.tv_no_data).visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
                // Outside the circle only one page is ever shown and the footer closes the list.
                // Members page on until the server's hasMore is false or null, and only then is
                // the footer attached.
                if (!circleTopicBean.addCircleFlag) {
                    setHasMorePages(false)
                    if (adapter.data.isNotEmpty() && adapter.footerLayoutCount == 0)
                        adapter.addFooterView(footerView)
                } else {
                    setHasMorePages(hasMore ?: false)
                    if (hasMore == true)
                        adapter.removeAllFooterView()
                    else {
                        if (adapter.data.isNotEmpty() && adapter.footerLayoutCount == 0)
                            adapter.addFooterView(footerView)
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (showProgressDialog)
                    dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(resultStatus.message)
                }
                finishRefresh()
                finishLoadmore(0)
                // Undoes the increment from onLoadmore, but never drops below page 1.
                if (pageNum > 1) pageNum--

            }
        })
    }


    private fun getQrCode() {
        // Does nothing when logged out. The scene string joins a fixed prefix, topicId and the
        // user id with semicolons, and the same page path as the share card is sent.
        if (BaseApplication.getInstance().isLogin()) {
            val params = ArrayMap<String, Any>()
            params["path"] = "subPkg/main/pages/circle-topic-detail/index"
            params["scene"] = "a;${topicId};${BaseApplication.getInstance().user_2.id}"
            params["type"] = 17
            RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_QR_CODE, object : RequestHelper.OnDataBack<QrCodeBean?> {
                override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        qrCode = pData.cdnUrl
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            })
        }
    }


    /**
     * Used only to fill circleTitle, which the post button needs.
     */
    private fun getCircleDetail() {
        val params = ArrayMap<String, Any?>()
        params["circleId"] = circleId
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.CIRCLE_DETAIL, object : RequestHelper.OnDataBack<MyCircleBean> {
            override fun onData(pData: MyCircleBean?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    circleTitle = pData.title
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    //******************************EventBus*******************************************

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTalkList(params: EventBusNotice.RefreshTalkList) {
        // Restarts from page 1 and also reloads the topic, so the header counts and the clock-in
        // state refresh too.
        pageNum = 1
        topicDetail()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncLikes(params: EventBusNotice.SyncLikes) {
        // Flips the stored like state rather than reading it from the event. The first post whose
        // id and type both match is updated.
        for ((index, value) in adapter.data.withIndex()) {
            if (params.id == value.id && params.type == value.type) {
                val like = !value.myLiked
                // Unliking lowers the count but never below 0. Example: likeCount 0 with myLiked
                // true stays 0 after the toggle.
                val count = if (!like) (if (value.likeCount > 0) value.likeCount - 1 else 0) else value.likeCount + 1
                value.myLiked = like
                value.likeCount = count
                // Adapter positions count the header, so headerLayoutCount is added. The "like"
                // payload asks for a partial rebind of that item.
                adapter.notifyItemChanged(index + adapter.headerLayoutCount, "like")
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncDeletePost(params: EventBusNotice.SyncDeletePost) {
        for ((index, value) in adapter.data.withIndex()) {
            if (params.id == value.id && params.type == value.type) {
                // The loop breaks straight after removing, because carrying on over a list that
                // was just changed would break the iterator.
                adapter.remove(index)
                if (adapter.data.size == 0) {
                    // Once the last post is removed, the empty message returns and the end-of-list
                    // footer is dropped.
                    headerView.findViewById<View>(R.id.tv_no_data).visibility = View.VISIBLE
                    adapter.removeAllFooterView()
                }
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTopPostTopic(params: EventBusNotice.TopPostTopic) {
        // Reloads only the posts from page 1 so the pinned post lands in its new place. The header
        // is left unchanged.
        pageNum = 1
        talkList(if (circleTopicBean.addCircleFlag) 20 else 3, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPerfectPost(params: EventBusNotice.PerfectPost) {
        // Matches on id alone, unlike the like and delete handlers, which also compare type.
        for ((index, value) in adapter.data.withIndex()) {
            if (params.id == value.id) {
                value.excellent = params.isPerfect
                adapter.notifyItemChanged(index + adapter.headerLayoutCount)
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(params: EventBusNotice.LoginSuccess) {
        // Logging in can change the membership and role fields, so the topic and its posts are
        // fetched again.
        topicDetail()
    }
}
