/*
 * Shows the order confirmation screen for buying a card and drives the order through to payment.
 * The card id and an optional exchange code come from the intent. The default address is loaded
 * once in onCreate, and the price quote is requested again on every onResume and on every cereal
 * toggle. userCouponId, cardInfo, addressInfo and the cereal checkbox are shared state: the quote
 * request, the rendered view and both order-creation requests all read them. The pay button
 * validates the agreement and the address, may first show a one-time deposit prompt, and then
 * creates either a normal order or an exchange-code order. A non-free order opens
 * PaymentTypeDialog, which calls wechatpay or alipay, while EventBus events feed back address and
 * coupon choices and can close the screen.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.BuyCardDetailBean
import com.ixtanex.kangarooread.buy_card.entity.CreateExchangeCodeBean
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.member.entity.MyAddressBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig

class CreateOrderActivity : CommonActivity() {
    /**
     * Falls back to 0 when the intent has no "id" extra; it is lazy, so the intent is read on
     * first use rather than at construction.
     */
    private val cardId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Null when the extra is absent. Null or empty selects the ordinary purchase path in
     * toBuyCard, setView and the pay button.
     */
    private val exchangeCode by lazy { intent.getStringExtra("code") }
    /**
     * Assigned only by a successful depositOrderCreate response.
     */
    private var orderBean: CreateOrderBean? = null
    /**
     * Starts as a default bean and is replaced by each non-null quote from toBuyCard. Order
     * creation, deposit checks and the coupon and address navigation all read it.
     */
    private var cardInfo = BuyCardDetailBean()
    /**
     * An id of 0 means no usable address, and the pay button refuses with a toast in that case.
     * Filled by getDefaultAddress and onChooseAddress.
     */
    private var addressInfo = MyAddressBean()
    /**
     * 0 means no coupon, and then the key is left out of requests. Set from each quote in setView
     * and from onSelectCoupon; the value is sent on the next toBuyCard and createOrder.
     */
    private var userCouponId = 0

    override fun getActionBarBackgroundColor(): Int {
        return Color.parseColor("#FFD556")
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_order
    }

    override fun getActionBarTitle(): String {
        return "确认订单"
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These clicks all go through onClick below; the three reward and cereal text views
        // further down use their own lambdas instead.
        findViewById<LinearLayout>(R.id.ll_check_box).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_coupon_count).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_select_address).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_question).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_apply_deposit).setOnClickListener(this)
        findViewById<CustomButton>(R.id.btn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_check_box_cereal).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_order_award).setOnClickListener { showOrderRewardDialog() }
        findViewById<TextView>(R.id.tv_performance_reward).setOnClickListener { showPerformanceRewardDialog() }
        findViewById<TextView>(R.id.tv_cereal_count).setOnClickListener { showCerealDialog() }

        // Preselects the cereal option for a logged-in user whose role is above 1 or whose level
        // is above 0. For example, role 2 and level 0 gives selected, while role 1 and level 0
        // gives not selected. The first quote response then overwrites this with the server's
        // useCereal.
        findViewById<AppCompatImageView>(R.id.checkbox_choose_cereal).isSelected = ((BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.role > 1) || (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.level > 0))

        // The address is fetched only here; later changes arrive through onChooseAddress.
        getDefaultAddress()
    }

    /**
     * An information-only dialog with no cancel button and start-aligned text; the two reward
     * dialogs below follow the same shape.
     */
    private fun showCerealDialog() {
        val dialog = DialogContent()
        dialog.title = "谷粒"
        dialog.content = "取“鼓励”谐音，悦读岛的一种激励方式，可在购买付费产品(订阅卡、课程)时抵扣费用。"
        dialog.showCancelBtn = false
        dialog.gravity = Gravity.START
        val commonDialogFragment = CommonDialogFragment.newInstance(dialog)
        commonDialogFragment.show(supportFragmentManager, "CommonDialogFragment")
    }

    private fun showOrderRewardDialog() {
        val dialog = DialogContent()
        dialog.title = "即时奖励"
        dialog.content = "购买此商品后可实时收到奖励，商品的即时奖励为基础奖励，额外的阶梯/绩效奖励次月发放。"
        dialog.showCancelBtn = false
        dialog.gravity = Gravity.START
        val commonDialogFragment = CommonDialogFragment.newInstance(dialog)
        commonDialogFragment.show(supportFragmentManager, "CommonDialogFragment")
    }

    private fun showPerformanceRewardDialog() {
        val dialog = DialogContent()
        dialog.title = "绩效"
        dialog.content = "购买此商品可计入绩效奖励的绩效部分。绩效每个自然月系统会自动累计，次月根据本月奖励档位计算奖励。"
        dialog.showCancelBtn = false
        dialog.gravity = Gravity.START
        val commonDialogFragment = CommonDialogFragment.newInstance(dialog)
        commonDialogFragment.show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * The quote is first requested here, not in onCreate. Refetching on every resume also picks up
     * a coupon chosen on the coupon list screen, because onSelectCoupon has already updated
     * userCouponId by then.
     */
    override fun onResume() {
        super.onResume()
        toBuyCard()
    }

    /**
     * An empty address string shows the input prompt, hides the detail block and blanks the edit
     * label; any other value does the opposite. The out-of-service warning row follows
     * unServerArea.
     */
    private fun setAddressView(addressInfo: MyAddressBean) {
        findViewById<TextView>(R.id.tv_input_address).visibility = if (addressInfo.address.isEmpty()) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_address).visibility = if (addressInfo.address.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.icon_next).text = if (addressInfo.address.isEmpty()) "" else "修改"
        findViewById<TextView>(R.id.tv_user_name).text = addressInfo.name
        findViewById<TextView>(R.id.tv_user_phone).text = addressInfo.phone
        findViewById<TextView>(R.id.tv_address).text = (addressInfo.province + addressInfo.city + addressInfo.address)
        findViewById<LinearLayout>(R.id.ll_not_service).visibility = if (addressInfo.unServerArea) View.VISIBLE else View.GONE
    }

    private fun setView(pData: BuyCardDetailBean) {
        findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(pData.cardImg)
        findViewById<TextView>(R.id.tv_name).text = pData.cardPurchaseVo.cardTitle
        findViewById<TextView>(R.id.tv_price).text = "¥" + AppUtil.subZeroAndDot(pData.cardPrice.toString())
        // Reads cardInfo rather than pData; toBuyCard assigns cardInfo = pData just before calling
        // this, so both are the same object.
        findViewById<TextView>(R.id.tv_service).text = (cardInfo.cardPurchaseVo.serviceDes + "；服务周期：" + cardInfo.cardPurchaseVo.durationDes)
        // The coupon the server applied becomes the one sent on later quotes and orders.
        userCouponId = pData.userCouponId
        findViewById<AppCompatImageView>(R.id.tv_coupon_next).visibility = if (pData.userCouponId != 0 || pData.couponCount != 0) View.VISIBLE else View.GONE
        // Three cases. If a coupon is applied, the label shows minus its amount. Otherwise a
        // couponCount of 0 shows "无可用", and any other count shows it plus "张可用"; for example,
        // userCouponId 0 and couponCount 3 gives "3张可用". onClick compares against the exact "无可用"
        // text to block the coupon list.
        findViewById<TextView>(R.id.tv_coupon_count).text =
                if (pData.userCouponId != 0) "-¥" + AppUtil.subZeroAndDot(pData.couponAmount.toString())
                else if (pData.couponCount == 0) "无可用" else pData.couponCount.toString() + "张可用"
        // The text colour follows the same three cases as the label above.
        findViewById<TextView>(R.id.tv_coupon_count).setTextColor(
                if (pData.userCouponId != 0) Color.parseColor("#353535") else if (pData.couponCount == 0) Color.parseColor("#999999") else Color.parseColor("#FB5455")
        )

        findViewById<CustomButton>(R.id.btn).setText("¥" + AppUtil.subZeroAndDot(pData.totalPrice.toString()) + "立即支付")
        // A free deposit shows ¥0. The apply label reads as a request when the deposit is not
        // free, and otherwise says whether it is covered by WeChat Pay score or was paid.
        findViewById<TextView>(R.id.tv_deposit).text = if (pData.freeDeposit) "¥0" else "¥" + AppUtil.subZeroAndDot(pData.deposit.toString())
        findViewById<TextView>(R.id.tv_apply_deposit).text = if (!pData.freeDeposit) "申请免押金" else if (pData.wechatDeposit) "微信支付分已担保" else "押金已支付"
        findViewById<TextView>(R.id.tv_apply_deposit).setTextColor(if (pData.freeDeposit) Color.parseColor("#999999") else Color.parseColor("#FB5455"))
        findViewById<AppCompatImageView>(R.id.iv_apply_deposit_next).visibility = if (pData.freeDeposit) View.GONE else View.VISIBLE
        // The exchange deduction row appears only when an exchange code came with the intent.
        findViewById<LinearLayout>(R.id.ll_exchange_code).visibility =
                if (!exchangeCode.isNullOrEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_exchange_amount).text = "¥" + AppUtil.subZeroAndDot(pData.exchangeCodeDeduction.toString())
        // Uses the same login, role and level rule as onCreate (role >= 2 equals role > 1 for
        // ints), and also requires a positive maxDeductCerealAmount.
        findViewById<LinearLayout>(R.id.ll_cereal_info).visibility =
                if (((BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.role >= 2) || (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.level > 0))
                        && pData.maxDeductCerealAmount > 0f ) View.VISIBLE else View.GONE
        // The same maxDeductCerealAmount fills both the cereal count and the money amount, so the
        // text shows a one-to-one deduction.
        findViewById<TextView>(R.id.tv_cereal_count).text = "可用" + AppUtil.subZeroAndDot(pData.maxDeductCerealAmount.toString()) + "谷粒抵扣¥" + AppUtil.subZeroAndDot(pData.maxDeductCerealAmount.toString())
        // The reward block hides only when both rewards are 0, and each row hides on its own zero.
        // The divider hides when either is 0, so it shows only when both rows are visible.
        findViewById<LinearLayout>(R.id.ll_award_info).visibility = if (pData.orderReward == 0f && pData.performanceReward == 0f) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_award_amount).text = "¥" + AppUtil.subZeroAndDot(pData.orderReward.toString())
        findViewById<TextView>(R.id.tv_valid_amount).text = "¥" + AppUtil.subZeroAndDot(pData.performanceReward.toString())
        findViewById<LinearLayout>(R.id.ll_order_award).visibility = if (pData.orderReward == 0f) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_performance_reward).visibility = if (pData.performanceReward == 0f) View.GONE else View.VISIBLE
        findViewById<View>(R.id.view_reward).visibility = if (pData.orderReward == 0f || pData.performanceReward == 0f) View.GONE else View.VISIBLE
    }

    private fun showDialog() {
        // Stores a flag keyed by the user's contact phone before the dialog opens, so the pay
        // button shows this prompt at most once per phone on this device. The check in onClick
        // reads the same key.
        SpUtils.putBoolean(
                applicationContext,
                BaseApplication.getInstance().user.accountVo.contactPhone,
                true
        )

        val dialog = DialogContent()
        dialog.title = "使用微信支付分有机会享免押金"
        dialog.content = ""
        dialog.ok = "申请免押金"
        dialog.cancel = "放弃"
        val commonDialogFragment = CommonDialogFragment.newInstance(dialog)
        commonDialogFragment.setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            // Accepting starts the deposit order. Cancel does nothing, and the next pay tap goes
            // straight to ordering because the flag is already stored.
            override fun onClickOk() {
                depositOrderCreate()
            }

            override fun onClickCancel() {

            }

        })
        commonDialogFragment.show(supportFragmentManager, "CommonDialogFragment")
    }

    // 获取购买页面的信息
    private fun toBuyCard() {
        // Sends the card id, the coupon only when it is non-zero, the exchange code only when it
        // is non-empty, and the current cereal selection. The progress dialog is dismissed in both
        // callbacks.
        val map = ArrayMap<String, Any>()
        map["cardId"] = cardId
        if (userCouponId != 0) {
            map["userCouponId"] = userCouponId
        }
        if (!exchangeCode.isNullOrEmpty()) {
            map["exchangeCode"] = exchangeCode!!
        }
        map["useCereal"] = findViewById<AppCompatImageView>(R.id.checkbox_choose_cereal).isSelected
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.TO_BUY_CARD,
                object : RequestHelper.OnDataBack<BuyCardDetailBean?> {
                    override fun onData(pData: BuyCardDetailBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null) {
                            cardInfo = pData
                            // The server's useCereal overrides the checkbox, so createOrder later
                            // sends what the server accepted rather than the raw tap.
                            findViewById<AppCompatImageView>(R.id.checkbox_choose_cereal).isSelected = pData.useCereal
                            setView(pData)
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        // A failure without a status object closes the progress dialog and shows
                        // no toast.
                        if (resultStatus == null) return
                        AppUtil.showShort(resultStatus.message)
                    }
                })
    }

    // 获取默认地址
    private fun getDefaultAddress() {
        // Shows no progress dialog. A null result still redraws the view from the current
        // addressInfo.
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_USER_DEFAULT_ADDRESS,
                object : RequestHelper.OnDataBack<MyAddressBean?> {
                    override fun onData(pData: MyAddressBean?, hasMore: Boolean?, dataCount: String?) {
                        if (pData != null) {
                            addressInfo = pData
                        }
                        setAddressView(addressInfo)
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus == null) return
                        AppUtil.showShort(resultStatus.message)
                    }
                })
    }

    // 申请免押金
    private fun depositOrderCreate() {
        // Sends only the card id. On success the response is kept in orderBean and the deposit
        // payment screen opens with the order id and the orderType converted to Int.
        val map = ArrayMap<String, Any>()
        map["cardId"] = cardId
        showProgressDialog()
        RequestHelper.doBaseRequest(
                this@CreateOrderActivity, 1,
                map, null, Urls.DEPOSIT_ORDER_CREATE,
                object : RequestHelper.OnDataBack<CreateOrderBean?> {
                    override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null) {
                            orderBean = pData
                            IntentHelper.showPayDepositActivity(
                                    applicationContext, orderBean!!.orderId,
                                    orderBean!!.orderType.toInt(), false, "exchangeCode"
                            )
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus == null) return
                        AppUtil.showShort(resultStatus.message)
                    }
                }
        )
    }

    // 创建兑换码订单
    private fun buyCardPayByExchangeCode() {
        // The exchange-code order sends the address fields, the deposit flag and a fixed quantity
        // of 1. The card id comes from the quote in cardInfo, not from the intent.
        val map = ArrayMap<String, Any>()
        map["contentName"] = addressInfo.name
        map["phone"] = addressInfo.phone
        map["province"] = addressInfo.province
        map["city"] = addressInfo.city
        map["county"] = addressInfo.county
        map["country"] = addressInfo.country
        map["address"] = addressInfo.address
        // Safe to force-unwrap only because this method is reached solely from the pay-button
        // branch where exchangeCode is non-empty.
        map["exchangeCode"] = exchangeCode!!
        map["freeDeposit"] = cardInfo.freeDeposit
        map["quantity"] = 1
        map["cardId"] = cardInfo.cardId
        showProgressDialog()
        RequestHelper.doBaseRequest(
                this@CreateOrderActivity,
                1,
                map,
                null,
                Urls.CREATE_EXCHANGE_CODE,
                object : RequestHelper.OnDataBack<CreateExchangeCodeBean?> {
                    override fun onData(pData: CreateExchangeCodeBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null) {
                            // A free exchange shows a success toast, opens the subscribed cards
                            // screen, finishes this screen and posts FinishExchangeCodeActivity so
                            // that screen closes as well. Otherwise the user picks a payment
                            // method.
                            if (pData.free) {
                                AppUtil.showShort("兑换成功")
                                IntentHelper.showMySubscribedCardActivity(applicationContext)
                                finish()
                                EventBus.getDefault().post(EventBusNotice.FinishExchangeCodeActivity(""))
                            } else {
                                val listener: PaymentTypeDialog.OnPayClickListener = object : PaymentTypeDialog.OnPayClickListener {
                                    override fun onAliPay() {
                                        // orderType is already an Int here, unlike in createOrder
                                        // where it is converted.
                                        alipay(pData.orderId, pData.orderType)
                                    }

                                    override fun onWechatPay() {
                                        wechatpay(pData.orderId, pData.orderType)
                                    }
                                }
                                PaymentTypeDialog(applicationContext, listener).showPopupWindow()
                            }

                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus == null) return
                        AppUtil.showShort(resultStatus.message)
                    }
                }
        )
    }

    // 创建订单
    private fun createOrder() {
        // Builds the same address payload as the exchange-code order, but sends the coupon and the
        // cereal choice instead of an exchange code.
        val map = ArrayMap<String, Any>()
        map["contentName"] = addressInfo.name
        map["phone"] = addressInfo.phone
        map["province"] = addressInfo.province
        map["city"] = addressInfo.city
        map["country"] = addressInfo.country
        map["county"] = addressInfo.county
        map["address"] = addressInfo.address
        map["freeDeposit"] = cardInfo.freeDeposit
        map["quantity"] = 1
        map["cardId"] = cardInfo.cardId
        if (userCouponId != 0) {
            map["userCouponId"] = userCouponId
        }
        map["useCereal"] = findViewById<AppCompatImageView>(R.id.checkbox_choose_cereal).isSelected
        showProgressDialog()
        RequestHelper.doBaseRequest(this@CreateOrderActivity, 1,
                map, null, Urls.CARD_ORDER_CREATE,
                object : RequestHelper.OnDataBack<CreateOrderBean?> {
                    override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // Three outcomes. A non-free order opens the payment picker. A free order
                        // records the payment kind and order id on the application object before
                        // jumping to the success flow. A null result only closes the progress
                        // dialog.
                        if (pData != null && !pData.free) {
                            val pay: PaymentTypeDialog.OnPayClickListener = object : PaymentTypeDialog.OnPayClickListener {
                                override fun onWechatPay() {
                                    wechatpay(pData.orderId, pData.orderType.toInt())
                                }

                                override fun onAliPay() {
                                    alipay(pData.orderId, pData.orderType.toInt())
                                }
                            }
                            PaymentTypeDialog(applicationContext, pay).showPopupWindow()
                        } else if (pData != null && pData.free) {
                            AppUtil.showShort("支付成功")
                            BaseApplication.getInstance().paymentType = Constants.PAYMENT.BUY_SINGLE_CARD_PAY
                            BaseApplication.getInstance().orderId = pData.orderId
                            IntentHelper.paymentSuccessJump(applicationContext)
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus == null) return
                        AppUtil.showShort(resultStatus.message)
                    }
                }
        )
    }

    /**
     * Shows the progress dialog and makes no dismiss call itself. WechatPayOnDataBack receives
     * this activity, the payment kind BUY_SINGLE_CARD_PAY, the order id and the order type.
     */
    internal fun wechatpay(orderId: Int, orderType: Int) {
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
                this, 1, map, null, Urls.WECHAT, WechatPayOnDataBack(
                this, Constants.PAYMENT.BUY_SINGLE_CARD_PAY,
                orderId, orderType
        )
        )
    }

    /**
     * Same pattern as wechatpay, using the Alipay endpoint and AliPayOnDataBack.
     */
    internal fun alipay(orderId: Int, orderType: Int) {
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
                this, 1, map, null, Urls.ALIPAY, AliPayOnDataBack(
                this, Constants.PAYMENT.BUY_SINGLE_CARD_PAY,
                orderId, orderType
        )
        )
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v?.also {
            when (it.id) {
                R.id.btn -> {
                    // Checks run in order: agreement ticked, address in a served area, address id
                    // set, then the branch on the exchange code. For example, with the agreement
                    // ticked, address id 5 in a served area, no code, a non-free deposit and no
                    // stored flag, the first tap only shows the deposit prompt and the second tap
                    // creates the order.
                    if (!findViewById<AppCompatImageView>(R.id.check_box).isSelected) {
                        AppUtil.showShort("请点击查看并同意《悦读岛会员服务协议》")
                    } else if (addressInfo.unServerArea) {
                        AppUtil.showShort("新疆、西藏等偏远地区暂不服务")
                    } else if (addressInfo.id == 0) {
                        AppUtil.showShort("请填写收货地址")
                    } else if (exchangeCode.isNullOrEmpty()) {
                        if (!cardInfo.freeDeposit && !SpUtils.getBoolean(applicationContext, BaseApplication.getInstance().user.accountVo.contactPhone, false)) {
                            showDialog()
                        } else {
                            createOrder()
                        }
                    } else {
                        if (!cardInfo.freeDeposit && !SpUtils.getBoolean(applicationContext, BaseApplication.getInstance().user.accountVo.contactPhone, false)) {
                            showDialog()
                        } else {
                            // Confirms the exchange first, listing the activation period, service
                            // period and service content from cardPurchaseVo.
                            val dialog = DialogContent()
                            dialog.title = "确认兑换 「" + cardInfo.cardPurchaseVo.cardTitle + "」?"
                            dialog.content = "1.激活有效期：" + cardInfo.cardPurchaseVo.endDes + "\n2.服务有效期：" + cardInfo.cardPurchaseVo.durationDes + "\n3.服务内容：" + cardInfo.cardPurchaseVo.serviceDes
                            dialog.gravity = Gravity.START
                            val commonDialogFragment = CommonDialogFragment.newInstance(dialog)
                            commonDialogFragment.setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                override fun onClickOk() {
                                    // 创建兑换码订单
                                    buyCardPayByExchangeCode()
                                }

                                override fun onClickCancel() {

                                }

                            })
                            commonDialogFragment.show(supportFragmentManager, "CommonDialogFragment")

                        }

                    }
                }
                R.id.tv_coupon_count -> {
                    // Relies on the exact label text set in setView to tell that no coupon is
                    // usable.
                    if (findViewById<TextView>(R.id.tv_coupon_count).text == "无可用") return
                    // The selected coupon comes back through onSelectCoupon, and the next onResume
                    // requotes with it.
                    IntentHelper.showSelectCouponListActivity(applicationContext, cardInfo.userCouponId, cardId)
                }
                R.id.tv_protocol -> IntentHelper.showWebViewActivity(
                        applicationContext, "https://web.reader.example/#/member-agreement"
                )
                // The agreement box is local UI state only; it is never sent in any request.
                R.id.ll_check_box -> findViewById<AppCompatImageView>(R.id.check_box).isSelected = !findViewById<AppCompatImageView>(R.id.check_box).isSelected
                R.id.ll_check_box_cereal -> {
                    // Toggling cereal requests a new quote with the new flag, and the response may
                    // set the box back.
                    findViewById<AppCompatImageView>(R.id.checkbox_choose_cereal).isSelected = !findViewById<AppCompatImageView>(R.id.checkbox_choose_cereal).isSelected
                    toBuyCard()
                }
                R.id.iv_question -> {
                    // Shows the deposit explanation popup above and centred on the tapped icon, 20
                    // pixels up, with a fully transparent background colour (0).
                    QuickPopupBuilder.with(applicationContext)
                            .contentView(R.layout.popup_deposit)
                            .config(QuickPopupConfig()
                                    .gravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
                                    .offsetY(-20)
                                    .backgroundColor(0))
                            .show(it)
                }
                // Passes the quote's userAddressId; the chosen address returns through
                // onChooseAddress.
                R.id.rl_select_address -> IntentHelper.showMyAddressListActivity(
                        applicationContext, cardInfo.userAddressId
                )
                // Starts the deposit order directly without the one-time prompt, and only while
                // the deposit is not free.
                R.id.tv_apply_deposit -> if (!cardInfo.freeDeposit) {
                    depositOrderCreate()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseAddress(params: EventBusNotice.ChooseAddress) {
        val item = params.item
        // A non-null item is copied field by field into the existing addressInfo, so its other
        // fields are kept. A null item replaces addressInfo with a fresh bean.
        if (item != null) {
            addressInfo.id = item.id
            addressInfo.province = item.province
            addressInfo.city = item.city
            addressInfo.country = item.country
            addressInfo.county = item.county
            addressInfo.address = item.address
            addressInfo.name = item.name
            addressInfo.phone = item.phone
            addressInfo.unServerArea = item.unServerArea
        } else {
            addressInfo = MyAddressBean()
        }
        setAddressView(addressInfo)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectCoupon(params: EventBusNotice.SelectCoupon) {
        // Only stores the id; totals and labels update when onResume calls toBuyCard.
        userCouponId = params.couponId
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishCreateOrder(params: EventBusNotice.FinishCreateOrder) {
        // Lets another screen close this one by posting FinishCreateOrder.
        finish()
    }

}
