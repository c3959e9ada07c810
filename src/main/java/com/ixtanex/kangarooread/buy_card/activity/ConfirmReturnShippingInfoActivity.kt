/*
 * Lets the user book a courier pickup for returning items by choosing an address, a courier and a
 * day and time slot, and then submits the booking to the server. The "SOURCE" extra picks the
 * header image, which submit button is shown and whether the request flags the device as included.
 * Path through tv_btn: checkConfirmBag, an optional notice dialog, confirmOrder, then
 * appointmentFetch. Path through tv_btn_pay (shown by initBtn for "returnGddAlone"):
 * getGddOrderInfo creates an order, payment or the free branch follows, then appointmentFetchGdd.
 * The request builders read shared fields (addressId, selectedExpressBean, realDate, realTime,
 * orderId) set earlier by pickers, network callbacks and EventBus handlers.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.AppointmentGddBean
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.buy_card.entity.ExpressBean
import com.ixtanex.kangarooread.buy_card.entity.ExpressInfoBean
import com.ixtanex.kangarooread.member.entity.CheckConfirmBean
import com.ixtanex.kangarooread.member.entity.MyAddressBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import kotlinx.android.synthetic.main.activity_confirm_return_shipping_info.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import java.util.ArrayList

class ConfirmReturnShippingInfoActivity : CommonActivity() {

    /**
     * A value of 0 means no address is chosen. initAddress keeps it in step with the address
     * views, and setGddFreight skips the fee lookup while it is 0.
     */
    private var addressId = 0
    /**
     * Set from the order created in getGddOrderInfo. appointmentFetchGdd sends it, so that order
     * must exist before the pickup is confirmed.
     */
    private var orderId = 0
    private var overdueId = 0
    /**
     * confirmOrder adds the fee sentence to its dialog only when this is greater than zero.
     */
    private var payAmount = 0f
    /**
     * Full slot list, used for every day except today.
     */
    private val time = mutableListOf("09:00-12:00", "12:00-15:00", "15:00-18:00")
    /**
     * Today's slots. initPicker replaces this with only the slots that are still reachable at the
     * current hour.
     */
    private var todayTime = mutableListOf("09:00-12:00", "12:00-15:00", "15:00-18:00")
    /**
     * Day labels read as today, tomorrow and the day after. initPicker drops the first one after
     * the cutoff, and the callbacks match on the label text rather than the index.
     */
    private val date = mutableListOf("今天", "明天", "后天")
    private val expressList = ArrayList<ExpressBean>()
    /**
     * setGddFreight treats an id of 0 as no courier chosen.
     */
    private var selectedExpressBean = ExpressBean()
    /**
     * realDate has the form "yyyy-MM-dd" and realTime the form "HH:00:00". Both requests join them
     * with a space to build pickupTime.
     */
    private var realDate = ""
    private var realTime = ""

    //从哪个位置来的
    private val source by lazy {
        // With no extra this is null, and then none of the when branches in initImage or initBtn
        // match.
        intent.getStringExtra("SOURCE")
    }
    private val bagOrderId by lazy {
        // Defaults to 0 when the extra is absent. It is sent as bagOrderId only by
        // appointmentFetch.
        intent.getIntExtra("id", 0)
    }

    /**
     * Views are set up before the courier list is fetched. Passing a fresh bean to initAddress
     * sets the address views and their click listeners before any address event arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initImage()
        initBtn()
        initAddress(MyAddressBean())
        initPicker()
        onBtnClick()
        getExpressInfo()
    }

    private fun initImage(){
        // Source values other than the three listed leave the layout's default header image.
        when (source){
            "" -> header_img.setImageResource(R.mipmap.icon_return_back_header)
            "returnGdd" -> header_img.setImageResource(R.mipmap.icon_return_back_header_with_gdd)
            "returnGddAlone" -> header_img.setImageResource(R.mipmap.icon_return_back_header_gdd_alone)
        }
    }
    private fun initBtn() {
        // "returnGddAlone" swaps the appointment button for the pay-freight button. The other two
        // sources keep the appointment button.
        when (source) {
            "" -> {
                ll_appointment.visibility = View.VISIBLE
                ll_pay_freight.visibility = View.GONE
            }
            "returnGdd" -> {
                ll_appointment.visibility = View.VISIBLE
                ll_pay_freight.visibility = View.GONE
            }
            "returnGddAlone" -> {
                ll_appointment.visibility = View.GONE
                ll_pay_freight.visibility = View.VISIBLE
            }
        }
    }

    private fun setGddFreight() {
        // The fee is requested only once both an address and a courier are set, and only for
        // "returnGddAlone". Both the courier picker and the address event call this, so whichever
        // one completes the pair triggers the lookup.
        if (addressId != 0 && selectedExpressBean.id != 0) {
            if (source == "returnGddAlone") {
                getExpressFee(addressId, selectedExpressBean.id)
            }
        }
    }

    private fun initAddress(pData: MyAddressBean?) {
        // A null or id-0 address shows the input prompt and hides the out-of-service tag. Hiding
        // that tag matters because onBtnClick blocks submission while the tag is shown.
        if (pData == null || pData.id == 0) {
            addressId = 0
            tv_input_address.visibility = View.VISIBLE
            rl_address.visibility = View.GONE
            allow_area_tag.visibility = View.GONE
        } else {
            addressId = pData.id
            tv_input_address.visibility = View.GONE
            rl_address.visibility = View.VISIBLE
            tv_shipping_name.text = "${pData.name} ${pData.phone}"
            tv_shipping_address.text = pData.province + pData.city + pData.county + pData.address
            // When unServerArea is true the tag becomes visible, and both submit buttons then
            // refuse with a toast.
            allow_area_tag.visibility = if (pData.unServerArea) View.VISIBLE else View.GONE
        }
        // The listeners are set again on every call and pass the current addressId to the address
        // list screen.
        rl_address.setOnClickListener {
            IntentHelper.showMyAddressListActivity(applicationContext, addressId)
        }
        tv_input_address.setOnClickListener {
            IntentHelper.showMyAddressListActivity(applicationContext, addressId)
        }
    }

    private fun initPicker() {
        val currentMs = System.currentTimeMillis()
        val today16Timestamp = DateUtils.getToday16Timestamp(currentMs)
        if (currentMs >= today16Timestamp) {
            //当前时间已经超过今天16点
            date.removeAt(0)
        }

        // Worked example: at 11:30 the hour is 11, which falls in the 10..12 branch, so today
        // offers "12:00-15:00" and "15:00-18:00". From 13:00 on only "15:00-18:00" is left. After
        // the cutoff, today has already been removed from date.
        val hours =  DateUtils.getDate2String(currentMs, "HH").toInt()

        todayTime = if(hours < 10){
            mutableListOf("09:00-12:00", "12:00-15:00", "15:00-18:00")
        } else if(hours >=10 && hours <= 12){
            mutableListOf("12:00-15:00", "15:00-18:00")
        }else{
            mutableListOf("15:00-18:00")
        }

        // Default pickup values come from the first day and its first slot. At 14:00 that gives
        // today at "15:00:00". After the cutoff the first day is tomorrow, so the date is one day
        // ahead and the time is "09:00:00".
        realDate = if(date.get(0) == "今天"){
            DateUtils.getDate2String(currentMs, "yyyy-MM-dd")
        }else{
            // 24 * 3600 * 1000 is 86,400,000 ms, one day. It fits in Int and is added to the Long
            // timestamp.
            DateUtils.getDate2String(currentMs + 24 * 3600 * 1000, "yyyy-MM-dd")
        }
        realTime = if(date.get(0) == "今天") {
            todayTime[0].split(":")[0] + ":00:00"
        }else{
            time[0].split(":")[0] + ":00:00"
        }

        rl_picker.setOnClickListener {
            val pvOptions = OptionsPickerBuilder(this) { option1, option2, option3, v ->
                realDate = if(date.get(option1) == "今天"){
                    DateUtils.getDate2String(currentMs, "yyyy-MM-dd")
                }else if(date.get(option1) == "明天"){
                    DateUtils.getDate2String(currentMs + 24 * 3600 * 1000, "yyyy-MM-dd")
                }else{
                    DateUtils.getDate2String(currentMs + 24 * 3600 * 1000 * 2, "yyyy-MM-dd")
                }

                realTime = if(date.get(option1) == "今天") {
                    // The start hour of the slot is kept. For "12:00-15:00", splitting on ":"
                    // gives "12", so realTime becomes "12:00:00".
                    todayTime[option2].split(":")[0] + ":00:00"
                }else{
                    time[option2].split(":")[0] + ":00:00"
                }
                // The label reads as the formatted date followed by the day word and the slot in
                // full-width parentheses. onBtnClick compares this text with the placeholder to
                // decide whether a time was picked.
                tv_appointment_time.text = DateUtils.getDate2String(if(date.get(option1) == "今天"){
                    System.currentTimeMillis()
                }else if(date.get(option1) == "明天"){
                    System.currentTimeMillis() + 24 * 3600 * 1000
                }else{
                    System.currentTimeMillis() + 24 * 3600 * 1000 * 2
                }, "yyyy年MM月dd日") + "（" + date[option1] + " " + (if (date[option1] == "今天") todayTime[option2] else time[option2]) + "）"

            }.setLineSpacingMultiplier(2f).setTitleBgColor(Color.WHITE).setCancelColor(Color.parseColor("#FF7E3300"))
                .setSubmitColor(Color.parseColor("#FF461C00")).build<Any>()
            // Second-column lists must match the ones the callback indexes with option2. With
            // three days, today gets todayTime and the other two get the full list. With two days,
            // both get the full list.
            val temp: List<List<String>> = when (date.size) {
                3 -> listOf(todayTime, time, time)
                else -> listOf(time, time)
            }
            pvOptions.setPicker(date as List<Any>?, temp)
            pvOptions.show()
        }
        rl_picker_logistics.setOnClickListener {
            // The picker opens only when there is more than one courier. A single courier is
            // already chosen in getExpressInfo, and an empty list leaves the placeholder, which
            // blocks submission.
            if (expressList.size > 1) {
                val pvOptions = OptionsPickerBuilder(this) { option1, _, _, _ ->
                    tv_logistics.text = expressList[option1].name
                    selectedExpressBean = expressList[option1]
                    setGddFreight()
                }.setLineSpacingMultiplier(2f).setTitleBgColor(Color.WHITE)
                    .setCancelColor(Color.parseColor("#FF7E3300"))
                    .setSubmitColor(Color.parseColor("#FF461C00")).build<Any>()
                pvOptions.setPicker(expressList.map { it.name })
                pvOptions.show()
            }
        }
    }

    private fun onBtnClick() {
        tv_btn.setOnClickListener {
            // The checks run in order and only the first failure shows a toast. The courier and
            // time checks rely on the views still showing their exact placeholder strings until a
            // choice is made.
            when {
                tv_logistics.text == "点击选择上门快递" -> {
                    AppUtil.showShort("请选择上门快递公司")
                }
                allow_area_tag.isShown -> AppUtil.showShort("该地区暂不服务")
                tv_appointment_time.text == "点击选择上门取件时间" -> {
                    AppUtil.showShort("请选择上门取件时间")
                }
                tv_shipping_address.text.isEmpty() -> {
                    AppUtil.showShort("请选择一个地址用于上门取件")
                }
                else -> checkConfirmBag()
            }
        }
        tv_btn_pay.setOnClickListener {
            // Same checks as the appointment button, but success leads to creating a freight order
            // instead of the logistics check.
            when {
                tv_logistics.text == "点击选择上门快递" -> {
                    AppUtil.showShort("请选择上门快递公司")
                }
                allow_area_tag.isShown -> AppUtil.showShort("该地区暂不服务")
                tv_appointment_time.text == "点击选择上门取件时间" -> {
                    AppUtil.showShort("请选择上门取件时间")
                }
                tv_shipping_address.text.isEmpty() -> {
                    AppUtil.showShort("请选择一个地址用于上门取件")
                }
                else -> getGddOrderInfo()
            }
        }
    }

    /**
     * Shows the chosen time and address for a last confirmation. Only OK continues, and it goes to
     * appointmentFetch. Cancel does nothing.
     */
    internal fun confirmOrder() {
        val dialogContent = DialogContent()
        dialogContent.title = "预约后取件信息不可再修改确认预约？"
        dialogContent.content = "取件时间" + "\n" + tv_appointment_time.text + "\n\n" + "取件地址" + "\n" + tv_shipping_address.text + (if (payAmount > 0) {
            "\n\n支付逾期费" + AppUtil.subZeroAndDot(payAmount.toString()) + "元，并预约快递上门取件"
        } else {
            ""
        })
        dialogContent.ok = "确认预约"
        CommonDialogFragment.newInstance(dialogContent).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                appointmentFetch()
            }

            override fun onClickCancel() {
            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Shows a server message with only an OK button (showCancelBtn is false).
     */
    private fun showDialog(title: String, nextStep: Boolean) {
        val dialogContent = DialogContent()
        dialogContent.title = title
        dialogContent.content = ""
        dialogContent.showCancelBtn = false
        dialogContent.ok = "知道了"
        // OK goes on to confirmOrder when the server sets nextStep.
        CommonDialogFragment.newInstance(dialogContent).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                if (nextStep) {
                    confirmOrder()
                }
            }

            override fun onClickCancel() {
            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    //快递信息
    private fun getExpressInfo() {
        showProgressDialog()
        // The progress dialog is dismissed on both success and failure.
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_EXPRESS_INFO, object : RequestHelper.OnDataBack<ExpressInfoBean> {
            override fun onData(pData: ExpressInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    // The list is cleared before adding, so a repeated fetch replaces it instead
                    // of appending to it.
                    expressList.clear()

                    expressList.addAll(pData.expressList)
                    tips_title.visibility = if (pData.tips.isEmpty()) View.GONE else View.VISIBLE
                    tips.visibility = if (pData.tips.isEmpty()) View.GONE else View.VISIBLE
                    // Each tip except one equal to the last gets a trailing newline. For ["a","b"]
                    // the result is "a\nb". An earlier tip with the same text as the last also
                    // gets no newline.
                    tips.text = pData.tips.map { s -> if (s == pData.tips[pData.tips.size - 1]) s else "$s\n" }.joinToString("")

                    // One courier is chosen automatically and its arrow hidden. With several, the
                    // arrow shows and the user must pick. With none, nothing changes.
                    if (expressList.size == 1) {
                        selectedExpressBean = expressList.get(0)
                        tv_logistics.text = expressList.get(0).name
                        ll_logistics_arrow.visibility = View.GONE
                    } else if (expressList.size > 1) {
                        ll_logistics_arrow.visibility = View.VISIBLE
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(resultStatus.message) }
            }

        })
    }

    //获取快递费
    private fun getExpressFee(addressId: Int, expressId: Int) {
        val params = ArrayMap<String, Any>()
        params["addressId"] = addressId
        params["expressId"] = expressId

        // No progress dialog is shown here. On success the fee is written into the pay button's
        // label. On failure the label is left unchanged and a toast is shown.
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_EXPRESS_FEE, object : RequestHelper.OnDataBack<BigDecimal> {
            override fun onData(pData: BigDecimal?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    tv_btn_pay.text = "¥" + AppUtil.subZeroAndDot(pData.toString()) + " 确认预约"
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(resultStatus.message) }
            }
        })
    }

    private fun checkConfirmBag() {
        // addressId is passed as the request's array argument. A non-empty message goes through
        // showDialog. With an empty message, nextStep alone decides whether confirmOrder runs, and
        // false ends the flow silently.
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(addressId), Urls.CHECK_LOGISTICS, object : RequestHelper.OnDataBack<CheckConfirmBean> {
            override fun onData(pData: CheckConfirmBean?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    if (pData.message.isNotEmpty()) {
                        showDialog(pData.message, pData.nextStep)
                    } else {
                        if (pData.nextStep) {
                            confirmOrder()
                        }
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(resultStatus.message) }
            }
        })
    }

    /**
     * Same check as checkConfirmBag, but it continues to appointmentFetchGdd, builds its dialog
     * inline and shows a progress dialog. It is reached only through the ContinueAppointmentGdd
     * event.
     */
    private fun checkConfirmGdd() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(addressId), Urls.CHECK_LOGISTICS, object : RequestHelper.OnDataBack<CheckConfirmBean> {
            override fun onData(pData: CheckConfirmBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    if (pData.message.isNotEmpty()) {
                        val dialogContent = DialogContent()
                        dialogContent.title = pData.message
                        dialogContent.content = ""
                        dialogContent.showCancelBtn = false
                        dialogContent.ok = "知道了"
                        CommonDialogFragment.newInstance(dialogContent).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                if (pData.nextStep) {
                                    appointmentFetchGdd()
                                }
                            }

                            override fun onClickCancel() {
                            }
                        }).show(supportFragmentManager, "CommonDialogFragment")
                    } else {
                        if (pData.nextStep) {
                            appointmentFetchGdd()
                        }
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(resultStatus.message) }
            }
        })
    }

    /**
     * The server response is handed to AliPayOnDataBack, tagged with the GDD freight payment type
     * and the order id and type.
     */
    internal fun alipay(orderId: Int, orderType: Int) {
        val params = ArrayMap<String, Any>()
        params["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.APPOINTMENT_FETCH_ALIPAY, AliPayOnDataBack(this, Constants.PAYMENT.GDD_FREIGHT_PAY, orderId, orderType))
    }

    /**
     * Same as alipay, but for the WeChat endpoint and callback.
     */
    internal fun wechatpay(orderId: Int, orderType: Int) {
        val params = ArrayMap<String, Any>()
        params["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.APPOINTMENT_FETCH_WECHAT, WechatPayOnDataBack(this, Constants.PAYMENT.GDD_FREIGHT_PAY, orderId, orderType))
    }

    /**
     * Creates the freight order from the current address, courier and pickup time. The returned
     * orderId is stored for appointmentFetchGdd.
     */
    private fun getGddOrderInfo() {
        showProgressDialog()
        val params = ArrayMap<String, Any?>()
        params["addressId"] = addressId
        params["expressId"] = selectedExpressBean.id
        params["pickupTime"] = "$realDate $realTime"
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.APPOINTMENT_FETCH_GDD, object : RequestHelper.OnDataBack<CreateOrderBean> {
            override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    orderId = pData.orderId
                    // A paid order opens the payment choice, and each option starts its own
                    // payment request. A free order records the payment type and order id on the
                    // application instance and goes straight to appointmentFetchGdd without
                    // payment.
                    if (pData.free.not()) {
                        val paymentTypeDialog = PaymentTypeDialog(applicationContext, object : PaymentTypeDialog.OnPayClickListener {
                            override fun onWechatPay() {
                                wechatpay(pData.orderId, pData.orderType.toInt())
                            }

                            override fun onAliPay() {
                                alipay(pData.orderId, pData.orderType.toInt())
                            }

                        })
                        paymentTypeDialog.showPopupWindow()
                    } else if (pData.free) {
                        AppUtil.showShort("支付成功")
                        BaseApplication.getInstance().paymentType = Constants.PAYMENT.GDD_FREIGHT_PAY
                        BaseApplication.getInstance().orderId = pData.orderId
                        appointmentFetchGdd()
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(resultStatus.message) }
            }

        })
    }

    /**
     * Loads the user's addresses and applies the first one whose defaultFlag is 1. If there is
     * none, it passes null, which resets to the input prompt.
     */
    private fun getUserAddressList() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_USER_ADDRESS_LIST, object : RequestHelper.OnDataBack<List<MyAddressBean>> {
            override fun onData(pData: List<MyAddressBean>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    val defaultAddress = pData.filter {
                        it.defaultFlag == 1
                    }.let {
                        if (it.isNotEmpty()) {
                            it[0]
                        } else {
                            null
                        }
                    }
                    initAddress(defaultAddress)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(resultStatus.message) }
            }

        })
    }

    /**
     * Books the pickup for the bag order. includeDevice is true only for the two "returnGdd"
     * sources.
     */
    private fun appointmentFetch() {
        val params = ArrayMap<String, Any?>()
        params["bagOrderId"] = bagOrderId
        params["addressId"] = addressId
        params["pickupTime"] = "$realDate $realTime"
        params["expressId"] = selectedExpressBean.id
        params["includeDevice"] = (source!! == "returnGdd" || source!! == "returnGddAlone")
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.APPOINTMENT_FETCH, object : RequestHelper.OnDataBack<JSONObject> {
            override fun onData(pData: JSONObject?, hasMore: Boolean?, dataCount: String?) {
                // The response body is not read. Reaching this callback alone opens the success
                // screen with the texts shown on this page.
                IntentHelper.showAppointmentSuccessActivity(applicationContext, tv_appointment_time.text.toString(), tv_shipping_address.text.toString(), tv_shipping_name.text.toString(), source)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(resultStatus.message) }
                // On failure the activity posts FinishConfirmReturnActivity and also finishes
                // itself.
                EventBus.getDefault().post(EventBusNotice.FinishConfirmReturnActivity(""))
                this@ConfirmReturnShippingInfoActivity.finish()
            }
        })
    }

    /**
     * Confirms the pickup for the order stored by getGddOrderInfo. It reuses the current address,
     * courier and time, so these must not change between order creation and this call.
     */
    internal fun appointmentFetchGdd() {
        showProgressDialog()

        val params = ArrayMap<String, Any?>()
        params["orderId"] = orderId
        params["addressId"] = addressId
        params["pickupTime"] = "$realDate $realTime"
        params["expressId"] = selectedExpressBean.id
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.PAY_CONFIRM, object : RequestHelper.OnDataBack<AppointmentGddBean> {
            override fun onData(pData: AppointmentGddBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    // The result flag picks the success screen or the fail screen with errMsg.
                    // Either screen opens on a successful HTTP call.
                    if (pData.result) {
                        IntentHelper.showAppointmentSuccessActivity(applicationContext, tv_appointment_time.text.toString(), tv_shipping_address.text.toString(), tv_shipping_name.text.toString(), source)
                    } else {
                        IntentHelper.showAppointmentFailActivity(applicationContext, pData.errMsg)
                    }
                }
            }

            // On failure it dismisses the progress dialog, shows a toast, posts the finish event
            // and closes this screen, as appointmentFetch does.
            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(resultStatus.message) }
                EventBus.getDefault().post(EventBusNotice.FinishConfirmReturnActivity(""))
                this@ConfirmReturnShippingInfoActivity.finish()
            }
        })
    }


    //更改地址
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseAddress(params: EventBusNotice.ChooseAddress) {
        initAddress(params.item)
        setGddFreight()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContinuePickUp(params: EventBusNotice.ContinuePickUp) {
        appointmentFetch()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContinueAppointmentGdd(params: EventBusNotice.ContinueAppointmentGdd) {
        checkConfirmGdd()
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_confirm_return_shipping_info
    }

    override fun getActionBarBackgroundColor() = Color.TRANSPARENT

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "预约归还"
    }

}
