/*
 * Shows the damage-report notice screen. Pressing its button opens the damage-report screen,
 * forwarding this screen's "id" extra, and then closes the notice so that going back from the
 * report does not return here.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.utils.IntentHelper

import kotlinx.android.synthetic.main.activity_report_damage_notice.*

class ReportDamageNoticeActivity : CommonActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv_btn.setOnClickListener {
            // The "id" extra is read with a default of 0, so a launch without it still opens the
            // report screen, using id 0.
            IntentHelper.showReportDamageActivity(applicationContext, intent.getIntExtra("id",0))
            // The notice is finished right after starting the next screen, which removes it from
            // the back stack.
            finish()
        }
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "报损须知"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_report_damage_notice
    }
}
