/*
 * Shows the second mission for becoming a promoter: it loads the mission's rule text, and its
 * apply button starts a card-purchase order for that mission. The mission id and a scroll-binding
 * flag come from the fragment arguments in onCreateView and are used when the view is set up. The
 * purchase response picks one of three paths: a payment-type choice for a paid order, an instant
 * finish for a free order, or a dialog that lets the user notify their superior. The payment and
 * notify calls all go through RequestHelper with anonymous or shared callbacks.
 */
package com.ixtanex.kangarooread.member.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.member.activity.BecomePromoterActivity
import com.ixtanex.kangarooread.member.entity.MissionDetailBean
import com.ixtanex.kangarooread.member.entity.UpgradeMissionBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack

/**
 * Desc ：成为推广人任务二
 */
class BecomePromoterMissionTwoFragment : BaseFragment() {
    /**
     * Read from the "id" argument and sent as the path value for both the detail request and the
     * buy-card request; it stays 0 when there are no arguments.
     */
    private var missionId = 0
    /**
     * Read from the "FLAG" argument; when true, the scroll view is handed to the host activity in
     * initView.
     */
    private var bindScrollView = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_mission_two
    }

    override fun initView(view: View) {
        // The scroll view is registered only if the flag is set and the host is a
        // BecomePromoterActivity; any other host is skipped without error.
        if (bindScrollView && activity is BecomePromoterActivity) {
            (activity as BecomePromoterActivity).setScrollableView(getScrollView())

        }
        requireView().findViewById<TextView>(R.id.tv_apply_btn_name).setOnClickListener(this)
        // The rule text is fetched again every time initView runs.
        getMissionDetail()
    }

    fun getScrollView(): View {
        return requireView().findViewById(R.id.scroll_view)
    }

    override fun initData() {

    }

    /**
     * Uses requireView(), so it throws IllegalStateException if it is called while the fragment
     * has no view.
     */
    fun changeTitle(text: String) {
        requireView().findViewById<TextView>(R.id.tv_mission_2_title).text = text
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Arguments are read before the base class builds the view; a missing key falls back to 0
        // or false.
        if (arguments != null) {
            missionId = requireArguments().getInt("id")
            bindScrollView = requireArguments().getBoolean("FLAG")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        if (view != null) {
            when (view.id) {
                R.id.tv_apply_btn_name -> {
                    // The fragment's missionId is passed on as the user mission id for the
                    // purchase request.
                    upgradeMissionBuyCard(missionId)
                }
            }
        }
    }


    private fun getMissionDetail() {
        if (activity == null)
            return
        RequestHelper.doBaseRequest(activity!!,
            0,
            null,
            arrayOf(missionId.toString()),
            Urls.GET_MISSION_DETAIL,
            object : RequestHelper.OnDataBack<MissionDetailBean> {
                override fun onData(
                    pData: MissionDetailBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (pData != null) {
                        // view is null if the fragment's view is gone by the time the response
                        // arrives, so the rule text is not set.
                        view?.findViewById<TextView>(R.id.tv_rule)?.let {
                            var rule = ""
                            // Joins the lines with newlines but leaves none after the last one;
                            // for example, ["a", "b", "c"] becomes "a\nb\nc".
                            for (str in pData.contextList) {
                                rule += (if (str != pData.contextList[pData.contextList.size - 1]) {
                                    "$str\n"
                                } else {
                                    str
                                })
                            }
                            it.text = rule
                        }
                    }
                }

                // A failure only shows the server message; it shows nothing when the status is
                // null.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null)
                        AppUtil.showShort(resultStatus.message)
                }
            })
    }

    private fun upgradeMissionBuyCard(userMissionId: Int) {
        if (activity == null)
            return
        // The progress dialog opened here is closed as the first step of both onData and onFail.
        showProgressDialog()
        RequestHelper.doBaseRequest(activity!!,
            1,
            null,
            arrayOf(userMissionId.toString()),
            Urls.USER_UPGRAGE_MISSION_BUY_CARD,
            object : RequestHelper.OnDataBack<UpgradeMissionBean> {
                override fun onData(
                    pData: UpgradeMissionBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    if (pData != null) {
                        // Stops without any UI if the fragment has lost its context before the
                        // response arrives.
                        if (context == null)
                            return
                        if (pData.orderCreatedVo != null) {
                            // A paid order opens the WeChat or Alipay choice, and both pass the
                            // order id and order type on as an Int; the return keeps this path out
                            // of the free and superior branches below.
                            if (pData.orderCreatedVo != null && !pData.orderCreatedVo!!.free) {
                                PaymentTypeDialog(context!!, object : PaymentTypeDialog.OnPayClickListener {
                                    override fun onWechatPay() {
                                        wechatpay(
                                            pData.orderCreatedVo!!.orderId, pData.orderCreatedVo!!.orderType.toInt()
                                        )
                                    }

                                    override fun onAliPay() {
                                        alipay(
                                            pData.orderCreatedVo!!.orderId,
                                            pData.orderCreatedVo!!.orderType.toInt()
                                        )
                                    }
                                }).showPopupWindow()
                                return
                            }
                        }
                        // A free order needs no payment, so the user sees a success toast and the
                        // host activity closes.
                        if (pData.orderCreatedVo != null && pData.orderCreatedVo!!.free) {
                            AppUtil.showShort("支付成功")
                            activity!!.finish()
                        } else if (pData.superiorInfo != null) {
                            CommonDialogFragment.newInstance(DialogContent().apply {
                                title = "购买3张订阅卡成为推广人"
                                pData.superiorInfo!!.let {
                                    content = "你需向所属服务单位购卡，您可直接联系或点击下方按钮等待TA与你取得联系\n\n服务单位： ${it.roleStr}\n" +
                                            "昵称： ${it.nickName}\n" +
                                            "手机号：${it.phone}"
                                }
                                ok = "通知 TA"
                                cancel = "知道了"
                                gravity = Gravity.START
                            }).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                override fun onClickOk() {
                                    // Pressing OK sends the superior's id to notifySuperior;
                                    // pressing Cancel only closes the dialog.
                                    notifySuperior(pData.superiorInfo!!.id)
                                }

                                override fun onClickCancel() {

                                }
                            }).show(childFragmentManager, "CommonDialogFragment")
                        }

                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null)
                        AppUtil.showShort(resultStatus.message)
                }
            })
    }

    /**
     * 微信支付
     */
    fun wechatpay(orderId: Int, orderType: Int) {
        if (activity == null)
            return
        // The order id goes in the request body, and WechatPayOnDataBack handles the response with
        // the multi-card payment type and the same order id and type.
        val map = ArrayMap<String, Any?>()
        map["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
            activity!!,
            1,
            map,
            null,
            Urls.WECHAT,
            WechatPayOnDataBack(
                activity!!,
                Constants.PAYMENT.BUY_MULTI_CARD_PAY,
                orderId,
                orderType
            )
        )
    }

    /**
     * 支付宝支付
     */
    fun alipay(orderId: Int, orderType: Int) {
        if (activity == null)
            return
        // Mirrors wechatpay but sends to the Alipay endpoint with AliPayOnDataBack.
        val map = ArrayMap<String, Any?>()
        map["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
            activity!!,
            1,
            map,
            null,
            Urls.ALIPAY,
            AliPayOnDataBack(
                activity!!,
                Constants.PAYMENT.BUY_MULTI_CARD_PAY,
                orderId,
                orderType
            )
        )
    }

    /**
     * Asks the server to notify the given superior.
     */
    fun notifySuperior(superiorId: Int) {
        if (activity == null)
            return
        RequestHelper.doBaseRequest(activity!!,
            0,
            null,
            arrayOf(superiorId.toString()),
            Urls.NOTIFY_SUPERIOR,
            object : RequestHelper.OnDataBack<Any> {
                override fun onData(pData: Any?, hasMore: Boolean?, dataCount: String?) {
                    // The success toast shows whatever the response data is, since pData is never
                    // checked.
                    AppUtil.showShort("通知成功")
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // As with the other requests, a null status fails with no message.
                    if (resultStatus != null)
                        AppUtil.showShort(resultStatus.message)
                }
            })
    }

}
