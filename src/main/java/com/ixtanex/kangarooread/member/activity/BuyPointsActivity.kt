/*
 * Sells activity points in multiples of 10, capped by the user's remaining monthly quota. On
 * creation it loads the quota detail into bean. Typed amounts are then clamped to
 * bean.allowPoints, and the rules dialog reads its text from bean. The buy button checks
 * agreement, a non-empty amount and a multiple of 10, then posts the amount to BUY_POINTS. A free
 * order posts PointsPaySuccess at once; otherwise the user picks Alipay or WeChat. The EventBus
 * subscription closes the screen when the success event arrives.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.KeyboardUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.CreateExchangeCodeBean
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.member.entity.BuyPointsDetailBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BuyPointsActivity : CommonActivity(), TextWatcher {

    /**
     * Holds a default instance until the detail request succeeds, then is replaced whole. Input
     * clamping and the rules dialog use whatever it holds at that moment.
     */
    private var bean = BuyPointsDetailBean()

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }

    /**
     * Must stay true, or onPointsPaySuccess never receives the event and the screen does not close
     * after a purchase.
     */
    override fun registerEventbus(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "购买活动积分"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_buy_points
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AppCompatEditText>(R.id.et).addTextChangedListener(this)
        findViewById<AppCompatEditText>(R.id.et).isFocusable = true
        findViewById<AppCompatEditText>(R.id.et).requestFocus()
        KeyboardUtils.showSoftInput()
        // Hides the soft keyboard before finishing, because it was opened on entry.
        findViewById<LinearLayout>(R.id.ll_actionbar_back).setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            finish()
        }
        // The checkbox's selected state is the user's agreement to the rules, and it is checked
        // first when buying.
        findViewById<LinearLayout>(R.id.ll_check_box).setOnClickListener { findViewById<AppCompatImageView>(R.id.check_box).isSelected = !findViewById<AppCompatImageView>(R.id.check_box).isSelected }
        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            // An empty field counts as 0. Any other text is parsed as an integer.
            val buyNum = if (findViewById<AppCompatEditText>(R.id.et).text.toString().isEmpty()) 0 else findViewById<AppCompatEditText>(R.id.et).text.toString().toInt()
            // The checks run in order, so only the first failing one shows a toast. An empty field
            // is caught by its own branch, because its buyNum of 0 would pass the multiple-of-10
            // test. For example, 25 fails (25 % 10 = 5) and 30 goes on to buyPoints.
            when {
                !findViewById<AppCompatImageView>(R.id.check_box).isSelected -> AppUtil.showShort("请点击查看并同意遵守活动积分购买规则")
                findViewById<AppCompatEditText>(R.id.et).text.toString().isEmpty() -> AppUtil.showShort("请输入购买积分数量")
                buyNum % 10 != 0 -> AppUtil.showShort("购买积分仅支持10的倍数")
                else -> {
                    KeyboardUtils.hideSoftInput(this)
                    buyPoints()
                }
            }
        }
        findViewById<TextView>(R.id.tv_protocol).setOnClickListener { showDialog() }
        buyPointsDetail()
    }

    /**
     * Shows the rules from bean in a dialog with only a confirm button and start-aligned text.
     * Before the detail loads, it shows whatever the default bean holds.
     */
    private fun showDialog() {
        KeyboardUtils.hideSoftInput(this)
        val dialogContent = DialogContent()
        dialogContent.title = bean.ruleContent
        var s = ""
        // Each item is followed by a newline unless it equals the final item, so the joined text
        // has no trailing newline. An empty list gives empty content.
        for (item in bean.ruleJson) {
            var s1 = item
            if (s1 != bean.ruleJson[bean.ruleJson.size - 1]) {
                s1 += "\n"
            }
            s += s1
        }
        dialogContent.content = s
        dialogContent.showCancelBtn = false
        dialogContent.gravity = Gravity.START
        CommonDialogFragment.newInstance(dialogContent).show(this.supportFragmentManager, "CommonDialogFragment")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Clamps the typed amount to the remaining quota. With allowPoints 500, typing 600 shows a
     * toast, resets the text to "500" and moves the cursor to the end. Resetting the text calls
     * this method again, but 500 is not greater than 500, so it does not loop. An empty field
     * counts as 0.
     */
    override fun afterTextChanged(s: Editable?) {
        val num = Integer.parseInt(if (s != null && s.toString().isNotEmpty()) s.toString() else "0")
        if (num > bean.allowPoints) {
            AppUtil.showShort("你本月活动额度还剩" + bean.allowPoints)
            findViewById<AppCompatEditText>(R.id.et).text = Editable.Factory.getInstance().newEditable(bean.allowPoints.toString())
            findViewById<AppCompatEditText>(R.id.et).setSelection(findViewById<AppCompatEditText>(R.id.et).text.toString().length)
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    private fun buyPointsDetail() {
        showProgressDialog()
        // Loads the user's remaining quota, the points-per-currency rate and the rule text.
        RequestHelper.doBaseRequest(this, 1, null, null, Urls.BUY_POINTS_DETAIL, object : RequestHelper.OnDataBack<BuyPointsDetailBean?> {
            override fun onData(pData: BuyPointsDetailBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    bean = it
                    // With allowPoints 300 and moneyToPoints 10, the label reports a remaining
                    // quota of 300 and that ¥1 buys 10 points.
                    findViewById<TextView>(R.id.tv_allow_points).text = "你本月活动额度还剩${bean.allowPoints}，\u00a51可兑换${bean.moneyToPoints}积分"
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

    /**
     * Sends the field's text as the points value, which was already checked in the button handler.
     * Unlike the other requests, it shows no progress dialog.
     */
    private fun buyPoints() {
        val bodyParams = ArrayMap<String, Any>()
        bodyParams["points"] = findViewById<AppCompatEditText>(R.id.et).text.toString()
        RequestHelper.doBaseRequest(this, 1, bodyParams, null, Urls.BUY_POINTS, object : RequestHelper.OnDataBack<CreateExchangeCodeBean?> {
            override fun onData(pData: CreateExchangeCodeBean?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    // A free order needs no payment, so it posts the same success event a
                    // completed payment leads to, and onPointsPaySuccess closes the screen.
                    if (it.free) {
                        EventBus.getDefault().post(EventBusNotice.PointsPaySuccess(""))
                    } else {
                        PaymentTypeDialog(applicationContext, object : PaymentTypeDialog.OnPayClickListener {
                            override fun onAliPay() {
                                // orderType is already an Int here and is passed through without
                                // parsing.
                                alipay(it.orderId, it.orderType)
                            }

                            override fun onWechatPay() {
                                wechatpay(it.orderId, it.orderType)
                            }
                        }).showPopupWindow()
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

    /**
     * Only orderId goes into the request body. orderType and the POINTS_PAY tag go only to the
     * Alipay callback.
     */
    internal fun alipay(orderId: Int, orderType: Int) {
        val bodyParams = ArrayMap<String, Any>()
        bodyParams["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
                this,
                1,
                bodyParams,
                null,
                Urls.POINTS_ALIPAY,
                AliPayOnDataBack(this, Constants.PAYMENT.POINTS_PAY, orderId, orderType)
        )
    }

    /**
     * Same as alipay but with the WeChat endpoint and callback.
     */
    internal fun wechatpay(orderId: Int, orderType: Int) {
        val bodyParams = ArrayMap<String, Any>()
        bodyParams["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
                this,
                1,
                bodyParams,
                null,
                Urls.POINTS_WECHAT,
                WechatPayOnDataBack(this, Constants.PAYMENT.POINTS_PAY, orderId, orderType)
        )
    }

    /**
     * Runs on the main thread because it shows a toast and finishes the activity. It is registered
     * only while registerEventbus returns true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPointsPaySuccess(params: EventBusNotice.PointsPaySuccess) {
        AppUtil.showShort("购买成功")
        KeyboardUtils.hideSoftInput(this)
        finish()
    }
}
