/*
 * Drives the member-center tab: a RecyclerView whose header view shows the user's name, avatar,
 * member label, service end text, cover image and reading stats, and whose list items come from
 * the member-page endpoint. Login (onLoginSuccess) and pull-to-refresh are the main entry points;
 * they start several independent requests whose callbacks write into the lazily inflated
 * headerView or patch the adapter's data. List items are found by their type field, and every
 * position passed to a notify or scroll call is the data index plus headerLayoutCount, because the
 * header occupies the first layout positions. EventBus notices on the main thread trigger a
 * partial list refresh, a full clear on logout, or a reload that scrolls to the bag card, while
 * picked images go through onActivityResult, background compression and the upload callbacks
 * before the cover is saved.
 */
package com.ixtanex.kangarooread.tab_vip.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.MainV3Activity
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_fragment.BaseMainFragment
import com.ixtanex.kangarooread.components.BagDetailView
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.message.entity.MessageHomeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadHomeInfoBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.tab_vip.adapter.VipFragmentListAdapter
import com.ixtanex.kangarooread.tab_vip.entity.ListBean
import com.ixtanex.kangarooread.tab_vip.entity.PaymentExceptionBean
import com.ixtanex.kangarooread.tab_vip.entity.VipBagBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.CompressUploadImage
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.audio.ChooseAudioUtils
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.ChangeCoverPopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_vip_main.*
import kotlinx.android.synthetic.main.header_vip_main_fragment.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements three listener interfaces so the fragment itself can be passed as the refresh
 * listener, the bag-card callback target and the compress-upload callback; View clicks reach the
 * onClick override, and the adapter is constructed with this fragment as its argument.
 */
class VipMainFragment : BaseMainFragment(), OnRefreshListener,
    BagDetailView.OnBagDetailClickListener, CompressUploadImage.OnCompressUploadListener {

    /**
     * init() attaches the layout manager and adapter before the header is added; adding the header
     * shifts every data item's layout position by headerLayoutCount, which the index arithmetic
     * further down relies on.
     */
    override fun initView() {
        init()
        adapter.addHeaderView(headerView)
        addScrollListener(recyclerView)
    }

    private fun init() {
        refreshLayout.setOnRefreshListener(this)
        // Only pull-to-refresh is used here; load-more and over-scroll dragging are switched off.
        refreshLayout.setEnableLoadmore(false)
        refreshLayout.setEnableOverScrollDrag(false)
        refreshLayout.setRefreshHeader(ClassicsHeader(context))
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // With no item animator, notifyItemChanged on a single row (bag card or swapped type-2
        // item) redraws that row in place without the default change cross-fade.
        recyclerView.itemAnimator = null
        // Each height is a dp constant converted to pixels plus the current status bar height, so
        // the header's top block and the action bar both grow on devices with taller status bars;
        // -1 is passed as the width argument.
        AppUtil.resizeView(
            headerView.fl_top, -1,
            ConvertUtils.dp2px(190f) + BarUtils.getStatusBarHeight()
        )
        AppUtil.resizeView(
            actionbar_layout, -1,
            ConvertUtils.dp2px(44f) + BarUtils.getStatusBarHeight()
        )
        headerView.btn_resume_card.paint.flags = 8
        headerView.btn_custom_new_service.paint.flags = 8
        // Clicks on child views inside list items are routed here by view id; every branch opens a
        // screen through IntentHelper except the more-courses arrow, which switches the host
        // activity's tab.
        adapter.setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                R.id.btn_appointment -> {
                    // The current user's id is read when the button is tapped and appended to the
                    // mini-program page path as the userId query parameter.
                    IntentHelper.showMiniProgram(
                        "YOUR_WECHAT_APP_ID",
                        "YOUR_MINI_PROGRAM_ID",
                        "/subPkg/extend/pages/appointment-live/index?userId=${BaseApplication.getInstance().user.id}"
                    )
                }
                R.id.btn_more_recent_course -> {
                    IntentHelper.showCourseBoughtActivity(context)
                }
                R.id.btn_kangaroo -> {
                    IntentHelper.showDeviceManagerActivity(context)
                }
                R.id.btn_book_repository -> {
                    IntentHelper.showBookLibraryActivity(context)
                }
                R.id.btn_wish_list -> {
                    IntentHelper.showBookHouseActivity(context, 1)
                }
                R.id.btn_book_wall -> {
                    IntentHelper.showBookHouseActivity(context)
                }
                R.id.tv_show_more_accompany -> {
                    IntentHelper.showReadBookActivity(context)
                }
                R.id.btn_clockin -> {
                    IntentHelper.showClockInActivity(context)
                }
                R.id.btn_bind_device -> {
                    IntentHelper.showDeviceChooseActivity(context)
                }

                R.id.iv_show_more_vip_courses -> {
                    // Tab switching happens only when the host is MainV3Activity; in any other
                    // host the tap does nothing.
                    if (activity != null && activity is MainV3Activity) {
                        (requireActivity() as MainV3Activity).selectTabs(1)
                    }

                }

            }
        }

        // Action-bar buttons and header views all share the fragment's onClick handler below.
        btn_service.setOnClickListener(this)
        btn_message.setOnClickListener(this)
        headerView.book_count_layout.setOnClickListener(this)
        headerView.read_time_layout.setOnClickListener(this)
        headerView.sd_top.setOnClickListener(this)
        headerView.iv_join_layout.setOnClickListener(this)
        headerView.btn_baby_info.setOnClickListener(this)
        headerView.btn_custom_new_service.setOnClickListener(this)
        headerView.btn_resume_card.setOnClickListener(this)
        headerView.iv_upgrade_layout.setOnClickListener(this)
        headerView.vip_subscription_layout.setOnClickListener(this)
    }

    /**
     * Inflated once, on first access, using recyclerView's parent for layout params but with
     * attachToRoot false, because the adapter attaches it as a header; the first access must come
     * after the fragment's view exists, since recyclerView is looked up from that view.
     */
    private val headerView: View by lazy {
        return@lazy LayoutInflater.from(activity).inflate(
            R.layout.header_vip_main_fragment,
            recyclerView.parent as ViewGroup,
            false
        )
    }

    /**
     * requireContext() throws when the fragment is detached; the first access is in
     * onActivityResult, when a picked image is compressed.
     */
    private val uploadImage: CompressUploadImage by lazy { CompressUploadImage(requireContext()) }

    /**
     * Created lazily with this fragment as its constructor argument and visible within the module;
     * all list lookups and notify calls in this class go through it.
     */
    internal val adapter: VipFragmentListAdapter by lazy { VipFragmentListAdapter(this) }


    override fun getLayoutId(): Int {
        return R.layout.fragment_vip_main
    }

    override fun isSubFragment(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showActionBar(): Boolean {
        return false
    }

    /**
     * Nothing is loaded here; data arrives through onLoginSuccess, onRefresh and the EventBus
     * handlers.
     */
    override fun initData() {
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    /**
     * Entry point for the host to run the payment-exception check; the one-shot flags used by
     * getPaymentException keep each kind of dialog from appearing more than once per fragment
     * instance.
     */
    fun checkPaymentError() {
        getPaymentException()
    }

    /**
     * A null userBean leaves everything untouched. With isOnRestart true, only the bag card (type
     * 3) is reloaded quietly using its current sequence; otherwise the cover image and the whole
     * list are fetched again. Clock-in stats and every header field are refreshed in both cases.
     */
    override fun onLoginSuccess(userBean: UserBean?, isOnRestart: Boolean) {
        super.onLoginSuccess(userBean, isOnRestart)
        userBean?.let {
            if (isOnRestart) {
                adapter.data.firstOrNull { it.type == 3 }?.let {
                    getBagOrderDetail(it.memberCenterBagDetail.sequence, false)
                }
            } else {
                getConfigDetailInfo()
                memberPageDetail(false)
            }
            clockInReadHome()
            headerView.tv_user_name.text = it.accountVo.nickname
            headerView.sd_avatar.let { sd ->
                if (it.accountVo.avatar.isEmpty()) {
                    sd.setActualImageResource(R.mipmap.ic_mine_avatar_default)
                } else {
                    sd.setImageURI(it.accountVo.avatar)
                }
            }
            // Label precedence: tutor, role 2 or higher, or read leader beats card status, so role
            // 2 with cardStatus 6 still gets the long-term label; other users with cardStatus 1 or
            // 3 get the subscription label, and everyone else gets an empty string, which hides
            // the view.
            val role = if (it.tutor || it.role >= 2 || it.isReadLeader) {
                "长期会员"
            } else {
                if (it.cardStatus == 1 || it.cardStatus == 3) {
                    "订阅会员"
                } else {
                    ""
                }
            }
            headerView.tv_member_user.let { tv ->
                tv.text = role
                tv.visibility = if (role.isNotEmpty()) View.VISIBLE else View.GONE
            }

            // Both buttons are reset to GONE first so a status change between logins cannot leave
            // a stale button visible; cardStatus 3 then shows the resume button and 6 the
            // new-service button.
            headerView.btn_custom_new_service.visibility = View.GONE
            headerView.btn_resume_card.visibility = View.GONE
            when (it.cardStatus) {
                3 -> {
                    headerView.btn_resume_card.visibility = View.VISIBLE
                }
                6 -> {
                    headerView.btn_custom_new_service.visibility = View.VISIBLE
                }
                else -> {
                }
            }

            // Text depends on cardStatus: 1 gives the expiry date as yyyy-MM-dd, plus an
            // auto-renew suffix when serviceStatus is 1; 3 gives the resume date taken from
            // overStopTime; 6 a fixed expired message; any other value an empty string. Status 1
            // uses the grey colour and all others the brown one.
            headerView.tv_service_end_time.let { tv ->
                tv.setTextColor(Color.parseColor(if (it.cardStatus == 1) "#999999" else "#75310E"))
                tv.text = when {
                    it.cardStatus == 1 -> {
                        "${DateUtils.getDate2String(it.expireTime, "yyyy-MM-dd")} 到期${if (it.serviceStatus == 1) "（到期自动续费）" else ""}"
                    }
                    it.cardStatus == 3 -> {
                        "订阅服务暂停中，${
                            DateUtils.getDate2String(
                                it.overStopTime,
                                "yyyy-MM-dd"
                            )
                        } 恢复"
                    }
                    it.cardStatus == 6 -> {
                        "订阅服务已过期"
                    }
                    else -> {
                        ""
                    }
                }
            }
            headerView.iv_join_layout.visibility = if (it.allowSubscription) View.VISIBLE else View.GONE
            headerView.iv_upgrade_layout.visibility =
                if (!it.allowUpdateSubscription) View.GONE else View.VISIBLE
        }
    }

    /**
     * Falls back to the default label when there is no bean or its name is empty, then reloads the
     * header cover image.
     */
    override fun onShowBabyInfo(pData: BabyInfoBean?) {
        super.onShowBabyInfo(pData)
        headerView.tv_baby_info.text =
            if (pData == null) "宝宝信息" else if (pData.name.isEmpty()) "宝宝信息" else pData.name
        getConfigDetailInfo()
    }

    /**
     * The dot is found through view, so a callback after the view is destroyed does nothing; it
     * shows only if some message group has msgNum above zero, so a null bean or an empty msgVoList
     * hides it.
     */
    override fun onAllNotificationSuccess(pData: MessageHomeBean?) {
        super.onAllNotificationSuccess(pData)
        view?.findViewById<View>(R.id.notification_point)?.apply {
            visibility =
                if (pData != null && pData.msgVoList.any { messageBean -> messageBean.msgNum > 0 })
                    View.VISIBLE else View.GONE
        }
    }

    /**
     * The reset is posted to the main looper so that the scroll to the top and the action-bar
     * alpha reset run after the current frame's work; alpha 0 also brings back the light icon set.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            Handler(Looper.getMainLooper()).post {
                view?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
                onActionBarChangeListener(0f)
            }
        }
    }

    /**
     * The overlay alpha follows the scroll, and 0.3 is the switch point for the icon set: for
     * example 0.5 selects the black icons and 0.2 the default ones.
     */
    override fun onActionBarChangeListener(alpha: Float) {
        super.onActionBarChangeListener(alpha)
        view?.findViewById<View>(R.id.view_alpha)?.alpha = alpha
        if (alpha > 0.3f) {
            view?.findViewById<AppCompatImageView>(R.id.btn_service)?.setImageResource(R.mipmap.ic_vip_service_black)
            view?.findViewById<AppCompatImageView>(R.id.btn_message)?.setImageResource(R.mipmap.ic_vip_message_black)
        } else {
            view?.findViewById<AppCompatImageView>(R.id.btn_service)?.setImageResource(R.mipmap.ic_vip_service)
            view?.findViewById<AppCompatImageView>(R.id.btn_message)?.setImageResource(R.mipmap.ic_vip_message)
        }
    }

    /**
     * Refresh replays the non-restart login path with the cached user and ends the refresh
     * animation right away rather than when the requests return; when logged out, only the
     * animation is ended.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        if (BaseApplication.getInstance().isLogin) {
            onLoginSuccess(BaseApplication.getInstance().user, false)
        }
        this.refreshLayout.finishRefresh()
    }

    /**
     * Stepping back or forward through bags reloads the bag card for the given sequence, with a
     * progress dialog.
     */
    override fun onPreviousBagClick(previousSequence: Int) {
        Logs.loge("debug", "上一个书袋")
        getBagOrderDetail(previousSequence, true)
    }

    override fun onNextBagClick(nextSequence: Int) {
        Logs.loge("debug", "下一个书袋")
        getBagOrderDetail(nextSequence, true)
    }

    override fun onBuyCardClick() {
        IntentHelper.showChooseServiceActivity(context)
    }

    /**
     * Clears the adapter's showReceiveBagPopup flag when a bag card (type 3) exists, then opens
     * the all-bags screen for new-service users or the subscribed-card screen for everyone else.
     */
    override fun onConfirmBagClick() {
        Logs.loge("debug", "去确认书袋")
        adapter.data.firstOrNull { it.type == 3 }?.let {
            if (adapter.data.indexOf(it) != -1) adapter.showReceiveBagPopup = false
        }
        if (BaseApplication.getInstance().user.isNewService) IntentHelper.showNewServiceAllBagActivityy(
            context
        )
        else IntentHelper.showMySubscribedCardActivity(context)
    }

    override fun onShowLogisticsClick(expressNo: String) {
        IntentHelper.showLogisticsInfoActivity(context, 2, expressNo)
    }

    override fun onBuyBooksClick(bagOrderId: Int) {
        IntentHelper.showBuyBookActivity(context, bagOrderId)
    }

    override fun onReturnBookClick(bagOrderId: Int) {
        IntentHelper.showConfirmReturnActivity(context, bagOrderId)
    }

    override fun onBagDetailClick(bagOrderId: Int, sequence: Int) {
        IntentHelper.showBagDetailActivity(context, bagOrderId, sequence)
    }

    override fun onSingleBookClick(bookId: Int) {
        IntentHelper.showBookDetailActivity(context, bookId)
    }

    /**
     * Same routing as the end of onConfirmBagClick, but the popup flag is left alone.
     */
    override fun onShowAllBags() {
        if (BaseApplication.getInstance().user.isNewService) IntentHelper.showNewServiceAllBagActivityy(
            context
        )
        else IntentHelper.showMySubscribedCardActivity(context)
    }

    override fun onUploadImageStart() {
        showProgressDialog()
    }

    /**
     * Only the first returned URL is used; an empty array or an empty first entry leaves the cover
     * unchanged, though the progress dialog opened in onActivityResult is still dismissed.
     */
    override fun onUploadImageFinish(array: Array<String?>) {
        dismissProgressDialog()
        if (array.isNotEmpty() && !array[0].isNullOrEmpty()) {
            setUserCenterPic(array[0]!!)
        }
    }

    /**
     * super.onClick runs first, then views are routed by id; ids not listed here do nothing.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {

            R.id.vip_subscription_layout -> {
                IntentHelper.showMySubscribedCardActivity(context)
            }
            R.id.iv_upgrade_layout -> {
                IntentHelper.showUpgradeNewServiceActivity(context)
            }
            R.id.book_count_layout -> {
                IntentHelper.showBookHouseActivity(context)
            }
            R.id.read_time_layout -> {
                IntentHelper.showReadBookActivity(context)
            }
            R.id.btn_resume_card -> {
                IntentHelper.showMySubscribedCardActivity(context)
            }
            R.id.btn_baby_info -> {
                IntentHelper.showBabyInfoActivity(context)
            }
            R.id.btn_custom_new_service, R.id.iv_join_layout -> {
                IntentHelper.showChooseServiceActivity(context)
            }
            R.id.btn_service -> {
                IntentHelper.showCustomServiceActivity(context)
            }
            R.id.btn_message -> {
                IntentHelper.showMessageHomeActivity(context)
            }
            // Popup item 0 opens the image picker with request code 11111, which onActivityResult
            // checks; any other position clears the cover by saving an empty pic.
            R.id.sd_top -> {
                activity?.run {
                    ChangeCoverPopup(this, object : OnItemClickListener {
                        override fun OnItemClick(position: Int) {
                            if (position == 0)
                                Constants.showChooseImagesActivity(
                                    this@VipMainFragment,
                                    1,
                                    true,
                                    11111
                                )
                            else {
                                setUserCenterPic("")
                            }
                        }
                    })
                        .showPopupWindow()

                }

            }
        }
    }

    /**
     * Saves the cover picture, and the popup's clear option sends an empty string. On success the
     * header shows the URL returned by the server, not the one passed in, and a null response
     * leaves it unchanged. The early return comes before the progress dialog, so a detached
     * fragment never opens one.
     */
    private fun setUserCenterPic(pic: String) {
        if (activity == null) return
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["pic"] = pic
        RequestHelper.doBaseRequest(requireActivity(),
            0,
            map,
            null,
            Urls.SET_USER_CENTER_PIC,
            object : RequestHelper.OnDataBack<String> {
                override fun onData(pData: String?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        headerView.sd_top.setImageURI(it)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    /**
     * One-shot flags per fragment instance: once a dialog of a kind has been shown, later checks
     * stay silent for that kind until the fragment is recreated.
     */
    private var showCancelPaymentDialog = true
    private var showPaymentFailDialg = true

    /**
     * Only statuses 1 and 2 send the OK button to the service chooser; for 3 and 4, OK just closes
     * the dialog. Touching outside does not dismiss it.
     */
    private fun showPaymentExceptionDialog(content: DialogContent, status: Int) {
        CommonDialogFragment.newInstance(content)
            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                override fun onClickOk() {
                    if (status == 1 || status == 2) {
                        IntentHelper.showChooseServiceActivity(context)
                    }
                }

                override fun onClickCancel() {}
            }).setCanceledOnTouchOutside(false)
            .show(childFragmentManager, "CommonDialogFragment")
    }

    /**
     * A server answer of 10 opens the upgrade screen and 11 the buy-card screen; any other value,
     * or null, only closes the progress dialog.
     */
    private fun getSignPlan() {
        if (activity == null) return
        showProgressDialog()
        RequestHelper.doBaseRequest(requireActivity(),
            0,
            null,
            null,
            Urls.GET_SIGN_PLAN,
            object : RequestHelper.OnDataBack<Int> {
                override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    when (pData) {
                        10 -> {
                            IntentHelper.showUpgradeNewServiceActivity(context)
                        }
                        11 -> {
                            IntentHelper.showBuyCardActivity(context)
                        }
                        else -> {

                        }
                    }
                }


                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {

                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    /**
     * Sends giveUpTips 0. Status 1 or 2 builds the two-button continue-subscription dialog, 3 or 4
     * the single-button charge-failure dialog, and any other status or a null body shows nothing.
     * Each branch clears its flag before showing, so each dialog appears at most once.
     */
    private fun getPaymentException() {
        if (activity == null) return
        val map = ArrayMap<String, Any>()
        map["giveUpTips"] = 0
        RequestHelper.doBaseRequest(requireActivity(),
            0,
            map,
            null,
            Urls.GET_PAYMENT_EXCEPTION,
            object : RequestHelper.OnDataBack<PaymentExceptionBean> {
                override fun onData(
                    pData: PaymentExceptionBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.let {
                        val content = DialogContent()
                        when (it.status) {
                            1, 2 -> {
                                if (showCancelPaymentDialog) {
                                    showCancelPaymentDialog = false
                                    content.title = "您已取消自动续费\n请确认是否继续订阅"
                                    content.content = "服务到期时间：${it.serviceEndTime}"
                                    content.showCancelBtn = true
                                    content.ok = "继续订阅"
                                    content.cancel = "不再订阅"
                                    showPaymentExceptionDialog(content, it.status)
                                }
                            }
                            3, 4 -> {
                                if (showPaymentFailDialg) {
                                    showPaymentFailDialg = false
                                    content.title = "本月扣费失败，请确保账户中资金充足"
                                    // The retry-time line is appended only when nextPaidTime is
                                    // non-empty; an empty value leaves just the service end time.
                                    content.content =
                                        "服务到期时间：${it.serviceEndTime}${if (it.nextPaidTime.isNotEmpty()) "\n再次扣款时间：${it.nextPaidTime}" else ""}"
                                    content.showCancelBtn = false
                                    content.ok = "知道了"
                                    showPaymentExceptionDialog(content, it.status)
                                }
                            }
                        }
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
     * Uses the same endpoint as getPaymentException but with giveUpTips 1; the response body is
     * ignored, and only a failure produces a toast.
     */
    private fun confirmGiveUpPay() {
        if (activity == null) return
        val map = ArrayMap<String, Any>()
        map["giveUpTips"] = 1
        RequestHelper.doBaseRequest(requireActivity(),
            0,
            map,
            null,
            Urls.GET_PAYMENT_EXCEPTION,
            object : RequestHelper.OnDataBack<PaymentExceptionBean> {
                override fun onData(
                    pData: PaymentExceptionBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                }


                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    /**
     * Requests config with queryType 18 and uses only back_img, as the header cover; it runs on a
     * full login refresh and again whenever baby info is shown.
     */
    private fun getConfigDetailInfo() {
        if (activity == null) return
        val map = ArrayMap<String, Any>()
        map["queryType"] = 18
        RequestHelper.doBaseRequest(requireActivity(),
            0,
            map,
            null,
            Urls.CONFIG_DETAIL_INFO,
            object : RequestHelper.OnDataBack<TaskRuleBean> {
                override fun onData(pData: TaskRuleBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        headerView.sd_top.setImageURI(it.back_img)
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
     * With onlyRefreshGudoudou true, the first type-2 item is swapped in place for the new list's
     * type-2 item and only that row is notified, leaving the other rows alone; if either list
     * lacks a type-2 item, nothing changes. Otherwise the whole list replaces the adapter data
     * after an empty-banner type-1 item is dropped. A null body clears the list in both modes.
     */
    private fun memberPageDetail(onlyRefreshGudoudou: Boolean) {
        if (activity == null) return
        RequestHelper.doBaseRequest(requireActivity(),
            0,
            null,
            null,
            Urls.MEMBER_PAGE_DETAIL,
            object : RequestHelper.OnDataBack<MutableList<ListBean>> {
                override fun onData(pData: MutableList<ListBean>?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        if (onlyRefreshGudoudou) {
                            adapter.data.firstOrNull { data -> data.type == 2 }?.let { listBean ->
                                //替换豆豆布局
                                val index = adapter.data.indexOf(listBean)
                                if (index != -1) {
                                    pData.firstOrNull { data -> data.type == 2 }?.let { bean ->
                                        adapter.data[index] = bean
                                        // Adding headerLayoutCount turns the data index into an
                                        // adapter position; for example, data index 1 with one
                                        // header notifies position 2.
                                        adapter.notifyItemChanged(index + adapter.headerLayoutCount)
                                    }
                                }
                            }
                        } else {
                            pData.firstOrNull { data -> data.type == 1 }?.let { bean ->
                                if (bean.memberBannerVos.isEmpty()) pData.remove(bean)//banner为空去掉banner
                            }
                            adapter.setNewData(pData)
                        }
                    } ?: adapter.setNewData(ArrayList())
                }

                override fun onFail(resultStatus: ResultStatusBean?) {

                    resultStatus?.let {

                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    /**
     * Reloads the whole list like memberPageDetail's full mode, but sets the adapter's
     * showReceiveBagPopup flag to true before setNewData and then scrolls the bag card to the top
     * of the list.
     */
    private fun refreshListAndShowBagDialog() {
        showProgressDialog()
        if (activity == null) return
        RequestHelper.doBaseRequest(requireActivity(),
            0,
            null,
            null,
            Urls.MEMBER_PAGE_DETAIL,
            object : RequestHelper.OnDataBack<MutableList<ListBean>> {
                override fun onData(pData: MutableList<ListBean>?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        adapter.showReceiveBagPopup = true
                        pData.firstOrNull { data -> data.type == 1 }?.let { bean ->
                            if (bean.memberBannerVos.isEmpty()) pData.remove(bean)//banner为空去掉banner
                        }
                        adapter.setNewData(pData)
                        // The delay gives the new data time to be laid out before scrolling to the
                        // bag card. Otherwise the scroll target may not exist yet. The data index
                        // is shifted by the header count to get the layout position.
                        Handler(Looper.getMainLooper()).postDelayed({
                            adapter.data.firstOrNull { data -> data.type == 3 }?.let { listBean ->
                                val index = adapter.data.indexOf(listBean)
                                if (index != -1) {
                                    (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index + adapter.headerLayoutCount, 0)
                                }
                            }
                        }, 500)


                    } ?: adapter.setNewData(ArrayList())
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {

                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    /**
     * Writes the response into the existing type-3 item's memberCenterBagDetail instead of
     * replacing the item, then notifies only that row; if there is no type-3 item, the response is
     * dropped. showDialog is false for the quiet restart reload and true for user navigation, and
     * the same flag guards the dismiss on success and failure, so the call only dismisses a dialog
     * it opened.
     */
    private fun getBagOrderDetail(sequence: Int, showDialog: Boolean) {
        if (activity == null) return
        if (showDialog) showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["sequence"] = sequence
        RequestHelper.doBaseRequest(requireActivity(),
            0,
            map,
            null,
            Urls.GET_BAG_ORDER_DETAIL,
            object : RequestHelper.OnDataBack<VipBagBean> {
                override fun onData(pData: VipBagBean?, hasMore: Boolean?, dataCount: String?) {
                    if (showDialog) dismissProgressDialog()
                    pData?.let {
                        adapter.data.firstOrNull { data -> data.type == 3 }?.let { listBean ->
                            listBean.memberCenterBagDetail = it
                            val index = adapter.data.indexOf(listBean)
                            if (index != -1) {
                                adapter.notifyItemChanged(index + adapter.headerLayoutCount)
                            }
                        }

                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (showDialog) dismissProgressDialog()
                    resultStatus?.let {

                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    /**
     * Fills the two header counters: hour is shown as returned, while borrowBookNum is converted
     * to text; a null body leaves both unchanged.
     */
    private fun clockInReadHome() {
        if (activity == null) return
        RequestHelper.doBaseRequest(requireActivity(),
            0,
            null,
            null,
            Urls.CLOCK_IN_READ_HOME_PAGE,
            object : RequestHelper.OnDataBack<ReadHomeInfoBean> {
                override fun onData(
                    pData: ReadHomeInfoBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.let {
                        headerView.tv_clock_in_days.text = it.hour
                        headerView.tv_book_count.text = it.borrowBookNum.toString()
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
     * Proceeds only for OK results with request code 11111 and non-null data. The progress dialog
     * opened here is closed in onUploadImageFinish. A result_uri extra is resolved to a file path
     * through ChooseAudioUtils; without it, the result list of paths is used. Either way,
     * compression runs in a coroutine on Dispatchers.IO, off the main thread.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 11111) {
            if (data != null) {
                showProgressDialog()
                data.getStringExtra("result_uri")?.let {

                    val uri = Uri.parse(it)
                    CoroutineScope(Dispatchers.IO).launch {
                        uploadImage.compressImage(
                            mutableListOf(
                                ChooseAudioUtils(context).getPath(
                                    context,
                                    uri
                                )
                            ), this@VipMainFragment
                        )
                    }

                } ?: run {
                    val images = data.getStringArrayListExtra("result")
                    images?.let {
                        Logs.loge("debug", "path:${it[0]}")
                        CoroutineScope(Dispatchers.IO).launch {
                            uploadImage.compressImage(
                                it,
                                this@VipMainFragment
                            )
                        }
                    }
                }

            }

        }
    }

    /**
     * Binding or unbinding a device refreshes only the type-2 item through memberPageDetail(true),
     * not the whole page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindDeviceSuccess(params: EventBusNotice.BindDeviceSuccess) {
        memberPageDetail(true)
    }

    /**
     * Same partial type-2 refresh as a successful device bind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelDeviceSuccess(params: EventBusNotice.CancelDeviceSuccess) {
        memberPageDetail(true)
    }

    /**
     * Logout empties the list; the header views are not reset here and keep their last values
     * until the next login fills them again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainLogoutSuccess(params: EventBusNotice.LogoutSuccess) {
        adapter.setNewData(ArrayList())
    }

    /**
     * Posted from elsewhere through EventBus; reloads the list with the receive-bag popup flag set
     * and scrolls to the bag card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowReceiveBagDialog(params: EventBusNotice.ShowReceiveBagDialog) {
        refreshListAndShowBagDialog()
    }


}
