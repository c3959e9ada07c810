/*
 * Shows the WeChat Pay score deduction authorisation text from its layout inside the common
 * activity frame, with an immersive titled action bar and back button, and does not register for
 * EventBus events.
 */
package com.ixtanex.kangarooread.activate_card.activity

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity

/**
 *
 * 微信支付分委托授权书
 */
class WXPaymentProtocolActivity : CommonActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_wx_pay_protocol
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String? {
        return "委托扣款授权书"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
