/*
 * Payment result screen whose buttons route by the payment type and order id held on the
 * BaseApplication instance. Home and back both open the main activity, and the back arrow does
 * this by delegating to onBackPressed. The order button either just closes the screen for a repeat
 * purchase, or maps the payment type to an order type number and opens that order's detail before
 * finishing.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.utils.Constants.PAYMENT
import com.ixtanex.kangarooread.utils.IntentHelper

/**
 * 描述：支付结果页
 */

class PaymentResultActivity : CommonActivity() {


    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun getActionBarTitle(): String = "支付结果页"

    override fun getLayoutId(): Int = R.layout.activity_payment_result

    override fun isImmerse(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<CustomButton>(R.id.go_home).setOnClickListener(this)
        findViewById<CustomButton>(R.id.to_order_detail).setOnClickListener(this)
        // Routed through this activity's onClick so it reaches the iv_back branch below.
        mActionBar.findViewById<View>(R.id.iv_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            when (it.id) {
                R.id.go_home -> {
                    IntentHelper.showMainActivity(applicationContext)
                }
                R.id.to_order_detail -> {
                    // BUY_AGAIN skips the detail screen and only finishes, returning to the screen
                    // beneath.
                    if (BaseApplication.getInstance().paymentType == PAYMENT.BUY_AGAIN) {
                        finish()
                    } else {
                        //查看订单
                        val type = BaseApplication.getInstance().paymentType
                        // Each listed payment type maps to a fixed order type, for example
                        // BUY_BOOK_PAY gives 5 and CEREAL_PAY gives 25; any type not listed gives
                        // 20.
                        val orderType = when (type) {
                            PAYMENT.BUY_SINGLE_CARD_PAY -> 1
                            PAYMENT.BUY_BOOK_PAY -> 5
                            PAYMENT.BUY_MULTI_CARD_PAY -> 9
                            PAYMENT.DAMAGE_PAY -> 10
                            PAYMENT.CAMPAIGN_PAY -> 22
                            PAYMENT.BUY_ENTITY_CARD_PAY -> 23
                            PAYMENT.CEREAL_PAY -> 25
                            else -> 20
                        }
                        IntentHelper.showOrderDetailActivity(applicationContext,
                                orderType, BaseApplication.getInstance().orderId, true)
                        finish()
                    }

                }
                R.id.iv_back -> {
                    onBackPressed()
                }
            }
        }
    }

    /**
     * Does not call super, so back never just closes this screen; it opens the main activity
     * instead and does not finish this one here.
     */
    override fun onBackPressed() {
        IntentHelper.showMainActivity(applicationContext)
    }

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun registerEventbus(): Boolean = false
}
