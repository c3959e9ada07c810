/*
 * Runs the order confirmation screen for buying physical cards: on creation it fetches the user's
 * default address and a pre-order price quote in parallel, and shows a notice dialog. The quote
 * fills the screen and wires the pay button and address row, so both stay inert until that request
 * succeeds. The mutable addressInfo is shared by the address view, the pay button check, the order
 * request and the address-choice event handler. A created order either ends as free or opens a
 * payment type dialog, and a FinishCreateOrder event closes the screen.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.buy_card.entity.PreCreateOrderBean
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

import kotlinx.android.synthetic.main.activity_create_entity_card.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateEntityCardActivity :CommonActivity() {

    override fun getActionBarTitle(): String = "确认订单"

    override fun getActionBarBackgroundColor(): Int = Color.parseColor("#FFD556")

    override fun showBackBtn(): Boolean = true

    override fun showActionBar(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_create_entity_card

    override fun registerEventbus(): Boolean =true

    override fun isImmerse(): Boolean =true

    /**
     * Starts empty and is replaced by the default-address response or updated by onChooseAddress;
     * an id of 0 is treated as "no address chosen".
     */
    private var addressInfo = MyAddressBean()

    /**
     * Both extras fall back to 0 when the launching intent lacks them, and that 0 is sent to the
     * server unchanged.
     */
    private val cardId: Int by lazy { intent.getIntExtra("id", 0) }
    private val quantity: Int by lazy { intent.getIntExtra("COUNT", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The two requests are not chained, so their responses can arrive in either order; each
        // touches its own views.
        getDefaultAddress()
        preCreateOrder()
        // Shown on every creation, independent of whether the requests succeed.
        showDialog()
    }

    private fun showDialog() {
        val content = DialogContent()
        content.title = "请勿直接寄给用户"
        content.content = "收到实体卡后推广人需先按照快递包裹中的「激活绑定流程」操作，绑定实体卡在自己名下，才能发给用户使用。请勿直接邮寄给用户"
        content.showCancelBtn = false
        content.ok = "知道了"
        content.gravity = Gravity.START
        CommonDialogFragment.newInstance(content).show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Called only with a non-null quote; prices are converted to String and passed through
     * AppUtil.subZeroAndDot before the currency sign is prepended.
     */
    private fun setView(pData: PreCreateOrderBean) {

        sd_img.setImageURI(pData.cardImg)

        tv_name.text = pData.cardName
        tv_card_made_amount.text = "制卡费 ¥" + AppUtil.subZeroAndDot(pData.cardAmount.toString())
        // quantity 3 displays as "x3".
        tv_count.text = "x" + pData.quantity
        tv_card_made_total_price.text = "¥" + AppUtil.subZeroAndDot(pData.cardSumAmount.toString())
        tv_express_price.text = "¥" + AppUtil.subZeroAndDot(pData.expressAmount.toString())
        tv_real_price.text = "¥" + AppUtil.subZeroAndDot(pData.payAmount.toString())
        btn.text = "¥" + AppUtil.subZeroAndDot(pData.payAmount.toString()) + "立即支付"
        // Click handling lives in onClick, so registering here means taps do nothing until the
        // quote has loaded.
        btn.setOnClickListener(this)
        rl_select_address.setOnClickListener(this)
    }

    /**
     * An empty address field hides the address block, shows the input prompt and blanks the "修改"
     * label; all three checks use the same condition so they always switch together.
     */
    private fun setAddressView(addressInfo: MyAddressBean) {
        tv_input_address.visibility = if(addressInfo.address.isEmpty()) View.VISIBLE else View.GONE
        ll_address.visibility = if(addressInfo.address.isEmpty()) View.GONE else View.VISIBLE
        icon_next.text = if(addressInfo.address.isEmpty()) "" else "修改"

        tv_user_name.text = addressInfo.name
        tv_user_phone.text = addressInfo.phone
        // Province, city and street are joined with no separator and without county, e.g. "A",
        // "B", "C" becomes "ABC".
        tv_address.text = "${addressInfo.province}${addressInfo.city}${addressInfo.address}"
        ll_not_service.visibility = if(addressInfo.unServerArea) View.VISIBLE else View.GONE
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when(view?.id){
            R.id.rl_select_address -> {
                // Passes the current id so the list can tell which address is selected; the choice
                // comes back through onChooseAddress, not an activity result.
                IntentHelper.showMyAddressListActivity(applicationContext, addressInfo.id)
            }
            R.id.btn -> {
                // Guards on id rather than on the address text, so a bean with text but id 0 still
                // blocks ordering.
                if(addressInfo.id == 0) {
                    AppUtil.showShort("请填写收货地址")
                } else{
                    createPhysicalOrder()
                }
            }
        }
    }


    private fun getDefaultAddress() {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.GET_USER_DEFAULT_ADDRESS,
            object : RequestHelper.OnDataBack<MyAddressBean> {
                override fun onData(pData: MyAddressBean?, hasMore: Boolean?, dataCount: String?) {
                    // A null response keeps the current (possibly empty) addressInfo, but the view
                    // is refreshed either way so the input prompt appears.
                    if(pData != null){
                        addressInfo = pData
                    }
                    setAddressView(addressInfo)
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            }
        )
    }

    private fun preCreateOrder() {
        val params = ArrayMap<String, Any>()
        params["cardId"] = cardId
        params["quantity"] = quantity
        // Each callback path dismisses this progress dialog, so a response of either kind clears
        // it.
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            params,
            null,
            Urls.PRE_CREATE_ENTITY_CARD_ORDER,
            object : RequestHelper.OnDataBack<PreCreateOrderBean> {
                override fun onData(pData: PreCreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // A null quote leaves the screen unpopulated and the buttons without
                    // listeners.
                    if(pData != null){
                        setView(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            }
        )
    }

    /**
     * Sends the fields of addressInfo as they are at click time, which may have been changed in
     * place by onChooseAddress.
     */
    private fun createPhysicalOrder() {
        val params = ArrayMap<String, Any>()
        params["cardId"] = cardId
        params["quantity"] = quantity
        params["address"] = addressInfo.address
        params["city"] = addressInfo.city
        params["county"] = addressInfo.county
        params["mobile"] = addressInfo.phone
        params["province"] = addressInfo.province
        params["realName"] = addressInfo.name
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            1,
            params,
            null,
            Urls.CREATE_PHYSICAL_ORDER,
            object : RequestHelper.OnDataBack<CreateOrderBean> {
                override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // Three outcomes: a paid order opens the payment choice, a free order only
                    // shows a success toast, and a null response does nothing after closing the
                    // progress dialog.
                    if(pData != null && !pData.free){
                        val dialog = PaymentTypeDialog(applicationContext, object : PaymentTypeDialog.OnPayClickListener{
                            override fun onWechatPay() {
                                wechatpay(pData.orderId, pData.orderType)
                            }

                            override fun onAliPay() {
                                alipay(pData.orderId, pData.orderType)
                            }
                        })
                        dialog.showPopupWindow()
                    }else if(pData != null && pData.free){
                        AppUtil.showShort("支付成功")
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            }
        )
    }

    /**
     * orderType must hold an integer string, because toInt throws on anything else; unlike the
     * other requests, this method shows the progress dialog but does not dismiss it.
     */
    internal fun wechatpay(orderId: Int, orderType: String) {
        val params = ArrayMap<String, Any>()
        params["orderId"] = orderId
        params["orderType"] = orderType
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.WECHAT_PHYSICAL_PAY, WechatPayOnDataBack(this, Constants.PAYMENT.BUY_ENTITY_CARD_PAY, orderId, orderType.toInt()))
    }

    /**
     * 支付宝支付
     */
    internal fun alipay(orderId: Int, orderType: String) {
        // Mirrors wechatpay with a different URL and callback, and the same integer requirement on
        // orderType.
        val params = ArrayMap<String, Any>()
        params["orderId"] = orderId
        params["orderType"] = orderType
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.ALI_PHYSICAL_PAY, AliPayOnDataBack(this, Constants.PAYMENT.BUY_ENTITY_CARD_PAY, orderId, orderType.toInt()))
    }

    /**
     * Receives the address picked in the address list screen and runs on the main thread because
     * it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseAddress(params: EventBusNotice.ChooseAddress) {
        // Fields are copied into the existing bean instead of replacing it; a null item resets to
        // an empty bean, whose id 0 blocks ordering again.
        if(params.item != null){
            addressInfo.id = params.item.id
            addressInfo.province = params.item.province
            addressInfo.city = params.item.city
            addressInfo.country = params.item.country
            addressInfo.county = params.item.county
            addressInfo.address = params.item.address
            addressInfo.name = params.item.name
            addressInfo.phone = params.item.phone
            addressInfo.unServerArea = params.item.unServerArea
        }else{
            addressInfo = MyAddressBean()
        }
        setAddressView(addressInfo)
    }

    /**
     * Lets another screen close this one through the event bus, for example once an order flow has
     * finished elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishCreateOrder(params: EventBusNotice.FinishCreateOrder) {
        finish()
    }
}
