/*
 * Builds and pays for an order for a campaign, optionally with camp tools, from the id, type, tool
 * id, flag and code extras in the launching intent. On create it loads the campaign detail, and
 * that response triggers a price quote from TO_BUY_CAMPAIGN. Every quote repaints the amounts,
 * rewards, coupon line and tool list, and is stored in toBuyCampaignBean. Toggling cereal, picking
 * a coupon or using the payment dialog's item listener requests a fresh quote with the same
 * parameters. The pay button sends those parameters plus an address to CREATE_ORDER_V2, then
 * either finishes a free order or opens a payment dialog whose choice selects one of four payment
 * requests. EventBus handlers feed back the chosen address and coupon, and can close the page.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog2
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.get_campain.entity.GetDetailBean
import com.ixtanex.kangarooread.get_campain.entity.ToolSkuBean
import com.ixtanex.kangarooread.member.entity.MyAddressBean
import com.ixtanex.kangarooread.net.RequestHelper.OnDataBack
import com.ixtanex.kangarooread.net.RequestHelper.doBaseRequest
import com.ixtanex.kangarooread.net.Urls.CAMPAIGN_INFO_V2
import com.ixtanex.kangarooread.net.Urls.CAMP_ORDER_ALI_PAY
import com.ixtanex.kangarooread.net.Urls.CAMP_ORDER_WX_PAY
import com.ixtanex.kangarooread.net.Urls.CREATE_ORDER_V2
import com.ixtanex.kangarooread.net.Urls.POINTS_ALIPAY
import com.ixtanex.kangarooread.net.Urls.POINTS_WECHAT
import com.ixtanex.kangarooread.net.Urls.TO_BUY_CAMPAIGN
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil.showShort
import com.ixtanex.kangarooread.utils.AppUtil.subZeroAndDot
import com.ixtanex.kangarooread.utils.Constants.PAYMENT
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.IntentHelper.show2680GetDetailActivity
import com.ixtanex.kangarooread.utils.IntentHelper.showSelectGetCouponListActivity
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice.CampaignPaySuccess
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice.ChooseAddress
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice.FinishCreateGetOrderActivity
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice.JoinSchoolSuccess
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice.SelectCoupon
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import kotlinx.android.synthetic.main.activity_create_get_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 创建订单页面
 */
class CreateGetOrderActivity : CommonActivity() {

    /**
     * Campaign id from the "id" extra, 0 when absent; it goes into every request this page makes.
     */
    private val campId by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Defaults to 1. The value 1 selects PAYMENT.CAMPAIGN_PAY, CampaignPaySuccess and
     * showGetDetailActivity; any other value selects the school-course constant, JoinSchoolSuccess
     * and show2680GetDetailActivity.
     */
    private val type by lazy {
        intent.getIntExtra("TYPE", 1)
    }

    /**
     * Tool id; 0 means no tool. A nonzero value adds campToolId to the quote and order requests,
     * makes the address view visible and makes an address with id 0 block ordering.
     */
    private val campToolId by lazy {
        intent.getIntExtra("id_", 0)
    }

    /** 下单信息（含地址） **/
    private var toBuyCampaignBean: ToBuyCampaignBean?= null

    /** 营地详情 **/
    private var getDetailBean: GetDetailBean? = null

    /**
     * 选中使用的优惠券id
     */
    private var userCouponId: Int = 0

    /** 是否单独购买营地道具 **/
    internal val buyCampToolAlone by lazy {
        // Sent as buyCamp = !buyCampToolAlone, and chooses the POINTS_* payment endpoints instead
        // of the CAMP_ORDER_* ones.
        intent.getBooleanExtra("FLAG", false)
    }

    /**
     * Empty when the extra is missing; when non-empty it is sent with the quote and the order, and
     * it changes where a free order or a finish event navigates.
     */
    private val exchangeCode by lazy {
        intent.getStringExtra("code") ?: ""
    }

    /**
     * Starts with an empty list; each quote replaces its contents with campToolList through
     * setNewData.
     */
    private val adapter by lazy {
        object : CommonAdapter<ToolSkuBean>(R.layout.item_create_get_order, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: ToolSkuBean?) {

                item?.let {
                    // Each row shows the tool image, its title, the quantity prefixed with "x"
                    // (quantity 2 shows "x2") and salePrice formatted by subZeroAndDot after "¥".
                    helper.getView<SimpleDraweeView>(R.id.sdv_img).setImageURI(item.imgUrl)
                    helper.setText(R.id.tv_title, item.title)
                        .setText(R.id.tv_num, "x${item.quantity}")
                        .setText(R.id.tvPrice, "¥${subZeroAndDot(item.salePrice.toString())}")
                }
            }
        }
    }

    /**
     * Fixed answers to CommonActivity's hooks: a yellow action bar titled 确认订单 with a back button,
     * immersive mode and this page's layout.
     */
    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.parseColor("#FFD556")
    }

    override fun getActionBarTitle(): String {
        return "确认订单"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_get_order
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The RecyclerView needs a layout manager before it can lay out the tool rows.
        rv.layoutManager = LinearLayoutManager(applicationContext)

        rv.adapter = adapter

        // 是否使用谷粒抵用
        ll_check_box_cereal.setOnClickListener {
            // Flips the checkbox locally and asks for a new quote. The quote response then writes
            // its own useCereal back into the checkbox, so the final state is what the server
            // returns.
            checkbox_choose_cereal.isSelected = !checkbox_choose_cereal.isSelected

            toBuyCampaign()
        }

        // 创建订单
        btn.setOnClickListener {
            // Clicks do nothing until a quote has loaded. For a tool order, an address with id 0
            // stops here with a toast, so createOrder never sends an order without an address for
            // tools.
            if (toBuyCampaignBean != null) {
                if (campToolId != 0) {
                    if (toBuyCampaignBean!!.address.id == 0) {
                        showShort("请先填入地址")
                        return@setOnClickListener
                    }
                }
                createOrder()
            }
        }

        // 显示订单奖励规则
        tv_order_award.setOnClickListener {
            showOrderRewardDialog()
        }

        // 显示业绩规则
        tv_performance_reward.setOnClickListener {
            showPerformanceRewardDialog()
        }

        // 显示谷粒文案规则
        tv_cereal_count.setOnClickListener {
            showCerealDialog()
        }

        // 选择优惠券
        tv_coupon_count.setOnClickListener {
            // 有可用/已选择优惠券，跳转优惠券列表
            if (toBuyCampaignBean != null && getDetailBean != null && tv_coupon_count.text != "无可用") {
                // Passes the currently applied coupon id and the campaign id. The chosen coupon
                // comes back through onSelectCoupon.
                showSelectGetCouponListActivity(applicationContext, toBuyCampaignBean!!.userCouponId, getDetailBean!!.id)
            }
        }

        // Gives the address view an empty bean to show before the first quote replaces it.
        address.setAddress(MyAddressBean())

        // Starts the load chain: campaign detail first, then the quote from its success callback.
        getCampaignInfo()
    }

    private fun showCerealDialog() {
        // This dialog and the two reward dialogs share one shape: a title, fixed explanatory text
        // aligned to the start, a single button and the same fragment tag.
        val dialogContent = DialogContent()
        dialogContent.title = "谷粒"
        dialogContent.content = "取“鼓励”谐音，好奇说的一种激励方式，可在购买付费产品(订阅卡、课程)时抵扣费用。"
        dialogContent.showCancelBtn = false
        dialogContent.gravity = Gravity.START
        val dialog = CommonDialogFragment.newInstance(dialogContent)
        dialog.show(supportFragmentManager, "CommonDialogFragment")
    }

    private fun showOrderRewardDialog() {
        val dialogContent = DialogContent()
        dialogContent.title = "即时奖励"
        dialogContent.content = "购买此商品后可实时收到奖励，商品的即时奖励为基础奖励，额外的阶梯/绩效奖励次月发放。"
        dialogContent.showCancelBtn = false
        dialogContent.gravity = Gravity.START
        val dialog = CommonDialogFragment.newInstance(dialogContent)
        dialog.show(supportFragmentManager, "CommonDialogFragment")
    }

    private fun showPerformanceRewardDialog() {
        val dialogContent = DialogContent()
        dialogContent.title = "绩效"
        dialogContent.content = "购买此商品可计入绩效奖励的绩效部分。绩效每个自然月系统会自动累计，次月根据本月奖励档位计算奖励。"
        dialogContent.showCancelBtn = false
        dialogContent.gravity = Gravity.START
        val dialog = CommonDialogFragment.newInstance(dialogContent)
        dialog.show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * 获取下单信息并刷新页面
     */
    internal fun toBuyCampaign() {
        // Both callbacks dismiss this progress dialog.
        showProgressDialog()
        // Built fresh from the current checkbox, coupon and extras on every call, so each change
        // is priced by the server rather than computed here.
        var params = ArrayMap<String, Any>()

        if (campToolId != 0) {
            params["campToolId"] = campToolId
        }

        params["campID"] = campId

        // buyCamp is true unless the tool is bought alone.
        params["buyCamp"] = !buyCampToolAlone

        params["useCereal"] = checkbox_choose_cereal.isSelected

        // 传递userCouponId参数计算使用该优惠券
        if (userCouponId != 0) {
            // A coupon id of 0 means no coupon, so the key is left out.
            params["userCouponId"] = userCouponId
        }
        if (exchangeCode.isNotEmpty()) {
            params["exchangeCode"] = exchangeCode
        }

        doBaseRequest(this, 1, params, null, TO_BUY_CAMPAIGN, object : OnDataBack<ToBuyCampaignBean> {
            override fun onData(pData: ToBuyCampaignBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {

                    // 保留已选定的地址
                    if (toBuyCampaignBean != null) {
                        // A new quote carries the server's address, but once a quote exists the
                        // earlier address is kept. This way a re-quote after a coupon or cereal
                        // change does not drop an address the user picked through onChooseAddress.
                        it.address = toBuyCampaignBean!!.address
                    }
                    toBuyCampaignBean = it

                    address.visibility = if (campToolId != 0) View.VISIBLE else View.GONE

                    address.setAddress(toBuyCampaignBean!!.address)

                    // Syncs the checkbox with the server's decision on cereal use for this quote.
                    checkbox_choose_cereal.isSelected = it.useCereal // 是否使用了谷粒

                    // The button label shows payAmount, which is the amount the order will charge
                    // after deductions.
                    btn.text = "¥${subZeroAndDot(it.payAmount.toString())}立即支付" // 支付价格

                    tv_exchange_amount.text = "¥${subZeroAndDot(it.totalAmount.toString())}" // 商品总金额

                    // 可使用谷粒最大抵扣
                    tv_cereal_count.text = "可用${subZeroAndDot(it.maxDeductCerealAmount.toString())}谷粒抵扣¥${subZeroAndDot(it.maxDeductCerealAmount.toString())}"

                    // The whole award block hides only when both rewards are 0. Each row hides on
                    // its own zero, and the divider at view_reward shows only when both are
                    // nonzero. For example, orderReward 5 and performanceReward 0 give a visible
                    // block, a visible order row, a hidden performance row and a hidden divider.
                    ll_award_info.visibility = if (it.orderReward == 0f && it.performanceReward == 0f) View.GONE else View.VISIBLE
                    tv_award_amount.text = "¥${subZeroAndDot(it.orderReward.toString())}"

                    tv_valid_amount.text = "¥${subZeroAndDot(it.performanceReward.toString())}"

                    ll_order_award.visibility = if (it.orderReward == 0f) View.GONE else View.VISIBLE
                    ll_performance_reward.visibility = if (it.performanceReward == 0f) View.GONE else View.VISIBLE

                    // The freight row appears only for a positive expressAmount, although its text
                    // is set either way.
                    ll_freight.visibility = if (it.expressAmount > 0) View.VISIBLE else View.GONE

                    tv_freight_amount.text = "¥${subZeroAndDot(it.expressAmount.toString())}"
                    // Only a positive discount gets the minus sign: 3 shows "-¥3", while 0 shows
                    // "¥" followed by the formatted zero.
                    tv_discount_amount.text = if (it.discountAmount > 0) {
                        "-¥${subZeroAndDot(it.discountAmount.toString())}"
                    } else {
                        "¥${subZeroAndDot(it.discountAmount.toString())}"
                    }

                    view_reward.visibility = if (it.orderReward == 0f || it.performanceReward == 0f) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }

                    // Replaces the tool list wholesale with this quote's campToolList.
                    adapter.setNewData(it.campToolList)

                    // 是否有可用、已选择优惠券 可用数为0则不显示箭头
                    tv_coupon_next.visibility = if (it.userCouponId != 0 || it.couponCount != 0) View.VISIBLE else View.GONE

                    // 选择优惠券
                    tv_coupon_count.text = if(it.userCouponId != 0) {

                        "-¥${subZeroAndDot(it.couponAmount.toString())}"

                    } else if (it.couponCount == 0) {

                        "无可用"

                    } else "${it.couponCount}张可用"

                    // There are three states. An applied coupon (userCouponId ≠ 0) shows
                    // "-¥couponAmount" in dark grey. No applied coupon with couponCount 0 shows
                    // "无可用" in light grey, and that text also makes the coupon click handler skip
                    // navigation. Otherwise the line shows "N张可用" in red; for example,
                    // userCouponId 0 and couponCount 3 give "3张可用".
                    tv_coupon_count.setTextColor(Color.parseColor(
                            if(it.userCouponId != 0) {

                        "#353535"

                    } else if (it.couponCount == 0) {

                        "#999999"

                    } else "#FB5455"))

                    // The server's coupon id replaces the local one, so a coupon the quote applied
                    // is the one createOrder sends.
                    userCouponId = it.userCouponId
                }

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    showShort(it.message)
                    // For code 60001 the page closes after the toast; other codes leave it open.
                    if (it.code == 60001) {

                        finish()
                    }
                }

            }
        })
    }

    /**
     * 创建订单
     */
    private fun createOrder() {
        // Relies on toBuyCampaignBean being non-null, which the pay button checks before calling.
        showProgressDialog()

        var orderParams = ArrayMap<String, Any>()

        orderParams["campID"] = campId

        if (campToolId != 0) {
            orderParams["campToolId"] = campToolId
        }

        // The address is sent only when its id is nonzero, so a campaign-only order with the empty
        // address sends none.
        if(toBuyCampaignBean!!.address.id != 0){
            orderParams["addressId"] = toBuyCampaignBean!!.address.id
        }

        // The remaining keys mirror toBuyCampaign's, so the order is created with the same options
        // that were last quoted.
        orderParams["buyCamp"] = !buyCampToolAlone

        // 谷粒抵扣
        orderParams["useCereal"] = checkbox_choose_cereal.isSelected

        // 优惠券id
        if (userCouponId != 0) {
            orderParams["userCouponId"] = userCouponId
        }

        if (exchangeCode.isNotEmpty()) {
            orderParams["exchangeCode"] = exchangeCode
        }

        doBaseRequest(this, 1, orderParams, null, CREATE_ORDER_V2, object : OnDataBack<CreateOrderBean> {
            override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    // For a free order with an exchange code, the detail page opens in a new
                    // activity. Without a code, a success event is posted instead. In both cases
                    // the page finishes with no payment step.
                    if (pData.free) {
                        if (exchangeCode.isNotEmpty()) {
                            if (type == 1)
                                IntentHelper.showGetDetailActivity(applicationContext, campId, 2)
                            else
                                show2680GetDetailActivity(applicationContext, campId, 2)
                        } else {
                            if (type == 1)
                                EventBus.getDefault().post(CampaignPaySuccess(""))
                            else
                                EventBus.getDefault().post(JoinSchoolSuccess(""))
                        }

                        finish()
                    } else {
                        // For a paid order, the dialog's pay choice routes by buyCampToolAlone.
                        // Tool-only orders go to wechatpay or alipay, and all other orders go to
                        // the campaign pay methods.
                        PaymentTypeDialog2(
                                applicationContext,
                                object : PaymentTypeDialog.OnPayClickListener {

                                    override fun onWechatPay() {
                                        if (buyCampToolAlone) {
                                            wechatpay(pData.orderId, pData.orderType.toInt())
                                        } else {
                                            campOrderWXPay(pData)
                                        }
                                    }

                                    override fun onAliPay() {
                                        if (buyCampToolAlone) {
                                            alipay(pData.orderId, pData.orderType.toInt())
                                        } else {
                                            campOrderAliPay(pData)
                                        }
                                    }
                                },
                                object : OnItemClickListener {
                                    // Any item click in the payment dialog triggers a new quote
                                    // with the current parameters.
                                    override fun OnItemClick(position: Int) {
                                        toBuyCampaign()
                                    }
                                }
                        ).showPopupWindow()
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    // Code 62000 shows its message in a centred modal with a single 知道了 button;
                    // every other failure only toasts.
                    if (it.code == 62000) {
                        val dialogContent = DialogContent()
                        dialogContent.content = it.message
                        dialogContent.ok = "知道了"
                        dialogContent.showCancelBtn = false
                        dialogContent.gravity = Gravity.CENTER
                        val dialog = CommonDialogFragment.newInstance(dialogContent)
                        dialog.show(supportFragmentManager, "CommonDialogFragment")
                    } else {
                        showShort(it.message)
                    }
                }
            }
        })
    }

    /**
     * 营地微信支付
     */
    internal fun campOrderWXPay(bean: CreateOrderBean) {
        // The campaign endpoints send both orderId and orderType, and the WeChat callback receives
        // the payment kind chosen by type plus the order id and an Int orderType.
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["orderId"] = bean.orderId
        params["orderType"] = bean.orderType

        doBaseRequest(this, 1, params, null, CAMP_ORDER_WX_PAY,
                WechatPayOnDataBack(
                        this,
                        if (type == 1) PAYMENT.CAMPAIGN_PAY else PAYMENT.SCHOOL_COURSE_PAY,
                        bean.orderId,
                        bean.orderType.toInt()
                )
        )
    }

    /**
     * 营地支付宝支付
     */
    internal fun campOrderAliPay(bean: CreateOrderBean) {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["orderId"] = bean.orderId
        params["orderType"] = bean.orderType

        doBaseRequest(this, 1, params, null, CAMP_ORDER_ALI_PAY,
                AliPayOnDataBack(
                        this,
                        if (type == 1) PAYMENT.CAMPAIGN_PAY else PAYMENT.SCHOOL_COURSE_PAY,
                        bean.orderId,
                        bean.orderType.toInt()
                )
        )
    }

    /**
     * 单独购买营地道具支付宝
     */
    internal fun alipay(orderId: Int, orderType: Int) {
        // The points endpoints send only orderId; orderType goes only to the callback.
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        showProgressDialog()
        doBaseRequest(this, 1, map, null, POINTS_ALIPAY,
                AliPayOnDataBack(
                        this,
                        if (type == 1) PAYMENT.CAMPAIGN_PAY else PAYMENT.SCHOOL_COURSE_PAY,
                        orderId,
                        orderType
                )
        )
    }

    /**
     * 单独购买营地道具微信支付
     */
    internal fun wechatpay(orderId: Int, orderType: Int) {
        val params = ArrayMap<String, Any>()
        params["orderId"] = orderId
        showProgressDialog()
        doBaseRequest(this, 1, params, null, POINTS_WECHAT,
                WechatPayOnDataBack(
                        this,
                        if (type == 1) PAYMENT.CAMPAIGN_PAY else PAYMENT.SCHOOL_COURSE_PAY,
                        orderId,
                        orderType
                )
        )
    }

    /**
     * 通过营地id获取营地信息
     */
    private fun getCampaignInfo() {
        var params = ArrayMap<String, Any>()
        // 营地id
        params["campId"] = campId

        // Fixed at 2 and unrelated to the type field read from the intent.
        params["type"] = 2

        // Unlike the quote and order requests, this one shows no progress dialog and passes 0 as
        // the second argument.
        doBaseRequest(this, 0, params, null, CAMPAIGN_INFO_V2, object : OnDataBack<GetDetailBean> {
            override fun onData(pData: GetDetailBean?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {

                    getDetailBean = it

                    // shouldUseCereal sets both the cereal row's visibility and the checkbox's
                    // starting state, so the first quote already asks for cereal when it is
                    // allowed.
                    ll_cereal_info.visibility = if (getDetailBean!!.shouldUseCereal()) View.VISIBLE else View.GONE
                    checkbox_choose_cereal.isSelected = getDetailBean!!.shouldUseCereal()

                    // The quote is requested only after the detail arrives, which also guarantees
                    // getDetailBean is set before the coupon line can be clicked.
                    toBuyCampaign()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    // On failure only a toast is shown. No quote is requested, so the pay button
                    // stays inactive.
                    showShort(it.message)
                }
            }

        })
    }

    /**
     * 收到关闭页面通知 finish当前页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishCreateGetOrderActivity(params: FinishCreateGetOrderActivity) {
        // Finishes first and then, only when an exchange code exists, opens the matching detail
        // page from the application context.
        finish()

        if (exchangeCode.isNotEmpty()) {
            if (type == 1)
                IntentHelper.showGetDetailActivity(applicationContext, campId, 2)
            else
                show2680GetDetailActivity(applicationContext, campId, 2)
        }
    }

    /**
     * 选择地址返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseAddress(params: ChooseAddress) {
        // Ignored before the first quote. A null item replaces the address with a new empty
        // MyAddressBean, and the view is refreshed without re-quoting.
        if (toBuyCampaignBean != null) {
            toBuyCampaignBean!!.address = params.item ?: MyAddressBean()
            address.setAddress(toBuyCampaignBean!!.address)
        }
    }

    /**
     * 选择优惠券返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectCoupon(params: SelectCoupon) {
        // Stores the chosen id and re-quotes. The reply's userCouponId then overwrites this value
        // again in toBuyCampaign.
        userCouponId = params.couponId
        toBuyCampaign()
    }
}
