/*
 * Shows one discussion topic with its two opposing options, the user's own reply, and two pages of
 * replies, and lets a logged-in user pick a side, post a reply, like their own reply and share the
 * topic. Each time the activity resumes or is refreshed, the screen reloads: topicDetail fetches
 * the TopicBean into topicBean and redraws the header through initHeader. getQrCode stores a QR
 * image URL in qrCode. Clicks are routed through onClick to request methods whose success
 * callbacks call topicDetail again, so the header always reflects server state. Sharing needs both
 * topicBean and qrCode to be loaded first, and builds a share image in a coroutine that onDestroy
 * cancels.
 */
package com.ixtanex.kangarooread.home.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.share.TopicShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.home.entity.TopicBean
import com.ixtanex.kangarooread.home.fragment.TopicReplyFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.UtilsBigDecimal
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fragment.TextInputFragment
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.fresco.showGifImage
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import com.ixtanex.kangarooread.utils.popup.SharePopup
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager
import com.ixtanex.kangarooread.utils.webview.entity.AppResultBean
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_topic_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TopicDetailActivity : CommonActivity(), TextInputFragment.OnEnterTextListener, OnRefreshListener {

    /**
     * Page indices shared by the ViewPager and the two tab labels: HOT is page 0 and NEW is page
     * 1.
     */
    private var HOT = 0
    private val NEW = 1

    /**
     * Read lazily from the launching intent, so the intent is only consulted on first use; a
     * missing "id" extra becomes "0".
     */
    private val topicId: String by lazy { intent.getStringExtra("id") ?: "0" }
    /**
     * Reply id from the intent, 0 when absent; it is handed unchanged to both reply fragments as
     * "id_".
     */
    private val topicReplyId: Int by lazy { intent.getIntExtra("TOPIC_REPLY_ID", 0) }

    /**
     * Replaced only when topicDetail receives non-null data, so a failed reload keeps the previous
     * topic; share, like and like-sync code dereferences it with !!.
     */
    internal var topicBean: TopicBean? = null

    /**
     * CDN URL of the topic QR image; the share menu stays closed until both this and topicBean are
     * set.
     */
    internal var qrCode: String? = null

    /**
     * Latest share-image coroutine, kept so onDestroy can cancel it.
     */
    private var shareJob: Job? = null

    /**
     * Fixed order: index 0 is the TYPE 1 reply list and index 1 is the TYPE 2 list; refreshHeader
     * casts by index, so the order must match initViewPager.
     */
    private val fragments: MutableList<Fragment> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_topic_detail
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    /**
     * Reloads the header on every resume, so returning from login or another screen shows fresh
     * state; the QR request is skipped when logged out because its scene needs the user id.
     */
    override fun onResume() {
        super.onResume()
        topicDetail()
        if (BaseApplication.getInstance().isLogin()) {
            getQrCode()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRightText("分享", 16f)
        setRightImage(R.mipmap.ic_share)
        // Pull-to-refresh is the only gesture; load-more is disabled and onRefresh handles the
        // pull.
        refreshLayout.setRefreshHeader(ClassicsHeader(applicationContext))
        refreshLayout.setEnableLoadmore(false)
        refreshLayout.setOnRefreshListener(this)

        initViewPager()
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    /**
     * Draws the header from one TopicBean, splitting on hasSelected: once a side is chosen it
     * shows percentages and weighted bars, otherwise it shows two clickable option buttons. The
     * my-reply card and reply button are then set from myReply. All options are read by index 0
     * and 1, and both branches leave option views untouched when there are fewer than two.
     */
    private fun initHeader(pData: TopicBean) {
        showGifImage(
            positive_btn.findViewById<View>(R.id.gif_left) as SimpleDraweeView
            , "res://com.ixtanex.kangarooread/${R.mipmap.gif_topic_positive}"
            , ConvertUtils.dp2px(140f), ConvertUtils.dp2px(54f))

        showGifImage(
            negative_btn.findViewById<View>(R.id.gif_right) as SimpleDraweeView
            , "res://com.ixtanex.kangarooread/${R.mipmap.gif_topic_negative}"
            , ConvertUtils.dp2px(140f), ConvertUtils.dp2px(54f))

        tv_topic_title.text = pData.title
        tv_topic_discuss_count.text = "${pData.attendCount}人正在讨论"
        tv_topic_content.text = pData.content

        ll_selected_layout.visibility = if (pData.hasSelected()) View.VISIBLE else View.GONE
        ll_unselected_layout.visibility = if (pData.hasSelected()) View.GONE else View.VISIBLE

        if (pData.hasSelected()) {
            // Whenever the header shows a chosen side, an "ok" AppResultBean is saved under
            // "appDiscussTopic" with WebViewCallBackManager; supportTopicOption saves the same
            // value after a successful pick.
            WebViewCallBackManager.getInstance().saveCallbackParams("appDiscussTopic", JSON.toJSONString(AppResultBean("ok")))
            if (pData.optionList.size >= 2) {
                val positiveRatio = pData.optionList[0].supportedRatio
                val negativeRatio = pData.optionList[1].supportedRatio
                // Ratios are fractions scaled to whole percents, for example 0.37 × 100 at scale 0
                // gives "37%".
                tv_positive_ratio.text = "${UtilsBigDecimal.mul(positiveRatio.toDouble(), 100.toDouble(), 0).toInt()}%"
                tv_negative_ratio.text = "${UtilsBigDecimal.mul(negativeRatio.toDouble(), 100.toDouble(), 0).toInt()}%"

                iv_positive_icon.visibility = if (pData.isOptionSelected(0)) View.VISIBLE else View.GONE
                iv_negative_icon.visibility = if (pData.isOptionSelected(1)) View.VISIBLE else View.GONE

                tv_positive_content.text = if (pData.isOptionSelected(0)) "${pData.optionList[0].content}（已选）" else pData.optionList[0].content
                tv_negative_content.text = if (pData.isOptionSelected(1)) "${pData.optionList[1].content}（已选）" else pData.optionList[1].content

                val positiveParams = positive_progress.layoutParams as LinearLayout.LayoutParams
                // The bar weight is floored at 0.05 so a near-zero side still gets a visible bar:
                // 0.02 becomes 0.05, while 0.6 stays 0.6.
                positiveParams.weight = if (positiveRatio <= 0.05f) 0.05f else positiveRatio
                positive_progress.layoutParams = positiveParams

                val negativeParams = negative_progress.layoutParams as LinearLayout.LayoutParams
                negativeParams.weight = if (negativeRatio <= 0.05f) 0.05f else negativeRatio
                negative_progress.layoutParams = negativeParams
            }
        } else {
            if (pData.optionList.size >= 2) {
                tv_positive_name.text = pData.optionList[0].content
                tv_negative_name.text = pData.optionList[1].content

                // The option id rides on the view tag; onClick reads it back with v.tag.toString()
                // for supportTopicOption.
                positive_btn.tag = pData.optionList[0].topicOptionId
                positive_btn.setOnClickListener(this)

                negative_btn.tag = pData.optionList[1].topicOptionId
                negative_btn.setOnClickListener(this)
            }
        }

        // A topicReplyId of 0 is treated as having no own reply, which hides the reply card.
        if (pData.myReply.topicReplyId != 0) {
            tv_option_my_selected.text = pData.myReply.topicOptionContent
            // Selected state styles the label differently when the user's reply backs the option
            // with sequence 2.
            tv_option_my_selected.isSelected = pData.myReply.topicOptionSequence == 2

            tv_my_option_content.text = pData.myReply.content
            tv_my_option_time.text = pData.myReply.time
            tv_my_option_favorite_count.text = "${pData.myReply.likeCount}"
            tv_my_option_favorite_count.isSelected = pData.myReply.myLiked
            tv_my_option_favorite_count.setOnClickListener(this)

            topic_shadow.visibility = View.VISIBLE
            // Runs after layout, then writes the measured width and height back into the layout
            // params, fixing the shadow view at its first measured size.
            topic_shadow.post {
                val params = topic_shadow.layoutParams
                params.width = topic_shadow.width
                params.height = topic_shadow.height
                topic_shadow.layoutParams = params
            }

            iv_my_option_share.setOnClickListener(this)
        } else {
            topic_shadow.visibility = View.GONE
        }

        // The reply button appears only between picking a side and posting a reply; after
        // attendTopic succeeds, the reloaded myReply hides it again.
        if (pData.hasSelected() && pData.myReply.topicReplyId == 0) {
            tv_reply.visibility = View.VISIBLE
            tv_reply.setOnClickListener(this)
        } else {
            tv_reply.visibility = View.GONE
        }

        // The share button listener is attached here instead of in onCreate, so it is set again on
        // every header load.
        tv_actionbar_right.setOnClickListener(this)
    }

    /**
     * Builds two TopicReplyFragment pages for the same topic and reply id, differing only in TYPE
     * (1 for page HOT, 2 for page NEW). Swiping updates the tab labels through onPageSelected, and
     * tapping a label goes through onClick, which moves the pager.
     */
    private fun initViewPager() {
        fragments.add(TopicReplyFragment().apply {
            arguments = Bundle().also { bundle ->
                bundle.putString("id", topicId)
                bundle.putInt("TYPE", 1)
                bundle.putInt("id_", topicReplyId)
            }
        })
        fragments.add(TopicReplyFragment().apply {
            arguments = Bundle().also { bundle ->
                bundle.putString("id", topicId)
                bundle.putInt("TYPE", 2)
                bundle.putInt("id_", topicReplyId)
            }
        })

        viewPager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tabSelect(position)
            }
        })
        tv_hot.setOnClickListener(this)
        tv_new.setOnClickListener(this)
        // Marks the first tab selected at start, because onPageSelected does not fire for the
        // initial page.
        tabSelect(HOT)
    }

    /**
     * Only positions HOT and NEW change the labels; any other position leaves them as they are.
     */
    private fun tabSelect(position: Int) {
        if (position == HOT) {
            tv_hot.isSelected = true
            tv_new.isSelected = false
        } else if (position == NEW) {
            tv_hot.isSelected = false
            tv_new.isSelected = true
        }
    }

    /**
     * Every click path requires login; a logged-out tap on any registered view opens the login
     * screen instead.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }

        if (BaseApplication.getInstance().isLogin()) {
            when (v.id) {
                R.id.positive_btn, R.id.negative_btn -> {
                    if (BaseApplication.getInstance().isLogin()) {
                        supportTopicOption(topicId, v.tag.toString())
                    } else {
                        IntentHelper.showLoginActivity(applicationContext)
                    }
                }
                // The header share button and the my-reply share icon open the same menu, but the
                // icon also adds the reply author's avatar and the reply to the share image.
                R.id.tv_actionbar_right, R.id.iv_my_option_share -> {
                    if (qrCode != null && topicBean != null) {
                        SharePopup(applicationContext, object : OnItemClickListener {
                            override fun OnItemClick(position: Int) {
                                when (position) {
                                    // Menu item 0 shares a WeChat mini-program path carrying the
                                    // sharer's user id and topicId, with empty thumb and
                                    // description.
                                    0 -> {
                                        Share2WX.Builder().apply {
                                            setMActivity(WeakReference(this@TopicDetailActivity))
                                            setThumb("")
                                            setTitle("${BaseApplication.getInstance().user.accountVo.nickname}邀请你来参与话题讨论")
                                            setDescription("")
                                            setPath("pages/topic-detail/index?shareId=${BaseApplication.getInstance().user.id}&page=topicDetail&topicId=${topicId}")
                                        }.build().share()
                                    }
                                    1 -> {
                                        showProgressDialog()
                                        // The order matters: index 0 is the user's avatar and
                                        // index 1 is the QR code, plus index 2 for the reply
                                        // avatar only on the my-reply share; the builder below
                                        // reads bitmaps by these indices.
                                        val images = mutableListOf(
                                                ImageBean(BaseApplication.getInstance().user.accountVo.avatar),
                                                ImageBean(qrCode!!))
                                        if (v.id == R.id.iv_my_option_share) {
                                            images.add(ImageBean(topicBean!!.myReply.accountAvatar))
                                        }
                                        // GlobalScope.launch runs on the default background
                                        // dispatcher, so the image downloads do not block the UI
                                        // thread, and the popup is posted back to Main afterwards.
                                        shareJob = GlobalScope.launch {
                                            downloadMultiImages(images)
                                            val view = TopicShareView.Builder().apply {
                                                name = BaseApplication.getInstance().user.accountVo.nickname
                                                avatarBitmap = images[0].bitmap
                                                qrCodeBitmap = images[1].bitmap
                                                topicTitle = topicBean!!.title
                                                topicContent = topicBean!!.content
                                                topicFavoriteCount = topicBean!!.attendCount
                                                // Reads options 0 and 1, falling back to an empty
                                                // title when optionList has fewer than two entries.
                                                topicPositiveTitle = topicBean!!.optionList.getOrNull(0)?.content ?: ""
                                                topicNegativeTitle = topicBean!!.optionList.getOrNull(1)?.content ?: ""

                                                if (v.id == R.id.iv_my_option_share) {
                                                    replyAvatarBitmap = images[2].bitmap
                                                    myReplyBean = topicBean!!.myReply
                                                }
                                            }.build()

                                            GlobalScope.launch(Dispatchers.Main) {
                                                // This coroutine is not tied to the activity
                                                // lifecycle, so it checks that the activity is still
                                                // alive before touching the dialog or showing a
                                                // popup.
                                                if (isFinishing || isDestroyed) return@launch
                                                dismissProgressDialog()
                                                ShareImageShowPopup(this@TopicDetailActivity, view).showPopupWindow()
                                            }
                                        }
                                    }
                                }
                            }
                        }).showPopupWindow()
                    }
                }
                R.id.tv_reply -> {
                    // The typed text comes back through onEnterText, which posts it with
                    // attendTopic.
                    TextInputFragment.newInstance("").show(supportFragmentManager, "TopicDetail")
                }
                R.id.tv_my_option_favorite_count -> {
                    // Toggles the like on the user's own reply; the count updates only when the
                    // resulting event reaches onSyncMyReplyLikes.
                    topicLike(topicBean!!.myReply.topicReplyId.toString())
                }
                R.id.tv_hot -> {
                    // Tapping the already selected tab does nothing, so the pager is not reset.
                    if (!tv_hot.isSelected) {
                        viewPager.currentItem = HOT
                        tabSelect(HOT)
                    }
                }
                R.id.tv_new -> {
                    if (!tv_new.isSelected) {
                        viewPager.currentItem = NEW
                        tabSelect(NEW)
                    }
                }
            }
        } else {
            IntentHelper.showLoginActivity(applicationContext)
        }
    }

    /**
     * A null result is ignored; any non-null string, even an empty one, is posted.
     */
    override fun onEnterText(text: String?) {
        if (text != null) {
            attendTopic(topicId, text)
        }
    }

    /**
     * Ends the refresh animation at once instead of waiting for the reload requests started by
     * refreshHeader.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        refreshLayout.finishRefresh()
        refreshHeader()
    }

    /**
     * Same reloads as onResume, plus a list refresh in both reply pages.
     */
    private fun refreshHeader() {
        topicDetail()
        if (BaseApplication.getInstance().isLogin()) {
            getQrCode()
        }

        (fragments[0] as TopicReplyFragment).refreshList()
        (fragments[1] as TopicReplyFragment).refreshList()
    }

    /**
     * 话题详情
     */
    private fun topicDetail() {
        // Loads the topic by id and, on success, stores it and redraws the header; a null payload
        // leaves the screen unchanged.
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(topicId) as Array<Any>, Urls.TOPIC_DETAIL, object : RequestHelper
        .OnDataBack<TopicBean> {
            override fun onData(pData: TopicBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    topicBean = pData
                }
                pData?.also { initHeader(it) }
            }

            // Failures only show the server message as a toast; a null status is silently ignored.
            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 支持（决策）某一个方案选项
     */
    private fun supportTopicOption(topicId: String, topicOptionId: String) {
        // Records the user's choice of option for the topic.
        val params = ArrayMap<String, Any>()
        params["topicId"] = topicId
        params["topicOptionId"] = topicOptionId

        RequestHelper.doBaseRequest(this, 1, params, null, Urls.SUPPORT_TOPIC_OPTION, object : RequestHelper
        .OnDataBack<Boolean> {
            // On success the header is reloaded, which now takes the chosen-side branch, and the
            // reply input opens straight away so the user can explain the choice.
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                WebViewCallBackManager.getInstance().saveCallbackParams("appDiscussTopic",JSON.toJSONString(AppResultBean("ok")))
                topicDetail()
                TextInputFragment.newInstance("").show(supportFragmentManager, "TopicDetail")
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 发表讨论
     */
    private fun attendTopic(topicId: String, topicReply: String) {
        // Posts the user's reply text for the topic.
        val params = ArrayMap<String, Any>()
        params["topicId"] = topicId
        params["topicReply"] = topicReply

        RequestHelper.doBaseRequest(this, 1, params, null, Urls.ATTEND_TOPIC, object : RequestHelper.OnDataBack<Boolean> {
            // On success, reloads the header so the my-reply card fills in, then scrolls both
            // reply lists to the top and refreshes them so the new reply is visible.
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                topicDetail()
                fragments.forEach {
                    val fragment = it as TopicReplyFragment
                    fragment.scrollTop()
                    fragment.refreshList()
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
     * 喜欢/赞/点赞 ---我的讨论
     */
    private fun topicLike(topicReplyId: String) {
        // Sends the reply id as a path argument. On a non-null result it posts two events:
        // SyncLikes, for other subscribers, and SyncMyReplyLikes, which this activity handles
        // itself to flip the local like state.
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(topicReplyId) as Array<Any>, Urls.TOPIC_LIKE, object : RequestHelper
        .OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    EventBus.getDefault().post(EventBusNotice.SyncLikes("", topicReplyId.toInt(), 2))
                    EventBus.getDefault().post(EventBusNotice.SyncMyReplyLikes("", topicReplyId.toInt()))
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
     * Requests a QR code for the topic page whose scene joins "a", topicId and the user id with
     * semicolons; only the returned cdnUrl is kept, for the share image.
     */
    private fun getQrCode() {
        val params = ArrayMap<String, Any>()
        params["path"] = "pages/topic-detail/index"
        params["scene"] = "a;${topicId};${BaseApplication.getInstance().user.id}"
        params["type"] = 1

        RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_QR_CODE, object : RequestHelper.OnDataBack<QrCodeBean> {
            override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    qrCode = pData.cdnUrl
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
     * Runs on the main thread because it writes views. It acts only when the event id matches the
     * user's own reply, and updates both topicBean and the views so a later header redraw stays
     * consistent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncMyReplyLikes(params: EventBusNotice.SyncMyReplyLikes) {
        if (topicBean != null && params.id == topicBean!!.myReply.topicReplyId) {
            val replyLiked = !topicBean!!.myReply.myLiked
            var replyLikeCount = topicBean!!.myReply.likeCount
            // Liking adds one; unliking subtracts one but never goes below 0. For example, 3 liked
            // becomes 2 on unlike, and 0 unliked stays 0.
            replyLikeCount = if (replyLiked) replyLikeCount + 1 else if (replyLikeCount > 0) replyLikeCount - 1 else 0

            topicBean!!.myReply.myLiked = replyLiked
            topicBean!!.myReply.likeCount = replyLikeCount

            tv_my_option_favorite_count.text = "$replyLikeCount"
            tv_my_option_favorite_count.isSelected = replyLiked
        }
    }

    override fun onDestroy() {
        // Cancels any pending share-image work before the activity is torn down.
        shareJob?.cancel()
        super.onDestroy()
    }
}
