/*
 * Shows a checkout screen for buying several cards in one order. The screen takes a quantity and
 * two ids from the launching intent and asks the server for a price quote. It then lets the user
 * create the order and pay for it. toBatchBuy posts these values, plus the cereal checkbox state,
 * to Urls.TO_BATCH_BUY and fills the price, coupon, cereal and reward views from the BatchBuyBean.
 * The button calls createOrder: an order that is not free opens PaymentTypeDialog, which leads to
 * wechatpay or alipay, while a free order jumps straight to payment success. The checkbox's
 * isSelected flag is the shared state, sent with both requests and overwritten by each quote's
 * useCereal.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.BatchBuyBean
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import kotlinx.android.synthetic.main.activity_create_multi_card_order.*

class CreateMultiCardOrderActivity : CommonActivity() {

    // These extras are read lazily on first use; a missing extra yields 0, which is sent to the
    // server as is.
    private val quantity : Int by lazy { intent.getIntExtra("COUNT", 0) }
    private val activityId : Int by lazy { intent.getIntExtra("id", 0) }
    private val stageId : Int by lazy { intent.getIntExtra("id_", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cereal use starts selected only for a logged-in user whose user_2.role is above 1 or
        // whose level is above 0; otherwise it starts unselected.
        checkbox_choose_cereal.isSelected = (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user_2.role > 1) || (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user_2.level > 0)

        // Runs after the checkbox is preset, so the first quote request already carries that
        // useCereal value.
        toBatchBuy()
        setOnClick()

        // The order is created with the checkbox state at tap time, which the last quote reply may
        // have changed.
        btn.setOnClickListener { createOrder() }
    }
    private fun setOnClick(){
        ll_check_box_cereal.setOnClickListener {
            // Toggling triggers a fresh quote so the amounts follow the choice; the reply can
            // still set the flag back through useCereal.
            checkbox_choose_cereal.isSelected = !checkbox_choose_cereal.isSelected
            toBatchBuy()
        }
        tv_order_award.setOnClickListener {
            //订单奖励
            showOrderRewardDialog()
        }
        tv_performance_reward.setOnClickListener {
            //绩效奖励
            showPerformanceRewardDialog()
        }

        tv_cereal_count.setOnClickListener {
            showCerealDialog()
        }
    }

    /**
     * 可用谷粒
     */
    private fun showCerealDialog(){
        val dialogContent = DialogContent()
        dialogContent.title = "谷粒"
        dialogContent.content = "取“鼓励”谐音，好奇说的一种激励方式，可在购买付费产品(订阅卡、课程)时抵扣费用。"
        dialogContent.showCancelBtn = false
        dialogContent.gravity = Gravity.START
        CommonDialogFragment.newInstance(dialogContent).show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * 奖励介绍
     */
    private fun showOrderRewardDialog(){
        val dialogContent = DialogContent()
        dialogContent.title = "即时奖励"
        dialogContent.content = "购买此商品后可实时收到奖励，商品的即时奖励为基础奖励，额外的阶梯/绩效奖励次月发放。"
        dialogContent.showCancelBtn = false
        dialogContent.gravity = Gravity.START
        CommonDialogFragment.newInstance(dialogContent).show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * 绩效奖励
     */
    private fun showPerformanceRewardDialog(){
        val dialogContent = DialogContent()
        dialogContent.title = "绩效"
        dialogContent.content = "购买此商品可计入绩效奖励的绩效部分。绩效每个自然月系统会自动累计，次月根据本月奖励档位计算奖励。"
        dialogContent.showCancelBtn = false
        dialogContent.gravity = Gravity.START
        CommonDialogFragment.newInstance(dialogContent).show(supportFragmentManager, "CommonDialogFragment")
    }

    //复购金额信息
    private fun toBatchBuy(){
        // Same keys and values as createOrder's map, so the quoted amounts and the created order
        // come from the same parameters.
        val map : MutableMap<String, Any> = ArrayMap()
        map["activityId"] = activityId
        map["quantity"] = quantity
        map["stageId"] = stageId
        map["useCereal"] = checkbox_choose_cereal.isSelected
        // Each request shows the progress dialog, and both onData and onFail dismiss it; a null
        // pData only dismisses it and leaves the previous figures on screen.
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.TO_BATCH_BUY,
            object : RequestHelper.OnDataBack<BatchBuyBean> {
                override fun onData(pData: BatchBuyBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    if (pData != null) {
                        // The server's useCereal replaces the user's toggle, so asking for cereal
                        // can come back unselected.
                        checkbox_choose_cereal.isSelected = pData.useCereal
                        tv_name.text = pData.cardName
                        tv_price.text = "¥${AppUtil.subZeroAndDot(pData.promotionPrice)}X"
                        tv_count.text = pData.quantity.toString()+"张"
                        // With couponCount 0 the row reads "无可用" in grey #999999 and the count is
                        // hidden; otherwise it shows the discount with a minus sign in #333333 and
                        // the count is visible.
                        tv_coupon_amount.text = if (pData.couponCount == 0) "无可用" else "-¥${AppUtil.subZeroAndDot(pData.discountAmount)}"
                        tv_coupon_amount.setTextColor(Color.parseColor(if (pData.couponCount == 0) "#999999" else "#333333"))
                        tv_coupon_count.visibility = if (pData.couponCount == 0) View.GONE else View.VISIBLE
                        tv_coupon_count.text = "${pData.couponCount}张"
                        tv_total_price.text = "¥${AppUtil.subZeroAndDot(pData.totalAmount)}"
                        tv_pay_amount.text = "¥${AppUtil.subZeroAndDot(pData.payAmount)}"

                        //谷粒
                        ll_cereal_info.visibility = if (((BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user_2.role >= 2) || (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user_2.level > 0)) && pData.maxDeductCerealAmount > 0 ) View.VISIBLE else View.GONE
                        // The same maxDeductCerealAmount fills both the cereal count and the yuan
                        // amount, so the text presents cereal as deducting one yuan each.
                        tv_cereal_count.text = "可用${AppUtil.subZeroAndDot(pData.maxDeductCerealAmount.toString())}谷粒抵扣¥${AppUtil.subZeroAndDot(pData.maxDeductCerealAmount.toString())}"

                        //奖励 如果奖励为0,则不显示
                        ll_award_info.visibility = if (pData.orderReward == 0f && pData.performanceReward == 0f) View.GONE else View.VISIBLE
                        // Each reward row hides on its own zero value.
                        ll_order_award.visibility = if (pData.orderReward == 0f) View.GONE else View.VISIBLE
                        ll_performance_reward.visibility = if (pData.performanceReward == 0f) View.GONE else View.VISIBLE
                        // The divider is shown only between two visible rows. Example: orderReward
                        // 5 and performanceReward 0 show the block and the order row, and hide the
                        // performance row and the divider.
                        view_reward.visibility = if (pData.orderReward != 0f && pData.performanceReward != 0f) View.VISIBLE else View.GONE
                        tv_award_amount.text = "¥${AppUtil.subZeroAndDot(pData.orderReward.toString())}"
                        tv_valid_amount.text = "¥${AppUtil.subZeroAndDot(pData.performanceReward.toString())}"
                        // The button repeats payAmount, the figure after coupon and cereal
                        // deductions as returned by the server.
                        btn.text = "总计¥${AppUtil.subZeroAndDot(pData.payAmount)}确认支付"


                    }
                }

                // A failure toasts the server message only when a status object arrives; a null
                // status just closes the progress dialog.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        )
    }


    //创建订单
    private fun createOrder(){
        val map : MutableMap<String, Any> = ArrayMap()
        map["activityId"] = activityId
        map["stageId"] = stageId
        map["quantity"] = quantity
        // useCereal is read from the checkbox, not from the last BatchBuyBean.
        map["useCereal"] = checkbox_choose_cereal.isSelected
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.CARD_ORDER_BATCH_CREATE,
            object : RequestHelper.OnDataBack<CreateOrderBean> {
                override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // A null pData matches neither branch, so nothing happens besides closing the
                    // progress dialog.
                    if (pData != null && !pData.free){
                        PaymentTypeDialog(applicationContext, object: PaymentTypeDialog.OnPayClickListener{
                            override fun onWechatPay() {
                                wechatpay(pData.orderId, pData.orderType.toInt())
                            }
                            override fun onAliPay() {
                                alipay(pData.orderId, pData.orderType.toInt())
                            }

                        }).showPopupWindow()
                    }else if (pData != null && pData.free){
                        AppUtil.showShort("支付成功")
                        BaseApplication.getInstance().paymentType = Constants.PAYMENT.BUY_MULTI_CARD_PAY
                        BaseApplication.getInstance().orderId = pData.orderId
                        IntentHelper.paymentSuccessJump(applicationContext)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        )
    }

    internal fun wechatpay(orderId: Int, orderType: Int){
        val map : MutableMap<String, Any> = ArrayMap()
        map["orderId"] = orderId
        showProgressDialog()
        // Only the order id is posted. WechatPayOnDataBack receives this activity, the payment
        // type, the order id and the type and handles the reply; nothing in this method closes the
        // progress dialog it opens.
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.WECHAT, WechatPayOnDataBack(this, Constants.PAYMENT.BUY_MULTI_CARD_PAY, orderId, orderType))
    }

    internal fun alipay(orderId: Int, orderType: Int){
        val map : MutableMap<String, Any> = ArrayMap()
        map["orderId"] = orderId
        showProgressDialog()
        // Mirrors wechatpay with the Alipay endpoint and AliPayOnDataBack, and the same
        // parameters.
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.ALIPAY, AliPayOnDataBack(this, Constants.PAYMENT.BUY_MULTI_CARD_PAY, orderId, orderType))
    }

    // Together with the overrides below, this configures CommonActivity's frame: a yellow action
    // bar titled "支付", an immersive layout, a back button and no EventBus registration.
    override fun getActionBarBackgroundColor(): Int {
        return Color.parseColor("#FFD556")
    }

    override fun getActionBarTitle(): String {
        return "支付"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_multi_card_order
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }
}
