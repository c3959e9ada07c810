/*
 * Drives the screen where a user confirms a book-bag order before it ships. onCreate starts five
 * independent requests (default address, deposit status, book box, expected delivery date, rule
 * text), and their callbacks fill the shared fields addressBean, hasPaidDeposit, expressTime and
 * ruleList. A submit tap goes through the service-area check, the protocol checkbox and a server
 * logistics check into pay(). pay() either creates a deposit order and opens the payment screen,
 * or shows the address confirmation that calls confirmBagOrder. EventBus events bring back a
 * chosen address, a paid deposit or a finished bag confirmation.
 */
package com.ixtanex.kangarooread.activate_card.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.member.entity.CheckConfirmBean
import com.ixtanex.kangarooread.member.entity.MyAddressBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.BorrowNotePopup
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils

import kotlinx.android.synthetic.main.activity_confirm_receive_info_v2.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConfirmReceiveInfoV2Activity : CommonActivity() {

    /**
     * Read lazily from the "id" extra, defaulting to 0. depositOrderCreate and confirmBagOrder
     * both send it as bagOrderId.
     */
    private val bagOrderId: Int by lazy { intent.getIntExtra("id", 0) }

    private val sequence: Int by lazy { intent.getIntExtra("position", 0) }

    /**
     * Read from the "id_" extra; its only use is as the path argument of the DEPOSIT_HAS_PAID
     * request in onCreate.
     */
    private val userServiceCardId: Int by lazy { intent.getIntExtra("id_", 0) }

    /**
     * Null until depositHasPaid answers, and the submit handler ignores taps while it is null.
     * pay() unwraps it with !!, so it expects the button path to have set it first. The
     * deposit-success paths set it to true.
     */
    private var hasPaidDeposit: Boolean? = null

    /**
     * Set only by depositOrderCreate. wxScorePayQuery sends its orderId, or 0 when no deposit
     * order was created on this screen.
     */
    private var orderBean: CreateOrderBean? = null

    /**
     * Starts as an empty bean and is replaced by the default address or by an address chosen
     * through EventBus. showSubmitDialog treats id 0 as no address selected.
     */
    private var addressBean = MyAddressBean()

    /**
     * Holds the expected delivery date as yyyy-MM-dd for the success screen. It stays empty if
     * preExpressTime never gets data.
     */
    private var expressTime = ""

    /**
     * Protocol rule lines from getConfigDetailInfo. While the list is empty, showProtocolDialog
     * shows nothing.
     */
    private var ruleList: List<String> = mutableListOf()

    override fun getActionBarTitle() = "确认书袋"

    override fun getLayoutId() = R.layout.activity_confirm_receive_info_v2

    override fun getActionBarBackgroundColor() = Color.parseColor("#FFD556")

    override fun isImmerse() = true

    override fun showActionBar() = true

    override fun showBackBtn() = true

    override fun registerEventbus() = true

    /**
     * The five requests are asynchronous and independent, so their callbacks can arrive in any
     * order. The submit button stays inert until the deposit status has arrived.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getDefaultAddress()

        depositHasPaid(userServiceCardId)

        getBookBox()

        preExpressTime()

        getConfigDetailInfo()

        btn.setOnClickListener {

            // A tap before depositHasPaid returns does nothing at all, which keeps pay() from
            // reading a null deposit flag.
            hasPaidDeposit?.let {

                if (!addressBean.unServerArea) {
                    // The protocol must be accepted first. An unchecked box opens the rules popup
                    // with a countdown, and accepting it there continues the submission.
                    if (cb.isChecked) {
                        checkConfirmBag()
                    } else {
                        showProtocolDialog(true, btn.id)
                    }
                } else {
                    AppUtil.showShort("非常抱歉，该收货地区暂不服务")
                }
            }
        }

        ll_protocol.setOnClickListener {
            // The whole protocol row toggles the checkbox, not only the box itself.
            cb.isChecked = !cb.isChecked
        }

        tv_register_protocal.setOnClickListener {
            // Opened from the text link, the popup has no countdown and accepting it neither
            // submits nor ticks the box.
            showProtocolDialog(false, tv_register_protocal.id)
        }

        // The key is the account's contact phone plus a suffix. confirmBagOrder stores true under
        // it, so a user who has confirmed before finds the box already ticked.
        if (SpUtils.getBoolean(applicationContext, BaseApplication.getInstance().user_2.accountVo.contactPhone + "_protocol_dialog", false)) {
            cb.isChecked = true
        }
    }

    private fun showProtocolDialog(showCountDown: Boolean, viewId: Int) {

        if (ruleList.isNotEmpty()) {

            BorrowNotePopup(this, showCountDown, ruleList, object : OnItemClickListener {

                override fun OnItemClick(position: Int) {

                    // accepting the protocol opened from the submit button continues the submission
                    if (viewId == btn.id) {
                        checkConfirmBag()
                        // The box is ticked after the logistics request starts, so it reflects
                        // acceptance on later taps too.
                        cb.isChecked = true
                    }
                }
            }).showPopupWindow()
        }
    }

    /**
     * Loads the protocol rules. A null payload leaves ruleList as it was, and a failure only shows
     * the server message.
     */
    private fun getConfigDetailInfo() {

        val map = ArrayMap<String, Any>()

        map["queryType"] = 14

        RequestHelper.doBaseRequest(this, 0, map, null, Urls.CONFIG_DETAIL_INFO, object : RequestHelper.OnDataBack<TaskRuleBean> {

            override fun onData(pData: TaskRuleBean?, hasMore: Boolean?, dataCount: String?) {

                pData?.let {
                    ruleList = pData.content
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    /**
     * Unpaid goes to deposit order creation. Paid goes straight to the address confirmation
     * dialog.
     */
    fun pay() {

        if (!hasPaidDeposit!!) {
            depositOrderCreate()
        } else {
            payDepositSuccess()
        }
    }

    /**
     * Shows a single-button notice with no cancel button. Pressing OK continues to pay() only when
     * nextStep is true; otherwise the flow stops there.
     */
    private fun showDialog(title: String?, nextStep: Boolean) {

        val content = DialogContent()
        content.title = title
        content.content = ""
        content.showCancelBtn = false
        content.ok = "知道了"

        val dialog = CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {

            override fun onClickCancel() {
            }

            override fun onClickOk() {
                if (nextStep) {
                    pay()
                }
            }
        })

        dialog.show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Fills the book box card with its cover, title and description. A null payload leaves the
     * card unchanged.
     */
    private fun getBookBox() {

        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_BOOK_BOX, object : RequestHelper.OnDataBack<ReadBookBean> {

            override fun onData(bean: ReadBookBean?, hasMore: Boolean?, dataCount: String?) {

                bean?.let {

                    sd_box_img.setImageURI(bean.coverPicture)

                    tv_box_title.text = bean.saleTitle

                    tv_box_des.text = bean.description
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    fun checkConfirmBag() {

        val urlParamMap = ArrayMap<String, Any>()

        // The selected address id goes as the path argument, so the server judges logistics for
        // that address. A response with an empty message and nextStep false ends the flow
        // silently.
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(addressBean.id), Urls.CHECK_LOGISTICS, object : RequestHelper.OnDataBack<CheckConfirmBean> {

            override fun onData(pData: CheckConfirmBean?, hasMore: Boolean?, dataCount: String?) {

                pData?.let {

                    // A non-empty message is always shown first; its OK goes on when nextStep is
                    // true. With no message, nextStep alone decides.
                    if (it.message.isNotEmpty()) {
                        showDialog(it.message, it.nextStep)
                    } else {
                        if (it.nextStep) {
                            pay()
                        }
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {

                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    private fun showSubmitDialog() {

        // The checks run in order: a missing address first, then an unserved area. For example, an
        // address with id 0 gets the first toast even if its area flag is set.
        if (addressBean.id == 0) {
            AppUtil.showShort("请选择地址")
        } else if (addressBean.unServerArea) {
            AppUtil.showShort("该地区暂不服务")
        } else {

            val content = DialogContent()

            // Multi-line text: a header line, then name and phone, then province, city, county and
            // street joined with no separators.
            content.content = "收货信息\n${addressBean.name} ${addressBean.phone}\n${addressBean.province}${addressBean.city}${addressBean.county}${addressBean.address}"

            val dialog = CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {

                override fun onClickOk() {
                    confirmBagOrder()
                }

                override fun onClickCancel() {
                }
            })

            dialog.show(supportFragmentManager, "CommonDialogFragment")
        }
    }

    private fun payDepositSuccess() {
        showSubmitDialog()
    }

    /**
     * Loads the default address. A null payload shows an empty address in the view but keeps
     * addressBean as it was.
     */
    private fun getDefaultAddress() {

        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_USER_DEFAULT_ADDRESS, object : RequestHelper.OnDataBack<MyAddressBean> {

            override fun onData(pData: MyAddressBean?, hasMore: Boolean?, dataCount: String?) {

                pData?.let {
                    addressBean = pData
                    address.setAddress(addressBean)
                } ?: kotlin.run {
                    address.setAddress(MyAddressBean())
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    private fun depositHasPaid(userServiceCardId: Int) {

        RequestHelper.doBaseRequest(this, 0, null, arrayOf(userServiceCardId.toString()), Urls.DEPOSIT_HAS_PAID, object : RequestHelper.OnDataBack<Boolean> {

            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {

                // A null answer counts as unpaid, so the flag is always non-null before the button
                // is revealed.
                pData?.let {
                    hasPaidDeposit = it
                } ?: kotlin.run {
                    hasPaidDeposit = false
                }

                btn.visibility = View.VISIBLE
                // The button's sub text is shown only when the deposit is still unpaid.
                btn.showSubText(!hasPaidDeposit!!)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    /**
     * Creates the deposit order and opens the payment screen with its id and type. The result
     * comes back later as a PayDepositSuccess or RefreshWXPayDeposit event.
     */
    private fun depositOrderCreate() {

        val map = ArrayMap<String, Any>()
        map["bagOrderId"] = bagOrderId

        showProgressDialog()

        RequestHelper.doBaseRequest(this, 1, map, null, Urls.DEPOSIT_ORDER_CREATE, object : RequestHelper.OnDataBack<CreateOrderBean> {

            override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {

                // The progress dialog is dismissed in both callbacks so it never outlives the
                // request.
                dismissProgressDialog()

                pData?.let {
                    orderBean = pData
                    IntentHelper.showPayDepositActivity(applicationContext, orderBean!!.orderId, orderBean!!.orderType.toInt())
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {

                dismissProgressDialog()

                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    private fun confirmBagOrder() {

        val map = ArrayMap<String, Any>()
        map["bagOrderId"] = bagOrderId
        map["addressId"] = addressBean.id

        RequestHelper.doBaseRequest(this, 1, map, null, Urls.CONFIRM_BAG_ORDER, object : RequestHelper.OnDataBack<Boolean> {

            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {

                // Any non-null result, true or false, saves the protocol flag and opens the
                // success screen with expressTime.
                pData?.let {
                    SpUtils.putBoolean(applicationContext, BaseApplication.getInstance().user_2.accountVo.contactPhone + "_protocol_dialog", true)
                    IntentHelper.showConfirmBagSuccessActivity(applicationContext, expressTime)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    /**
     * Asks whether the deposit order has been paid. Only a true answer marks the deposit paid and
     * moves on to the submit dialog; false or null leaves the screen waiting.
     */
    private fun wxScorePayQuery() {

        showProgressDialog()

        val map = ArrayMap<String, Any>()
        // With no order created here, 0 is sent as the id.
        map["idStr"] = orderBean?.orderId ?: 0
        map["isQueryId"] = false

        RequestHelper.doBaseRequest(this, 0, map, null, Urls.WX_SCORE_PAY_QUERY, object : RequestHelper.OnDataBack<Boolean> {

            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {

                dismissProgressDialog()

                pData?.let {

                    if (pData) {
                        hasPaidDeposit = true
                        payDepositSuccess()
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    private fun preExpressTime() {

        RequestHelper.doBaseRequest(this, 0, null, null, Urls.PRE_EXPRESS_TIME, object : RequestHelper.OnDataBack<Long> {

            override fun onData(pData: Long?, hasMore: Boolean?, dataCount: String?) {

                pData?.let {

                    // The same timestamp is formatted twice: a dashed form kept for the success
                    // screen and a labelled form shown on screen.
                    expressTime = DateUtils.getDate2String(pData, "yyyy-MM-dd")

                    tv_time.text = DateUtils.getDate2String(pData, "yyyy年MM月dd日")
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseAddress(params: EventBusNotice.ChooseAddress) {

        // A null item resets the address to an empty bean, which showSubmitDialog then rejects
        // because its id is 0.
        addressBean = params.item ?: MyAddressBean()

        address.setAddress(addressBean)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshWXPayDeposit(params: EventBusNotice.RefreshWXPayDeposit) {
        // The payment screen reports back this way, and the server is queried before the deposit
        // is treated as paid.
        wxScorePayQuery()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayDepositSuccess(params: EventBusNotice.PayDepositSuccess) {
        // This event is taken as proof of payment without a query, going straight to the address
        // confirmation dialog.
        hasPaidDeposit = true
        payDepositSuccess()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConfirmBagSuccess(params: EventBusNotice.ConfirmBagSuccess) {
        // Closes this screen once the bag order has been confirmed.
        finish()
    }
}
