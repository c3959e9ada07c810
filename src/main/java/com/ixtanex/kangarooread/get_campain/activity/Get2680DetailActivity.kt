/*
 * Shows the detail screen for one camp. It fetches the camp's detail from the server, builds a
 * three-page pager with matching tabs on the first successful response, and redraws the headers,
 * buttons and fragment data from every later response. Requests use campId, which starts as the
 * intent's "id" and is then replaced by the id in each response; originalCampId keeps the intent
 * value for the catalogue page. A purchase passes a referral check and then goes to a free order,
 * a camp-tool picker or the order screen. Certification and make-up-exam fees are paid through
 * WeChat or Alipay, and join and payment results arrive as EventBus events that mostly trigger a
 * fresh detail fetch through onRestart.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ConvertUtils
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.get_campain.entity.DetailListBean
import com.ixtanex.kangarooread.get_campain.entity.GetDetailBean
import com.ixtanex.kangarooread.get_campain.entity.MakeupExamBean
import com.ixtanex.kangarooread.get_campain.entity.MakeupTimeBean
import com.ixtanex.kangarooread.get_campain.entity.TabEntity
import com.ixtanex.kangarooread.get_campain.fragment.Get2680CourseFragment
import com.ixtanex.kangarooread.get_campain.fragment.GetIntroduce2680Fragment
import com.ixtanex.kangarooread.get_campain.fragment.GetIntroduceFragment
import com.ixtanex.kangarooread.get_campain.fragment.GetIntroduceV2Fragment
import com.ixtanex.kangarooread.get_campain.fragment.PreviousExcellentHomeworkFragment
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.RequestHelper.OnDataBack
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnItemClick2Listener
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.ViewFlipperHelper
import com.ixtanex.kangarooread.utils.app_command.AppCommandUtils
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.dialog.PayCourseContent
import com.ixtanex.kangarooread.utils.dialog.PayCoursesDialog
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.showResizeBlurImg
import com.ixtanex.kangarooread.utils.payment.AliPayBean
import com.ixtanex.kangarooread.utils.payment.AlipayUtil
import com.ixtanex.kangarooread.utils.payment.WXPayUtil
import com.ixtanex.kangarooread.utils.payment.WechatPayBean
import com.ixtanex.kangarooread.utils.popup.AppCommandPopup
import com.ixtanex.kangarooread.utils.popup.BuyToolsPopup
import com.ixtanex.kangarooread.utils.popup.ChangeCourseTimePopup
import com.ixtanex.kangarooread.utils.popup.ChooseCourseTimePopup
import com.ixtanex.kangarooread.utils.popup.ChooseMakeupExamPopup
import com.ixtanex.kangarooread.utils.popup.GetSaleDetailPopup
import com.ixtanex.kangarooread.utils.popup.JoinCircleSucessPopup
import com.ixtanex.kangarooread.utils.popup.SharePopup
import com.ixtanex.kangarooread.utils.popup.StageFinishPopup
import java.io.Serializable
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_get_detail_2680.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import razerdp.basepopup.BasePopupWindow

/**
 * Most handlers below use getDetailBean!!. They rely on being reached only after a detail response
 * has been stored, either through a null check in onClick or because the request that leads to
 * them is sent after the bean is assigned.
 */
class Get2680DetailActivity: CommonActivity() {

    /**
     * Latest detail from the server. It is null until the first successful fetch. A later failed
     * fetch keeps it, so the error overlay is not laid over content that has already loaded.
     */
    private var getDetailBean: GetDetailBean? = null
    /**
     * Set once the pager and tabs have been built. Later detail refreshes then only update views
     * and fragment data and never create a second set of fragments.
     */
    private var isInited = false
    /**
     * Sub-course id from a ShowMilestoneDialog event, where 0 means none is pending. onResume
     * looks for the stage that contains this id, shows the stage-finished popup once and resets
     * the field to 0.
     */
    private var milestoneSubCourseId = 0
    private val fragments = ArrayList<Fragment>()
    /**
     * Id sent with almost every request. It is read from the intent in onCreate and overwritten
     * with the id of each detail response, so it can differ from originalCampId.
     */
    private var campId: Int = 0
    /**
     * Intent id that is never overwritten. It is only handed to the catalogue fragment in
     * setFragments.
     */
    private var originalCampId: Int = 0
    /**
     * CDN url of the share QR code. The share button does nothing while this is empty, and each
     * onResume requests the code again until one has arrived.
     */
    private var qrCode = ""
    /**
     * Non-null while a change-class popup object exists. Together with chooseClassTimeDialog it
     * stops a detail refresh from opening a second class popup over an open one.
     */
    private var changeClassDialog: ChangeCourseTimePopup? = null
    private var chooseClassTimeDialog: ChooseCourseTimePopup? = null
    /**
     * True when the pending purchase covers camp tools only. onJoinSchoolSuccess reads it to
     * choose between the tools popup and the join-success screen.
     */
    private var buyCampToolAlone = false
    /**
     * Sent as the "type" parameter of the detail request. It is 2 when the intent has no SOURCE
     * extra.
     */
    private val source by lazy { intent.getIntExtra("SOURCE", 2) }
    /**
     * Error overlay inflated against the decor view but not attached to it. setErrorView attaches
     * it and hideErrorView detaches it, so its parent tells whether it is showing.
     */
    private val errorView by lazy {
        layoutInflater.inflate(R.layout.error_get_detail, window.decorView as ViewGroup, false)
    }
    /**
     * Built on first use, which is the first buyer-list response, so view_flipper already exists
     * in the layout by then.
     */
    private val viewFlipperHelper by lazy {
        ViewFlipperHelper(
            this,
            view_flipper
        )
    }

    override fun getLayoutId() = R.layout.activity_get_detail_2680

    override fun getActionBarTitle() = "详情"

    override fun getActionBarBackgroundColor() = Color.TRANSPARENT

    override fun showBackBtn() = true

    override fun showActionBar() = true

    override fun isImmerse() = true

    override fun registerEventbus() = true

    /**
     * The QR code is retried on each resume until it has been received. A pending milestone popup
     * is only shown once detail data is available, because the stage lookup needs the stage list.
     */
    override fun onResume() {
        super.onResume()
        if (qrCode.isEmpty()){
            getQrCode()
        }
        if(getDetailBean != null && milestoneSubCourseId != 0){
            // Takes the first stage whose sub-courses include the stored id. If no stage matches,
            // the id stays set and the lookup runs again on the next resume.
            getDetailBean?.stageList?.firstOrNull { it.subCourseList.any { subCourse -> subCourse.id == milestoneSubCourseId } }?.let {
                milestoneSubCourseId = 0
                StageFinishPopup(this,it.title,it.estimatedTime).showPopupWindow()
            }
        }
    }

    /**
     * Refetches the detail every time the activity returns from the stopped state. The
     * payment-success handlers and the free make-up-exam path also call this method directly to
     * force the same refresh.
     */
    override fun onRestart() {
        super.onRestart()
        getCampaignInfo()
    }

    private fun setTabs(){
        // Tab order must match the page order in setFragments: introduction, past highlights,
        // catalogue. slideTabToCourse finds the catalogue tab by this title.
        val tabs = arrayListOf<CustomTabEntity>(TabEntity("课程介绍",0,0),TabEntity("往期精彩",0,0),TabEntity("课程目录",0,0))
        tab.setTabData(tabs)
    }

    private fun initTabs(){
        setTabs()
        tab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
                // Posted so that the app bar collapses, with animation, after the pager has
                // switched to the chosen page.
                viewPager.post { scrollToTop() }
            }

            override fun onTabReselect(position: Int) {
            }
        })
        // A user who has already applied opens on the catalogue tab. This runs only on the first
        // build, because initTabs is only called while isInited is false.
        if (getDetailBean?.isApplied == true){
            slideTabToCourse()
        }
    }

    private fun scrollToTop(){
        appbar_layout.setExpanded(false, true)
    }

    /**
     * Builds the three pages from getDetailBean, which must be non-null here. contentType 1 gives
     * a text introduction from content, 2 gives an image-list introduction from imgUrls, and any
     * other value gives a structured introduction with three description lists and author details.
     */
    private fun setFragments(){
        val fragmentIntro: Fragment
        if (getDetailBean!!.contentType == 1) {
            fragmentIntro = GetIntroduceFragment()
            val bundle = Bundle()
            bundle.putString("content", getDetailBean!!.content)
            fragmentIntro.arguments = bundle
        } else if (getDetailBean!!.contentType == 2){
            fragmentIntro = GetIntroduce2680Fragment()
            val bundle = Bundle()
            bundle.putSerializable("LIST", getDetailBean!!.imgUrls as Serializable)
            fragmentIntro.arguments = bundle
        } else {
            fragmentIntro = GetIntroduceV2Fragment()
            val bundle = Bundle()
            bundle.putSerializable("LIST", getDetailBean!!.descStrList as Serializable)
            bundle.putSerializable("LIST_", getDetailBean!!.courseDescList as Serializable)
            bundle.putSerializable("LIST__", getDetailBean!!.preifDescList as Serializable)
            bundle.putString("image", getDetailBean!!.authorImg)
            bundle.putString("name", getDetailBean!!.author)
            bundle.putString("content", getDetailBean!!.authorDesc)
            bundle.putInt("id", getDetailBean!!.authorId)
            fragmentIntro.arguments = bundle
        }
        //往期精彩
        val fragmentExcellentHomework = PreviousExcellentHomeworkFragment.newInstance(
            0,
            campId,
            getDetailBean!!.courseId,
            getDetailBean!!.isApplied
        )

        //课程目录
        val catalog = Get2680CourseFragment()
        // The catalogue receives the whole detail bean as it was on the first response, plus
        // originalCampId rather than the possibly replaced campId.
        val bundle = Bundle()
        bundle.putSerializable("bean", getDetailBean)
        bundle.putInt("id", originalCampId)
        catalog.arguments = bundle

        // The list is cleared first, so a repeated call cannot leave stale pages in front of the
        // new ones. The adapter is given this same list object.
        fragments.clear()
        fragments.add(fragmentIntro)
        fragments.add(fragmentExcellentHomework)
        fragments.add(catalog)
    }

    private fun initViewPager(){
        setFragments()
        // The adapter reads the shared fragments list, so setView can later find the catalogue and
        // highlights fragments by searching that list.
        viewPager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps the tab strip in step when the user swipes between pages instead of tapping a
            // tab.
            override fun onPageSelected(position: Int) {
                tab.setCurrentTab(position)
            }
        })
        // A limit of 3 with three pages keeps every page alive, so swiping away from a page does
        // not destroy the fragment that setView updates.
        viewPager.offscreenPageLimit = 3
        // Must be set here so that the next detail response skips initViewPager and initTabs.
        isInited = true
    }

    fun setMessage(num: Int) {
        tv_tag.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // campId is 0 on a new instance, so both ids are read from the intent's "id" extra. A
        // missing extra leaves 0, and getCampaignInfo then shows the "removed" error overlay
        // instead of sending a request.
        if (campId == 0) {
            campId = intent.getIntExtra("id", 0)
            originalCampId = intent.getIntExtra("id", 0)
        }
        setRightImage(R.mipmap.ic_get_detail_share)
        // The action-bar right view is the share button, handled in onClick.
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)

        ll_buy_detail.setOnClickListener(this)

        getCampaignInfo()
    }

    /**
     * Finds the catalogue tab by its title rather than by a fixed index, and does nothing if that
     * title is missing. With the tabs from setTabs it selects index 2 in both the tab strip and
     * the pager.
     */
    private fun slideTabToCourse(){
        val catalogTab = tab.tabDatas.find { it.tabTitle == "课程目录" }
        if (catalogTab != null){
            tab.currentTab = tab.tabDatas.indexOf(catalogTab)
            viewPager.currentItem = tab.tabDatas.indexOf(catalogTab)
        }
    }

    /**
     * Redraws the screen from one detail response. It sets the sales-detail entry, passes data to
     * the catalogue and highlights fragments, shows one of two header layouts depending on
     * isApplied, and sets the certification and make-up-exam buttons. Click listeners are set
     * again on each call, which replaces the earlier ones.
     */
    private fun setView(pData: GetDetailBean){
        // The sales-detail entry shows only for a logged-in user whose level is above 0 or whose
        // role is above 1.
        ll_buy_detail.visibility = if (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user_2.level > 0
            || BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user_2.role > 1) View.VISIBLE
        else View.GONE
        // The catalogue fragment gets the new data only when its view exists. Before that it holds
        // only the bean that setFragments put into its arguments.
        val course2680 = fragments.firstOrNull { it is Get2680CourseFragment && it.view != null }
        if (course2680 != null){
            (course2680 as Get2680CourseFragment).setDatas(pData)
        }
        val excellent = fragments.firstOrNull { it is PreviousExcellentHomeworkFragment }
        if (excellent != null){
            (excellent as PreviousExcellentHomeworkFragment).setIsBought(pData.isApplied)
        }
        if (pData.isApplied){
            ll_unapplied_header.visibility = View.GONE
            ll_applied_header.visibility = View.VISIBLE
            sd_img_applied.setImageURI(pData.coverPicture)
            val uri = Uri.parse(pData.coverPicture)
            showResizeBlurImg(uri, sd_blur_bg, BaseActivity.screenWidth, ConvertUtils.dp2px(250F))
            // Title and part are joined with a dash only when part is non-empty; otherwise the
            // bare title is shown.
            tv_get_title_applied.text = if (pData.part.isNotEmpty()) "${pData.title} — ${pData.part}" else pData.title
            tv_pay_amount_applied.text = "当前售价：¥${AppUtil.subZeroAndDot(pData.currentDetailVo.currentSalePrice.toString())}"
            tv_join_count.text = pData.joinCount.toString()
            tv_post_count.text = pData.postCount.toString()
            ll_add_teacher.visibility = if (pData.haveAssistant) View.VISIBLE else View.GONE
            // The current-class count and its separator line are shown only when courseNum is
            // above 1.
            ll_cur_count.visibility = if (pData.courseNum > 1) View.VISIBLE else View.GONE
            tv_current_class_count.text = pData.curCount.toString()
            line.visibility = if (pData.courseNum > 1) View.VISIBLE else View.GONE
            tv_buy_tools.visibility = if (pData.hasCampTool) View.VISIBLE else View.GONE
        } else {
            tv_buy_tools.visibility = View.GONE
            ll_unapplied_header.visibility = View.VISIBLE
            ll_applied_header.visibility = View.GONE
            sd_img.setImageURI(pData.coverPicture)
            tv_get_title.text = if (pData.part.isNotEmpty()) "${pData.title} — ${pData.part}" else pData.title
            // For example, joinCount 100, courseNum 2, curCount 20 and postCount 5 give "100人在学 ·
            // 本期20人 · 5篇学习笔记". With courseNum 1 the middle segment is left out.
            tv_des.text =
                "${pData.joinCount}人在学 · ${
                    if (pData.courseNum > 1) "本期${pData.curCount}人 · " else ""
                }${pData.postCount}篇学习笔记"
            tv_pay_amount.text = "¥${AppUtil.subZeroAndDot(pData.currentDetailVo.currentSalePrice.toString())}"
            // The apply start and end times are converted to Long before formatting, while
            // startTime is passed to the formatter as it is.
            tv_start_apply_time.text = "报名时间：${DateUtils.getDate2String(pData.applyStartTime.toLong(),
                "MM月dd日 HH:mm")} — ${DateUtils.getDate2String(pData.applyEndTime.toLong(), "MM月dd日 HH:mm")}"
            tv_start_course_time.text = "开课时间：${
                DateUtils.getDate2String(
                    pData.startTime,
                    "MM月dd日 HH:mm"
                )
            }"
        }
        rl_unapply_btn.visibility = if (pData.isApplied) View.GONE else View.VISIBLE
        // The data button shows only when needCommitData is set and dataStatus is 0 or 6. Both
        // statuses show the same deadline line and differ only in the button text; every other
        // status hides the button.
        if (pData.needCommitData){
            if (pData.dataStatus == 0){
                rl_add_datas_btn.visibility = View.VISIBLE
                tv_write_data_end_time.text = "截止${
                    DateUtils.getDate2String(
                        pData.overCommitDataTime,
                        "yyyy-MM-dd HH:mm"
                    )
                }"
                tv_write_data_btn.text = "请补充证书考试资料"
            } else if (pData.dataStatus == 6){
                rl_add_datas_btn.visibility = View.VISIBLE
                tv_write_data_end_time.text = "截止${
                    DateUtils.getDate2String(
                        pData.overCommitDataTime,
                        "yyyy-MM-dd HH:mm"
                    )
                }"
                tv_write_data_btn.text = "您的考试资料已被驳回 请修改"
            } else {
                rl_add_datas_btn.visibility = View.GONE
            }
        } else {
            rl_add_datas_btn.visibility = View.GONE
        }
        // The certification-progress row appears only for the combination dataStatus 10 and
        // accessTest 2.
        rl_make_certification_progress.visibility = if (pData.dataStatus == 10
            && pData.accessTest == 2) View.VISIBLE else View.GONE
        // The two make-up-exam rows never show together. With makeupExamStatus 0 both are hidden.
        // Otherwise a non-zero makeupExamTime shows rl_makeup_exam_btn, and a zero time shows
        // rl_none_makeup_exam_btn.
        rl_makeup_exam_btn.visibility = if (pData.makeupExamStatus == 0
            || pData.makeupExamTime == 0L) View.GONE else View.VISIBLE
        rl_none_makeup_exam_btn.visibility = if (pData.makeupExamStatus == 0
            || pData.makeupExamTime != 0L) View.GONE else View.VISIBLE
        // The deadline text is set even when both make-up rows are hidden.
        tv_makeup_exam_time.text = DateUtils.getDate2String(pData.makeupExamTime, "最近报名截止yyyy-MM-dd HH:mm")

        ll_makeup_exam_btn.setOnClickListener(this)
        tv_apply_btn.setOnClickListener(this)
        rl_add_datas_btn.setOnClickListener(this)
        ll_add_teacher.setOnClickListener(this)
        sl_make_certification_progress.setOnClickListener(this)
        tv_buy_tools.setOnClickListener(this)
    }

    /**
     * The overlay is attached only when it has no parent, so repeated failures never add it twice.
     * Its message depends on whether campId is 0. The empty click listener takes taps so the views
     * underneath cannot be pressed, and the return button closes the activity.
     */
    private fun setErrorView(){
        if (errorView.parent == null){
            errorView.findViewById<TextView>(R.id.text).text = if (campId == 0) "当前内容下架啦～" else "当前内容出错啦～"
            (window.decorView as ViewGroup).addView(errorView)
            errorView.setOnClickListener {  }
            errorView.findViewById<View>(R.id.btn_return).setOnClickListener {
                finish()
            }
        }
    }

    /**
     * Only detaches the overlay when it is attached to a ViewGroup; otherwise nothing happens.
     */
    private fun hideErrorView(){
        if (errorView.parent != null && errorView.parent is ViewGroup){
            (errorView.parent as ViewGroup).removeView(errorView)
        }
    }

    /**
     * With camp tools, the user must pick one in BuyToolsPopup before the order screen opens. An
     * index of -1 or one past the list shows a toast and keeps the popup open. Without tools, the
     * order screen opens directly with campId and 2. Nothing happens while no detail is loaded.
     */
    private fun jumpToCreateOrderActivity(buyCampToolAlone: Boolean){
        if(getDetailBean?.hasCampTool == true){
            BuyToolsPopup(applicationContext, AppUtil.subZeroAndDot(getDetailBean!!.currentDetailVo.currentSalePrice.toString()),
                getDetailBean!!.coverPicture, getDetailBean!!.campToolList, object : OnItemClick2Listener{
                    override fun OnItemClick(position: Int, popup: BasePopupWindow) {
                        val index = ((popup as BuyToolsPopup).index)
                        if (index != -1 && getDetailBean!!.campToolList.size > index){
                            popup.dismiss()
                            IntentHelper.showCreateGetOrderActivity(applicationContext, campId,
                                getDetailBean!!.campToolList[index].id, 2, buyCampToolAlone)
                        } else {
                            AppUtil.showShort("请选择教具")
                        }
                    }

                }).showPopupWindow()
        } else if (getDetailBean != null) {
            IntentHelper.showCreateGetOrderActivity(applicationContext, campId, 2)
        }
    }

    /**
     * Handles every detail response. Null data is treated like a removed camp and shows the error
     * overlay. Otherwise the overlay is removed, the bean is stored, the pager is built only once,
     * the views are redrawn and the buyer list is requested.
     */
    private val conversationListHandler :OnDataBack<GetDetailBean> = object :
        OnDataBack<GetDetailBean> {
        override fun onData(pData: GetDetailBean?, hasMore: Boolean?, dataCount: String?) {
            pData?.let {
                hideErrorView()
                // From here on, every request uses the id the server returned, which can differ
                // from the intent id.
                this@Get2680DetailActivity.campId = it.id
                getDetailBean = it
                // initViewPager must run before initTabs, because initTabs may call
                // slideTabToCourse, which sets viewPager.currentItem and so needs the adapter in
                // place.
                if (!isInited){
                    initViewPager()
                    initTabs()
                }
                setView(it)
                getCampBuys()
                // The change-class popup is offered only to an applied user with haveNoClass set,
                // and only when neither class popup is currently held, so a refresh does not stack
                // a second popup.
                if (changeClassDialog == null && chooseClassTimeDialog == null
                    && it.isApplied && it.haveNoClass){
                    showDialog()
                }
            } ?: setErrorView()
        }

        override fun onFail(resultStatus: ResultStatusBean?) {
            // The error overlay appears only if no detail has ever loaded. An already drawn screen
            // stays as it is, and only the server message is shown as a toast.
            getDetailBean ?: setErrorView()
            resultStatus?.apply{
                AppUtil.showShort(message)
            }
        }
    }

    private fun getCampaignInfo() {
        // campId 0 means there is no valid id, so no request is sent and the overlay shows the
        // "removed" text.
        if (campId == 0) {
            setErrorView()
            return
        }
        val params = ArrayMap<String, Any>()
        params["campId"] = campId
        params["type"] = source
        // The response is handled by conversationListHandler.
        RequestHelper.doBaseRequest<GetDetailBean>(
            this,
            0,
            params,
            null,
            Urls.CAMPAIGN_INFO_V2,
            conversationListHandler
        )
    }

    /**
     * getDetailBean!! holds here because getCampBuys is only called after the detail bean has been
     * assigned. The flipper is shown while status is below 3 and hidden otherwise. With status
     * below 3 but null data, the flipper becomes visible without new entries.
     */
    private val handler :OnDataBack<DetailListBean> = object :
        OnDataBack<DetailListBean> {
        override fun onData(pData: DetailListBean?, hasMore: Boolean?, dataCount: String?) {
            if (getDetailBean!!.status < 3){
                view_flipper.visibility = View.VISIBLE
                pData?.let {
                    viewFlipperHelper.startFlipper(it.detailVos)
                }
            } else {
                view_flipper.visibility = View.GONE
            }
        }

        override fun onFail(resultStatus: ResultStatusBean?) {
            resultStatus?.apply {
                AppUtil.showShort(message)
            }
        }
    }

    private fun getCampBuys(){
        val param = ArrayMap<String, Any>()
        param["CampId"] = campId
        RequestHelper.doBaseRequest<DetailListBean>(this, 0, param,
            null, Urls.GET_CAMP_BUYS, handler)
    }

    //检测是否需要填写推荐码
    private fun checkRefer(buyCampToolAlone: Boolean){
        // A server result of true lets the user buy; any other result opens the code-input screen.
        // A tools-only purchase goes straight to the tool picker. A whole-camp purchase with price
        // 0 and no camp tools creates the order here, and every other whole-camp purchase goes
        // through jumpToCreateOrderActivity.
        showProgressDialog()
        RequestHelper.doBaseRequest<Boolean>(this, 1, null, null, Urls.CHECK_REFER, object :
            OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData == true){
                    if (buyCampToolAlone){
                        jumpToCreateOrderActivity(buyCampToolAlone)
                    } else {
                        if (getDetailBean!!.currentDetailVo.currentSalePrice == 0F && !getDetailBean!!.hasCampTool){
                            createOrder()
                        } else {
                            jumpToCreateOrderActivity(buyCampToolAlone)
                        }
                    }
                } else {
                    IntentHelper.showInputCodeActivity(applicationContext)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.apply {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    //创建订单
    private fun createOrder(){
        // From the buy flow, this is reached only for a free camp without tools. It asks the
        // server to create a camp order with useCereal false.
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["campID"] = campId
        params["buyCamp"] = true
        params["useCereal"] = false
        RequestHelper.doBaseRequest<CreateOrderBean>(
            this,
            1,
            params,
            null,
            Urls.CREATE_ORDER_V2,
            object : OnDataBack<CreateOrderBean> {
                override fun onData(
                    pData: CreateOrderBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    pData?.let {
                        // A free order posts JoinSchoolSuccess, which this activity receives in
                        // onJoinSchoolSuccess. A non-zero price opens the payment-type dialog with
                        // CampOrderPayClickListener.
                        if (getDetailBean!!.currentDetailVo.currentSalePrice == 0f){
                            EventBus.getDefault().post(EventBusNotice.JoinSchoolSuccess(""))
                        } else {
                            PaymentTypeDialog(applicationContext,CampOrderPayClickListener(this@Get2680DetailActivity,it)).showPopupWindow()
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        // Error code 62000 shows the server message in a modal dialog that has
                        // only an OK button. All other errors are shown as a toast.
                        if (it.code == 62000) {
                            val dialogContent = DialogContent().apply {
                                content = it.message
                                ok = "知道了"
                                showCancelBtn = false
                                gravity = Gravity.CENTER
                            }
                            CommonDialogFragment.newInstance(dialogContent)
                                .show(supportFragmentManager, "CommonDialogFragment")
                        }else{
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                }

            }
        )
    }

    //支付证书费用
    private fun payCertification(){
        // The certification order already exists on the server, so only its orderId is copied into
        // a new CreateOrderBean. That bean goes to the camp-order payment calls together with the
        // certification payment type.
        if (getDetailBean != null){
            val pData = CreateOrderBean()
            pData.orderId = getDetailBean!!.orderId

            PaymentTypeDialog(applicationContext,object :
                PaymentTypeDialog.OnPayClickListener{
                override fun onAliPay() {
                    campOrderAliPay(pData,Constants.PAYMENT.SCHOOL_COURSE_CERTIFICATION_PAY)
                }

                override fun onWechatPay() {
                    campOrderWXPay(pData,Constants.PAYMENT.SCHOOL_COURSE_CERTIFICATION_PAY)
                }

            }).showPopupWindow()
        }
    }

    /**
     * The price reads "0" when no detail is loaded. OK starts payCertification, and cancel does
     * nothing.
     */
    fun showPayCertificationDialog(){
        DialogContent().apply {
            title = "请缴纳证书费用"
            content = "须支付${AppUtil.subZeroAndDot(if (getDetailBean == null) "0" else getDetailBean!!.certificationPrice.toString())}元证书制证费用\n" +
                    "若无需考证则无需填写资料"
            ok = "去支付"
            cancel = "取消"
            gravity = Gravity.CENTER
        }.apply {
            CommonDialogFragment.newInstance(
                this
            ).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                override fun onClickOk() {
                    payCertification()
                }

                override fun onClickCancel() {
                }
            }).show(supportFragmentManager, "CommonDialogFragment")
        }
    }

    /**
     * Fetches WeChat payment parameters for bean's order id. WXPayUtil then starts the payment
     * with the order id and type taken from the response, not from bean.
     */
    fun campOrderWXPay(bean: CreateOrderBean, paymentType: Constants.PAYMENT) {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["orderId"] = bean.orderId
        RequestHelper.doBaseRequest<WechatPayBean>(this, 1, params,
            null, Urls.CAMP_ORDER_WX_PAY, object : OnDataBack<WechatPayBean> {
                override fun onData(pData: WechatPayBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        WXPayUtil(this@Get2680DetailActivity, pData, paymentType, pData.orderId, pData.orderType).wechatPay()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.apply {
                        AppUtil.showShort(message)
                    }
                }
            })
    }

    /**
     * Same flow as campOrderWXPay, but for Alipay. The order id and type come from the response.
     */
    fun campOrderAliPay(bean: CreateOrderBean, paymentType: Constants.PAYMENT) {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["orderId"] = bean.orderId
        RequestHelper.doBaseRequest<AliPayBean>(this, 1, params,
            null, Urls.CAMP_ORDER_ALI_PAY, object : OnDataBack<AliPayBean> {
                override fun onData(pData: AliPayBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        AlipayUtil(this@Get2680DetailActivity, pData, paymentType, pData.orderId, pData.orderType).aliPay()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.apply {
                        AppUtil.showShort(message)
                    }
                }
            })
    }

    /**
     * Unlike the camp-order calls, the order id and type passed to WXPayUtil come from bean, with
     * orderType converted by toInt(). The payment type is always MAKEUP_EXAM_PAY.
     */
    fun makeupExamOrderWXPay(bean: CreateOrderBean){
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["orderId"] = bean.orderId
        RequestHelper.doBaseRequest<WechatPayBean>(this, 1, params,
            null, Urls.MAKEUP_EXAM_ORDER_WX_PAY, object : OnDataBack<WechatPayBean> {
                override fun onData(pData: WechatPayBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        WXPayUtil(this@Get2680DetailActivity,pData,Constants.PAYMENT.MAKEUP_EXAM_PAY,bean.orderId,
                            bean.orderType.toInt()).wechatPay()
                    }
                }
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.apply {
                        AppUtil.showShort(message)
                    }
                }

            })
    }

    /**
     * Alipay counterpart of makeupExamOrderWXPay, taking the order id and type from bean in the
     * same way.
     */
    fun makeupExamOrderAliPay(bean: CreateOrderBean){
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["orderId"] = bean.orderId
        RequestHelper.doBaseRequest<AliPayBean>(this, 1, params,
            null, Urls.MAKEUP_EXAM_ALI_PAY, object : OnDataBack<AliPayBean> {
                override fun onData(pData: AliPayBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        AlipayUtil(this@Get2680DetailActivity,pData,Constants.PAYMENT.MAKEUP_EXAM_PAY,bean.orderId,
                            bean.orderType.toInt()).aliPay()
                    }
                }
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.apply {
                        AppUtil.showShort(message)
                    }
                }

            })
    }

    //获取二维码
    private fun getQrCode(){
        // Runs only for logged-in users. The scene joins campId, the user id, "CAMP" and campId
        // again with semicolons; for example, campId 12 and user id 34 give "a;12;34;CAMP;12". A
        // failure leaves qrCode empty, so the next onResume tries again.
        if (BaseApplication.getInstance().isLogin){
            val params = ArrayMap<String, Any>()
            params["path"] = "subPkg/main/pages/price-get-detail/index"
            params["scene"] = "a;$campId;${BaseApplication.getInstance().user_2.id};CAMP;${campId}"
            params["type"] = 15

            RequestHelper.doBaseRequest<QrCodeBean>(
                this,
                0,
                params,
                null,
                Urls.GET_QR_CODE,
                object : OnDataBack<QrCodeBean> {
                    override fun onData(
                        pData: QrCodeBean?,
                        hasMore: Boolean?,
                        dataCount: String?
                    ) {
                        pData?.let {
                            qrCode = it.cdnUrl
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        resultStatus?.apply {
                            AppUtil.showShort(message)
                        }
                    }

                }
            )
        }
    }

    /**
     * On any successful response the passed choose-time popup is closed and its field cleared.
     * Only a non-null result refreshes the detail and opens the join-success screen. The
     * change-class popup path passes null, so nothing is dismissed in that case.
     */
    private fun changeUserClass(enterNext: String,campaignId: Int,chooseCoursePopup: BasePopupWindow?){
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["enterNext"] = enterNext
        params["campaignId"] = campaignId
        RequestHelper.doBaseRequest<Boolean>(
            this,
            0,
            params,
            null,
            Urls.CHANGE_USER_CLASS,
            object : OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    chooseCoursePopup?.apply {
                        dismiss()
                        chooseClassTimeDialog = null
                    }
                    pData?.let {
                        getCampaignInfo()
                        IntentHelper.showJoin2680SuccessActivity(applicationContext, campId, false)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.apply {
                        AppUtil.showShort(message)
                    }
                }

            }
        )
    }

    //获取可选班次列表
    private fun getAllowClassList(){
        // The returned list of classes that can be chosen is handed to showChooseTimeDialog.
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["campaignId"] = campId
        RequestHelper.doBaseRequest<List<GetDetailBean>>(
            this,
            0,
            params,
            null,
            Urls.GET_ALLOW_CLASS_LIST,
            object : OnDataBack<List<GetDetailBean>> {
                override fun onData(
                    pData: List<GetDetailBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    pData?.let {
                        showChooseTimeDialog(it)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.apply {
                        AppUtil.showShort(message)
                    }
                }

            }
        )
    }

    /**
     * Reuses a popup that is still held instead of building a new one. Item 0 loads the allowed
     * class list, item 1 sends changeUserClass with "Y" for the current camp, and any other item
     * only closes the popup. The field is cleared after any item, so the next call builds a fresh
     * popup.
     */
    private fun showDialog(){
        Logs.loge("debug","showDialog")
        if (getDetailBean != null){
            if (changeClassDialog == null) {
                changeClassDialog = ChangeCourseTimePopup(
                    this,
                    getDetailBean!!.nextClassStartTime, object :
                        OnItemClick2Listener {
                        override fun OnItemClick(position: Int, popup: BasePopupWindow) {
                            when (position) {
                                0 -> {
                                    getAllowClassList()
                                }

                                1 -> {
                                    changeUserClass("Y", campId, null)
                                }
                                else ->{

                                }
                            }
                            popup.dismiss()
                            changeClassDialog = null
                        }

                    }
                )
            }
            changeClassDialog?.showPopupWindow()
        }
    }

    /**
     * Item 0 closes this popup and reopens the change-class popup if the user still has no class.
     * Item 1 keeps the popup open and submits the selected class only when index is at least 0 and
     * a selection exists; changeUserClass closes the popup on success.
     */
    private fun showChooseTimeDialog(list: List<GetDetailBean>){
        if (getDetailBean!= null){
            if (chooseClassTimeDialog == null){
                chooseClassTimeDialog = ChooseCourseTimePopup(this, getDetailBean!!.leftChangeClassCount,
                    list, object : OnItemClick2Listener {
                        override fun OnItemClick(position: Int, popup: BasePopupWindow) {
                            when(position){
                                0 ->{
                                    if (getDetailBean!!.haveNoClass){
                                        showDialog()
                                    }
                                    popup.dismiss()
                                    chooseClassTimeDialog = null
                                }

                                1 ->{
                                    if (popup is ChooseCourseTimePopup){
                                        val index = popup.index
                                        val selectedVo = popup.selectedVo
                                        Logs.loge("debug", "select index:$index")
                                        if (index >= 0 && selectedVo != null){
                                            changeUserClass("N",selectedVo.id, popup)
                                        }
                                    }
                                }
                            }
                        }

                    })
            }
            chooseClassTimeDialog?.showPopupWindow()
        }
    }

    /**
     * Neither callback takes any action, so the result of campOperate has no effect on the screen.
     */
    private class CampOperateCallback : OnDataBack<Boolean>{
        override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {

        }

        override fun onFail(resultStatus: ResultStatusBean?) {
        }
    }

    /**
     * Called when the share popup opens. It sends type 1 for the current campId, and only for
     * logged-in users.
     */
    private fun campOperate(){
        if (BaseApplication.getInstance().isLogin){
            val books = ArrayMap<String, Any>()
            books["campId"] = campId
            books["type"] = 1
            RequestHelper.doBaseRequest<Boolean>(
                this,
                0,
                books,
                null,
                Urls.CAMP_OPERATE,
                CampOperateCallback()
            )
        }
    }

    /**
     * Checks that the exam list exists and is longer than position before creating an order for
     * the chosen exam time.
     */
    private class MakeupExamInfoListener(val pData: MakeupExamBean,val activity:Get2680DetailActivity): OnItemClickListener{
        override fun OnItemClick(position: Int) {
            if (pData.makeupExamList != null && pData.makeupExamList.size > position){
                activity.createMakeUpExamOrder(pData.makeupExamList[position])
            }
        }
    }

    /**
     * Loads the make-up exam options and shows them in ChooseMakeupExamPopup. Choosing an option
     * goes through MakeupExamInfoListener to createMakeUpExamOrder.
     */
    private fun getMakeupExamInfo(){
        showProgressDialog()
        val param = ArrayMap<String,Any>()
        param["campId"] = campId
        RequestHelper.doBaseRequest<MakeupExamBean>(this, 0, param,
            null, Urls.GET_MAKEUP_EXAM_INFO, object : OnDataBack<MakeupExamBean>{
                override fun onData(pData: MakeupExamBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        ChooseMakeupExamPopup(this@Get2680DetailActivity,
                            it, MakeupExamInfoListener(it,this@Get2680DetailActivity)).showPopupWindow()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?. apply {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * A free order needs no payment, so the screen refreshes through onRestart. Otherwise the
     * payment-type dialog opens, and a completed payment later refreshes the screen through the
     * Pay2680MakeUpExamSuccess event.
     */
    fun createMakeUpExamOrder(bean: MakeupTimeBean){
        showProgressDialog()
        val param = ArrayMap<String,Any>()
        param["examId"] = bean.id
        RequestHelper.doBaseRequest<CreateOrderBean>(this, 1, param,
            null, Urls.CREATE_MAKEUP_EXAM_ORDER, object : OnDataBack<CreateOrderBean>{
                override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        if(it.free){
                            onRestart()
                        } else {
                            PaymentTypeDialog(applicationContext,MakeUpExamPayClickListener(this@Get2680DetailActivity,it)).showPopupWindow()
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?. apply {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            })
    }

    /**
     * The share button needs a logged-in user, a loaded QR code and loaded detail; without login
     * it opens the login screen. Item 0 shares a WeChat page path, item 1 shares the share image
     * together with the QR code, and item 2 shows an app command.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            R.id.tv_actionbar_right -> {
                if(BaseApplication.getInstance().isLogin){
                    if(qrCode.isNotEmpty() && getDetailBean != null){
                        campOperate()
                        SharePopup(applicationContext,object :OnItemClickListener{
                            override fun OnItemClick(position: Int) {
                                when(position){
                                    0 -> {
                                        // The shared path carries campId as both id and goodsId,
                                        // plus the current user id as shareId.
                                        val shareParam = Share2WX.Builder()
                                            .setMActivity(WeakReference(this@Get2680DetailActivity))
                                            .setThumb(getDetailBean!!.coverPicture)
                                            .setTitle("一起报名吧!我已报名${getDetailBean!!.title}")
                                            .setDescription("")
                                            .setPath("/subPkg/main/pages/price-get-detail/index?id=${campId}&shareId=${BaseApplication.getInstance().user_2.id}&source=CAMP&goodsId=$campId")
                                            .build()
                                        shareParam.share()
                                    }

                                    1 -> {
                                        // The progress dialog is shown here, and shareImages runs
                                        // on the IO dispatcher with the share image first and the
                                        // QR code second.
                                        showProgressDialog()
                                        val bitmapList = mutableListOf(ImageBean(getDetailBean!!.shareImage) , ImageBean(qrCode))
                                        CoroutineScope(Dispatchers.IO).launch { shareImages(this@Get2680DetailActivity, bitmapList) }
                                    }

                                    2 -> {
                                        AppCommandPopup(this@Get2680DetailActivity,
                                            AppCommandUtils.Builder().apply {
                                                setCourseType(getDetailBean!!.courseType)
                                                setShareId(BaseApplication.getInstance().user_2.id)
                                                setId(getDetailBean!!.id)
                                                setFromType("Camp")
                                                setTitle(getDetailBean!!.title)
                                            }.build().getCommand()
                                        ).showPopupWindow()
                                    }
                                }
                            }

                        },true).showPopupWindow()
                    }
                } else IntentHelper.showLoginActivity(applicationContext)
            }
            R.id.tv_apply_btn -> {
                if (getDetailBean != null){
                    // Confirming the dialog clears buyCampToolAlone and starts a whole-camp
                    // purchase, so a later JoinSchoolSuccess opens the success screen.
                    PayCoursesDialog.newInstance(PayCourseContent().apply {
                        amount = getDetailBean!!.currentDetailVo.currentSalePrice.toString()
                        needCommitData = getDetailBean!!.needCommitData
                    }).setOnEnterListener {
                        buyCampToolAlone = false
                        checkRefer(false)
                    }.apply{
                        show(supportFragmentManager,"CommonDialogFragment")
                    }
                }
            }

            R.id.rl_add_datas_btn -> {
                if (getDetailBean != null){
                    // When a certification fee is required, the user is asked to pay before
                    // filling in data. Otherwise the user-info form opens for campId.
                    if (getDetailBean!!.payCertification){
                        showPayCertificationDialog()
                    } else {
                        IntentHelper.showCourseUserInfoActivity(applicationContext,campId)
                    }
                }
            }

            R.id.sl_make_certification_progress -> {
                IntentHelper.showMakeCertificationActivity(applicationContext,campId)
            }

            R.id.ll_buy_detail -> {
                // Without login this opens the login screen. With login but no detail loaded, it
                // does nothing.
                if (BaseApplication.getInstance().isLogin){
                    if (getDetailBean != null){
                        GetSaleDetailPopup(
                            this@Get2680DetailActivity,
                            getDetailBean!!.currentDetailVo.currentCerealPercent,
                            getDetailBean!!.currentDetailVo.currentAwardRoleDesc,
                            getDetailBean!!.currentDetailVo.currentAwardTimeDesc,
                            getDetailBean!!.currentDetailVo.currentPerformance,
                            getDetailBean!!.canUseCereal(),
                            getDetailBean!!.hasDiscountAward()
                        ).showPopupWindow()
                    }
                } else IntentHelper.showLoginActivity(applicationContext)
            }

            R.id.ll_makeup_exam_btn ->{
                getMakeupExamInfo()
            }

            R.id.ll_add_teacher -> {
                IntentHelper.showJoin2680SuccessActivity(applicationContext, campId, false)
            }
            R.id.tv_buy_tools -> {
                // The flag is set before the referral check, so the JoinSchoolSuccess that a
                // tools-only order posts shows the tools popup instead of the success screen.
                if (getDetailBean?.hasCampTool == true){
                    buyCampToolAlone = true
                    checkRefer(true)
                }
            }
        }
    }

    /**
     * A tools-only purchase shows JoinCircleSucessPopup with 3. A whole-camp purchase opens the
     * join-success screen with true and switches to the catalogue tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJoinSchoolSuccess(params: EventBusNotice.JoinSchoolSuccess){
        if (buyCampToolAlone){
            JoinCircleSucessPopup(this, 3).showPopupWindow()
        } else {
            IntentHelper.showJoin2680SuccessActivity(applicationContext, campId, true)
            slideTabToCourse()
        }
    }

    /**
     * Refreshes the detail after a certification payment, so the data and progress buttons reflect
     * the new status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPay2680CertificationSuccess(params: EventBusNotice.Pay2680CertificationSuccess){
        AppUtil.showShort("支付成功")
        onRestart()
    }

    /**
     * Refreshes the detail after a make-up exam payment, so the make-up rows reflect the new
     * status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPay2680MakeUpExamSuccess(params: EventBusNotice.Pay2680MakeUpExamSuccess){
        AppUtil.showShort("支付成功")
        onRestart()
    }

    /**
     * Only stores the id. The popup appears in onResume, which means it is shown when the user
     * comes back to this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowMilestoneDialog(params: EventBusNotice.ShowMilestoneDialog){
        milestoneSubCourseId = params.subCourseId
    }
}
