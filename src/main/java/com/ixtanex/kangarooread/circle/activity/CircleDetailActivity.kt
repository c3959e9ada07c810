/*
 * Shows one circle's detail screen: a header whose layout depends on whether the user has joined,
 * a horizontal row of up to four topics, and a three-tab pager of post lists. onCreate sets up the
 * action bar, tabs and clicks, then loads the circle from the server. Each successful load copies
 * the join flag and role into isJoined and userRole and redraws the header. The first load builds
 * the pager; later loads push the new flag and role into the three existing fragments. Joining
 * goes either straight to a free join or through a referral check, an order and a payment dialog,
 * and the joining flag decides how the resulting CirclePaySuccess event is handled. EventBus
 * notices from other screens either reload the circle or close the screen.
 */
package com.ixtanex.kangarooread.circle.activity

import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ethanhua.skeleton.Skeleton
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.CreateExchangeCodeBean
import com.ixtanex.kangarooread.circle.entity.CircleTopicBean
import com.ixtanex.kangarooread.circle.fragment.CircleTalkListFragment
import com.ixtanex.kangarooread.components.ActionBar
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.components.share.CircleDetailShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.home.offsetChangedListener.AppBarStateChangeListener
import com.ixtanex.kangarooread.member.entity.MyCircleBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.app_command.AppCommandUtils
import com.ixtanex.kangarooread.utils.decoration.HorizonLinearItemDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.eventJoinedCircleClick
import com.ixtanex.kangarooread.utils.eventUnjoinedCircleClick
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.fresco.showResizeCachedBlurImg
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import com.ixtanex.kangarooread.utils.popup.AppCommandPopup
import com.ixtanex.kangarooread.utils.popup.ChooseCircleTypePopup
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import com.ixtanex.kangarooread.utils.popup.JoinCircleSucessPopup
import com.ixtanex.kangarooread.utils.popup.SharePopup
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import com.lihang.ShadowLayout

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleDetailActivity : SimpleActivity(), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Mirrors addFlag of the last loaded or locally joined bean. It picks which header layout
     * setView shows and which height field onGlobalLayout fills, and it reaches the fragments as
     * their FLAG argument.
     */
    var  isJoined =false
    /**
     * Header heights are measured separately for each mode in onGlobalLayout. Each stays 0 until
     * that mode has been laid out once. resizeView reads only the one for the current mode, so
     * switching from unjoined to joined needs a fresh measurement.
     */
    private var  joinedModeHeaderHeight=0
    private var  unJoinedModeHeaderHeight=0
    /**
     * Copied from the bean's userRole and handed to the fragments as ROLE. The send-post click
     * reads myCircleBean.userRole directly rather than this copy.
     */
    var  userRole= 0


    /**
     * Read from the "id" extra on first use and 0 when the extra is missing. It keys every
     * request, the share path, the QR scene and every fragment argument.
     */
    private val  circleId :Int by lazy { intent.getIntExtra("id",0) }
    /**
     * Empty until the first successful load builds the pager. After that it holds exactly three
     * CircleTalkListFragment in tab order, and getCircleDetail and onCirclePaySuccess cast them by
     * index 0 to 2.
     */
    val  fragments =mutableListOf<Fragment>()
    /**
     * Holds defaults until the first load replaces it. Click handlers read addFlag, enrollPrice,
     * userRole and id from it, so a click before loading sees those defaults. The share menu
     * refuses to open while id is 0.
     */
    var  myCircleBean= MyCircleBean()
    /**
     * CDN url of the share QR image, empty until getQrCode succeeds. The share menu does nothing
     * while it is empty, and onResume keeps asking for it until it is filled.
     */
    private var  qrCode=""
    // Set when this screen starts a join, so only it takes the join event as its own.
    private var  joining=false

    override fun getLayoutId(): Int {
        return R.layout.activity_circle_detail
    }

    /**
     * Bound on first read, so the placeholder over R.id.root is created and shown only by
     * getCircleDetail(true). Later reads return the same screen so the load callbacks can hide it.
     */
    private val skeletonScreen by lazy{
        Skeleton.bind(findViewById<RelativeLayout>(R.id.root))
            .load(R.layout.item_skeleton_circle_detail)
            .show()
    }

    /**
     * Listeners and tabs are set before the load starts so the views are ready when the response
     * arrives. clearAllCircleMsg runs alongside the load and its result is ignored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActionBar()
        initTabs()
        setOnClick()
        getCircleDetail(true)
        clearAllCircleMsg()
    }

    /**
     * Fetches the QR on every resume until one request succeeds. getQrCode itself skips logged-out
     * users, so a user who logs in elsewhere and comes back gets the QR on that resume.
     */
    override fun onResume() {
        super.onResume()
        if(qrCode.isEmpty()){
            getQrCode()
        }
    }

    /**
     * Returning from another screen refreshes only the topic row, for example a clock-in or
     * application made there. The rest of the header and the pager are left as they were.
     */
    override fun onRestart() {
        super.onRestart()
        refreshHeader()
    }

    /**
     * tv_tab_all and tv_tab_owner are also wired in initTabs; setting them again here only
     * replaces the same listener. Every click lands in onClick below.
     */
    private fun setOnClick(){
        findViewById<LinearLayout>(R.id.ll_back_info_layout).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_send_post).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_mine).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tab_all).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tab_owner).setOnClickListener(this)
        findViewById<ShadowLayout>(R.id.sd_join_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)
        // Both clickable children require myCircleBean.addFlag. A user who has not joined only
        // gets a toast asking them to join first, and no screen opens.
        topicAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // iv_all is visible only on the fourth slot (see topicAdapter) and opens the full
                // topic list for this circle.
                R.id.iv_all -> {
                    if (myCircleBean.addFlag) {
                        IntentHelper.showAllTopicActivity(applicationContext,circleId,myCircleBean.title)
                    } else {
                        AppUtil.showShort("请先加入圈子")
                    }
                }
                R.id.ll_topic -> {
                    if (myCircleBean.addFlag) {
                        // Routing by type. Type 1 always opens the topic detail. Types 3 and 4
                        // open the topic detail once isApplied is set, and otherwise the offline
                        // activity page by activityId. Any other type does nothing on click.
                        val item: CircleTopicBean = adapter.getData()[position] as CircleTopicBean
                        if(item.type==3){
                            if(item.isApplied) {
                                IntentHelper.showCircleTopicDetailActivity(applicationContext,circleId,item.id,myCircleBean.title)
                            }else{
                                IntentHelper.showOfflineActivityDetailActivity(applicationContext,item.activityId)
                            }
                        }else if(item.type==1){
                            IntentHelper.showCircleTopicDetailActivity(applicationContext,circleId,item.id,myCircleBean.title)
                        }else if(item.type==4) {
                            if(item.isApplied) {
                                IntentHelper.showCircleTopicDetailActivity(applicationContext,circleId,item.id,myCircleBean.title)
                            }else{
                                IntentHelper.showOfflineActivityDetailActivity(applicationContext,item.activityId)
                            }
                        }
                    } else {
                        AppUtil.showShort("请先加入圈子")
                    }
                }
            }
        }
    }

    /**
     * An empty list hides the row. The layout manager, the decoration and the adapter are each
     * attached only once, guarded by null and count checks, so repeated calls from getCircleDetail
     * and refreshHeader only swap the data. Both callers pass at most four topics.
     */
    private fun  setTags(topicList:MutableList<CircleTopicBean>){

        if(topicList.isNotEmpty()){
            findViewById<RecyclerView>(R.id.rv_topics).visibility= View.VISIBLE
            if (findViewById<RecyclerView>(R.id.rv_topics).layoutManager == null) {
                findViewById<RecyclerView>(R.id.rv_topics).layoutManager = LinearLayoutManager(applicationContext, RecyclerView.HORIZONTAL, false)
            }
            if (findViewById<RecyclerView>(R.id.rv_topics).itemDecorationCount == 0) {
                // Adds a 10dp gap between items. The count check keeps the gap from being added
                // again on every refresh.
                findViewById<RecyclerView>(R.id.rv_topics).addItemDecoration(HorizonLinearItemDecoration(ConvertUtils.dp2px(10f)))
            }
            if (findViewById<RecyclerView>(R.id.rv_topics).adapter == null) {
                findViewById<RecyclerView>(R.id.rv_topics).adapter = topicAdapter
                topicAdapter.setNewData(topicList)
            } else {
                topicAdapter.setNewData(topicList)
            }
        }else{
            findViewById<RecyclerView>(R.id.rv_topics).visibility= View.GONE
        }
    }
    /**
     * Pushes the action bar down by the status-bar height so it sits below the bar on this
     * immersive screen. The right-hand text is then anchored to the right of actionbar_divide.
     */
    private fun setActionBar() {
        AppUtil.setViewMarginTop(
            findViewById<com.ixtanex.kangarooread.components.ActionBar>(R.id.actionbar),
            BarUtils.getStatusBarHeight()
        )
        val lp = findViewById<ActionBar>(R.id.actionbar).findViewById<View>(R.id.tv_actionbar_right).layoutParams as RelativeLayout.LayoutParams
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.actionbar_divide)
        findViewById<com.ixtanex.kangarooread.components.ActionBar>(R.id.actionbar).findViewById<View>(R.id.tv_actionbar_right).layoutParams = lp
        findViewById<com.ixtanex.kangarooread.components.ActionBar>(R.id.actionbar).setTitleTextBold()
    }

    /**
     * Registers a listener on the collapsing app bar. The title shows the circle's title only
     * while fully collapsed. Scroll progress fades alpha_view in and flips the action bar's
     * selected state. getCircleDetail calls this after every successful load.
     */
    fun addAppBarLayoutListener() {
        if (findViewById<com.google.android.material.appbar.AppBarLayout>(R.id.appbar_layout) != null) {
            findViewById<com.google.android.material.appbar.AppBarLayout>(R.id.appbar_layout).addOnOffsetChangedListener(object : AppBarStateChangeListener() {
                override fun onStateChanged(appBarLayout: AppBarLayout, state: AppBarStateChangeListener.State) {
                    if (state === AppBarStateChangeListener.State.COLLAPSED) {
                        // Comparing against the current text first means the title is written only
                        // when the state actually changes, not on every state callback.
                        if(findViewById<ActionBar>(R.id.actionbar).titleText==""){
                            findViewById<ActionBar>(R.id.actionbar).titleText=myCircleBean.title
                        }
                    } else {
                        if(findViewById<ActionBar>(R.id.actionbar).titleText!=""){
                            findViewById<ActionBar>(R.id.actionbar).titleText=""
                        }
                    }
                }

                override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                    super.onOffsetChanged(appBarLayout, verticalOffset)
                    // Worked example: verticalOffset runs from 0 when expanded to minus
                    // totalScrollRange when collapsed. With a range of 400 and an offset of -100,
                    // alpha = 1 - (300 / 400) = 0.25. At an offset of 0 the view is transparent,
                    // and fully collapsed it is opaque.
                    val totalDistance: Float = appBarLayout?.totalScrollRange?.toFloat() ?: 0F
                    val alpha = 1 - (verticalOffset + totalDistance) / totalDistance
                    findViewById<View>(R.id.alpha_view).alpha = alpha
                    // Past 0.9 opacity the action bar switches to its selected look. The inner
                    // checks call the setter only when the value changes.
                    if (alpha > 0.9f) {
                        if (!findViewById<ActionBar>(R.id.actionbar).isSelected) {
                            findViewById<ActionBar>(R.id.actionbar).isSelected = true
                        }
                    } else {
                        if (findViewById<ActionBar>(R.id.actionbar).isSelected) {
                            findViewById<ActionBar>(R.id.actionbar).isSelected = false
                        }
                    }
                }
            })
        }
    }

    /**
     * Registers the one-shot layout listener first, so the header height is measured after the
     * newly filled content is laid out. pData must be non-null, because the price line below
     * dereferences it with !!.
     */
    fun setView(pData: MyCircleBean?) {
        findViewById<LinearLayout>(R.id.ll_back_info_layout).viewTreeObserver.addOnGlobalLayoutListener(this)
        // Joined mode shows the compact joined header and the post button, and hides the cover
        // bottom and the unjoined block. The unjoined branch does the opposite.
        if (isJoined) {
            findViewById<LinearLayout>(R.id.ll_unjoined_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_joined_layout).visibility= View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_cover_bottom).visibility = View.GONE
            findViewById<View>(R.id.iv_send_post_btn).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_content).text= pData?.description
            findViewById<TextView>(R.id.tv_circle_title).text=myCircleBean.title.toString()
            findViewById<TextView>(R.id.tv_join_count).text= "成员 "+myCircleBean.enrollCount+" · 圈主 "+myCircleBean.hostUserName
            findViewById<SimpleDraweeView>(R.id.sd_avatar).setImageURI(myCircleBean.coverPic)
        }
        else {
            findViewById<LinearLayout>(R.id.ll_unjoined_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_joined_layout).visibility= View.GONE
            findViewById<RelativeLayout>(R.id.rl_cover_bottom).visibility = View.VISIBLE
            findViewById<View>(R.id.iv_send_post_btn).visibility=View.GONE
            // Hidden only when hostTags is non-null and empty. A null list leaves the view visible
            // with empty text.
            findViewById<TextView>(R.id.tv_tags).visibility= if (pData?.hostTags?.isEmpty()==true) View.GONE else View.VISIBLE
            var  str= ""
            // Joins at most the first three host tags with " / ". Example: ["a","b","c","d"] gives
            // "a / b / c", because the first tag gets no prefix and take(3) drops "d".
            pData?.hostTags?.take(3)?.forEach {
                str += if ( it != pData.hostTags?.get(0) ) " / $it" else "$it"
            }
            findViewById<TextView>(R.id.tv_tags).text= str
            findViewById<TextView>(R.id.tv_circle_title_unjoined).text= pData?.title
            findViewById<SimpleDraweeView>(R.id.sd_avatar_unjoined).setImageURI(myCircleBean.hostUserAvator)
            findViewById<TextView>(R.id.tv_join_count_unjoined).text=AppUtil.formatNum(myCircleBean.enrollCount.toString(),false)+"人已加入"
            findViewById<TextView>(R.id.tv_user_name).text = myCircleBean.hostUserName
            findViewById<TextView>(R.id.tv_content_unjoined).text= pData?.description
        }

        // Only the first four topics reach the row, which matches the adapter turning slot index 3
        // into the see-all entry.
        setTags(pData?.circleTopicVoList?.take(4)?.toMutableList()?: mutableListOf())
        // The cover is decoded blurred at screenWidth by screenWidth plus the status-bar height.
        // resizeView later sets the view's own size from the measured header height.
        val uri: Uri = Uri.parse(pData?.coverPic)

        showResizeCachedBlurImg(uri,findViewById<SimpleDraweeView>(R.id.sd_blur_bg), screenWidth, screenWidth+ BarUtils.getStatusBarHeight())

        // Shows the free label only when enrollPrice is exactly 0F, the same test onClick uses to
        // choose a free join. Any other price is shown after a yuan sign.
        findViewById<TextView>(R.id.tv_write_data_btn).text = if (pData!!.enrollPrice== 0F) "限时免费加入" else "¥${pData.enrollPrice}加入"

        // With a city shown, the clock-days block moves to the parent's end; without one it moves
        // to the start. The opposite rule is removed first, because a RelativeLayout child aligned
        // to both parent edges is stretched between them.
        if(!myCircleBean.city.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_city).visibility= View.VISIBLE
            findViewById<TextView>(R.id.tv_city).text="城市 · "+myCircleBean.city
            val lp = findViewById<LinearLayout>(R.id.ll_clock_days).layoutParams as RelativeLayout.LayoutParams
            lp.removeRule(RelativeLayout.ALIGN_PARENT_START)
            lp.addRule(RelativeLayout.ALIGN_PARENT_END)
            findViewById<LinearLayout>(R.id.ll_clock_days).layoutParams=lp
        }else{
            findViewById<TextView>(R.id.tv_city).visibility= View.GONE
            val lp = findViewById<LinearLayout>(R.id.ll_clock_days).layoutParams as RelativeLayout.LayoutParams
            lp.removeRule(RelativeLayout.ALIGN_PARENT_END)
            lp.addRule(RelativeLayout.ALIGN_PARENT_START)
            findViewById<LinearLayout>(R.id.ll_clock_days).layoutParams=lp
        }
    }
    /**
     * Removes itself first, so it runs once per setView registration rather than on every layout
     * pass. The measured height goes into the field for the current mode, and the background views
     * are then resized.
     */
    override fun onGlobalLayout() {
        findViewById<LinearLayout>(R.id.ll_back_info_layout).viewTreeObserver.removeOnGlobalLayoutListener(this)
        Logs.loge("debug","height:"+findViewById<LinearLayout>(R.id.ll_back_info_layout).height)
        if(isJoined){
            joinedModeHeaderHeight= findViewById<LinearLayout>(R.id.ll_back_info_layout).height
            Logs.loge("debug","joinedModeHeaderHeight:"+joinedModeHeaderHeight)
        }else{
            unJoinedModeHeaderHeight= findViewById<LinearLayout>(R.id.ll_back_info_layout).height
            Logs.loge("debug","unJoinedModeHeaderHeight:"+unJoinedModeHeaderHeight)
        }
        resizeView()
    }
    /**
     * Worked example: a header of 600px, 88dp at density 3 (264px) and a status bar of 72px give
     * 936px. The blur, alpha and mask layers get that height at full screen width, so they cover
     * the header plus the area above and below it.
     */
    private fun  resizeView(){
        val height= if(isJoined)  joinedModeHeaderHeight else unJoinedModeHeaderHeight
        AppUtil.resizeView(findViewById<SimpleDraweeView>(R.id.sd_blur_bg), screenWidth, height+ ConvertUtils.dp2px(88f) +BarUtils.getStatusBarHeight())

        AppUtil.resizeView(findViewById<View>(R.id.alpha_view), screenWidth, height+ ConvertUtils.dp2px(88f) +BarUtils.getStatusBarHeight())
        AppUtil.resizeView(findViewById<View>(R.id.bg_black_mask), screenWidth, height+ ConvertUtils.dp2px(88f) +BarUtils.getStatusBarHeight())

        AppUtil.setViewMarginTop(findViewById<com.ixtanex.kangarooread.components.ActionBar>(R.id.actionbar), BarUtils.getStatusBarHeight())
        // The info block is pushed down by the status bar plus 54dp, and rl_header is pulled up by
        // the same amount. The two offsets cancel, so the header's background starts at the top of
        // the screen behind the action bar.
        AppUtil.setViewMarginTop(findViewById<LinearLayout>(R.id.ll_back_info_layout), BarUtils.getStatusBarHeight()+ ConvertUtils.dp2px(54f))
        AppUtil.setViewMarginTop(findViewById<FrameLayout>(R.id.rl_header), -ConvertUtils.dp2px(54f)-BarUtils.getStatusBarHeight())
    }

    /**
     * Builds three fragments that differ only in INDEX 0, 1 and 2. FLAG and ROLE are captured at
     * build time, so later changes must go through setIsJoined and setUserRole. Clearing first
     * keeps the list at exactly three entries.
     */
    private fun setFragments() {
        val fragment1: CircleTalkListFragment = CircleTalkListFragment()
        val b1 = Bundle()
        b1.putInt("INDEX", 0)
        b1.putInt("id",circleId)
        b1.putBoolean("FLAG",isJoined)
        b1.putInt("ROLE",userRole)
        fragment1.setArguments(b1)

        val fragment2: CircleTalkListFragment = CircleTalkListFragment()
        val b2 = Bundle()
        b2.putInt("INDEX", 1)
        b2.putInt("id",circleId)
        b2.putBoolean("FLAG",isJoined)
        b2.putInt("ROLE",userRole)
        fragment2.setArguments(b2)

        val fragment3: CircleTalkListFragment = CircleTalkListFragment()
        val b3 = Bundle()
        b3.putInt("INDEX", 2)
        b3.putInt("id",circleId)
        b3.putBoolean("FLAG",isJoined)
        b3.putInt("ROLE",userRole)
        fragment3.setArguments(b3)
        fragments.clear()
        fragments.add(fragment1)
        fragments.add(fragment2)
        fragments.add(fragment3)
    }

    override fun isImmerse(): Boolean {
        return true
    }
    /**
     * The page-change listener keeps the tab highlight in step with swipes. An offscreen limit of
     * 3 covers all three pages, so none is dropped while another page is showing.
     */
    fun initViewPager() {
        setFragments()
        findViewById<ViewPager>(R.id.viewPager).adapter = BaseFragmentPagerAdapter(
            supportFragmentManager, fragments
        )
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                setCurrentTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
        findViewById<ViewPager>(R.id.viewPager).setOffscreenPageLimit(3)

    }

    /**
     * Selects and fake-bolds exactly one of the three tabs. A position outside 0 to 2 leaves every
     * tab unselected.
     */
    private fun setCurrentTab(position: Int) {
        findViewById<TextView>(R.id.tv_tab_all).isSelected = position == 0
        findViewById<TextView>(R.id.tv_tab_owner).isSelected = position == 1
        findViewById<TextView>(R.id.tv_tab_perfect).isSelected = position == 2
        findViewById<TextView>(R.id.tv_tab_all).paint.setFakeBoldText(position == 0)
        findViewById<TextView>(R.id.tv_tab_owner).paint.setFakeBoldText(position == 1)
        findViewById<TextView>(R.id.tv_tab_perfect).paint.setFakeBoldText(position == 2)
    }

    /**
     * Highlights tab 0 before the pager exists. Tab clicks move the pager in onClick, and the
     * pager's listener then updates the highlight.
     */
    private fun initTabs() {
        setCurrentTab(0)
        findViewById<TextView>(R.id.tv_tab_all).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tab_owner).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tab_perfect).setOnClickListener(this)
    }

    /**
     * Binds one topic card. At adapter position 3 the card body is hidden and only iv_all shows,
     * so when four topics are passed the fourth becomes a see-all entry. setGone shows the view
     * when its flag is true and hides it otherwise.
     */
    private val topicAdapter by lazy { object : CommonAdapter<CircleTopicBean>(R.layout.item_circle_detail_topic, ArrayList()) {
        override fun convert(helper: BaseViewHolder, item: CircleTopicBean?) {
            if (item != null) {
                Logs.loge("debug","helper.adapterPosition:"+helper.adapterPosition)
                helper.setText(R.id.tv_topic_name, item.name).setGone(R.id.ll_topic,helper.adapterPosition!=3)
                    .setGone(R.id.iv_all,helper.adapterPosition==3)
                    .addOnClickListener(R.id.iv_all)
                    .addOnClickListener(R.id.ll_topic)
                    .setGone(R.id.tv_has_applied, if(item.type==1) false else item.isApplied)
                    .setGone(R.id.tv_has_finished, if(item.type==1) false else item.activityFinish)
                    .setText(R.id.tv_topic_desc,
                            if(item.type==1) item.enrollCount.toString()+"人已加入 ｜ 你已打卡"+item.myClockCount+"天"
                            else if(item.type==3) item.city+" ｜ "+item.timeStr
                            else item.timeStr
                    )
                // For type 1, the button reflects clockInTodayFlag: the dimmed bg_80000000 style
                // once done today, the yellow style otherwise. For other types, finished is
                // checked before applied; either gives the dimmed view label, and neither gives
                // the yellow sign-up label.
                if(item.type==1){
                    if(item.clockInTodayFlag){
                        helper.getView<CustomButton>(R.id.clock_btn).setText("已打卡")
                        helper.getView<CustomButton>(R.id.clock_btn).setBackgroundRes(R.drawable.bg_80000000_12dp)
                    }
                    else{
                        helper.getView<CustomButton>(R.id.clock_btn).setText("打卡")
                        helper.getView<CustomButton>(R.id.clock_btn).setBackgroundRes(R.drawable.bg_ffbd34_12dp)
                    }

                }else{
                    if(item.activityFinish){
                        helper.getView<CustomButton>(R.id.clock_btn).setText("查看")
                        helper.getView<CustomButton>(R.id.clock_btn).setBackgroundRes(R.drawable.bg_80000000_12dp)
                    } else if(item.isApplied){
                        helper.getView<CustomButton>(R.id.clock_btn).setText("查看")
                        helper.getView<CustomButton>(R.id.clock_btn).setBackgroundRes(R.drawable.bg_80000000_12dp)
                    }else {
                        helper.getView<CustomButton>(R.id.clock_btn).setText("报名")
                        helper.getView<CustomButton>(R.id.clock_btn).setBackgroundRes(R.drawable.bg_ffbd34_12dp)
                    }

                }

                // Cover image for the topic, loaded by its URI through Fresco's SimpleDraweeView.
                helper.getView<SimpleDraweeView>(R.id.topic_img).setImageURI(item.coverPic)
            }
        }
    }
    }

    /**
     * Builds a centered dialog with a single acknowledge button, no cancel button, and the given
     * title, shown under a fixed fragment tag.
     */
    private fun showDialog(title: String) {
        val content = DialogContent()
        content.title = title
        content.showCancelBtn = false
        content.ok = "知道了"
        content.gravity = Gravity.CENTER
        CommonDialogFragment.newInstance(content).show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Most actions first require a logged-in user and otherwise open the login screen. The tab ids
     * only move the pager, and the pager's listener then updates the highlight.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        if (v != null) {
            when (v.id) {
                R.id.iv_send_post -> {
                    if (BaseApplication.getInstance().isLogin()) {
                        // Roles 1 and 3 get the circle post-type chooser, and every other role
                        // gets the homework-type chooser. Both pass the chosen position into
                        // getCirclePostParams.
                        if (myCircleBean.userRole == 1 || myCircleBean.userRole == 3) {
                            val  listener = object : OnItemClickListener {
                                override fun OnItemClick(position: Int) {
                                    IntentHelper.showSendPostActivity(IntentHelper.getCirclePostParams(circleId,myCircleBean.title,position))
                                }
                            }
                            ChooseCircleTypePopup(applicationContext,listener).showPopupWindow()
                        }else {
                            val  listener = object : OnItemClickListener {
                                override fun OnItemClick(position: Int) {
                                    IntentHelper.showSendPostActivity(IntentHelper.getCirclePostParams(circleId,myCircleBean.title,position))
                                }
                            }
                            ChooseHomeworkTypePopup(this@CircleDetailActivity,listener).showPopupWindow()
                        }
                    }
                    else{
                        IntentHelper.showLoginActivity(applicationContext)
                    }
                }
                R.id.iv_mine->{
                   if(BaseApplication.getInstance().isLogin()){
                       IntentHelper.showUserHomeV2Activity(applicationContext,BaseApplication.getInstance().user.id)
                   }else{
                       IntentHelper.showLoginActivity(applicationContext)
                   }
                }
                R.id.ll_back_info_layout -> {
                    if (BaseApplication.getInstance().isLogin()) {
                        IntentHelper.showCircleDataActivity(applicationContext, circleId)
                    } else {
                        IntentHelper.showLoginActivity(applicationContext)
                    }
                }
                R.id.tv_tab_all -> {
                    findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0)
                }
                R.id.tv_tab_owner -> {
                    findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1)
                }
                R.id.tv_tab_perfect -> {
                    findViewById<ViewPager>(R.id.viewPager).setCurrentItem(2)
                }

                // A price of exactly 0F joins directly. Any other price goes through the referral
                // check, which leads to ordering and payment.
                R.id.sd_join_btn -> {
                    if (BaseApplication.getInstance().isLogin()) {
                        if(myCircleBean.enrollPrice== 0F){
                            addCircleFree()
                        }else {
                            checkRefer()
                        }

                    }else{
                        IntentHelper.showLoginActivity(applicationContext)
                    }
                }


                // Requires login, a fetched QR and a loaded circle (id not 0). If any is missing,
                // the click does nothing apart from the login redirect.
                R.id.tv_actionbar_right->{
                    if(!BaseApplication.getInstance().isLogin()) {
                        IntentHelper.showLoginActivity(applicationContext)
                        return
                    }
                    if (qrCode.isEmpty() || myCircleBean.id== 0) {
                        return
                    }
                    val listener = object : OnItemClickListener {
                        override fun OnItemClick(position: Int) {
                            when (position) {
                                0 -> {
                                    // Option 0 shares to WeChat through the mini-program path,
                                    // carrying the circle id and the current user's id as shareId,
                                    // with an empty description.
                                    val builder = Share2WX.Builder()
                                    builder.setMActivity(WeakReference(this@CircleDetailActivity))
                                    builder.setThumb(myCircleBean?.coverPic)
                                    builder.setTitle(myCircleBean?.title)
                                    builder.setDescription("")
                                    builder.setPath("/subPkg/main/pages/circle-detail/index?id="+circleId+"&shareId="+BaseApplication.getInstance().user?.id)
                                    builder.build().share()
                                }
                                1 -> {
                                    showProgressDialog()
                                    // Fixed layout of the image list: index 0 is the cover
                                    // (flagged false), 1 is the QR, 2 is the user's avatar, and up
                                    // to six member head photos follow. The poster builder below
                                    // reads these by position.
                                    val list = mutableListOf(
                                        ImageBean(myCircleBean?.coverPic ?: "",false),
                                        ImageBean(qrCode),
                                        ImageBean(BaseApplication.getInstance().user?.accountVo?.avatar ?: "")
                                    )
                                    myCircleBean.userCircleVoList.take(6).map {
                                        list.add(ImageBean(it.headPhoto))
                                    }
                                    // Downloads and poster building run on the IO dispatcher. The
                                    // popup is shown back on Main, and only if the activity is
                                    // neither finishing nor destroyed, so it never attaches to a
                                    // dead window.
                                    CoroutineScope(Dispatchers.IO).launch {
                                        downloadMultiImages(list)
                                        // takeLast with the member count picks exactly the
                                        // appended head photos. Example: with 10 members, six are
                                        // appended, the list has 9 entries, and takeLast(6)
                                        // returns indices 3 to 8. With no members the list is
                                        // empty.
                                        val shareView =  CircleDetailShareView.Builder()
                                            .setUserName(BaseApplication.getInstance().user?.accountVo?.nickname)
                                            .setUserAvatarBitmap(list[2].bitmap)
                                            .setQrCodeBitmap(list[1].bitmap)
                                            .setBlurMaskBitmap(list[0].bitmap)
                                            .setCount(myCircleBean.enrollCount.toString())
                                            .setTitle(myCircleBean?.title)
                                            .setContent(myCircleBean?.description)
                                            .setAvatarBitmaps(list.takeLast(myCircleBean.userCircleVoList.take(6).size).toMutableList())
                                            .build()

                                        withContext(Dispatchers.Main) {
                                            if (isFinishing || isDestroyed) return@withContext
                                            dismissProgressDialog()
                                            ShareImageShowPopup(this@CircleDetailActivity,shareView).showPopupWindow()
                                        }
                                    }

                                }
                                2 -> {
                                    // Option 2 builds a share command from the circle id, its
                                    // title and the current user's id (0 when missing), with
                                    // course type 0 and from-type "Circle", and shows it in a
                                    // popup.
                                    val command= AppCommandUtils.Builder()
                                        .setCourseType(0)
                                        .setShareId(BaseApplication.getInstance().user?.id?: 0)
                                        .setId(circleId)
                                        .setFromType("Circle")
                                        .setTitle(myCircleBean.title)
                                        .build()
                                        .getCommand()
                                    AppCommandPopup(this@CircleDetailActivity,command).showPopupWindow()
                                }
                            }
                        }
                    }
                    SharePopup(applicationContext,listener,true).showPopupWindow()
                }
            }
        }
    }

    ///查无邀请码-----提示输入
    private  fun  checkRefer(){
        // A true answer goes straight to ordering. Any other answer, including null, opens the
        // code-input screen. Failures dismiss the progress dialog and toast the server message.
        if (BaseApplication.getInstance().isLogin()) {
            showProgressDialog()
            RequestHelper.doBaseRequest(this, 1, null, null, Urls.CHECK_REFER, object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    if(pData==true){
                        createOrderCircle()
                    }else{
                        IntentHelper.showInputCodeActivity(applicationContext)
                    }
                }
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
        } else {
            IntentHelper.showLoginActivity(applicationContext)

        }
    }

    /**
     * Sends the same CIRCLE_DETAIL request but uses only the first four topics. myCircleBean,
     * isJoined and userRole are left untouched.
     */
    private fun refreshHeader(){
        val params = ArrayMap<String, Any>()
        params["circleId"] = circleId
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.CIRCLE_DETAIL, object : RequestHelper.OnDataBack<MyCircleBean> {
            override fun onData(pData: MyCircleBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    setTags(pData.circleTopicVoList.take(4).toMutableList())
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
     * Only onCreate passes true. Event-driven reloads pass false, so they refresh silently without
     * the placeholder. Both callbacks hide the skeleton when it was shown.
     */
    private fun getCircleDetail(showDialog: Boolean) {
        if(showDialog){
            // reading the lazy value binds and shows the skeleton
            skeletonScreen
        }
        val params = ArrayMap<String, Any>()
        params["circleId"] = circleId
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.CIRCLE_DETAIL, object : RequestHelper.OnDataBack<MyCircleBean> {
            override fun onData(pData: MyCircleBean?, hasMore: Boolean?, dataCount: String?) {
                if(showDialog){
                    skeletonScreen.hide()
                }
                if (pData != null) {
                    // The bean, the join flag and the role are copied before setView, because
                    // setView, the analytics call and the fragment updates all read these fields.
                    myCircleBean=pData
                    isJoined=pData.addFlag
                    userRole=pData.userRole
                    // Sends a joined or unjoined analytics event on every successful load,
                    // including reloads triggered by events.
                    if(isJoined)
                        eventJoinedCircleClick(circleId)
                    else
                        eventUnjoinedCircleClick(circleId)
                    setView(pData)
                    addAppBarLayoutListener()
                    // The first load builds the pager with the flag and role just set. Later loads
                    // update the existing three fragments in the same index order setFragments
                    // used, and each is told to reload its list.
                    if(fragments.isEmpty()){
                        initViewPager()
                    }else{
                        (fragments[0] as CircleTalkListFragment).setIsJoined(isJoined)
                        (fragments[0] as CircleTalkListFragment).setUserRole(userRole)
                        (fragments[0] as CircleTalkListFragment).updateList()
                        (fragments[1] as CircleTalkListFragment).setIsJoined(isJoined)
                        (fragments[1] as CircleTalkListFragment).setUserRole(userRole)
                        (fragments[1] as CircleTalkListFragment).updateList()
                        (fragments[2] as CircleTalkListFragment).setIsJoined(isJoined)
                        (fragments[2] as CircleTalkListFragment).setUserRole(userRole)
                        (fragments[2] as CircleTalkListFragment).updateList()
                    }

                }
            }
            override fun onFail(resultStatus: ResultStatusBean?) {
                if(showDialog){
                    skeletonScreen.hide()
                }
                // On failure the current bean and views stay as they were, and only the server
                // message is toasted.
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })

    }

    /**
     * Only for logged-in users. The scene packs the circle id and the user id separated by
     * semicolons, and a successful reply stores cdnUrl, which stops onResume from asking again.
     */
    private  fun  getQrCode(){
        if (BaseApplication.getInstance().isLogin()) {
            val params = ArrayMap<String, Any>()
            params["path"] = "subPkg/main/pages/circle-detail/index"
            params["scene"] = "a;$circleId;${BaseApplication.getInstance().user?.id}"
            params["type"] = 16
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
    }

    /**
     * Sets joining before the request, so the CirclePaySuccess event it posts is handled as this
     * screen's own join. On success the event is posted without looking at the returned value.
     */
    private fun  addCircleFree(){
        if (BaseApplication.getInstance().isLogin()) {
            joining=true
            showProgressDialog()
            val params = ArrayMap<String, Any>()
            params["circleId"] = circleId
            RequestHelper.doBaseRequest(this, 0, params, null, Urls.USER_ADD_CIRCLE_FREE, object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    EventBus.getDefault().post(EventBusNotice.CirclePaySuccess(""))
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus?.message)
                    }
                }
            })
        }
    }

    /**
     * Sent once on create for logged-in users. Both callbacks are empty, so any outcome is
     * ignored.
     */
    private fun  clearAllCircleMsg(){
        if (BaseApplication.getInstance().isLogin()) {
            val params = ArrayMap<String, Any>()
            params["circleId"] = circleId
            RequestHelper.doBaseRequest(this, 0, params, null, Urls.CLEAR_ALL_CIRCLE_MSG, object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                }
            })
        }
    }


    /**
     * Also sets joining. An order flagged free goes through addCircleFree; otherwise the
     * payment-type dialog offers Alipay or WeChat with the returned orderId and orderType.
     */
    private  fun  createOrderCircle(){
        if (BaseApplication.getInstance().isLogin()) {
            joining=true
            showProgressDialog()
            val params = ArrayMap<String, Any>()
            params["circleId"] = circleId
            RequestHelper.doBaseRequest(this, 1, params, null, Urls.CREATE_ORDER_CIRCLE, object : RequestHelper.OnDataBack<CreateExchangeCodeBean> {
                override fun onData(pData: CreateExchangeCodeBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    if (pData != null) {
                        if(pData.free){
                            addCircleFree()
                        }else {
                            val listener = object : PaymentTypeDialog.OnPayClickListener {
                                override fun onAliPay() {
                                    alipay(pData.orderId, pData.orderType)
                                }

                                override fun onWechatPay() {
                                    wechatpay(pData.orderId, pData.orderType)
                                }
                            }
                            com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog(
                                applicationContext,
                                listener
                            ).showPopupWindow()
                        }

                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus?.message)
                    }
                }
            })
        }
    }

    /**
     * Requests Alipay payment data for the order. The response goes to AliPayOnDataBack, tagged
     * with the circle payment type and the same order id and type.
     */
    fun  alipay(orderId: Int, orderType: Int){
        val param = ArrayMap<String, Any>()
        param["orderId"] = orderId
        param["orderType"] = orderType
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            1,
            param,
            null,
            Urls.CIRCLE_ALIPAY,
            AliPayOnDataBack(this, Constants.PAYMENT.CIRCLE,orderId,orderType)
        )
    }

    /**
     * Same as alipay, but sends the order to the WeChat endpoint and hands the response to
     * WechatPayOnDataBack.
     */
    fun  wechatpay(orderId: Int, orderType: Int){
        val param = ArrayMap<String, Any>()
        param["orderId"] = orderId
        param["orderType"] = orderType
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            1,
            param,
            null,
            Urls.CIRCLE_WECHAT_PAY,
            WechatPayOnDataBack(this, Constants.PAYMENT.CIRCLE, orderId, orderType)
        )
    }

    /**
     * The screen that started the join is updated locally to joined with role 2, without asking
     * the server again; any other open screen, or one whose pager was never built, reloads its
     * own circle from the server instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCirclePaySuccess(params: EventBusNotice.CirclePaySuccess) {
        if (!joining) {
            getCircleDetail(false)
            return
        }
        joining=false
        // The success popup appears for this screen's own join before either update path runs.
        JoinCircleSucessPopup(applicationContext,1).showPopupWindow()
        if (fragments.isEmpty()) {
            getCircleDetail(false)
            return
        }
        myCircleBean.addFlag=true
        myCircleBean.userRole= 2
        isJoined=myCircleBean.addFlag
        userRole=myCircleBean.userRole
        // setView registers the one-shot layout listener again, so the joined header is measured
        // and the background layers are resized to it.
        setView(myCircleBean)
        (fragments[0] as CircleTalkListFragment).setIsJoined(isJoined)
        (fragments[0] as CircleTalkListFragment).setUserRole(userRole)
        (fragments[0] as CircleTalkListFragment).updateList()
        (fragments[1] as CircleTalkListFragment).setIsJoined(isJoined)
        (fragments[1] as CircleTalkListFragment).setUserRole(userRole)
        (fragments[1] as CircleTalkListFragment).updateList()
        (fragments[2] as CircleTalkListFragment).setIsJoined(isJoined)
        (fragments[2] as CircleTalkListFragment).setUserRole(userRole)
        (fragments[2] as CircleTalkListFragment).updateList()

    }

    /**
     * Leaving the circle from another screen reloads it here, which switches the header back to
     * unjoined mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExitCircleSuccess(params: EventBusNotice.ExitCircleSuccess) {
            getCircleDetail(false)
    }

    /**
     * After login the circle reloads with the user's flag and role. The QR is fetched on the next
     * resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(params: EventBusNotice.LoginSuccess) {
        getCircleDetail(false)
    }
    /**
     * A new topic reloads the whole circle, including the topic row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddCircleTopicSuccess(params: EventBusNotice.AddCircleTopicSuccess) {
        getCircleDetail(false)
    }
    /**
     * Edits to the circle reload it so the title, cover and description are refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyCircleSuccess(params: EventBusNotice.ModifyCircleSuccess) {
        getCircleDetail(false)
    }
    /**
     * The notice's contents are not read; any DeleteCircle event closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteCircle(params: EventBusNotice.DeleteCircle) {
         finish()
    }

    override fun registerEventbus(): Boolean {
        return true
    }

}
