/*
 * Static instructions screen that shows activity_use_rule under a titled action bar with a back
 * button and does not register for EventBus events.
 */
package com.ixtanex.kangarooread.device.activity

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity

class DeviceUseRuleActivity : CommonActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_use_rule
    }

    override fun registerEventbus(): Boolean {
        return false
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


    override fun getActionBarTitle(): String {
        return "使用说明"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }


}
