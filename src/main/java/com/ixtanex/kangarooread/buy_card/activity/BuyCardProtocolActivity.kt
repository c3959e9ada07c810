/*
 * Shows the subscription agreement page as a static layout under an immersive action bar with a
 * back button.
 */
package com.ixtanex.kangarooread.buy_card.activity

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity

class BuyCardProtocolActivity : CommonActivity() {

    override fun getActionBarTitle(): String? {
        return "订阅协议"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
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

    /**
     * The whole page content comes from this layout; the class does no other work.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_buy_card_protocal
    }


}
