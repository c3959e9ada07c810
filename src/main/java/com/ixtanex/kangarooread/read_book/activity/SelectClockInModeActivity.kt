/*
 * Shows the choice between two clock-in modes as two images: tapping the center image opens the
 * mission-selection screen with false, tapping the bottom image opens it with true. Either tap
 * then closes this screen.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.os.Bundle

import androidx.appcompat.widget.AppCompatImageView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.utils.IntentHelper

//选择打卡模式
class SelectClockInModeActivity : CommonActivity() {

    override fun showBackBtn(): Boolean {
        return true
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

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_clockin_mode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both handlers pass the application context, not this activity. Calling finish() right
        // after the launch removes this screen, so going back from the mission screen does not
        // return here.
        findViewById<AppCompatImageView>(R.id.center).setOnClickListener {
            IntentHelper.showSelectClockInMissionActivity(applicationContext, false)
            finish()
        }

        findViewById<AppCompatImageView>(R.id.bottom).setOnClickListener {
            IntentHelper.showSelectClockInMissionActivity(applicationContext, true)
            finish()
        }
    }
}
