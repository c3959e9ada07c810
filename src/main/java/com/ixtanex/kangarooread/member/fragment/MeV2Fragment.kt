/*
 * Drives the account tab of the main screen: it binds the logged-in user's profile, membership
 * state, order counts and a grid of tool tiles, and routes taps either to a target screen or to
 * the login screen. Rendering starts in refreshView, which waits until initView has finished. It
 * then binds local user data on the UI thread and fires several network requests whose callbacks
 * each patch their own views. Becoming visible again re-triggers the notification fetch and
 * several one-off popups, while scroll position fades the action bar and decides whether the host
 * activity's player stays attached. State shared across calls lives in a few fields: the upgrade
 * info behind the upgrade icon, the branch-tile flag read whenever the tool grid is rebuilt, the
 * scroll direction, and a tap counter.
 */
package com.ixtanex.kangarooread.member.fragment

import android.view.Gravity
import android.view.View

import androidx.core.widget.NestedScrollView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.MainV3Activity
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BasePlayerActivity
import com.ixtanex.kangarooread.base.base_fragment.SimpleFragment
import com.ixtanex.kangarooread.member.entity.ApplyTipsBean
import com.ixtanex.kangarooread.member.entity.AwardBean
import com.ixtanex.kangarooread.member.entity.CheckBirthdayBean
import com.ixtanex.kangarooread.member.entity.LastNotificationBean
import com.ixtanex.kangarooread.member.entity.NotificationBean
import com.ixtanex.kangarooread.member.entity.OrderNumberBean
import com.ixtanex.kangarooread.member.entity.ToolBean
import com.ixtanex.kangarooread.cereal.entity.CerealDetailBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.upgrade.entity.UpgradeInfoBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.ObservableScrollView
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.popup.BirthdayPopup
import com.ixtanex.kangarooread.utils.popup.EditBirthdayInfoPopup
import com.ixtanex.kangarooread.utils.popup.Present2680Popup
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.ixtanex.kangarooread.utils.eventToolUpgradeRoleClick
import com.ixtanex.kangarooread.utils.eventTool26800Click
import com.ixtanex.kangarooread.utils.eventToolAddressClick
import com.ixtanex.kangarooread.utils.eventToolBabyInfoClick
import com.ixtanex.kangarooread.utils.eventToolExchangeCodeClick
import com.ixtanex.kangarooread.utils.eventToolCustomServiceClick
import com.ixtanex.kangarooread.utils.eventToolMyDepositClick
import com.ixtanex.kangarooread.utils.eventToolHelpCenterClick
import com.ixtanex.kangarooread.utils.eventTool2680Click
import com.ixtanex.kangarooread.utils.eventToolSuperiorClick
import com.ixtanex.kangarooread.utils.eventEntryOrderList
import com.ixtanex.kangarooread.utils.eventMineNewMemberTaskClick
import com.ixtanex.kangarooread.utils.eventMineInviteOthersClick
import com.ixtanex.kangarooread.utils.eventMineServiceIntroductionClick
import com.ixtanex.kangarooread.utils.eventMineNotificationClick
import com.ixtanex.kangarooread.utils.eventMineMySubscriptionClick
import com.ixtanex.kangarooread.utils.eventMineAvatarClick
import com.ixtanex.kangarooread.utils.eventMinePersonalHomepageClick

import kotlinx.android.synthetic.main.fragment_me.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Casts its host to BasePlayerActivity on visibility and scroll changes, and to MainV3Activity
 * when fetching notifications, so the fragment only works inside a host of those types.
 */
class MeV2Fragment : SimpleFragment() {

    /**
     * Direction of the latest scroll step: true after scrollY grew, false after it shrank, and
     * unchanged when the offset did not move. It is read only when scrolling stops.
     */
    private var isSlideUp = false
    /**
     * Counts taps on tv_common_tool. onClick resets it and opens the environment switch once it
     * has reached 20.
     */
    private var commonToolClickCount : Int = 0
    /**
     * Latest promotion info from GET_USER_UPDATE_INFO. jumpUpgradeActivity routes from it and does
     * nothing while it is null, which is the state hideUpgradeIcon restores.
     */
    private var upgradeInfoBean: UpgradeInfoBean? = null
    /**
     * Set as the last step of initView. refreshView polls it so that its view work only runs after
     * the layout's view references are available.
     */
    private var isViewReady = false
    /**
     * Whether the branch-registration tile belongs in the tool grid. toBuyBranch sets it from the
     * server, and initTools reads it so that a rebuilt grid keeps the tile without waiting for
     * that request to return.
     */
    private var show26800 = false
    override fun registerEventbus() = false
    override fun getLayoutId() = R.layout.fragment_me

    /**
     * Click wiring and scroll listeners are installed before isViewReady is set, so a refreshView
     * that is already waiting starts only once taps and scrolling are handled.
     */
    override fun initView(view: View?) {
        setOnClick()
        // Both the real and the fake action bar get the same status-bar top margin, so they keep
        // the same vertical offset as each other.
        BarUtils.addMarginTopEqualStatusBarHeight(rl_actionbar)
        BarUtils.addMarginTopEqualStatusBarHeight(fake_actionbar)
        setOnScrollListener()
        isViewReady = true
    }

    override fun initData() {
    }

    /**
     * Called when the fragment is shown or hidden within its host, such as on a tab switch, rather
     * than on every resume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the change to visible does any work; hiding leaves the player and any open popups
        // as they are.
        if (!hidden) {
            (activity as BasePlayerActivity).addPlayer()
            // Every request and popup below needs a logged-in user; a logged-out user only gets
            // the player re-added.
            if (BaseApplication.getInstance().isLogin && activity != null) {
                //获取通知信息
                (requireActivity() as MainV3Activity).getAllNotification()
                // Each of these three calls makes its own request or popup independently, so
                // returning to the tab can open more than one dialog.
                showUpgradePopup()
                show2680Popup()
                showEditBirthdayInfoPopup()
            }
        }
    }

    /**
     * Couples two behaviours to the same scroll view: the action-bar fade, driven per scroll step,
     * and attaching or detaching the player, driven when scrolling stops.
     */
    private fun setOnScrollListener() {
        scroll_view.setOnScrollChangeListener { nestedScrollView: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            val all = ll_header.height
            // The fade progress is the scroll offset divided by the distance the header can travel
            // before it is covered by the action bar. For example, a 600 px header with a 120 px
            // bar gives 480, so scrollY 240 yields alpha 0.5.
            val result = scrollY.toFloat() / (all - actionbar.height)
            // Caps alpha at 1 once the header is fully scrolled past; for example, scrollY 600 in
            // the example above gives 1.25, which is clamped to 1.
            val clamp = if (result > 1) 1f else result
            actionbar.alpha = clamp
            // Equal old and new offsets leave isSlideUp as it was, so a stop after a pause still
            // reflects the last real movement.
            if (scrollY > oldScrollY) {
                isSlideUp = true
            } else if (scrollY < oldScrollY) {
                isSlideUp = false
            }
        }

        // Relies on the scroll view being the project's ObservableScrollView, which reports when
        // scrolling stops as well as the per-step offsets reported above.
        scroll_view.setOnScrollStatusListener(object : ObservableScrollView.OnScrollStatusListener {
            override fun onScrolling() {

            }

            override fun onScrollStop() {
                // Scrolling up into the content hides the host's player, and stopping after a
                // downward scroll brings it back.
                if (isSlideUp) {
                    (activity as BasePlayerActivity).removePlayer()
                } else {
                    (activity as BasePlayerActivity).addPlayer()
                }
            }

        })
    }

    /**
     * Public entry point for redrawing the tab. It may be called before the view exists, so it
     * defers all of its work until initView has run.
     */
    fun refreshView() {
        // A coroutine on the IO dispatcher waits for the view instead of blocking the caller. Each
        // check that fails sleeps 100 ms before trying again.
        CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                if (isViewReady) {
                    // All view and request work is posted to the UI thread. If the fragment has no
                    // activity at that moment, nothing runs, but the loop still ends.
                    activity?.runOnUiThread {
                        // Local data and the tool grid are bound before any request starts, so the
                        // adapter created by initTools already exists when toBuyBranch's callback
                        // casts and edits it.
                        getUserInfo()
                        initTools()
                        if (BaseApplication.getInstance().isLogin) {
                            getOrderNum()
                            getReferAward()
                            getLastNews()
                            //未阅读的通知
                            getToastUnReadNewsOfNotification()
                            //查看是否是分会长
                            toBuyBranch()
                            getUserUpdateInfo()
                            // The cereal balance is only fetched for users whose role is above 1,
                            // which matches the roles for which getUserInfo shows
                            // ll_to_cereal_list.
                            if (BaseApplication.getInstance().user_2.role > 1) {
                                getCerealDetail()
                            }
                        } else {
                            // Logged-out users get both the notification dot and the drafts dot
                            // hidden.
                            showNotificationPoint(false, false)
                        }
                    }
                    // Exits after a single pass, so each call refreshes the tab exactly once.
                    break
                } else {
                    delay(100)
                }
            }
        }
    }

    /**
     * Shows or hides the cereal entry row, overriding what getUserInfo last set for it.
     */
    fun showCerealInfo(show: Boolean) {
        ll_to_cereal_list.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Shows or hides the new-member task entrance, which opens Constants.NEW_BIE_URL when tapped.
     */
    fun showNewUserActive(show: Boolean) {
        iv_activity_entrance.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Sets the notification dot and the drafts dot independently of each other.
     */
    fun showNotificationPoint(show: Boolean, showDraft: Boolean) {
        notification_point.visibility = if (show) View.VISIBLE else View.GONE
        drafts_point.visibility = if (showDraft) View.VISIBLE else View.GONE
    }

    /**
     * Besides hiding the icon, it clears the stored upgrade info so that jumpUpgradeActivity
     * becomes a no-op until getUserUpdateInfo fills it again.
     */
    fun hideUpgradeIcon() {
        iv_upgrade.visibility = View.GONE
        upgradeInfoBean = null
    }

    /**
     * Rebuilds the whole tool grid from the current login and role state, replacing any earlier
     * adapter along with its click listener.
     */
    private fun initTools() {
        //工具列表
        val tools = java.util.ArrayList<ToolBean>()
        // The superior tile is only offered to a logged-in user who has a superior, and it is
        // always placed first.
        if (BaseApplication.getInstance().isLogin) {
            if (BaseApplication.getInstance().user_2.haveSuperior) {
                tools.add(ToolBean(R.mipmap.icon_superior, "专属故事妈妈"))
            }
        }
        // These six tiles are present for every user, logged in or not, in this fixed order.
        tools.add(ToolBean(R.mipmap.icon_address, "地址簿"))
        tools.add(ToolBean(R.mipmap.icon_baby, "宝宝资料"))
        tools.add(ToolBean(R.mipmap.icon_convert_code, "使用兑换码"))
        tools.add(ToolBean(R.mipmap.icon_deposit, "我的押金"))
        tools.add(ToolBean(R.mipmap.icon_help_center, "帮助中心"))
        tools.add(ToolBean(R.mipmap.icon_customer_service, "在线客服"))
        // The assistant-management tile needs login, a role above 1 and haveApply equal to 1.
        // getUserInfo shows the separate iv_monitor icon when haveApply is 2 instead.
        if (BaseApplication.getInstance().isLogin
            && BaseApplication.getInstance().user_2.role > 1
            && BaseApplication.getInstance().user_2.haveApply == 1
        ) {
            tools.add(ToolBean(R.mipmap.ic_monitor_manager, "助教管理"))
        }

        // Re-adds the branch tile from the cached flag, so a rebuild does not lose a tile that
        // toBuyBranch added earlier.
        if (show26800) {
            tools.add(ToolBean(R.mipmap.icon_26800, "注册分会长"))
        }

        // Four tiles per row; for example, nine tiles give two full rows and one tile on a third
        // row.
        rv_tools.layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, 4)
        rv_tools.adapter =
            object : CommonAdapter<ToolBean>(R.layout.item_mine_tool, tools) {
                override fun convert(helper: BaseViewHolder, item: ToolBean?) {
                    if (item != null) {
                        // The "new" badge (tv_new) shows for the superior tile while the
                        // SUPERIOR_FLAG preference is true (it defaults to true when unset), and
                        // for the promoter tile. Because && binds tighter than ||, the preference
                        // only affects the superior case.
                        helper.setImageResource(R.id.iv_img, item.image).setText(
                            R.id.tv_name,
                            item.name
                        ).setGone(
                            R.id.tv_new,
                            item.image == R.mipmap.icon_superior && SpUtils.getBoolean(
                                context,
                                "SUPERIOR_FLAG",
                                true
                            ) || item.image == R.mipmap.ic_become_promoter
                        )
                    }
                }
            }

        // The adapter is read back from the view to attach the listener, using the same instance
        // that was just created.
        val adapter = rv_tools.adapter as CommonAdapter<*>
        adapter.setOnItemClickListener { _, _, position ->
            if (BaseApplication.getInstance().isLogin) {
                // Dispatch is by the tile's image resource rather than its position, so each tile
                // keeps opening the same screen wherever it sits in the grid.
                when(tools[position].image) {
                    R.mipmap.ic_become_promoter -> {
                        eventToolUpgradeRoleClick()
                        IntentHelper.showBecomePromoterActivity(context)
                    }
                    R.mipmap.ic_monitor_manager -> {
                        IntentHelper.showClassMonitorHomeActivity(context)
                    }
                    R.mipmap.icon_26800 -> {
                        eventTool26800Click()
                        IntentHelper.showBuyCerealActivity(context)
                    }
                    R.mipmap.icon_address -> {
                        eventToolAddressClick()
                        IntentHelper.showMyAddressListActivity(context, true)
                    }
                    R.mipmap.icon_baby -> {
                        eventToolBabyInfoClick()
                        IntentHelper.showBabyInfoActivity(context)
                    }
                    R.mipmap.icon_convert_code -> {
                        eventToolExchangeCodeClick()
                        IntentHelper.showUseExchangeCodeActivity(context)
                    }
                    R.mipmap.icon_customer_service -> {
                        eventToolCustomServiceClick()
                        // A non-empty service-time text means chat is currently outside service
                        // hours. The text is shown left-aligned in a dialog with a single
                        // acknowledge button, and the enter listener receives this fragment to
                        // continue from there. An empty text opens the chat screen directly.
                        val customServiceTime = BaseApplication.getInstance().customServiceTime
                        if (customServiceTime.isNotEmpty()) {
                            val dialogContent = DialogContent()
                            dialogContent.title = "当前非服务时间段"
                            dialogContent.content = BaseApplication.getInstance().customServiceTime
                            dialogContent.ok = "知道了"
                            dialogContent.showCancelBtn = false
                            dialogContent.gravity = Gravity.START
                            CommonDialogFragment.newInstance(dialogContent)
                                .setOnEnterListener(QiyuEnterListener(this@MeV2Fragment))
                                .show(childFragmentManager, "CommonDialogFragment")
                        } else {
                            IntentHelper.showQiyuActivity(context)
                        }
                    }
                    R.mipmap.icon_deposit -> {
                        eventToolMyDepositClick()
                        IntentHelper.showDepositListActivity(context)
                    }
                    R.mipmap.icon_help_center -> {
                        eventToolHelpCenterClick()
                        IntentHelper.showHelpCenterActivity(context)
                    }
                    R.mipmap.icon_school_course -> {
                        eventTool2680Click()
                        getLastCampId()
                    }
                    R.mipmap.icon_superior -> {
                        eventToolSuperiorClick()
                        IntentHelper.showSuperiorActivity(context)
                    }
                }
            } else {
                // Any tile tapped while logged out leads to the login screen instead of the tile's
                // screen.
                IntentHelper.showLoginActivity(context)
            }
        }
    }

    /**
     * Every listed view routes to this fragment's onClick, which branches on the view id.
     */
    private fun setOnClick() {
        iv_drafts.setOnClickListener(this)
        iv_setting.setOnClickListener(this)
        tv_common_tool.setOnClickListener(this)
        rl_join_vip.setOnClickListener(this)
        rl_vip_layout.setOnClickListener(this)
        tv_update_identify.setOnClickListener(this)
        rl_notification_layout.setOnClickListener(this)

        fl_card_manager.setOnClickListener(this)
        ll_member.setOnClickListener(this)
        ll_award.setOnClickListener(this)
        ll_to_coupon_list.setOnClickListener(this)
        rl_invite_gift.setOnClickListener(this)
        ll_to_points_exchange.setOnClickListener(this)

        tv_all_orders.setOnClickListener(this)
        fl_order_confirm.setOnClickListener(this)
        fl_order_pay.setOnClickListener(this)
        fl_order_receive.setOnClickListener(this)
        fl_order_return.setOnClickListener(this)
        rl_user_info.setOnClickListener(this)
        ll_service_introduce.setOnClickListener(this)
        ll_invite_friends.setOnClickListener(this)
        tv_my_home.setOnClickListener(this)
        iv_message.setOnClickListener(this)
        iv_activity_entrance.setOnClickListener(this)
        sd_avatar.setOnClickListener(this)
        ll_to_cereal_list.setOnClickListener(this)
        iv_upgrade.setOnClickListener(this)
        iv_monitor.setOnClickListener(this)
        ll_experience.setOnClickListener(this)
        fl_score.setOnClickListener(this)
    }

    /**
     * Binds the local user object into the header, membership card and counters. It uses three
     * layouts: a collapsed one for role below 2 with subStatus 6, a role-based one otherwise, and
     * a logged-out fallback when there is no user.
     */
    private fun getUserInfo() {
        val user = BaseApplication.getInstance().user_2
        if (user != null) {
            // The experience row is shown only for a logged-in user with role exactly 1, and its
            // amount comes from presentAmount.
            ll_experience.visibility = if (BaseApplication.getInstance().isLogin && user.role == 1)View.VISIBLE else View.GONE
            tv_experience_amount.text = user.presentAmount.toString()
            // The assistant-apply icon needs a logged-in user with a role above 1 and haveApply
            // equal to 2.
            iv_monitor.visibility = if (BaseApplication.getInstance().isLogin && user.role > 1 && user.haveApply == 2) View.VISIBLE else View.GONE
            // An empty avatar string falls back to a local placeholder image instead of loading a
            // URI.
            if (user.accountVo.avatar.isEmpty()) {
                sd_avatar.setActualImageResource(R.mipmap.no_data)
            } else {
                sd_avatar.setImageURI(user.accountVo.avatar)
            }
            tv_nickname.text = user.accountVo.nickname
            // This collapsed branch hides the role tag, the membership card, the notification bar,
            // the agent and service-introduction sections and the cereal row. It also removes the
            // header padding and clears the header's selected state.
            if (user.role < 2 && user.subStatus == 6) {
                tv_account_tag.visibility = View.GONE
                ll_header.isSelected = false
                ll_header.setPadding(0, 0, 0, 0)
                sl_vip_layout.visibility = View.GONE
                rl_notification_layout.visibility = View.GONE
                ll_agent_layout.visibility = View.GONE
                rl_service_introduce_layout.visibility = View.GONE
                // In the collapsed layout, the invite-gift banner depends only on whether
                // managerDes has text.
                rl_invite_gift.visibility = if (user.managerDes.isNotEmpty()) View.VISIBLE else View.GONE
                ll_to_cereal_list.visibility = View.GONE
            } else {
                // From role 2 upward the cereal row, role tag, notification bar, agent layout and
                // service introduction all appear. Lower roles see none of them.
                ll_to_cereal_list.visibility =
                    if (user.role >= 2) View.VISIBLE else View.GONE
                tv_account_tag.visibility =
                    if (user.role >= 2) View.VISIBLE else View.GONE
                // Role 2 and role 3 get their own badge, and every other role, including those for
                // which the tag is hidden, falls through to the role-4 image.
                tv_account_tag.setImageResource(
                    if (user.role == 2) R.mipmap.ic_me_role_2 else if (user.role == 3) R.mipmap.ic_me_role_3 else R.mipmap.ic_me_role_4
                )
                ll_header.isSelected = true
                // The 58 dp bottom padding on the selected header makes room for the membership
                // card below it; the collapsed and logged-out layouts reset it to zero.
                ll_header.setPadding(0, 0, 0, ConvertUtils.dp2px(58f))
                sl_vip_layout.visibility = View.VISIBLE
                rl_notification_layout.visibility =
                    if (user.role >= 2) View.VISIBLE else View.GONE
                ll_agent_layout.visibility =
                    if (user.role >= 2) View.VISIBLE else View.GONE
                rl_service_introduce_layout.visibility =
                    if (user.role >= 2) View.VISIBLE else View.GONE
                // The invite-gift banner is the inverse of role 2 or higher: it is shown only to
                // lower roles.
                rl_invite_gift.visibility = if (user.role >= 2) View.GONE else View.VISIBLE
                // The label is hidden only for a role of 2 or higher with no card stock, no
                // service cards and no card status. The same test shows tv_join_now, hides
                // ll_show_my_subscribe and picks the target screen for rl_vip_layout in onClick.
                tv_service_status.visibility =
                    if (user.role >= 2 && user.totalCardStocks == 0 && user.serviceCardCount == 0 && user.userServiceCardStatus == null) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                // Unactivated stock takes precedence over the card status. For example,
                // serviceCardCount 0 with totalCardStocks 3 shows the not-activated label whatever
                // the status is. Statuses not listed give an empty label.
                tv_service_status.text = if (user.serviceCardCount == 0 && user.totalCardStocks > 0) {
                    "未激活"
                } else when (user.userServiceCardStatus) {
                    2 -> "暂停中"
                    10 -> "服务中"
                    45 -> "已过期"
                    50 -> "服务中"
                    else -> ""
                }
                // The background follows the same precedence as the label. Statuses that are not
                // listed, including a null status, fall back to the yellow background.
                tv_service_status.setBackgroundResource(
                    if (user.serviceCardCount == 0 && user.totalCardStocks > 0) {
                        R.mipmap.bg_service_status_hed
                    } else when (user.userServiceCardStatus) {
                        2 -> R.mipmap.bg_service_status_gray
                        10 -> R.mipmap.bg_service_status_yellow
                        45 -> R.mipmap.bg_service_status_hed
                        50 -> R.mipmap.bg_service_status_yellow
                        else -> R.mipmap.bg_service_status_yellow
                    }
                )
                // The renew button is shown only for status 45, the same status that gets the
                // expired label above.
                tv_continue_card.visibility = when (user.userServiceCardStatus) {
                    45 -> View.VISIBLE
                    else -> View.GONE
                }
                tv_join_now.visibility =
                    if (user.role >= 2 && user.totalCardStocks == 0 && user.serviceCardCount == 0 && user.userServiceCardStatus == null) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                // The subscription link is hidden for status 45 and for the no-card case described
                // above.
                ll_show_my_subscribe.visibility =
                    if (user.userServiceCardStatus == 45 || user.role >= 2 && user.totalCardStocks == 0 && user.serviceCardCount == 0 && user.userServiceCardStatus == null) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                // The description shows a formatted date for status 10 (expireTime) and status 2
                // (overStopTime); any other status shows the fixed slogan.
                tv_service_des.text = when (user.userServiceCardStatus) {
                    45 -> "您的会员已过期"
                    10 -> DateUtils.getDate2String(user.expireTime, "yyyy-MM-dd") + "过期"
                    2 -> "暂停至" + DateUtils.getDate2String(user.overStopTime, "yyyy-MM-dd")
                    else -> "共享绘本 · 伴读技巧 · 家长课堂"
                }
            }
            // Points, coupon counts and the fields below are bound in both the collapsed and the
            // role-based layouts.
            tv_points.text = user.points.toString()
            tv_coupon_count.text = user.couponCount.toString()
            // The join-membership banner is shown only to a role-1 user who has no card.
            rl_join_vip.visibility =
                if (user.hasCard() || user.role != 1) View.GONE else View.VISIBLE
            // The identity prompt is shown only when authentication equals 2; onClick opens the
            // identification screen from it.
            tv_update_identify.visibility =
                if (user.authentication == 2) View.VISIBLE else View.GONE
            // Counts get a unit suffix; for example, totalCardStocks 5 renders as "5张".
            tv_card_stocks.text = "${user.totalCardStocks}张"
            tv_members.text = "${user.membersCount}人"
            // The avatar frame is visible only when the account has a pendant image set.
            avatar_parent.visibility = if (user.accountVo.avatarPendant.isNotEmpty()) View.VISIBLE else View.GONE
        } else {
            // Used when there is no user object. It resets the tab to a logged-out look with zero
            // counters and the join banner visible.
            sd_avatar.setActualImageResource(R.mipmap.no_data)
            tv_nickname.text = "请先登录"
            tv_points.text = "0"
            tv_coupon_count.text = "0"
            tv_account_tag.visibility = View.GONE
            ll_header.isSelected = false
            ll_header.setPadding(0, 0, 0, 0)
            rl_join_vip.visibility = View.VISIBLE
            tv_update_identify.visibility = View.GONE
            sl_vip_layout.visibility = View.GONE
            rl_notification_layout.visibility = View.GONE
            ll_agent_layout.visibility = View.GONE
            rl_service_introduce_layout.visibility = View.GONE
            rl_invite_gift.visibility = View.GONE
            avatar_parent.visibility = View.GONE
            ll_to_cereal_list.visibility = View.GONE
        }
    }

    /**
     * Hides the five order badges and the score badge together; getOrderNum shows them again for
     * any non-zero count.
     */
    fun hideOrderMsgCount() {
        tv_wait_for_confirm_order_count.visibility = View.GONE
        tv_wait_for_pay_order_count.visibility = View.GONE
        tv_wait_for_receive_order_count.visibility = View.GONE
        tv_wait_for_return_back_order_count.visibility = View.GONE
        tv_score_count.visibility = View.GONE
    }

    /**
     * Removes the branch tile from the live adapter data if it is present, without rebuilding the
     * grid. The flag is cleared by the caller.
     */
    fun hide26800() {
        val adapter = rv_tools.adapter as CommonAdapter<ToolBean>
        // Looks up the tile by its image, so it works wherever the tile sits. The index lookup
        // matches that same element, which makes the -1 guard a fallback only.
        adapter.data.find { it.image == R.mipmap.icon_26800 }?.let {
            val index = adapter.data.indexOf(it)
            if (index != -1) {
                adapter.remove(index)
            }
        }
    }

    /**
     * 退出登录UI
     */
    fun logoutUI() {
        // Hides only these two role-dependent entries. The rest of the logged-out layout is
        // applied by getUserInfo's fallback branch on the next refreshView.
        ll_experience.visibility = View.GONE
        iv_monitor.visibility = View.GONE
    }

    /**
     * Asks the server whether the branch-registration tile should be offered. It updates both the
     * cached flag and the live grid so that the current grid and later rebuilds stay consistent.
     */
    private fun toBuyBranch() {
        if (activity == null) {
            return
        }
        if (BaseApplication.getInstance().isLogin) {
            RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.TO_BUY_BRANCH_SHOW, object : RequestHelper.OnDataBack<Boolean?> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    // A null answer is treated like false and removes the tile.
                    if (pData != null && pData) {
                        //是分会长
                        show26800 = true
                        val adapter = rv_tools.adapter as CommonAdapter<ToolBean>
                        // The existence check keeps repeated refreshes from adding the tile twice.
                        if (adapter.data.find { it.image == R.mipmap.icon_26800 } == null) {
                            adapter.addData(ToolBean(R.mipmap.icon_26800, "注册分会长"))
                        }
                    } else {
                        show26800 = false
                        hide26800()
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
     * Fetches the cereal balance and writes it into tv_cereal_count. Failures only show a toast
     * and leave the previous text in place.
     */
    private fun getCerealDetail() {
        if (activity == null) {
            return
        }
        if (BaseApplication.getInstance().isLogin) {
            RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.CEREAL_DETAIL, object :
                RequestHelper.OnDataBack<CerealDetailBean> {
                override fun onData(pData: CerealDetailBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        // The available amount is passed through AppUtil.subZeroAndDot before it
                        // is displayed.
                        tv_cereal_count.text = AppUtil.subZeroAndDot(it.availableCerealAmount)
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
     * Fills the five order-status badges from one ORDER_NUMBERS response.
     */
    private fun getOrderNum() {
        RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.ORDER_NUMBERS, object : RequestHelper.OnDataBack<OrderNumberBean> {
            override fun onData(pData: OrderNumberBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    // Each badge follows the same rule: a count of 0 hides it, counts up to 99 are
                    // shown as they are, and anything above that shows "99+". For example, 5 shows
                    // "5" and 150 shows "99+".
                    tv_wait_for_confirm_order_count.visibility =
                        if (pData.waitConfirmBagOrderCount == 0) View.GONE else View.VISIBLE
                    tv_wait_for_confirm_order_count.text =
                        if (pData.waitConfirmBagOrderCount > 99) "99+" else "${pData.waitConfirmBagOrderCount}"
                    tv_wait_for_pay_order_count.visibility =
                        if (pData.waitPayOrderCount == 0) View.GONE else View.VISIBLE
                    tv_wait_for_pay_order_count.text =
                        if (pData.waitPayOrderCount > 99) "99+" else "${pData.waitPayOrderCount}"
                    tv_wait_for_receive_order_count.visibility =
                        if (pData.waitReceivedOrderCount == 0) View.GONE else View.VISIBLE
                    tv_wait_for_receive_order_count.text =
                        if (pData.waitReceivedOrderCount > 99) "99+" else "${pData.waitReceivedOrderCount}"
                    tv_wait_for_return_back_order_count.visibility =
                        if (pData.waitReturnOrderCount == 0) View.GONE else View.VISIBLE
                    tv_wait_for_return_back_order_count.text =
                        if (pData.waitReturnOrderCount > 99) "99+" else "${pData.waitReturnOrderCount}"
                    tv_score_count.visibility =
                        if (pData.scoreCount == 0) View.GONE else View.VISIBLE
                    tv_score_count.text = if (pData.scoreCount > 99) "99+" else "${pData.scoreCount}"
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
     * Shows the available referral award. The double is first converted to a string by
     * AppUtil.doubleToString and then passed through subZeroAndDot.
     */
    private fun getReferAward() {
        RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.REFER_AWARD, object : RequestHelper.OnDataBack<AwardBean> {
            override fun onData(pData: AwardBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    tv_award.text =
                        "${AppUtil.subZeroAndDot(AppUtil.doubleToString(pData.availableAward))}"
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
     * Fetches the latest notice for the notification bar. Its callback runs after getUserInfo and
     * can hide the bar that getUserInfo made visible.
     */
    private fun getLastNews() {
        if (activity == null) {
            return
        }
        RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.GET_LAST_NEWS, object : RequestHelper.OnDataBack<LastNotificationBean> {
            override fun onData(pData: LastNotificationBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    // The bar stays hidden for roles below 2 and whenever the latest title is
                    // empty.
                    rl_notification_layout.visibility = if (BaseApplication.getInstance().user_2.role < 2 || pData.title.isEmpty()) View.GONE else View.VISIBLE
                    tv_notification_content.text = pData.title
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
     * 获取通知是否有未阅读内容
     */
    private fun getToastUnReadNewsOfNotification() {
        // Skips the request when the fragment is detached, because requireActivity would throw.
        if (activity == null) {
            return
        }
        RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.GET_TOAST_UNREAD_NEWS, object : RequestHelper.OnDataBack<List<NotificationBean>?> {
            override fun onData(pData: List<NotificationBean>?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    // Only notices that are forced and not expired count. If none remain, no
                    // dialog opens.
                    val showNews = pData.filter { !it.expired && it.forced }
                    if (showNews.isNotEmpty()) {
                        val dialogContent = DialogContent()
                        // The title embeds the count; for example, two qualifying notices give
                        // "你有2条新通知未查看".
                        dialogContent.title = "你有${showNews.size}条新通知未查看"
                        var content = ""
                        // Each title is wrapped in 《》 and followed by a newline, so notices titled
                        // A and B give "《A》\n《B》\n".
                        for (bean in showNews) {
                            content += "《${bean.title}》\n"
                        }
                        dialogContent.content = content
                        dialogContent.showCancelBtn = false
                        dialogContent.ok = "查看"
                        dialogContent.gravity = Gravity.CENTER
                        // Touching outside cannot close the dialog, and its only button hands
                        // control to UnReadNotificationEnterListener with this fragment.
                        CommonDialogFragment.newInstance(dialogContent)
                            .setOnEnterListener(UnReadNotificationEnterListener(this@MeV2Fragment))
                            .setCanceledOnTouchOutside(false)
                            .show(childFragmentManager, "CommonDialogFragment")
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
     * Looks up the latest camp id and opens its detail screen.
     */
    private fun getLastCampId() {
        if (activity == null) {
            return
        }
        // The progress dialog is dismissed on both the success path and the failure path below.
        showProgressDialog()
        RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.GET_LATEST_CAMP, object : RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    // A null id just closes the dialog without navigating. Otherwise the id is
                    // passed together with the fixed value 2.
                    IntentHelper.show2680GetDetailActivity(context, pData, 2)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 获取晋升状态
     */
    private fun getUserUpdateInfo() {
        if (activity == null) {
            return
        }
        RequestHelper.doBaseRequest(
            requireActivity(),
            0,
            null,
            null,
            Urls.GET_USER_UPDATE_INFO,
            object : RequestHelper.OnDataBack<UpgradeInfoBean?> {
                // The response is cached so that a later tap on the icon can route through
                // jumpUpgradeActivity.
                override fun onData(pData: UpgradeInfoBean?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        upgradeInfoBean = pData
                        // toRole is compared as a string; "2" selects ic_upgrade and every other
                        // value selects the role-3 icon.
                        iv_upgrade.setImageResource(
                            if (upgradeInfoBean!!.toRole == "2") R.mipmap.ic_upgrade else R.mipmap.ic_upgrade_role_3
                        )
                        // The icon is visible for status 1 or 2; any other status hides it while
                        // the cached info remains.
                        iv_upgrade.visibility = if (pData.status == 1 || pData.status == 2) {
                            View.VISIBLE
                        } else {
                            View.GONE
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
     * A callback that ignores both the result and any failure, used for a request whose response
     * is not needed.
     */
    private class BlockMissionAlertCallback : RequestHelper.OnDataBack<Any> {
        override fun onData(
            pData: Any?,
            hasMore: Boolean?,
            dataCount: String?
        ) {

        }

        override fun onFail(resultStatus: ResultStatusBean?) {

        }
    }

    /**
     * Reports to BLOCK_MISSION_ALERT and discards the outcome. It returns early when the fragment
     * is detached.
     */
    internal fun blockMissionAlert() {
        if (activity == null) {
            return
        }
        RequestHelper.doBaseRequest(
            requireActivity(),
            0,
            null,
            null,
            Urls.BLOCK_MISSION_ALERT,
            BlockMissionAlertCallback()
        )
    }

    /**
     * Works in two steps. It first asks whether an alert is due today, and only if the answer is
     * true does it fetch the upgrade info for the popup.
     */
    private fun showUpgradePopup() {
        if (activity == null) {
            return
        }
        RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.HAVE_TODAY_ALERT, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null && pData) {
                    // The activity is checked again because the first response can arrive after
                    // the fragment has been detached.
                    if (activity == null) {
                        return
                    }
                    // The progress dialog opened here is not closed within this method.
                    // UpgradePopupCallback receives the fragment and handles the second response.
                    showProgressDialog()
                    RequestHelper.doBaseRequest(
                        requireActivity(),
                        0,
                        null,
                        null,
                        Urls.GET_USER_UPDATE_INFO,
                        UpgradePopupCallback(this@MeV2Fragment)
                    )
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
     * Shows the promotion popup at most once per showBranch2680Popup flag. Choosing its item
     * follows the same camp lookup as the tool tile.
     */
    private fun show2680Popup() {
        if (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user_2.showBranch2680Popup) {
            Present2680Popup(requireActivity(), object : OnItemClickListener {
                override fun OnItemClick(position: Int) {
                    getLastCampId()
                }
            }).showPopupWindow()
            // The flag is cleared locally and the display is then reported to the server, so the
            // popup does not come back on the next visibility change.
            BaseApplication.getInstance().user_2.showBranch2680Popup = false
            showBranch2680Record()
        }
    }

    /**
     * 资料完善弹窗
     */
    private fun showEditBirthdayInfoPopup() {
        // Both login and an attached activity are required before the check request is made.
        if (BaseApplication.getInstance().isLogin && activity != null) {
            checkBirthdayCondition()
        }
    }

    /**
     * 验证生日入口
     */
    private fun checkBirthdayCondition() {
        if (activity == null) return
        RequestHelper.doBaseRequest(
            requireActivity(),
            0,
            null,
            null,
            Urls.CHECK_BIRTHDAY_CONDITION,
            object : RequestHelper.OnDataBack<CheckBirthdayBean?> {
                override fun onData(
                    pData: CheckBirthdayBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.let {
                        // The checks are in priority order. Missing area or birthday data gets a
                        // non-dismissable dialog first, then a missing gift address, and only then
                        // the plain birthday popup. At most one of the three appears.
                        if (it.needArea || it.needBirthday) {
                            //需要地址/生日
                            val dialogContent = DialogContent()
                            dialogContent.title = "经营资料完善"
                            // The dialog body comes from the server's headerStr. The bean itself
                            // is passed to the enter listener for the next step.
                            dialogContent.content = it.headerStr
                            dialogContent.showCancelBtn = false
                            dialogContent.ok = "确定"
                            dialogContent.gravity = Gravity.CENTER
                            CommonDialogFragment.newInstance(dialogContent)
                                .setOnEnterListener(BirthdayConditionEnterListener(this@MeV2Fragment, it))
                                .setCanceledOnTouchOutside(false)
                                .show(childFragmentManager, "CommonDialogFragment")
                        } else if (it.needBirthdayGiftAddress) {
                            //需要收货地址
                            EditBirthdayInfoPopup(requireActivity(), it).showPopupWindow()
                        } else if (it.showBirthday) {
                            //填写生日
                            BirthdayPopup(requireActivity(), it).showPopupWindow()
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
     * Reports to SHOW_BRANCH_2680_RECORD that the promotion popup was shown; the response goes to
     * Branch2680RecordCallback.
     */
    private fun showBranch2680Record() {
        if (activity == null) {
            return
        }
        RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.SHOW_BRANCH_2680_RECORD, Branch2680RecordCallback())
    }

    /**
     * Routes from the cached upgrade info. Status 1 and status 2 step 1 both open the question
     * screen but pass a different flag, status 3 opens the completion screen, and other statuses
     * or steps do nothing.
     */
    internal fun jumpUpgradeActivity() {
        upgradeInfoBean?.let {
            when (it.status) {
                1 -> {
                    IntentHelper.showStartAnswerQuestionActivity(context, it.toRole, false)
                }
                2 -> {
                    when (it.step) {
                        1 -> { // 未答题
                            IntentHelper.showStartAnswerQuestionActivity(context, it.toRole, true)
                        }
                        2 -> { //未上传个人信息
                            IntentHelper.showIdentificationActivity(context, true, it.toRole)
                        }
                        // Step 3 opens the protocol-signing screen for the target role.
                        3 -> {
                            IntentHelper.showSignUpgradeProtocolActivity(context, it.toRole)
                        }
                    }
                }
                3 -> { //已完成
                    IntentHelper.showFinishUpgradeActivity(context)
                }
            }
        }
    }

    /**
     * 是否满足申请助教
     */
    private fun getApplyTips() {
        if (activity == null) return
        showProgressDialog()
        RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.GET_APPLY_TIPS, object : RequestHelper.OnDataBack<ApplyTipsBean?> {
            override fun onData(pData: ApplyTipsBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    // When tips is true, the server's remarks are shown and nothing is opened.
                    // Otherwise the user goes to identification if authentication is not 1, or to
                    // the apply screen.
                    if (it.tips) {
                        showDialog(it.remarks)
                    } else if (BaseApplication.getInstance().user_2.authentication != 1) {
                        IntentHelper.showIdentificationActivity(context)
                        AppUtil.showShort("请先实名认证")
                    } else {
                        IntentHelper.showApplyMonitorHomeActivity(context)
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Joins the lines with newlines, leaving no newline after the final entry, and shows them in a
     * single-button dialog.
     */
    private fun showDialog(list: List<String>) {
        val dialogContent = DialogContent().apply {
            content = ""
            list.forEach {
                // The comparison is by value against the last element, so ["x","y","x"] produces
                // "xy\nx".
                content += if (it == list[list.size - 1]) {
                    it
                } else {
                    "${it}\n"
                }
            }
            ok = "知道了"
            showCancelBtn = false
        }
        CommonDialogFragment.newInstance(dialogContent).show(childFragmentManager, "CommonDialogFragment")
    }

    /**
     * Routes clicks on every view wired in setOnClick.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            // The hidden tool counter is handled before the login check, so it works while logged
            // out.
            if (it.id == R.id.tv_common_tool) {
                // Taps 1 through 20 only count up. The 21st tap, when the count is already 20,
                // resets it and opens the environment switch.
                if (commonToolClickCount >= 20) {
                    commonToolClickCount = 0
                    IntentHelper.showChangeEnvironment(context)
                } else {
                    commonToolClickCount += 1
                }
                return
            }
            // Every other target requires login; a logged-out tap on any of them opens the login
            // screen.
            if (BaseApplication.getInstance().isLogin) {
                when (it.id) {
                    R.id.fl_score -> {
                        IntentHelper.showMyScoreActivity(context)
                    }
                    R.id.ll_to_cereal_list -> {
                        IntentHelper.showCerealDetailListActivity(context)
                    }
                    R.id.ll_experience -> {
                        IntentHelper.showMyExperienceActivity(context)
                    }
                    R.id.iv_monitor -> {
                        getApplyTips()
                    }
                    R.id.iv_upgrade -> {
                        if (BaseApplication.getInstance().isLogin) {
                          jumpUpgradeActivity()
                        } else {
                            IntentHelper.showLoginActivity(context)
                        }
                    }
                    R.id.iv_activity_entrance -> {
                        eventMineNewMemberTaskClick()
                        IntentHelper.showWebViewActivity(context, Constants.NEW_BIE_URL)
                    }
                    R.id.iv_message -> {
                        IntentHelper.showMessageHomeActivity(context)
                    }
                    // The invite-friends entry and the invite-gift banner lead to the same
                    // invitation screen.
                    R.id.ll_invite_friends, R.id.rl_invite_gift -> {
                        eventMineInviteOthersClick()
                        IntentHelper.showInvitationActivity(context)
                    }
                    R.id.tv_my_home -> {
                        eventMinePersonalHomepageClick()
                        IntentHelper.showUserHomeV2Activity(context, BaseApplication.getInstance().user_2.id)
                    }
                    R.id.tv_update_identify -> {
                        IntentHelper.showIdentificationActivity(context)
                    }
                    R.id.ll_service_introduce -> {
                        eventMineServiceIntroductionClick()
                        IntentHelper.showChooseServiceActivity(context)
                    }
                    R.id.rl_notification_layout -> {
                        eventMineNotificationClick()
                        IntentHelper.showNotificationListActivity(context)
                    }
                    // Users with no card stock, no cards and no status are sent to choose a
                    // service, using the same test that shows tv_join_now in getUserInfo. Everyone
                    // else sees their subscribed cards.
                    R.id.rl_vip_layout -> {
                        eventMineMySubscriptionClick()
                        val user = BaseApplication.getInstance().user_2
                        if (user.role >= 2 && user.totalCardStocks == 0 && user.serviceCardCount == 0 && user.userServiceCardStatus == null) {
                            IntentHelper.showChooseServiceActivity(context)
                        } else {
                            IntentHelper.showMySubscribedCardActivity(context)
                        }
                    }
                    R.id.sd_avatar -> {
                        eventMineAvatarClick()
                        IntentHelper.showUserHomeV2Activity(context, BaseApplication.getInstance().user_2.id)
                    }
                    R.id.rl_join_vip -> {
                        IntentHelper.showChooseServiceActivity(context)
                    }
                    R.id.fl_card_manager -> {
                        IntentHelper.showCardManagerActivity(context)
                    }
                    R.id.ll_member -> {
                        IntentHelper.showWebViewActivity(context, Constants.CRM)
                    }
                    R.id.ll_award -> {
                        IntentHelper.showAwardManagerActivity(context)
                    }
                    R.id.ll_to_coupon_list -> {
                        IntentHelper.showCouponListActivity(context, 1)
                    }
                    R.id.ll_to_points_exchange -> {
                        IntentHelper.showPointsExchangeActivity(context)
                    }
                    // Each order entry opens the order screen on a fixed tab: all orders 0,
                    // confirm 1, pay 2, receive 3 and return 4.
                    R.id.fl_order_return -> {
                        eventEntryOrderList()
                        IntentHelper.showOrderActivity(context, 4)
                    }
                    R.id.fl_order_receive -> {
                        eventEntryOrderList()
                        IntentHelper.showOrderActivity(context, 3)
                    }
                    R.id.fl_order_pay -> {
                        eventEntryOrderList()
                        IntentHelper.showOrderActivity(context, 2)
                    }
                    R.id.fl_order_confirm -> {
                        eventEntryOrderList()
                        IntentHelper.showOrderActivity(context, 1)
                    }
                    R.id.tv_all_orders -> {
                        eventEntryOrderList()
                        IntentHelper.showOrderActivity(context, 0)
                    }
                    R.id.iv_setting -> {
                        IntentHelper.showSettingActivity(context)
                    }
                    R.id.iv_drafts -> {
                        IntentHelper.showDraftBoxActivity(context)
                    }
                }
            } else {
                IntentHelper.showLoginActivity(context)
            }
        }
    }
}
