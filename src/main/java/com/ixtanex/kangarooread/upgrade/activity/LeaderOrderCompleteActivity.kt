/*
 * Shows a static screen whose single button opens StartAnswerQuestionActivity and closes this
 * screen.
 */
package com.ixtanex.kangarooread.upgrade.activity

import android.graphics.Color
import android.os.Bundle
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.utils.IntentHelper

class LeaderOrderCompleteActivity : CommonActivity() {
    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_leader_order_complete
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "完善资料"
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The button passes an empty string and false to the helper. finish() then removes this
        // screen, so back navigation from the next screen skips it.
        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            IntentHelper.showStartAnswerQuestionActivity(applicationContext,"",false)
            finish()
        }
    }
}
