/*
 * Shows a confirmation screen for a subscription card in one of two modes, chosen by the "code"
 * intent extra: a plain purchase by card id, or redemption of an exchange code. onCreate fetches
 * the card details for the chosen mode and, on success, fetches the user's address list. Only
 * after that does setView fill the views and wire the click listeners from the shared cardInfo and
 * allowArea state. The pay button checks the agreement, the region and the address, then either
 * creates an order or, after a confirmation dialog, submits the exchange code. A result that is
 * not free opens a payment type picker that leads to a WeChat Pay or Alipay request, and later
 * address changes arrive as an EventBus event that rewrites cardInfo and runs setView again.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.BuyCardDetailBean
import com.ixtanex.kangarooread.buy_card.entity.CreateExchangeCodeBean
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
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
import kotlinx.android.synthetic.main.activity_buy_card_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// 订单确认页，提交订单并调起支付。
class BuyCardDetailActivity : CommonActivity() {

    override fun getActionBarBackgroundColor(): Int = 0

    override fun isImmerse(): Boolean = true

    override fun showBackBtn(): Boolean = true

    /**
     * The title uses the same null-or-empty test on exchangeCode that decides the mode everywhere
     * else in the class.
     */
    override fun getActionBarTitle(): String = if (TextUtils.isEmpty(exchangeCode)) "购买订阅卡" else "兑换服务"

    override fun getLayoutId(): Int = R.layout.activity_buy_card_detail

    override fun registerEventbus(): Boolean = true

    override fun showActionBar(): Boolean = true

    /**
     * Lazy, so the intent is read only after the activity exists. It is null when the extra is
     * absent, and TextUtils.isEmpty treats null and "" alike, so both mean purchase mode.
     */
    private val exchangeCode by lazy {intent.getStringExtra("code")}
    /**
     * Falls back to 0 when the extra is absent, and that value is sent unchanged to TO_BUY_CARD.
     */
    private val cardId by lazy { intent.getIntExtra("id", 0)}
    /**
     * Replaced wholesale by the server's card details, then its address fields are overwritten in
     * place. Both order requests build their bodies from whatever it holds at click time.
     */
    private var cardInfo: BuyCardDetailBean = BuyCardDetailBean()
    /**
     * Starts false and is set true only when an address whose province contains neither 新疆 nor 西藏
     * is applied. If no default address is found, it keeps its previous value.
     */
    private var allowArea = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (TextUtils.isEmpty(exchangeCode)) toBuyCard() else purchaseCardByExchangeCode()
     }

    /**
     * Called after every data change. setOnClickListener replaces the previous listener, so
     * repeated calls do not stack click handlers.
     */
    private fun setView(){
        // A userAddressId of 0 means no address is chosen, so the placeholder block shows instead
        // of the address card.
        ll_no_address_info.visibility = if (cardInfo.userAddressId==0) View.VISIBLE else View.GONE
        ll_address_info.visibility = if (cardInfo.userAddressId==0) View.GONE else View.VISIBLE
        tv_warning.visibility = if (allowArea) View.GONE else View.VISIBLE
        tv_card_title.text = cardInfo.cardPurchaseVo.cardTitle
        // For example, serviceDes "A" and durationDes "B" give the two-line text "A\n服务周期：B".
        tv_card_content.text = cardInfo.cardPurchaseVo.serviceDes+"\n服务周期："+cardInfo.cardPurchaseVo.durationDes
        tv_card_price.text = "¥"+cardInfo.cardPrice
        tv_cash_pledge.text = "¥"+AppUtil.subZeroAndDot(cardInfo.deposit.toString())
        // The deposit amount is always shown, but the matching reduction row appears only when
        // freeDeposit is true.
        rl_cash_pledge_reduce.visibility = if (cardInfo.freeDeposit) View.VISIBLE else View.GONE
        // The divider and the exchange-code reduction row below are shown only in exchange mode.
        line.visibility = if (TextUtils.isEmpty(exchangeCode)) View.GONE else View.VISIBLE
        tv_cash_pledge_reduce.text = "-¥"+AppUtil.subZeroAndDot(cardInfo.deposit.toString())
        tv_exchange_code_reduce.text = "-¥"+AppUtil.subZeroAndDot(cardInfo.exchangeCodeDeduction.toString())
        rl_exchange_code_reduce.visibility = if (TextUtils.isEmpty(exchangeCode)) View.GONE else View.VISIBLE
        address_account_name.text = cardInfo.contactName
        address_account_phone.text = cardInfo.contactPhone
        // Joined with no separators. county and country are stored but not displayed.
        tv_address.text = cardInfo.province + cardInfo.city + cardInfo.address
        // Agreement is tracked with isSelected, toggled by each click, and the pay button reads
        // that same flag.
        check_box.setOnClickListener {
            check_box.isSelected = !check_box.isSelected
        }

        tv_protocal.setOnClickListener {
            IntentHelper.showBuyCardProtocolActivity(applicationContext)
        }

        // The total comes straight from the server bean and is not recomputed here from the price
        // and reductions.
        tv_total_price.text = "¥"+ AppUtil.subZeroAndDot(cardInfo.totalPrice.toString())
        card_view.setOnClickListener {
            // Passes the current address id to the list screen. A chosen address comes back
            // through onChooseAddress.
            IntentHelper.showMyAddressListActivity(applicationContext,cardInfo.userAddressId)
        }
        tv_pay_btn.setOnClickListener{
            // The checks run in a fixed order: agreement, region, address. The first one that
            // fails shows a toast and stops the click.
            if (!check_box.isSelected){
                AppUtil.showShort("请先阅读并同意《好奇说绘本订阅协议》")
            }else if (!allowArea){
                AppUtil.showShort("新疆、西藏等偏远地区暂不服务")
            }else if (cardInfo.userAddressId == 0){
                AppUtil.showShort("请填写收书地址")
            }else if (TextUtils.isEmpty(exchangeCode)){
                createOrder()
            }else{
                // Exchange mode needs an extra confirmation listing activation period, service
                // period and service content. Only OK submits the code.
                val content = DialogContent()
                content.title = "确认兑换 「${cardInfo.cardPurchaseVo.cardTitle}」?"
                content.content = "1.激活有效期：${cardInfo.cardPurchaseVo.endDes}\n2.服务有效期：${cardInfo.cardPurchaseVo.durationDes}\n3.服务内容：${cardInfo.cardPurchaseVo.serviceDes}"
                content.gravity = Gravity.START
                CommonDialogFragment.newInstance(content)
                        .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                buyCardPayByExchangeCode()
                            }

                            // Cancel only closes the dialog and leaves the page state unchanged.
                            override fun onClickCancel() {

                            }
                        }).show(supportFragmentManager,"CommonDialogFragment")
           }
        }

    }

    /**
     * Runs after the card details load and seeds cardInfo's address from the user's default
     * address.
     */
    private fun getUserAddressList(){
        showProgressDialog()

        RequestHelper.doBaseRequest(this,0,null,null, Urls.GET_USER_ADDRESS_LIST,
                object : RequestHelper.OnDataBack<List<MyAddressBean>> {
                    override fun onData(pData: List<MyAddressBean>?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null) {
                            // If several entries have defaultFlag 1, the first one wins. If none
                            // do, cardInfo keeps the address fields the server sent and allowArea
                            // is unchanged.
                            val list = pData.filter { it.defaultFlag == 1}
                            if(list.isNotEmpty()) {
                               cardInfo.userAddressId = list[0].id
                                cardInfo.province = list[0].province
                                cardInfo.city = list[0].city
                                cardInfo.country = list[0].country
                                cardInfo.county = list[0].county
                                cardInfo.address = list[0].address
                                cardInfo.contactName = list[0].name
                                cardInfo.contactPhone = list[0].phone
                               // A substring match on the province name, so any province text
                               // containing either name is blocked.
                               allowArea = if(cardInfo.province.contains("新疆")|| cardInfo.province.contains("西藏")) false else true
                            }
                        }
                        // Runs even when the list is null or has no default entry, so the page
                        // still renders with the placeholder address.
                        setView()
                    }

                    // On failure only the message is shown. setView is not called on this path.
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
     * Purchase mode: loads card details by cardId, then chains to the address fetch.
     */
    private fun toBuyCard(){
        val map = ArrayMap<String, Any>()
        map["cardId"] = cardId
        showProgressDialog()

        RequestHelper.doBaseRequest(this,0,map,null, Urls.TO_BUY_CARD,
                object : RequestHelper.OnDataBack<BuyCardDetailBean> {
                    override fun onData(pData: BuyCardDetailBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null) {
                            // Replacing the bean discards any address set before, and
                            // getUserAddressList refills it.
                            cardInfo = pData
                            getUserAddressList()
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
     * Exchange mode: the code goes in the array argument rather than the parameter map, and the
     * result feeds the same address chain.
     */
    private fun purchaseCardByExchangeCode(){
        showProgressDialog()

        RequestHelper.doBaseRequest(this,0,null, arrayOf(exchangeCode), Urls.PURCHASE_CARD_BY_EXCHANGE_CODE,
                object : RequestHelper.OnDataBack<BuyCardDetailBean> {
                    override fun onData(pData: BuyCardDetailBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null) {
                           cardInfo = pData
                           getUserAddressList()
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
     * Builds the redemption order from the current cardInfo, with the quantity fixed at 1.
     */
    private fun buyCardPayByExchangeCode(){
        val map = ArrayMap<String, Any>()
        map["contentName"] = cardInfo.contactName
        map["phone"] = cardInfo.contactPhone
        map["province"] = cardInfo.province
        map["city"] = cardInfo.city
        map["county"] = cardInfo.county
        map["country"] = cardInfo.country
        map["address"] = cardInfo.address
        // Reached only from the pay-button branch where exchangeCode is non-empty, so !! does not
        // throw on that path.
        map["exchangeCode"] = exchangeCode!!
        map["freeDeposit"] = cardInfo.freeDeposit
        map["quantity"] = 1
        map["cardId"] = cardInfo.cardId
        showProgressDialog()

        RequestHelper.doBaseRequest(this,1,map,null, Urls.CREATE_EXCHANGE_CODE,
                object : RequestHelper.OnDataBack<CreateExchangeCodeBean> {
                    override fun onData(pData: CreateExchangeCodeBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null) {
                            // A free redemption shows a success toast and opens the main screen.
                            // Otherwise the server's orderId and orderType go to the payment
                            // picker.
                            if(pData.free){
                                AppUtil.showShort("兑换成功")
                                IntentHelper.showMainActivity(applicationContext)
                            }else{
                                // Each picker choice starts a separate request carrying only the
                                // orderId. orderType is passed along to the callback object.
                                PaymentTypeDialog(applicationContext,object :
                                    PaymentTypeDialog.OnPayClickListener {
                                    override fun onWechatPay() {
                                        wechatpay(pData.orderId, pData.orderType)
                                    }
                                    override fun onAliPay() {
                                        alipay(pData.orderId, pData.orderType)
                                    }
                                }).showPopupWindow()
                            }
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
     * Response handling, including any dismissal of the progress dialog shown here, is delegated
     * to WechatPayOnDataBack with this activity, BUY_SINGLE_CARD_PAY and the order ids.
     */
    private fun wechatpay(orderId: Int, orderType: Int){
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.WECHAT,
            WechatPayOnDataBack(this, Constants.PAYMENT.BUY_SINGLE_CARD_PAY,orderId,orderType))
    }

    /**
     * Mirrors wechatpay, but uses the ALIPAY endpoint and AliPayOnDataBack.
     */
    private fun alipay(orderId: Int, orderType: Int){
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.ALIPAY,
            AliPayOnDataBack(this, Constants.PAYMENT.BUY_SINGLE_CARD_PAY, orderId, orderType))
    }

    /**
     * Same body as buyCardPayByExchangeCode without the exchangeCode key, sent to
     * CARD_ORDER_CREATE.
     */
    private fun createOrder(){
        val map = ArrayMap<String, Any>()
        map["contentName"] = cardInfo.contactName
        map["phone"] = cardInfo.contactPhone
        map["province"] = cardInfo.province
        map["city"] = cardInfo.city
        map["country"] = cardInfo.country
        map["county"] = cardInfo.county
        map["address"] = cardInfo.address
        map["freeDeposit"] = cardInfo.freeDeposit
        map["quantity"] = 1
        map["cardId"] = cardInfo.cardId
        showProgressDialog()

        RequestHelper.doBaseRequest(this,1,map,null, Urls.CARD_ORDER_CREATE,
                object : RequestHelper.OnDataBack<CreateOrderBean> {
                    override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null) {
                            if(!pData.free) {
                                PaymentTypeDialog(applicationContext, object :
                                    PaymentTypeDialog.OnPayClickListener {
                                    override fun onWechatPay() {
                                        // Here orderType is converted with toInt(), while the
                                        // exchange path passes CreateExchangeCodeBean's orderType
                                        // directly.
                                        wechatpay(pData.orderId, pData.orderType.toInt())
                                    }

                                    override fun onAliPay() {
                                        alipay(pData.orderId, pData.orderType.toInt())
                                    }
                                }).showPopupWindow()
                            }else{
                                // A free order only shows a toast and stays on this page, unlike
                                // the free exchange path, which opens the main screen.
                                AppUtil.showShort("支付成功")
                            }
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
     * Delivered on the main thread so setView can touch views. Delivery relies on registerEventbus
     * returning true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseAddress(params: EventBusNotice.ChooseAddress) {

            // A non-null item copies every address field into cardInfo and recomputes allowArea
            // with the same province test used in getUserAddressList.
            if(params.item != null){
                val item = params.item
                cardInfo.userAddressId = item.id
                cardInfo.province = item.province
                cardInfo.city = item.city
                cardInfo.country = item.country
                cardInfo.county = item.county
                cardInfo.address = item.address
                cardInfo.contactName = item.name
                cardInfo.contactPhone = item.phone
                allowArea = if(cardInfo.province.contains("新疆")|| cardInfo.province.contains("西藏")) false else true
            }else{
                cardInfo.userAddressId = 0
                cardInfo.province = ""
                cardInfo.city = ""
                cardInfo.country = ""
                cardInfo.county = ""
                cardInfo.address = ""
                cardInfo.contactName = ""
                cardInfo.contactPhone = ""
                allowArea = false
            }
        setView()
    }

}
