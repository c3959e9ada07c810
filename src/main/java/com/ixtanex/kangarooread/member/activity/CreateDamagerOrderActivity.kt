/*
 * Loads a damaged-book order and lets the user settle it, either free through a credit path or
 * paid by Alipay or WeChat with a shipping address. onCreate reads the intent extras and switches
 * the layout between credit-free and paid modes. It then fires the default-address and
 * damage-detail requests, whose answers fill addressInfo, damageOrderId and status. The pay button
 * reads those fields: the paid path sends the address to a payment endpoint, and the free path
 * sends only the order id. EventBus delivers address choices from the address list and a
 * FinishCreateOrder notice that closes the screen.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.member.entity.DamageReportDetailBean
import com.ixtanex.kangarooread.member.entity.MyAddressBean
import com.ixtanex.kangarooread.member.entity.UserDamageSubOrderVos
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack

import com.chad.library.adapter.base.BaseViewHolder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateDamagerOrderActivity : CommonActivity() {

    /**
     * Zero means no order id is known yet. It is first taken from the "id_" extra and then
     * overwritten by the id the damage request returns, and paid checkout refuses to start while
     * it is still zero.
     */
    private var damageOrderId = 0

    private var orderType = 0

    /**
     * Order status from the damage response; the payment dialog only opens while it is 0.
     */
    private var status = 0

    /**
     * Starts as a blank bean whose id is 0, which the pay button treats as "no address". The
     * default-address response replaces it, and onChooseAddress changes its fields in place.
     */
    private var addressInfo = MyAddressBean()

    /**
     * Read lazily from the "FLAG" extra, false when absent; it decides the layout, the button
     * label and which pay path the button takes.
     */
    private val isCreditPayFree: Boolean by lazy {
        intent.getBooleanExtra("FLAG", false)
    }

    private val bagOrderId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_damager_order
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This key is "id_", not "id"; "id" is read separately as bagOrderId. Both are later sent
        // to the damage request when nonzero.
        val id = intent.getIntExtra("id_", 0)
        if (id != 0) {
            damageOrderId = id
        }
        // Free mode hides the address block because creditPayFree sends no address fields.
        if (isCreditPayFree) {
            findViewById<LinearLayout>(R.id.ll_address_parent).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_pay_free).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_address_parent).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_pay_free).visibility = View.GONE
        }
        // The two requests run independently and their replies may arrive in either order;
        // damageOrderId and status stay at their initial values until getDamage answers.
        getDefaultAddress()
        getDamage()
        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            if (isCreditPayFree) {
                creditPayFree()
            } else {
                // Checks run in order: a missing address shows a prompt to fill in a shipping
                // address, then an unpaid-ready state is ignored silently. For example, a tap
                // before getDamage replies with damageOrderId still 0 does nothing unless the
                // "id_" extra set it.
                if (addressInfo.id == 0) {
                    AppUtil.showShort("请填写收货地址")
                    return@setOnClickListener
                }
                if (status != 0 || damageOrderId == 0) {
                    return@setOnClickListener
                }
                PaymentTypeDialog(this.applicationContext, object : PaymentTypeDialog.OnPayClickListener {
                    override fun onAliPay() {
                        alipay()
                    }

                    override fun onWechatPay() {
                        wechatpay()
                    }

                }).showPopupWindow()
            }
        }
        // The address list gets the current id and reports the user's pick back through the
        // ChooseAddress event handled below.
        findViewById<RelativeLayout>(R.id.rl_select_address).setOnClickListener {
            IntentHelper.showMyAddressListActivity(this@CreateDamagerOrderActivity.applicationContext, addressInfo.id)
        }
    }


    /**
     * An empty address string shows the input prompt, hides the detail row and blanks the edit
     * label. The address line joins province, city and address without county, and unServerArea
     * toggles the out-of-service notice.
     */
    private fun setAddressView(addressInfo: MyAddressBean) {
        findViewById<TextView>(R.id.tv_input_address).visibility = if (addressInfo.address.isEmpty()) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_address).visibility = if (addressInfo.address.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.icon_next).text = if (addressInfo.address.isNotEmpty()) "修改" else ""
        findViewById<TextView>(R.id.tv_user_name).text = addressInfo.name
        findViewById<TextView>(R.id.tv_user_phone).text = addressInfo.phone
        findViewById<TextView>(R.id.tv_address).text = "${addressInfo.province}${addressInfo.city}${addressInfo.address}"
        findViewById<LinearLayout>(R.id.ll_not_service).visibility = if (addressInfo.unServerArea) View.VISIBLE else View.GONE
    }

    //创建订单前需要收货地址，默认地址
    private fun getDefaultAddress() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_USER_DEFAULT_ADDRESS, object : RequestHelper.OnDataBack<MyAddressBean> {
            override fun onData(pData: MyAddressBean?, hasMore: Boolean?, dataCount: String?) {
                // A null reply keeps the current addressInfo, but the view is still refreshed so
                // the empty-address prompt appears.
                if (pData != null) {
                    addressInfo = pData
                }
                setAddressView(addressInfo)
            }

            // On failure the address view is left as it was and only the server message is shown.
            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    //获取破损商品列表
    private fun getDamage() {
        val requestMap = ArrayMap<String, Any>()
        // Each id is sent only when nonzero, so the request may carry one, both or neither.
        if (bagOrderId != 0) {
            requestMap["bagOrderId"] = bagOrderId
        }
        if (damageOrderId != 0) {
            requestMap["damageOrderId"] = damageOrderId
        }
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, requestMap, null, Urls.GET_DAMAGE, object : RequestHelper.OnDataBack<DamageReportDetailBean> {
            override fun onData(pData: DamageReportDetailBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    // The returned id replaces damageOrderId, so a screen opened with only
                    // bagOrderId can still pay against the real damage order.
                    damageOrderId = pData.id
                    status = pData.status
                    if (isCreditPayFree) {
                        // Free mode shows a zero price whatever payAmount the server returned.
                        findViewById<CustomButton>(R.id.btn).text = "¥0立即支付"
                    } else {
                        findViewById<CustomButton>(R.id.btn).text = "¥${AppUtil.subZeroAndDot(pData.payAmount.toString())}立即支付"
                    }
                    // The layout manager is set once, while the adapter is rebuilt from each
                    // response's sub-order list.
                    if (findViewById<RecyclerView>(R.id.rv).layoutManager == null) {
                        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this@CreateDamagerOrderActivity.applicationContext)
                    }
                    findViewById<RecyclerView>(R.id.rv).adapter = object : CommonAdapter<UserDamageSubOrderVos>(R.layout.item_damager_book, pData.damageSubOrderVoList) {
                        override fun convert(helper: BaseViewHolder, item: UserDamageSubOrderVos?) {
                            if (item != null) {
                                // The market price is struck through so it reads as the original
                                // price beside the item's payAmount.
                                helper.getView<TextView>(R.id.tv_market_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                                helper.getView<Book>(R.id.book).setBookImage(item.bookVo.coverPicture)
                                helper.setText(R.id.tv_sale_title, "《${item.bookVo.saleTitle}》")
                                        .setText(R.id.tv_sale_price, "¥" + AppUtil.subZeroAndDot(item.payAmount.toString()))
                                        .setText(R.id.tv_market_price, "¥" + AppUtil.subZeroAndDot(item.bookVo.marketPrice.toString()))
                            }
                        }
                    }
                }
            }

            // The progress dialog is dismissed on both outcomes, so a failed load does not leave
            // the screen blocked.
            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 免支付破损订单
     */
    private fun creditPayFree() {
        showProgressDialog()
        val requestMap = ArrayMap<String, Any>()
        // The free path sends only the order id; the address fields the paid paths send are not
        // used here.
        requestMap["orderId"] = damageOrderId
        RequestHelper.doBaseRequest(this, 1, requestMap, null, Urls.CREDDIT_PAY_FREE,
                object : RequestHelper.OnDataBack<Boolean> {
                    // Any successful reply, whatever its Boolean value, posts FinishCreateOrder,
                    // which this activity also receives and then closes itself.
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        EventBus.getDefault().post(EventBusNotice.FinishCreateOrder(""))
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }

    //支付宝支付
    private fun alipay() {
        // The address is taken from addressInfo at tap time, so a later pick in the address list
        // is reflected; county is sent but country is not.
        val requestMap = ArrayMap<String, Any>()
        requestMap["orderId"] = damageOrderId
        requestMap["address"] = addressInfo.address
        requestMap["city"] = addressInfo.city
        requestMap["county"] = addressInfo.county
        requestMap["province"] = addressInfo.province
        requestMap["contactName"] = addressInfo.name
        requestMap["contactPhone"] = addressInfo.phone
        showProgressDialog()
        // The response is handled by AliPayOnDataBack, which gets the damage payment type, the
        // order id and the value 10.
        RequestHelper.doBaseRequest(this, 1, requestMap, null, Urls.DAMAGE_ORDER_PAY_ALIPAY,
                AliPayOnDataBack(this, Constants.PAYMENT.DAMAGE_PAY, damageOrderId, 10))
    }

    //微信支付
    private fun wechatpay() {
        // Builds the same request as alipay and differs only in the endpoint and the response
        // handler.
        val requestMap = ArrayMap<String, Any>()
        requestMap["orderId"] = damageOrderId
        requestMap["address"] = addressInfo.address
        requestMap["city"] = addressInfo.city
        requestMap["county"] = addressInfo.county
        requestMap["province"] = addressInfo.province
        requestMap["contactName"] = addressInfo.name
        requestMap["contactPhone"] = addressInfo.phone
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, requestMap, null, Urls.DAMAGE_ORDER_PAY_WECHAT,
                WechatPayOnDataBack(this, Constants.PAYMENT.DAMAGE_PAY, damageOrderId, 10))
    }

    /**
     * 选择我的收货地址
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseAddress(params: EventBusNotice.ChooseAddress) {
        // A non-null item is copied field by field into the existing bean, and a nonzero id then
        // lets the pay button pass its address check. A null item resets to a blank bean with id
        // 0, which blocks paid checkout until another address is picked.
        if (params.item != null) {
            addressInfo.id = params.item.id
            addressInfo.province = params.item.province
            addressInfo.city = params.item.city
            addressInfo.country = params.item.country
            addressInfo.county = params.item.county
            addressInfo.address = params.item.address
            addressInfo.name = params.item.name
            addressInfo.phone = params.item.phone
            addressInfo.unServerArea = params.item.unServerArea

        } else {
            addressInfo = MyAddressBean()
        }
        setAddressView(addressInfo)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishCreateOrder(params: EventBusNotice.FinishCreateOrder) {
        // Reached after a successful credit-free payment, or whenever any other sender posts this
        // notice.
        finish()
    }

    override fun getActionBarTitle(): String {
        return "支付"
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.parseColor("#FFD556")
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }
}
