/*
 * Shows a fixed deposit rules screen: the layout holds all of its content, and the overrides set
 * the title, back button and immersive action bar, with EventBus registration turned off.
 */
package com.ixtanex.kangarooread.deposit.activity

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity

class DepositRuleActivity : CommonActivity(){
    override fun getLayoutId(): Int =R.layout.activity_deposit_rule

    override fun getActionBarTitle(): String? = "押金规则"

    override fun getActionBarBackgroundColor(): Int =0

    override fun showActionBar(): Boolean =true

    override fun showBackBtn(): Boolean =true

    override fun isImmerse(): Boolean =true

    override fun registerEventbus(): Boolean =false
}
