/*
 * Drives a profile screen: it shows the signed-in user's data, subscription state, order badges
 * and a grid of server-supplied tool shortcuts, and sends each tap to the right screen. Data comes
 * in through base-class callbacks (onLoginSuccess, onShowBabyInfo, onUserUpdateInfoSuccess,
 * onAllNotificationSuccess, onShowNewUserActivitySuccess). setUserInfo then starts follow-up
 * requests for tools and order counts. onResume and onHiddenChanged refresh the purchase entry.
 * Fields such as cardStatus, planId and upgradeInfoBean are written by these callbacks and read
 * later by onClick, so a tap acts on whatever the latest response left there. Nearly every tap
 * first checks the login flag and opens the login screen instead when logged out.
 */
package com.ixtanex.kangarooread.tab_mine.fragment

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseMainFragment
import com.ixtanex.kangarooread.home.entity.BannerBean
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.entity.OrderNumberBean
import com.ixtanex.kangarooread.message.entity.MessageHomeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.tab_mine.entity.CheckInviteBean
import com.ixtanex.kangarooread.upgrade.entity.UpgradeInfoBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.data_base.DataBaseUtils
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.popup.Present2680Popup
import com.ixtanex.kangarooread.utils.popup.UpgradeInvitationPopup
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import java.net.URLEncoder
import kotlinx.android.synthetic.main.fragment_mine_v3.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MineV3Fragment : BaseMainFragment(){

    companion object {
        fun newInstance(): MineV3Fragment {
            return MineV3Fragment()
        }
    }

    /**
     * Last upgrade info from onUserUpdateInfoSuccess; jumpUpgradeActivity returns early while this
     * is null.
     */
    private var upgradeInfoBean: UpgradeInfoBean? = null
    /**
     * Copied from the user in setUserInfo (0 when logged out); onClick reads it to choose between
     * the choose-service and subscribed-card screens.
     */
    private var cardStatus: Int = 0
    private var role: Int = 0
    private var isVipStatus: Boolean = false
    /**
     * Created on first use, which is the first notification callback.
     */
    private val dataBaseUtils by lazy { DataBaseUtils() }
    /**
     * Plan id from the last positive GDD_SELL_ENTER response. It stays 0 until one arrives, and
     * iv_buy_gdd clicks do nothing while it is 0.
     */
    private var planId: Int = 0
    /**
     * Backing list handed to toolAdapter; getCommonTools swaps its contents through setNewData
     * rather than assigning this field.
     */
    private val tools: MutableList<BannerBean> = mutableListOf()

    /**
     * Binds each tool to an icon loaded from item.image and its name. The red dot depends on the
     * tag and on a per-tool preference flag.
     */
    private val toolAdapter by lazy {
        object : CommonAdapter<BannerBean>(R.layout.item_mine_tool_v2, tools) {
            override fun convert(helper: BaseViewHolder, item: BannerBean?) {
                if (item != null){
                    helper.getView<SimpleDraweeView>(R.id.icon).setImageURI(item.image)
                    // The dot shows only when the tool has a non-empty tag and the preference
                    // keyed by its UTF-8 URL-encoded name is still true (it defaults to true). The
                    // click handler in init writes false under the same key, so both places must
                    // encode the name the same way. Example: a tool with tag "new" shows the dot
                    // until it is tapped once and the list is bound again.
                    helper.setText(R.id.tv_tool_name,item.name)
                        .setGone(R.id.tv_tool_dot,item.tag.isNotEmpty()
                                && SpUtils.getBoolean(context,URLEncoder.encode(item.name, "utf-8"),true))
                }
            }

        }
    }


    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun isSubFragment(): Boolean {
        return false
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_v3
    }

    /**
     * init must run before setOnClick and any callback, because it attaches the adapter and layout
     * manager to rv_tools.
     */
    override fun initView() {
        init()
        setOnClick()
        addScrollListener(nested_scroll_view)
    }

    /**
     * A null or false result hides the activity entrance; only an explicit true shows it.
     */
    override fun onShowNewUserActivitySuccess(pData: Boolean?) {
        super.onShowNewUserActivitySuccess(pData)
        iv_activity_entrance?.visibility = if (pData==true) View.VISIBLE else View.GONE
    }

    override fun onAllNotificationSuccess(pData: MessageHomeBean?) {
        super.onAllNotificationSuccess(pData)
        // The dot shows if any message group has a positive count; a null bean or empty list hides
        // it.
        notification_point?.visibility = if (pData?.msgVoList?.any { it.msgNum > 0 } == true) View.VISIBLE else View.GONE
        // The draft dot combines the server draft count with the number of locally cached drafts.
        // Example: 0 server drafts and 2 cached gives 2, so the dot shows. A null pData hides the
        // dot even when local drafts exist.
        dataBaseUtils.findCacheDraftsAsync(listener = { data->
            CoroutineScope(Dispatchers.Main).launch {
                // The view update is moved onto the main dispatcher. The null check covers a view
                // that was torn down before the coroutine ran.
                if(draft_point!=null)draft_point.visibility =
                    if (pData != null && pData.draftsNums + data.size > 0) View.VISIBLE else View.GONE
            }
            data.removeAllChangeListeners()
        })
    }

    /**
     * Each login result, including a null user, goes through setUserInfo, so one place handles
     * both the logged-in and the logged-out layout.
     */
    override fun onLoginSuccess(userBean: UserBean?, isOnRestart: Boolean) {
        super.onLoginSuccess(userBean, isOnRestart)
        setUserInfo(userBean)
    }

    private fun init(){
        // The top spacer takes the status bar height, and the cover below it is 190dp plus that
        // height, so the header art reaches under the status bar.
        AppUtil.resizeView(space_top, -1, BarUtils.getStatusBarHeight())
        AppUtil.resizeView(cover_top, -1, ConvertUtils.dp2px(190f) + BarUtils.getStatusBarHeight())
        // Tools are laid out four per row.
        rv_tools.layoutManager = GridLayoutManager(context, 4)
        rv_tools.adapter = toolAdapter
        // Logged-out taps go to login and leave the tool's dot flag alone. Logged-in taps follow
        // the tool's redirect type, url and source.
        toolAdapter.setOnItemClickListener { adapter, _, position ->
            if (BaseApplication.getInstance().isLogin) {
                val bean = adapter.data[position] as BannerBean
                IntentHelper.jumpRedirectUrl(
                    context,
                    bean.redirectType,
                    bean.redirectUrl,
                    bean.source
                )
                // Only tagged tools write the flag, matching the condition the adapter uses to
                // show the dot. The dot stays on screen until the item is bound again.
                if (bean.tag.isNotEmpty()) {
                    SpUtils.putBoolean(context, URLEncoder.encode(bean.name, "utf-8"), false)
                }
            } else {
                IntentHelper.showLoginActivity(context)
            }
        }
    }

    override fun onShowBabyInfo(pData: BabyInfoBean?) {
        super.onShowBabyInfo(pData)
        // A null bean shows the prompt text. Otherwise the name and age string are joined with no
        // separator.
        tv_baby_info?.text = if (pData == null) "请维护宝宝信息" else "${pData.name}${pData.babyAgeStr}"
    }

    override fun onUserUpdateInfoSuccess(pData: UpgradeInfoBean?) {
        super.onUserUpdateInfoSuccess(pData)
        this.upgradeInfoBean = pData
        if(pData!=null){
            // toRole "2" picks one upgrade icon; any other value, null included, picks the role-3
            // icon.
            iv_upgrade?.setImageResource(if(pData.toRole == "2") R.mipmap.ic_upgrade else R.mipmap.ic_upgrade_role_3)
            // The entry appears only for status 1 or 2, so these are the only states a tap on
            // iv_upgrade can start from.
            iv_upgrade?.visibility = if (pData.status == 1 || pData.status == 2) View.VISIBLE else View.GONE
        }else{
            iv_upgrade?.visibility = View.GONE
        }
    }

    /**
     * Refreshes the purchase entry on every resume, because the plan id can change between visits.
     */
    override fun onResume() {
        super.onResume()
        getGddEnter()
    }

    /**
     * Routes by upgrade status. Status 1 starts the question flow fresh (flag false), status 2
     * resumes at the recorded step, and status 3 opens the finished screen.
     */
    fun jumpUpgradeActivity(){
        val bean = upgradeInfoBean?:return
        when(bean.status){
            1 -> {
                IntentHelper.showStartAnswerQuestionActivity(context,bean.toRole,false)
            }
            2 -> {
                // Steps 1 to 3 map to questions (resumed), identification and the protocol; any
                // other step does nothing.
                when(bean.step){
                    1->IntentHelper.showStartAnswerQuestionActivity(context,bean.toRole,true)
                    2->IntentHelper.showIdentificationActivity(context,true,bean.toRole)
                    3-> IntentHelper.showSignUpgradeProtocolActivity(context,bean.toRole)
                }
            }
            3 -> {
                IntentHelper.showFinishUpgradeActivity(context)
            }
        }
    }

    /**
     * Counts taps on tv_tool_title. The switcher opens on the 21st tap, because the counter must
     * already be 20 when the tap arrives, and it then resets to 0.
     */
    private var commonToolClickCount = 0

    /**
     * All view writes use ?. because the call can come after the view is gone; in that case the
     * update is skipped and the field values are still stored.
     */
    private fun setUserInfo(pData: UserBean?){
        // Tools load for both logged-in and logged-out users; order counts load only for a
        // logged-in user.
        getCommonTools()
        // A null user resets the stored status fields to 0/false and shows the logged-out
        // placeholders, hiding all three order badges.
        if(pData == null){
            isVipStatus = false
            cardStatus = 0
            role = 0
            tv_baby_info?.visibility = View.GONE
            iv_baby_age?.visibility = View.GONE
            iv_become_vip?.visibility = View.VISIBLE
            tv_vip_icon?.visibility = View.GONE
            iv_crm_btn?.visibility = View.INVISIBLE
            btn_exp?.visibility = View.GONE
            iv_intern_btn?.visibility = View.GONE
            iv_tag_internship?.visibility = View.GONE
            sd_avatar?.setActualImageResource(R.mipmap.ic_mine_avatar_default)
            tv_nickname?.text = "请先登录"
            tv_baby_info?.text = "请维护宝宝信息"
            tv_points?.text = "0"
            tv_coupon?.text = "0"
            tv_experience?.text = "0"
            tv_collect?.text = "0"
            tv_service_status?.visibility = View.GONE
            tv_subscribe_content?.text = "暂无订阅服务"
            tv_subscribe_content?.setTextColor(Color.parseColor("#AEAEAE"))

            tv_wait_for_pay_order_count?.visibility = View.GONE
            tv_wait_for_receive_order_count?.visibility = View.GONE
            tv_score_count?.visibility = View.GONE
        }else{
            getOrderNum()
            isVipStatus = pData.honourAgreement
            cardStatus = pData.cardStatus
            role = pData.role

            // && binds tighter than ||, so this reads as (role >= 2 and level 0) or level > 0.
            // Example: role 3, level 0 shows it; role 1, level 0 hides it; level 2 shows it at any
            // role; level -1 hides it. INVISIBLE keeps the button's space in the layout.
            iv_crm_btn?.visibility = if (pData.role>=2 && pData.level==0 || pData.level>0) View.VISIBLE else View.INVISIBLE
            // Level -1 alone shows the intern button and tag, so they never appear together with
            // the CRM button.
            iv_intern_btn?.visibility = if (pData.level == -1) View.VISIBLE else View.GONE
            iv_tag_internship?.visibility = if (pData.level == -1) View.VISIBLE else View.GONE

            // Tutor, role 2 or above, or read leader win over card status. Only cardStatus 1 or 3
            // earns the subscription label, and an empty label hides the badge.
            val vipIcon = if(pData.tutor || pData.role >= 2 || pData.isReadLeader){
                "长期会员"
            }else if (pData.cardStatus == 1 || pData.cardStatus == 3) {
                "订阅会员"
            } else {
                ""
            }
            tv_vip_icon?.text = vipIcon
            tv_vip_icon?.visibility = if (vipIcon.isNotEmpty()) View.VISIBLE else View.GONE

            iv_become_vip?.visibility = if (pData.allowSubscription) View.VISIBLE else View.GONE

            tv_baby_info?.visibility = View.VISIBLE
            iv_baby_age?.visibility = View.VISIBLE
            sd_avatar?.setImageURI(pData.accountVo.avatar)
            tv_nickname?.text = pData.accountVo.nickname
            tv_points?.text = pData.points.toString()
            tv_coupon?.text = pData.couponCount.toString()
            tv_collect?.text = pData.collectCount.toString()
            tv_service_status?.visibility = if (pData.cardStatus == 1) View.VISIBLE else View.GONE
            // Each card status code gets its own text. Statuses 1 and 3 format the expiry or
            // pause-end time as yyyy-MM-dd, and unknown codes leave the text empty.
            tv_subscribe_content?.text = when(pData.cardStatus){
                1 ->  "${DateUtils.getDate2String(pData.expireTime,"yyyy-MM-dd")}到期"
                2 -> "未激活"
                3 -> "暂停至${DateUtils.getDate2String(pData.overStopTime,"yyyy-MM-dd")}"
                4 -> "已冻结"
                5 -> "暂无订阅服务"
                6 -> "已过期"
                else -> ""
            }

            // Statuses 1 to 3 draw the text in the accent colour; every other status uses grey.
            tv_subscribe_content?.setTextColor(
                    if(pData.cardStatus == 1 || pData.cardStatus == 2 || pData.cardStatus == 3)
                    Color.parseColor("#FF8834")
                    else Color.parseColor("#AEAEAE"))
        }
    }


    /**
     * Two chained requests. The invitation lookup runs only when HAVE_TODAY_ALERT answers true,
     * and the progress dialog is shown only around the second request.
     */
    private fun showUpgradePopup(){
        if(activity == null) return
        RequestHelper.doBaseRequest(requireActivity(),0,null,null,Urls.HAVE_TODAY_ALERT,object :
            RequestHelper.OnDataBack<Boolean>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                if(pData!=null && pData){
                    if(activity == null ) return
                    showProgressDialog()
                    RequestHelper.doBaseRequest(activity!!,0,null,null,Urls.GET_USER_UPDATE_INFO,object :
                        RequestHelper.OnDataBack<UpgradeInfoBean>{
                        override fun onData(pData: UpgradeInfoBean?, hasMore: Boolean?, dataCount: String?) {
                            dismissProgressDialog()
                            if(pData!=null){
                                // Option 0 calls jumpUpgradeActivity, which reads the
                                // upgradeInfoBean field set by onUserUpdateInfoSuccess rather than
                                // the pData fetched here. Option 1 asks the server to stop these
                                // alerts.
                                UpgradeInvitationPopup(activity!!,pData.toRole, object : OnItemClickListener {
                                    override fun OnItemClick(position: Int) {
                                        when (position) {
                                            0 -> {
                                                jumpUpgradeActivity()
                                            }
                                            1 -> {
                                                blockMissionAlert()
                                            }
                                        }
                                    }
                                }).showPopupWindow()
                            }
                        }

                        override fun onFail(resultStatus: ResultStatusBean?) {
                            dismissProgressDialog()
                            if(resultStatus!=null)AppUtil.showShort(resultStatus.message)
                        }
                    })
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if(resultStatus!=null)AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /**
     * The success body is empty; only a failure reaches the user, as a toast with the server
     * message.
     */
    fun blockMissionAlert(){
        if(activity == null) return
        RequestHelper.doBaseRequest(requireActivity(),0,null,null, Urls.BLOCK_MISSION_ALERT,object :
            RequestHelper.OnDataBack<Boolean>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if(resultStatus!=null)AppUtil.showShort(resultStatus.message)
            }

        })
    }

    /**
     * When logged out, the entry is hidden without a request.
     */
    private fun getGddEnter(){
        if(!BaseApplication.getInstance().isLogin){
            iv_buy_gdd.visibility = View.GONE
            return
        }
        if(activity == null) return
        RequestHelper.doBaseRequest(requireActivity(),0,null,null,Urls.GDD_SELL_ENTER,object :
            RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                // Only a positive id shows the entry and is stored. Zero, negative or null hides
                // it and leaves the previous planId unchanged.
                if(pData != null && pData > 0){
                    planId = pData
                    iv_buy_gdd.visibility = View.VISIBLE
                }else{
                    iv_buy_gdd.visibility = View.GONE
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if(resultStatus!=null)AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /**
     * Each badge hides at 0 and caps its text at "99+". Example: 5 shows "5", 100 shows "99+", 0
     * hides the badge.
     */
    private fun getOrderNum(){
        if(activity == null) return
        RequestHelper.doBaseRequest(requireActivity(),0,null,null,Urls.ORDER_NUMBERS,object :
            RequestHelper.OnDataBack<OrderNumberBean> {
            override fun onData(pData: OrderNumberBean?, hasMore: Boolean?, dataCount: String?) {
                if(pData!=null){
                    tv_wait_for_pay_order_count?.visibility = if (pData.waitPayOrderCount!=0) View.VISIBLE else View.GONE
                    tv_wait_for_pay_order_count?.text = if (pData.waitPayOrderCount>99) "99+" else pData.waitPayOrderCount.toString()
                    tv_wait_for_receive_order_count?.visibility = if (pData.waitReceivedOrderCount!=0) View.VISIBLE else View.GONE
                    tv_wait_for_receive_order_count?.text = if (pData.waitReceivedOrderCount>99) "99+" else pData.waitReceivedOrderCount.toString()
                    tv_score_count?.visibility = if (pData.scoreCount!=0) View.VISIBLE else View.GONE
                    tv_score_count?.text = if (pData.scoreCount>99) "99+" else pData.scoreCount.toString()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if(resultStatus!=null)AppUtil.showShort(resultStatus.message)
            }

        })
    }

    /**
     * With show/hide transactions, switching back to this tab calls this method and not onResume,
     * so the popup check and the entry refresh run here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden && BaseApplication.getInstance().isLogin && activity!=null){
            show2680Popup()
            getGddEnter()
        }
    }
    /**
     * Shows the popup at most once per in-memory user. The flag is cleared right after showing,
     * and the server is told through showBranch2680Record.
     */
    private fun show2680Popup(){
        if(activity == null) return
        // Both the login check and the user's flag must pass. A user object without the flag set
        // skips the popup entirely.
        if(!BaseApplication.getInstance().isLogin || !BaseApplication.getInstance().user.showBranch2680Popup) return
         Present2680Popup(requireActivity(),object : OnItemClickListener {
             override fun OnItemClick(position: Int) {
                 getLastCampId()
             }
         }).showPopupWindow()
        BaseApplication.getInstance().user.showBranch2680Popup = false
        showBranch2680Record()
    }

    /**
     * Fetches the latest camp id and opens its detail screen with mode 2. A null id just closes
     * the progress dialog.
     */
    private fun getLastCampId(){
        if(activity == null) return
        showProgressDialog()
        RequestHelper.doBaseRequest(requireActivity(),0,null,null,Urls.GET_LATEST_CAMP,object :
            RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if(pData!=null)IntentHelper.show2680GetDetailActivity(context,pData,2)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if(resultStatus!=null)AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /**
     * Success is ignored; the request only records on the server that the popup was shown.
     */
    private fun showBranch2680Record(){
        if(activity == null) return
        RequestHelper.doBaseRequest(requireActivity(),0,null,null,Urls.SHOW_BRANCH_2680_RECORD,object :
            RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if(resultStatus!=null)AppUtil.showShort(resultStatus.message)
            }
        })
    }

    override fun initData() {
    }

    /**
     * A null list keeps the current tools. A non-null list, even an empty one, replaces them.
     */
    private fun getCommonTools(){
        if(activity == null) return
        RequestHelper.doBaseRequest(requireActivity(),0,null,null,Urls.COMMON_TOOLS,object :
            RequestHelper.OnDataBack<List<BannerBean>> {
            override fun onData(pData: List<BannerBean>?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {toolAdapter.setNewData(pData)}

            }
            override fun onFail(resultStatus: ResultStatusBean?) {
                if(resultStatus!=null)AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /**
     * A null result is treated as allowed and opens the invite page. An explicit refusal shows the
     * server's message in a dialog with only an OK button.
     */
    private fun checkInvite(){
        if(activity == null) return
        showProgressDialog()
        RequestHelper.doBaseRequest(requireActivity(),0,null,null,Urls.CHECK_INVITE,object :
            RequestHelper.OnDataBack<CheckInviteBean> {
            override fun onData(pData: CheckInviteBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if(pData!=null){
                    if(pData.allowReadInvite) {
                        IntentHelper.showWebViewActivity(context, Constants.INVITE_URL)
                    }else{
                        val content = DialogContent()
                        content.title = pData.message
                        content.content = ""
                        content.showCancelBtn = false
                        content.ok = "知道了"
                        CommonDialogFragment.newInstance(content).show(childFragmentManager, "CommonDialogFragment")
                    }
                }else{
                    IntentHelper.showWebViewActivity(context, Constants.INVITE_URL)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if(resultStatus!=null)AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /**
     * Every listed view routes through onClick below, which switches on view id.
     */
    private fun setOnClick(){
        iv_buy_gdd.setOnClickListener(this)
        btn_collect.setOnClickListener(this)
        iv_draft.setOnClickListener(this)
        tv_nickname.setOnClickListener(this)
        baby_info_layout.setOnClickListener(this)
        sd_avatar.setOnClickListener(this)
        iv_become_vip.setOnClickListener(this)
        iv_setting.setOnClickListener(this)
        iv_message.setOnClickListener(this)
        iv_crm_btn.setOnClickListener(this)
        tv_tool_title.setOnClickListener(this)
        btn_bought.setOnClickListener(this)
        btn_subscribe.setOnClickListener(this)
        btn_points.setOnClickListener(this)
        btn_coupon.setOnClickListener(this)
        btn_exp.setOnClickListener(this)
        btn_shop.setOnClickListener(this)
        btn_invite.setOnClickListener(this)
        btn_order_index_1.setOnClickListener(this)
        btn_order_index_3.setOnClickListener(this)
        btn_order_index_4.setOnClickListener(this)
        btn_order_index_5.setOnClickListener(this)
        ll_user_home_btn.setOnClickListener (this)
        iv_activity_entrance.setOnClickListener(this)
        iv_upgrade.setOnClickListener(this)
        iv_intern_btn.setOnClickListener(this)
    }

    /**
     * Most branches open their screen when logged in and the login screen otherwise. The
     * exceptions are tv_nickname, which does nothing when logged in, and tv_tool_title, which only
     * counts taps.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        if(view!=null){
            when(view.id){
                R.id.iv_buy_gdd->{
                    if (BaseApplication.getInstance().isLogin){
                        // Without a positive plan id from getGddEnter the tap does nothing.
                        if(planId != 0)IntentHelper.showBuyGddActivity(context,planId)
                    }else{
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.iv_activity_entrance->{
                    if (BaseApplication.getInstance().isLogin){
                        IntentHelper.showWebViewActivity(context,Constants.NEW_BIE_URL)
                    }else{
                        IntentHelper.showLoginActivity(context)
                    }

                }
                R.id.iv_draft->{
                    if(BaseApplication.getInstance().isLogin){
                        IntentHelper.showDraftBoxActivity(context)
                    }else{
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.btn_coupon-> {
                    if (BaseApplication.getInstance().isLogin){
                        IntentHelper.showCouponListActivity(context,1)
                    }else{
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.btn_invite->{
                    if (BaseApplication.getInstance().isLogin){
                        checkInvite()
                    }else{
                        IntentHelper.showLoginActivity(context)
                    }
                }
                // Points and shop open the same exchange screen.
                R.id.btn_points, R.id.btn_shop-> {
                    if (BaseApplication.getInstance().isLogin){
                        IntentHelper.showPointsExchangeActivity(context)
                    }else{
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.btn_bought-> {
                    if (BaseApplication.getInstance().isLogin){
                        IntentHelper.showCourseBoughtActivity(context)
                    }else{
                        IntentHelper.showLoginActivity(context)
                    }
                }
                // The order buttons pass different tab indexes: index_1 opens 1, index_3 opens 2,
                // index_4 opens 0.
                R.id.btn_order_index_1->{
                    if(BaseApplication.getInstance().isLogin){
                        IntentHelper.showOrderActivity(context,1)
                    }else{
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.btn_order_index_3->{
                    if(BaseApplication.getInstance().isLogin){
                        IntentHelper.showOrderActivity(context,2)
                    }else{
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.btn_exp->{
                    if(BaseApplication.getInstance().isLogin){
                        IntentHelper.showCerealDetailListActivity(context)
                    }else{
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.btn_order_index_5->{
                    if (BaseApplication.getInstance().isLogin){
                        IntentHelper.showMyScoreActivity(context)
                    }else{
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.btn_order_index_4->{
                    if(BaseApplication.getInstance().isLogin){
                        IntentHelper.showOrderActivity(context,0)
                    }else{
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.iv_upgrade->{
                    if (BaseApplication.getInstance().isLogin){
                        jumpUpgradeActivity()
                    }else{
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.baby_info_layout-> {
                    if (!BaseApplication.getInstance().isLogin) {
                        IntentHelper.showLoginActivity(context)
                    }else{
                        IntentHelper.showBabyInfoActivity(context)
                    }
                }
                R.id.btn_collect-> {
                    if(BaseApplication.getInstance().isLogin){
                        IntentHelper.showMyCollectionActivity(context)
                    }else{
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.btn_subscribe-> {
                    if (!BaseApplication.getInstance().isLogin) {
                        IntentHelper.showLoginActivity(context)
                    }else{
                       // Status 5 sends the user to choose a service; every other status,
                       // including 0, opens the subscribed-card screen.
                       if(cardStatus==5){
                           IntentHelper.showChooseServiceActivity(context)
                       }else{
                           IntentHelper.showMySubscribedCardActivity(context)
                       }
                    }
                }
                R.id.tv_nickname -> {
                    if (!BaseApplication.getInstance().isLogin) {
                        IntentHelper.showLoginActivity(context)
                    }
                }

                R.id.iv_become_vip->{
                    if (!BaseApplication.getInstance().isLogin) {
                        IntentHelper.showLoginActivity(context)
                    }else{
                        IntentHelper.showChooseServiceActivity(context)
                    }
                }
                R.id.iv_message -> {
                    if (BaseApplication.getInstance().isLogin) {
                        IntentHelper.showMessageHomeActivity(context)
                    } else {
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.iv_intern_btn->{
                    if(BaseApplication.getInstance().isLogin){
                        IntentHelper.showWebViewActivity(requireContext(), Constants.INTERSHIP_DETAIL_URL)
                    }else{
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.iv_setting -> {
                    if (BaseApplication.getInstance().isLogin) {
                        IntentHelper.showSettingActivity(context)
                    } else {
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.iv_crm_btn ->{
                    if (BaseApplication.getInstance().isLogin) {
                        IntentHelper.showWebViewActivity(context,Constants.CRM)
                    } else {
                        IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.tv_tool_title->{
                    // Hidden entry: repeated taps on the tool title open the environment switcher
                    if(commonToolClickCount >= 20){
                        commonToolClickCount = 0
                        IntentHelper.showChangeEnvironment(context)
                    }else{
                        commonToolClickCount++
                    }
                }
                // The avatar and the home button both open the user's own home page, using the id
                // on the application's user object.
                R.id.ll_user_home_btn, R.id.sd_avatar->{
                    if (BaseApplication.getInstance().isLogin) {
                        IntentHelper.showUserHomeV2Activity(context, BaseApplication.getInstance().user.id)
                    } else {
                        IntentHelper.showLoginActivity(context)
                    }
                }
            }
        }
    }


}
