/*
 * Shows the history of one bag order, using the "id" intent extra. Each onResume reloads the data
 * in two chained requests. The first fetches the order info and its logisticNo, and its success
 * starts the second, which fetches shipping numbers by orderCode. Only after that second call,
 * whether it succeeds or fails, does setView show or hide each row from the stored fields. Clicks
 * on the rows open detail or logistics screens, using whatever numbers the last load left in the
 * fields.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.entity.BagOrderInfoBean
import com.ixtanex.kangarooread.buy_card.entity.BagShippingInfoBean
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper

class BagOrderHistoryActivity : CommonActivity() {
    /**
     * Defaults to 0 when the extra is absent, and the requests and detail screens are then sent
     * that 0.
     */
    private val bagOrderId by lazy {
        intent.getIntExtra("id", 0)
    }
    /**
     * These three numbers start empty, and setView hides the matching row while a number is empty.
     */
    private var forwardShippingExpressNo = ""
    private var reverseShippingExpressNo = ""
    private var logisticNo = ""
    /**
     * A default bean stands in until the first response, so setView and the click handlers never
     * see null.
     */
    private var bagOrderInfo: BagOrderInfoBean = BagOrderInfoBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each row passes this activity as its listener, so all row taps arrive in onClick below.
        findViewById<RelativeLayout>(R.id.rl_quality).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_return_back_info).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_send_goods_info).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_report_damage_info).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_return_back_self_info).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.rl_quality -> {
                // 点击查看质检结果
                IntentHelper.showDamageReportDetailV2Activity(applicationContext, bagOrderId)
            }
            // The three logistics rows call the same screen and differ only in the integer code
            // (3, 2 or 8) and which stored number they pass.
            R.id.rl_return_back_info -> {
                IntentHelper.showLogisticsInfoActivity(applicationContext, 3, reverseShippingExpressNo)
            }
            R.id.rl_send_goods_info -> {
                IntentHelper.showLogisticsInfoActivity(applicationContext, 2, forwardShippingExpressNo)
            }
            R.id.rl_report_damage_info -> {
                // The damage-report row always passes 1 with the order id. Its visibility is
                // governed by damageReportId, not by the number passed here.
                IntentHelper.showDamageReportDetailActivity(applicationContext, 1, bagOrderId)
            }
            R.id.rl_return_back_self_info -> {
                IntentHelper.showLogisticsInfoActivity(applicationContext, 8, logisticNo)
            }
        }
    }

    /**
     * Reloading here rather than in onCreate refreshes the rows each time the user comes back from
     * one of the detail screens.
     */
    override fun onResume() {
        super.onResume()
        getBookListInBag()
    }

    /**
     * All visibility comes from the current fields. For example, damageReportId == 0 hides the
     * report row, and an empty logisticNo hides the self-return row.
     */
    private fun setView() {
        findViewById<CustomButton>(R.id.btn_show_reply).visibility = if (bagOrderInfo.haveReplayForDamage) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_next).visibility = if (bagOrderInfo.haveReplayForDamage) View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_return_back_info).visibility = if (reverseShippingExpressNo.isEmpty()) View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_send_goods_info).visibility = if (forwardShippingExpressNo.isEmpty()) View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_report_damage_info).visibility = if (bagOrderInfo.damageReportId == 0) View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_return_back_self_info).visibility = if (logisticNo.isEmpty()) View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_quality).visibility = if (bagOrderInfo.damageId == 0) View.GONE else View.VISIBLE
        // When dealCheckResult is true, the button gets the first label and layout_btn_bg. When it
        // is false, it gets the second label and the unselected background.
        findViewById<CustomButton>(R.id.damage_result_btn).text = if(bagOrderInfo.dealCheckResult) "点击处理" else "已处理"
        findViewById<CustomButton>(R.id.damage_result_btn).setBackgroundRes(if(bagOrderInfo.dealCheckResult) R.drawable.layout_btn_bg else R.drawable.layout_btn_unselected_bg)
    }

    /**
     * On success this stores the order and starts getShippingInfo. A null body or a failure stops
     * the chain there, so setView is not called and the rows keep their previous state.
     */
    private fun getBookListInBag() {
        val params = ArrayMap<String, Any>()
        params["bagOrderId"] = bagOrderId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, params, null
                , Urls.GET_BAG_ORDER_INFO, object : RequestHelper.OnDataBack<BagOrderInfoBean> {
            override fun onData(pData: BagOrderInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    bagOrderInfo = pData
                    // This is stored before the shipping request starts, so it is already set when
                    // setView later runs.
                    logisticNo = pData.logisticNo
                    getShippingInfo(pData)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    private fun getShippingInfo(bagOrderInfoBean: BagOrderInfoBean) {
        // A second progress dialog is shown for this request after the first was dismissed in the
        // caller's callback.
        showProgressDialog()
        // The order code goes in the array argument, with no parameter map, unlike the first
        // request.
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(bagOrderInfoBean.orderCode)
                , Urls.GET_SHIPPING_INFO, object : RequestHelper.OnDataBack<BagShippingInfoBean> {
            override fun onData(pData: BagShippingInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    // A number is overwritten only when the new value is non-empty. An empty value
                    // in a later reload therefore leaves the number from an earlier load in place,
                    // and its row stays visible.
                    if (!TextUtils.isEmpty(pData.forwardShippingInfo.expressNo))
                        forwardShippingExpressNo = pData.forwardShippingInfo.expressNo
                    if (!TextUtils.isEmpty(pData.reverseShippingInfo.expressNo))
                        reverseShippingExpressNo = pData.reverseShippingInfo.expressNo
                }
                // Runs whether or not shipping data arrives, so rows that depend only on the order
                // info are still updated.
                setView()
            }

            // setView still runs on failure, so the order-based rows update even when the shipping
            // numbers stay as they were.
            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                setView()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    override fun getActionBarTitle(): String? {
        return "操作历史"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bag_order_history
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }
}
