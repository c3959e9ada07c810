/*
 * Shows a detail screen for one camp item and drives its sign-up, payment, sharing and
 * graduation-certificate flows. Each onResume reloads the item via getCampaignInfo, which stores
 * the response in getDetailBean. It then calls setView and getCampBuys. setView builds the tab
 * strip and pager only once, pushes fresh data into the course fragment, and uses configStatus to
 * decide which header, buttons and invite entry are shown. Join and buy clicks run checkRefer,
 * then either createOrder or the order screen, and a paid result comes back through the EventBus
 * handler onCampaignPaySuccess. Several methods use getDetailBean!! and assume a successful load
 * has already happened.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.appbar.AppBarLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.components.share.GetCourseFinishShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.get_campain.entity.DetailBean
import com.ixtanex.kangarooread.get_campain.entity.DetailListBean
import com.ixtanex.kangarooread.get_campain.entity.GetDetailBean
import com.ixtanex.kangarooread.get_campain.entity.TabEntity
import com.ixtanex.kangarooread.get_campain.fragment.GetCourseFragment
import com.ixtanex.kangarooread.get_campain.fragment.GetCourseStageFragment
import com.ixtanex.kangarooread.get_campain.fragment.GetIntroduce2680Fragment
import com.ixtanex.kangarooread.get_campain.fragment.GetIntroduceFragment
import com.ixtanex.kangarooread.get_campain.fragment.GetIntroduceV2Fragment
import com.ixtanex.kangarooread.get_campain.fragment.GetTalkListFragment
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.CenterAlignImageSpan
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.MyCommonTabLayout
import com.ixtanex.kangarooread.utils.MyViewFlipper
import com.ixtanex.kangarooread.utils.OnItemClick2Listener
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.ViewFlipperHelper
import com.ixtanex.kangarooread.utils.app_command.AppCommandUtils
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.BindWechatFragment
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.showResizeBlurImg
import com.ixtanex.kangarooread.utils.payment.AliPayBean
import com.ixtanex.kangarooread.utils.payment.AlipayUtil
import com.ixtanex.kangarooread.utils.payment.WXPayUtil
import com.ixtanex.kangarooread.utils.payment.WechatPayBean
import com.ixtanex.kangarooread.utils.popup.AppCommandPopup
import com.ixtanex.kangarooread.utils.popup.BuyToolsPopup
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import com.ixtanex.kangarooread.utils.popup.GetCourseFinishPopup
import com.ixtanex.kangarooread.utils.popup.GetProtocolPopup
import com.ixtanex.kangarooread.utils.popup.GetSaleDetailPopup
import com.ixtanex.kangarooread.utils.popup.JoinCircleSucessPopup
import com.ixtanex.kangarooread.utils.popup.SharePopup
import com.lihang.ShadowLayout

import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import razerdp.basepopup.BasePopupWindow

class GetDetailActivity : CommonActivity() {

    /**
     * Starts at 0 and is read from the "id" intent extra on the first onResume. After each
     * successful load it is replaced by the id the server returns, and that id is used for all
     * later requests. A value of 0 makes getCampaignInfo show the error overlay instead of calling
     * the server.
     */
    private var campId = 0
    /**
     * Keeps the id from the intent even after campId is replaced by the server's id. Only the
     * course fragment's arguments use it.
     */
    private var originalCampId = 0
    /**
     * Holds the most recent successful CAMPAIGN_INFO_V2 response. It stays null until the first
     * load succeeds, and a later failed load leaves the old value in place.
     */
    internal var getDetailBean: GetDetailBean? = null
    /**
     * Pager pages, built by setFragments in the same order as the tabs from setTabs: intro, talk
     * list and then, only when hasSubClass() is true, the course page. Tab index and page index
     * therefore refer to the same screen.
     */
    private val fragments = mutableListOf<Fragment>()
    /**
     * Created lazily on first use, so the flipper view is looked up only after the layout has been
     * inflated.
     */
    private val viewFlipperHelper: ViewFlipperHelper by lazy {
        val viewFlipper = findViewById<MyViewFlipper>(R.id.view_flipper)
        ViewFlipperHelper(this, viewFlipper)
    }
    /**
     * Read once from the "SOURCE" extra, defaulting to 2, and sent as the "type" parameter of
     * every campaign info request.
     */
    private val source: Int by lazy {
        intent.getIntExtra("SOURCE", 2)
    }
    /**
     * Set to false the first time setView runs, so the tabs and pager are built once per activity.
     * Later reloads only refresh views and fragment data.
     */
    private var updateTabs = true
    /**
     * Set from hasPaid() on each load, and set to true by the pay-success handler. It decides
     * which header is shown and whether the tab strip jumps to the course tab.
     */
    private var isApplied = false

    /**
     * Inflated with decorView as the parent for layout params but not attached (attachToRoot is
     * false). setErrorView and hideErrorView add and remove it as an overlay on top of the whole
     * window.
     */
    private val errorView: View by lazy {
        layoutInflater.inflate(
                R.layout.error_get_detail,
                (window.decorView as ViewGroup),
                false
        )
    }

    /**
     * Records whether the current purchase is for the camp tool alone. onCampaignPaySuccess reads
     * it to pick the success popup, so it must be set before checkRefer starts.
     */
    private var buyCampToolAlone = false
    /**
     * Non-null only while the certificate animation is running. startAnimator uses this to ignore
     * taps during that time, and onDestroy cancels it.
     */
    private var timer: Timer? = null

    /**
     * Buyer entries from getCampBuys. The share poster adds up to six of their images.
     */
    var avatarList: MutableList<DetailBean> = mutableListOf()

    override fun getActionBarTitle(): String {
        return "详情"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_get_detail
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both buttons are debounced to one click per 2000 ms and routed to this activity's
        // onClick.
        ClickUtils.applySingleDebouncing(
                findViewById<View>(R.id.tv_join_btn),
                2000,
                this
        )

        ClickUtils.applySingleDebouncing(
                findViewById<View>(R.id.tv_invited_with_red_package_btn),
                2000,
                this
        )

        setActionbar()

        setOnClick()

        // Records a page-view event when the screen is created.
        track(1, "get详情页", "")
    }

    override fun onResume() {
        super.onResume()
        // Reads the id only while campId is still 0. If it were read every time, a resume would
        // overwrite the server-corrected id with the intent value.
        if (campId == 0) {
            campId = intent.getIntExtra("id", 0)
            originalCampId = intent.getIntExtra("id", 0)
        }
        // Fetches the share QR code until one has arrived. Because getQrCode does nothing when
        // logged out, a later resume after login still gets a chance to fetch it.
        if (qrCode == null) {
            getQrCode()
        }
        // Runs on every resume, so the screen refreshes after returning from the payment, order or
        // login screens.
        getCampaignInfo()
    }

    private fun setActionbar() {
        setRightImage(R.mipmap.ic_get_detail_share)
        // The right-hand action bar view opens the share popup; onClick handles it under
        // R.id.tv_actionbar_right.
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)
    }

    /**
     * Builds two tab entries, plus a third course tab when hasSubClass() is true, matching the
     * page list that setFragments creates. It dereferences getDetailBean!!, so it must run only
     * after a successful load.
     */
    private fun setTabs(isApplied: Boolean) {

        val tabEntityList: MutableList<CustomTabEntity> = mutableListOf()

        val tabEntity1 = TabEntity("详情", 0, 0)
        val tabEntity2 = TabEntity("笔记", 0, 0)
        val tabEntity3 = TabEntity("课程", 0, 0)

        // Places the message badge 28% of the screen width from the left and 3 dp down. For
        // example, on a 1080 px wide screen the left margin is (1080 * 0.28).toInt() = 302 px.
        AppUtil.setViewMargin(
                findViewById<TextView>(R.id.tv_tag),
                (screenWidth * 0.28).toInt(),
                ConvertUtils.dp2px(3f),
                0,
                0
        )

        tabEntityList.add(tabEntity1)
        tabEntityList.add(tabEntity2)

        if (getDetailBean!!.hasSubClass()) {
            tabEntityList.add(tabEntity3)
        }

        findViewById<MyCommonTabLayout>(R.id.tab).setTabData(tabEntityList as ArrayList<CustomTabEntity>?)
    }

    private fun scrollToTop() {
        // Collapses the app bar with animation so the newly selected page starts right under the
        // tab strip.
        findViewById<AppBarLayout>(R.id.appbar_layout).setExpanded(false, true)
    }


    /**
     * Chooses the intro page by contentType. A value of 1 uses the "content" text fragment, 2 uses
     * the "imgUrls" image list fragment, and any other value uses the V2 fragment with description
     * lists and author fields. The talk list gets courseId, and the course page gets
     * originalCampId and the whole bean. It returns early without changing the list if nothing has
     * loaded.
     */
    private fun setFragments(isApplied: Boolean) {

        val getDetailBean = getDetailBean ?: return

        val getIntroductionFragment: Fragment
        if (getDetailBean.contentType == 1) {
            getIntroductionFragment = GetIntroduceFragment()
            val bundle = Bundle().apply {
                putString("content", getDetailBean.content)
            }
            getIntroductionFragment.arguments = bundle
        } else if (getDetailBean.contentType == 2) {
            getIntroductionFragment = GetIntroduce2680Fragment()
            val bundle = Bundle().apply {
                // The list is cast to Serializable before it goes into the Bundle; if the runtime
                // list type does not implement Serializable, this cast throws.
                putSerializable("LIST", getDetailBean.imgUrls as Serializable)
            }
            getIntroductionFragment.arguments = bundle
        } else {
            getIntroductionFragment = GetIntroduceV2Fragment()
            val bundle = Bundle().apply {
                putSerializable("LIST", getDetailBean.descStrList as Serializable)
                putSerializable("LIST_", getDetailBean.courseDescList as Serializable)
                putSerializable("LIST__", getDetailBean.preifDescList as Serializable)
                putString("image", getDetailBean.authorImg)
                putString("name", getDetailBean.author)
                putString("content", getDetailBean.authorDesc)
                putInt("id", getDetailBean.authorId)
            }
            getIntroductionFragment.arguments = bundle
        }

        val getTalkFragment = GetTalkListFragment()
        val getTalkListBundle = Bundle().apply {
            putInt("id", getDetailBean.courseId)
        }
        getTalkFragment.arguments = getTalkListBundle

        // Stage-based camps use GetCourseStageFragment and others use GetCourseFragment. setView
        // later finds the page by this type to push refreshed data into it.
        val fragment: BaseFragment =
                if (getDetailBean.haveStage) {
                    GetCourseStageFragment()
                } else {
                    GetCourseFragment()
                }

        val bundle = Bundle().apply {
            putInt("id", originalCampId)
            putSerializable("bean", getDetailBean as Serializable)
        }
        fragment.arguments = bundle

        // Clears the list before adding, so a rebuild never leaves duplicate pages.
        fragments.clear()

        if (getDetailBean.hasSubClass()) {
            fragments.add(getIntroductionFragment)
            fragments.add(getTalkFragment)
            fragments.add(fragment)
        } else {
            fragments.add(getIntroductionFragment)
            fragments.add(getTalkFragment)
        }
    }

    /**
     * Only for paid users, finds the tab whose title matches the third tab's title and selects it.
     * When there are only two tabs, find returns null and the selection stays unchanged.
     */
    private fun slideTabToCourse() {
        if (isApplied) {
            val exist = findViewById<MyCommonTabLayout>(R.id.tab).tabDatas.find {
                it.tabTitle == "课程"
            }

            exist?.let {
                findViewById<MyCommonTabLayout>(R.id.tab).currentTab = findViewById<MyCommonTabLayout>(R.id.tab).tabDatas.indexOf(it)
            }
        }
    }

    /**
     * Builds the tab data first, so that slideTabToCourse can search the new titles and set the
     * initial tab before the pager is attached.
     */
    private fun initTabs() {
        setTabs(isApplied)

        slideTabToCourse()

        findViewById<MyCommonTabLayout>(R.id.tab).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                findViewById<ViewPager>(R.id.viewPager).currentItem = position
                // Collapses the app bar in a post, so it runs after the page change has been
                // applied.
                findViewById<ViewPager>(R.id.viewPager).post {
                    scrollToTop()
                }
                // The analytics code depends on the tab title: 15 for the first title, 16 for the
                // other named title, and 17 for any other title.
                track(
                        if (findViewById<MyCommonTabLayout>(R.id.tab).tabDatas[position].tabTitle == "详情") {
                            15
                        } else if (findViewById<MyCommonTabLayout>(R.id.tab).tabDatas[position].tabTitle == "学员说说") {
                            16
                        } else {
                            17
                        },
                        findViewById<MyCommonTabLayout>(R.id.tab).tabDatas[position].tabTitle,
                        ""
                )
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }

    private fun initViewPager() {
        setFragments(isApplied)

        // The adapter gets the shared fragments list, so setFragments must have filled it before
        // this line.
        findViewById<ViewPager>(R.id.viewPager).adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the tab strip in step when the user swipes between pages.
                findViewById<MyCommonTabLayout>(R.id.tab).currentTab = position
            }
        })
        // With a limit of 3, every page (at most three) stays created when the user moves between
        // tabs.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3

        // Opens the pager on the tab that slideTabToCourse selected, so a paid user starts on the
        // course page when it exists.
        if (isApplied) {
            findViewById<ViewPager>(R.id.viewPager).currentItem = findViewById<MyCommonTabLayout>(R.id.tab).currentTab
        }
    }

    /**
     * Puts two spaces in front of the title and replaces the first one with the icon through a
     * vertically centred image span. The second space gives a gap before the text; for a title
     * "ABC" the spanned text is icon, space, "ABC".
     */
    private fun setTitleIcon(textView: TextView, title: String) {
        val builder = SpannableString("  $title")
        val drawable = resources.getDrawable(R.mipmap.ic_applied)
        // Sets the bounds to the drawable's own size so the span has something to measure and
        // draw.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val imageSpan = CenterAlignImageSpan(drawable)
        builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        textView.text = builder
    }

    /**
     * Shows the loading animation and arms a timer whose first run comes after 2000 ms. That run
     * cancels the timer and clears the field, so although the period is 1000 ms it fires only
     * once, after which the animation stops and the certificate popup opens. While timer is
     * non-null, extra calls do nothing.
     */
    private fun startAnimator() {

        if (timer == null) {
            findViewById<LinearLayout>(R.id.ll_animator).visibility = View.VISIBLE
            (findViewById<AppCompatImageView>(R.id.iv_animator).background as AnimationDrawable).start()

            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    cancel()
                    timer = null
                    stopAnimator()
                }
            }, 2000, 1000)
        }
    }

    private fun stopAnimator() {
        // The timer runs on a background thread, so UI work is sent to the main thread with
        // runOnUiThread. It is skipped when the activity is already finishing.
        if (!isFinishing) {
            runOnUiThread {
                findViewById<LinearLayout>(R.id.ll_animator).visibility = View.GONE
                (findViewById<AppCompatImageView>(R.id.iv_animator).background as AnimationDrawable).stop()
                showFinishCourseDialog()
            }
        }
    }

    /**
     * Builds the certificate share view from the user's nickname, the certificate title, and the
     * year and month of completeCourseTime. Each date part is formatted, parsed back to an Int,
     * and converted with AppUtil.getIntToString, using the true flag for the year and false for
     * the month.
     */
    private fun showFinishCourseDialog() {
        val view = GetCourseFinishShareView.Builder().apply {
            userName = BaseApplication.getInstance().user.accountVo.nickname
            title = getDetailBean!!.certificateStr
            time = "好奇说GET\n" +
                    AppUtil.getIntToString(
                            DateUtils.getDate2String(getDetailBean!!.completeCourseTime, "yyyy").toInt(),
                            true
                    ) +
                    "年" +
                    AppUtil.getIntToString(
                            DateUtils.getDate2String(
                                    getDetailBean!!.completeCourseTime,
                                    "MM"
                            ).toInt(),
                            false
                    ) +
                    "月"
        }.build()

        GetCourseFinishPopup(this, view).showPopupWindow()
    }

    /**
     * Registers this activity as the click listener for the action buttons. Every tap goes through
     * onClick, which first checks for login.
     */
    private fun setOnClick() {
        findViewById<TextView>(R.id.tv_invited_record).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.ll_invite_gift_layout).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_study_btn).setOnClickListener(this)

        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.tv_join_btn), 2000, this)

        ClickUtils.applySingleDebouncing(findViewById<FrameLayout>(R.id.tv_invited_with_red_package_btn), 2000, this)

        findViewById<LinearLayout>(R.id.ll_add_wechat).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_buy_tools).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.ll_buy_detail).setOnClickListener(this)
    }

    /**
     * Applies one loaded bean to the screen. It builds the tabs and pager on the first call,
     * refreshes the course fragment, and fills whichever header matches isApplied. It then uses
     * configStatus to set the bottom bar, buttons and invite entry. It expects getDetailBean to
     * already hold pData, as getCampaignInfo does.
     */
    private fun setView(pData: GetDetailBean) {

        isApplied = pData.hasPaid()

        if (updateTabs) {
            updateTabs = false
            initTabs()
            initViewPager()
        }

        // Finds the already-created course page by its class and gives it the new bean. The safe
        // cast does nothing if that page is not in the list, for example when hasSubClass() is
        // false.
        if (getDetailBean!!.haveStage) {
            val getCourseFragment = fragments.find {
                it is GetCourseStageFragment
            }
            (getCourseFragment as? GetCourseStageFragment)?.setDatas(pData)
        } else {
            val getCourseFragment = fragments.find {
                it is GetCourseFragment
            }
            (getCourseFragment as? GetCourseFragment)?.setDatas(pData)
        }

        // The sale-detail entry is shown only to logged-in users whose level is above 0 or whose
        // role is above 1.
        findViewById<LinearLayout>(R.id.ll_buy_detail).visibility =
                if ((BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.level > 0) || (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.role > 1)) View.VISIBLE else View.GONE

        if (isApplied) {
            findViewById<FrameLayout>(R.id.ll_applied_header).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_unapplied_header).visibility = View.GONE

            findViewById<LinearLayout>(R.id.ll_course_count_applied).visibility =
                    if (pData.hasSubClass()) View.VISIBLE else View.GONE

            // Paid header: cover, counts and the price paid. The course count shows "0" when there
            // are no sub classes.
            findViewById<SimpleDraweeView>(R.id.sd_img_applied).setImageURI(getDetailBean!!.coverPicture)

            findViewById<TextView>(R.id.tv_course_count).text =
                    if (pData.hasSubClass()) pData.classCount.toString() else "0"
            findViewById<TextView>(R.id.tv_join_count).text = pData.joinCount.toString()
            findViewById<TextView>(R.id.tv_post_count).text = pData.postCount.toString()
            findViewById<TextView>(R.id.tv_pay_amount).text =
                    "购买价格：¥${AppUtil.subZeroAndDot(pData.currentDetailVo.currentSalePrice.toString())}"

            // Adds " — part" to the title only when part is non-empty.
            findViewById<TextView>(R.id.tv_get_title_applied).text =
                    if (pData.part.isNotEmpty()) {
                        "${pData.title} — ${pData.part}"
                    } else {
                        pData.title
                    }

            // Draws a blurred copy of the cover as the header background at screen width by 250
            // dp.
            showResizeBlurImg(
                    Uri.parse(pData.coverPicture),
                    findViewById<SimpleDraweeView>(R.id.sd_blur_bg),
                    (screenWidth),
                    ConvertUtils.dp2px(250f)
            )

            findViewById<TextView>(R.id.tv_buy_tools).visibility =
                    if (pData.hasCampTool) View.VISIBLE else View.GONE

            // The current-count row appears only when courseNum is greater than 1.
            findViewById<LinearLayout>(R.id.ll_cur_count).visibility =
                    if (pData.courseNum > 1) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_current_class_count).text = pData.curCount.toString()

            // Fills the sign-up start time text in both branches. Whether it is visible is decided
            // later, by the configStatus == 1 check.
            findViewById<TextView>(R.id.tv_apply_time).text = DateUtils.getDate2String(pData.applyStartTime.toLong(), "MM月dd日 HH:mm开始报名")

        } else {
            // Unpaid header: hides the tool-buy entry and shows sale price, market price with
            // strike-through, title, sign-up window and member badges.
            findViewById<TextView>(R.id.tv_buy_tools).visibility = View.GONE
            findViewById<FrameLayout>(R.id.ll_applied_header).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_unapplied_header).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.ll_course_count).visibility =
                    if (pData.hasSubClass()) View.VISIBLE else View.GONE

            findViewById<TextView>(R.id.tv_apply_time).text = DateUtils.getDate2String(pData.applyStartTime.toLong(), "MM月dd日 HH:mm开始报名")
            findViewById<ShadowLayout>(R.id.sl_unapplied_info).visibility = if (isApplied) View.GONE else View.VISIBLE
            findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(getDetailBean!!.coverPicture)
            findViewById<TextView>(R.id.tv_course_count_2).text =
                    if (pData.hasSubClass()) pData.classCount.toString() else "0"
            findViewById<TextView>(R.id.tv_join_count_2).text = pData.joinCount.toString()
            findViewById<TextView>(R.id.tv_post_count_2).text = pData.postCount.toString()
            findViewById<TextView>(R.id.tv_pay_amount_2).text = "¥${AppUtil.subZeroAndDot(pData.currentDetailVo.currentSalePrice.toString())}"
            findViewById<TextView>(R.id.tv_market_amount_2).text = "原价:¥${AppUtil.subZeroAndDot(pData.marketPrice.toString())}"
            findViewById<TextView>(R.id.tv_market_amount_2).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            // The market price is shown only when a member price or member-free offer exists, so
            // the crossed-out price appears next to a discount.
            findViewById<TextView>(R.id.tv_market_amount_2).visibility =
                    if (pData.haveMemberPrice || pData.haveMemberFree) View.VISIBLE else View.GONE

            findViewById<TextView>(R.id.tv_get_title).text =
                    if (pData.part.isNotEmpty()) {
                        "${pData.title} — ${pData.part}"
                    } else {
                        pData.title
                    }
            // When startNow is set only the start time is shown; otherwise the text shows a start
            // — end range.
            findViewById<TextView>(R.id.tv_start_apply_time).text =
                    if (pData.startNow) {
                        "报名时间：" + DateUtils.getDate2String(pData.applyStartTime.toLong(), "MM月dd日 HH:mm")
                    } else {
                        "报名时间：" + DateUtils.getDate2String(pData.applyStartTime.toLong(), "MM月dd日 HH:mm") + " — " + DateUtils.getDate2String(pData.applyEndTime.toLong(), "MM月dd日 HH:mm")
                    }

            findViewById<AppCompatImageView>(R.id.ivHaveMemberPrice).visibility =
                    if (pData.haveMemberPrice) View.VISIBLE else View.GONE

            findViewById<AppCompatImageView>(R.id.ivHaveMemberFree).visibility =
                    if (pData.haveMemberFree) View.VISIBLE else View.GONE

            findViewById<LinearLayout>(R.id.ll_cur_count_2).visibility =
                    if (pData.courseNum > 1) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_current_class_count_2).text = pData.curCount.toString()
        }

        // When startNow is set, the sign-up time is shown only while campStatus is 1; otherwise it
        // is always shown.
        if (pData.startNow) {
            findViewById<TextView>(R.id.tv_start_apply_time).visibility =
                    if (pData.campStatus == 1) View.VISIBLE else View.GONE
        } else {
            findViewById<TextView>(R.id.tv_start_apply_time).visibility = View.VISIBLE
        }

        // 按configStatus决定底部栏是否显示及邀请入口的边距
        if (pData.configStatus == 4 || pData.configStatus == 5 ||
                pData.configStatus == 6 || pData.configStatus == 7 ||
                pData.configStatus == 13 || pData.configStatus == 14
        ) {
            findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.GONE
            AppUtil.setViewMargin(
                    findViewById<LinearLayout>(R.id.ll_invite_gift_layout),
                    0,
                    0,
                    ConvertUtils.dp2px(20f),
                    ConvertUtils.dp2px(40f)
            )
        } else {
            // Statuses 8–11 and 15–23 hide the bottom bar only when the camp has sub classes.
            // Statuses 4–7, 13 and 14 always hide it, and any other status shows it. The invite
            // entry is placed 40 dp from the bottom when the bar is hidden and 100 dp when it is
            // shown. Example: configStatus 10 with no sub classes shows the bar with a 100 dp
            // margin.
            if (pData.configStatus == 8 || pData.configStatus == 9 ||
                    pData.configStatus == 10 || pData.configStatus == 11 ||
                    pData.configStatus == 19 || pData.configStatus == 20 ||
                    pData.configStatus == 21 || pData.configStatus == 22 ||
                    pData.configStatus == 15 || pData.configStatus == 16 ||
                    pData.configStatus == 17 || pData.configStatus == 18 || pData.configStatus == 23
            ) {
                if (pData.hasSubClass()) {
                    findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.GONE
                    AppUtil.setViewMargin(
                            findViewById<LinearLayout>(R.id.ll_invite_gift_layout),
                            0,
                            0,
                            ConvertUtils.dp2px(20f),
                            ConvertUtils.dp2px(40f)
                    )
                } else {
                    findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.VISIBLE
                    AppUtil.setViewMargin(
                            findViewById<LinearLayout>(R.id.ll_invite_gift_layout),
                            0,
                            0,
                            ConvertUtils.dp2px(20f),
                            ConvertUtils.dp2px(100f)
                    )
                }
            } else {
                findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.VISIBLE
                AppUtil.setViewMargin(
                        findViewById<LinearLayout>(R.id.ll_invite_gift_layout),
                        0,
                        0,
                        ConvertUtils.dp2px(20f),
                        ConvertUtils.dp2px(100f)
                )
            }
        }

        // The study button uses the same status group as above and appears only when there are no
        // sub classes. Example: status 17 without sub classes shows it, and status 3 never does.
        if (pData.configStatus == 8 || pData.configStatus == 9 ||
                pData.configStatus == 10 || pData.configStatus == 11 ||
                pData.configStatus == 19 || pData.configStatus == 20 ||
                pData.configStatus == 21 || pData.configStatus == 22 ||
                pData.configStatus == 15 || pData.configStatus == 16 ||
                pData.configStatus == 17 || pData.configStatus == 18 || pData.configStatus == 23
        ) {
            if (pData.hasSubClass()) {
                findViewById<TextView>(R.id.tv_study_btn).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_study_btn).visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.tv_study_btn).visibility = View.GONE
        }

        // Statuses for the add-WeChat entry: 4, 6, 8, 10, 13, 15, 19 and 21.
        if (pData.configStatus == 4 || pData.configStatus == 6 ||
                pData.configStatus == 8 || pData.configStatus == 10 ||
                pData.configStatus == 13 || pData.configStatus == 15 ||
                pData.configStatus == 19 || pData.configStatus == 21
        ) {
            findViewById<LinearLayout>(R.id.ll_add_wechat).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_add_wechat).visibility = View.GONE
        }

        // Status 3 shows the join button, labelled as a free start when the sale price is exactly
        // 0f and as a sign-up otherwise.
        if (pData.configStatus == 3) {
            findViewById<TextView>(R.id.tv_join_btn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_join_btn).text = if (pData.currentDetailVo.currentSalePrice == 0f) "立即学习" else "立即报名"
        } else {
            findViewById<TextView>(R.id.tv_join_btn).visibility = View.GONE
        }

        // Status 2 shows the invite-with-red-packet button, with the rule slogan as its tip.
        if (pData.configStatus == 2) {
            findViewById<FrameLayout>(R.id.tv_invited_with_red_package_btn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_invited_tip).text = pData.ruleContentSlogan
        } else {
            findViewById<FrameLayout>(R.id.tv_invited_with_red_package_btn).visibility = View.GONE
        }

        if (pData.configStatus == 1) {
            findViewById<TextView>(R.id.tv_apply_time).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_apply_time).visibility = View.GONE
        }

        if (pData.configStatus == 12) {
            findViewById<TextView>(R.id.tv_finish_btn).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_finish_btn).visibility = View.GONE
        }

        // Uses the bean's own isApplied flag, not hasPaid(), to hide the price block.
        findViewById<LinearLayout>(R.id.ll_amount_layout).visibility =
                if (pData.isApplied) View.GONE else View.VISIBLE

        // The invite-gift entry is shown for statuses 4, 5, 8, 9, 17 and 19–24. Statuses 4, 5, 8,
        // 9 and 23 use the money icon, and every other status uses the points icon.
        if (pData.configStatus == 4 || pData.configStatus == 5 ||
                pData.configStatus == 8 || pData.configStatus == 9 ||
                pData.configStatus == 17 || pData.configStatus == 19 ||
                pData.configStatus == 20 || pData.configStatus == 21 ||
                pData.configStatus == 22 || pData.configStatus == 23 || pData.configStatus == 24) {
            findViewById<LinearLayout>(R.id.ll_invite_gift_layout).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_invite_gift_layout).visibility = View.GONE
        }

        if (pData.configStatus == 4 || pData.configStatus == 5 ||
                pData.configStatus == 8 || pData.configStatus == 9 ||
                pData.configStatus == 23
        ) {
            findViewById<AppCompatImageView>(R.id.ic_invite_gift).setImageResource(R.mipmap.ic_give_money)
        } else {
            findViewById<AppCompatImageView>(R.id.ic_invite_gift).setImageResource(R.mipmap.ic_give_points)
        }

        findViewById<TextView>(R.id.tv_invite_gift).text = pData.ruleContentSlogan

        // Statuses 24 and 25 show the no-count button.
        findViewById<TextView>(R.id.tv_none_count_btn).visibility =
                if (pData.configStatus == 24 || pData.configStatus == 25) View.VISIBLE else View.GONE

    }

    /**
     * Adds the overlay only if it has no parent, since adding a view that already has a parent
     * throws. The message depends on whether campId is 0.
     */
    private fun setErrorView() {
        if (errorView.parent == null) {
            errorView.findViewById<TextView>(R.id.text)
                    .text = if (campId == 0)
                "当前内容下架啦～"
            else
                "当前内容出错啦～"
            (window.decorView as ViewGroup).addView(errorView)
            // An empty click listener makes the overlay clickable, so taps land on it and do not
            // reach the views underneath.
            errorView.setOnClickListener { }
            errorView.findViewById<View>(R.id.btn_return)
                    .setOnClickListener { finish() }
        }
    }

    /**
     * Removes the overlay only when it is attached; otherwise it does nothing.
     */
    private fun hideErrorView() {
        val vp = errorView.parent
        if (vp is ViewGroup) {
            vp.removeView(errorView)
        }
    }

    /**
     * Runs on the main thread when a camp payment succeeds, including the free path posted by
     * createOrder. A tool-only purchase shows success popup type 3. A camp purchase opens the
     * invite detail screen when a discount or points award exists, and otherwise shows popup type
     * 2 whose button joins the group. For camp purchases it then marks the user as paid and moves
     * both tab and pager to the course page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCampaignPaySuccess(params: EventBusNotice.CampaignPaySuccess) {
        if (getDetailBean == null) return

        if (buyCampToolAlone) {
            JoinCircleSucessPopup(this, 3).showPopupWindow()
        } else {
            if (getDetailBean!!.hasDiscountAward() || getDetailBean!!.hasPointsAward()) {
                IntentHelper.showInvitedDetailActivity(
                        applicationContext,
                        true,
                        campId,
                        getDetailBean!!.status == 3
                )
            } else {
                JoinCircleSucessPopup(this, 2).apply {
                    setOnBtnClickListener(object : OnItemClickListener {
                        override fun OnItemClick(position: Int) {
                            if (getDetailBean!!.hasGroup()) {
                                joinGroup()
                            }
                        }
                    })
                }.showPopupWindow()
            }

            isApplied = true

            slideTabToCourse()

            // The tab strip is not rebuilt here, so the pager simply follows whatever tab
            // slideTabToCourse selected.
            findViewById<ViewPager>(R.id.viewPager).currentItem = findViewById<MyCommonTabLayout>(R.id.tab).currentTab
        }
    }

    /**
     * Hides the tab badge for 0 and shows the number for any other value, including negative
     * values.
     */
    fun setMessage(num: Int) {
        if (num == 0) {
            findViewById<TextView>(R.id.tv_tag).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_tag).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_tag).text = num.toString()
        }
    }

    /**
     * Share QR image URL. It stays null until getQrCode succeeds, and the share action does
     * nothing while it is null.
     */
    private var qrCode: String? = null
    private fun getQrCode() {
        if (BaseApplication.getInstance().isLogin) {
            val params = ArrayMap<String, Any>()
            params["path"] = "subPkg/extend/pages/keep-detail/index"
            // The scene string joins fields with semicolons. For campId 42 and user id 7 it is
            // "a;42;7;CAMP;42".
            params["scene"] = "a;$campId;${BaseApplication.getInstance().user.id};CAMP;$campId"
            params["type"] = 13
            RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_QR_CODE, object : RequestHelper.OnDataBack<QrCodeBean> {
                override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        qrCode = pData.cdnUrl
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }

            })
        }
    }

    /**
     * Reports a share action (type 1) for this camp when logged in. Both the result and any
     * failure are ignored.
     */
    private fun campOperate() {
        if (BaseApplication.getInstance().isLogin) {
            val params = ArrayMap<String, Any>()
            params["campId"] = campId
            params["type"] = 1
            RequestHelper.doBaseRequest(this, 0, params, null, Urls.CAMP_OPERATE, object : RequestHelper.OnDataBack<Any> {
                override fun onData(pData: Any?, hasMore: Boolean?, dataCount: String?) {
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                }
            })
        }
    }

    /**
     * Loads the camp detail. On data it removes the error overlay, adopts the server id, copies
     * buyStatus onto every sub class, stores the bean, refreshes the views and then loads the
     * buyer list. A null response shows the error overlay.
     */
    private fun getCampaignInfo() {

        if (campId == 0) {
            setErrorView()
            return
        }

        val params = ArrayMap<String, Any>()
        params["campId"] = campId
        params["type"] = source
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.CAMPAIGN_INFO_V2, object : RequestHelper.OnDataBack<GetDetailBean> {
            override fun onData(pData: GetDetailBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    hideErrorView()
                    campId = pData.id
                    // 加入buyStatus属性
                    pData.subClassList.forEach {
                        it.buyStatus = pData.buyStatus
                    }

                    getDetailBean = pData
                    setView(pData)
                    getCampBuys()
                } else {
                    setErrorView()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // A failed refresh keeps the previous content on screen and only shows a toast.
                // The overlay appears only when nothing has loaded yet.
                if (getDetailBean == null) {
                    setErrorView()
                }
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })

    }

    /**
     * With camp tools the user picks one in BuyToolsPopup; an index of -1 or an index past the
     * list end keeps the popup open with a hint. Without tools it opens the order screen for the
     * camp.
     */
    private fun jumpToCreateOrderActivity(buyCampToolAlone: Boolean) {

        val campOrderGoodBean = getDetailBean

        campOrderGoodBean?.let {
            if (campOrderGoodBean.hasCampTool) {
                BuyToolsPopup(
                        applicationContext,
                        AppUtil.subZeroAndDot(it.currentDetailVo.currentSalePrice.toString()),
                        it.coverPicture,
                        it.campToolList,
                        object : OnItemClick2Listener {
                            override fun OnItemClick(position: Int, popup: BasePopupWindow) {
                                val index = (popup as BuyToolsPopup).index
                                if (index != -1 && getDetailBean!!.campToolList.size > index) {
                                    popup.dismiss()
                                    IntentHelper.showCreateGetOrderActivity(
                                            applicationContext,
                                            campId,
                                            getDetailBean!!.campToolList[index].id,
                                            1,
                                            buyCampToolAlone
                                    )
                                } else {
                                    AppUtil.showShort("请选择教具")
                                }
                            }

                        }
                ).showPopupWindow()
            } else {
                IntentHelper.showCreateGetOrderActivity(
                        applicationContext,
                        campId,
                        1
                )
            }
        }
    }

    /**
     * Checks referral status with a progress dialog. True leads to the order flow, or to
     * createOrder directly when the camp is free (price 0f) and has no tools. False or null opens
     * the invite-code input screen. A failure only dismisses the dialog and shows a toast.
     */
    private fun checkRefer(buyCampToolAlone: Boolean) {
        showProgressDialog()
        RequestHelper.doBaseRequest(
                this,
                1,
                null,
                null,
                Urls.CHECK_REFER,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData == true) {
                            if (buyCampToolAlone) {
                                jumpToCreateOrderActivity(buyCampToolAlone)
                            } else {
                                if (getDetailBean!!.currentDetailVo.currentSalePrice == 0f && !getDetailBean!!.hasCampTool) {
                                    createOrder()
                                } else {
                                    jumpToCreateOrderActivity(buyCampToolAlone)
                                }
                            }
                        } else {
                            IntentHelper.showInputCodeActivity(
                                    applicationContext,
                            )
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                }
        )
    }

    /**
     * Creates a camp order without cereal. For a free camp it posts the pay-success event and
     * reloads, so the handler and the refresh both run. Otherwise it asks the user to choose
     * WeChat or Alipay. A null result only closes the progress dialog.
     */
    private fun createOrder() {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["campID"] = campId
        params["buyCamp"] = true
        params["useCereal"] = false
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.CREATE_ORDER_V2, object : RequestHelper.OnDataBack<CreateOrderBean> {
            override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    if (getDetailBean!!.currentDetailVo.currentSalePrice == 0f) {
                        EventBus.getDefault().post(EventBusNotice.CampaignPaySuccess(""))
                        getCampaignInfo()
                    } else {
                        PaymentTypeDialog(applicationContext, object : PaymentTypeDialog.OnPayClickListener {
                            override fun onWechatPay() {
                                campOrderWXPay(pData)
                            }

                            override fun onAliPay() {
                                campOrderAliPay(pData)
                            }
                        }).showPopupWindow()
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    // Error code 62000 is shown in a modal dialog with a single confirm button;
                    // all other errors are shown as a toast.
                    if (it.code == 62000) {
                        CommonDialogFragment.newInstance(
                                DialogContent().apply {
                                    this.content = it.message
                                    this.ok = "知道了"
                                    this.showCancelBtn = false
                                    this.gravity = Gravity.CENTER
                                }
                        ).show(supportFragmentManager, "CommonDialogFragment")
                    } else {
                        AppUtil.showShort(it.message)
                    }
                }
            }
        })
    }

    /**
     * Fetches WeChat pay parameters for the created order and starts the payment, tagged as a
     * campaign payment. The payment result is handled outside this screen, by the EventBus
     * pay-success event.
     */
    internal fun campOrderWXPay(bean: CreateOrderBean) {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["orderId"] = bean.orderId
        params["orderType"] = bean.orderType
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.CAMP_ORDER_WX_PAY, object : RequestHelper.OnDataBack<WechatPayBean> {
            override fun onData(pData: WechatPayBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    WXPayUtil(this@GetDetailActivity, pData, Constants.PAYMENT.CAMPAIGN_PAY, bean.orderId, bean.orderType.toInt()).wechatPay()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    Toast.makeText(applicationContext, it.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Same flow as the WeChat method, but requests Alipay parameters and starts the Alipay
     * payment.
     */
    internal fun campOrderAliPay(bean: CreateOrderBean) {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["orderId"] = bean.orderId
        params["orderType"] = bean.orderType
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.CAMP_ORDER_ALI_PAY, object : RequestHelper.OnDataBack<AliPayBean> {
            override fun onData(pData: AliPayBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    AlipayUtil(this@GetDetailActivity, pData, Constants.PAYMENT.CAMPAIGN_PAY, bean.orderId, bean.orderType.toInt()).aliPay()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    Toast.makeText(applicationContext, it.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Replaces avatarList only when data arrives, so a null response keeps the old buyers. The
     * flipper is shown and started only while the camp status is below 3. This callback uses
     * getDetailBean!!, which getCampaignInfo sets before calling this method.
     */
    private fun getCampBuys() {
        val params = ArrayMap<String, Any>()
        params["CampId"] = campId
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_CAMP_BUYS, object : RequestHelper.OnDataBack<DetailListBean> {
            override fun onData(pData: DetailListBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    avatarList.clear()
                    avatarList.addAll(pData.detailVos)
                }

                if (getDetailBean!!.status < 3) {
                    findViewById<MyViewFlipper>(R.id.view_flipper).visibility = View.VISIBLE
                    if (pData != null) {
                        viewFlipperHelper.startFlipper(pData.detailVos)
                    }
                } else {
                    findViewById<MyViewFlipper>(R.id.view_flipper).visibility = View.GONE
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    /**
     * Public entry with the same check as the certificate button: if clockInDays is below
     * maxClockInDays (for example 5 < 7), it shows a hint; otherwise it starts the certificate
     * animation.
     */
    fun btnClick() {
        getDetailBean?.let {
            if (it.clockInDays < getDetailBean!!.maxClockInDays) {
                AppUtil.showShort("请去听课打卡吧")
            } else {
                track(11, "下载结业证书", "")
                startAnimator()
            }
        }
    }

    /**
     * Logged-out users go to login, users without a bound WeChat account get the bind dialog, and
     * everyone else opens the group mini-program page for this camp.
     */
    private fun joinGroup() {
        if (BaseApplication.getInstance().isLogin) {
            if (!BaseApplication.getInstance().user.accountVo.hasBindWechat()) {
                track(27, "绑定微信", "")
                BindWechatFragment.newInstance().show(supportFragmentManager, "")
            } else {
                track(25, "立即进群", "")
                IntentHelper.showMiniProgram("YOUR_WX_APP_ID", "YOUR_MINI_PROGRAM_ID", "/subPkg/extend/pages/keep-add-group/index?id=$campId")
            }
        } else {
            IntentHelper.showLoginActivity(applicationContext)
        }
    }

    /**
     * Homework requires login and applyStatus == 2. After a homework type is chosen, it posts for
     * the last sub class with status 1, or the first sub class when none has status 1, or id 0 for
     * an empty list. Example: statuses [1, 1, 0] pick the second sub class.
     */
    private fun doHomework() {
        if (BaseApplication.getInstance().isLogin) {
            if (getDetailBean!!.applyStatus == 2) {
                ChooseHomeworkTypePopup(
                        applicationContext,
                        object : OnItemClickListener {
                            override fun OnItemClick(position: Int) {
                                IntentHelper.showSendPostActivity(
                                        IntentHelper.getGetPostParams(
                                                campId,
                                                getDetailBean!!.courseId,
                                                getDetailBean!!.subClassList.findLast {
                                                    it.status == 1
                                                }?.id
                                                        ?: if (getDetailBean!!.subClassList.size > 0) getDetailBean!!.subClassList[0].id else 0,
                                                getDetailBean!!.circleTitle,
                                                position,
                                                false
                                        )
                                )
                                track(8, "马上报名", "学习打卡")
                            }
                        }
                ).showPopupWindow()
                // This tracking call runs when the popup opens, and the one inside the callback
                // runs again when a type is chosen.
                track(8, "马上报名", "学习打卡")
            } else {
                AppUtil.showShort("课程已过期")
            }
        } else {
            IntentHelper.showLoginActivity(applicationContext)
        }
    }

    /**
     * Clears the tool-only flag before the referral check, so the pay-success handler treats this
     * as a camp purchase.
     */
    private fun buyCamp() {
        buyCampToolAlone = false
        checkRefer(false)
    }

    /**
     * Calls the base handler first and ignores a null view. Every action requires login, so a
     * logged-out tap on any handled view opens the login screen.
     */
    override fun onClick(v: View?) {
        super.onClick(v)

        v ?: return

        if (BaseApplication.getInstance().isLogin) {
            when (v.id) {
                R.id.tv_actionbar_right -> {
                    // Sharing needs both the QR code and loaded data; if either is missing the tap
                    // does nothing. Popup position 0 shares a mini-program card to WeChat, 1
                    // builds a poster image, and 2 shows an app command text.
                    if (qrCode != null && getDetailBean != null) {
                        campOperate()
                        SharePopup(
                                applicationContext,
                                object : OnItemClickListener {
                                    override fun OnItemClick(position: Int) {
                                        when (position) {
                                            0 -> {

                                                track(13, "分享弹窗-分享给好友", "")

                                                Share2WX.Builder().apply {
                                                    mActivity = WeakReference(this@GetDetailActivity)
                                                    thumb = getDetailBean!!.coverPicture
                                                    title = "一起报名吧!我已报名" + getDetailBean!!.title
                                                    description = ""
                                                    path = "/subPkg/extend/pages/keep-detail/index?id=" + campId + "&shareId=" + BaseApplication.getInstance().user.id + "&source=CAMP&goodsId=" + campId
                                                }
                                                        .build()
                                                        .share()
                                            }
                                            1 -> {
                                                track(14, "分享弹窗-生成成长图", "")
                                                showProgressDialog()
                                                // With a custom share image the poster uses two
                                                // images: the share image and the QR code. Otherwise
                                                // it uses the user avatar, QR code, cover and up to
                                                // six buyer images, so at most nine images.
                                                if (getDetailBean!!.shareImage.isNotEmpty()) {
                                                    val list = mutableListOf(
                                                            ImageBean(
                                                                    getDetailBean!!.shareImage
                                                            ),
                                                            ImageBean(
                                                                    qrCode!!
                                                            )
                                                    )
                                                    GlobalScope.launch {
                                                        showShareImagePoster(this@GetDetailActivity, list)
                                                    }
                                                } else {
                                                    val list = mutableListOf(
                                                            ImageBean(
                                                                    BaseApplication.getInstance().user.accountVo.avatar
                                                            ),
                                                            ImageBean(
                                                                    qrCode!!
                                                            ),
                                                            ImageBean(
                                                                    getDetailBean!!.coverPicture
                                                            )
                                                    )
                                                            .apply {
                                                                // map is used only to append to the list; its result
                                                                // is thrown away.
                                                                avatarList.take(
                                                                        6
                                                                ).map {
                                                                    add(
                                                                            ImageBean(
                                                                                    it.img
                                                                            )
                                                                    )
                                                                }
                                                            }
                                                    GlobalScope.launch {
                                                        showDefaultSharePoster(this@GetDetailActivity, list)
                                                    }
                                                }
                                            }
                                            2 -> {
                                                AppCommandPopup(
                                                        this@GetDetailActivity,
                                                        AppCommandUtils.Builder().apply {
                                                            courseType = getDetailBean!!.courseType
                                                            shareId = BaseApplication.getInstance().user.id
                                                            id = getDetailBean!!.id
                                                            fromType = "Camp"
                                                            title = getDetailBean!!.title
                                                        }
                                                                .build()
                                                                .getCommand()
                                                ).showPopupWindow()
                                            }
                                        }
                                    }
                                },
                                true
                        ).showPopupWindow()
                        track(5, "分享课程", "")
                    }
                }

                R.id.tv_download_finish_card -> {
                    getDetailBean?.let {
                        if (it.clockInDays < getDetailBean!!.maxClockInDays) {
                            AppUtil.showShort("请去听课打卡吧")
                        } else {
                            track(11, "下载结业证书", "")
                            startAnimator()
                        }
                    }
                }

                R.id.ll_invite_gift_layout -> {
                    IntentHelper.showInvitedDetailActivity(
                            applicationContext,
                            false,
                            campId,
                            getDetailBean!!.status == 3
                    )
                    track(
                            if (v.id == R.id.tv_invited_record) 4 else 10,
                            "底部按钮-邀请好友报名",
                            ""
                    )
                }

                // Statuses 2 and 3 start the purchase, with the protocol popup first when
                // agreement is required. Any other status opens the invite detail screen.
                R.id.tv_invited_with_red_package_btn, R.id.tv_join_btn -> {
                    if (getDetailBean!!.configStatus == 2 || getDetailBean!!.configStatus == 3) {
                        if (getDetailBean!!.needAgreeProtocol) {
                            GetProtocolPopup(this, getDetailBean!!.protocolTitle, getDetailBean!!.protocolUrl, object : OnItemClickListener {
                                override fun OnItemClick(position: Int) {
                                    buyCamp()
                                }
                            }).showPopupWindow()
                        } else {
                            buyCamp()
                        }
                    } else {
                        IntentHelper.showInvitedDetailActivity(
                                applicationContext,
                                false,
                                campId,
                                getDetailBean!!.status == 3
                        )
                    }
                }

                R.id.tv_study_btn -> {
                    doHomework()
                }

                R.id.iv_add_group -> {
                    if (BaseApplication.getInstance().isLogin) {
                        if (!BaseApplication.getInstance().user.accountVo.hasBindWechat()) {
                            track(27, "绑定微信", "")
                            BindWechatFragment.newInstance().show(supportFragmentManager, "")
                        } else {
                            track(25, "立即进群", "")
                            IntentHelper.showMiniProgram("YOUR_WX_APP_ID", "YOUR_MINI_PROGRAM_ID", "/subPkg/extend/pages/keep-add-group/index?id=$campId")
                        }
                    } else {
                        IntentHelper.showLoginActivity(applicationContext)
                    }
                }

                R.id.ll_add_wechat -> {
                    // 加群
                    joinGroup()
                }

                // Buys the tool alone only when the camp has tools. The flag is set before
                // checkRefer so the success popup matches.
                R.id.tv_buy_tools -> {
                    getDetailBean?.let {
                        if (it.hasCampTool) {
                            buyCampToolAlone = true
                            checkRefer(true)
                        }
                    }
                }

                // Shows the sale reward details from currentDetailVo together with the cereal and
                // discount flags.
                R.id.ll_buy_detail -> {
                    getDetailBean?.let {
                        GetSaleDetailPopup(
                                this,
                                it.currentDetailVo.currentCerealPercent,
                                it.currentDetailVo.currentAwardRoleDesc,
                                it.currentDetailVo.currentAwardTimeDesc,
                                it.currentDetailVo.currentPerformance,
                                it.canUseCereal(),
                                it.hasDiscountAward()
                        ).showPopupWindow()
                    }
                }
            }
        } else {
            IntentHelper.showLoginActivity(applicationContext)
        }

    }

    override fun onPause() {
        super.onPause()
        // Stops the buyer flipper while the screen is not in the foreground.
        viewFlipperHelper.stopFlipping()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending certificate timer so its task does not run after destroy.
        timer?.let {
            it.cancel()
            timer = null
        }
    }
}
