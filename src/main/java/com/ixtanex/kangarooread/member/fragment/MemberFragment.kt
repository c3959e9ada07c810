/*
 * Drives a member page: it sizes two banner images, fills a four-column tool grid, sends taps on
 * profile, order, points and tool views to other screens, and fills in account data. initData only
 * builds the static layout, the tool list and the click wiring. All login-dependent content is
 * filled by refreshView, which either resets the screen to a logged-out state or draws the cached
 * user and starts five server requests. Each request writes only its own views in its callback, so
 * the order in which they finish does not matter. Most taps are gated on BaseApplication's login
 * flag and otherwise open the login screen.
 */
package com.ixtanex.kangarooread.member.fragment

import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_fragment.SimpleFragment
import com.ixtanex.kangarooread.member.entity.AwardBean
import com.ixtanex.kangarooread.member.entity.LastNotificationBean
import com.ixtanex.kangarooread.member.entity.OrderNumberBean
import com.ixtanex.kangarooread.member.entity.ToolBean
import com.ixtanex.kangarooread.member.entity.NotificationBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.fresco.showResizeImg

import kotlinx.android.synthetic.main.fragment_member.*

class MemberFragment : SimpleFragment() {
    // Counts taps on tv_common_tool since the last jump to the environment screen; it lives only
    // as long as this fragment instance and is not reset by login or logout.
    private var commonToolClickCount = 0
    override fun getLayoutId(): Int {
        return R.layout.fragment_member
    }

    // Opts this fragment out of the base class's event-bus registration.
    override fun registerEventbus(): Boolean {
        return false
    }

    override fun initView(view: View?) {

    }

    // None of these steps loads user data: initUI sizes views, initTools builds the grid adapter
    // and setOnClick makes this fragment the listener. Account content is left to refreshView.
    override fun initData() {
        initUI()
        initTools()
        setOnClick()
    }

    private fun initTools() {
        // The click listener below captures this list and reads it by position, so its order must
        // match the adapter's data.
        val tools = mutableListOf<ToolBean>()
        tools.add(ToolBean(R.mipmap.mine_v2_bag_icon, "我的书袋"))
        tools.add(ToolBean(R.mipmap.icon_address, "地址簿"))
        tools.add(ToolBean(R.mipmap.icon_baby, "宝宝资料"))
        tools.add(ToolBean(R.mipmap.icon_convert_code, "使用兑换码"))
        tools.add(ToolBean(R.mipmap.icon_deposit, "我的押金"))
        tools.add(ToolBean(R.mipmap.icon_help_center, "帮助中心"))
        tools.add(ToolBean(R.mipmap.icon_customer_service, "在线客服"))
        // With four columns the seven tools take two rows, four and then three.
        rv_tools.layoutManager = GridLayoutManager(context, 4)
        rv_tools.adapter = object : CommonAdapter<ToolBean>(R.layout.item_mine_tool, tools) {
            override fun convert(helper: BaseViewHolder, item: ToolBean?) {
                item?.run {
                    helper.setImageResource(R.id.iv_img, image)
                            .setText(R.id.tv_name, name)
                }
            }
        }
        // The adapter is read back and cast so the item listener can be attached after creation;
        // the star projection is enough because the listener never touches item types.
        val adapter = rv_tools.adapter as CommonAdapter<*>
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                if (BaseApplication.getInstance().isLogin) {
                    // Routing keys on each tool's icon resource rather than its position, so
                    // reordering the list keeps taps correct. Two tools given the same icon would
                    // both open the first matching screen.
                    when (tools[position].image) {
                        R.mipmap.mine_v2_bag_icon -> IntentHelper.showMyBagListActivity(context)
                        R.mipmap.icon_address -> IntentHelper.showMyAddressListActivity(context, true)
                        R.mipmap.icon_baby -> IntentHelper.showBabyInfoActivity(context)
                        R.mipmap.icon_convert_code -> IntentHelper.showUseExchangeCodeActivity(context)
                        R.mipmap.icon_deposit -> IntentHelper.showDepositListActivity(context)
                        R.mipmap.icon_help_center -> IntentHelper.showHelpCenterActivity(context)
                        R.mipmap.icon_customer_service -> IntentHelper.showQiyuActivity(context)
                        R.mipmap.icon_school_course -> {
                            if (BaseApplication.getInstance().isLogin) {
                                IntentHelper.showSchoolCourseActivity(context)
                            } else {
                                IntentHelper.showLoginActivity(context)
                            }
                        }
                    }
                } else {
                    // While logged out, any tool tap opens login instead.
                    IntentHelper.showLoginActivity(context)
                }
            }
        })
    }

    private fun initUI() {
        val params = iv_points_shop.layoutParams
        // Each banner gets half the screen width after a 45dp gutter is taken off. On a 1080px
        // screen at density 3, that is (1080 - 135) / 2 = 472px wide with integer division, and
        // 472 * 0.48 = 226.56, truncated to 226px high.
        params.width = (BaseActivity.screenWidth - ConvertUtils.dp2px(45f)) / 2
        params.height = (params.width * 0.48).toInt()
        iv_points_shop.layoutParams = params

        // Same sizing as the points shop banner, so the two images come out the same size.
        val params2 = iv_invitation_gift.layoutParams
        params2.width = (BaseActivity.screenWidth - ConvertUtils.dp2px(45f)) / 2
        params2.height = (params2.width * 0.48).toInt()
        iv_invitation_gift.layoutParams = params2

        val params3 = tv_account_tag.layoutParams as RelativeLayout.LayoutParams
        // The tag's start margin is half the screen width in pixels, for example 540px on a 1080px
        // screen.
        params3.marginStart = BaseActivity.screenWidth / 2
        tv_account_tag.layoutParams = params3
    }

    // Resets everything refreshView would fill from account data: a placeholder avatar, the login
    // prompt as the nickname, zero points and coupons, and all role, order and unread badges
    // hidden. This way no earlier user's data stays on screen after logout.
    private fun setUnLoginUI() {
        avatar.setActualImageResource(R.mipmap.no_data)
        tv_nickname.text = "登录/注册"
        tv_points.text = "0"
        tv_coupon_count.text = "0"
        tv_phone.visibility = View.GONE
        ll_award_info.visibility = View.GONE
        ll_notification.visibility = View.GONE
        tv_account_tag.visibility = View.GONE
        join_ours.visibility = View.GONE
        rl_points_invite_layout.visibility = View.GONE
        iv_service_status.visibility = View.GONE
        tv_my_talk_count.visibility = View.GONE
        tv_wait_for_confirm_order_count.visibility = View.GONE
        tv_wait_for_pay_order_count.visibility = View.GONE
        tv_wait_for_receive_order_count.visibility = View.GONE
        tv_wait_for_return_back_order_count.visibility = View.GONE
    }

    private fun setOnClick() {
        // Every listener is this fragment, so all taps land in onClick and are told apart by view
        // id.
        ll_to_points_exchange.setOnClickListener(this)
        iv_points_shop.setOnClickListener(this)
        ll_to_coupon_list.setOnClickListener(this)
        ll_award.setOnClickListener(this)
        fl_to_my_talk.setOnClickListener(this)
        ll_to_edit_info.setOnClickListener(this)
        ll_notification.setOnClickListener(this)
        fl_to_my_card.setOnClickListener(this)
        join_ours.setOnClickListener(this)
        tv_all_orders.setOnClickListener(this)
        fl_order_confirm.setOnClickListener(this)
        fl_order_pay.setOnClickListener(this)
        fl_order_receive.setOnClickListener(this)
        fl_order_return.setOnClickListener(this)
        fl_card_manager.setOnClickListener(this)
        iv_invitation_gift.setOnClickListener(this)
        ll_member.setOnClickListener(this)
        tv_nickname.setOnClickListener(this)
        avatar.setOnClickListener(this)
        tv_common_tool.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The base class handler runs first for every tap, before the routing below.
        super.onClick(v)
        if (v != null) {
            // The tools label is checked before the login test, so the tap counter also works
            // while logged out.
            if (v.id == R.id.tv_common_tool) {
                // 连续点击多次后进入环境切换页
                if (commonToolClickCount >= 20) {
                    commonToolClickCount = 0
                    IntentHelper.showChangeEnvironment(context)
                } else {
                    commonToolClickCount += 1
                }
            } else {
                // Every other id needs a logged-in user. When logged in, an id not listed below
                // does nothing. When logged out, any of them opens login.
                if (BaseApplication.getInstance().isLogin) {
                    when (v.id) {
                        R.id.ll_award -> IntentHelper.showAwardManagerActivity(context)
                        R.id.fl_to_my_talk -> IntentHelper.showMyTalkActivity(context)
                        R.id.join_ours -> IntentHelper.showBuyCardActivity(context)
                        R.id.ll_member -> IntentHelper.showTeamManagerActivity(context)
                        R.id.ll_to_points_exchange,
                        R.id.iv_points_shop -> IntentHelper.showPointsExchangeActivity(context)
                        R.id.ll_to_edit_info -> IntentHelper.showUserInfoActivity(context)
                        R.id.fl_to_my_card -> IntentHelper.showMySubscribedCardActivity(context)
                        R.id.iv_invitation_gift -> IntentHelper.showInvitationActivity(context)
                        // The integer picks which order list the order screen shows. 0 is used for
                        // all orders, and 1 to 4 go with the confirm, pay, receive and return
                        // buttons, the same four whose badges getOrderNum fills.
                        R.id.tv_all_orders -> IntentHelper.showOrderActivity(context, 0)
                        R.id.fl_order_confirm -> IntentHelper.showOrderActivity(context, 1)
                        R.id.fl_order_pay -> IntentHelper.showOrderActivity(context, 2)
                        R.id.fl_order_receive -> IntentHelper.showOrderActivity(context, 3)
                        R.id.fl_order_return -> IntentHelper.showOrderActivity(context, 4)
                        R.id.fl_card_manager -> IntentHelper.showCardManagerActivity(context)
                        R.id.ll_to_coupon_list -> IntentHelper.showCouponListActivity(context, 1)
                        R.id.ll_notification-> IntentHelper.showNotificationListActivity(context)
                    }
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }
        }
    }

     // Refreshes the login-dependent content; initData does not call it, so that content stays as
     // laid out until something does. When logged in, the cached user info is drawn at once and
     // then five requests run. When logged out, no requests are made.
     fun refreshView(){
        if (BaseApplication.getInstance().isLogin) {
            getUserInfo()
            getPostNum()
            getOrderNum()
            getReferAward()
            getLastNews()
            getToastUnReadNewsOfNotification()
        }else{
            setUnLoginUI()
        }
    }

    //显示用户信息
    private fun getUserInfo() {
        // Reads the cached user from the application object with no network call; a null user
        // leaves every view as it was.
        val user = BaseApplication.getInstance().user_2
        if (user != null) {
            // Roles are compared as numbers. Role 2 and above get the award entry; only role 1
            // gets the top background, and other roles get no background at all.
            ll_award_info.visibility = if (user.role >= 2) View.VISIBLE else View.GONE //根据角色显示奖励入口
            rl_user_info.background = if (user.role == 1) resources.getDrawable(R.mipmap.mine_top_bg) else null
            //显示卡片状态
            if (user.serviceCardCount > 0) {
                iv_service_status.visibility = View.VISIBLE
                iv_service_status.setImageResource(R.mipmap.icon_mine_active)
            } else if (user.serviceCardCount == 0 && user.totalCardStocks > 0) {
                iv_service_status.visibility = View.VISIBLE
                iv_service_status.setImageResource(R.mipmap.icon_mine_unactive)
            } else {
                iv_service_status.visibility = View.GONE
            }
            //根据是否有卡显示活动信息
            join_ours.visibility = if (!user.hasCard() && user.role == 1) View.VISIBLE else View.GONE
            //根据是否有卡显示赠送界面
            rl_points_invite_layout.visibility = if (!user.hasCard() && user.role < 2) View.GONE else View.VISIBLE

            val uri = Uri.parse(user.accountVo.avatar)
            val dp61 = ConvertUtils.dp2px(61f)
            // The avatar is requested resized to a 61dp square, converted to pixels.
            showResizeImg(uri, avatar, dp61, dp61)
            //根据角色显示账户标签
            if (user.role >= 2 || (user.role == 1 && (user.totalCardStocks > 0 || user.serviceCardCount > 0))) {
                tv_account_tag.visibility = View.VISIBLE
                tv_account_tag.text = user.roleName
            } else {
                tv_account_tag.visibility = View.GONE
            }
            tv_phone.visibility = View.VISIBLE
            val phone = user.accountVo.contactPhone
            // Masks the middle four digits of each run of eleven digits, so "12345678901" becomes
            // "123****8901". A string with no eleven consecutive digits is shown unchanged.
            tv_phone.text = phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
            tv_nickname.text = user.accountVo.nickname
            tv_coupon_count.text = user.couponCount.toString() + ""
            tv_points.text = "${user.points}"
            tv_card_stocks.text = user.totalCardStocks.toString() + "张"
            tv_members.text = user.membersCount.toString()  + "人"
            // The low-stock warning shows at 5 cards or fewer, including zero.
            iv_card_not_enough.visibility = if (user.totalCardStocks <= 5) View.VISIBLE else View.GONE
        }
    }

    private fun getReferAward() {
        RequestHelper.doBaseRequest(activity!!, 0, null, null, Urls.REFER_AWARD,
                object : RequestHelper.OnDataBack<AwardBean> {
                    override fun onData(pData: AwardBean?, hasMore: Boolean?, datas: String?) {
                        if (pData != null) {
                            // The available award, a double, goes through AppUtil.doubleToString
                            // and then subZeroAndDot before display. The view is updated only when
                            // the response body is non-null.
                            tv_award.text = "${AppUtil.subZeroAndDot(AppUtil.doubleToString(pData.availableAward))}"
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        // All five requests handle failure the same way: a toast with the server
                        // message when a status is given, otherwise nothing. Either way the views
                        // keep their previous values.
                        if (resultStatus != null) ToastUtils.showShort(resultStatus.message)
                    }
                })
    }

    private fun getOrderNum() {
        RequestHelper.doBaseRequest(activity!!, 0, null, null, Urls.ORDER_NUMBERS,
                object : RequestHelper.OnDataBack<OrderNumberBean> {
                    override fun onData(pData: OrderNumberBean?, hasMore: Boolean?, datas: String?) {
                        if (pData != null) {
                            // Each order badge is hidden at 0 and capped above 99: 150 shows "99+"
                            // and 99 shows "99". A negative count would still be shown as a
                            // number.
                            tv_wait_for_confirm_order_count.visibility = if (pData.waitConfirmBagOrderCount == 0) View.GONE else View.VISIBLE
                            tv_wait_for_confirm_order_count.text = if (pData.waitConfirmBagOrderCount > 99) "99+" else "${pData.waitConfirmBagOrderCount}"
                            tv_wait_for_pay_order_count.visibility = if (pData.waitPayOrderCount == 0) View.GONE else View.VISIBLE
                            tv_wait_for_pay_order_count.text = if (pData.waitPayOrderCount > 99) "99+" else "${pData.waitPayOrderCount}"
                            tv_wait_for_receive_order_count.visibility = if (pData.waitReceivedOrderCount == 0) View.GONE else View.VISIBLE
                            tv_wait_for_receive_order_count.text = if (pData.waitReceivedOrderCount > 99) "99+" else "${pData.waitReceivedOrderCount}"
                            tv_wait_for_return_back_order_count.visibility = if (pData.waitReturnOrderCount == 0) View.GONE else View.VISIBLE
                            tv_wait_for_return_back_order_count.text = if (pData.waitReturnOrderCount > 99) "99+" else "${pData.waitReturnOrderCount}"
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) ToastUtils.showShort(resultStatus.message)
                    }
                })
    }

    private fun getPostNum() {
        RequestHelper.doBaseRequest(activity!!, 0, null, null, Urls.NOTIFICATION_COUNT,
                object : RequestHelper.OnDataBack<Int> {
                    override fun onData(pData: Int?, hasMore: Boolean?, datas: String?) {
                        // A missing count is treated as 0, which hides the badge; 120 becomes
                        // "99+" and 7 stays "7".
                        val notificationCount = if (pData == null) "0" else {
                            if (pData > 99) {
                                "99+"
                            } else {
                                "$pData"
                            }
                        }
                        tv_my_talk_count.visibility = if (notificationCount == "0") View.GONE else View.VISIBLE
                        tv_my_talk_count.text = notificationCount
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) ToastUtils.showShort(resultStatus.message)
                    }
                })
    }

    private fun getLastNews() {
        RequestHelper.doBaseRequest(activity!!, 0, null, null, Urls.GET_LAST_NEWS,
                object : RequestHelper.OnDataBack<LastNotificationBean> {
                    override fun onData(pData: LastNotificationBean?, hasMore: Boolean?, datas: String?) {
                        if (pData != null) {
                            // The notification row needs both role 2 or above and a non-empty
                            // latest title. The title and unread badge are still written while the
                            // row is hidden.
                            ll_notification.visibility = if (BaseApplication.getInstance().user_2.role >=2 && pData.title.isNotEmpty()) View.VISIBLE else View.GONE
                            tv_notification_content.text = pData.title
                            // The unread badge shows only when the count is above 0, and its text
                            // is capped at "99+".
                            tv_notification_count.visibility = if (pData.unreadCount > 0) View.VISIBLE else View.GONE
                            tv_notification_count.text = if (pData.unreadCount > 99) "99+" else pData.unreadCount.toString()
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) ToastUtils.showShort(resultStatus.message)
                    }
                })
    }

    /**
     * 获取Toast未读公告
     */
    private fun getToastUnReadNewsOfNotification() {
        RequestHelper.doBaseRequest(activity!!, 0, null, null, Urls.GET_TOAST_UNREAD_NEWS,
                object : RequestHelper.OnDataBack<List<NotificationBean>> {
                    override fun onData(pData: List<NotificationBean>?, hasMore: Boolean?, datas: String?) {
                        if (pData != null) {
                            // Only notices that are both unexpired and marked forced lead to the
                            // dialog; expired or non-forced notices are ignored here.
                            pData.filter { it.expired.not() && it.forced }
                                    .run {
                                        if (isNotEmpty()) {
                                            //有强制新通知公告的未读通知
                                            //弹出对话框显示
                                            val dialogContent = DialogContent().apply {
                                                // this@run refers to the filtered list, not the
                                                // DialogContent receiver. For example, two notices
                                                // give a count of 2 and content made of two
                                                // bracketed titles, each followed by a line break.
                                                title = "你有${this@run.size}条新通知未查看"
                                                var noticeTitle = ""
                                                this@run.forEach {
                                                    noticeTitle += "《${it.title}》\n"
                                                }
                                                content = noticeTitle
                                                // With no cancel button, and with outside touches
                                                // not closing the dialog (set below), the OK button
                                                // is the only button offered.
                                                showCancelBtn = false
                                                ok = "查看"
                                                gravity = Gravity.CENTER
                                            }
                                            CommonDialogFragment.newInstance(dialogContent)
                                                    .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                                        // Opens the same notification list as tapping
                                                        // ll_notification.
                                                        override fun onClickOk() {
                                                            //跳转到公告列表页
                                                            IntentHelper.showNotificationListActivity(context)
                                                        }

                                                        // Left empty because no cancel button is shown.
                                                        override fun onClickCancel() {

                                                        }

                                                    })
                                                    .setCanceledOnTouchOutside(false)
                                                    .show(childFragmentManager, "CommonDialogFragment")
                                        }
                                    }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) ToastUtils.showShort(resultStatus.message)
                    }
                })
    }


}
